/*
 * Wraps one MediaPlayer that decodes into a SurfaceTexture bound to a GL texture, and tracks
 * playback in a status field. c(int) must run before a(Activity, MediaPlayer), because that method
 * builds the player's Surface from the SurfaceTexture. a(Activity, MediaPlayer) sets PREPARING,
 * m() moves to PREPARED, b(int) starts with a loop count, and c() and a() pause and stop. i()
 * detaches the surface, z() reattaches it, and u() releases the player.
 */
package unnamed;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.evvivo.architect.abstraction.video.VideoObject;

import java.io.IOException;

public class AndroidVideoObject implements VideoObject {
   private static final String LOG_TAG = AndroidVideoObject.class.getSimpleName();
   /**
    * Width over height from the size listener; stays 1.0 until a non-zero size arrives.
    */
   private float aspectRatio;
   private boolean autoStart;
   private boolean looping;
   private MediaPlayer mediaPlayer;
   private final long objectId;
   /**
    * Last non-zero position saved on pause; m() seeks back to it after a new preparation, and a()
    * resets it to 0.
    */
   private int seekPosition;
   private Object surfaceTexture;
   private boolean surfaceDetached;
   /**
    * Plays left after the current one, or -1 for endless looping; see b(int).
    */
   private int loopsRemaining;
   private VideoObject.Status status;
   private int textureId;
   private final String url;

   public AndroidVideoObject(long objectId, String url) {
      this.textureId = -1;
      this.surfaceTexture = null;
      this.aspectRatio = 1.0F;
      this.seekPosition = 0;
      this.status = VideoObject.Status.INIT;
      this.looping = false;
      this.autoStart = false;
      this.mediaPlayer = null;
      this.loopsRemaining = 0;
      this.surfaceDetached = false;
      this.objectId = objectId;
      this.url = url;
   }

   /**
    * Does nothing in ERROR or when not playing. A position of 0 is not saved, so an earlier saved
    * position survives.
    */
   private void pausePlayer() {
      if(this.status != VideoObject.Status.ERROR && this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
         this.mediaPlayer.pause();
         int position = this.mediaPlayer.getCurrentPosition();
         if(position > 0) {
            this.seekPosition = position;
         }
      }

   }

   private void startPlayer() {
      this.mediaPlayer.setLooping(this.looping);
      this.mediaPlayer.start();
   }

   public static String stripAssetPrefix(String path) {
      if(path.contains("/android_asset/")) {
         path = path.substring("/android_asset/".length() + path.indexOf("/android_asset/"));
      }

      return path;
   }

   @Override
   public boolean A() {
      // PREPARED is excluded, so the manager updates textures only after playback has started.
      return this.status == VideoObject.Status.PLAYING || this.status == VideoObject.Status.PAUSED || this.status == VideoObject.Status.STOPPED;
   }

   @Override
   public void a() {
      // Pauses and seeks to 0 rather than calling MediaPlayer.stop, which would require a new
      // prepare before start.
      if(this.mediaPlayer != null) {
         if(this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
         }

         this.mediaPlayer.seekTo(0);
      }

      this.seekPosition = 0;
      this.status = VideoObject.Status.STOPPED;
   }

   @Override
   public void a(int loopsRemaining) {
      // Ignored while preparing, so an early play request cannot mark an unprepared player as
      // playing.
      if(this.status != VideoObject.Status.PREPARING) {
         this.status = VideoObject.Status.PLAYING;
         this.loopsRemaining = loopsRemaining;
      }

   }

   @Override
   public void a(Activity activity, MediaPlayer player) throws IOException {
      this.mediaPlayer = player;
      player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
         @Override
         public void onVideoSizeChanged(MediaPlayer resizedPlayer, int width, int height) {
            // A 0 x 0 size, as before the size is known, leaves the last ratio.
            if(width > 0 && height > 0) {
               AndroidVideoObject.this.aspectRatio = (float)width / (float)height;
            }
         }
      });
      if(this.url.contains("/android_asset/")) {
         AssetFileDescriptor descriptor = activity.getAssets().openFd(stripAssetPrefix(this.url));
         try {
            this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
         } finally {
            // The player does not need the descriptor open after setDataSource returns.
            descriptor.close();
         }
      } else if(this.url.startsWith("file://")) {
         this.mediaPlayer.setDataSource(this.url.substring(7));
      } else {
         this.mediaPlayer.setDataSource(this.url);
      }

      Surface surface = new Surface((SurfaceTexture)this.surfaceTexture);
      this.mediaPlayer.setSurface(surface);
      surface.release();
      // PREPARING is set before prepareAsync so s() already reports it during preparation.
      this.status = VideoObject.Status.PREPARING;
      this.mediaPlayer.prepareAsync();
   }

   @Override
   public void a(boolean autoStart) {
      this.autoStart = autoStart;
   }

   @Override
   public void b() {
      // Starts only with a texture and a player that is not already playing; the looping flag from
      // the last b(int) is reused.
      if(this.v() && this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
         this.startPlayer();
         this.status = VideoObject.Status.PLAYING;
      }

   }

   @Override
   public void b(int loopTimes) {
      // A negative count loops endlessly with -1 remaining; loopTimes 3 stores 2, meaning one play
      // now and two more after completions.
      this.looping = loopTimes < 0;
      this.startPlayer();
      this.a(this.looping ? -1 : loopTimes - 1);
   }

   @Override
   public void c() {
      this.pausePlayer();
      this.status = VideoObject.Status.PAUSED;
   }

   @Override
   public void c(int textureId) {
      // The old SurfaceTexture is released before a new one is bound to the new texture id, so at
      // most one exists.
      if(this.surfaceTexture != null) {
         ((SurfaceTexture)this.surfaceTexture).release();
      }
      this.surfaceTexture = new SurfaceTexture(textureId);
      this.textureId = textureId;
   }

   /**
    * Only forgets the id. The SurfaceTexture object is kept until c(int) releases and replaces it.
    */
   @Override
   public void d() {
      this.textureId = -1;
      this.surfaceDetached = false;
   }

   @Override
   public boolean e() {
      return this.status == VideoObject.Status.PLAYING;
   }

   @Override
   public boolean f() {
      return this.surfaceDetached;
   }

   @Override
   public void g() {
      this.status = VideoObject.Status.STOPPED;
   }

   @Override
   public boolean h() {
      return this.status == VideoObject.Status.PLAYING || this.status == VideoObject.Status.PAUSED || this.status == VideoObject.Status.PREPARED;
   }

   @Override
   public void i() {
      try {
         // With no player, setSurface throws and the object ends in ERROR.
         this.pausePlayer();
         this.surfaceDetached = true;
         this.mediaPlayer.setSurface(null);
      } catch (Exception e) {
         Log.e(LOG_TAG, "Can\'t pause media player, status will be set to ERROR.", e);
         this.status = VideoObject.Status.ERROR;
      }

   }

   @Override
   public void j() {
      this.status = VideoObject.Status.ERROR;
   }

   @Override
   public long k() {
      return this.objectId;
   }

   @Override
   public int l() {
      return this.loopsRemaining;
   }

   @Override
   public void m() {
      // Called when the player is prepared; seeking to the saved position lets a re-prepared
      // player continue where it paused.
      if(this.status == VideoObject.Status.PREPARING) {
         this.status = VideoObject.Status.PREPARED;
      }

      if(this.seekPosition >= 0) {
         this.mediaPlayer.seekTo(this.seekPosition);
      }

   }

   @Override
   public int n() {
      return this.seekPosition;
   }

   @Override
   public boolean o() {
      return this.autoStart;
   }

   @Override
   public int p() {
      return this.textureId;
   }

   @Override
   public boolean q() {
      return this.status == VideoObject.Status.STOPPED;
   }

   @Override
   public String r() {
      return this.url;
   }

   @Override
   public boolean s() {
      return this.status == VideoObject.Status.PREPARING;
   }

   @Override
   public Object t() {
      return this.surfaceTexture;
   }

   @Override
   public void u() {
      if(this.mediaPlayer != null) {
         // The null test is repeated under the lock so two callers cannot both release; reset
         // precedes release, and y() is false afterwards.
         synchronized(this) {
            if(this.mediaPlayer != null) {
               this.mediaPlayer.reset();
               this.mediaPlayer.release();
               this.mediaPlayer = null;
            }
         }
      }

   }

   @Override
   public boolean v() {
      return this.textureId != -1;
   }

   @Override
   public boolean w() {
      return this.status == VideoObject.Status.PREPARED;
   }

   @Override
   public float x() {
      return this.aspectRatio;
   }

   @Override
   public boolean y() {
      return this.mediaPlayer != null;
   }

   @Override
   public void z() {
      // Reattaches the player to the current SurfaceTexture after i() or after c(int) replaced it;
      // it needs a player and does not clear surfaceDetached.
      Surface surface = new Surface((SurfaceTexture)this.surfaceTexture);
      this.mediaPlayer.setSurface(surface);
      surface.release();
   }
}
