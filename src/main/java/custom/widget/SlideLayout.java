package custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container meant for a sliding menu; it adds nothing to a FrameLayout.
 */
public class SlideLayout extends FrameLayout {

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
