// Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout), which is not served by
// the registry this build uses. It has only the members the app calls and does the library's job: a
// layout of two children, the secondary view (first child, behind) and the main view (second child, on
// top); dragging the main view sideways reveals the secondary one, and the layout settles open or
// closed and tells its SwipeListener. The secondary view's layout_gravity (end or start) says on which
// side it is revealed.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /** A SwipeListener whose methods do nothing, to override only the ones needed. */
    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    /** Told of every settled state, for ViewBinderHelper; separate from the app's SwipeListener. */
    interface StateChangeListener {
        void onStateChanged(SwipeRevealLayout view, boolean opened);
    }

    private static final int ANIMATION_MS = 200;

    private final int touchSlop;
    private final int minFlingVelocity;
    private SwipeListener swipeListener;
    private StateChangeListener stateChangeListener;
    private boolean lockDrag;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslation;
    private VelocityTracker velocityTracker;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    void setStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    /** A locked layout ignores drags; open and close still work. */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
        if (lock) {
            dragging = false;
        }
    }

    public boolean isDragLocked() {
        return lockDrag;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return !opened;
    }

    public void open(boolean animation) {
        settle(true, animation);
    }

    public void close(boolean animation) {
        settle(false, animation);
    }

    private View mainView() {
        return getChildCount() >= 2 ? getChildAt(1) : null;
    }

    private View secondaryView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    /** -1 when the secondary view sits at the end (the main view moves towards the start), else 1. */
    private int direction() {
        View secondary = secondaryView();
        int gravity = secondary == null ? Gravity.START
                : Gravity.getAbsoluteGravity(((LayoutParams) secondary.getLayoutParams()).gravity, getLayoutDirection());
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? -1 : 1;
    }

    private float openTranslation() {
        View secondary = secondaryView();
        return secondary == null ? 0 : direction() * secondary.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View main = mainView();
        if (changed && main != null && !dragging) {
            // Keep the main view where the state says after a relayout (rows are rebound).
            main.setTranslationX(opened ? openTranslation() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || mainView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View main = mainView();
        if (lockDrag || main == null) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    float open = openTranslation();
                    float t = startTranslation + dx;
                    t = open < 0 ? Math.max(open, Math.min(0, t)) : Math.min(open, Math.max(0, t));
                    main.setTranslationX(t);
                    if (swipeListener != null && open != 0) {
                        swipeListener.onSlide(this, t / open);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity() * direction();
                    float open = openTranslation();
                    boolean shouldOpen;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        shouldOpen = velocity > 0;
                    } else {
                        shouldOpen = open != 0 && main.getTranslationX() / open > 0.5f;
                    }
                    dragging = false;
                    settle(shouldOpen, true);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        View main = mainView();
        startTranslation = main == null ? 0 : main.getTranslationX();
    }

    private void settle(final boolean open, boolean animation) {
        View main = mainView();
        boolean changed = opened != open;
        opened = open;
        if (main != null) {
            float target = open ? openTranslation() : 0;
            main.animate().cancel();
            if (animation) {
                main.animate().translationX(target).setDuration(ANIMATION_MS).start();
            } else {
                main.setTranslationX(target);
            }
        }
        if (changed) {
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(this, open);
            }
            // Like the library, a change made without animation (rebinding a row) is not reported.
            if (swipeListener != null && animation) {
                if (open) {
                    swipeListener.onOpened(this);
                } else {
                    swipeListener.onClosed(this);
                }
            }
        }
    }
}
