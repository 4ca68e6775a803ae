/*
 * Swaps background images between two stacked ImageViews by cross-fading, while each view drifts
 * with device tilt through its own ParallaxOffset. Calling setFrontImage and setBackImage installs
 * the images and starts both parallax effects; crossfadeTo then loads a new image into whichever
 * view is fully transparent and fades it in over 1000 ms as the other fades out. release pauses
 * and frees both parallax objects and is what stops their sensor listeners.
 */
package com.nortaren.weatherlike.effect;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.ImageView;

public class CrossfadeImage {

    private Context context;

    private ImageView firstView;
    private ImageView secondView;

    private ParallaxOffset firstParallax = null;
    private ParallaxOffset secondParallax = null;

    private int firstResId;
    private int secondResId;


    public CrossfadeImage(Context context, ImageView firstView) {

        this.context = context;
        this.firstView = firstView;
    }


    /**
     * Reloads the front image on each call and resumes its parallax; the parallax is created on
     * first use.
     */
    public CrossfadeImage setFrontImage(int resId) {

        firstResId = resId;
        ensureFront();
        firstParallax.resume();
        return this;
    }

    public void release() {

        if (firstParallax != null) {
            firstParallax.pause();
            firstParallax.release();
            firstParallax = null;
        }

        if (secondParallax != null) {
            secondParallax.pause();
            secondParallax.release();
            secondParallax = null;
        }
    }

    private void ensureFront() {

        firstView.setImageResource(firstResId);

        if (firstParallax == null) {
            firstParallax = new ParallaxOffset(context, firstView);

            // If the back view was set first, its parallax is set up here as well.
            if (secondView != null) {
                ensureBack();
            }
        }
    }

    public CrossfadeImage setBackImage(ImageView view, int resId) {

        // Only the first view passed in is kept; later calls just change the image.
        if (secondView == null) {
            secondView = view;
        }

        secondResId = resId;
        ensureBack();

        return this;
    }

    private void ensureBack() {

        // The back view always starts fully transparent, so the first crossfadeTo picks it as the
        // target.
        secondView.setAlpha(0f);
        secondView.setImageResource(secondResId);
        // One back parallax for the one back view, so none is left running.
        if (secondParallax == null) {
            secondParallax = new ParallaxOffset(context, secondView);
        }
        secondParallax.resume();
    }

    /**
     * True only after both the front and back images have been set and before release.
     */
    public boolean isRunning() {

        return firstParallax != null && secondParallax != null;
    }

    public void crossfadeTo(int resId) {

        // Alpha must be exactly 0: with the front visible and the back hidden, the back gets resId
        // and fades in while the front fades out, and the next call reverses the roles. If neither
        // view is fully transparent, e.g. mid-fade, the call does nothing.
        if (firstView.getAlpha() == 0f) {

            firstView.setImageResource(resId);
            fadeOut(secondView);
            crossfade(firstView, secondView, resId);

        } else if (secondView.getAlpha() == 0f) {

            secondView.setImageResource(resId);
            fadeOut(firstView);
            crossfade(secondView, firstView, resId);
        }
    }

    public void restart() {
        // Without a back view there is nothing to fade to.
        if (secondView == null) return;
        firstView.clearAnimation();
        secondView.clearAnimation();
        fadeOut(firstView);
        // Replays the fade from front to back using the last back image.
        crossfade(secondView, firstView, secondResId);
    }

    private void fadeOut(ImageView view) {

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(1000);

        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
            }
        });
        fadeOut.start();
    }

    public void fadeIn(final ImageView view) {

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(1000);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // When the fade ends, the view shows the front image resource, whatever it showed
                // during the fade.
                view.setImageResource(firstResId);
                view.clearAnimation();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        fadeIn.start();
    }

    /**
     * Fades target in over 1000 ms; other fades out through a separate fadeOut started
     * alongside.
     */
    private void crossfade(final ImageView target, final ImageView other, final int resId) {

        // Starting at 0f makes the target jump to transparent first, which matters in restart,
        // where its alpha may be higher.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        fadeIn.setDuration(1000);
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
            }
        });
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                target.setImageResource(resId);
                other.clearAnimation();
                target.clearAnimation();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        fadeIn.start();
    }
}
