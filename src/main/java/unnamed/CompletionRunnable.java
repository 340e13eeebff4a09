/*
 * Runs on the UI thread after a play ends: a remaining count of 2 stops and replays, storing 1,
 * then 0. At 0 the started flag that startPlayback sets is cleared and the stop reported.
 */
package unnamed;

class CompletionRunnable implements Runnable {
   final CompletionListener listener;

   CompletionRunnable(CompletionListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      int remaining = this.listener.task.video.l();
      if(remaining != 0) {
         this.listener.task.video.a();
         this.listener.task.manager.startPlayback(this.listener.task.video, remaining);
      } else {
         this.listener.task.video.a(false);
         this.listener.task.manager.callback.onVideoStopped(this.listener.task.video.k());
      }
   }
}
