/*
 * Keeps one square, in view coordinates, over an ImageView's picture. getRect builds it lazily
 * from the picture's bounds on screen, and every change to those bounds (a new drawable, a resize
 * or reInitBitmap) clears it so it is rebuilt. While selecting is on, onDraw frames the square and
 * onTouchEvent turns drags beyond the touch slop into moves clamped to the picture; taps fall
 * through to ImageView, so click listeners still fire.
 */
package cn.peldarel.baobao.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Shows the picture with a square selection over it, in this view's coordinates: the largest
 * square centred in the shown picture until it is moved or a new picture is given. While
 * selecting, the square is framed and a drag moves it within the picture; a tap is still a click.
 */
public class RectSelectImageView extends ImageView {

    private final Paint framePaint = new Paint();
    private final int touchSlop;
    private Rect rect = null;
    private boolean isSelecting = false;
    private float lastX;
    private float lastY;
    private boolean moved;

    public RectSelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system slop, scaled for screen density, tells a drag from a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.YELLOW);
    }

    public Rect getRect() {
        if (rect == null) {
            Rect bounds = getPictureBounds();
            // For a shown picture 600 wide and 400 high at left 0 and top 100, side is 400 and the
            // square is offset to left 100 and top 100, so it spans 100 to 500 on both axes.
            int side = Math.min(bounds.width(), bounds.height());
            rect = new Rect(0, 0, side, side);
            rect.offsetTo(bounds.centerX() - side / 2, bounds.centerY() - side / 2);
        }
        return rect;
    }

    /**
     * The shown picture's bounds in this view, within the view.
     */
    private Rect getPictureBounds() {
        Rect view = new Rect(0, 0, getWidth(), getHeight());
        Drawable drawable = getDrawable();
        // With no drawable, or one without an intrinsic size such as a plain colour, the whole
        // view is used as the picture's bounds.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return view;
        }
        RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix holds the scale and offset of the scale type but leaves out padding,
        // which is added next.
        getImageMatrix().mapRect(picture);
        picture.offset(getPaddingLeft(), getPaddingTop());
        Rect bounds = new Rect();
        picture.round(bounds);
        // intersect clips bounds to the view in place and returns false when the two do not
        // overlap, in which case the whole view is used.
        return bounds.intersect(view) ? bounds : view;
    }

    public void setIsSelecting(boolean isSelecting) {
        this.isSelecting = isSelecting;
        invalidate();
    }

    /**
     * Puts the selection back in the middle of a new picture.
     */
    public void reInitBitmap() {
        rect = null;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's setImageBitmap also passes through here, so any new picture clears the
        // square and the next getRect centres it again.
        rect = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The picture's bounds on screen move with the view's size, so the square is rebuilt on
        // the next draw or touch.
        rect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelecting) {
            // The frame lies just outside the selection, so a crop by the rect leaves it out.
            Rect frame = new Rect(getRect());
            frame.inset(-2, -2);
            canvas.drawRect(frame, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSelecting) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records the starting point and does not return, so super.onTouchEvent
                // still sees it and tracks the press and the click.
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the last applied position and truncated to whole
                // pixels.
                int dx = (int) (event.getX() - lastX);
                int dy = (int) (event.getY() - lastY);
                // Once the slop is passed, moved stays true, so later small steps move the square
                // without checking the slop again.
                if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                    moveRect(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                    // Consuming the move keeps ImageView from handling the drag as part of a
                    // press.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    // After a drag the up is consumed and the pending long press and pressed state
                    // are cleared, so no click fires; an up without a drag reaches ImageView and
                    // clicks.
                    cancelLongPress();
                    setPressed(false);
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void moveRect(int dx, int dy) {
        Rect bounds = getPictureBounds();
        Rect r = getRect();
        // Each delta is clamped to the room left before an edge of the picture: with bounds 0 to
        // 600, a square at 450 to 550 and dx 80, min(80, 600 - 550) is 50 and max(0 - 450, 50) is
        // 50, so the square stops at the right edge.
        r.offset(Math.max(bounds.left - r.left, Math.min(dx, bounds.right - r.right)),
                Math.max(bounds.top - r.top, Math.min(dy, bounds.bottom - r.bottom)));
        invalidate();
    }
}
