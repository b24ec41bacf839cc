package com.obmemex.gz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Image view whose box is set from code, e.g. to an image's aspect ratio at a given width.
 */
public class FlexibleImageView extends ImageView {

	public FlexibleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The height that keeps the image's aspect ratio at targetWidth; 0 when the image size is
	 * unknown (0).
	 */
	public static int getFitHeight(int targetWidth, int imgWidth, int imgHeight) {
		if (imgWidth <= 0 || imgHeight <= 0) {
			return 0;
		}
		return (int) ((long) targetWidth * imgHeight / imgWidth);
	}

	/**
	 * Sizes the view's box.
	 *
	 * @param fitInside true: the image fits inside the box; false: it fills the box, cropped
	 */
	public void setLayout(boolean fitInside, int width, int height) {
		setScaleType(fitInside ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		setLayoutParams(params);
	}
}
