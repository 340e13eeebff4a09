package unnamed;

public interface PlaybackListener {

	/**
	 * Playback state callbacks: ready, paused and stopped.
	 */
	public void onReady();

	public void onPause();

	public void onStop();


}
