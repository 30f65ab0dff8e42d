/*
 * Estimates a picture's brightness by sampling a 20 by 20 grid of points at the centres of equal
 * cells and averaging their luma.
 */
package cn.peldarel.baobao.sdk.widget;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageBrightness {

    private static final int SAMPLES = 20;

    /**
     * The picture's mean luma over a grid of points, from 0 (black) to 255 (white).
     */
    public static int getBrightness(Bitmap bitmap) {
        long sum = 0;
        for (int i = 0; i < SAMPLES; i++) {
            for (int j = 0; j < SAMPLES; j++) {
                int pixel = bitmap.getPixel((2 * i + 1) * bitmap.getWidth() / (2 * SAMPLES),
                        (2 * j + 1) * bitmap.getHeight() / (2 * SAMPLES));
                // The weights 0.299, 0.587 and 0.114 are scaled by 1000 so the sum stays integral;
                // alpha is ignored.
                sum += 299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel);
            }
        }
        // Dividing by 1000 * 400 removes the weight scale and averages the 400 samples: an
        // all-white picture gives 255000 * 400 / 400000 = 255.
        return (int) (sum / (1000L * SAMPLES * SAMPLES));
    }
}
