/*
 * Runs on its own thread from VideoPlayerManager.startPreparing and builds a fresh MediaPlayer for
 * one video unless the manager is destroyed. The three listeners keep this task to reach the
 * manager and video. u() first drops any earlier player, and a(activity, player) sets the source
 * and starts asynchronous preparation. Exceptions are logged and reported by video id.
 */
package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

import com.evvivo.architect.abstraction.video.VideoObject;

class PrepareTask implements Runnable {
   final VideoPlayerManager manager;
   final VideoObject video;

   PrepareTask(VideoPlayerManager manager, VideoObject video) {
      this.manager = manager;
      this.video = video;
   }

   @Override
   public void run() {
      if(!this.manager.destroyed) {
         try {
            this.video.u();
            MediaPlayer player = new MediaPlayer();
            player.setOnErrorListener(new ErrorListener(this));
            player.setOnCompletionListener(new CompletionListener(this));
            player.setOnPreparedListener(new PreparedListener(this));
            this.video.a(this.manager.activity, player);
         } catch (Exception e) {
            e.printStackTrace();
            Log.e(VideoPlayerManager.LOG_TAG, "Exception when playing video " + e.getMessage());
            this.manager.callback.onError(this.video.k(), "General error while preparing video");
         }
      }

   }
}
