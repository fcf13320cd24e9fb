/*
 * Stretches a header image when the list is pulled past its edges, and shrinks it back as the pull
 * reverses. On finger lift it animates the image to 160dp. Scrolling also darkens a header text
 * view's background as the image's grandparent moves up. overScrollBy and onTouchEvent use the
 * image without a null check, so setParallaxImageView must come before any scroll or touch.
 */
package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.util.UnitConversionUtil;

public class ParallaxListView extends ListView {
	private ImageView parallaxImage;
	private TextView headBg;
	/**
	 * Pixel floor for shrinking in stretchImage.
	 */
	private int minHeight = 100;
	private int scrollOffset = -1;

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setmHeadBg(TextView headBg) {
		this.headBg = headBg;
	}
	public void setParallaxImageView(ImageView v) {
		parallaxImage = v;
		parallaxImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// stretchImage always returns false, so the list's own overscroll still runs.
		if(stretchImage(deltaY)){
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		try{
			ViewGroup viewGroup = (ViewGroup) parallaxImage.getParent().getParent();
			// Applies once the image's bottom edge, measured from the grandparent's top, is above
			// 155dp.
			if(viewGroup.getTop()+parallaxImage.getHeight()<UnitConversionUtil.Dp2Px(getContext(), 155)){//已经到达轮播的底部
				if(viewGroup.getTop()+parallaxImage.getHeight()>0){
					// Alpha is 190 minus the bottom edge in dp, written as two hex digits, e.g. an
					// edge of 100 gives 90, written "5a".
					String color=String.format("#%02x000000",190-UnitConversionUtil.Px2Dp(getContext(), viewGroup.getTop()+parallaxImage.getHeight()));
					headBg.setBackgroundColor(Color.parseColor(color));
				}else{
					headBg.setBackgroundColor(Color.parseColor("#be000000"));
				}
			}else{
				headBg.setBackgroundColor(Color.parseColor("#23000000"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// On any failure the background falls back to the same color used when the image is
			// fully visible.
			headBg.setBackgroundColor(Color.parseColor("#23000000"));
		}
	}

	private boolean stretchImage(int deltaY) {
		// Pulling down past the top gives a negative delta, e.g. height 300 with delta -20 becomes
		// 320.
		if (deltaY < 0) {
			parallaxImage.getLayoutParams().height = parallaxImage.getHeight()
					+ -deltaY;
			parallaxImage.requestLayout();
		} else {
			if (parallaxImage.getHeight() > minHeight) {
				// Shrinks but not below minHeight, e.g. height 150 with delta 80 gives max(70,
				// 100) = 100.
				parallaxImage.getLayoutParams().height = Math.max(parallaxImage.getHeight()
						- deltaY, minHeight);
				parallaxImage.requestLayout();
			}
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_UP){
			// Each finger lift animates the image to 160dp, whether it was stretched or shrunk.
			ImageHeightAnimation animation = new ImageHeightAnimation(parallaxImage, UnitConversionUtil.Dp2Px(getContext(), 160));
			animation.setDuration(300);
			parallaxImage.startAnimation(animation);
		}
		return super.onTouchEvent(ev);
	}

	public class ImageHeightAnimation extends Animation {

		private ImageView image;

		private int targetHeight;

		private int startHeight;

		private int heightDelta;

		public ImageHeightAnimation(ImageView image, int targetHeight) {
			this.image = image;
			this.targetHeight = targetHeight;
			// Read once at construction, so the animation starts from the height at the moment of
			// lift.
			this.startHeight = image.getHeight();
			this.heightDelta = startHeight - targetHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear in time, e.g. start 400 and target 300 at time 0.5 gives 350.
			image.getLayoutParams().height = (int) (startHeight - heightDelta * interpolatedTime);
			image.requestLayout();
			super.applyTransformation(interpolatedTime, t);
		}
	}

}
