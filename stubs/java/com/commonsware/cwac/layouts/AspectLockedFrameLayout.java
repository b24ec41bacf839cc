/*
 * Stand-in for CWAC's AspectLockedFrameLayout (com.commonsware.cwac.layouts), published only in its
 * vendor's own repository: a FrameLayout that keeps height = width / ratio while a ratio is set.
 */
package com.commonsware.cwac.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectLockedFrameLayout extends FrameLayout {
	private double aspectRatio = 0;

	public AspectLockedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(double aspectRatio) {
		this.aspectRatio = aspectRatio;
		requestLayout();
	}

	public void resetAspectRatio() {
		setAspectRatio(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio > 0) {
			int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
