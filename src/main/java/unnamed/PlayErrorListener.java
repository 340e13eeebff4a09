/*
 * On a player error, unregisters the task's id, returns its pool slot, resets the player and
 * reports the error on the UI thread.
 */
package unnamed;

import android.media.MediaPlayer;

class PlayErrorListener implements MediaPlayer.OnErrorListener{

	final PlayTask task;
	final Integer playerIndex;

	PlayErrorListener(PlayTask task, Integer playerIndex){
		this.task = task;
		this.playerIndex = playerIndex;
	}

	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		synchronized (task.manager.players) {
			task.manager.players.remove(task.id);
		}
		synchronized (task.manager.activeIds) {
			task.manager.activeIds.remove(task.id);
			synchronized (task.manager.freeIndices) {
				task.manager.freeIndices.add(playerIndex);
			}
			mp.reset();
			task.manager.activity.runOnUiThread(new ErrorNotifier(this, what, extra));
			// Returning true marks the error as handled, so the player does not also call its
			// completion listener.
			return true;
		}
	}
}
