package com.obmevo.plugin.substitute.image;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.obmevo.plugin.substitute.common.DeviceLEDUtils;

/**
 * LED mode "automatic": registered on the light sensor, it switches the base's LED on in the dark
 * and off in light. The two thresholds keep it from flickering around one level.
 */
public class BluetoothSensor implements SensorEventListener {

    private static final float DARK_LUX = 10f;
    private static final float LIGHT_LUX = 30f;
    private Boolean ledOn;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_LIGHT) {
            return;
        }
        float lux = event.values[0];
        if (lux < DARK_LUX && !Boolean.TRUE.equals(ledOn)) {
            ledOn = true;
            DeviceLEDUtils.openLED();
        } else if (lux > LIGHT_LUX && !Boolean.FALSE.equals(ledOn)) {
            ledOn = false;
            DeviceLEDUtils.closeLED();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
