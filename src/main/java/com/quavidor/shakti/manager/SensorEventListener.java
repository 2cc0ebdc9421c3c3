/*
 * Turns accelerometer readings into one of four coarse device orientations. It tells an
 * OrientationCallback when the device enters the landscape or portrait bucket chosen at
 * construction, but only while the system auto-rotate setting reads 1. onSensorChanged passes each
 * event to detectOrientation, which computes an angle in degrees, rounds it into a bucket and
 * compares that with the last bucket acted on. mOrientationDeg, tempOrientRounded and
 * mOrientationRounded carry this state from one event to the next. detectOrientationVector and
 * detectOrientationMagneto instead derive angles from the rotation-vector or magnetometer sensors,
 * remapped to the display rotation.
 */
package com.quavidor.shakti.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.quavidor.shakti.util.Log;

public class SensorEventListener implements android.hardware.SensorEventListener {

    private static final String TAG = SensorEventListener.class.getSimpleName();
    private final Context mContext;
    private final int mDefaultOrientation;
    private OrientationCallback mOrientationCallback;
    /**
     * Marks a tilt too flat to give a direction; it lies outside the 0 to 359 range that real
     * angles take.
     */
    private int ORIENTATION_UNKNOWN = -1;
    /**
     * Holds 0 to 359 or ORIENTATION_UNKNOWN. tempOrientRounded is the bucket derived from it and
     * mOrientationRounded is the bucket last compared; both start at 0, which matches none of the
     * bucket constants.
     */
    public int mOrientationDeg; //last resulting sensor value, before rounding
    public int mOrientationRounded;
    public int tempOrientRounded;
    private int mLandscapeOrientation = LANDSCAPE_RIGHT;
    private int mPortraitOrientation = PORTRAIT;
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE_LEFT = 2;
    public static final int UPSIDE_DOWN = 3;
    public static final int LANDSCAPE_RIGHT = 4;
    private boolean hasMagnetometer;
    private float[] magneticFieldValues;
    private float[] accelerometerValues;
    private static final int _DATA_X = 0;
    private static final int _DATA_Y = 1;
    private static final int _DATA_Z = 2;

    public SensorEventListener(Context context, OrientationCallback orientationCallback, int defaultOrientation) {
        this.mContext = context;
        this.mOrientationCallback = orientationCallback;
        this.mDefaultOrientation = defaultOrientation;
        // With Configuration.ORIENTATION_LANDSCAPE as the default, the PORTRAIT bucket is reported
        // as landscape (0) and LANDSCAPE_LEFT as portrait (1). Otherwise LANDSCAPE_RIGHT reports 0
        // and PORTRAIT reports 1.
        mLandscapeOrientation = ((mDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE) ? PORTRAIT : LANDSCAPE_RIGHT);
        mPortraitOrientation = ((mDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE) ? LANDSCAPE_LEFT : PORTRAIT);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        detectOrientation(event);
    }


    private void detectOrientation(SensorEvent event) {
        int newOrientation = ORIENTATION_UNKNOWN;

        if (event == null) {
            return;
        }
        if (mOrientationCallback == null) {
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        float X = -event.values[0];
        float Y = -event.values[1];
        float Z = -event.values[2];
        // This is the squared in-plane length. The test below needs sqrt(X*X+Y*Y) to be at least
        // half of |Z|, so a phone lying nearly flat leaves newOrientation at ORIENTATION_UNKNOWN.
        float magnitude = X * X + Y * Y;

        // Don't trust the angle if the magnitude is small compared to the z value
        if (magnitude * 4 >= Z * Z) {
            float oneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-Y, X) * oneEightyOverPi;
            // Worked example: an upright phone reads values[1] of about 9.8, so -Y is 9.8, the
            // angle is 90 and the result is 0. A phone on its side with values[0] of about 9.8
            // gives X of -9.8, an angle of 180 and a result of -90, which the loop below lifts to
            // 270.
            newOrientation = 90 - Math.round(angle);
            while (newOrientation >= 360) {
                newOrientation -= 360;
            }
            while (newOrientation < 0) {
                newOrientation += 360;
            }
        }

        // The bucket is recomputed only when the angle changes. An unknown angle leaves
        // tempOrientRounded as it was, so a flat device keeps its last bucket.
        if (newOrientation != mOrientationDeg) {
            mOrientationDeg = newOrientation;
            // round to the nearest 90 degrees
            if (mOrientationDeg != ORIENTATION_UNKNOWN) {
                // Above 45 up to 135 is LANDSCAPE_LEFT, above 135 up to 225 is UPSIDE_DOWN, above
                // 225 up to 315 is LANDSCAPE_RIGHT, and anything else is PORTRAIT. So 270 from the
                // example above becomes LANDSCAPE_RIGHT.
                if (mOrientationDeg > 45 && mOrientationDeg <= 315) {
                    int newOrient = PORTRAIT;
                    if (mOrientationDeg > 45 && mOrientationDeg <= 135) {
                        newOrient = LANDSCAPE_LEFT;
                    } else if (mOrientationDeg > 135 && mOrientationDeg <= 225) {
                        newOrient = UPSIDE_DOWN;
                    } else if (mOrientationDeg > 225 && mOrientationDeg <= 315) {
                        newOrient = LANDSCAPE_RIGHT;
                    }
                    tempOrientRounded = newOrient;
                } else {
                    tempOrientRounded = PORTRAIT;
                }
            }
        }

        // Only a change of bucket can reach the callback. Buckets other than the two chosen in the
        // constructor are recorded without a call. mOrientationRounded is updated even when
        // auto-rotate is off, so turning it on later reports nothing until the bucket changes
        // again.
        if (mOrientationRounded != tempOrientRounded) {
            int value = getAccelerometerSetting();
            Log.d(TAG, "Orientation: " + tempOrientRounded);
            // auto-rotate is enabled
            if (value == 1) {
                if (tempOrientRounded == mLandscapeOrientation) {
                    Log.d(TAG, "Landscape");
                    mOrientationCallback.onOrientationChanged(0);
                } else if (tempOrientRounded == mPortraitOrientation) {
                    Log.d(TAG, "Portrait");
                    mOrientationCallback.onOrientationChanged(1);
                }
            }
            mOrientationRounded = tempOrientRounded;
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * A missing ACCELEROMETER_ROTATION setting is caught and yields 0, which callers treat as
     * auto-rotate off.
     */
    private int getAccelerometerSetting() {
        int value = 0;
        try {
            value = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            Log.d(TAG, "getAccelerometerSetting(): " + value);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    private void detectOrientationVector(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            float[] sValues = event.values;
            // calculate the rotation matrix
            float[] rMat = new float[9];
            SensorManager.getRotationMatrixFromVector(rMat, sValues);
            // get the azimuth value (orientation[0]) in degrees
            float[] orientation = new float[3];
            SensorManager.getOrientation(rMat, orientation);

            orientation[0] = (float) Math.toDegrees(orientation[0]);
            orientation[1] = (float) Math.toDegrees(orientation[1]);
            orientation[2] = (float) Math.toDegrees(orientation[2]);

            int remapX, remapY;
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            // Chooses the axes for remapCoordinateSystem from the current display rotation, so the
            // angles are measured relative to the screen as shown. For example, ROTATION_90 maps
            // device Y to the new X and minus X to the new Y; any other value keeps the axes
            // unchanged.
            switch (rotation) {
                case Surface.ROTATION_90:
                    remapX = SensorManager.AXIS_Y;
                    remapY = android.hardware.SensorManager.AXIS_MINUS_X;
                    break;
                case Surface.ROTATION_180:
                    remapX = SensorManager.AXIS_X;
                    remapY = SensorManager.AXIS_MINUS_Y;
                    break;
                case Surface.ROTATION_270:
                    remapX = SensorManager.AXIS_MINUS_Y;
                    remapY = SensorManager.AXIS_X;
                    break;
                default:
                    remapX = android.hardware.SensorManager.AXIS_X;
                    remapY = android.hardware.SensorManager.AXIS_Y;
                    break;
            }

            float[] outR = new float[9];
            SensorManager.remapCoordinateSystem(rMat, remapX, remapY, outR);
            // Recomputes the angles in radians from the remapped matrix into the same array; the
            // results are only written to the log.
            SensorManager.getOrientation(outR, orientation);
            Log.d(TAG, "outR: " + outR[0] + " " + outR[1] + outR[2]);
            Log.d(TAG, "values: " + orientation[0] + " " + orientation[1] + orientation[2]);
        }
    }


    private void detectOrientationMagneto(SensorEvent event) {

        // Each sensor type updates its own cached array. Nothing is computed until both an
        // accelerometer sample and a magnetic-field sample have been seen.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticFieldValues = event.values;
        }
        int newOrientation = 0;
        if (accelerometerValues != null && magneticFieldValues != null) {
            float[] R = new float[9];
            float[] outR = new float[9];
            float[] values = new float[3];
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R, values);

            values[0] = (float) Math.toDegrees(values[0]);
            values[1] = (float) Math.toDegrees(values[1]);
            values[2] = (float) Math.toDegrees(values[2]);

            int remapX, remapY;
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            switch (rotation) {
                case Surface.ROTATION_90:
                    remapX = SensorManager.AXIS_Y;
                    remapY = android.hardware.SensorManager.AXIS_MINUS_X;
                    break;
                case Surface.ROTATION_180:
                    remapX = SensorManager.AXIS_X;
                    remapY = SensorManager.AXIS_MINUS_Y;
                    break;
                case Surface.ROTATION_270:
                    remapX = SensorManager.AXIS_MINUS_Y;
                    remapY = SensorManager.AXIS_X;
                    break;
                default:
                    remapX = android.hardware.SensorManager.AXIS_X;
                    remapY = android.hardware.SensorManager.AXIS_Y;
                    break;
            }
            SensorManager.remapCoordinateSystem(R, remapX, remapY, outR);
            // This call overwrites the degree values above, so values holds radians again and
            // values[_DATA_X] is the azimuth.
            SensorManager.getOrientation(outR, values);

            // azimuth of the remapped matrix, radians to degrees
            newOrientation = 90 - (int) (values[_DATA_X] * 180.0f / Math.PI);
            while (newOrientation >= 360) {
                newOrientation -= 360;
            }
            while (newOrientation < 0) {
                newOrientation += 360;
            }

            Log.d(TAG, "values: " + values[0] + " " + values[1] + " " + values[2] + "   " + newOrientation);
            if (newOrientation != mOrientationDeg) {
                mOrientationDeg = newOrientation;
                if (mOrientationDeg != ORIENTATION_UNKNOWN) {
                    if (mOrientationDeg > 45 && mOrientationDeg <= 315) {
                        int newOrient = PORTRAIT;
                        if (mOrientationDeg > 45 && mOrientationDeg <= 135) {
                            newOrient = LANDSCAPE_LEFT;
                        } else if (mOrientationDeg > 135 && mOrientationDeg <= 225) {
                            newOrient = UPSIDE_DOWN;
                        } else if (mOrientationDeg > 225 && mOrientationDeg <= 315) {
                            newOrient = LANDSCAPE_RIGHT;
                        }
                        tempOrientRounded = newOrient;
                    } else {
                        tempOrientRounded = PORTRAIT;
                    }
                }
            }

            // Works like the change test in detectOrientation, except the reported buckets are
            // fixed: LANDSCAPE_RIGHT gives 0 and PORTRAIT gives 1, whatever default orientation
            // the constructor received.
            if (mOrientationRounded != tempOrientRounded) {
                int value = getAccelerometerSetting();
                Log.d(TAG, "Orientation: " + tempOrientRounded);
                // auto-rotate is enabled
                if (value == 1) {
                    if (tempOrientRounded == LANDSCAPE_RIGHT) {
                        Log.d(TAG, "Landscape");
                        mOrientationCallback.onOrientationChanged(0);
                    } else if (tempOrientRounded == PORTRAIT) {
                        Log.d(TAG, "Portrait");
                        mOrientationCallback.onOrientationChanged(1);
                    }
                }
                mOrientationRounded = tempOrientRounded;
            }
        }
    }


    public void setHasMagnetometer(boolean hasMagnetometer) {
        this.hasMagnetometer = hasMagnetometer;
    }

    /**
     * Receives orientation changes: 0 for landscape, 1 for portrait
     */
    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }

}
