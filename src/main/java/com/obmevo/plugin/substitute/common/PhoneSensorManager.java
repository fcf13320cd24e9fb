/*
 * Registers sensor listeners with the host application's SensorManager. A static map remembers at
 * most one listener per listener class name, so registering another instance of the same class
 * replaces the earlier one. unRegSensor finds the listener by its class and unregisters it from
 * the default sensor of the given type. The map is a plain HashMap shared by all calls, with no
 * synchronisation.
 */
package com.obmevo.plugin.substitute.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.HashMap;

public class PhoneSensorManager {

    private static HashMap<String, SensorEventListener> mSensorListenerMap = new HashMap<>();

    public static void regSensor(SensorEventListener listener, int sensorType, int rate) {
        // A null listener is ignored without error.
        if (listener == null) {
            return;
        }
        SensorManager mSensorManager = (SensorManager) SdkInterfaceManager.getHostApplicationItf().getApplication().
                getSystemService(Context.SENSOR_SERVICE);
        //不支持多个同类型的监听器
        if (mSensorListenerMap.get(listener.getClass().getName()) != null) {
            // The one-argument unregisterListener removes the old instance from all sensors. It
            // therefore stops receiving events even if it was registered for a different sensor
            // type.
            mSensorManager.unregisterListener(mSensorListenerMap.remove(listener.getClass().getName()));
        }


        mSensorManager.registerListener(listener, mSensorManager.getDefaultSensor(sensorType), rate);
        // The map is keyed by class name, so two instances of one listener class cannot be
        // registered together. Each anonymous class has its own name.
        mSensorListenerMap.put(listener.getClass().getName(), listener);
    }

    public static void unRegSensor(Class listenerClass, int sensorType) {
        // A null class, or a class with no stored listener, returns without touching the
        // SensorManager.
        if (listenerClass == null || mSensorListenerMap.get(listenerClass.getName()) == null) {
            return;
        }
        SensorManager mSensorManager = (SensorManager) SdkInterfaceManager.getHostApplicationItf().getApplication().
                getSystemService(Context.SENSOR_SERVICE);
        Sensor mSensor = mSensorManager.getDefaultSensor(sensorType);
        // sensorType must match the type used in regSensor, because only that type's default
        // sensor is unregistered here before the map entry is removed.
        mSensorManager.unregisterListener(mSensorListenerMap.get(listenerClass.getName()), mSensor);
        mSensorListenerMap.remove(listenerClass.getName());
    }


}
