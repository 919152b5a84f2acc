/*
 * Implements a floating-button container that the user drags inside its parent. On release it
 * slides to the parent's left or right edge, and a short, nearly still press is reported as a
 * click through DragImageClickListener. onTouchEvent keeps the last raw screen position between
 * events and moves the view by each step's delta, clamped by the parent size helpers. The
 * isClickDrag flag is shared between the touch handler and the delayed CheckClick task. A press is
 * a click only if it is released before the tap timeout and no move step exceeds 10 pixels.
 * onInterceptTouchEvent keeps the parent from intercepting the gesture.
 */
package cn.drabeto.sdk.floatwindow.fancy;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class DragLinearImageView extends LinearLayout {

    /**
     * Raw screen coordinates of the previous DOWN or MOVE event; each move is measured from them,
     * so they are refreshed after every move.
     */
    private float lastX;
    private float lastY;
    private DragImageClickListener dragImageListener;
    /**
     * True from ACTION_DOWN until the tap timeout fires, a single move step exceeds 10 pixels, or
     * the finger lifts.
     */
    private boolean isClickDrag = false;
    private CheckClick checkClick = new CheckClick();
    /**
     * Posted on each press with the tap timeout, so a press held longer than that is no longer
     * treated as a click.
     */
    private class CheckClick implements Runnable{
        @Override
        public void run(){
            isClickDrag = false;
        }
    }
    /**
     * 点击监听接口定义
     */
    public interface DragImageClickListener{
        void onClick();
    }

    public DragLinearImageView(Context context){
        this(context, null);
    }
    public DragLinearImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public DragLinearImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 管理悬浮按钮的拖动、点击事件
     * 拖动-通过计算手指的移动量（x,y）=(distanceX, distanceY)，然后设置控件的坐标(selfX - distanceX, selfY - distanceY)，并限制在父布局范围内。
     * 点击-按下时将isClickDrag设为true，并通过延时任务在点击超时后将其设为false；移动距离超过10时也设为false。抬起时若isClickDrag仍为true则调用点击监听。
     * 抬起后控件贴靠到父布局的左边或右边。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取事件类型
        float nextX = 0;
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                this.lastX = event.getRawX();
                this.lastY = event.getRawY();
                this.isClickDrag = true;
                postDelayed(checkClick, ViewConfiguration.getTapTimeout());
                // Returning true on DOWN makes this view the target of the rest of the gesture, so
                // MOVE and UP reach it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Deltas are last minus current, so subtracting them below moves the view with the
                // finger; e.g. going from (100,200) to (97,196) gives (3,4), length 5, still a
                // click, while a 20-pixel step ends it.
                float distanceX = lastX - event.getRawX();
                float distanceY = lastY - event.getRawY();
                double  distanceL = Math.sqrt(Math.abs(distanceX * distanceX) + Math.abs(distanceY * distanceY));
                if (distanceL > 10){
                    this.isClickDrag = false;
                }
                float nextY = getY() - distanceY;
                nextX = getX() - distanceX;
                // Keeps the view fully inside the parent; with parent height 1000 and view height
                // 100, Y stays within 0 to 900.
                if (nextY < 0){
                    nextY = 0;
                }else if (nextY > getParentHeight() - getHeight()) {
                    nextY = getParentHeight() - getHeight();
                }
                if (nextX < 0){
                    nextX = 0;
                }else if (nextX > getParentWidth() - getWidth()){
                    nextX = getParentWidth() - getWidth();
                }
                setX(nextX);
                setY(nextY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (isClickDrag && dragImageListener != null){
                    dragImageListener.onClick();
                    removeCallbacks(checkClick);
                }
                isClickDrag = false;
                // The view's left edge, not its centre, is compared with half the parent width:
                // with parent 1080 and view 120, x = 600 animates to 960 and x = 500 to 0.
                boolean moveX = getX() > getParentWidth() / 2;
                float datX = moveX ? (getParentWidth() - getWidth()) : 0;
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), datX);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(100);
                animator.start();
                break;
            default:
                return false;
        }
        return false;
    }


    /**
     * 此处请求父布局不要拦截本控件的touch事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        //当手指按在控件上时，让父类不拦截，这样即可以在控件上使用拖动事件。
        if (getParent() != null) {
            //requestDisallowInterceptTouchEvent()是用于设置子View是否请求父View不要拦截它的事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // After asking the parent not to intercept, interception of child events is left to the
        // LinearLayout default.
        return super.onInterceptTouchEvent(e);
    }

    /**
     * 获取父布局宽度
     */
    private int getParentWidth(){
        if (getParent() != null){
            return ((View)getParent()).getWidth();
        }else {
            return 0;
        }
    }

    /**
     * 获取父布局的高度
     */
    private int getParentHeight(){
        if (getParent() != null){
            return ((View)getParent()).getHeight();
        }else {
            return 0;
        }
    }

    public DragImageClickListener getDragImageListener() {
        return dragImageListener;
    }

    public void setDragImageListener(DragImageClickListener dragImageListener) {
        this.dragImageListener = dragImageListener;
    }
}
