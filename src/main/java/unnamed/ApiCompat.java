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

/**
 * Camera setup helpers and reflective calls that run only on API levels that have the method.
 */
public class ApiCompat {
   /**
    * Keys have the form "SimpleName::method"; values are the lowest API level that has the method.
    */
   private static final Map<String, Integer> API_LEVELS = buildApiTable();

   /**
    * Boxed argument types become primitives so getMethod matches signatures such as setX(boolean).
    * As a result, a method declared with boxed parameters cannot be matched.
    */
   private static Class<?> toPrimitiveClass(Class type) {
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

   public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, info);
      int orientation = info.orientation;
      // getRotation gives 0 to 3 quarter turns, which are mapped to degrees below.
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
    * Prefers continuous-video and falls back to auto. If neither is supported, the focus mode is
    * left unchanged.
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
    * Detected by whether a Glass SDK class is on the classpath.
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
      String[] keys = methodKeys;
      int count = methodKeys.length;
      int index = 0;

      while(true) {
         boolean available = true;
         // The first key found in the table decides the result; later keys are not checked.
         if(index < count) {
            String key = keys[index];
            if(!API_LEVELS.containsKey(key)) {
               ++index;
               continue;
            }

            if(Build.VERSION.SDK_INT < ((Integer)API_LEVELS.get(key)).intValue()) {
               available = false;
            }
         } else {
            // Reached only when none of the keys is in the table.
            StringBuilder message = new StringBuilder();
            message.append("Method ");
            message.append(Arrays.toString(methodKeys));
            message.append(" not found, return TRUE, please check the API level table.");
            Log.w("CapsuleAPI", message.toString());
         }

         return available;
      }
   }

   /**
    * Keys in lookup order: the class itself, then its directly implemented interfaces, then each
    * superclass up to but not including Object. Interfaces of superclasses are not added.
    */
   private static String[] buildMethodKeys(Object target, String methodName) {
      ArrayList keys = new ArrayList();
      StringBuilder classKey = new StringBuilder();
      classKey.append(target.getClass().getSimpleName());
      classKey.append("::");
      classKey.append(methodName);
      keys.add(classKey.toString());
      Class[] interfaces = target.getClass().getInterfaces();
      int count = interfaces.length;

      Class implemented;
      for(int index = 0; index < count; ++index) {
         implemented = interfaces[index];
         StringBuilder interfaceKey = new StringBuilder();
         interfaceKey.append(implemented.getSimpleName());
         interfaceKey.append("::");
         interfaceKey.append(methodName);
         keys.add(interfaceKey.toString());
      }

      Class current = target.getClass();

      while(true) {
         current = current.getSuperclass();
         if(current == null || current.equals(Object.class)) {
            int size = keys.size();
            String[] result = new String[size];
            return (String[])keys.toArray(result);
         }

         StringBuilder superKey = new StringBuilder();
         superKey.append(current.getSimpleName());
         superKey.append("::");
         superKey.append(methodName);
         keys.add(superKey.toString());
      }
   }

   private static Map<String, Integer> buildApiTable() {
      HashMap table = new HashMap();
      table.put("WebSettings::setMediaPlaybackRequiresUserGesture", 17);
      return table;
   }

   /**
    * Failures to find or invoke the method are only logged. No argument may be null, since each
    * argument's class selects the overload.
    */
   public static void invokeCompat(Object target, String methodName, Object... args) {
      String[] methodKeys = buildMethodKeys(target, methodName);
      boolean available;
      if(!isApiAvailable(methodKeys)) {
         available = false;
      } else {
         available = true;
      }

      if(available) {
         ArrayList parameterTypes = new ArrayList();
         Object[] arguments = args;
         int count = args.length;

         for(int index = 0; index < count; ++index) {
            parameterTypes.add(toPrimitiveClass(arguments[index].getClass()));
         }

         try {
            Class targetClass = target.getClass();
            Class[] types = new Class[parameterTypes.size()];
            // getMethod finds only public methods, inherited ones included.
            targetClass.getMethod(methodName, (Class[])parameterTypes.toArray(types)).invoke(target, args);
         } catch (Exception e) {
            StringBuilder message = new StringBuilder();
            message.append("could not invoke method ");
            message.append(methodName);
            message.append(" of class ");
            message.append(target.getClass().getCanonicalName());
            Log.w("CapsuleAPI", message.toString());
         }
      } else {
         StringBuilder message = new StringBuilder();
         message.append("Method ");
         message.append(methodKeys[0]);
         message.append(" not available in this android version");
         Log.i("CapsuleAPI", message.toString());
      }
   }
}
