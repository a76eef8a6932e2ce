/*
 * Turns accelerometer readings into shake callbacks. Each reading becomes a magnitude in multiples
 * of Earth's gravity. A callback fires only when that magnitude exceeds the threshold and more
 * than the minimum interval has passed since the last callback. Readings are dropped while no
 * listener is set.
 */
package ir.melvono.baham.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: a jolt above 2.5 g, at most once a second. The
 * screen registers it with the SensorManager itself.
 */
public class ShakeListener implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_G = 2.5f;
    private static final long MIN_INTERVAL_MS = 1000;

    private OnShakeListener listener;
    private long lastShake;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
        // For example, readings of (0, 9.81, 24.5) m/s² give about (0, 1, 2.5) g and a magnitude
        // of about 2.69, which passes the threshold. A phone at rest reads about 1.
        double g = Math.sqrt(gx * gx + gy * gy + gz * gz);
        long now = System.currentTimeMillis();
        // lastShake starts at 0, so the first strong reading passes the interval check.
        if (g > SHAKE_THRESHOLD_G && now - lastShake > MIN_INTERVAL_MS) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
