/*
 * Scroll view that, on each position change, tells a listener about reaching top or bottom and
 * debounces an end-of-scroll callback; user touch scrolling can be switched off.
 */
package com.obmemex.gz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scroll view that reports reaching its top and its bottom, and the end of each scroll.
 */
public class LazyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onTop();

		void onBottom();

		void onScrollEnded();
	}

	/** A scroll counts as ended when the position has not moved for this long. */
	private static final int SCROLL_END_DELAY_MS = 100;

	private OnScrollListener mListener;
	private boolean mScrollingEnabled = true;
	private final Runnable mScrollEnded = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onScrollEnded();
			}
		}
	};

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollingEnabled = enabled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener == null) {
			return;
		}
		View child = getChildAt(0);
		// The bottom counts as reached once the visible bottom edge t + height meets the child's
		// measured height, e.g. t 600, height 400, child 1000.
		if (t <= 0) {
			mListener.onTop();
		} else if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
			mListener.onBottom();
		}
		// Removing before reposting restarts the delay on each move, so onScrollEnded fires once,
		// SCROLL_END_DELAY_MS after the last change.
		removeCallbacks(mScrollEnded);
		postDelayed(mScrollEnded, SCROLL_END_DELAY_MS);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Disabled, both return false, so touches are neither intercepted nor turned into
		// scrolling.
		return mScrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollingEnabled && super.onTouchEvent(ev);
	}
}
