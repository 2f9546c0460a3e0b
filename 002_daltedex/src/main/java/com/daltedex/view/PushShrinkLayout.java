/*
 * Collapses a header as the user drags up, and expands it again on a downward drag once the
 * content reports it is scrolled to the top. The header, content, optional fade-in view and scroll
 * detector come in through setters. dispatchTouchEvent resizes the header and moves the content by
 * editing their RelativeLayout params directly. On release, a partly open header is animated to
 * fully open or fully closed. Every change goes through updateCurrentUI, which clamps the height,
 * recomputes the content margin and shrink flag, fades the fade-in view and passes the open ratio
 * to the header.
 */
package com.daltedex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltedex.utils.debug.TLog;

public class PushShrinkLayout extends RelativeLayout {

    private static final float MIN_MOVE_DISTANCE = 20;
    private static final int ANIMATION_DURATION = 200;
    /**
     * Path length travelled since ACTION_DOWN. It decides both when a drag takes over the gesture
     * and whether ACTION_UP is intercepted.
     */
    private float mMoveDistance;
    private PushShrinkHeader mHeader;
    private View mContentView;
    private View mFadeInContentView;
    /**
     * Full header height, 0 until a measure pass or changeHeaderHeight supplies it.
     */
    private int mHeaderHeight;
    private float mTouchDownY;
    private float mTouchDownX;
    private ContentScrollDetector mContentScrollDetector;
    private boolean mHasMeasured;

    /**
     * Content top margin when the header is fully open: the header height minus the fade-in view
     * height, or the full header height if there is no fade-in view.
     */
    private int mContentMaxTopMargin;
    private int mFadeInContentHeight;
    private boolean mHeaderShrink;

    public PushShrinkLayout(Context context) {
        super(context);
    }

    public PushShrinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PushShrinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring repeats on each pass until the header reports a nonzero height, so setting the
        // header after the first layout still works.
        if(mHeaderHeight == 0 && !mHasMeasured) {
            if(mHeader != null && mHeader.getView() != null) {
                mHeaderHeight = mHeader.getView().getMeasuredHeight();
            }
            updateContentTopMargin();
            TLog.i("hercule", "mHeaderHeight:" + mHeaderHeight + "|mContentMaxTopMargin:" + mContentMaxTopMargin + "|mFadeInContentHeight:" + mFadeInContentHeight);
            if(mHeaderHeight != 0) {
                mHasMeasured = true;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a header view and a content view, touches behave as in a plain RelativeLayout.
        if(mHeader == null || mHeader.getView() == null || mContentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        RelativeLayout.LayoutParams headerLP = (LayoutParams) mHeader.getView().getLayoutParams();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = ev.getY();
                mTouchDownX = ev.getX();
                mMoveDistance = 0f;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(mContentScrollDetector != null) {
                    mContentScrollDetector.setContentEnable(true);
                }
                // Only a header left between fully closed and fully open is snapped; one at either
                // end is left as is.
                if(headerLP.height < mHeaderHeight && headerLP.height > 0) {
                    correctHeaderAndContentPosition();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The reference point moves on every move event, so x and y are the steps since
                // the previous event, not since the touch went down.
                float y = ev.getY() - mTouchDownY;
                float x = ev.getX() - mTouchDownX;
                mTouchDownY = ev.getY();
                mTouchDownX = ev.getX();
                mMoveDistance += Math.sqrt(x * x + y * y);
                RelativeLayout.LayoutParams contentLP = (LayoutParams) mContentView.getLayoutParams();
                // A drag is taken over when it goes up while the header is still partly open, or
                // down while it is not fully open and the detector reports the content at its top.
                // Without a detector, the header can only shrink.
                if (mMoveDistance > MIN_MOVE_DISTANCE
                        && ((y <= 0 && headerLP.height > 0)
                            || (y > 0 && headerLP.height < mHeaderHeight && mContentScrollDetector != null && mContentScrollDetector.isScrolledToTop()))) {
                    if (mMoveDistance > MIN_MOVE_DISTANCE) {
                        // Clears the pressed state of the children so a drag does not leave a
                        // child looking pressed.
                        dispatchSetPressed(false);
                    }
                    if (mContentScrollDetector != null) {
                        mContentScrollDetector.setContentEnable(false);
                    }
                    // Adding 0.5 and casting truncates toward zero: 2.6 becomes 3, but -3.4
                    // becomes -2.
                    int delta = (int)(y + 0.5f);
                    headerLP.height += delta;
                    updateCurrentUI(headerLP, contentLP, delta);
                    // The move is consumed here, so children never see it.
                    return true;
                } else if(mContentScrollDetector != null) {
                    mContentScrollDetector.setContentEnable(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // After a drag past the threshold, intercepting ACTION_UP makes the child get a
                // cancel instead of a click.
                return mMoveDistance > MIN_MOVE_DISTANCE;
        }
        return false;
    }

    /**
     * Without a fade-in view, the margin moves by delta. With one, it follows the header ratio.
     * For example, with a 300 px header, a 60 px fade-in view and the header at 150: ratio 0.5
     * gives 150 - 30 = 120, clamped to [0, 240].
     */
    private int calculateContentTopMargin(int delta, int headerHeight, int currentContentTopMargin) {
        int result = 0;
        if(mFadeInContentView == null) {
            result = currentContentTopMargin + delta;
        } else {
            float ratio = headerHeight * 1.0f / mHeaderHeight;
            result = (int) (headerHeight - mFadeInContentHeight * ratio);
        }
        result = Math.min(Math.max(0, result), mContentMaxTopMargin);
        TLog.e("nick", "result " + result);
        return result;
    }

    private void setFadeInContentAlpha(float alpha) {
        if(mFadeInContentView != null && mFadeInContentView.getVisibility() == VISIBLE) {
            mFadeInContentView.setAlpha(alpha);
        }
    }

    private void correctHeaderAndContentPosition() {
        RelativeLayout.LayoutParams headerLP = (LayoutParams) mHeader.getView().getLayoutParams();
        // Integer halving sets the snap point. With a 300 px header, 150 snaps open and 149 snaps
        // closed.
        int headerEndHeight = headerLP.height >= mHeaderHeight/2 ? mHeaderHeight : 0;
        animateHeaderMove(headerEndHeight);

    }

    public void expandHeader() {
        if (isHeaderShrink()) {
            animateHeaderMove(mHeaderHeight);
        }
    }

    public void shrinkHeader() {
        if (!isHeaderShrink()) {
            animateHeaderMove(0);
        }
    }

    private void animateHeaderMove(int endHeight) {
        final RelativeLayout.LayoutParams headerLP = (LayoutParams) mHeader.getView().getLayoutParams();
        final RelativeLayout.LayoutParams contentLP = (LayoutParams) mContentView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(headerLP.height, endHeight);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame passes the change since the previous frame, so the delta-based margin
                // path moves by the same amount as the header.
                int previousHeaderHeight = headerLP.height;
                headerLP.height = (Integer) valueAnimator.getAnimatedValue();
                updateCurrentUI(headerLP, contentLP, headerLP.height - previousHeaderHeight);
            }
        });
        animator.start();
    }

    private void updateCurrentUI(RelativeLayout.LayoutParams headerLP, RelativeLayout.LayoutParams contentLP, int delta) {
        // The header height is kept within 0 to the full height, even after an overshooting drag
        // delta.
        headerLP.height = Math.min(mHeaderHeight, Math.max(headerLP.height, 0));
        contentLP.topMargin = calculateContentTopMargin(delta, headerLP.height, contentLP.topMargin);
        mHeaderShrink = contentLP.topMargin < mContentMaxTopMargin;
        float ratio = headerLP.height * 1.0f / mHeaderHeight;
        // The fade-in view shows as the header closes: at ratio 0.25 its alpha is 0.75.
        setFadeInContentAlpha(1 - ratio);
        mHeader.updateHeaderUI(ratio);
        // Only the LayoutParams fields were changed, so a layout pass is requested to apply them.
        requestLayout();
    }

    private void updateContentTopMargin() {
        if (mFadeInContentView != null) {
            // The fade-in view is measured at no more than this layout's width and with unbounded
            // height, to get its natural height.
            mFadeInContentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
            mContentMaxTopMargin = mHeaderHeight - mFadeInContentView.getMeasuredHeight();
            mFadeInContentHeight = mFadeInContentView.getMeasuredHeight();
            mFadeInContentView.setAlpha(1.0f);
        } else {
            mContentMaxTopMargin = mHeaderHeight;
        }
        if (mContentView != null) {
            RelativeLayout.LayoutParams contentLP = (LayoutParams) mContentView.getLayoutParams();
            // A shrunk header keeps its current margin, so remeasuring does not push the content
            // back down.
            if (!mHeaderShrink) {
                contentLP.topMargin = mContentMaxTopMargin;
            }
        }
    }

    public void setHeader(PushShrinkHeader header) {
        mHeader = header;
    }

    public void setContent(View contentView) {
        mContentView = contentView;
    }

    public void setFadeInContent(View fadeInContentView) {
        mFadeInContentView = fadeInContentView;
        // If the header height is still unknown, the next onMeasure performs this update instead.
        if (mHeaderHeight != 0) {
            updateContentTopMargin();
        }
    }

    public void changeHeaderHeight(int headerHeight) {
        mHeaderHeight = headerHeight;
        updateContentTopMargin();
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setContentScrollDetector(ContentScrollDetector detector) {
        mContentScrollDetector = detector;
    }

    public boolean isHeaderShrink() {
        // With no header set, this reports the header as shrunk.
        if (mHeader == null) {
            return true;
        }
        return mHeaderShrink;
    }

    /**
     * The content side reports whether it is at its top, and has its own scrolling switched off
     * while the header is being dragged.
     */
    public interface ContentScrollDetector {
        boolean isScrolledToTop();

        void setContentEnable(boolean enabled);
    }

    public interface PushShrinkHeader {
        View getView();
        /**
         * The ratio runs from 0 when fully collapsed to 1 when fully open.
         */
        void updateHeaderUI(float ratio);
    }
}
