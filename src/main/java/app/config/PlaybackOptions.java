/*
 * Constructs playback options from an audio flag and a volume string.
 */
package app.config;

public class PlaybackOptions {
	public PlaybackOptions(final boolean audio, final String volume) {
	}
}
