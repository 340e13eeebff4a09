package unnamed;

/**
 * Receives sound events; actionId is the id from play, or -1 for load errors.
 */
public interface SoundListener {

	/**
	 * called when a sound starts playing, with the loops still remaining
	 */
	void onSoundLooped(String uri, int actionId, int loopsRemaining);

	/**
	 * called when a sound encountered an error
	 */
	void onSoundError(String uri, int actionId, String errorDescription);

	/**
	 * called when a sound has finished loading
	 */
	void onSoundFinishedLoading(String uri);

	/**
	 * called when a sound is finished playing
	 */
	void onSoundFinishedPlaying(String uri, int actionId, int soundObjectId);

}
