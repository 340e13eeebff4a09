package unnamed;

import android.media.MediaPlayer;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener{
	final PlayTask task;
	final Integer playerIndex;

	PlayCompletionListener(PlayTask task, Integer playerIndex){
		this.task = task;
		this.playerIndex = playerIndex;
	}

	/**
	 * The pool slot is not freed here; onSoundFinishedPlaying frees it. The id leaves players
	 * now, so it no longer reaches the slot's next sound.
	 */
	public void onCompletion(final MediaPlayer mp) {
		synchronized(task.manager.players) {
			task.manager.players.remove(task.id);
		}
		synchronized(task.manager.activeIds) {
			task.manager.activeIds.remove(task.id);
			task.manager.activity.runOnUiThread(new CompletionNotifier(this));
		}
	}
}
