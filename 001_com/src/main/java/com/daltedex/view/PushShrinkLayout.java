/*
 * Lets a vertical drag collapse and expand a header view between zero and its measured height. The
 * content view's top margin moves along with the header, and an optional fade-in view fades in as
 * the header shrinks. onMeasure captures the full header height and updateLayoutBounds derives the
 * content's maximum margin from it. dispatchTouchEvent resizes the header before the children see
 * a move, and on release a partly open header animates fully open or closed; both paths go through
 * applyDrag. Nothing happens until setHeader and setContent have been called.
 */
package com.daltedex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltedex.utils.debug.DebugLog;

public class PushShrinkLayout extends RelativeLayout {
    private static final float dragSlop = 20f;

    private static final int animationDuration = 200;

    private HeaderCallback header;
    private View content;
    private View fadeInContent;
    private int headerHeight;
    private int fadeInContentHeight;
    private int contentMaxTopMargin;
    private float lastTouchY;
    private float lastTouchX;
    private float totalDragDistance;
    private ContentScrollDetector contentScrollDetector;
    private boolean contentExpanded;
    private boolean headerMeasured;

    public PushShrinkLayout(Context context) {
        super(context);
    }

    public PushShrinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PushShrinkLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This repeats on each measure pass until the header reports a nonzero height. Only then
        // is headerMeasured set, which freezes headerHeight and the bounds derived from it.
        if (headerHeight == 0 && !headerMeasured) {
            if (header != null && header.getHeaderView() != null) {
                headerHeight = header.getHeaderView().getMeasuredHeight();
            }
            updateLayoutBounds();
            DebugLog.info("hercule", "mHeaderHeight:" + headerHeight + "|" + "mContentMaxTopMargin:" + contentMaxTopMargin + "|" + "mFadeInContentHeight:" + fadeInContentHeight);
            if (headerHeight != 0) {
                headerMeasured = true;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a header view or content there is nothing to resize, so events go straight to
        // the children.
        if (header == null || header.getHeaderView() == null || content == null)
            return super.dispatchTouchEvent(ev);

        RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) header.getHeaderView().getLayoutParams();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                totalDragDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastTouchY;
                float dx = ev.getX() - lastTouchX;
                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                // Path length in both axes is summed from ACTION_DOWN onward, so horizontal
                // movement also counts toward the 20-pixel slop that separates a tap from a drag.
                totalDragDistance += Math.sqrt(Math.abs(dx) * Math.abs(dx) + Math.abs(dy) * Math.abs(dy));

                RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                //Limit the click motion
                if (totalDragDistance > dragSlop && ((dy <= 0 && headerLayoutParams.height > 0) || (dy > 0 && headerLayoutParams.height < headerHeight && contentScrollDetector != null && contentScrollDetector.canDragHeader()))) {
                    if (totalDragDistance > dragSlop) {
                        // The children's pressed state is cleared so that a drag starting on one
                        // of them does not leave it looking pressed.
                        dispatchSetPressed(false);
                    }
                    if (contentScrollDetector != null) {
                        contentScrollDetector.setInterceptingTouch(false);
                    }
                    // dy is rounded half up for positive moves and toward zero for negative ones:
                    // 2.6 becomes 3, and -3.7 becomes -3.
                    int baseYDelta = (int) (dy + 0.5f);
                    headerLayoutParams.height += baseYDelta;
                    applyDrag(headerLayoutParams, contentLayoutParams, baseYDelta);
                    // The move is consumed here, so the children do not get it while the header is
                    // being resized.
                    return true;
                } else {
                    if (contentScrollDetector != null) {
                        contentScrollDetector.setInterceptingTouch(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (contentScrollDetector != null) {
                    contentScrollDetector.setInterceptingTouch(true);
                }
                // Only a header stopped between the two ends is snapped; at 0 or at full height
                // nothing animates.
                if (headerLayoutParams.height < headerHeight && headerLayoutParams.height > 0) {
                    snapHeader();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Intercepting ACTION_UP after a real drag sends the child a cancel instead, so
                // the drag is not also taken as a click.
                return totalDragDistance > dragSlop;
            default:
                return false;
        }
    }

    /**
     * Without a fade-in view the margin just moves by the header's delta. With one, margin = h -
     * fadeInContentHeight * h / headerHeight, clamped to [0, contentMaxTopMargin]. For
     * headerHeight 200 and a 50-pixel fade-in view, h = 100 gives 75 and h = 200 gives the
     * maximum, 150.
     */
    private int computeTopMargin(int topMargin, int headerLayoutHeight, int headerLayoutParamYDelta) {
        int result;
        if (fadeInContent == null) {
            result = topMargin + headerLayoutParamYDelta;
        } else {
            float contentYFraction = (float) headerLayoutHeight / headerHeight;
            result = (int) (headerLayoutHeight - fadeInContentHeight * contentYFraction);
        }
        result = Math.max(0, result);
        result = Math.min(result, contentMaxTopMargin);
        DebugLog.error("nick", "result " + result);
        return result;
    }

    private void setFadeInAlpha(float fraction) {
        if (fadeInContent != null && fadeInContent.getVisibility() == View.VISIBLE) {
            fadeInContent.setAlpha(fraction);
        }
    }

    private void snapHeader() {
        int endHeight = 0;
        RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) header.getHeaderView().getLayoutParams();
        // The halving is integer division: with headerHeight 200, a header of 100 or more opens
        // fully and anything lower collapses to 0.
        if (headerLayoutParams.height >= headerHeight / 2)
            endHeight = headerHeight;
        animateHeaderTo(endHeight);
    }

    private void expandHeader() {
        if (isHeaderOpen()) {
            animateHeaderTo(headerHeight);
        }
    }

    private boolean isHeaderOpen() {
        // With no header this reports open, which keeps resetHeader from reaching animateHeaderTo,
        // where the header is dereferenced.
        if (header == null) return true;
        else return contentExpanded;
    }

    /**
     * The header collapses to zero only while contentExpanded is false, that is, while the content
     * margin sits at its maximum.
     */
    public final void resetHeader() {
        if (!isHeaderOpen()) {
            animateHeaderTo(0);
        }
    }

    private void animateHeaderTo(int targetHeight) {
        final RelativeLayout.LayoutParams headerLayoutParams = ((RelativeLayout.LayoutParams) header.getHeaderView().getLayoutParams());
        final RelativeLayout.LayoutParams contentLayoutParams = ((RelativeLayout.LayoutParams) content.getLayoutParams());
        // Each frame hands applyDrag the change since the previous frame, because the no-fade-in
        // margin path adds that delta instead of recomputing it from the height.
        ValueAnimator animator = ValueAnimator.ofInt(headerLayoutParams.height, targetHeight);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int lastMargin = headerLayoutParams.height;
                headerLayoutParams.height = (Integer) animation.getAnimatedValue();
                applyDrag(headerLayoutParams, contentLayoutParams, headerLayoutParams.height - lastMargin);
            }
        });

        animator.start();
    }

    private void applyDrag(RelativeLayout.LayoutParams headerLayoutParams, RelativeLayout.LayoutParams contentLayoutParams, int headerLayoutParamYDelta) {
        headerLayoutParams.height = Math.min(headerHeight, Math.max(headerLayoutParams.height, 0));
        contentLayoutParams.topMargin = computeTopMargin(contentLayoutParams.topMargin,
                headerLayoutParams.height, headerLayoutParamYDelta);
        // contentExpanded is derived from the margin on every call, and it feeds both isHeaderOpen
        // and updateLayoutBounds.
        contentExpanded = contentLayoutParams.topMargin < contentMaxTopMargin;
        // Progress runs from 0 (collapsed) to 1 (full) and the fade-in alpha is its complement: at
        // height 50 of 200, progress is 0.25 and alpha is 0.75.
        float headerProgress = (float) headerLayoutParams.height / (headerHeight);
        setFadeInAlpha(1f - headerProgress);
        header.setHeaderProgress(headerProgress);
        requestLayout();
    }

    private void updateLayoutBounds() {
        if (fadeInContent != null) {
            // The fade-in view is measured no wider than this layout and with unbounded height.
            // contentMaxTopMargin is then the header height minus that measured height, for
            // example 200 - 50 = 150.
            fadeInContent.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentMaxTopMargin = headerHeight - fadeInContent.getMeasuredHeight();
            fadeInContentHeight = fadeInContent.getMeasuredHeight();
            fadeInContent.setAlpha(1f);
        } else {
            contentMaxTopMargin = headerHeight;
        }

        if (content != null) {
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            // Content that has not been dragged open is placed at the maximum margin.
            if (!contentExpanded)
                contentLayoutParams.topMargin = contentMaxTopMargin;
        }
    }

    public void setHeader(HeaderCallback header) {
        this.header = header;
    }

    public void setContent(View content) {
        this.content = content;
    }

    public void setFadeInContent(View fadeInContent) {
        this.fadeInContent = fadeInContent;
        // Before the header has been measured, onMeasure computes the bounds instead.
        if (headerHeight != 0) {
            updateLayoutBounds();
        }
    }

    private void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        updateLayoutBounds();
    }

    private int getHeaderHeight() {
        return headerHeight;
    }

    public interface HeaderCallback {
        public View getHeaderView();

        public void setHeaderProgress(float progress);
    }

    /**
     * canDragHeader gates downward header growth. setInterceptingTouch gets false while the layout
     * is driving the header, and true otherwise, including on release or cancel.
     */
    public interface ContentScrollDetector {
        public boolean canDragHeader();

        public void setInterceptingTouch(boolean intercepting);
    }

    public void setContentScrollDetector(ContentScrollDetector contentScrollDetector) {
        this.contentScrollDetector = contentScrollDetector;
    }


}
