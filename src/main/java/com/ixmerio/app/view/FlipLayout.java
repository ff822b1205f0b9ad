/*
 * Turns its child views into horizontal pages that slide one at a time, with optional wrap-around
 * from the last page to the first. onInterceptTouchEvent takes over a gesture once it moves
 * sideways past the touch slop. onTouchEvent then drags the content with scrollBy, and on release
 * it picks a page from the fling velocity or the nearest half page before calling scrollToPage.
 * scrollToPage stores targetIndex and starts the Scroller. computeScroll moves the scroll each
 * frame, and when the animation ends it moves targetIndex into currentIndex and resets targetIndex
 * to the -1000 sentinel. dispatchDraw reads that shared state to draw the page dots and only the
 * pages a motion can expose; in circular mode it paints cached bitmaps of the wrapped page beside
 * the first or last page.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.cpsdna.cheqitong.R;

public class FlipLayout extends ViewGroup {
    public static int sDefaultSpacing = 5;

    public final String logTag;
    private Scroller scroller;
    /**
     * 0 when idle and 1 while dragging, or when a down event arrives while the Scroller is still
     * running; any nonzero value makes onInterceptTouchEvent claim the gesture.
     */
    private int touchState;

    private VelocityTracker velocityTracker;
    private int touchSlop;
    /**
     * Upper bound, in pixels per second, passed to the VelocityTracker when a finger lifts.
     */
    private int maxFlingVelocity;

    /**
     * onTouchEvent overwrites this on every move, so during a drag it holds the previous x rather
     * than the first touch point.
     */
    private float downX;
    private float downY;

    private PressListener pressListener;
    private ReleaseListener releaseListener;

    private int initialIndex;

    /**
     * The settled page; it changes only in computeScroll once an animation has finished.
     */
    private int currentIndex;
    /**
     * Page the running animation heads for, or -1000 when none is pending; in circular mode it may
     * be -1 or the child count to mean a wrap.
     */
    private int targetIndex;

    /**
     * The first onMeasure uses this to scroll to currentIndex, because the page width is not known
     * before then.
     */
    private boolean needsInitialScroll;
    /**
     * Makes the first dispatchDraw draw every child once after turning on caching.
     */
    private boolean needsFirstDraw;

    /**
     * Lets one gesture cancel long presses at most once.
     */
    private boolean longPressPending;

    public boolean circular;

    private boolean showIndicators;

    private boolean touchEnabled;

    /**
     * Page that computeTargetIndex reported during the last drag frame; it is kept for the frames
     * where the layout settles back onto currentIndex.
     */
    private int pendingIndex;

    /**
     * Shared by the indicator dots and the wrapped-page bitmaps.
     */
    Paint indicatorPaint = new Paint();

    public FlipLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipLayout(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);

        this.initialIndex = 0;
        // -1000 is the sentinel for no pending target, which computeScroll and dispatchDraw both
        // test.
        this.targetIndex = -1000;
        this.touchState = 0;
        this.needsInitialScroll = true;
        this.needsFirstDraw = true;
        this.longPressPending = true;
        this.circular = false;
        this.showIndicators = true;
        this.touchEnabled = true;


        this.logTag = "com.ixmerio.view.FlipLayout";

        TypedArray a;
        // The array must be recycled once read.
        a = context.obtainStyledAttributes(attrs, R.styleable.FlipLayout, defStyle, 0);
        this.initialIndex = a.getInteger(R.styleable.FlipLayout_initialPage, 0);
        this.circular = a.getBoolean(R.styleable.FlipLayout_isCircular, false);
        this.showIndicators = a.getBoolean(R.styleable.FlipLayout_showIndicators, true);
        a.recycle();



        // A factor of 1.5 makes the page slide fast at first and slow down sharply near the end.
        final Interpolator interpolator = new DecelerateInterpolator(1.5f);
        this.scroller = new Scroller(getContext(), interpolator);

        // Only the index is set here; the matching scroll position is applied in onMeasure.
        this.currentIndex = this.initialIndex;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop() ;
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Walks the whole subtree depth first and cancels a pending long press on each long-clickable
     * view, so that a drag does not also fire a long click in the page under the finger.
     */
    private void cancelLongPressRecursively(final View v) {
        if(v instanceof ViewGroup) {
            final ViewGroup group;
            group = (ViewGroup)v;
            if(group.isLongClickable()) {
                group.cancelLongPress();
            }

            final int size;
            size = group.getChildCount();
            for(int i = 0; i < size; i++) {
                cancelLongPressRecursively(group.getChildAt(i));
            }
        } else {
            if(v.isLongClickable()) {
                v.cancelLongPress();
            }
        }
    }

    /**
     * Turns on the drawing cache for each direct child and asks child groups to draw from cache;
     * the circular wrap paths in dispatchDraw use getDrawingCache bitmaps and skip a page when its
     * bitmap is null.
     */
    private void enableChildDrawingCache() {
        final int children;
        children = getChildCount();

        for(int i = 0; i < children; i++) {
            final View child;
            child = getChildAt(i);
            child.setDrawingCacheEnabled(true);

            if(child instanceof ViewGroup) {
                final ViewGroup group;
                group = (ViewGroup)child;
                group.setAlwaysDrawnWithCacheEnabled(true);
            }
        }
    }

    /**
     * Only the sign of the offset from the current page's left edge counts here. For example, with
     * width 480, currentIndex 2 and scrollX 1000, the offset is 40, so the result is 3. Without
     * circular mode the result is clamped to 0..count-1; in circular mode it can be -1 or the
     * child count, which the drawing code reads as a wrap.
     */
    private int computeTargetIndex() {
        final int width;
        width = this.getWidth();

        final int scrollDiff;
        scrollDiff = getScrollX() - (this.currentIndex * width);

        int target;
        if(scrollDiff > 0) {
            target = this.currentIndex + 1;
        } else if(scrollDiff < 0) {
            target =  this.currentIndex - 1;
        } else {
            target = this.currentIndex;
        }

        if(!this.circular) {
            target = Math.max(0, Math.min(target, getChildCount() - 1));
        }

        return target;
    }

    /**
     * Both touch handlers return false from now on; nothing in this class sets the flag back to
     * true.
     */
    public final void disableTouch() {
        this.touchEnabled = false;
    }

    /**
     * Requests are ignored while an animation runs. magnitude scales the duration, and 1.0 means a
     * normal snap. Example for a short snap: width 480, distance 120 and magnitude 1 give
     * (360/480)*120*6 = 540 ms. Otherwise the time is distance*4*magnitude, so 480 px at 0.25
     * gives 480 ms.
     */
    public final void scrollToPage(final int index, final float magnitude) {
        if(this.scroller.isFinished()) {

            // Circular mode keeps the raw index so that -1 or the child count can animate into the
            // space beside the end pages; computeScroll maps it back afterwards.
            if(this.circular) {
                this.targetIndex = index;
            } else {
                this.targetIndex = Math.max(0, Math.min(index, getChildCount() - 1));
            }

            boolean notifyHandlers;
            // This compares the unclamped request, so even a clamped request for another page
            // counts as leaving.
            notifyHandlers = index != this.currentIndex;

            final View currentView;
            currentView = getFocusedChild();

            // Focus is dropped only when the focused child is the page being left.
            if(currentView != null && notifyHandlers && currentView == getChildAt(this.currentIndex)) {
                currentView.clearFocus();
            }

            // Caches have to exist before the first animated frame asks for bitmaps.
            enableChildDrawingCache();


            final int targetAsScrollX;
            targetAsScrollX = this.targetIndex * getWidth();
            final int differential;
            differential = (targetAsScrollX - getScrollX());

            int time;
            if(magnitude == 1.0f && Math.abs(differential) < getWidth()) {
                final float withScreen;
                withScreen = (float) (getWidth() - Math.abs(differential))
                     / (float) getWidth();
                time = (int) (withScreen * (Math.abs(differential) * 6));
            } else {
                time = (int) (Math.abs(differential) * 4 * magnitude);
            }

            this.scroller.startScroll(getScrollX(), 0, differential, 0, time);
            // Runs the first step at once instead of waiting for the next draw pass.
            computeScroll();
        }
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Only margin params are accepted, because onLayout casts every child's params to
     * MarginLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams ap) {
        return (ap instanceof MarginLayoutParams);
    }

    /**
     * The framework calls this while drawing. While the Scroller runs, it moves to the current x
     * and asks for another frame. Once the Scroller stops and a target is pending, the target
     * becomes currentIndex and the sentinel is restored, so later calls do nothing.
     */
    @Override
    public void computeScroll() {
        if(this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), 0);
            postInvalidate();
        } else {
            if(this.circular) {
                if(this.targetIndex == -1000) {
                    return;
                }

                // In circular mode -1 wraps to the last page and the child count wraps to page 0.
                // The scroll then jumps to that page's real position, so after sliding past the
                // last page the view lands at x 0 with no visible jump.
                if(this.targetIndex == -1) {
                    this.targetIndex = getChildCount() - 1;
                } else if(this.targetIndex == getChildCount()) {
                    this.targetIndex = 0;
                }
                this.currentIndex = Math.max(0, Math.min(this.targetIndex, getChildCount() - 1));
                this.targetIndex = -1000;

                final int immediateScroll;
                immediateScroll = this.currentIndex * getWidth();
                scrollTo(immediateScroll, 0);
            } else {
                if(this.targetIndex == -1000) {
                    return;
                }

                this.currentIndex = Math.max(0, Math.min(this.targetIndex, getChildCount() - 1));
                this.targetIndex = -1000;

            }
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final int pageCount;
        pageCount = getChildCount();

        // Each dot is 6 px wide and 6 px apart.
        final int indicatorWidth; //width
        indicatorWidth = 6;
        final int indicatorPadding; // spacing
        indicatorPadding = 6;

        final int indicatorsWidth;
        indicatorsWidth = (pageCount * indicatorWidth) +
                ((pageCount - 1) * indicatorPadding);

        final int indicatorsX;
        // The canvas is in scrolled coordinates, so scrollX is added to keep the dots centred on
        // screen. For example, 3 pages take 18+12 = 30 px, and with width 480 the row starts at
        // scrollX+225.
        indicatorsX = getScrollX() +
                ((getWidth() / 2) - (indicatorsWidth / 2));

        this.indicatorPaint.setStyle(Paint.Style.FILL);
        this.indicatorPaint.setAntiAlias(true);

        if(this.showIndicators) {
            for(int i = 0; i < pageCount; i++) {
                final RectF indicator;

                indicator = new RectF(indicatorsX + (i * (indicatorWidth + indicatorPadding)), 5f, indicatorsX  + (i * (indicatorWidth + indicatorPadding)) + indicatorWidth, 11f);

                // The dot for the current page is nearly opaque white, and the others are grey.
                if(i == this.currentIndex) {
                     this.indicatorPaint.setColor(0xeeffffff);
                } else {
                     this.indicatorPaint.setColor(0xeeaaaaaa);
                }
                canvas.drawRoundRect(indicator, 3f, 3f, this.indicatorPaint);
            }

        }




        // The first pass draws every page once, so that each child has been drawn before any cache
        // is read.
        if(this.needsFirstDraw) {
            enableChildDrawingCache();

            final int children;
            children = getChildCount();

            final long time;
            time = getDrawingTime();

            for(int i = 0; i < children; i++) {
                final View view;
                view = getChildAt(i);
                drawChild(canvas, view, time);
            }

            this.needsFirstDraw = false;
            return;
        }

        boolean fingerReleasedAndScrollerAtRest;
        // With no drag and no pending target, only the current page can be on screen, so only that
        // page is drawn.
        fingerReleasedAndScrollerAtRest = this.touchState != 1 && this.targetIndex == -1000;

        final boolean showOnlyCurrentScreen;
        showOnlyCurrentScreen = fingerReleasedAndScrollerAtRest;

        final long time;
        time = getDrawingTime();

        if(showOnlyCurrentScreen) {
            final View currentScreen;
            currentScreen = getChildAt(this.currentIndex);
            if(currentScreen != null) {
                drawChild(canvas, getChildAt(this.currentIndex), time);
            }
            return;
        }

        final int children;
        children = getChildCount();

        if(this.circular) {
            if(this.targetIndex != -1000) {
                if(this.currentIndex == 0 && this.targetIndex == -1) {
                    // wrapping from the first page: the last page is drawn to its left
                    final View v;
                    v = getChildAt(this.currentIndex);
                    final Bitmap b;
                    b = v.getDrawingCache();
                    final View vleft;
                    vleft = getChildAt(children - 1);
                    final Bitmap bleft;
                    bleft = vleft.getDrawingCache();

                    if(b != null) {
                        canvas.drawBitmap(b, v.getLeft(), v.getTop(), this.indicatorPaint);
                    }

                    if(bleft != null) {
                        // The last page's bitmap sits one page width left of page 0, which is the
                        // negative scroll area that a wrap to the left moves through.
                        canvas.drawBitmap(bleft, v.getLeft() - vleft.getWidth(), vleft.getTop(), this.indicatorPaint);
                    }
                } else if(this.currentIndex == (children - 1) && this.targetIndex == children) {
                    // wrapping from the last page: the first page is drawn to its right
                    final View v;
                    v = getChildAt(this.currentIndex);
                    final Bitmap b;
                    b = v.getDrawingCache();
                    final View vright;
                    vright = getChildAt(0);
                    final Bitmap bright;
                    bright = vright.getDrawingCache();

                    if(b != null) {
                        canvas.drawBitmap(b, v.getLeft(), v.getTop(), this.indicatorPaint);
                    }

                    if(bright != null) {
                        // Page 0's bitmap is placed at the last page's right edge, where a wrap to
                        // the right scrolls.
                        canvas.drawBitmap(bright, v.getRight(), vright.getTop(), this.indicatorPaint);
                    }
                } else if(this.targetIndex >= 0
                     && this.targetIndex < children
                     && Math.abs(this.currentIndex - this.targetIndex) == 1) {
                    // A step to a neighbouring page only ever shows these two pages.
                    drawChild(canvas, getChildAt(this.currentIndex), time);
                    drawChild(canvas, getChildAt(this.targetIndex), time);
                } else {
                    if(this.currentIndex != this.targetIndex) {
                        // not a step to an adjacent page: draw all children
                        // and both wrapped ends
                        for(int i = 0; i < children; i++) {
                            drawChild(canvas, getChildAt(i), time);
                        }

                        final View v;
                        v = getChildAt(0);
                        final Bitmap bunknownleft;
                        bunknownleft = v.getDrawingCache();

                        final View vunknownright;
                        vunknownright = getChildAt(children - 1);
                        final Bitmap bunknownright;
                        bunknownright = vunknownright.getDrawingCache();

                        if(bunknownleft != null) {
                            // Page 0's bitmap goes after the last page and the last page's bitmap
                            // goes before page 0, so the wrapped ends show whichever way a long
                            // jump crosses them.
                            canvas.drawBitmap(bunknownleft, vunknownright.getRight(), v.getTop(), this.indicatorPaint);
                        }

                        if(bunknownright != null) {
                            canvas.drawBitmap(bunknownright, v.getLeft() - vunknownright.getWidth(), vunknownright.getTop(), this.indicatorPaint);
                        }
                        return;
                    }

                    // The target equals currentIndex here, so the view is settling back after a
                    // drag; pendingIndex, recorded during the drag, tells which neighbour is still
                    // partly on screen.
                    if(this.pendingIndex == -1) {
                        final View v;
                        v = getChildAt(this.currentIndex);
                        final Bitmap b;
                        b = v.getDrawingCache();
                        final View vunswingleft;
                        vunswingleft = getChildAt(children - 1);
                        final Bitmap bunswingleft;
                        bunswingleft = vunswingleft.getDrawingCache();

                        if(b != null) {
                            canvas.drawBitmap(b, v.getLeft(), v.getTop(), this.indicatorPaint);
                        }

                        if(bunswingleft != null) {
                            canvas.drawBitmap(bunswingleft, v.getLeft() - vunswingleft.getWidth(), vunswingleft.getTop(), this.indicatorPaint);
                        }
                    } else if(this.pendingIndex == children) {
                        final View v;
                        v = getChildAt(this.currentIndex);
                        final Bitmap b;
                        b = v.getDrawingCache();
                        final View vunswingright;
                        vunswingright = getChildAt(0);
                        final Bitmap bunswingright;
                        bunswingright = vunswingright.getDrawingCache();

                        if(b != null) {
                            canvas.drawBitmap(b, v.getLeft(), v.getTop(), this.indicatorPaint);
                        }

                        if(bunswingright != null) {
                            canvas.drawBitmap(bunswingright, v.getRight(), vunswingright.getTop(), this.indicatorPaint);
                        }
                    } else {
                        drawChild(canvas, getChildAt(this.currentIndex), time);
                        drawChild(canvas, getChildAt(this.pendingIndex), time);
                    }
                }
            } else {
                // With no target pending the finger is dragging, so the exposed neighbour is
                // worked out again from scrollX on every frame.
                this.pendingIndex = computeTargetIndex();

                if(this.currentIndex == 0 && this.pendingIndex == -1) {
                    final View v;
                    v = getChildAt(this.currentIndex);
                    final Bitmap b;
                    b = v.getDrawingCache();
                    final View vleft;
                    vleft = getChildAt(children - 1);
                    final Bitmap bleft;
                    bleft = vleft.getDrawingCache();

                    if(b != null) {
                        canvas.drawBitmap(b, v.getLeft(), v.getTop(), this.indicatorPaint);
                    }

                    if(bleft != null) {
                        canvas.drawBitmap(bleft, v.getLeft() - vleft.getWidth(), vleft.getTop(), this.indicatorPaint);
                    }
                } else if(this.currentIndex == (children - 1) && this.pendingIndex == children) {
                    final View v;
                    v = getChildAt(this.currentIndex);
                    final Bitmap b;
                    b = v.getDrawingCache();
                    final View vright;
                    vright = getChildAt(0);
                    final Bitmap bright;
                    bright = vright.getDrawingCache();

                    if(b != null) {
                        canvas.drawBitmap(b, v.getLeft(), v.getTop(), this.indicatorPaint);
                    }

                    if(bright != null) {
                        canvas.drawBitmap(bright, v.getRight(), vright.getTop(), this.indicatorPaint);
                    }
                } else if(this.pendingIndex >= 0
                     && this.pendingIndex < children
                     && Math.abs(this.currentIndex - this.pendingIndex) == 1) {
                    drawChild(canvas, getChildAt(this.currentIndex), time);
                    drawChild(canvas, getChildAt(this.pendingIndex), time);
                } else if(this.currentIndex == this.pendingIndex) {
                    drawChild(canvas, getChildAt(this.currentIndex), time);
                }
            }
        } else {
            if(this.targetIndex != -1000) {
                if(this.targetIndex >= 0
                     && this.targetIndex < children
                     && Math.abs(this.currentIndex - this.targetIndex) == 1) {
                    drawChild(canvas, getChildAt(this.currentIndex), time);
                    drawChild(canvas, getChildAt(this.targetIndex), time);
                } else {
                    if(this.currentIndex != this.targetIndex) {
                        // not a step to an adjacent page: draw all children
                        for(int i = 0; i < children; i++) {
                            drawChild(canvas, getChildAt(i), time);
                        }
                        return;
                    }

                    // Settling back onto the same page: the page is drawn first, then the
                    // neighbour recorded while dragging.
                    drawChild(canvas, getChildAt(this.currentIndex), time);
                    if(this.pendingIndex != -1 || this.pendingIndex != children) {
                        drawChild(canvas, getChildAt(this.pendingIndex), time);
                    }
                }
            } else {
                // computeTargetIndex clamps here, so pendingIndex always names a real child.
                this.pendingIndex = computeTargetIndex();

                if(this.currentIndex == 0 && this.pendingIndex == -1) {
                    drawChild(canvas, getChildAt(this.currentIndex), time);
                } else if(this.currentIndex == (children - 1) && this.pendingIndex == children) {
                    drawChild(canvas, getChildAt(this.currentIndex), time);
                } else if(this.pendingIndex >= 0
                     && this.pendingIndex < children
                     && Math.abs(this.currentIndex - this.pendingIndex) == 1) {
                    drawChild(canvas, getChildAt(this.currentIndex), time);
                    drawChild(canvas, getChildAt(this.pendingIndex), time);
                } else if(this.currentIndex == this.pendingIndex) {
                    drawChild(canvas, getChildAt(this.currentIndex), time);
                }
            }
        }
    }

    /**
     * Left and right focus moves that no child handles turn the page. At an end of a non-circular
     * layout the move falls through to the superclass; in circular mode it is always consumed, and
     * -1 or the child count wraps.
     */
    @Override
    public boolean dispatchUnhandledMove(final View focused, final int direction) {
        if(direction == View.FOCUS_LEFT) {
            if(this.circular) {
                scrollToPage(this.currentIndex - 1, 1.0f);
                return true;
            } else if(this.currentIndex > 0) {
                scrollToPage(this.currentIndex - 1, 1.0f);
                return true;
            }
        } else if(direction == View.FOCUS_RIGHT) {
            if(this.circular) {
                scrollToPage(this.currentIndex + 1, 1.0f);
                return true;
            } else if(this.currentIndex < (getChildCount() - 1)) {
                scrollToPage(this.currentIndex + 1, 1.0f);
                return true;
            }
        }

        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        // Children inflated from XML receive margin params, which onLayout needs.
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    /**
     * Returning true hands the rest of the gesture to onTouchEvent; returning false leaves it with
     * the children.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if(!this.touchEnabled) {
            return false;
        }

        final int action;
        action = ev.getAction();

        final View currentView;
        currentView = getChildAt(this.currentIndex);


        // A current page that is a CellLayout with its dragView set keeps the whole gesture.
        if((currentView instanceof CellLayout) &&
                 ((CellLayout) currentView).dragView != null) {
             return false;
        }

        // Once a drag has started, every further move is claimed without checking the distance
        // again.
        if(action == MotionEvent.ACTION_MOVE && this.touchState != 0) {
            return true;
        }

        final float x;
        x = ev.getX();
        final float y;
        y = ev.getY();

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                this.downX = x;
                this.downY = y;
                this.longPressPending = true;
                // A touch that lands during an animation is claimed at once, so the finger can
                // catch the page in mid-slide.
                this.touchState =
                        this.scroller.isFinished() ? 0 : 1;
                final long time;
                time = System.currentTimeMillis();

                if(this.pressListener != null) {
                    final PressListener listener = this.pressListener;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.touchState = 0;
                this.longPressPending = false;
                final long clickTime;
                clickTime = System.currentTimeMillis();

                if(this.releaseListener != null) {
                    final ReleaseListener listener = this.releaseListener;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final int xDiff;
                xDiff = (int) Math.abs(x - this.downX);
                final int yDiff;
                yDiff = (int) Math.abs(y - this.downY);

                final boolean xMoved;
                xMoved = xDiff > this.touchSlop;
                final boolean yMoved;
                yMoved = yDiff > this.touchSlop;

                // Movement in either direction beyond the slop cancels long presses, but only a
                // sideways move starts a page drag.
                if(xMoved || yMoved) {
                    if(xMoved) {
                        this.touchState = 1;
                        // A drag can expose wrapped pages, which are painted from the drawing
                        // caches.
                        enableChildDrawingCache();
                    }

                    if(this.longPressPending) {
                        this.longPressPending = false;
                        cancelLongPressRecursively(getChildAt(this.currentIndex));
                    }
                }
                break;
            default:
                ;
        }

        return this.touchState != 0;
    }

    /**
     * Children are placed left to right from x 0 at the top margin. The right margin shrinks each
     * child's drawn width and the next child starts width+rightMargin further on; with a width of
     * 480 and no margins the children start at 0, 480 and 960. GONE children take no slot.
     */
    @Override
    protected void onLayout(final boolean changed,
                                              final int l, final int t, final int r,
                                              final int b) {
        int childLeft;
        childLeft = 0;
        final int count;
        count = getChildCount();

        for(int i = 0; i < count; i++) {
            final View child;
            child = getChildAt(i);

            if(child.getVisibility() == View.GONE) {
                continue;
            }

            final MarginLayoutParams lp;
            lp = (MarginLayoutParams) child.getLayoutParams();
            final int width;
            width = child.getMeasuredWidth();
            final int height;
            height = child.getMeasuredHeight();

            final int childLeftWithMargins;
            childLeftWithMargins = childLeft + lp.leftMargin;
            final int childRightWithMargins;
            childRightWithMargins = childLeftWithMargins + width
                 - lp.rightMargin;
            final int childTopWithMargins;
            childTopWithMargins = lp.topMargin;
            final int childBottomWithMargins;
            childBottomWithMargins = childTopWithMargins + height
                 - lp.bottomMargin;

            child.layout(childLeftWithMargins, childTopWithMargins,
                    childRightWithMargins, childBottomWithMargins);

            childLeft += width + lp.rightMargin;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                                                  final int heightMeasureSpec) {
        // The superclass call records this layout's own size first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width;
        width = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);


        final int count;
        count = getChildCount();
        for(int i = 0; i < count; i++) {
            // Each page is measured with the pager's own specs, so an exact width spec makes every
            // page as wide as the pager.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Done once: for example, initialPage 2 at width 480 sets scrollX to 960.
        if(this.needsInitialScroll) {
            final int xPosition;
            xPosition = (this.currentIndex * width);
            scrollTo(xPosition, 0);

            this.needsInitialScroll = false;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if(!this.touchEnabled) {
            return false;
        }

        // The tracker is obtained on demand and released after ACTION_UP, so each gesture starts
        // with fresh samples.
        if(this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

        this.velocityTracker.addMovement(ev);

        final int action;
        action = ev.getAction();
        final float x;
        x = ev.getX();

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                if(!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }

                this.downX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                final int deltaX;
                // The value is positive when the finger moves left, which scrolls toward the next
                // page.
                deltaX = (int) (this.downX - x);
                this.downX = x;
                scrollBy(deltaX, 0);

                this.touchState = 1;
                break;

            case MotionEvent.ACTION_UP:
                // This gives the velocity in pixels per second, capped at maxFlingVelocity.
                this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                final float velocityX;
                velocityX = this.velocityTracker.getXVelocity();

                // a fast fling moves one page; otherwise snap to the nearest page
                if(velocityX > 500) {
                    final float magnitude;
                    // The speed is over 500, so the magnitude is below 1 and faster flings animate
                    // faster; for example, 2000 px/s gives 0.25. A positive velocity means the
                    // finger moved right, so the previous page is chosen.
                    magnitude = Math.abs(500 / velocityX);
                    scrollToPage(this.currentIndex - 1, magnitude);
                } else if(velocityX < -500) {
                    final float magnitude;
                    magnitude = Math.abs(500 / velocityX);
                    scrollToPage(this.currentIndex + 1, magnitude);
                } else {
                    final int width;
                    width = getWidth();

                    int nextScreen;
                    // The nearest page is found by rounding scrollX/width. Java division truncates
                    // toward zero, so negative circular scrolls subtract the half width: with
                    // width 480, scrollX -300 gives -540/480 = -1, which wraps to the last page,
                    // while -200 gives 0.
                    if(this.circular) {
                        if(getScrollX() < 0) {
                            nextScreen = (getScrollX() - (width / 2)) / width;
                        } else {
                            nextScreen = (getScrollX() + (width / 2)) / width;
                        }
                    } else {
                        // Example: scrollX 700 at width 480 gives 940/480 = 1. scrollToPage clamps
                        // out-of-range results.
                        nextScreen = (getScrollX() + (width / 2)) / width;
                    }

                    scrollToPage(nextScreen, 1.0f);
                }

                if(this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }

                this.touchState = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps back to the page it started from.
                scrollToPage(this.currentIndex, 1.0f);
                this.touchState = 0;
                break;

            default:
                ;
        }

        // Every event is consumed so that the drag keeps receiving moves.
        return true;
    }

    public interface PressListener {
    }

    public interface ReleaseListener {
    }
}
