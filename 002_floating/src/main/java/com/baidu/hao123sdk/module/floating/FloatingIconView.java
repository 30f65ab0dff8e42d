/*
 * Implements a draggable floating icon, kept as one shared instance, that lives in a window
 * updated through FloatWindowManager and can show a message bubble beside it. showMessage picks
 * the left or right bubble from the side stored in the view's plain tag, starts the ripple,
 * switches the icon to its warning image and fills the bubble with a text tip; hideMessage undoes
 * this. Touches go to onTouch, which records raw coordinates and, through updateViewPosition,
 * moves the window while dragging and snaps it to the nearer screen edge on release, writing that
 * side back to the tag. setAnimOneRound and setAnimNormal chain a one-turn spin into a fade,
 * tracked by mEnded and mIsCreating.
 */
package com.baidu.hao123sdk.module.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.hao123sdk.common.Config;
import com.baidu.hao123sdk.common.util.LogUtil;
import com.baidu.hao123sdk.common.util.ResourceUtils;
import com.baidu.hao123sdk.common.util.Utils;

public class FloatingIconView extends RelativeLayout implements View.OnTouchListener{
    public static final String TAG = "FloatingIconView";
    /**
     * Side values kept in the view's plain tag; getIconPosition reads them back and showMessage
     * uses them to choose a bubble.
     */
    private static final int FLOATING_ICON_LEFT = 0;
    private static final int FLOATING_ICON_RIGHT = 1;
    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static FloatingIconView _instance = null;
    /**
     * Alpha values for ImageView.setAlpha(int), range 0 to 255: setAnimNormal dims the icon to 100
     * and resetIconAlpha restores 255.
     */
    public static final int ICON_ALPHA_NORMAL = 100;
    public static final int ICON_ALPHA_MAX = 255;
    /**
     * Stored under the floating_icon_tag key tag to record whether the icon currently shows its
     * warning image.
     */
    public static final String ICON_STATUS_NORMAL = "normal";
    public static final String ICON_STATUS_WARNING = "warning";
    
    private Context mContext;
    
    private RelativeLayout mRoot;
    /** 提示信息View(正向显示的) */
    private RelativeLayout mLy;
    /** 提示信息View(反向显示的) */
    private RelativeLayout mLyReverse;
    /** 外层光环Item */
    private ImageView mRipple;
    /** 内层光环Item */
    private ImageView mRound;
    /** icon Item */
    private ImageView mIcon;
    
    private Matrix mMatrix = new Matrix();
    private float mRotate = 360F;

    /**
     * Raw screen coordinates of the latest touch event, overwritten on every event in onTouch.
     */
    private float mX;
    private float mY;
    /**
     * Touch point relative to the view at ACTION_DOWN; subtracting it from the raw position keeps
     * the finger on the same spot of the icon while dragging.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Raw position at ACTION_DOWN, compared with the current position to tell a tap from a drag.
     */
    private float mStartX;
    private float mStartY;
    /**
     * Times of the last down and up, whose difference onTouch compares with 180 ms.
     */
    private long mDownTime;
    private long mUpTime;
    private boolean mIsClick; //判断是否是点击事件

    /**
     * Window params supplied by setParams; updateViewPosition writes x and y into them, so
     * setParams has to be called before the icon is touched.
     */
    private WindowManager.LayoutParams mLayoutParams = null;
    private View mTipView;
    /**
     * True from the start of setAnimOneRound until the fade begun by setAnimNormal ends.
     */
    private boolean mIsCreating;
    /**
     * True while no spin is running; setAnimOneRound starts a new spin only when it is true.
     */
    private boolean mEnded = true;
    
    private Handler mHandler = new Handler();
    
    private FloatingIconView(Context context){
        super(context);
        mContext = context;
        initViews();
    }
    
    public static FloatingIconView getInstance(Context context) {
        if (_instance == null) {
            _instance = new FloatingIconView(context);
        }
        return _instance;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with this as root attaches the layout's views to this RelativeLayout, so the
        // lookups below search inside this view.
        View view = inflater.inflate(ResourceUtils.getLayoutID(mContext,"hao123_fragment_floating_icon"), this);
        
        mRoot = (RelativeLayout) view.findViewById(ResourceUtils.getID(mContext, "fragment_floating_layout_root"));
        mLyReverse = (RelativeLayout) view.findViewById(ResourceUtils.getID(mContext, "fragment_floating_layout_msg_reverse"));
        mLy = (RelativeLayout) view.findViewById(ResourceUtils.getID(mContext, "fragment_floating_layout_msg_normal"));
        mRipple = (ImageView) view.findViewById(ResourceUtils.getID(mContext, "fragment_floating_layout_ripple"));
        mRound = (ImageView) view.findViewById(ResourceUtils.getID(mContext, "fragment_floating_layout_round"));
        mIcon = (ImageView) view.findViewById(ResourceUtils.getID(mContext, "fragment_floating_layout_icon"));
        
        // Default side is right, so messages use the reverse bubble until a drag ends on the left
        // half of the screen.
        setTag(FLOATING_ICON_RIGHT);
        setTag(ResourceUtils.getID(mContext, "floating_icon_tag"), ICON_STATUS_NORMAL);
        this.setOnTouchListener(this);
    }
    
    /**
     * Normal state hides the bubbles, which also restores the normal image after a short delay;
     * warning state swaps in the warning image at once. The status tag records which state
     * applies.
     */
    public void updateIconView(boolean isNormal) {
        //更新状态
        if (isNormal) {
            hideMessage();
            this.setTag(ResourceUtils.getID(mContext, "floating_icon_tag"), ICON_STATUS_NORMAL);
        }else{
            //非正常状态
            mIcon.setImageResource(ResourceUtils.getDrawableID(mContext, "hao123_floating_add_new_w"));
            setTag(ResourceUtils.getID(mContext, "floating_icon_tag"), ICON_STATUS_WARNING);
        }
    }
    
    /**
     *设置光环效果(外环)
     */
    public void setAnimRipple(){
        mRipple.setVisibility(View.VISIBLE);
        mRipple.clearAnimation();
        mRound.clearAnimation();
        mRound.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, ResourceUtils.getAnimID(mContext, "hao123_floating_ball"));
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                LogUtil.d(TAG, "setAnimRipple start");
                mRipple.setVisibility(View.VISIBLE);
            }
            
            public void onAnimationRepeat(Animation animation) {
                LogUtil.d(TAG, "setAnimRipple repeat");
                
            }
            
            public void onAnimationEnd(Animation animation) {
                LogUtil.d(TAG, "setAnimRipple end");
                mRipple.setVisibility(View.GONE);
            }
        });
        LogUtil.d(TAG, "setAnimPoll");
        mRipple.startAnimation(animation);
    }
    
    /**
     * Fades the inner ring from opaque to clear, ends the creating state when the fade finishes,
     * and dims the icon to ICON_ALPHA_NORMAL 3000 ms after the call.
     */
    private void setAnimNormal(){
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(1F, 0F);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (mRound != null) mRound.setVisibility(View.VISIBLE);
            }
            
            public void onAnimationRepeat(Animation animation) {
            }
            
            public void onAnimationEnd(Animation animation) {
                setCreating(false);
                if (mRound != null) mRound.setVisibility(View.INVISIBLE);
            }
        });
        // The duration set on the set applies to its child alpha animation; fill-after keeps the
        // ring clear once the fade is done.
        as.setDuration(1000);
        as.setFillAfter(true);
        as.addAnimation(animation);
        mRound.startAnimation(as);
        // Posted separately from the animation, so the icon dims after 3000 ms even if the fade is
        // cleared earlier.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mIcon.setAlpha(ICON_ALPHA_NORMAL);
            }
        }, 3000);
    }
    /**
     * 单次圆环旋转设置 
     */
    public void setAnimOneRound() {
        setCreating(true);
        mRound.clearAnimation();
        mRound.setVisibility(View.INVISIBLE);
        mRipple.clearAnimation();
        if (mEnded) {
            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(300);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    mRipple.setVisibility(View.GONE);
                    mRound.setVisibility(View.VISIBLE);
                    // mEnded turns false only once the spin actually starts, not when it is
                    // requested.
                    mEnded = false;
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    mEnded = true;
                    setAnimNormal();
                }
            });
            mRound.startAnimation(animation);
        } else {
            mEnded = true;
        }
    }
    
    public void clearAnim(){
        LogUtil.d(TAG, "clearAnim");
        if (mRound != null) mRound.clearAnimation();
        if (mRipple != null) mRipple.clearAnimation();
    }
    
    /**
     * Stops only the named ring: "round" for the inner ring, "ripple" for the outer; any other
     * value does nothing.
     */
    public void clearAnim(String source) {
        if (mRound != null && "round".equals(source)) mRound.clearAnimation();
        else if (mRipple != null && "ripple".equals(source)) mRipple.clearAnimation();
    }
    
    public void setParams(WindowManager.LayoutParams params) {
        this.mLayoutParams = params;
    }
    
    /**
     * 旋转180度
     * @param bitmap
     * @return
     */
    private Bitmap reverseBitmap(Bitmap bitmap) {
        mMatrix.setRotate(180);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
        return bitmap;
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d(TAG, "==========onConfigurationChanged============");
    }
    
    
    /**
     * isShown requires the bubble and all its ancestors to be visible, so a bubble inside a hidden
     * parent does not count.
     */
    private boolean isShowMessage(){
        return (mLy != null && mLy.isShown()) || (mLyReverse != null && mLyReverse.isShown());
    }
    
    /**
     * Hides both bubbles at once, then 10 ms later stops the ripple and restores the normal icon
     * image through the handler.
     */
    public void hideMessage(){
        if (mLy != null) mLy.setVisibility(View.GONE);
        if (mLyReverse != null) mLyReverse.setVisibility(View.GONE);
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                clearAnim("ripple");
                mIcon.setImageResource(ResourceUtils.getDrawableID(mContext, "hao123_floating_add_new_n"));   
            }
        }, 10);
    }
    
    public void showMessage(String version,String type){
        showMessage(version, type, true);
    }
    
    /**
     * Left side shows the normal bubble and right side the reverse one, hiding the other; only
     * these two side values are handled.
     */
    public void showMessage(String version,String type, boolean isShow){

        switch (getIconPosition()) {
        case FLOATING_ICON_LEFT:
            mLy.setVisibility(View.VISIBLE);
            mLyReverse.setVisibility(View.GONE);
            mLy.setBackgroundResource(ResourceUtils.getDrawableID(mContext, "hao123_floating_pop_bg"));
            _setMsg(mLy, version, type, isShow);
            break;
        case FLOATING_ICON_RIGHT:
            mLyReverse.setVisibility(View.VISIBLE);
            mLy.setVisibility(View.GONE);
            mLyReverse.setBackgroundResource(ResourceUtils.getDrawableID(mContext, "hao123_floating_pop_bg_reverse"));
            _setMsg(mLyReverse, version, type, isShow);
            break;
        }
    }

    /**
     * Starts the ripple, switches to warning state, builds the tip text for the type with version
     * inserted, then places mTipView in the given bubble. For example, type floating_app with
     * version "3" gives a tip saying 3 apps can be updated. For floating_weather or an unknown
     * type no tip is built, so the previous mTipView is placed again.
     */
    private void _setMsg(RelativeLayout layout, String version, String type, boolean isShow) {
        setAnimRipple();
        updateIconView(false);
        if ("floating_hot_word".equals(type)) {
            // A hot word without isShow hides both bubbles again, so the tip view is filled in but
            // not displayed.
            if (!isShow) {
                mLyReverse.setVisibility(View.GONE);
                mLy.setVisibility(View.GONE);
            }
            setTipView(FloatingHelper.makeTextView(mContext, "☞  " + version));
        } else if ("floating_app".equals(type)) {
            setTipView(FloatingHelper.makeTextView(mContext, "☞ 您有 "+version+" 款应用可更新啦~"));
        } else if ("floating_url".equals(type)) {
            setTipView(FloatingHelper.makeTextView(mContext, "☞ 浏览："+version));
        } else if ("floating_weather".equals(type)) {
            // 天气消息不设置新的提示View
        }
        addViewInIconView(layout, mTipView);
    }

    public void setTipView(View tipView) {
        mTipView = tipView;
    }
    
    /**
     * Replaces whatever the bubble held with this single view, sized to its content and centred
     * vertically.
     */
    private void addViewInIconView(RelativeLayout layout, View view) {
        if (layout != null) {
            layout.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            layout.addView(view, params);
        }
    }
    
    /**
     * Reads the side from the plain tag and falls back to right when no tag is set.
     */
    public int getIconPosition() {
        Object locationX = getTag();
        
        if (locationX == null) {
            locationX = FLOATING_ICON_RIGHT;
        }
        return (Integer) locationX;
    }
    
    /**
     * 更新图标位置
     * @param flag
     */
    private void updateViewPosition(int flag) {
        switch (flag) {
        case 1:  //finish
            int screenWidth = Config.SCREEN_ORIENTATION_WIDTH();
            // When either raw coordinate is exactly 0 the method returns early and posts no window
            // update.
            if (mX != 0 && mY != 0) {
                // With a 1080 px wide screen, a release at raw x 500 is within 540, so the icon
                // goes to x 0 on the left side; at 600 it goes to x 1080 on the right side.
                if (mX <= (screenWidth / 2)) {
                    mLayoutParams.x = 0;
                    setTag(FLOATING_ICON_LEFT);
                } else {
                    mLayoutParams.x = screenWidth;
                    setTag(FLOATING_ICON_RIGHT);
                }
                // Keeps the window at least 25 dp down: when the finger's raw y minus its offset
                // inside the view falls below that, y is set to 25 dp.
                if ((int) (mY - mTouchStartY) < Utils.dip2px(25)) {
                    mLayoutParams.y = Utils.dip2px(25);
                }
            }else{
                return;
            }
            break;
        case 2: //move
            // Moves only once the finger is more than 5 dp from the down point on either axis, so
            // small jitter during a tap does not move the icon.
            if ((Math.abs(mX-mStartX) > Utils.dip2px(5) || Math.abs(mY-mStartY) > Utils.dip2px(5))) {
                // Window origin is the raw finger position minus the offset inside the view; a
                // finger at (300, 800) grabbed 20 px right and 30 px below the corner gives (280,
                // 770).
                mLayoutParams.x = (int) (mX - mTouchStartX);
                mLayoutParams.y = (int) (mY - mTouchStartY);
            }
            break;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FloatWindowManager.getWindowManager(mContext).updateViewLayout(FloatingIconView.this, mLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "plz try again...! View not attached to window manager");
                }
            }
        });
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if(isShowMessage()){ 
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Rect rect = new Rect();
        this.getWindowVisibleDisplayFrame(rect);
        int top = rect.top;
        
        mX = event.getRawX();
        mY = event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 手指落下时，获取相对于图标边界的坐标
            mTouchStartX = event.getX();
            mTouchStartY = event.getY();
            
            mStartX = mX;
            mStartY = mY;
            mIsClick = false;
            
            mDownTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_UP:
            // With a bubble showing, release leaves the icon in place and counts as a click.
            if (!isShowMessage()) {
                updateViewPosition(1);
                mTouchStartX = mTouchStartY = 0;
            } else {
                mIsClick = true;
            }
            // A release within 8 dp of the down point on both axes also counts as a click.
            if (Math.abs(mX - mStartX) < Utils.dip2px(8) && Math.abs(mY - mStartY) < Utils.dip2px(8)) {
                mIsClick = true;
            }
            
            mUpTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_MOVE:
            updateViewPosition(2);
            break;
        default:
            break;
        }
        // Default handling, and with it click listeners, runs for a click or when the up came less
        // than 180 ms after the down. On ACTION_DOWN mUpTime still holds the previous release, so
        // the difference is at most zero and the down always gets default handling.
        if (mUpTime - mDownTime < 180 || mIsClick) {
            return super.onTouchEvent(event);
        }
        
        return true;
    }

    public boolean isCreating() {
        return mIsCreating;
    }

    public void setCreating(boolean mIsCreating) {
        this.mIsCreating = mIsCreating;
    }

    /**
     * Restores full opacity after setAnimNormal has dimmed the icon.
     */
    public void resetIconAlpha() {
        mIcon.setAlpha(ICON_ALPHA_MAX);
        
    }
}
