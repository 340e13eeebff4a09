/*
 * Handles a MediaPlayer error for the task's video: marks it ERROR through j(), logs a readable
 * message and hands that message to the callback. The extra code is described only on API 17 and
 * later. Returning true marks the error handled, so the completion listener is not called.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

class ErrorListener implements MediaPlayer.OnErrorListener {
   final PrepareTask task;

   ErrorListener(PrepareTask task) {
      this.task = task;
   }

   @Override
   public boolean onError(MediaPlayer player, int what, int extra) {
      this.task.video.j();
      String message;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         message = "Error while loading the video. (" + this.task.manager.describeMediaError(what) + " " + this.task.manager.describeExtraError(extra) + " )";
      } else {
         message = "Error while loading the video. (" + this.task.manager.describeMediaError(what) + ")";
      }

      Log.e(VideoPlayerManager.LOG_TAG, message);
      this.task.manager.callback.onError(this.task.video.k(), message);
      return true;
   }
}
