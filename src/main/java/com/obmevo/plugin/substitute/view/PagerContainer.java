/*
 * Wraps a ViewPager, its first child, and passes touches on to it. Dragging right on the first
 * page or left on the last page shifts the whole container sideways instead. On finger lift it
 * snaps back with an animation. savedBounds holds the layout from before the first shift, and
 * while it is non-empty a shift is in progress. contentMode decides whether small drags still
 * reach the pager. The page-change callbacks keep the container redrawn while the pager scrolls.
 */
package com.obmevo.plugin.substitute.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener{

	/**
	 * True whenever the pager's scroll state is not idle; onPageScrollStateChanged sets it and
	 * onPageScrolled reads it.
	 */
	boolean scrolling = false;

	private ViewPager viewPager;
	private float downX;
	private float lastX = 0;

    //判断子viewpager触动结束后本容器是否有在平移
    private boolean contentMode = true;
    /**
     * Empty means the container is at its normal place; translate fills it once per drag and
     * animateBack clears it.
     */
    private Rect savedBounds = new Rect();
    /**
     * Half the current size, e.g. 720x400 gives (360, 200).
     */
    private Point center = new Point();
    private Point origin = new Point();

	public PagerContainer(Context context) {
		super(context);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
        // Lets children draw outside their own bounds.
        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// viewPager is set only here, so the container must be inflated with a ViewPager as its
		// first child before any touch arrives.
		viewPager = (ViewPager) getChildAt(0);
		viewPager.setOnPageChangeListener(this);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        center.x = w/2;
        center.y = h/2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	switch(ev.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		this.downX = ev.getX();
    		break;
    	case MotionEvent.ACTION_MOVE:
    		float moveX = ev.getX();
    		float dx = moveX - downX;
    		// Moves closer than 10px to the down point are consumed here and never reach the
    		// pager.
    		if(Math.abs(dx) < 10){//下滑也会进入 把它过滤掉
    			return true;
    		}
    		this.lastX = moveX;
    		// On the first page a left drag is a normal page swipe when the pager has more than
    		// one child.
    		if(viewPager.getCurrentItem() == 0 && moveX < this.downX && viewPager.getChildCount() > 1){
                return viewPager.dispatchTouchEvent(ev);
            } else if (viewPager.getCurrentItem() == 0 && moveX > this.downX){
    			return onDragRight(dx, ev);
    		} else if(viewPager.getAdapter() != null && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && moveX < this.downX){
    			return onDragLeft(dx, ev);
    		}
    		break;
    	case MotionEvent.ACTION_UP:
    		release();
            break;
    	}
    	// All other events take FrameLayout's normal dispatch.
    	return super.dispatchTouchEvent(ev);
	}

	private boolean onDragLeft(float dx, MotionEvent ev){
        // dx is measured from the down point, not from the previous move, so each move event
        // shifts by half the total drag again.
        if(dx < -10){
            translate(dx);
        }    else{
            if(contentMode) {
                return viewPager.dispatchTouchEvent(ev);
            }
            float parallaxOffset;
            int currentOffset;
            parallaxOffset = dx * 0.5f;
            currentOffset = (int)parallaxOffset;
            int ld = currentOffset;
            // Moves back only while the right edge stays inside the saved bounds.
            if(getRight()+ld <= savedBounds.right){
                layout(getLeft() + ld, getTop(), getRight() + ld, getBottom());
            }
        }
	    // false reports the event as not handled.
	    return false;
	}

	private boolean onDragRight(float dx, MotionEvent ev){
        if(dx > 10){
            translate(dx);
        }    else{
            if(contentMode){
                return viewPager.dispatchTouchEvent(ev);
            }
            float parallaxOffset;
            int currentOffset;
            parallaxOffset = dx * 0.5f;
            currentOffset = (int)parallaxOffset;
            int ld = currentOffset;
            if(getLeft()+ld >= savedBounds.left){
                layout(getLeft() + ld, getTop(), getRight() + ld, getBottom());
            }
        }
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
    	// Touches the children leave unhandled still reach the pager.
    	return viewPager.dispatchTouchEvent(ev);
	}

    //释放
    private void release(){
        if(!savedBounds.isEmpty()){
            animateBack();
        }
    }

    //平移回去的动画
    private void animateBack(){
        // Built before the layout is reset, so it captures the shifted left edge as the start
        // translation and runs it to 0 over 200ms.
        ObjectAnimator translate = ObjectAnimator.ofFloat(this, "translationX", getLeft(), 0).setDuration(200);
        layout(savedBounds.left, savedBounds.top, savedBounds.right, savedBounds.bottom);
        translate.start();
        // Re-arms the next drag: bounds will be saved again and small drags go to the pager.
        savedBounds.setEmpty();
        contentMode = true;
    }

    //平移的动画
	private void translate(float dx) {
        // Only the first shift of a drag records the bounds, so later shifts keep the original
        // position.
        if (savedBounds.isEmpty()) {
            savedBounds.set(getLeft(), getTop(), getRight(), getBottom());
        }

        contentMode = false;

		float parallaxOffset;
		int currentOffset;
		parallaxOffset = dx * 0.5f;
		// The cast truncates toward zero, e.g. dx -25 gives -12.5 and then -12.
		currentOffset = (int)parallaxOffset;
        int ld = currentOffset;
        layout(getLeft() + ld, getTop(), getRight() + ld, getBottom());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (scrolling) {
			// Redraws the container on each scroll step while the pager moves.
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrolling = state != ViewPager.SCROLL_STATE_IDLE;
	}

	@Override
	public void onPageSelected(int position) {

	}
}
