/*
 * Implements SensorEventListener with empty callbacks and holds the BFFAActivity it was built
 * with; every sensor or accuracy event returns at once and leaves game state unchanged.
 */
package com.bf.game;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * The accelerometer listener BFFAActivity registers. The game reads no sensor values, so the
 * events are taken and dropped.
 */
public class AccelerometerListener implements SensorEventListener
{
    final BFFAActivity activity;

    public AccelerometerListener(BFFAActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
