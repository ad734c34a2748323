/*
 * Shows and hides a content view at the side of the map with a horizontal slide, toggled by clicks
 * on a handle view. The constructor reads the attributes once, and onFinishInflate then finds both
 * child views. Open or closed is not stored: it comes from the content's visibility and the
 * shrinking flag. The handle's background is updated at every change. Closing keeps the content
 * visible until the slide-out ends, and opening during that slide cancels it.
 */
package com.jalnetec.ui.tilemap.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.jalnetec.app.atlasbook.R;

/**
 * A tray at the side of the map: a handle view that opens and closes a content view with a
 * slide. Layout attributes (R.styleable.Tray): handle and content name the child views' ids,
 * openedHandle and closedHandle the handle's backgrounds, animationDuration the slide time in ms.
 */
public class TrayHandle extends LinearLayout {

	private final int handleId;
	private final int contentId;
	private final Drawable openedHandle;
	private final Drawable closedHandle;
	private final int animationDuration;
	private View handle;
	private View content;
	/**
	 * True while the slide-out runs; the content is still VISIBLE then, so isOpen relies on this
	 * flag to count the tray as closed.
	 */
	private boolean shrinking = false;

	public TrayHandle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Tray);
		handleId = a.getResourceId(R.styleable.Tray_handle, View.NO_ID);
		contentId = a.getResourceId(R.styleable.Tray_content, View.NO_ID);
		openedHandle = a.getDrawable(R.styleable.Tray_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Tray_closedHandle);
		// Without the attribute the slide takes 300 ms.
		animationDuration = a.getInt(R.styleable.Tray_animationDuration, 300);
		a.recycle();
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only after inflation, so the ids are resolved here rather than in the
		// constructor.
		handle = findViewById(handleId);
		content = findViewById(contentId);
		if (handle != null) {
			handle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isOpen()) {
						closeTrayHandle();
					} else {
						openTrayHandle();
					}
				}
			});
		}
		// Starts the handle background in step with the content's visibility from the layout.
		showHandle(isOpen());
	}

	private boolean isOpen() {
		return content != null && content.getVisibility() == View.VISIBLE && !shrinking;
	}

	private void showHandle(boolean open) {
		Drawable d = open ? openedHandle : closedHandle;
		if (handle != null && d != null) {
			handle.setBackgroundDrawable(d);
		}
	}

	/**
	 * Slides the content in.
	 */
	public void openTrayHandle() {
		if (content == null || isOpen()) {
			return;
		}
		// An open during a slide-out cancels that slide; the setVisibility call below shows the
		// content again even if ending the animation hid it.
		if (shrinking) {
			content.clearAnimation();
			shrinking = false;
		}
		content.setVisibility(View.VISIBLE);
		// X moves from minus one own width to zero, so the content slides in from the left.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		slide.setDuration(animationDuration);
		content.startAnimation(slide);
		showHandle(true);
	}

	/**
	 * Slides the content out; until the slide ends {@link #isShrinking()} is true.
	 */
	public void closeTrayHandle() {
		if (content == null || !isOpen()) {
			return;
		}
		shrinking = true;
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		slide.setDuration(animationDuration);
		slide.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Skips hiding when an open has cancelled this close and reset the flag.
				if (shrinking) {
					shrinking = false;
					content.setVisibility(View.GONE);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		content.startAnimation(slide);
		showHandle(false);
	}

	public boolean isShrinking() {
		return shrinking;
	}
}
