/*
 * Pre-draw hook that sizes and places the text label over the loaded image. For a limited number
 * of passes it sets the text size from the screen width and narrows the label to its widest line.
 * It sets the gravity from the line count and, when cropRect.left is -1, centres the label
 * horizontally and takes its y from the activity.
 */
package cn.peldarel.baobao.sdk;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;

class TextLayoutListener implements ViewTreeObserver.OnPreDrawListener {

    final ImageLoadListener parent;

    TextLayoutListener(ImageLoadListener parent) {
        this.parent = parent;
    }

    public boolean onPreDraw() {
        // A 10dp margin, converted to pixels, is kept on each side together with a fixed 50px
        // reserve.
        int margin = UiUtils.dipToPx(this.parent.activity, 10.0f);

        // Work happens only while editingCounter is at most 3, and each pass increments it;
        // starting from 0 that gives four passes, after which pre-draws just return true.
        if (this.parent.activity.editingCounter <= 3) {
            // Read before the new text size is applied, so it reflects the layout from the
            // previous pass.
            int lineCount = this.parent.activity.textLabel.getLineCount();

            // text size in pixels: one eleventh of the usable width
            int textSize = (this.parent.activity.screenWidth - 50 - margin * 2) / 11;

            // For example, screen width 720 and margin 20 give (720 - 50 - 40) / 11 = 57px.
            this.parent.activity.textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // A label already at least as wide as the usable width is capped to it; a narrower one
            // is shrunk to its widest line measured with the label's paint.
            if (this.parent.activity.textLabel.getWidth() >= this.parent.activity.screenWidth - 50 - margin * 2) {
                this.parent.activity.textLabel.setWidth(this.parent.activity.screenWidth - 50 - margin * 2);
            } else {
                try {
                    String[] content = this.parent.activity.textLabel.getText().toString().split("\n");
                    float width = 0f;
                    int i = 0;

                    for (; i < content.length; ++i) {
                        float lineWidth = this.parent.activity.textLabel.getPaint().measureText(content[i]);

                        if (lineWidth > width)
                            width = lineWidth;
                    }

                    this.parent.activity.textLabel.setWidth((int) width);
                } catch (Exception e) {
                }
            }

            int labelHeight = this.parent.activity.textLabel.getHeight();
            int labelWidth = this.parent.activity.textLabel.getWidth();
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.parent.activity.textLabel.getLayoutParams();

            // A single line is centred; several lines use FILL_HORIZONTAL.
            if (lineCount == 1)
                this.parent.activity.textLabel.setGravity(Gravity.CENTER);
            else
                this.parent.activity.textLabel.setGravity(Gravity.FILL_HORIZONTAL);

            if (this.parent.activity.cropRect.left == -1) {
                // For example, screen 720 and label width 630 give x = 45.
                layoutParams.x = (this.parent.activity.screenWidth - labelWidth) / 2;
                layoutParams.y = this.parent.activity.calculateOffset(lineCount, textSize);

                // Stored so other activity code can read the label's top position.
                this.parent.activity.textTop = layoutParams.y;
            }

            this.parent.activity.textLabel.requestLayout();
            ++this.parent.activity.editingCounter;
        }

        // Returning true lets the current frame draw.
        return true;
    }
}
