/*
 * Wraps the default accelerometer. setListening registers this object at game rate or unregisters
 * it, and each reading's X and Y go into five-slot ring buffers whose sorted copies give a median
 * for the listener.
 */
package com.renberio.camtechfpv;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

/**
 * Reports accelerometer X and Y through listener as the median of the last five samples.
 */
public class TiltSensor implements SensorEventListener {
    public Sensor sensor;
    public SensorManager sensorManager;
    public Context context;
    public final String tag = "Accelerate";

    /**
     * Incremented before use, so the first sample lands in slot 1, and slots are reused in the
     * order 1, 2, 3, 4, 0.
     */
    public int updateCount=0;
    public float []tiltX=new float[5];
    public float []tiltY=new float[5];

    public interface OnTiltListener{
        void onTilt(float x,float y);
    }

    public OnTiltListener listener=null;
    public TiltSensor(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    // 选择排序，从大到小
    public final void sortDescending(float[] countArray) {
        // In-place selection sort, largest first; null is ignored. For five values it makes at
        // most four swaps.
        if (countArray == null) return;
        for (int i = 0; i < countArray.length - 1; i++) {
            int max = i;
            // 存储比较过后大的元素的下标
            for (int j = i + 1; j < countArray.length; j++) {
                // 当后一个元素比较大时
                if (countArray[max] < countArray[j]) {
                    // 存下一个下标
                    max = j;
                }
            }
            // 如果有较大的才进行交换
            if (max != i) {
                // 临时的作为前面的
                float temp = countArray[i];
                // 将较大的值和最前面的交换位置
                countArray[i] = countArray[max];
                // 较小的放在后面
                countArray[max] = temp;
            }
        }
    }

    public void setListening(boolean listening) {
        // Without an accelerometer, both registering and unregistering show the toast and return.
        if(null == sensor) {
            Toast.makeText(context,"No sensor, can not control!",Toast.LENGTH_LONG).show();
            return;
        }
        if(listening) {
            sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_GAME);
        }
        else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float axisX = 0;
        float axisY = 0;
        float[] values = sensorEvent.values;
        // Only accelerometer events update the buffers; any other sensor type is ignored.
        if(sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            axisX = values[SensorManager.DATA_X];
            axisY = values[SensorManager.DATA_Y];

            updateCount++;
            tiltX[updateCount%5]=axisX;
            tiltY[updateCount%5]=axisY;

            // Copies are sorted, so the slots keep arrival order. Index 2 of five values sorted
            // descending is the median. The arrays start at zero, so early reports lean toward 0:
            // after one sample of 3, {3,0,0,0,0} gives 0.
            float[] sortedX = tiltX.clone();
            float[] sortedY = tiltY.clone();
            sortDescending(sortedX);
            sortDescending(sortedY);

            // 取排序后的中间值
            if(listener!=null)
                listener.onTilt(sortedX[2],sortedY[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
