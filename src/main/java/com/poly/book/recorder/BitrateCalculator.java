/*
 * Turns a quality level and a frame size into an average video bitrate: a scale factor from the
 * level multiplies three bits per pixel, and the result is rounded down to a whole thousand.
 */
package com.poly.book.recorder;

/**
 * 计算平均比特率
 */
public class BitrateCalculator {

    /**
     * 计算平均比特率
     *
     * @param quality         质量
     * @param videoWidth  宽
     * @param videoHeight 高
     */
    public static int calculate(int quality, int videoWidth, int videoHeight) {
        float scale;
        switch (quality) {
            case 1:
                scale = 0.25f;
                break;
            case 2:
                scale = 0.5f;
                break;
            case 4:
                scale = 2f;
                break;
            case 5:
                scale = 4f;
                break;
            default:
                scale = 1f;
                break;
        }
        // The size product is computed in int arithmetic before scaling. For example, 1280x720 at
        // level 4 gives 1280*720*3 = 2764800, times 2 gives 5529600, divided by 1000 is 5529.6,
        // truncated to 5529, and the result is 5529000.
        return (int) (videoWidth * videoHeight * 3 * scale / 1000f) * 1000;
    }
}
