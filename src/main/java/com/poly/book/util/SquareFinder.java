package com.poly.book.util;

import android.graphics.Rect;
import android.graphics.Region;

import com.poly.book.model.PaintedPath;


public class SquareFinder {
    /**
     * Finds the largest square made of grid cells that overlap the path.
     */
    public static Rect findLargestSquare(PaintedPath pathGroup, int squareSize) {
        // Returns null for a null path, or when the bounds are smaller than one cell in either
        // direction. squareSize must be positive.
        int[][] grid = buildGrid(pathGroup, squareSize);
        if (grid == null) {
            return null;
        }
        int rows = grid.length;
        int columns = rows == 0 ? 0 : grid[0].length;

        if (rows < 1 || columns < 1) {
            return null;
        }

        // dp[i][j] is the side, in cells, of the largest all-ones square whose bottom-right cell
        // is (i, j).
        int[][] dp = new int[rows][columns];

        for (int i = 0; i < rows; i++) {
            dp[i][0] = grid[i][0];
        }

        for (int i = 1; i < columns; i++) {
            dp[0][i] = grid[0][i];
        }

        for (int i = 1; i < rows; i++) {
            for (int j = 1; j < columns; j++) {
                if (grid[i][j] == 1) {
                    // Example: a 3x3 block of ones gives 1 along the first row and column, 2 at
                    // (1,1) and 3 at (2,2).
                    dp[i][j] = Math.min(dp[i][j - 1],
                            Math.min(dp[i - 1][j], dp[i - 1][j - 1])) + 1;
                } else {
                    dp[i][j] = 0;
                }
            }
        }


        int maxsqlen = 0;
        int matrix_i = 0;
        int matrix_j = 0;
        // Because the comparison is strict, the first maximum in row-major order wins.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (maxsqlen < dp[i][j]) {
                    maxsqlen = dp[i][j];
                    matrix_i = i;
                    matrix_j = j;
                }
            }
        }

        Rect pathBounds = pathGroup.getBounds();
        // Converts cells to pixels. A side of 3 ending at (2,2) with squareSize 10 spans left+0 to
        // left+30. With no overlapping cell the side is 0, and the result is an empty rect at
        // left+10, top+10.
        return new Rect(pathBounds.left + (matrix_j - maxsqlen + 1) * squareSize,
                pathBounds.top + (matrix_i - maxsqlen + 1) * squareSize,
                pathBounds.left + (matrix_j + 1) * squareSize,
                pathBounds.top + (matrix_i + 1) * squareSize);
    }

    /**
     * @param squareSize facilitates dividing the area into a grid
     * @return grid of zeros and ones, one entry per cell
     */
    private static int[][] buildGrid(PaintedPath pathGroup, int squareSize) {
        if (pathGroup == null) {
            return null;
        }

        int[] dim = new int[2];
        Rect bounds = pathGroup.getBounds();
        // Integer division drops any partial cell along the right and bottom edges.
        dim[0] = bounds.height() / squareSize;
        dim[1] = bounds.width() / squareSize;
        int x0 = bounds.left; // left edge of bounding box
        int y0 = bounds.top; // top edge of bounding box

        // grid to hold the results, initialized to zeros
        int[][] x = new int[dim[0]][dim[1]];

        // regions reused for every cell
        Region path = new Region();
        Region cell = new Region();
        int left, top, right, bottom;
        for (int r = 0; r < dim[0]; r++) {
            for (int c = 0; c < dim[1]; c++) {
                // get the top-left and bottom-right corners
                // of the current tile within the bounding box
                // offset from origin by the top-left corner of the bounding box
                left = c * squareSize + x0;
                top = r * squareSize + y0;
                right = left + squareSize;
                bottom = top + squareSize;

                cell.set(left, top, right, bottom);
                if (path.setPath(pathGroup.getPath(), cell)) { // non-empty when the path overlaps the cell
                    x[r][c] = 1;
                } else {
                    x[r][c] = 0;
                }
            }
        }
        return x;
    }
}
