/*
 * Arranges children in three horizontal groups: left children stacked from the left edge, right
 * children stacked from the right edge, and middle children sharing the gap between them. Fixed
 * children are placed at offsets from a stored bounds rectangle. onMeasure sums the column widths
 * into mLeftWidth and mRightWidth, and onLayout reads them, so layout relies on the measure pass
 * that precedes it. dispatchDraw applies the offset and scale from setupCanvas to all child
 * drawing, and setDelegateChildInterceptTouch lets this layout take touch streams away from its
 * children.
 */
package com.ec.zizera.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.ec.zizera.R;
import com.ec.zizera.internal.log.Logger;

/**
 * Lays out children in a left, a right and a middle column, or at fixed
 * positions relative to the layout bounds. The drawing of the children can be
 * translated and scaled with {@link #setupCanvas(float, float, float)}.
 */
@RemoteViews.RemoteView
public class ZizeraLayout extends ViewGroup {
    /**
     * Scratch rectangles reused for every child in onLayout: the first holds the child's frame and
     * the second receives the result of Gravity.apply.
     */
    private final Rect mTmpContainerRect = new Rect();
    private final Rect mTmpChildRect = new Rect();
    /**
     * Sums of measured width plus horizontal margins for left and right children, written by
     * onMeasure and read by onLayout to find the middle frame.
     */
    private int mLeftWidth;
    private int mRightWidth;

    public ZizeraLayout(Context context) {
        super(context);
				// Draw calls stay enabled, and children are not clipped to their own bounds, so
				// scaled or translated content can draw past them.
				setWillNotDraw(false);
 				setClipChildren(false);
   }

    public ZizeraLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
				setWillNotDraw(false);
 				setClipChildren(false);
    }

    public ZizeraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
				setWillNotDraw(false);
 				setClipChildren(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

				// Reset on every pass because the loop below accumulates into these fields.
				mLeftWidth = 0;
				mRightWidth = 0;
			 	int maxCenterWidth = 0;
        int maxHeight = 0;
        int childState = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Zero used width and height means each child is measured against the full spec,
                // not the space left over after its siblings.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                ZizeraLayout.LayoutParams lp = (ZizeraLayout.LayoutParams) child.getLayoutParams();
                // Any position other than LEFT or RIGHT, including FIX, counts toward the middle
                // width. For example, left children 40 and 50 wide with 5 margins each give
                // mLeftWidth = 50 + 60 = 110.
                if(lp.position == LayoutParams.POSITION_LEFT)
                	mLeftWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                else if(lp.position == LayoutParams.POSITION_RIGHT)
                	mRightWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                else  maxCenterWidth = Math.max(maxCenterWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                // Measured states only exist from API 11, so older platforms skip collecting them.
                if (Build.VERSION.SDK_INT >= 11)
                	childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }

        // Check against our minimum height and width
        int fullWidth = mLeftWidth + mRightWidth + maxCenterWidth;      
        // Width is left + right + widest middle, for example 110 + 60 + 80 = 250, then raised to
        // the suggested minimum if that is larger.
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        fullWidth = Math.max(fullWidth, getSuggestedMinimumWidth());
        // resolveSize on older platforms returns the size without the too-small state bits.
        if (Build.VERSION.SDK_INT >= 11)
        	setMeasuredDimensionWithState(fullWidth, maxHeight, widthMeasureSpec, heightMeasureSpec, childState);
        else setMeasuredDimension(resolveSize(fullWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @TargetApi(11) 
    public void setMeasuredDimensionWithState(int measuredWidth, int measuredHeight, int widthMeasureSpec, int heightMeasureSpec, int childState) {
        final int fullWidth = resolveSizeAndState(measuredWidth, widthMeasureSpec, childState);
			  // getMeasuredState reports the height state shifted down, so it is shifted back
			  // before resolving the height.
			  final int fullHeight = resolveSizeAndState(measuredHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT);
        setMeasuredDimension(fullWidth, fullHeight);
    }
    
    /**
     * Offset and scale for dispatchDraw. setupCanvas only stores them, so they take effect on the
     * next draw.
     */
    private float x = 0;
    private float y = 0;
    private float adjustedScale = 1;
    public void setupCanvas(float x, float y, float adjustedScale)
    {
 	  	this.x = x;
 	  	this.y = y;
 	  	this.adjustedScale = adjustedScale;
    }
    
    /**
     * When true, every event is intercepted, so the gesture goes to this layout instead of its
     * children.
     */
    private boolean delegateChildInterceptTouch = false;
    public void setDelegateChildInterceptTouch(boolean delegate)
    {
    	delegateChildInterceptTouch = delegate;
    }
    
    /**
     * Only matters while bounds is still null, when onLayout creates it.
     */
    public void setSnapBounds(boolean snap) {
    	useSnapBounds = snap;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(delegateChildInterceptTouch) return true;
		return super.onInterceptTouchEvent(event);
	}
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Restoring in finally keeps the translate and scale from affecting later drawing on the
    	// canvas, even when child drawing throws. Such exceptions are logged, not rethrown.
    	canvas.save();
    	try {
			  // Translating before scaling maps a child point p to x + s·p. With x = 10 and s = 2,
			  // a child point at 5 draws at 20.
			  canvas.translate(x, y);
			  canvas.scale(adjustedScale, adjustedScale);
			  super.dispatchDraw(canvas);
    	} catch(Exception e) {
    		Logger.error(e);
    	} finally {
		  	canvas.restore();
    	}
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params fail this check and are converted by
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof ZizeraLayout.LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {       
    	/**
    	 * For FIX, x and y are offsets from bounds. For LEFT and RIGHT, a nonzero x replaces the
    	 * column slot with an absolute position.
    	 */
    	public int x;
    	public int y;
    	public int gravity = Gravity.TOP | Gravity.START;
    	public int position = POSITION_MIDDLE;
    	
    	/**
    	 * Position values, including those read from XML, are compared against these numbers with
    	 * ==.
    	 */
    	public static int POSITION_LEFT   = 1;
    	public static int POSITION_RIGHT  = 2;
    	public static int POSITION_FIX    = 3;
    	public static int POSITION_MIDDLE = 0;
    		
      public LayoutParams(int width, int height) {
            super(width, height);
        }

      public LayoutParams(int width, int height, int x, int y) {
          super(width, height);
          this.x = x;
          this.y = y;
          this.position = POSITION_FIX;
      }

      public LayoutParams(int width, int height, int x, int y, int p) {
        super(width, height);
        this.x = x;
        this.y = y;
        this.position = p;
      }
    	
      public LayoutParams(Context context, AttributeSet attrs) {
          super(context, attrs);
          // Gravity and position keep their field defaults when the attributes are absent. recycle
          // releases the TypedArray.
          TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZizeraLayoutLP);
          gravity = a.getInt(R.styleable.ZizeraLayoutLP_android_layout_gravity, gravity);
          position = a.getInt(R.styleable.ZizeraLayoutLP_layout_position, position);
          a.recycle();
      }

      /**
       * Copies only width and height. Margins start at zero and position at middle.
       */
      public LayoutParams(ViewGroup.LayoutParams p) {
          super(p);
      }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        
				// Bounds are captured only on the first layout. With snapping, they carry this
				// view's l and t offsets; otherwise the origin is 0,0.
				if(bounds == null && useSnapBounds) setupBounds(new Rect(l,t,r,b));
				else if(bounds == null) setupBounds(new Rect(0,0,r,b));
				
        // These are the far left and right edges in which we are performing layout.
        int leftPos = getPaddingLeft();
        // Coordinates are local to this view, so r - l is the width.
        int rightPos = r - l - getPaddingRight();

        // The middle children are placed between the left and right columns.
        final int centerLeft = leftPos + mLeftWidth;
        // Example: width 300, no padding, mLeftWidth 110 and mRightWidth 60 give a middle frame
        // from 110 to 240.
        final int centerRight = rightPos - mRightWidth;
        
        // These are the top and bottom edges in which we are performing layout.
        final int parentTop = getPaddingTop();
        final int parentBottom = b - t - getPaddingBottom();
        
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ZizeraLayout.LayoutParams lp = (ZizeraLayout.LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();
                
                // Compute the frame in which we are placing this child.
		            mTmpContainerRect.top = parentTop + lp.topMargin;
		            // Every child's frame spans the full padded height minus its vertical margins.
		            // Children are placed in this frame at their measured size, by their gravity.
		            mTmpContainerRect.bottom = parentBottom - lp.bottomMargin;
		            
		            if(lp.position == LayoutParams.POSITION_LEFT) {
		            	// From leftPos 0 with 5 margins and width 40, the frame is 5..45 and the
		            	// next left child starts at 45.
		            	mTmpContainerRect.left = leftPos + lp.leftMargin;
	            		mTmpContainerRect.right = leftPos + width + lp.rightMargin;
	            		leftPos = mTmpContainerRect.right;

		            	// The cursor advances even when overridden. An x of 0 means no override,
		            	// so this cannot pin a child at x = 0.
		            	if(lp.x != 0)
		            	{
			            		mTmpContainerRect.left   = lp.x; 
			            		mTmpContainerRect.top    = lp.y;
			            		mTmpContainerRect.right  = mTmpContainerRect.left + width; 
			            		mTmpContainerRect.bottom = mTmpContainerRect.top + height;
		            		}
		            } 
		            else
		            if(lp.position == LayoutParams.POSITION_RIGHT) {
		            		// From rightPos 300 with 5 margins and width 50, the frame is 245..295
		            		// and the next right child ends at 245.
		            		mTmpContainerRect.right = rightPos - lp.rightMargin;
	            		mTmpContainerRect.left = rightPos - width - lp.leftMargin;
	            		rightPos = mTmpContainerRect.left;

		            	if(lp.x != 0)
		            	{
			            		// Here lp.x gives the child's right edge.
			            		mTmpContainerRect.left	 = lp.x - width;
			            		mTmpContainerRect.top    = lp.y;
			            		mTmpContainerRect.right  = mTmpContainerRect.left + width; 
			            		mTmpContainerRect.bottom = mTmpContainerRect.top + height;
		            		}
		            }
		            else
		            	if(lp.position == LayoutParams.POSITION_FIX) {
	            			// Margins and gravity have no effect here because the frame is exactly
	            			// the child's measured size at bounds plus x, y.
	            			mTmpContainerRect.left   = bounds.left + lp.x; 
	            			mTmpContainerRect.top    = bounds.top + lp.y;
	            			mTmpContainerRect.right  = mTmpContainerRect.left + width; 
	            			mTmpContainerRect.bottom = mTmpContainerRect.top + height;            				
		            	}
		            	
		            else
		            {
		              	// All middle children share this one frame and can overlap; gravity
		              	// positions each one inside it.
		              	mTmpContainerRect.left = centerLeft + lp.leftMargin;
		              	mTmpContainerRect.right = centerRight - lp.rightMargin;
		            }

                // Places a child of measured size inside the frame according to its gravity,
                // writing the result to mTmpChildRect.
                Gravity.apply(lp.gravity, width, height, mTmpContainerRect, mTmpChildRect);

                child.layout(mTmpChildRect.left, mTmpChildRect.top,
                        mTmpChildRect.right, mTmpChildRect.bottom);
            }
        }
    }
    
    /**
     * Package-visible so code in the same package can read the snapping choice.
     */
    boolean useSnapBounds = false;
    private Rect bounds;
    /**
     * Storing a rectangle also turns snapping on. The Rect is kept as passed.
     */
    public void setupBounds(Rect bounds){
      useSnapBounds = true;
  	  this.bounds = bounds;
    }

		@Override
		public boolean shouldDelayChildPressedState() {
	    // False shows children's pressed state at once instead of after the delay used by
	    // scrolling containers.
	    return false;
		}

    @Override
    public ZizeraLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used during inflation, so XML children get layout_position and layout_gravity.
        return new ZizeraLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ZizeraLayout.LayoutParams(p);
    }

    @Override
    protected ZizeraLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill this layout in both directions and go in the middle.
        return new ZizeraLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

}
