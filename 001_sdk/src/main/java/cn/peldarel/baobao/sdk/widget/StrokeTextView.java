/*
 * Draws the text layout twice on the canvas, first with a stroke paint in strokeColor and then
 * filled in the current text colour, so the fill covers the inner half of the outline.
 * setContentColor sets both colours together.
 */
package cn.peldarel.baobao.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is filled with its text colour and outlined with a second colour.
 */
public class StrokeTextView extends TextView {

    private int strokeColor = Color.BLACK;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentColor(int strokeColor, int fillColor) {
        this.strokeColor = strokeColor;
        setTextColor(fillColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            // Without a layout there is nothing to outline, so TextView draws as usual.
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        canvas.save();
        // Layout coordinates start at the text area, so the canvas moves past the compound left
        // padding and the extended top padding first.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        paint.setStyle(Paint.Style.STROKE);
        // The width grows with the text size but is never below 2 px: 40 px text gives a 5 px
        // stroke, and 12 px text gives 1.5, raised to 2.
        paint.setStrokeWidth(Math.max(2f, getTextSize() / 8));
        paint.setColor(strokeColor);
        layout.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // The paint is TextView's own, so it is left in fill style with the text colour after the
        // outline pass.
        paint.setColor(getCurrentTextColor());
        layout.draw(canvas);
        canvas.restore();
    }
}
