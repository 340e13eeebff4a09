/*
 * Full-screen activity that plays one video described by intent extras, with a tap-toggled
 * MediaController. onCreate reads the extras, onResume builds the view tree and registers for
 * surface callbacks, surfaceCreated prepares the MediaPlayer asynchronously, and onPrepared wires
 * the controller and starts playback. onCompletion replays while plays remain, otherwise finishes.
 * onPause saves the position, releases the player and drops the views, so the next onResume
 * rebuilds everything. uiLock guards the controller and playerLock guards the player.
 */
package app.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.concurrent.locks.ReentrantLock;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	/**
	 * The dialog cannot be cancelled; its only button removes the dialog under the given id and
	 * finishes the activity, ending playback after an error.
	 */
	public static Dialog createErrorDialog(final int nDialogId, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Sorry. Could not load video file or stream.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, int id) {
				if (activity != null) {
					activity.removeDialog(nDialogId);
					activity.finish();
				}
			}
		});

		return builder.create();
	}

	/**
	 * Only checked for null in createVideoView.
	 */
	private String mediaType;

	private String mediaUri;

	/**
	 * Negative turns on looping, zero plays once, and a positive count plays that many times. A
	 * missing extra reads as 0.
	 */
	private int playTimes;

	/**
	 * Example with playTimes 2: the first start drops it to 1, the first completion restarts and
	 * drops it to 0, and the second completion finishes.
	 */
	private int remainingPlays;

	/**
	 * Both locks are created in onCreate and set to null in onDestroy.
	 */
	private ReentrantLock uiLock;

	private ReentrantLock playerLock;

	/**
	 * Non-null means the view tree exists, so createVideoView does nothing; clearViews resets it.
	 */
	private VideoView videoView = null;

	private ProgressBar progressBar;

	private MediaPlayer mediaPlayer = null;

	private MediaController mediaController;

	private GestureDetector gestureDetector;

	private SurfaceHolder surfaceHolder;

	/**
	 * Set in onPause and applied once right after start, so a recreated player resumes near where
	 * the last one stopped.
	 */
	private int seekPosition = 0;

	/**
	 * Handed to the controller in onPrepared; every call checks for null because releasePlayer
	 * nulls the player while the controller may still query it.
	 */
	private final MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		@Override
		public int getAudioSessionId() {
			return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
		}

		@Override
		public int getBufferPercentage() {
			// Always reports fully buffered.
			return 100;
		}

		@Override
		public int getCurrentPosition() {
			return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
		}

		@Override
		public int getDuration() {
			return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
		}

		@Override
		public boolean isPlaying() {
			return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
		}

		@Override
		public void pause() {
			if (mediaPlayer != null)
				mediaPlayer.pause();
		}

		@Override
		public void seekTo(final int i) {
			if (mediaPlayer != null)
				mediaPlayer.seekTo(i);
		}

		@Override
		public void start() {
			if (mediaPlayer != null)
				mediaPlayer.start();
		}
	};

	private SimpleOnGestureListener gestureListener;

	private void createVideoView() {

		if (videoView != null) {
			Log.e(TAG, "View already created");
			return;
		}

		// With no source, a text message replaces the video and no surface callback is registered,
		// so no player is ever prepared.
		if (mediaUri == null || mediaType == null) {
			TextView tv = new TextView(this);
			tv.setText("File is not available. Please check data!");
			this.setContentView(tv);
			return;
		}

		try {
			FrameLayout layout = new FrameLayout(this);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			layout.setBackgroundColor(Color.BLACK);
			videoView = new VideoView(this);

			videoView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			layout.addView(videoView);

			LinearLayout pb_layout = new LinearLayout(this);
			pb_layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			progressBar = new ProgressBar(this);
			progressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17f));
			progressBar.setVisibility(View.VISIBLE);

			pb_layout.addView(progressBar);
			layout.addView(pb_layout);

			this.setContentView(layout);

			surfaceHolder = videoView.getHolder();
			// Registering here starts the chain: surfaceCreated calls preparePlayer once the
			// surface exists.
			surfaceHolder.addCallback(this);
		} catch (final Exception e) {
			finish();
		}

	}

	private void preparePlayer() {
		// Returns early so a repeated surfaceCreated never builds a second player.
		if (mediaPlayer != null)
			return;

		playerLock.lock();
		uiLock.lock();
		try {
			mediaPlayer = new MediaPlayer();

			mediaController = new MediaController(this);

			if (mediaUri.contains("/android_asset/")) {
				final AssetFileDescriptor fd = getAssets().openFd(mediaUri.substring(mediaUri.indexOf("/android_asset/") + 15));
				mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else if (mediaUri.startsWith("file://")) {
				mediaUri = mediaUri.substring(7);
				mediaPlayer.setDataSource(mediaUri);
			} else {
				mediaPlayer.setDataSource(mediaUri);
			}

			mediaPlayer.setLooping(playTimes < 0);
			mediaPlayer.setOnPreparedListener(this);
			// On the "Nexus One" model no size listener is set, so the view is never resized
			// there.
			if (!Build.MODEL.equals("Nexus One"))
				mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay(surfaceHolder);
			// Returns at once; onPrepared or onError continues the flow.
			mediaPlayer.prepareAsync();
		} catch (final Exception e) {
			// Both locks are reentrant, so releasePlayer can take them again while this method
			// holds them.
			releasePlayer();
			finish();
		}
		playerLock.unlock();
		uiLock.unlock();
	}

	/**
	 * Called from onPrepared and from onCompletion.
	 */
	private void startPlayback() {
		playerLock.lock();
		try {
			mediaPlayer.start();
			// The saved position is applied once after start and then cleared, so replays start
			// from the beginning.
			if (seekPosition > 0) {
				mediaPlayer.seekTo(seekPosition);
				seekPosition = 0;
			}
		} catch (final Exception e) {
			Log.e(TAG, "Could not start playback");
		}

		// Only positive counts are decremented, even when start threw; zero and negative counts
		// stay unchanged.
		if (playTimes > 0)
			remainingPlays--;

		playerLock.unlock();
	}

	/**
	 * Can be called repeatedly: each part is skipped once its field is null. The two locks are
	 * taken one after the other, never together.
	 */
	private void releasePlayer() {
		uiLock.lock();
		if (mediaController != null) {
			mediaController.removeAllViews();
			mediaController = null;
		}
		uiLock.unlock();

		playerLock.lock();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playerLock.unlock();

	}

	/**
	 * Forces createVideoView to build a fresh view tree on the next onResume.
	 */
	private void clearViews() {
		videoView = null;
		surfaceHolder = null;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		if (remainingPlays > 0) {
			startPlayback();
		} else
			finish();
	}

	/* Instance callbacks */

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before any view or callback can use them.
		uiLock = new ReentrantLock();
		playerLock = new ReentrantLock();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		gestureListener = new SimpleOnGestureListener();
		gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);
		gestureDetector.setOnDoubleTapListener(new OnDoubleTapListener() {

			@Override
			public boolean onDoubleTap(final MotionEvent event) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(final MotionEvent event) {
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(final MotionEvent event) {
				// Returns false while no controller exists, reporting the tap as unhandled.
				uiLock.lock();
				boolean processed = false;
				if (mediaController != null) {
					if (mediaController.isShowing()) {
						mediaController.hide();
					} else {
						mediaController.show();
					}
					processed = true;
				}
				uiLock.unlock();
				return processed;
			}
		});

		final Window window = getWindow();
		// Must come before any content view is set, which first happens in onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			final Bundle bundle = getIntent().getExtras();

			// Missing extras leave the source null, which createVideoView shows as a message.
			if (bundle != null) {
				final String type = bundle.getString("mediatype");
				final String uri = bundle.getString("mediaUri");
				final int playtimes = bundle.getInt("mediaPlayTimes");

				if (type != null)
					mediaType = type;
				if (uri != null)
					mediaUri = uri;

				playTimes = playtimes;
				remainingPlays = playtimes;
			}
		}

		catch (final Exception e) {
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int nDialogId) {
		switch (nDialogId) {
		// The id passed to showDialog by onError.
		case 304:
			return createErrorDialog(nDialogId, this);
		}

		return super.onCreateDialog(nDialogId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs before the locks are nulled because releasePlayer needs them.
		releasePlayer();
		clearViews();
		uiLock = null;
		playerLock = null;
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		// Errors from an older, released player are ignored; returning true marks this one
		// handled.
		if (mp == mediaPlayer) {
			String whatStr = "";
			String extraStr = "";

			// The texts only feed the log line; unknown codes leave them empty.
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				whatStr = "Media player died";
				break;
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				whatStr = "The video is streamed and its container is not valid for progressive playback";
				break;
			default:
				break;
			}

			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				extraStr = "Network error. Wrong filename?";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				extraStr = "Unrecognized video file";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				extraStr = "Videofile not supported";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				extraStr = "Network timed out while streaming video";
				break;
			default:
				break;
			}

			Log.e(TAG, "Error while opening the file for fullscreen. Unloading the media player (" + whatStr + " " + extraStr + " )");
			releasePlayer();

			showDialog(304);
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saved before release so startPlayback on the next player can seek back to it.
		if (mediaPlayer != null)
			seekPosition = mediaPlayer.getCurrentPosition();

		releasePlayer();
		clearViews();
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		uiLock.lock();
		progressBar.setVisibility(View.GONE);
		// Playback starts only if nothing was released or detached meanwhile; otherwise only the
		// spinner is hidden.
		if (mediaController != null && videoView != null && mediaPlayer != null && videoView.getParent() != null) {
			mediaController.setMediaPlayer(playerControl);

			// Anchors to the FrameLayout when the parent is a View, else to the video view itself.
			View anchorView = videoView.getParent() instanceof View ? (View) videoView.getParent() : videoView;
			mediaController.setAnchorView(anchorView);
			videoView.setMediaController(mediaController);
			mediaController.setEnabled(true);
			startPlayback();
			mediaController.show();
		}
		uiLock.unlock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		createVideoView();
	}

	@Override
	protected void onStop() {
		// Finishing here means the activity never survives being hidden, so the saved position
		// only matters between pause and resume.
		finish();
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		// Touches go only to the gesture detector, whose single-tap hook toggles the controller.
		return gestureDetector.onTouchEvent(motionEvent);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
		if (videoView != null) {
			int vWidth = mp.getVideoWidth();
			int vHeight = mp.getVideoHeight();

			float scale;

			// Fits the video to the display width and keeps its aspect ratio: a 1280x720 video on
			// a 1080-wide display gives scale 0.5625 and height 607.
			final int srfcWidth = getWindowManager().getDefaultDisplay().getWidth();
			scale = ((float) vHeight) / ((float) vWidth);

			videoView.getLayoutParams().height = (int) (scale * (float) srfcWidth);
			videoView.getLayoutParams().width = srfcWidth;
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// Runs for each new surface, including after onResume rebuilds the views following
		// onPause.
		preparePlayer();
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
	}

}
