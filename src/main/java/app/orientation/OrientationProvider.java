package app.orientation;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides device orientation updates computed from the accelerometer, the magnetic field
 * sensor and, optionally, the gyroscope.
 */
public class OrientationProvider {
    /**
     * Shared by every provider and by both the accelerometer and magnetic paths. Sharing works
     * because the filter keeps no per-stream state.
     */
    private static final LowPassFilter smoother = new LowPassFilter(25);
    /**
     * Class describing a thread containing various fields used for (absolute) orientation
     * detection.
     */
    static class RotationThread extends Thread {
        /**
         * Last computed device azimuth.
         */
        private float azimuth;
        /**
         * The matrix used for the 90 degrees rotation to have an horizontal matrix.
         */
        private final float[] rotationM90;
        /**
         * The current device rotation matrix.
         */
        private final float[] rotationMatrix;
        /**
         * The rotation matrix given by the gyroscope.
         */
        private final float[] gyroMatrix;
        /**
         * The combined rotation matrix obtained after 90 degrees correction.
         */
        private final float[] remappedMatrix;
        /**
         * The last known gyroscope delta quaternion.
         */
        private final float[] deltaQuaternion;
        /**
         * The last known rotation matrix got from a delta quaternion.
         */
        private final float[] rotationFromVector;
        /**
         * The rotation matrix obtained with magnetic and accelerometer information.
         */
        private final float[] sensorMatrix;
        /**
         * The temp rotation matrix, used to avoid reallocations when updating the rotation matrix.
         */
        private final float[] tempMatrix;
        /**
         * The last gyroscope reading timestamp, in nanoseconds.
         */
        private long lastTimestamp;
        /**
         * The last computed axis remapping.
         */
        private int lastAxisRemap;
        /**
         * Last known accelerometer values.
         */
        private final float[] accelerometer;
        /**
         * Last known magnetic field values.
         */
        private final float[] magnetic;
        /**
         * The down vector in word coordinates.
         */
        private final float[] worldVector;
        /**
         * The pre-defined gravity vector.
         */
        private final float[] gravityDown;
        /**
         * The provider owning this thread.
         */
        private final OrientationProvider owner;
        /**
         * True to leave the thread.
         */
        private boolean interruptedFlag;
        /**
         * A flag used to force listeners to be notified on the next iteration.
         */
        private final AtomicBoolean dirtyFlag;

        /**
         * Instantiates a new rotation thread.
         *
         * @param threadName The name of the thread.
         * @param aOwner     The owner of the thread.
         */
        public RotationThread(final String threadName, final OrientationProvider aOwner) {
            // Every array is allocated once and reused each frame. The 16-element matrices are
            // 4x4, as android.opengl.Matrix and SensorManager expect.
            super(threadName);
            interruptedFlag = false;
            // Starts dirty, so the first loop iteration always publishes the relative orientation.
            dirtyFlag = new AtomicBoolean(true);
            rotationM90 = new float[16];
            rotationMatrix = new float[16];
            gyroMatrix = new float[16];
            remappedMatrix = new float[16];
            deltaQuaternion = new float[4];
            rotationFromVector = new float[16];
            sensorMatrix = new float[16];
            tempMatrix = new float[16];
            lastAxisRemap = 0;
            accelerometer = new float[3];
            magnetic = new float[3];
            worldVector = new float[4];
            // A w of 0 makes this a direction, so no translation part of a matrix applies to it.
            gravityDown = new float[]{0f, 0f, -1f, 0};
            owner = aOwner;
        }

        /**
         * The result equals (base - rotation) mod 4, with base 0 for gravity on +y, 1 for +x, 2
         * for -y and 3 for -x. For example, gravity on +x at rotation 2 gives 3. The x axis is
         * tested first, and rotation values outside 1..3 count as 0.
         */
        private int computeAxisRemap(final float[] orientation, final int rotation, final int mappedRotation) {
            // About 0.6 g
            final float gravityThreshold = 5.8839903f;
            // The previous mapping is kept unless one axis clearly carries gravity
            int axis = mappedRotation;
            if (orientation[0] > gravityThreshold) {
                switch (rotation) {
                    case 1: {
                        axis = 0;
                        break;
                    }
                    case 2: {
                        axis = 3;
                        break;
                    }
                    case 3: {
                        axis = 2;
                        break;
                    }
                    default: {
                        axis = 1;
                        break;
                    }
                }
            } else if (orientation[0] < -gravityThreshold) {
                switch (rotation) {
                    case 1: {
                        axis = 2;
                        break;
                    }
                    case 2: {
                        axis = 1;
                        break;
                    }
                    case 3: {
                        axis = 0;
                        break;
                    }
                    default: {
                        axis = 3;
                        break;
                    }
                }
            } else if (orientation[1] > gravityThreshold) {
                switch (rotation) {
                    case 1: {
                        axis = 3;
                        break;
                    }
                    case 2: {
                        axis = 2;
                        break;
                    }
                    case 3: {
                        axis = 1;
                        break;
                    }
                    default: {
                        axis = 0;
                        break;
                    }
                }
            } else if (orientation[1] < -gravityThreshold) {
                switch (rotation) {
                    case 1: {
                        axis = 1;
                        break;
                    }
                    case 2: {
                        axis = 0;
                        break;
                    }
                    case 3: {
                        axis = 3;
                        break;
                    }
                    default: {
                        axis = 2;
                        break;
                    }
                }
            }
            return axis;
        }

        /**
         * With the gyroscope, the accelerometer/magnetic matrix is combined with the rotation
         * integrated since the last frame. The accumulator is then reset to identity, so each
         * frame uses only new gyro motion. The boolean result of getRotationMatrix is ignored;
         * when it fails, for example while both vectors are still zero, the output keeps its
         * previous contents.
         */
        private void updateRotationMatrix() {
            if (useGyro) {
                SensorManager.getRotationMatrix(sensorMatrix, tempMatrix, accelerometer, magnetic);
                Matrix.multiplyMM(rotationMatrix, 0, sensorMatrix, 0, gyroMatrix, 0);
                Matrix.setIdentityM(gyroMatrix, 0);
            } else {
                SensorManager.getRotationMatrix(rotationMatrix, tempMatrix, accelerometer, magnetic);
            }
        }

        /**
         * Marks the current state as dirty, forcing next iteration to refresh values.
         */
        public void markDirty() {
            // Atomic because callers set it from other threads while run consumes it on this one.
            dirtyFlag.set(true);
        }

        /**
         * Filters accelerometer reading.
         *
         * @param input The new accelerometer reading.
         */
        public void filterAccelerometer(final float[] input) {
            smoother.smooth(input, accelerometer);
        }

        /**
         * Handles gyroscope reading.
         *
         * @param values    The new gyroscope values, in radian/second.
         * @param timestamp The timestamp of the measurement, in nanoseconds.
         */
        public void integrateGyroscope(final float[] values, final long timestamp) {
            // We process the gyroscope only if the system has been initialized.
            if (lastTimestamp != 0) {
                // Nanoseconds to seconds: readings 10 ms apart give 0.01.
                final float dT = (timestamp - lastTimestamp) * 1E-9f;
                /*
                 * Calculate the angle variation in the rotation vector, assuming the sensor
                 * speed remained stable since last refresh.
                 */
                final double gyroSpeedSquare = values[0] * values[0] + values[1] * values[1] + values[2] * values[2];
                // Near-zero rates add no rotation, and the division by gyroSpeed cannot blow up.
                if (gyroSpeedSquare > 1E-15) {
                    final double gyroSpeed = Math.sqrt(gyroSpeedSquare);
                    // This is already half the rotation angle; thetaOverTwo holds the same value
                    // and is not halved again. At 1 rad/s over 0.02 s it is 0.01 rad. Dividing the
                    // sine by gyroSpeed normalises the axis, so the quaternion is (axis*sin, cos).
                    final double theta = dT * gyroSpeed / 2.0;
                    final double thetaOverTwo = (float) theta;
                    final float sinThetaOverTwo = (float) (Math.sin(thetaOverTwo) / gyroSpeed);
                    deltaQuaternion[0] = sinThetaOverTwo * values[0];
                    deltaQuaternion[1] = sinThetaOverTwo * values[1];
                    deltaQuaternion[2] = sinThetaOverTwo * values[2];
                    deltaQuaternion[3] = (float) Math.cos(thetaOverTwo);
                    // Create a delta rotation matrix updating the gyroscope matrix.
                    SensorManager.getRotationMatrixFromVector(rotationFromVector, deltaQuaternion);
                    // integrate this new rotation over the last values.
                    Matrix.multiplyMM(gyroMatrix, 0, gyroMatrix.clone(), 0, rotationFromVector, 0);
                }
            }
            lastTimestamp = timestamp;
        }

        /**
         * Filters magnetic field reading.
         *
         * @param input The new magnetic field reading.
         */
        public void filterMagnetic(final float[] input) {
            smoother.smooth(input, magnetic);
        }

        /**
         * Also sets the flag ending the processing loop.
         */
        @Override
        public void interrupt() {
            // The flag stops the loop even if the interrupt arrives outside sleep. An interrupt
            // during sleep stops it through waitForFrame.
            super.interrupt();
            interruptedFlag = true;
        }

        /**
         * Processes the sensor readings at a fixed frame rate until interrupted.
         *
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            // Each frame rebuilds the matrix, recomputes the mapping and azimuth, and publishes
            // alignment. Relative orientation is published only when it changes or a refresh was
            // requested.
            while (!interruptedFlag) {
                // getAndSet consumes the request, so a markDirty arriving mid-iteration is kept
                // for the next frame.
                final boolean dirty = dirtyFlag.getAndSet(false);
                /*
                 * Update the rotation matrix.
                 */
                updateRotationMatrix();
                /*
                 * Compute the axis remapping.
                 */
                final int displayRotation = owner.getDisplayRotation();
                // The previous mapping is the fallback when no axis clearly carries gravity, for
                // example when the device lies flat.
                final int axisRemap = computeAxisRemap(accelerometer, displayRotation, lastAxisRemap);
                final boolean axisDirty = axisRemap != lastAxisRemap;
                /*
                 * Rotate the rotation matrix by 90 degrees around the X axis.
                 */
                Matrix.setRotateM(rotationM90, 0, 90, 1f, 0, 0);
                Matrix.multiplyMM(remappedMatrix, 0, rotationMatrix, 0, rotationM90, 0);
                // With gravityDown = (0,0,-1,0), this is the negated third column of
                // remappedMatrix.
                Matrix.multiplyMV(worldVector, 0, remappedMatrix, 0, gravityDown, 0);
                /*
                 * Update azimuth accordingly.
                 */
                switch (lastAxisRemap) {
                    case 1:
                        azimuth = (float) Math.atan2(-worldVector[1], -worldVector[2]);
                        break;
                    case 2:
                        azimuth = (float) Math.atan2(-worldVector[0], -worldVector[2]);
                        break;
                    case 3:
                        azimuth = (float) Math.atan2(worldVector[1], -worldVector[2]);
                        break;
                    default:
                        azimuth = (float) Math.atan2(worldVector[0], -worldVector[2]);
                }
                // Runs on this thread every frame. The matrix array is overwritten on the next
                // frame, so a listener that keeps it must copy it.
                owner.notifyDeviceAlignment(remappedMatrix, azimuth);
                /*
                 * Raise the event, if needed.
                 */
                if (dirty || axisDirty) {
                    // Stored only when published, so every mapping change is reported exactly
                    // once.
                    lastAxisRemap = axisRemap;
                    owner.notifyRelativeOrientation(axisRemap);
                }
                // Throttles to 30 fps. An interrupted sleep ends the thread.
                if (!FrameLimiter.INSTANCE.waitForFrame()) {
                    break;
                }
            }
        }
    }
    /**
     * Whether the gyroscope must be used.
     */
    private static boolean useGyro;
    /**
     * The application's contect.
     */
    private final Context context;
    /**
     * Current display.
     */
    private final Display display;
    /**
     * List of orientation listeners registered to this provider.
     */
    private final List<OrientationListener> listeners;
    /**
     * The delay at which the accelerometer and magnetic sensors report changes, one of the
     * SensorManager.SENSOR_DELAY_ constants.
     */
    private final int sensorDelay;
    /**
     * The event listener used to process magnetic events.
     */
    private final SensorEventListener magneticListener;
    /**
     * The event listener used to process accelerometer events.
     */
    private final SensorEventListener accelListener;
    /**
     * The event listener used to process gyroscope events.
     */
    private final SensorEventListener gyroListener;
    /**
     * Whether the provider is processing events.
     */
    private boolean active;
    /**
     * Events processor
     */
    private final EventsProcessor eventsProcessor;

    /**
     * Instantiates a new orientation provider.
     *
     * @param aContext    The application's context.
     * @param aSensorRate The refreshment rate of the sensors.
     */
    public OrientationProvider(final Context aContext, final int aSensorRate) {
        // The processing thread starts here, before any listener exists. Sensors are registered
        // only with the first listener.
        context = aContext;
        listeners = new ArrayList<OrientationListener>();
        // The fall-through is deliberate: all four SENSOR_DELAY_ constants are accepted, and
        // anything else is rejected.
        switch (aSensorRate) {
            case SensorManager.SENSOR_DELAY_FASTEST:
                // Nothing to do, default values are OK
            case SensorManager.SENSOR_DELAY_GAME:
                // Nothing to do, default values are OK
            case SensorManager.SENSOR_DELAY_NORMAL:
                // Nothing to do, default values are OK
            case SensorManager.SENSOR_DELAY_UI:
                // Nothing to do, default values are OK
                break;
            default:
                throw new IllegalArgumentException(
                        "Given delay has to be one of the SensorManager.SENSOR_DELAY_ constants.");
        }
        sensorDelay = aSensorRate;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // useGyro is static, so every new provider resets it for all threads.
        useGyro = false;
        eventsProcessor = new EventsProcessor();
        magneticListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
                eventsProcessor.onCompassAccuracy(accuracy);
            }

            @Override
            public void onSensorChanged(final SensorEvent event) {
                eventsProcessor.updateMagnetic(event.values);
            }
        };

        accelListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
                // We do nothing on sensor accuracy change.
            }

            @Override
            public void onSensorChanged(final SensorEvent event) {
                eventsProcessor.updateAccelerometer(event.values);
            }
        };
        gyroListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(final Sensor sensor, final int aAccuracy) {
                // Do nothing
            }

            @Override
            public void onSensorChanged(final SensorEvent aEvent) {
                eventsProcessor.updateGyroscope(aEvent.values, aEvent.timestamp);
            }
        };
        active = true;
    }

    /**
     * Registers the sensors.
     */
    private synchronized void registerSensors() {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(accelListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                sensorDelay);
        final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(magneticListener, sensor, sensorDelay);
        if (useGyro) {
            sensorManager.registerListener(gyroListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /**
     * Removes all listeners, unregisters the sensors and stops the processing thread.
     *
     * @param a The current activity.
     */
    public synchronized void stopSensors(final Activity a) {
        // Clears listeners, unregisters the sensors once, and stops the thread. A Thread cannot be
        // started twice, and resumeSensors does not start a new one.
        listeners.clear();
        if (active) {
            active = false;
            final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(accelListener);
            sensorManager.unregisterListener(magneticListener);
            sensorManager.unregisterListener(gyroListener);
        }
        eventsProcessor.stopThread();
    }

    /**
     * Notifies listeners of a compass accuracy change.
     *
     * @param accuracy The new compass accuracy.
     */
    public synchronized void notifyCompassAccuracy(final int accuracy) {
        // Synchronized with add and remove, so the list cannot change from another thread
        // mid-loop. A listener must not add or remove listeners from inside a callback, because
        // the loop holds the list's iterator.
        for (final OrientationListener listener : listeners) {
            listener.onCompassAccuracyChanged(accuracy);
        }
    }

    /**
     * Notifies listeners of a device realignment.
     *
     * @param matrix  The new rotation matrix.
     * @param azimuth The computed azimuth.
     */
    public synchronized void notifyDeviceAlignment(final float[] matrix, final float azimuth) {
        for (final OrientationListener listener : listeners) {
            listener.onDeviceAlignmentChanged(matrix, azimuth);
        }
    }

    /**
     * Notifies listeners of a relative orientation change.
     *
     * @param orientation The new device relative orientation.
     */
    public synchronized void notifyRelativeOrientation(final int orientation) {
        for (final OrientationListener listener : listeners) {
            listener.onRelativeDeviceOrientationChanged(orientation);
        }
    }

    /**
     * Returns current display rotation.
     *
     * @return The current display rotation.
     */
    public int getDisplayRotation() {
        // Called from the rotation thread every frame. It returns one of the Surface.ROTATION_
        // values, 0 to 3.
        return display.getRotation();
    }

    /**
     * Nothing to do on resume.
     *
     * @param a The activity.
     */
    public void onResume(final Activity a) {
    }

    /**
     * Unregisters the sensors.
     *
     * @param a The current activity.
     */
    public void unregisterSensors(final Activity a) {
        // Keeps the listeners and the thread, so resumeSensors can re-register later.
        active = false;
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(accelListener);
        sensorManager.unregisterListener(magneticListener);
        sensorManager.unregisterListener(gyroListener);
    }

    /**
     * Add a new listener for orientation changes.
     *
     * @param listener An object interested in orientation changes.
     */
    public synchronized void addListener(final OrientationListener listener) {
        // If it is the first listener, we register the sensors of the phone.
        if (active && listeners.isEmpty()) {
            // While inactive, registration waits for resumeSensors.
            registerSensors();
        }
        // A duplicate is ignored. A refresh is still requested, so the relative orientation is
        // re-sent on the next frame.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        eventsProcessor.requestRefresh();
    }

    /**
     * Marks the provider active again and re-registers the sensors if listeners are present.
     *
     * @param a The current activity.
     */
    public void resumeSensors(final Activity a) {
        // Registers only when listeners remain. The last removal has already unregistered the
        // sensors.
        active = true;
        if (!listeners.isEmpty()) {
            registerSensors();
        }
    }

    /**
     * Removes a given orientation listener.
     *
     * @param listener The listener to remove.
     */
    public synchronized void removeListener(final OrientationListener listener) {
        // Removing an unknown listener has no effect. Sensors are released only when the last
        // listener leaves while the provider is active.
        if (listeners.remove(listener)) {
            // If it was the last one, we unregister all the listeners of the
            // phone.
            if (active && listeners.isEmpty()) {
                final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensorManager.unregisterListener(accelListener);
                sensorManager.unregisterListener(magneticListener);
                sensorManager.unregisterListener(gyroListener);
            }
        }
    }

    /**
     * Handles sensor events in order to compute true phone alignment.
     */
    class EventsProcessor {
        /**
         * The thread used to handle new sensors events.
         */
        private final RotationThread thread;
        /** Last compass accuracy received. */
        private int lastAccuracy = -1;

        /**
         * Fetches new instance of the events processor.
         */
        public EventsProcessor() {
            // Started at once. It runs until stopThread, whether or not sensors are registered.
            thread = new RotationThread("Sensor events processor", OrientationProvider.this);
            thread.start();
        }

        /**
         * Stops all sensors events processing.
         */
        private void stopThread() {
            thread.interrupt();
        }

        /** Marks the current state as dirty. */
        public void requestRefresh() {
            thread.markDirty();
        }

        public void updateAccelerometer(final float[] values) {
            thread.filterAccelerometer(values);
        }

        public void onCompassAccuracy(final int accuracy) {
            // We only notify new values, or any value while a refresh is pending.
            if ((accuracy != lastAccuracy) || thread.dirtyFlag.get()) {
                lastAccuracy = accuracy;
                notifyCompassAccuracy(accuracy);
            }
        }

        /**
         * Handles gyroscope reading.
         *
         * @param values    The new gyroscope values, in radian/second.
         * @param timestamp The timestamp of the measure, in nanoseconds.
         */
        public void updateGyroscope(final float[] values, final long timestamp) {
            thread.integrateGyroscope(values, timestamp);
        }

        /**
         * Handles magnetic field reading.
         *
         * @param values The new magnetic field values, in microTesla.
         */
        public void updateMagnetic(final float[] values) {
            thread.filterMagnetic(values);
        }

    }
}
