/*
 * Relays a finished playback to the manager's internal listener on the UI thread, passing the
 * path, sound id and pool slot index.
 */
package unnamed;

class CompletionNotifier implements Runnable{
	final PlayCompletionListener listener;

	CompletionNotifier(PlayCompletionListener listener){
		this.listener = listener;
	}

	public void run() {
		listener.task.manager.listener.onSoundFinishedPlaying(listener.task.path, listener.task.id, listener.playerIndex);
	}
}
