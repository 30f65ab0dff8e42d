/*
 * Singleton with two bitmap helpers: encoding a bitmap to JPEG bytes, and decoding a file scaled
 * down by powers of two until it fits the given bounds.
 */
package cn.peldarel.baobao.sdk.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    private static final BitmapUtils instance = new BitmapUtils();

    public static BitmapUtils getInstance() {
        return instance;
    }

    public byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality runs from 0 to 100, and JPEG keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Decodes the file, halving it until it fits in maxWidth x maxHeight.
     */
    public Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the picture's size into options and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For a 1200x800 file and 600x600 bounds, 1 is too wide at 1200, then 2 gives 600x400,
        // which fits, so the picture is decoded at 600x400.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }
}
