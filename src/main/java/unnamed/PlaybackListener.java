package unnamed;

public interface PlaybackListener {

	/**
	 * Engine callbacks: ready, each frame on the GL thread, and stopped.
	 */
	public void onReady();

	public void onDrawFrame();

	public void onStop();


}
