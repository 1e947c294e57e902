// Stand-in for SmartRefreshHorizontal (com.scwang.smartrefresh.horizontal, not served): a horizontal
// container around a list (its first child) that shows a footer and calls its load-more listener
// when the user drags past the list's end. Only the members the app calls;
// there is no refresh at the start, and the refresh and auto-load switches are only recorded.
package com.scwang.smartrefresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SmartRefreshHorizontal extends FrameLayout {
    public interface OnLoadMoreListener {
        void onLoadMore(SmartRefreshHorizontal layout);
    }

    private final int touchSlop;
    private View footer;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private OnLoadMoreListener listener;
    private float downX;
    private float offset;
    private boolean dragging;

    public SmartRefreshHorizontal(Context context) {
        this(context, null);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the footer shown past the list's end. */
    public SmartRefreshHorizontal setRefreshFooter(View footer) {
        if (this.footer != null) removeView(this.footer);
        this.footer = footer;
        addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        footer.setVisibility(INVISIBLE);
        return this;
    }

    /** Switches refreshing at the start on or off. */
    public SmartRefreshHorizontal setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** Switches loading more past the end on or off. */
    public SmartRefreshHorizontal setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Switches loading more as soon as the end is reached on or off. */
    public SmartRefreshHorizontal setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Sets what runs when the user has dragged past the end. */
    public SmartRefreshHorizontal setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /** Ends a load-more: the list slides back. */
    public SmartRefreshHorizontal finishLoadMore() {
        moveBy(0);
        return this;
    }

    private boolean canLoadMore() {
        return isEnabled() && enableLoadMore && getChildCount() > 0;
    }

    private float threshold() {
        int width = footer == null ? 0 : footer.getWidth();
        return width > 0 ? width : 48 * getResources().getDisplayMetrics().density;
    }

    private void moveBy(float distance) {
        offset = distance;
        getChildAt(0).setTranslationX(-distance);
        if (footer != null) {
            footer.setVisibility(distance > 0 ? VISIBLE : INVISIBLE);
            footer.setTranslationX(Math.max(0, threshold() - distance));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canLoadMore()) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && downX - ev.getX() > touchSlop && !getChildAt(0).canScrollHorizontally(1)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canLoadMore()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downX - ev.getX() > touchSlop) dragging = true;
                if (dragging) moveBy(Math.max(0, downX - ev.getX()) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pastEnd = dragging && offset >= threshold() && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                moveBy(0);
                if (pastEnd && listener != null) listener.onLoadMore(this);
                return true;
            default:
                return true;
        }
    }
}
