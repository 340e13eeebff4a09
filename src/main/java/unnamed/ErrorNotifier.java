/*
 * Runnable posted to the UI thread that forwards a player error to the manager's listener, joining
 * both error codes as "what, extra".
 */
package unnamed;

class ErrorNotifier implements Runnable{
	final PlayErrorListener listener;
	final int what;
	final int extra;

	ErrorNotifier(PlayErrorListener listener, int what, int extra){
		this.listener = listener;		
		this.what = what;
		this.extra = extra;
	}

	public void run() {
		listener.task.manager.listener.onSoundError(listener.task.path, listener.task.id, what + ", " + extra);
	}

}
