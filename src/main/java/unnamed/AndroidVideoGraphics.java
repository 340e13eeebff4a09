/*
 * Creates AndroidVideoObject instances and binds each to an external OES GL texture through its
 * SurfaceTexture. On each frame it latches the newest decoded image and its texture transform.
 * createTexture and updateTexture issue GL calls, so they need a current GL context on the calling
 * thread.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.evvivo.architect.abstraction.video.VideoObject;

public class AndroidVideoGraphics implements VideoGraphics {
   @Override
   public VideoObject createVideo(long id, String url) {
      return new AndroidVideoObject(id, url);
   }

   @Override
   public boolean createTexture(VideoObject video) {
      // External textures take no mipmaps and need clamped wrapping, so the minification filter is
      // NEAREST rather than a mipmap mode.
      int[] textures = new int[1];
      GLES20.glGenTextures(1, textures, 0);
      int textureId = textures[0];
      GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      int[] maxSize = new int[]{0};
      GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
      Log.i("glinfo", "Max texture size = " + maxSize[0]);
      video.c(textureId);
      // Success means c(int) left a SurfaceTexture on the object and a positive texture id.
      return video.t() != null && video.p() > 0;
   }

   @Override
   public boolean supportsExternalOes() {
      String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
      return extensions != null && extensions.contains("GL_OES_EGL_image_external");
   }

   @Override
   public void updateTexture(VideoObject video, float[] matrix) {
      ((SurfaceTexture)video.t()).updateTexImage();
      ((SurfaceTexture)video.t()).getTransformMatrix(matrix);
   }
}
