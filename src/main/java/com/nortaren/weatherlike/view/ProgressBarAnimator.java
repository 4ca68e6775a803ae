/*
 * Drives a ProgressBar through animations. setProgress animates the bar from its current value to
 * the new one, and a value of 100 or more starts a fade-out that also runs the bar up to full,
 * then resets it to zero and hides it. The animating flag is shared by setProgress and the fade's
 * end listener, so only one fade runs at a time. After a fade, show must be called before the bar
 * is seen again. release clears the lists and the handler's pending work.
 */
package com.nortaren.weatherlike.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ProgressBarAnimator {
    private Handler handler;
    private View view;
    private int lastProgress = 0;
    private int animatedProgress = 0;
    private int maxProgress = 0;
    private int minProgress = 0;
    private  int progressStep = 10;
    private int animationSeconds = 3;
    /**
     * True from the start of a fade until its end listener runs; setProgress reads it to decide
     * whether a value of 100 or more may start a fade.
     */
    private boolean animating = false;
    private int fromProgress = 0;
    private int toProgress = 0;
    private List<Integer> progressHistory = new ArrayList<Integer>();
    private List<Integer> alphaHistory = new ArrayList<Integer>();
    private ProgressBar progressBar;
        public ProgressBarAnimator(ProgressBar progressBar) {
            this.progressBar=progressBar;
        }

        /**
         * 释放资源，防止内存泄漏
         * */
        public void release() {
            if (this.progressHistory != null) {
                this.progressHistory.clear();
                this.progressHistory = null;
            }
            if (this.alphaHistory != null) {
                this.alphaHistory.clear();
                this.alphaHistory = null;
            }
            this.view = null;
            if (this.handler != null) {
                // Passing null as the token removes every pending callback and message of this
                // handler.
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
        }

        /**
         * 让进度条显示
         */
        public void show() {
            // Alpha is reset as well, because a finished fade leaves the bar at alpha 0 and GONE.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setAlpha(1.0f);


        }

        /**
         *
         * @param progress 设置进度
         */
        public void setProgress(int progress ) {
            // Read before anything changes, so the animation starts from the value the bar shows
            // now.
            int last = progressBar.getProgress();   // current progress
            // While a fade runs, a value of 100 or more takes the else branch and is animated like
            // any other value instead of starting a second fade.
            if (progress >= 100 && !animating) {    // 如果加载完成
                animating = true;
                // The bar's own value is passed on because ProgressBar clamps setProgress to its
                // max, so 120 on a bar with max 100 reads back as 100.
                progressBar.setProgress(progress);
                fadeOut(progressBar.getProgress());
            } else {
                animateProgress(progress, last);
            }
        }
        /**
         * Build progress bar animation
         * @param toProgress int
         * @param fromProgress int
         * */
        private void animateProgress(int toProgress, int fromProgress) {

            // Drives the bar's setProgress through the "progress" property from fromProgress to
            // toProgress over 300 ms, slowing toward the end.
            ObjectAnimator progressanimation = ObjectAnimator.ofInt(progressBar, "progress", fromProgress, toProgress);
            progressanimation.setDuration(300);
            progressanimation.setInterpolator(new DecelerateInterpolator());
            progressanimation.start();
        }
        /**
         * Build and load fadeout animation
         * 蒙版动画- 渐隐
         * @param toProgress int
         * */
        private void fadeOut(final int toProgress) {
            ObjectAnimator fadeout = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f);
            fadeout.setDuration(1500);
            fadeout.setInterpolator(new DecelerateInterpolator());
            fadeout.addUpdateListener(new ObjectAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The fraction comes after the decelerate interpolator, so the progress
                    // follows the same curve as the alpha.
                    float alpha = animation.getAnimatedFraction();  // from 0.0 to 1.0f
                    // Moves the bar from toProgress toward 100 as it fades; toProgress 80 at
                    // fraction 0.5 adds 10 and shows 90, while toProgress 100 adds nothing.
                    float progress = alpha * (100 - toProgress);
                    progressBar.setProgress((int) (toProgress+progress));
                }
            });
            fadeout.addListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                  // Resetting to 0 and clearing animating here lets the next completion fade
                  // again.
                  progressBar.setProgress(0);
                  progressBar.setVisibility(View.GONE);
                  animating = false;
              }
            });
            fadeout.start();
        }

}
