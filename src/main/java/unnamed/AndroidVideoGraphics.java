package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.evvivo.architect.abstraction.video.VideoObject;

public class AndroidVideoGraphics implements VideoGraphics {
   @Override
   public VideoObject createVideo(long id, String url) {
      return new AndroidVideoObject(id, url);
   }

   /**
    * Returns true only if the video then holds a surface texture and an id above 0.
    */
   @Override
   public boolean createTexture(VideoObject video) {
      int[] textures = new int[1];
      GLES20.glGenTextures(1, textures, 0);
      int textureId = textures[0];
      // GL_TEXTURE_EXTERNAL_OES
      GLES20.glBindTexture(36197, textureId);
      // Filter and wrap parameters are set on the external texture before the video uses it.
      GLES20.glTexParameteri(36197, 10241, 9728);
      GLES20.glTexParameteri(36197, 10240, 9729);
      GLES20.glTexParameteri(36197, 10242, 33071);
      GLES20.glTexParameteri(36197, 10243, 33071);
      // Queried only for the log line.
      int[] maxSize = new int[]{0};
      GLES20.glGetIntegerv(3379, maxSize, 0);
      StringBuilder message = new StringBuilder();
      message.append("Max texture size = ");
      message.append(maxSize[0]);
      Log.i("glinfo", message.toString());
      video.c(textureId);
      boolean created;
      if(video.t() != null && video.p() > 0) {
         created = true;
      } else {
         created = false;
      }

      return created;
   }

   @Override
   public boolean supportsExternalOes() {
      // A null extension string counts as unsupported.
      String extensions = GLES20.glGetString(7939);
      boolean supported;
      if(extensions != null && extensions.contains("GL_OES_EGL_image_external")) {
         supported = true;
      } else {
         supported = false;
      }

      return supported;
   }

   /**
    * Latches the newest frame and fills matrix with its texture transform; the GL context that
    * owns the texture must be current.
    */
   @Override
   public void updateTexture(VideoObject video, float[] matrix) {
      ((SurfaceTexture)video.t()).updateTexImage();
      ((SurfaceTexture)video.t()).getTransformMatrix(matrix);
   }
}
