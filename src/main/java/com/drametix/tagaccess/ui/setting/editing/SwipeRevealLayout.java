/*
 * Lets a list row be dragged sideways to uncover an action view, and can open or close it from
 * code. Measuring stacks the children on top of each other. Layout pins the action view to the
 * right edge and places the main view at its closed or open position according to the current
 * state. A ViewDragHelper does the dragging: its callback captures only the main view, clamps it
 * between the two positions and settles it at one end on release, while computeScroll keeps the
 * settle animating.
 */
package com.drametix.tagaccess.ui.setting.editing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row whose last child (the main view) slides left to reveal the first child (the action view,
 * e.g. the delete button) lying behind it at the right edge. Drag states as ViewBinderHelper reads
 * them: 0 closed, 1 closing, 2 open, 3 opening, 4 dragging.
 */
public class SwipeRevealLayout extends ViewGroup {
    public static final int STATE_CLOSE = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_OPENING = 3;
    public static final int STATE_DRAGGING = 4;

    public interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    private final ViewDragHelper dragHelper;
    private View mainView;
    private View secondaryView;
    /**
     * Besides being reported to the listener, it decides where onLayout puts the main view, so an
     * open row stays open when it is laid out again.
     */
    private int state = STATE_CLOSE;
    /**
     * When set, touches go to the plain ViewGroup handling and tryCaptureView refuses the main
     * view, so the row cannot be dragged.
     */
    private boolean lockDrag = false;
    private int layoutCount = 0;
    private DragStateChangeListener listener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setDragStateChangeListener(DragStateChangeListener listener) {
        this.listener = listener;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    /** True until the row has been laid out twice, i.e. while its sizes may still change. */
    public boolean shouldRequestLayout() {
        // After the first layout the count is 1 and this returns true; from the second layout on
        // it returns false.
        return layoutCount < 2;
    }

    /** Stops a running open/close animation where it is. */
    public void abort() {
        dragHelper.abort();
    }

    public void open(boolean animate) {
        moveTo(openLeft(), animate, STATE_OPENING, STATE_OPEN);
    }

    public void close(boolean animate) {
        moveTo(getPaddingLeft(), animate, STATE_CLOSING, STATE_CLOSE);
    }

    private void moveTo(int left, boolean animate, int movingState, int endState) {
        // Without a main view there is nothing to move, so only the final state is set.
        if (mainView == null) {
            setState(endState);
            return;
        }
        // smoothSlideViewTo returns false when the view already sits at the target. That case,
        // like animate false, takes the direct jump and reports the end state at once.
        if (animate && dragHelper.smoothSlideViewTo(mainView, left, mainView.getTop())) {
            setState(movingState);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            // Moves by the difference: opening from 0 with a 120 px action view offsets the main
            // view by -120.
            mainView.offsetLeftAndRight(left - mainView.getLeft());
            setState(endState);
        }
    }

    private int openLeft() {
        // With padding 0 and a 120 px action view this is -120. Before the action view is laid out
        // its width is 0, so the open and closed positions coincide.
        return getPaddingLeft() - (secondaryView == null ? 0 : secondaryView.getWidth());
    }

    private void setState(int newState) {
        // Only real changes are reported, so closing a row that is already closed notifies nobody.
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onDragStateChanged(newState);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The last child is the main view, the first one the action view behind it.
        if (getChildCount() >= 2) {
            secondaryView = getChildAt(0);
        }
        if (getChildCount() >= 1) {
            mainView = getChildAt(getChildCount() - 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children overlap, so the row's size is that of its largest child plus padding;
        // children 300 and 120 wide give 300.
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        if (secondaryView != null) {
            int right = r - l - getPaddingRight();
            secondaryView.layout(right - secondaryView.getMeasuredWidth(), top, right, top + secondaryView.getMeasuredHeight());
        }
        if (mainView != null) {
            // Only STATE_OPEN lays the main view at the open position; every other state lays it
            // at the closed one.
            int left = (state == STATE_OPEN) ? openLeft() : getPaddingLeft();
            mainView.layout(left, top, left + mainView.getMeasuredWidth(), top + mainView.getMeasuredHeight());
        }
        layoutCount++;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the view one step, and reposting keeps the animation going until
        // the view reaches its target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (!lockDrag && child == mainView) {
                dragHelper.abort();
                return true;
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return secondaryView == null ? 0 : secondaryView.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With openLeft at -120 and padding 0, a requested left of 30 gives 0 and a requested
            // left of -200 gives -120.
            return Math.max(openLeft(), Math.min(left, getPaddingLeft()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                // The list must not take over the gesture while the row is dragged sideways.
                getParent().requestDisallowInterceptTouchEvent(true);
                setState(STATE_DRAGGING);
            } else if (dragState == ViewDragHelper.STATE_IDLE && mainView != null) {
                // The end position decides the final state: any left other than the padding counts
                // as open.
                setState(mainView.getLeft() == getPaddingLeft() ? STATE_CLOSE : STATE_OPEN);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Past half the action width (or flung left) it opens, otherwise it closes.
            int half = (getPaddingLeft() + openLeft()) / 2;
            // With openLeft at -120 the midpoint is -60. Released at rest at -70, the row opens;
            // at -50, it closes. Any leftward speed opens it and any rightward speed closes it,
            // wherever it is.
            boolean open = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < half);
            int left = open ? openLeft() : getPaddingLeft();
            dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
            // The final CLOSE or OPEN state comes later, from onViewDragStateChanged, once the
            // helper goes idle.
            setState(open ? STATE_OPENING : STATE_CLOSING);
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }
    }
}
