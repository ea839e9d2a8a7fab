/*
 * Lays children side by side at full width, pages between them by touch, and reports progress to a
 * ViewPager.OnPageChangeListener. onTouchEvent moves scrollX while the finger drags. On release,
 * snapTo picks the nearest page and starts a 250 ms Scroller animation, and computeScroll advances
 * it each frame until the state becomes idle. Scroll offsets, selection and state changes all go
 * to pageChange.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页容器: 每个子视图占一页, 手指拖动翻页, 松手后滑到最近的一页. 翻页的过程(选中页、滚动位置、
 * 拖动/滑动/停止)交给页面变化监听(缺省 GjPageChangeListener), 它再把选中页和拖动方向告诉 listener.
 */
public class Gjviewpager extends ViewGroup {
    /** 翻页的回调 */
    public interface PageListener {
        void onPageSelected(int position);

        /** 一次拖动后开始滑动时, 拖动的方向 */
        void onPageScrollEnd(boolean scrollRight, boolean scrollLeft);
    }

    public PageListener listener;
    /** 页面变化监听记下的拖动状态 */
    public boolean dragging, scrollLeft, scrollRight;
    public int lastOffsetPixels;

    /**
     * setOnPageChangeListener replaces this rather than adding to it, so the default listener then
     * stops getting callbacks.
     */
    private ViewPager.OnPageChangeListener pageChange = new GjPageChangeListener(this);
    private final Scroller scroller;
    /**
     * state starts at 0, the idle state.
     */
    private int current, state;
    private float downX, lastX;

    public Gjviewpager(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        pageChange = l;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        snapTo(item);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured exactly to the container's size, so each page fills the view.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans x from i*w to (i+1)*w; at width 1080, page 2 covers 2160 to 3240, so
            // page n shows when scrollX is n*w.
            getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
        }
    }

    /** 横向拖过一段距离后由本容器接管触摸 */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Once the finger has moved farther than the touch slop from where it went down,
            // returning true hands the rest of the gesture to onTouchEvent.
            return Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                setState(ViewPager.SCROLL_STATE_DRAGGING);
                // Clamps scrollX to the range 0 to (pages-1)*width; with 3 pages at width 1080 the
                // maximum is 2160. Moving the finger left raises scrollX.
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - ev.getX()))), 0);
                lastX = ev.getX();
                reportScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to the nearest page: scrollX 1700 at width 1080 gives (1700+540)/1080 =
                // 2. A zero width keeps the current page and avoids dividing by zero.
                snapTo(getWidth() == 0 ? current : (getScrollX() + getWidth() / 2) / getWidth());
                break;
        }
        return true;
    }

    /** 滑到第 page 页 */
    private void snapTo(int page) {
        // With no children, Math.min gives -1 and Math.max lifts it back to 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        setState(ViewPager.SCROLL_STATE_SETTLING);
        // Animates from the current scroll position to page*width. onPageSelected fires when the
        // animation starts, and only if the page changed.
        scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 250);
        if (page != current) {
            current = page;
            pageChange.onPageSelected(page);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame moves the view, reports the offset and schedules
        // another frame. When it ends, a settling state drops to idle.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            reportScroll();
            postInvalidate();
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            setState(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    private void reportScroll() {
        int w = getWidth();
        if (w > 0) {
            // Reports the page, the fraction and the pixel offset: scrollX 1620 at width 1080
            // gives page 1, 0.5 and 540.
            pageChange.onPageScrolled(getScrollX() / w, (getScrollX() % w) / (float) w, getScrollX() % w);
        }
    }

    /** 0 停止, 1 拖动, 2 滑动 */
    private void setState(int s) {
        // Notifies only on a change, so a stream of drag moves reports the dragging state once.
        if (state != s) {
            state = s;
            pageChange.onPageScrollStateChanged(s);
        }
    }
}
