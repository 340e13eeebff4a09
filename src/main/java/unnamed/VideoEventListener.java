/*
 * Declares the callbacks for one video's life: it is prepared, delivers frame textures, loops,
 * stops or fails.
 */
package unnamed;

/**
 * Video events that VideoPlayerManager reports to the AR engine, each with the video's id.
 */
public interface VideoEventListener {
    void onPrepared(long id);

    void onVideoFrame(long id, int textureId, float aspectRatio, float[] matrix);

    void onVideoStopped(long id);

    void onVideoLooped(long id, int loopsRemaining);

    void onError(long id, String message);
}
