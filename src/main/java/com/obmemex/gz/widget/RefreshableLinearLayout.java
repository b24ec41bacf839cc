/*
 * Adds a header of zero height as the first child and treats the second child as the scrolling
 * content. onInterceptTouchEvent decides whether a drag becomes a pull. Once it does, onTouchEvent
 * sizes the header to half the drag, and on release either collapses it or holds it at the
 * threshold and calls the listener. mRefreshing then blocks new pulls until closeRefreshBar clears
 * it.
 */
package com.obmemex.gz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Vertical layout with pull-to-refresh: pulling down while its content is scrolled to the top
 * opens a header with a hint; released past the header's height it calls the refresh listener
 * and stays open until closeRefreshBar().
 */
public class RefreshableLinearLayout extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableLinearLayout refreshLayout);
	}

	private final LinearLayout mHeader;
	private final TextView mHintText;
	private final TextView mTimeText;
	private final int mThreshold;
	private final int mTouchSlop;
	private RefreshListener mListener;
	private String mPullHint = "";
	private String mReleaseHint = "";
	private String mTimePrefix = "";
	private Date mRefreshTime;
	private boolean mScrollingEnabled = true;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	public RefreshableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The threshold is 60dp, for example 120 px at density 2, and it is also the height the
		// header keeps while refreshing.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHintText = new TextView(context);
		mTimeText = new TextView(context);
		mHeader.addView(mHintText);
		mHeader.addView(mTimeText);
		// Added before any other child, so content added later sits at index 1, where the pull
		// check looks for it.
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshHintPullToRefresh(String hint) {
		mPullHint = hint;
	}

	public void setRefreshHintReleaseToRefresh(String hint) {
		mReleaseHint = hint;
	}

	public void setRefreshHintLastRefreshTimePrefix(String prefix) {
		mTimePrefix = prefix;
		showTime();
	}

	public void setRefreshTime(Date time) {
		mRefreshTime = time;
		showTime();
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollingEnabled = enabled;
	}

	public void closeRefreshBar() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollingEnabled || mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			View content = getChildCount() > 1 ? getChildAt(1) : null;
			boolean atTop = content == null || !content.canScrollVertically(-1);
			// True only when the content cannot scroll further up and the finger has moved down
			// past the touch slop; returning true sends the rest of the gesture to onTouchEvent.
			mPulling = atTop && ev.getY() - mDownY > mTouchSlop;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		// Half the finger's travel, never below 0: a 300 px drag gives 150, which is past the 120
		// px threshold at density 2.
		int pulled = (int) Math.max(0, (ev.getY() - mDownY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Hint text is set only here, so new hint strings show from the next move onward.
			mHintText.setText(pulled >= mThreshold ? mReleaseHint : mPullHint);
			setHeaderHeight(pulled);
			break;
		case MotionEvent.ACTION_UP:
			mPulling = false;
			if (pulled >= mThreshold) {
				mRefreshing = true;
				setHeaderHeight(mThreshold);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			setHeaderHeight(0);
			break;
		default:
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		// Changing the height field takes effect only once requestLayout starts a new layout pass.
		mHeader.requestLayout();
	}

	private void showTime() {
		// Empty while no time is set; otherwise the prefix followed by the time in the default
		// locale's date-time format.
		mTimeText.setText(mRefreshTime == null ? "" : mTimePrefix + DateFormat.getDateTimeInstance().format(mRefreshTime));
	}
}
