/*
 * Checks TiltSensor against Robolectric's shadow sensor manager. The first test registers a fake
 * accelerometer, feeds it tilt samples and records every (x, y) report through the listener field.
 * It then checks that the last report is the per-axis median of the last five samples and that
 * turning listening off unregisters TiltSensor. The second test builds TiltSensor with no
 * accelerometer present and expects only a toast and a null sensor.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TiltSensorTest {

    @Test
    public void reportsTheMedianOfTheLastFiveSamples() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before TiltSensor is built, so TiltSensor finds one; the
        // second test shows the case where none exists.
        shadowOf(manager).addSensor(accelerometer);
        TiltSensor tilt = new TiltSensor(context);
        List<float[]> reports = new ArrayList<>();
        // Each report is copied into a new array, so later reports can't change earlier ones.
        tilt.listener = (x, y) -> reports.add(new float[]{x, y});
        tilt.setListening(true);

        // After the seventh sample the window holds (10,-4) three times and (0,6) twice. Sorted x
        // is 0,0,10,10,10 and sorted y is -4,-4,-4,6,6, so both medians sit at the middle entry:
        // 10 and -4. The third value is the same 9.8 in every event.
        float[][] samples = {{10, -4}, {10, -4}, {10, -4}, {10, -4}, {10, -4}, {0, 6}, {0, 6}};
        for (float[] sample : samples) {
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{sample[0], sample[1], 9.8f}).build());
        }
        // One report per event, including the first four, which arrive before five samples exist.
        assertEquals(7, reports.size());
        // Three of the last five are (10, -4).
        assertEquals(10f, reports.get(6)[0], 0f);
        assertEquals(-4f, reports.get(6)[1], 0f);

        tilt.setListening(false);
        // TiltSensor itself is the registered listener, so after listening stops the manager no
        // longer holds it.
        assertFalse(shadowOf(manager).hasListener(tilt));
    }

    @Test
    public void withoutAnAccelerometerItOnlySaysSo() {
        // No accelerometer is added here, so the shadow manager has none to give.
        TiltSensor tilt = new TiltSensor(RuntimeEnvironment.getApplication());
        tilt.setListening(true);
        assertEquals("No sensor, can not control!", ShadowToast.getTextOfLatestToast());
        assertTrue(tilt.sensor == null);
    }
}
