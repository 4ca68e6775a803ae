/*
 * Makes a view follow device tilt: the view is enlarged by range pixels on every side and shifted
 * up and left by range, and TiltSensor callbacks then move it within that margin. Rotation
 * readings are scaled by range and sensitivity, summed into offsets clamped to plus or minus
 * range, and applied as the view position. resume and pause start and stop the sensor, and release
 * detaches the sensor, the layout listener and the view.
 */
package com.nortaren.weatherlike.effect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ParallaxOffset implements TiltSensor.TiltListener {

    private View view;
    private int range;
    private float sensitivity = 0.02f;
    private float offsetX;
    private float offsetY;
    private TiltSensor tiltSensor;

    private int viewWidth;
    private int viewHeight;
    private boolean paused = false;
    private ViewGroup.LayoutParams layoutParams;

    public ParallaxOffset(Context context, View view) {
        // Default margin of 99 pixels per side.
        this(context, view, 99);
    }

    public ParallaxOffset(Context context, View view, int range) {

        this.range = range;
        tiltSensor = new TiltSensor(context);
        tiltSensor.setListener(this);
        setView(view);
    }

    public void release() {

        tiltSensor.setListener(null);
        tiltSensor.stop();
        tiltSensor = null;

        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        view.clearAnimation();
        layoutListener = null;
        view = null;
        layoutParams = null;
    }

    public void setView(final View aView) {

        this.view = aView;

        bindView(view);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private void bindView(final View view) {

        this.view = view;
        // Starting at -range centers the enlarged view over its original area.
        this.view.setX(-range);
        this.view.setY(-range);

        layoutParams = this.view.getLayoutParams();
        viewWidth = this.view.getWidth();
        viewHeight = this.view.getHeight();

        if (viewWidth > 0 && viewHeight > 0) {
            applyLayout();

        } else {
            // Size is not known before the first layout pass
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // The listener is removed on its first call, so the size is applied once.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    viewWidth = view.getWidth();
                    viewHeight = view.getHeight();
                    applyLayout();
                }
            };

            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void applyLayout() {
        // For example, a 1080 by 1920 view with range 99 becomes 1278 by 2118.
        layoutParams.width = viewWidth + (range * 2);
        layoutParams.height = viewHeight + (range * 2);
        view.setLayoutParams(layoutParams);
    }

    public void resume() {
        paused = false;
        // stop() dropped the listener.
        tiltSensor.setListener(this);
        tiltSensor.start();
    }

    public void pause() {
        paused = true;
        tiltSensor.stop();
    }

    @Override
    public void onTilt(float xOffset, float yOffset) {

        // With range 99 and sensitivity 0.02, a reading of 1.0 adds 1.98 pixels per event; offsets
        // accumulate until clamped at plus or minus 99.
        offsetX += (range * xOffset * sensitivity);

        if (Math.abs(offsetX) > range) {
            offsetX = offsetX < 0 ? -range : range;
        }

        offsetY += (range * yOffset * sensitivity);

        if (Math.abs(offsetY) > range) {
            offsetY = offsetY < 0 ? -range : range;
        }

        if (paused) {
            view = null;
            return;
        }

        // An offset of 0 places the view at -range; the clamps keep x and y between -2 times range
        // and 0.
        view.setX((int) offsetX - range);
        view.setY((int) offsetY - range);
    }
}
