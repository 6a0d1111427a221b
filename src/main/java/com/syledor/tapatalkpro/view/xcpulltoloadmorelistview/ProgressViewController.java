/*
 * Base for an animated drawing hosted by a View: a subclass paints in draw(), and start() builds
 * four infinite 650 ms animators whose listeners write that subclass's fields and ask the host to
 * redraw. setView must precede start, getWidth, getHeight and invalidate, which all read the host
 * view. setStatus later starts, ends or cancels the animators that start() kept.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class ProgressViewController {

    public void setView(View view) {
        this.view = view;
    }

    private View view;

    /**
     * Set only by start(); while null, setStatus does nothing.
     */
    private List<Animator> animators;

    public abstract void draw(Canvas canvas, Paint paint);

    public void start() {
        // The animators drive the fields of ArcProgressController, the only supported controller.
        ArcProgressController controller = (ArcProgressController) this;
        List<Animator> animators = new ArrayList<>();
        int circleR = controller.getWidth() / 11;
        // With width 220, circleR is 20 and the circle's centre runs from 200 to 110 each cycle;
        // the default restart repeat jumps it back to 200.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(controller.getWidth() - circleR, controller.getWidth() / 2);
        valueAnimator.setDuration(650);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ForumUserAdapter(controller));
        valueAnimator.start();

        // Unlike the position animator, this keeps ValueAnimator's default accelerate-decelerate
        // interpolator.
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 122);
        alphaAnimator.setDuration(650);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.addUpdateListener(new AlphaUpdateListener(controller));
        alphaAnimator.start();

        // Each cycle swings 0 → 45 → 0 degrees while the next animator swings 0 → -45 → 0, so the
        // two wedges turn opposite ways in step.
        ValueAnimator rotationAnimator = ValueAnimator.ofFloat(0f, 45f, 0f);
        rotationAnimator.setDuration(650);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.addUpdateListener(new RotationUpdateListener(controller));
        rotationAnimator.start();
        ValueAnimator reverseRotationAnimator = ValueAnimator.ofFloat(0f, -45f, 0f);
        reverseRotationAnimator.setDuration(650);
        reverseRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        reverseRotationAnimator.addUpdateListener(new ReverseRotationUpdateListener(controller));
        reverseRotationAnimator.start();

        animators.add(valueAnimator);
        animators.add(alphaAnimator);
        animators.add(rotationAnimator);
        animators.add(reverseRotationAnimator);

        this.animators = animators;
    }

    public void setStatus(AnimStatus status) {

        if (animators == null) {
            return;
        }
        int size = animators.size();
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            boolean running = animator.isRunning();
            // START restarts only stopped animators, END jumps running ones to their final values,
            // CANCEL stops them where they are.
            switch (status) {
                case START:
                    if (!running) {
                        animator.start();
                    }
                    break;
                case END:
                    if (running) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (running) {
                        animator.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public int getWidth() {
        return view.getWidth();
    }

    public int getHeight() {
        return view.getHeight();
    }

    /**
     * postInvalidate posts the redraw through the view's message queue, so it can be called from
     * any thread.
     */
    public void invalidate() {
        view.postInvalidate();
    }

    public enum AnimStatus {
        START,
        END,
        CANCEL,
    }
}
