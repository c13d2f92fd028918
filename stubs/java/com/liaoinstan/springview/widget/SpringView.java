// Stand-in for SpringView (com.liaoinstan.springview): pull to refresh and pull to load more around
// one scrolling child (the first child in the layout, e.g. a RecyclerView). The header sits above
// the child and the footer below it; a drag scrolls this view so that they follow the child.
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SpringView extends ViewGroup {

    /**
     * FOLLOW: the header and footer move with the content; it is how this view always moves.
     */
    public enum Type {
        FOLLOW
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /**
     * What the header and the footer (container.BaseHeader / BaseFooter) do.
     */
    public interface DragHander {
        /**
         * Inflates the header or footer into viewGroup, the frame this view keeps for it.
         */
        View getView(LayoutInflater inflater, ViewGroup viewGroup);

        /**
         * A drag that shows it starts.
         */
        void onPreDrag(View rootView);

        /**
         * It is pulled out dy pixels.
         */
        void onDropAnim(View rootView, int dy);

        /**
         * The drag crosses its height: false going past it, true coming back.
         */
        void onLimitDes(View rootView, boolean upORdown);

        /**
         * Released past its height: refresh or load-more starts.
         */
        void onStartAnim();

        /**
         * onFinishFreshAndLoad ended the refresh or load-more.
         */
        void onFinishAnim();
    }

    private static final int IDLE = 0;
    private static final int DRAG_HEADER = 1;
    private static final int DRAG_FOOTER = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;
    private static final long SPRING_DURATION = 300;

    private final int touchSlop;
    private double movePara = 0.5;
    private OnFreshListener listener;
    private DragHander header;
    private DragHander footer;
    private FrameLayout headerView;
    private FrameLayout footerView;
    private View content;
    private boolean enableFooter = true;

    private int state = IDLE;
    private float downY;
    private boolean limitPassed;
    private ValueAnimator spring;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    /**
     * The header and footer move this fraction of the finger's distance.
     */
    public void setMovePara(double movePara) {
        this.movePara = movePara;
    }

    public void setType(Type type) {
        // FOLLOW is the only type: nothing to change.
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHander header) {
        this.header = header;
        headerView = replaceFrame(headerView, header);
    }

    public void setFooter(DragHander footer) {
        this.footer = footer;
        footerView = replaceFrame(footerView, footer);
    }

    public void setEnableFooter(boolean enableFooter) {
        this.enableFooter = enableFooter;
    }

    /**
     * Ends a running refresh or load-more: its header or footer gets onFinishAnim and this view
     * springs back, hiding it.
     */
    public void onFinishFreshAndLoad() {
        if (state == REFRESHING) {
            header.onFinishAnim();
        } else if (state == LOADING) {
            footer.onFinishAnim();
        } else {
            return;
        }
        state = IDLE;
        springTo(0);
    }

    private FrameLayout replaceFrame(FrameLayout old, DragHander hander) {
        if (old != null) {
            removeView(old);
        }
        FrameLayout frame = new FrameLayout(getContext());
        hander.getView(LayoutInflater.from(getContext()), frame);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return frame;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(exactWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (headerView != null) {
            headerView.layout(0, -headerView.getMeasuredHeight(), width, 0);
        }
        if (footerView != null) {
            footerView.layout(0, height, width, height + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when the drag was intercepted, or when no child took the down event.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging() || startDrag(dy)) {
                    drag(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging()) {
                    drag(dy);
                    release();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging()) {
                    release();
                }
                break;
        }
        return true;
    }

    private boolean isDragging() {
        return state == DRAG_HEADER || state == DRAG_FOOTER;
    }

    /**
     * Starts showing the header on a drag down while the child is at its top, or the footer on a
     * drag up while the child is at its bottom and the footer is enabled.
     */
    private boolean startDrag(float dy) {
        if (state != IDLE || content == null || Math.abs(dy) < touchSlop) {
            return false;
        }
        if (dy > 0 && header != null && !content.canScrollVertically(-1)) {
            state = DRAG_HEADER;
        } else if (dy < 0 && footer != null && enableFooter && !content.canScrollVertically(1)) {
            state = DRAG_FOOTER;
        } else {
            return false;
        }
        if (spring != null) {
            spring.cancel();
        }
        limitPassed = false;
        current().onPreDrag(currentView());
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void drag(float dy) {
        int offset = (int) (dy * movePara);
        offset = state == DRAG_HEADER ? Math.max(offset, 0) : Math.max(-offset, 0);
        scrollTo(0, state == DRAG_HEADER ? -offset : offset);
        current().onDropAnim(currentView(), offset);
        boolean past = offset >= currentView().getMeasuredHeight();
        if (past != limitPassed) {
            limitPassed = past;
            current().onLimitDes(currentView(), !past);
        }
    }

    /**
     * Released past the header's (footer's) height: keeps it shown, calls onStartAnim and the
     * listener. Otherwise springs back.
     */
    private void release() {
        if (!limitPassed) {
            state = IDLE;
            springTo(0);
        } else if (state == DRAG_HEADER) {
            state = REFRESHING;
            springTo(-headerView.getMeasuredHeight());
            header.onStartAnim();
            if (listener != null) {
                listener.onRefresh();
            }
        } else {
            state = LOADING;
            springTo(footerView.getMeasuredHeight());
            footer.onStartAnim();
            if (listener != null) {
                listener.onLoadmore();
            }
        }
    }

    private DragHander current() {
        return state == DRAG_HEADER ? header : footer;
    }

    private View currentView() {
        return state == DRAG_HEADER ? headerView : footerView;
    }

    private void springTo(int scrollY) {
        if (spring != null) {
            spring.cancel();
        }
        spring = ValueAnimator.ofInt(getScrollY(), scrollY);
        spring.setDuration(SPRING_DURATION);
        spring.addUpdateListener(animation -> scrollTo(0, (Integer) animation.getAnimatedValue()));
        spring.start();
    }
}
