/*
 * Graphics side of video playback: creates video objects and their textures, and updates them each
 * frame.
 */
package unnamed;

import com.evvivo.architect.abstraction.video.VideoObject;

public interface VideoGraphics {
   VideoObject createVideo(long id, String url);

   boolean createTexture(VideoObject video);

   boolean supportsExternalOes();

   void updateTexture(VideoObject video, float[] matrix);
}
