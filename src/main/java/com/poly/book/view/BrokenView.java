/*
 * Draws one PolyShape, filled and stroked with a shadow in a colour from
 * DeviceUtils.getColorString, scaled evenly to fit a fraction of the view and centred. setPath
 * copies the shape's paint and asks for a redraw. Each onDraw works out the fit again from the
 * current view size and the shape's bounds, and nothing is drawn until a path is set.
 */
package com.poly.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.poly.book.graphics.PolyShape;
import com.poly.book.utils.DeviceUtils;

public class BrokenView extends ImageView {
    private PolyShape path;
    private Rect scaledBounds;
    private float scale;
    private Paint paint;

    public BrokenView(Context context) {
        super(context);
        initDefaults();
    }

    public BrokenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public BrokenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }
    private void initDefaults() {
        scaledBounds = new Rect();
        // Default fit: the shape fills at most 90% of the width and height.
        scale = 0.9f;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPath(PolyShape path) {
        this.path = path;
        // The paint is copied so the style and colour changes below leave the shape's own paint as
        // it was; a null path fails here.
        paint = new Paint(this.path.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The shadow keeps the shape's original colour because setColor runs after it.
        paint.setShadowLayer(3, 2,2,paint.getColor());
        paint.setColor(Color.parseColor( DeviceUtils.getColorString()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);



        if(path == null || paint == null) return;


        int width = getWidth();
        int height = getHeight();

        Rect bounds = path.getBounds();
        final Path shape = path.path;

        final int boundsWidth = bounds.width();
        final int boundsHeight = bounds.height();
        float newWidth = width * scale;
        float newHeight = height *scale;
        final float scaleX = newWidth / boundsWidth;
        final float scaleY = newHeight / boundsHeight;

        // The smaller ratio keeps the aspect; e.g. a 200x100 shape in a 300x300 view at 0.9 gives
        // scaleX 1.35 and scaleY 2.7, so 1.35.
        float fitScale        = Math.min(scaleX, scaleY);

        // Transform the path in the correct scale
        final Path transformedPath = new Path();
        final Matrix scaleMatrix   = new Matrix();
        scaleMatrix.setScale(fitScale, fitScale);
        shape.transform(scaleMatrix, transformedPath);

        // Bounds are scaled with rounding so they match the scaled path.
        scaledBounds.left   = (int) (bounds.left * fitScale + 0.5f);
        scaledBounds.top    = (int) (bounds.top * fitScale + 0.5f);
        scaledBounds.right  = (int) (bounds.right * fitScale + 0.5f);
        scaledBounds.bottom = (int) (bounds.bottom * fitScale + 0.5f);
        // Shifts the scaled shape so its bounds are centred, subtracting their own left and top;
        // in the example above a 270-wide shape gets a 15 pixel gap in a 300 view.
        transformedPath.offset((width - scaledBounds.width()) * 0.5f - scaledBounds.left, (height  - scaledBounds.height()) * 0.5f  - scaledBounds.top);
        canvas.drawPath(transformedPath, paint);
    }
}
