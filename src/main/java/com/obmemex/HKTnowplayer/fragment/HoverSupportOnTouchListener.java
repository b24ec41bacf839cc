package com.obmemex.HKTnowplayer.fragment;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * After a long press, tracks which tagged child view the finger is over while dragging, and
 * reports it through the overridable onHover, onHoverOff and onLongPressFinished hooks.
 */
public class HoverSupportOnTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private GestureDetectorCompat mDetector;
    
    private boolean mLongPressed;    
    private HoverItem mCurrentHoverItem;
    
    private List<HoverItem> mHoverItems; 
    
    /**
     * The tag finds the view through findViewWithTag. Each offset widens the hit area on that side
     * by the given number of pixels.
     */
    public static class HoverItem{
    	private final Object tag;
    	private final int offsetLeft;
    	private final int offsetTop;
    	private final int offsetRight;
    	private final int offsetBottom;
    	
    	public HoverItem(final Object tag, final int offsetLeft, final int offsetTop, final int offsetRight, final int offsetBottom){
    		this.tag = tag;
    		this.offsetLeft = offsetLeft;
    		this.offsetTop = offsetTop;
    		this.offsetRight = offsetRight;
    		this.offsetBottom = offsetBottom;
    	}
    	
    	public Object getTag(){
    		return this.tag;
    	}

		public int getOffsetLeft() {
			return offsetLeft;
		}

		public int getOffsetTop() {
			return offsetTop;
		}

		public int getOffsetRight() {
			return offsetRight;
		}

		public int getOffsetBottom() {
			return offsetBottom;
		}
    }
    
    /**
     * Gets the view touched event on in which level.
     *       VIEW
     *      /    \
     *     x     C
     *    / \
     *   A   B
     * If we touch A or B, the level is 2, then level is 1 if touch C.
     * @param ancestorView VIEW
     * @param lowerView A or B or C
     * @return level
     */
    private static int getViewLevel(final View ancestorView, final View lowerView){
		// Level 1 means lowerView is a direct child of ancestorView. If ancestorView is not above
		// it, the count runs up to the root.
		ViewGroup parentView = (ViewGroup)lowerView.getParent();
		int level = 1;
		while(parentView != null){
			if(parentView == ancestorView){
				break;
			}else{
				parentView = (ViewGroup)parentView.getParent();
				level++;
			}
		}
		return level;
	}

	private static boolean isTouchInsideView(final View ancestorView, final int x, final int y, final View targetView, final HoverItem hoverItem){
		int adjustLeft = 0, adjustTop = 0;
		// add the positions of the intermediate parents below ancestorView
		final int viewLevel = getViewLevel(ancestorView, targetView);
		ViewGroup parent = (ViewGroup)targetView.getParent();
		// getLeft and getTop are relative to the direct parent. Adding each intermediate parent's
		// position gives coordinates in ancestorView's space, the same space as event.getX and
		// getY. For example, a target at left 10 inside a group at left 30 gives level 2,
		// adjustLeft 30 and a left edge of 40 minus offsetLeft.
		for(int i = 0; i < viewLevel-1; i++){
			adjustLeft += parent.getLeft();
			adjustTop += parent.getTop();
			parent = (ViewGroup)parent.getParent();
		}
		// check if within range
		final int left = targetView.getLeft() + adjustLeft - hoverItem.getOffsetLeft();
		final int right = targetView.getLeft() + adjustLeft + targetView.getWidth() + hoverItem.getOffsetRight();
		final int top = targetView.getTop() + adjustTop - hoverItem.getOffsetTop();
		final int bottom = targetView.getTop() + adjustTop + targetView.getHeight() + hoverItem.getOffsetBottom();
		// The comparisons are strict, so a point exactly on an edge counts as outside.
		return (x > left) && (x < right) && (y > top) && (y < bottom);
	}
    
    
    public HoverSupportOnTouchListener(final Context context, final List<HoverItem> hoverItems) throws IllegalArgumentException{
    	if((hoverItems == null) || (hoverItems.size() == 0)){
    		throw new IllegalArgumentException("HoverItem list can not be null or empty.");
    	}
    	this.mHoverItems = hoverItems;
    	this.mDetector = new GestureDetectorCompat(context, this);
    }
    
    @Override
	public boolean onTouch(final View v, final MotionEvent event) {
    	// Every gesture callback returns false, so the detector never consumes an event and the
    	// switch below always runs. The detector is needed only to fire onLongPress.
    	if (this.mDetector.onTouchEvent(event)){
            return true;
        }
    	// To reflect the original user real-time touch-input situation
    	// We must handle the whole touch process ourself...
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
            	// Claiming DOWN is what makes the MOVE and UP events of this gesture arrive here.
            	this.mCurrentHoverItem = null;
            	// Event's handled!
            	return true;
            }
            case MotionEvent.ACTION_MOVE: {
            	// Moves before the long press fires are consumed but not tracked.
            	if(!this.mLongPressed){
            		return true;
            	}
            	// Loop the hover item list and use the touch point to check which item is hovered
            	final int x = (int)event.getX();
            	final int y = (int)event.getY();
            	for(HoverItem hoverItem : this.mHoverItems){
            		final View hoveredView = v.findViewWithTag(hoverItem.getTag());
            		// If any tag has no view, the whole move is dropped: later items are not
            		// checked and the current hover is kept.
            		if(hoveredView == null){
            			return true;
            		}
            		if(HoverSupportOnTouchListener.isTouchInsideView(v, x, y, hoveredView, hoverItem)){
            			// Items are checked in list order and the first match wins. Moving
            			// straight from one item into another hovers off the first and onto the
            			// second.
            			if(this.mCurrentHoverItem != hoverItem){
            				if(this.mCurrentHoverItem != null){
            					this.onHoverOff(v, this.mCurrentHoverItem);
            				}
		            		this.mCurrentHoverItem = hoverItem;
		            		this.onHover(v, this.mCurrentHoverItem);
	            		}
            			return true;
            		}
            	}
            	if(this.mCurrentHoverItem != null){
	            	this.onHoverOff(v, this.mCurrentHoverItem);
		            this.mCurrentHoverItem = null;
            	}
            	// Event's handled!
                return true;
                
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
            	//Do our stuff of finished "idle" and "hover" here, after a long press only
            	if(this.mLongPressed){
            		this.onLongPressFinished(v, this.mCurrentHoverItem);
            	}
            	this.mLongPressed = false;
            	this.mCurrentHoverItem = null;
            	// Event's handled!
                return true;
            }
        }
        return false;
	}
	
	@Override
	public boolean onDown(final MotionEvent event) {
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent event) {}

	@Override
	public boolean onSingleTapUp(final MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(final MotionEvent event1, final MotionEvent event2,
			final float velocityX, final float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(final MotionEvent event1, final MotionEvent event2,
			final float distanceX, final float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(final MotionEvent event) {
		this.mLongPressed = true;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent event) {
		return false;
	}
	
	/**
	 * Empty hooks meant to be overridden. The HoverItem passed is the one from the constructor's
	 * list.
	 */
	public void onHover(final View v, final HoverItem item){}
	
	public void onHoverOff(final View v, final HoverItem item){}
	
	public void onLongPressFinished(final View v, final HoverItem currentHoverItem){}
}
