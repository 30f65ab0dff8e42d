/*
 * Records whether the last bitmap given to setImageBitmap was non-null, so callers can poll
 * getIsLoaded.
 */
package cn.peldarel.baobao.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An ImageView that knows whether its picture has loaded.
 */
public class BBImageView extends ImageView {

    private boolean isLoaded = false;

    public BBImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Only this setter updates the flag; a picture set through setImageDrawable or a resource
        // leaves it unchanged.
        isLoaded = bm != null;
    }

    public boolean getIsLoaded() {
        return isLoaded;
    }
}
