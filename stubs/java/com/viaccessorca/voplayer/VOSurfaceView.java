/*
 * Stand-in for the video player SDK's video surface (com.viaccessorca.voplayer.VOSurfaceView): a
 * plain SurfaceView; it ignores the subtitle style it is given. The stand-in player draws no video.
 */
package com.viaccessorca.voplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VOSurfaceView extends SurfaceView {
	public VOSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSubtitleCustomCSSStyling(String css) {
	}
}
