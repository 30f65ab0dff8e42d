/*
 * Builds a FrameLayout holding a BBImageView that fills the page, with a StrokeTextView on top at
 * its wrapped size. setPicUrl only stores the address, and the picture is fetched when loadImage
 * is called, through the shared ImageLoader. The text, its colours and its position are set
 * separately, the position as margins from the top-left corner.
 */
package cn.peldarel.baobao.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.peldarel.baobao.sdk.ImageConfig;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the picture pager: a picture with the text over it where the editor has it.
 */
public class SubmitMultiSelectImgView extends FrameLayout {

    private final BBImageView imageView;
    private final StrokeTextView textView;
    private String picUrl;

    public SubmitMultiSelectImgView(Context context) {
        super(context);
        imageView = new BBImageView(context);
        // FIT_CENTER keeps the whole picture visible, scaled to fit and centred.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView = new StrokeTextView(context);
        // The size is in scaled pixels, TextView's default unit.
        textView.setTextSize(20f);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPicUrl(String url) {
        picUrl = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public BBImageView getImageView() {
        return imageView;
    }

    /**
     * Inverted text is black outlined in white, as in the editor.
     */
    public void setTextContent(String text, boolean inverted) {
        textView.setText(text);
        if (inverted) {
            textView.setContentColor(Color.WHITE, Color.BLACK);
        } else {
            // Otherwise the text is white outlined in black.
            textView.setContentColor(Color.BLACK, Color.WHITE);
        }
    }

    public void setTextPos(int left, int top) {
        // The constructor adds the text view with FrameLayout params, so this cast holds, and the
        // margins place the text from the page's top-left corner.
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        textView.setLayoutParams(params);
    }

    public void loadImage() {
        // picUrl is read at call time, so setPicUrl must be called first.
        ImageLoader.getInstance().displayImage(picUrl, imageView, ImageConfig.DISPLAY_OPTIONS);
    }
}
