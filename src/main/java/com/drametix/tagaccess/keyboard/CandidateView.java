/*
 * Draws a horizontally scrolling strip of keyboard suggestions and reports the one the user taps.
 * setCandidates copies the list, resets scrolling and runs a measuring pass with no canvas. onDraw
 * records each word's offset and width, the total contentWidth, and highlightIndex for the word
 * under touchX. onTouchEvent feeds the gesture detector first, and its scrolling sets scrolled,
 * which blocks highlighting and picking. A release without scrolling sends highlightIndex to the
 * SoftKeyboard given to setService. While the scroll position differs from lastScrollX, each draw
 * steps it toward that target.
 */
package com.drametix.tagaccess.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drametix.tagaccess.R;

import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View {

    private SoftKeyboard service;
    private List<String> candidates;
    /**
     * -1 means no touch is in progress; a real touch stores the x coordinate relative to the view,
     * before scrolling.
     */
    private int touchX = -1;
    /**
     * Target horizontal scroll; onDraw animates toward it whenever the actual scroll differs.
     */
    private int lastScrollX;
    private int contentWidth;
    /**
     * Index of the candidate under the touch point, or -1 after a pick or reset.
     */
    private int highlightIndex;


    // Used to size candidate list elements
    private int[] offsets = new int[32];
    /**
     * onDraw writes one entry per candidate into offsets and widths, so a list may hold at most 32
     * candidates.
     */
    private int[] widths = new int[32];

    private final static List<String> EMPTY = new ArrayList<String>();

    private Drawable selector;
    private int verticalPadding;
    private Paint paint;
    private boolean scrolled;
    private boolean hasRecommended;
    private Rect padding;
    private int normalColor;
    private int recommendedColor;
    private int otherColor;

    private GestureDetector gestureDetector;

    @SuppressLint("UseCompatLoadingForDrawables")
    public CandidateView(Context context) {
        super(context);
        selector = context.getResources().getDrawable(
                android.R.drawable.list_selector_background);
        selector.setState(new int[] {
                android.R.attr.state_enabled,
                android.R.attr.state_focused,
                android.R.attr.state_window_focused,
                android.R.attr.state_pressed
        });

        Resources r = context.getResources();

        setBackgroundColor(r.getColor(R.color.candidate_background));
        normalColor = r.getColor(R.color.candidate_normal);
        recommendedColor = r.getColor(R.color.candidate_recommended);
        otherColor = r.getColor(R.color.candidate_other);

        verticalPadding = r.getDimensionPixelSize(R.dimen.candidate_vertical_padding);

        paint = new Paint();
        paint.setColor(normalColor);
        paint.setAntiAlias(true);
        paint.setTextSize(r.getDimensionPixelSize(R.dimen.candidate_font_height));
        paint.setStrokeWidth(0);

        // The drag distance moves the scroll. The position is clamped at 0, and a step that would
        // show space past contentWidth is undone. Example: width 300, contentWidth 400, scroll 90
        // and distanceX 20 give 110, and since 410 > 400 it drops back to 90.
        gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1,
                                            MotionEvent e2, float distanceX,
                                            float distanceY) {
                        scrolled = true;
                        // window horizontal scroll
                        int sx = getScrollX();
                        sx += distanceX;
                        if (sx < 0) {
                            sx = 0;
                        }
                        if (sx + getWidth() > contentWidth) {
                            sx -= distanceX;
                        }
                        // Kept equal to the actual scroll so onDraw does not animate the strip
                        // back.
                        lastScrollX = sx;
                        scrollTo(sx, getScrollY());
                        invalidate();
                        return true;
                    }
                });
        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    private void resetTouch() {
        touchX = -1;
        invalidate();
    }

    /**
     * Moves 20 pixels per call toward lastScrollX, snapping onto it and requesting layout on
     * arrival. Because onDraw calls it while the two differ and it invalidates, it repeats once
     * per frame. Example: going from 0 to 50 takes 20, 40, then 50.
     */
    private void animateScroll() {
        int tmp = getScrollX();
        if (lastScrollX > tmp) {
            tmp += 20;
            if (tmp >= lastScrollX) {
                tmp = lastScrollX;
                requestLayout();
            }
        } else {
            tmp -= 20;
            if (tmp <= lastScrollX) {
                tmp = lastScrollX;
                requestLayout();
            }
        }
        scrollTo(tmp, getScrollY());
        invalidate();
    }

    /**
     * Measuring the horizontal extent of the candidate view.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return contentWidth;
    }

    /**
     * Draws the candidates, or with a null canvas only measures them, and
     * records the candidate under the touch point in highlightIndex.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A null canvas marks the measuring pass from setCandidates: offsets, widths and
        // highlightIndex are still computed, but nothing is painted.
        if (canvas != null) {
            super.onDraw(canvas);
        }
        contentWidth = 0;

        if (candidates == null) {
            return;
        }

        // Background padding is read once and cached; only its top edge is used, as the top of the
        // selector and the dividers.
        if (padding == null) {
            padding = new Rect(0, 0, 0, 0);
            if (getBackground() != null) {
                getBackground().getPadding(padding);
            }
        }

        int x = 0;
        final int count = candidates.size();
        final int height = getHeight();
        final Rect bounds = padding;
        final Paint paint = this.paint;
        final int touchX = this.touchX;
        final int scrollX = getScrollX();
        final boolean scrolled = this.scrolled;
        final boolean hasRecommended = this.hasRecommended;
        // Centres one text line vertically: ascent is negative, so the baseline sits ascent below
        // the top of the centred box. Example: height 60, text size 30 and ascent -28 give 15 + 28
        // = 43.
        final int y = (int) (((height - this.paint.getTextSize()) / 2) - this.paint.ascent());
        for (int i = 0; i < count; i++) {
            String suggestion = candidates.get(i);
            float textWidth = paint.measureText(suggestion);
            // Ten pixels of padding on each side, matching the text drawn at x + 10.
            final int wordWidth = (int) textWidth + 20;

            final int wordLeft = x;
            final int wordRight = x + wordWidth;

            offsets[i] = wordLeft;
            widths[i] = wordWidth;

            paint.setColor(normalColor);
            // The touch is moved into content coordinates by adding the scroll; a drag that has
            // scrolled shows no highlight.
            if (touchX + scrollX >= wordLeft && touchX + scrollX < wordRight && !scrolled) {
                if (canvas != null) {
                    canvas.translate(x, 0);
                    selector.setBounds(0, bounds.top, wordWidth, height);
                    selector.draw(canvas);
                    canvas.translate(-x, 0);
                }
                highlightIndex = i;
            }

            if (canvas != null) {
                // The recommended colour and bold go to index 0 when the typed word is valid,
                // otherwise to index 1. Index 0 without a recommendation keeps the normal colour,
                // and every other index gets the other colour.
                if ((i == 1 && !hasRecommended)
                        || (i == 0 && hasRecommended)) {
                    paint.setFakeBoldText(true);
                    paint.setColor(recommendedColor);
                } else if (i != 0) {
                    paint.setColor(otherColor);
                }
                canvas.drawText(suggestion, x + 10, y, paint);
                paint.setColor(otherColor);
                canvas.drawLine(x + wordWidth + 0.5f, bounds.top,
                        x + wordWidth + 0.5f, height + 1, paint);
                paint.setFakeBoldText(false);
            }
            x += wordWidth;
        }
        contentWidth = x;
        if (lastScrollX != getScrollX()) {
            animateScroll();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = resolveSize(50, widthMeasureSpec);

        // Height of one line of text plus the selector's padding
        Rect padding = new Rect();
        selector.getPadding(padding);
        final int desiredHeight = ((int) paint.getTextSize()) + verticalPadding
                + padding.top + padding.bottom;

        // Maximum possible width and desired height
        setMeasuredDimension(measuredWidth,
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    //gesture controlled candidate scrolling
    @Override
    public boolean onTouchEvent(MotionEvent me) {

        if (gestureDetector.onTouchEvent(me)) {
            return true;
        }

        int action = me.getAction();
        int x = (int) me.getX();
        int y = (int) me.getY();
        touchX = x;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrolled = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up past the top edge picks the highlighted word at once and clears the
                // index, so the later release picks nothing more.
                if (y <= 0) {
                    if (highlightIndex >= 0) {
                        service.pickCandidate(highlightIndex);
                        highlightIndex = -1;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A release after a scroll picks nothing.
                if (!scrolled) {
                    if (highlightIndex >= 0) {
                        service.pickCandidate(highlightIndex);
                    }
                }
                highlightIndex = -1;
                resetTouch();
                requestLayout();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    /**
     * A connection back to the service to communicate with the text field
     *
     * @param listener
     */
    public void setService(SoftKeyboard listener) {
        service = listener;
    }

    /**
     * Clears the candidate list and the touch state.
     */
    public void resetCandidates() {
        candidates = EMPTY;
        touchX = -1;
        highlightIndex = -1;
        invalidate();
    }

    /**
     * A null list leaves the shared empty list, and typedWordValid decides which index is
     * recommended.
     */
    public void setCandidates(List<String> suggestions, boolean completions, boolean typedWordValid) {
        resetCandidates();
        if (suggestions != null) {
            candidates = new ArrayList<>(suggestions);
        }
        hasRecommended = typedWordValid;
        scrollTo(0, 0);
        lastScrollX = 0;
        //draw to calculate bounds
        try{
            // The measuring pass fills offsets, widths and contentWidth before the first real
            // frame; any exception it throws is discarded.
            draw(null);
        } catch (Exception e) { }

        invalidate();
        requestLayout();

    }

}
