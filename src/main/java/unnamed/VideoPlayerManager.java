package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import com.evvivo.architect.abstraction.video.VideoObject;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks videos by id and drives their players. Loading and unloading only queue changes; onDrawFrame
 * applies them, so textures are created on whatever thread calls onDrawFrame.
 */
public class VideoPlayerManager implements PlaybackListener {
   static final String LOG_TAG = VideoPlayerManager.class.getSimpleName();
   boolean destroyed;
   /**
    * Concurrent collections let load and unload add entries while onDrawFrame is iterating, without
    * ConcurrentModificationException.
    */
   private final Map<Long, VideoObject> videoObjects = new ConcurrentHashMap<Long, VideoObject>();
   private final List<VideoObject> pendingAdds = new CopyOnWriteArrayList<VideoObject>();
   private final List<VideoObject> pendingRemovals = new CopyOnWriteArrayList<VideoObject>();
   VideoEventListener callback = null;
   final Activity activity;
   private final VideoGraphics renderer;
   /**
    * Set once from supportsExternalOes in the first onDrawFrame. It is false until then, so earlier
    * calls take the path without textures.
    */
   private boolean externalOesSupported = false;
   private boolean supportChecked = false;
   /**
    * Reused for every frame. Listeners get this same array, so its contents change on the next
    * update.
    */
   float[] transformMatrix = new float[16];

   public VideoPlayerManager(Activity activity, VideoGraphics renderer, VideoEventListener callback) {
      this.activity = activity;
      this.renderer = renderer;
      this.callback = callback;
   }

   /**
    * Turns a MediaPlayer extra code into text. Any code not listed gives an empty string.
    */
   final String describeExtraError(int extra) {
      String description;
      if(extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
         if(extra != MediaPlayer.MEDIA_ERROR_MALFORMED) {
            if(extra != MediaPlayer.MEDIA_ERROR_IO) {
               if(extra != MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                  description = "";
               } else {
                  description = "Network timed out while streaming video";
               }
            } else {
               description = "Network error. Wrong filename?";
            }
         } else {
            description = "Unrecognized video file";
         }
      } else {
         description = "Videofile not supported";
      }

      return description;
   }

   /**
    * Turns a MediaPlayer error code into text. Any code not listed gives an empty string.
    */
   final String describeMediaError(int what) {
      String description;
      if(what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
         if(what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            if(what != MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
               description = "";
            } else {
               description = "The video is streamed and its container is not valid for progressive playback";
            }
         } else {
            description = "Media player died";
         }
      } else {
         description = "Media player - unknown error";
      }

      return description;
   }

   /**
    * Creates a texture, then either reattaches the surface of an existing player or prepares a new
    * player. Only logs when the video ends up without a texture.
    */
   private void prepareTexture(VideoObject video) {
      // Without external OES texture support no texture is created, the video is only reported
      if(this.externalOesSupported || video == null) {
         boolean textureCreated = this.renderer.createTexture(video);
         if(video != null && video.y()) {
            video.z();
         } else if(textureCreated && video != null && video.v()) {
            this.startPreparing(video);
         } else {
            Log.e(LOG_TAG, "Could not create OpenGL texture");
         }
      } else {
         this.callback.onPrepared(video.k());
      }

   }

   private void resumeObject(VideoObject video) {
      if(video.o()) {
         video.b();
      } else {
         this.startPlayback(video, 1);
      }

   }

   /**
    * Preparation runs on its own thread, not on the caller's.
    */
   private void startPreparing(VideoObject video) {
      PrepareTask task = new PrepareTask(this, video);
      (new Thread(task)).start();
   }

   /**
    * The flag is set before release so PrepareTask threads that have not run yet skip creating a
    * player.
    */
   public void destroy() {
      this.destroyed = true;
      this.releaseAll();
   }

   /**
    * Only videos that are playing, paused or prepared get their surface detached.
    */
   public synchronized void detachSurfaces() {
      if(this.externalOesSupported) {
         for(Long id : this.videoObjects.keySet()) {
            VideoObject video = this.videoObjects.get(id);
            if(video.h()) {
               video.i();
            }
         }
      }
   }

   /**
    * Only queues the video; its player and texture are set up by the next onDrawFrame.
    */
   public void loadVideo(long id, String url) {
      VideoObject video = this.renderer.createVideo(id, url);
      this.videoObjects.put(id, video);
      this.pendingAdds.add(video);
   }

   // Releases removed videos, sets up added ones and updates the textures of active ones
   @Override
   public void onDrawFrame() {
      if(!this.supportChecked) {
         this.externalOesSupported = this.renderer.supportsExternalOes();
         this.supportChecked = true;
      }

      // Each list is drained by removing exactly the items processed, so entries added during
      // iteration stay queued for the next call.
      List<VideoObject> processed;
      if(!this.pendingRemovals.isEmpty()) {
         processed = new LinkedList<VideoObject>();
         Iterator<VideoObject> removalIterator = this.pendingRemovals.iterator();

         while(removalIterator.hasNext()) {
            VideoObject removed = removalIterator.next();
            removed.u();
            processed.add(removed);
         }

         this.pendingRemovals.removeAll(processed);
      }

      if(!this.pendingAdds.isEmpty()) {
         processed = new LinkedList<VideoObject>();
         Iterator<VideoObject> addIterator = this.pendingAdds.iterator();

         while(addIterator.hasNext()) {
            VideoObject added = addIterator.next();
            this.prepareTexture(added);
            processed.add(added);
         }

         this.pendingAdds.removeAll(processed);
      }

      // Without external texture support there are no frames to forward.
      if(!this.externalOesSupported) {
         return;
      }

      Iterator<VideoObject> videoIterator = this.videoObjects.values().iterator();

      while(videoIterator.hasNext()) {
         VideoObject video = videoIterator.next();
         // Videos whose texture id was cleared by pauseAll get a new texture here.
         if(video != null && !video.v()) {
            this.prepareTexture(video);
         } else if(video != null && video.A() && !video.f()) {
            this.renderer.updateTexture(video, this.transformMatrix);
            this.callback.onVideoFrame(video.k(), video.p(), video.x(), this.transformMatrix);
         }
      }

   }

   @Override
   public void onReady() {
   }

   @Override
   public void onStop() {
   }

   public void onSurfaceLost() {
      this.detachSurfaces();
   }

   public void onSurfaceCreated() {
      this.pauseAll();
   }

   /**
    * With texture support every video drops its texture id and is rebuilt by the next onDrawFrame.
    * Otherwise playing videos are reported as stopped.
    */
   public synchronized void pauseAll() {
      for(Long id : this.videoObjects.keySet()) {
         VideoObject video = this.videoObjects.get(id);
         if(this.externalOesSupported) {
            // the texture has to be created again
            video.d();
            continue;
         }

         if(video.e()) {
            this.callback.onVideoStopped(id);
            video.g();
         }
      }
   }

   public void pauseVideo(long id) {
      VideoObject video = this.videoObjects.get(id);
      if(video != null) {
         video.c();
      }

   }

   public synchronized void playVideo(long id, int loopTimes) {
      VideoObject video = this.videoObjects.get(id);
      if(video != null) {
         this.startPlayback(video, loopTimes);
      }

   }

   /**
    * Releases every player, also those of unloaded videos, and empties the map; queued adds stay
    * in their list.
    */
   public synchronized void releaseAll() {
      Iterator<VideoObject> videoIterator = this.videoObjects.values().iterator();

      while(videoIterator.hasNext()) {
         VideoObject video = videoIterator.next();
         video.u();
      }

      this.videoObjects.clear();
      for(VideoObject removed : this.pendingRemovals) {
         removed.u();
      }
      this.pendingRemovals.clear();
   }

   public synchronized void resumeVideo(long id) {
      VideoObject video = this.videoObjects.get(id);
      if(video != null) {
         this.resumeObject(video);
      }

   }

   /**
    * loopTimes counts plays, so the stored repeat count is one less, and a negative value means
    * forever. A video still preparing is left alone. The first start of a video not set to
    * auto-start marks it auto-start and reports loopTimes - 1; for example, 3 reports 2.
    */
   void startPlayback(VideoObject video, int loopTimes) {
      try {
         if(!this.externalOesSupported) {
            video.a(loopTimes - 1);
            ArchitectUtils.playVideo(this.activity, video, loopTimes);
         } else if(!video.s()) {
            video.b(loopTimes);
            if(!video.o()) {
               video.a(true);
               this.callback.onVideoLooped(video.k(), loopTimes - 1);
               return;
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
         Log.e(LOG_TAG, "Exception when playing video " + e.getMessage());
         this.callback.onError(video.k(), "General error while ");
      }
   }

   public synchronized void stopVideo(long id) {
      VideoObject video = this.videoObjects.get(id);
      if(video != null) {
         video.a();
      }

   }

   /**
    * Removed from the map at once, so later calls with this id do nothing; the player is released
    * in onDrawFrame, and a video still waiting to be set up leaves that queue.
    */
   public synchronized void unloadVideo(long id) {
      VideoObject video = this.videoObjects.remove(id);
      if(video != null) {
         this.pendingAdds.remove(video);
         this.pendingRemovals.add(video);
      }

   }
}
