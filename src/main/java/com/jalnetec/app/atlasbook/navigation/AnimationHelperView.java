/*
 * Slides one screen out and another in by showing snapshots of them inside a two-child
 * ViewAnimator. Both children are MirrorViews, which paint whatever real view they have been
 * handed. The caller hands over the outgoing view with setOutView and the incoming view with
 * setInView, then calls startLeftAnim or startRightAnim. Those set an animation pair and call
 * showNext to swap which child is shown. Start and end events of the out animations are passed on
 * to the registered OnAnimationEndListener.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.log.Nimlog;

public class AnimationHelperView extends ViewAnimator {
	private Animation slideInLeft;
	private Animation slideInRight;
	private Animation slideOutRight;
	private Animation slideOutLeft;
	/**
	 * Optional and may stay null; each callback checks it before use.
	 */
	private OnAnimationEndListener mListener;
	interface OnAnimationEndListener{
		void OnAnimationStart();
		void OnAnimationEnd();
	}
	void setOnAnimationEndListener(OnAnimationEndListener l){
		this.mListener = l;
	}
	public AnimationHelperView(Context context) {
		super(context);
		
		slideInLeft = AnimationUtils.loadAnimation(context,
		        R.anim.nav_slide_in_left);
		    slideInRight = AnimationUtils.loadAnimation(context,
		        R.anim.nav_slide_in_right);
		    slideOutRight = AnimationUtils.loadAnimation(context,
		        R.anim.nav_slide_out_right);
		    slideOutLeft = AnimationUtils.loadAnimation(context,
		        R.anim.nav_slide_out_left);
		MirrorView mInView = new MirrorView(context);
		MirrorView mOutView = new MirrorView(context);
		// Child 0 and child 1 only begin as out and in. Because showNext alternates between them,
		// setInView and setOutView choose a child by what is currently displayed, not by these
		// names.
		addView(mOutView,new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.FILL_PARENT,
        		FrameLayout.LayoutParams.FILL_PARENT));
		addView(mInView,new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.FILL_PARENT,
        		FrameLayout.LayoutParams.FILL_PARENT));
		// Only the two out animations get listeners. Listener events therefore follow the outgoing
		// slide, and the in animations report nothing.
		slideOutLeft.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(mListener!=null){
					mListener.OnAnimationStart();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				if(mListener!=null){
					mListener.OnAnimationEnd();
				}
			}
		});
		slideOutRight.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(mListener!=null){
					mListener.OnAnimationStart();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			
				
				if(mListener!=null){
					mListener.OnAnimationEnd();
				}
			}
		});
		// The view starts hidden on a black background, so showing it during a transition is left
		// to the caller.
		this.setBackgroundColor(Color.BLACK);
		this.setVisibility(View.INVISIBLE);
	}
	class MirrorView extends View{
		/**
		 * Must be set before this child is drawn, because onDraw dereferences it without a null
		 * check.
		 */
		View entityView;
		public MirrorView(Context context) {
			super(context);
		}
		public MirrorView(Context context, View entityView){
			super(context);
			this.entityView = entityView;
		}
		@Override
		protected void onDraw(Canvas canvas) {
			boolean hasGL = false;
			if(entityView instanceof NavigatorView){
				Nimlog.i("ANIM","hasGL");
				hasGL = true;
			}
			// A NavigatorView is drawn over a solid opaque fill rather than straight onto the
			// canvas.
			if(hasGL){
				canvas.drawARGB(255, 0xd8,0xd1,0xc1);
			}
			Nimlog.i("ANIM","draw :" + entityView.getClass());
			// The snapshot is made by drawing the real view into this view's canvas, so no bitmap
			// copy is kept.
			entityView.draw(canvas);
			super.onDraw(canvas);
			
		}
		public void setEntityView(View v){
			entityView = v;
		}
	}
	void setInView(View inview,boolean hasGL){
		Nimlog.i("ANIM", "IN view:" + inview.getClass());
		MirrorView mInView;
		
		// the incoming view is the child that is not currently shown
		int id =0;
		
		// The incoming child is whichever one is not displayed. If child 0 is shown, the index
		// becomes 1; otherwise it stays 0.
		if(this.getCurrentView() == this.getChildAt(0)){
			id=1;
		}

		
		Nimlog.i("ANIM", "IN index:" + id);
		mInView = (MirrorView)this.getChildAt(id);
		
		// Call this together with setOutView and before starting an animation, since showNext
		// makes this child the displayed one.
		mInView.setEntityView(inview);
	}
	void setOutView(View outView,boolean hasGL){
		Nimlog.i("ANIM", "OUT view:" + outView.getClass());
		MirrorView mOutView;
		// The outgoing snapshot goes into the child displayed right now, which is the one showNext
		// will slide away.
		mOutView = (MirrorView)this.getCurrentView();
		mOutView.setEntityView(outView);
	}
	/**
	 * Pairs slideInRight with slideOutRight; startRightAnim uses the left pair. Either call swaps
	 * the displayed child.
	 */
	void startLeftAnim(){
		this.setInAnimation(slideInRight);
		this.setOutAnimation(slideOutRight);
		this.showNext();
	}
	void startRightAnim(){
		this.setInAnimation(slideInLeft);
		this.setOutAnimation(slideOutLeft);
		this.showNext();
	}
}
