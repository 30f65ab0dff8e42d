/*
 * Shifts everything the pager draws sideways by half its unused width, and shifts touch events
 * back by the same amount, so that what is drawn and what is hit stay aligned.
 */
package cn.peldarel.baobao.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages, narrower than the pager, stand in its middle. ViewPager puts the current
 * page at the left edge, and the last one at the right edge: the last flag says which to shift.
 */
public class CenterViewPager extends ViewPager {

    private static final float PAGE_WIDTH = 0.8f;

    private boolean lastFlag = false;

    public CenterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastFlag(boolean lastFlag) {
        this.lastFlag = lastFlag;
        // Redraws so the new shift direction shows at once.
        invalidate();
    }

    private float shift() {
        // In a 1000 px pager, 80% is 800 px, so the shift is (1000 - 800) / 2 = 100 px: to the
        // right normally, or to the left for the last page.
        float shift = getWidth() * (1 - PAGE_WIDTH) / 2;
        return lastFlag ? -shift : shift;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(shift(), 0);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float shift = shift();
        // Touch coordinates move opposite to the drawing shift so children get positions matching
        // where they were drawn; they are moved back afterwards because the caller keeps using the
        // same event.
        ev.offsetLocation(-shift, 0);
        boolean handled = super.dispatchTouchEvent(ev);
        ev.offsetLocation(shift, 0);
        return handled;
    }
}
