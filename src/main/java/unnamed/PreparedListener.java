package unnamed;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
   final PrepareTask task;

   PreparedListener(PrepareTask task) {
      this.task = task;
   }

   /**
    * Moves the video to prepared and seeks to its saved position before anything is reported.
    */
   @Override
   public void onPrepared(MediaPlayer player) {
      this.task.video.m();
      // The first frame event carries the aspect ratio from the player's video size and no
      // transform matrix.
      if(this.task.video.n() >= 0) {
         VideoEventListener listener = this.task.manager.callback;
         long id = this.task.video.k();
         int textureId = this.task.video.p();
         float aspectRatio = (float)player.getVideoWidth() / (float)player.getVideoHeight();
         listener.onVideoFrame(id, textureId, aspectRatio, (float[])null);
      }

      // Only videos not set to auto-start report onPrepared.
      if(!this.task.video.o()) {
         this.task.manager.callback.onPrepared(this.task.video.k());
      }

   }
}
