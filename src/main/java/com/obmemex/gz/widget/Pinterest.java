package com.obmemex.gz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Waterfall: equal columns, each new item going to the shortest one.
 */
public class Pinterest extends LazyScrollView {

	private final List<LinearLayout> mColumns = new ArrayList<LinearLayout>();
	private int[] mColumnHeights = new int[0];
	/** Items with their top and bottom in the content, by the heights they were added with. */
	private final List<View> mItems = new ArrayList<View>();
	private final List<int[]> mItemSpans = new ArrayList<int[]>();

	public Pinterest(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the content with columnCount empty columns sharing totalWidth.
	 */
	public void createPinterest(int columnCount, int totalWidth) {
		removeAllViews();
		mColumns.clear();
		mItems.clear();
		mItemSpans.clear();
		mColumnHeights = new int[columnCount];
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < columnCount; i++) {
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			row.addView(column, new LinearLayout.LayoutParams(totalWidth / columnCount, ViewGroup.LayoutParams.WRAP_CONTENT));
			mColumns.add(column);
		}
		addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void removeAllItem() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		mColumnHeights = new int[mColumns.size()];
		mItems.clear();
		mItemSpans.clear();
	}

	public ViewGroup getShortestColumnContainer() {
		return mColumns.get(shortestColumn());
	}

	/**
	 * Appends the item to the shortest column, counting it as heightPx high.
	 */
	public void addItem(View item, int heightPx) {
		int column = shortestColumn();
		mColumns.get(column).addView(item);
		mItems.add(item);
		mItemSpans.add(new int[] { mColumnHeights[column], mColumnHeights[column] + heightPx });
		mColumnHeights[column] += heightPx;
	}

	/**
	 * Index 0: the items inside the visible part widened by aboveRangePx above and belowRangePx
	 * below; index 1: all the others.
	 */
	public List<List<View>> getPinterestViews(int aboveRangePx, int belowRangePx) {
		int top = getScrollY() - aboveRangePx;
		int bottom = getScrollY() + getHeight() + belowRangePx;
		List<View> near = new ArrayList<View>();
		List<View> far = new ArrayList<View>();
		for (int i = 0; i < mItems.size(); i++) {
			int[] span = mItemSpans.get(i);
			(span[0] < bottom && span[1] > top ? near : far).add(mItems.get(i));
		}
		List<List<View>> result = new ArrayList<List<View>>(2);
		result.add(near);
		result.add(far);
		return result;
	}

	private int shortestColumn() {
		int shortest = 0;
		for (int i = 1; i < mColumnHeights.length; i++) {
			if (mColumnHeights[i] < mColumnHeights[shortest]) {
				shortest = i;
			}
		}
		return shortest;
	}
}
