/*
 * After preparation, m() marks the video prepared and seeks to its saved position. The frame is
 * reported with width over height (1920/1080 gives about 1.78) and no matrix, and onPrepared is
 * reported only when o() is false.
 */
package unnamed;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
   final PrepareTask task;

   PreparedListener(PrepareTask task) {
      this.task = task;
   }

   @Override
   public void onPrepared(MediaPlayer player) {
      this.task.video.m();
      if(this.task.video.n() >= 0) {
         float aspectRatio = (float)player.getVideoWidth() / (float)player.getVideoHeight();
         this.task.manager.callback.onVideoFrame(this.task.video.k(), this.task.video.p(), aspectRatio, null);
      }

      if(!this.task.video.o()) {
         this.task.manager.callback.onPrepared(this.task.video.k());
      }

   }
}
