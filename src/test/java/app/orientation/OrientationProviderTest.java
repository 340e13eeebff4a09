/*
 * Tests OrientationProvider. Adding a listener registers it on the system SensorManager, readings
 * become orientation callbacks on a separate thread, and removing that listener unregisters
 * everything. Robolectric's shadow SensorManager supplies fake sensors and lets the test push
 * readings and accuracy changes. Another case checks that calling stopSensors while a callback
 * runs ends that thread without an uncaught error. The remaining cases check the sensor delay
 * argument and LowPassFilter's smoothing and alpha range.
 */
package app.orientation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import support.Device;

@RunWith(RobolectricTestRunner.class)
public class OrientationProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Copy-on-write because the provider's thread adds notices while the test thread reads them.
     */
    private final List<String> notices = new CopyOnWriteArrayList<String>();
    private final OrientationListener listener = new OrientationListener() {
        public void onAbsoluteDeviceOrientationChanged(int pitch) {
        }

        public void onCompassAccuracyChanged(int newAccuracy) {
            notices.add("accuracy " + newAccuracy);
        }

        public void onDeviceAlignmentChanged(float[] matrix, float azimuth) {
            notices.add("alignment");
        }

        public void onRelativeDeviceOrientationChanged(int newOrientation) {
            notices.add("relative " + newOrientation);
        }
    };

    /**
     * Registers a fake sensor of the given type with the shadow manager so the provider can find
     * it.
     */
    private Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    @Test
    public void sensorReadingsReachTheListeners() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        OrientationProvider provider = new OrientationProvider(context, SensorManager.SENSOR_DELAY_GAME);
        provider.addListener(listener);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        // Adding the listener must register something for accelerometer readings.
        assertTrue(sensors.getListeners().stream().anyMatch(registered -> sensors.hasListener(registered, accelerometer)));
        // Before any reading is sent, the listener already receives relative orientation 0 and an
        // alignment.
        Device.waitUntil(() -> notices.contains("relative 0") && notices.contains("alignment"));

        // the device turned on its side: gravity along x
        for (int i = 0; i < 10; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {9.81f, 0f, 0f}).build(), accelerometer);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[] {0f, 30f, -40f}).build(), magnetic);
        }
        Device.waitUntil(() -> notices.contains("relative 1"));

        SensorEventListener compass = null;
        // Picks the registered listener that receives magnetic readings, so accuracy changes can
        // be sent to it directly.
        for (SensorEventListener registered : sensors.getListeners()) {
            if (sensors.hasListener(registered, magnetic)) compass = registered;
        }
        compass.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        compass.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        // Two identical accuracy reports give a single notice, so only changes are passed on.
        assertEquals(1, notices.stream().filter(n -> n.startsWith("accuracy")).count());

        provider.removeListener(listener);
        // Removing the only listener unregisters every sensor.
        assertTrue(sensors.getListeners().isEmpty());
        provider.stopSensors(null);
    }

    @Test
    public void stoppingWhileTheListenersAreCalledEndsTheThreadCleanly() throws Exception {
        final CountDownLatch called = new CountDownLatch(1);
        final List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
        // A one-element array lets the anonymous listener record the thread it is called on.
        final Thread[] processor = new Thread[1];
        OrientationProvider provider = new OrientationProvider(context, SensorManager.SENSOR_DELAY_GAME);
        provider.addListener(new OrientationListener() {
            public void onAbsoluteDeviceOrientationChanged(int pitch) {
            }

            public void onCompassAccuracyChanged(int newAccuracy) {
            }

            public void onDeviceAlignmentChanged(float[] matrix, float azimuth) {
                // Only the first call records the thread and then blocks for 300 ms, so
                // stopSensors arrives while a callback is still running.
                if (processor[0] == null) {
                    processor[0] = Thread.currentThread();
                    processor[0].setUncaughtExceptionHandler((thread, error) -> errors.add(error));
                    called.countDown();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException stopped) {
                    }
                }
            }

            public void onRelativeDeviceOrientationChanged(int newOrientation) {
            }
        });
        assertTrue(called.await(10, TimeUnit.SECONDS));
        provider.stopSensors(null);
        // The thread must end within 10 s, and the handler set on it must not have seen any
        // exception.
        processor[0].join(10000);
        assertFalse(processor[0].isAlive());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void onlyTheSensorDelayConstantsAreAccepted() {
        try {
            // 42 is not one of SensorManager's SENSOR_DELAY constants.
            new OrientationProvider(context, 42);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theLowPassFilterSmoothsSmallStepsAndJumpsLargeOnes() {
        LowPassFilter filter = new LowPassFilter(25);
        float[] values = {0f, 0f};
        // Starting from 0, the step to 10 is eased to 4, while the larger step to 30 is taken in
        // full.
        filter.smooth(new float[] {10f, 30f}, values);
        assertArrayEquals(new float[] {4f, 30f}, values, 0.0001f);
        // 0 and 361 fall outside the accepted range, and 360 is its top.
        for (int alpha : new int[] {0, 361}) {
            try {
                new LowPassFilter(alpha);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        new LowPassFilter(360);
    }
}
