/*
 * Helpers for platform differences: reflective calls gated by a minimum-SDK table, camera display
 * rotation and focus mode setup, and a check for an optional class. invokeCompat builds
 * "ClassName::method" keys for the target and asks isApiAvailable whether the table allows the
 * call on this device. It then looks the method up from the argument types and invokes it.
 */
package unnamed;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiCompat {
   /**
    * Keys are the simple class name, "::" and the method name, mapped to the lowest SDK_INT that
    * has the method.
    */
   private static final Map<String, Integer> API_LEVELS = buildApiTable();

   /**
    * Varargs box primitive arguments, but getMethod needs the declared types, so a Boolean
    * argument is looked up as boolean; a method declared with a boxed parameter is therefore not
    * found.
    */
   private static Class<?> toPrimitiveClass(Class<?> type) {
      if(type == Boolean.class) {
         type = Boolean.TYPE;
      } else if(type == Byte.class) {
         type = Byte.TYPE;
      } else if(type == Character.class) {
         type = Character.TYPE;
      } else if(type == Double.class) {
         type = Double.TYPE;
      } else if(type == Float.class) {
         type = Float.TYPE;
      } else if(type == Integer.class) {
         type = Integer.TYPE;
      } else if(type == Long.class) {
         type = Long.TYPE;
      } else if(type == Short.class) {
         type = Short.TYPE;
      }

      return type;
   }

   /**
    * The front-camera form starts from 720 so the result stays non-negative even when both angles
    * are 270.
    */
   public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, info);
      int orientation = info.orientation;
      int degrees = activity.getWindowManager().getDefaultDisplay().getRotation();
      if(degrees != Surface.ROTATION_0) {
         if(degrees != Surface.ROTATION_90) {
            if(degrees != Surface.ROTATION_180) {
               if(degrees != Surface.ROTATION_270) {
                  Log.w("Architect", "Don\'t know how to handle orientation " + degrees);
                  degrees = 0;
               } else {
                  degrees = 270;
               }
            } else {
               degrees = 180;
            }
         } else {
            degrees = 90;
         }
      } else {
         degrees = 0;
      }

      // For example, a sensor at 90 and a display at 270 give (90 - 270 + 360) % 360 = 180; adding
      // 360 keeps the result non-negative. A front camera is mirrored, so its turn runs the other way.
      camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (720 - orientation - degrees) % 360 : (orientation - degrees + 360) % 360);
   }

   /**
    * Prefers continuous video focus, falls back to auto, and leaves the parameters unchanged when
    * neither is offered; they take effect only once passed to Camera.setParameters.
    */
   public static void setContinuousFocus(Camera.Parameters parameters) {
      String focusMode;
      if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
         focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
      } else {
         if(!parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return;
         }

         focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
      }

      parameters.setFocusMode(focusMode);
   }

   /**
    * True exactly when the named class can be loaded.
    */
   public static boolean isGlass() {
      try {
         Class.forName("com.google.android.glass.app.Card");
         return true;
      } catch (ClassNotFoundException e) {
         return false;
      }
   }

   // Methods missing from the API level table are treated as available
   private static boolean isApiAvailable(String[] methodKeys) {
      // Keys are checked in order and the first one found in the table decides; if none is found
      // the warning is logged and true returned. For a target whose class extends WebSettings, the
      // superclass key matches and SDK_INT 16 gives false.
      int count = methodKeys.length;
      int index = 0;

      while(true) {
         boolean available = true;
         if(index < count) {
            String key = methodKeys[index];
            if(!API_LEVELS.containsKey(key)) {
               ++index;
               continue;
            }

            if(Build.VERSION.SDK_INT < API_LEVELS.get(key)) {
               available = false;
            }
         } else {
            Log.w("CapsuleAPI", "Method " + Arrays.toString(methodKeys) + " not found, return TRUE, please check the API level table.");
         }

         return available;
      }
   }

   /**
    * Order is the runtime class, its directly declared interfaces, then each superclass up to but
    * excluding Object; interfaces of superclasses are not added.
    */
   private static String[] buildMethodKeys(Object target, String methodName) {
      List<String> keys = new ArrayList<String>();
      keys.add(target.getClass().getSimpleName() + "::" + methodName);
      for(Class<?> implemented : target.getClass().getInterfaces()) {
         keys.add(implemented.getSimpleName() + "::" + methodName);
      }

      Class<?> current = target.getClass();

      while(true) {
         current = current.getSuperclass();
         if(current == null || current.equals(Object.class)) {
            return keys.toArray(new String[keys.size()]);
         }

         keys.add(current.getSimpleName() + "::" + methodName);
      }
   }

   private static Map<String, Integer> buildApiTable() {
      Map<String, Integer> table = new HashMap<String, Integer>();
      table.put("WebSettings::setMediaPlaybackRequiresUserGesture", 17);
      return table;
   }

   public static void invokeCompat(Object target, String methodName, Object... args) {
      String[] methodKeys = buildMethodKeys(target, methodName);
      if(isApiAvailable(methodKeys)) {
         List<Class<?>> parameterTypes = new ArrayList<Class<?>>();
         // Every argument must be non-null, since its class chooses the parameter type.
         for(Object argument : args) {
            parameterTypes.add(toPrimitiveClass(argument.getClass()));
         }

         try {
            // getMethod finds public methods only, inherited ones included; lookup or invocation
            // failures are logged, not thrown.
            target.getClass().getMethod(methodName, parameterTypes.toArray(new Class<?>[parameterTypes.size()])).invoke(target, args);
         } catch (Exception e) {
            Log.w("CapsuleAPI", "could not invoke method " + methodName + " of class " + target.getClass().getCanonicalName());
         }
      } else {
         Log.i("CapsuleAPI", "Method " + methodKeys[0] + " not available in this android version");
      }
   }
}
