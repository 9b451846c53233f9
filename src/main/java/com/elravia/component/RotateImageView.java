/*
 * Spins the view at constant speed with one ObjectAnimator on the rotation property, created on
 * the first start and then reused. start resumes a paused animator, pause holds the current angle,
 * end cancels and resets to 0 degrees, and detaching from the window calls end.
 */
package com.elravia.component;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 播放时匀速旋转的封面
 */
public class RotateImageView extends ImageView {

    /**
     * Set true by start and false by pause and end, so it records the last call made rather than
     * the animator's own state.
     */
    public boolean isRunning = false;

    private ObjectAnimator animator;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始旋转; 暂停中则接着转
     */
    public void start() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            // 20000 ms per turn from 0 to 360 with a linear interpolator gives 18 degrees per
            // second, with no easing at the loop boundary.
            animator.setDuration(20000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
        }
        // A paused animator resumes from the angle it holds; one that is already running is left
        // alone, so repeated start calls do not snap back to 0.
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
        isRunning = true;
    }

    public void pause() {
        // Does nothing to the animator if start was never called, but isRunning is still cleared.
        if (animator != null && animator.isStarted()) {
            animator.pause();
        }
        isRunning = false;
    }

    public void resume() {
        start();
    }

    /**
     * 停止并回到初始角度
     */
    public void end() {
        if (animator != null) {
            // cancel leaves the view at whatever angle it had reached, so the rotation is set back
            // to 0 explicitly; a later start begins a fresh turn from 0.
            animator.cancel();
        }
        setRotation(0f);
        isRunning = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animation once the view leaves its window, so it does not keep
        // running for a detached view.
        end();
    }
}
