/*
 * Wraps the device gyroscope and forwards each reading to a single TiltListener. start registers
 * at game rate, and stop unregisters and clears the listener; both do nothing on devices without a
 * gyroscope, where no tilt is ever reported.
 */
package com.nortaren.weatherlike.effect;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tilt sensor.
 */
public class TiltSensor implements SensorEventListener {

    public Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private TiltListener listener;

    public TiltSensor(Context context) {
        this.context = context;

        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (this.sensorManager != null)
            this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (sensor != null)
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (sensor != null) {
            // Clearing the listener here is why callers set it again before start.
            listener = null;
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float normalizedX = event.values[0];
        float normalizedY = event.values[1];

        if (listener != null) {
            // The rotation rate about the device's y axis is passed as the x offset, and the rate
            // about the x axis as the y offset.
            listener.onTilt(normalizedY, normalizedX);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Nothing to do
    }

    public interface TiltListener {
        void onTilt(float xOffset, float yOffset);
    }
}
