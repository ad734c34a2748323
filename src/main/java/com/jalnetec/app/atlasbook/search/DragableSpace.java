package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal pager of full-width pages, one child a page. The page given at construction is shown;
 * the others start as plain placeholder views that the owner replaces when they are reached. A drag
 * of a third of the width, or the snap methods, move one page; a drag past the last page asks the
 * listener for more.
 */
public class DragableSpace extends ViewGroup {

	/**
	 * Told of page changes.
	 */
	public interface ScrollListener {
		/** The given page is now shown. */
		void scrollComplete(int screen);

		/** The given page should be built. */
		void readForwards(int screen);

		/** The user dragged past the last page. */
		void getMore();
	}

	private final ScrollListener listener;
	private int currentScreen;
	private boolean dragable = true;
	private float downX;
	private boolean dragging;

	public DragableSpace(Context context, int currentScreen, ScrollListener listener, int count,
			ViewGroup.LayoutParams childParams, View currentView) {
		super(context);
		this.listener = listener;
		this.currentScreen = currentScreen;
		for (int i = 0; i < count; i++) {
			addView(i == currentScreen && currentView != null ? currentView : new View(context), i, childParams);
		}
	}

	public int getCurrentScreenIndex() {
		return currentScreen;
	}

	public boolean isLastScreen() {
		return currentScreen >= getChildCount() - 1;
	}

	public void setDragable(boolean dragable) {
		this.dragable = dragable;
	}

	public void snapToPrev() {
		if (currentScreen > 0) {
			snapToScreen(currentScreen - 1);
		}
	}

	public void snapToNext() {
		if (!isLastScreen()) {
			snapToScreen(currentScreen + 1);
		}
	}

	private void snapToScreen(int screen) {
		currentScreen = screen;
		scrollTo(screen * getWidth(), 0);
		listener.scrollComplete(screen);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(currentScreen * width, 0);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!dragable) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 20) {
			dragging = true;
		}
		return dragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragable) {
			return false;
		}
		float dx = ev.getX() - downX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollTo((int) (currentScreen * getWidth() - dx), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (dx < -getWidth() / 3) {
				if (isLastScreen()) {
					scrollTo(currentScreen * getWidth(), 0);
					listener.getMore();
				} else {
					snapToNext();
				}
			} else if (dx > getWidth() / 3 && currentScreen > 0) {
				snapToPrev();
			} else {
				scrollTo(currentScreen * getWidth(), 0);
			}
			return true;
		}
		return true;
	}
}
