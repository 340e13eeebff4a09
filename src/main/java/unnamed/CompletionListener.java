/*
 * Forwards a MediaPlayer completion to the activity's UI thread, where CompletionRunnable replays
 * or reports a stop.
 */
package unnamed;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
   final PrepareTask task;

   CompletionListener(PrepareTask task) {
      this.task = task;
   }

   @Override
   public void onCompletion(MediaPlayer player) {
      this.task.manager.activity.runOnUiThread(new CompletionRunnable(this));
   }
}
