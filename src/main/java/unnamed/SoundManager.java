package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * here we manage MediaPlayer objects
 */
public class SoundManager {

	final Activity activity;
	private final SoundListener callback;

	// maps sound ids to MediaPlayers
	final Map<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();

	// pool of mediaplayers
	final MediaPlayer[] playerPool = new MediaPlayer[15];

	// pool tracking
	final List<Integer> freeIndices = new ArrayList<Integer>();

	// a counter for identifiying the loaded sounds
	private int nextId = 0;

	// sound ids per path, used to stop all sounds of a path
	final Map<String, List<Integer>> idsByPath = new HashMap<String, List<Integer>>();

	// cached files on disc by url
	final Map<String, String> cachedFiles = Collections.synchronizedMap(new HashMap<String, String>());

	// ids of sounds currently playing, used to pause and resume all
	final List<Integer> activeIds = new ArrayList<Integer>();

	// never start too many loading tasks
	private final List<Runnable> pendingTasks = new ArrayList<Runnable>();
	/**
	 * Counts load threads started by schedule. Every load runnable must call onLoadFinished once,
	 * on success or failure.
	 */
	private Integer runningLoads = 0;

	// loops remaining per sound id
	private final HashMap<Integer, Integer> loopsRemaining = new HashMap<Integer, Integer>();

	/**
	 * Tracks loop counts and frees pool slots, then forwards to callback, which may be null.
	 */
	final SoundListener listener = new SoundListener() {
		public void onSoundLooped(String uri, int actionId, int loopsRemaining) {
			synchronized (SoundManager.this.loopsRemaining) {
				if (SoundManager.this.loopsRemaining.containsKey(actionId)) {
					SoundManager.this.loopsRemaining.remove(actionId);
				}
				// Only counts above zero are stored, so after the last pass there is no entry and
				// the count reads 0.
				if (loopsRemaining > 0) {
					SoundManager.this.loopsRemaining.put(actionId, Integer.valueOf(loopsRemaining));
				}
			}
			if(callback!=null)callback.onSoundLooped(uri, actionId, loopsRemaining);
		}
		public void onSoundError(String uri, int actionId, String errorDescription) {
			if(callback!=null)callback.onSoundError(uri, actionId, errorDescription);
		}
		public void onSoundFinishedLoading(String uri) {
			if(callback!=null)	callback.onSoundFinishedLoading(uri);
		}
		public void onSoundFinishedPlaying(String uri, int actionId, int soundObjectId) {
			// Example: playLooped(p, 3) reports 2 on the first start. Each finish frees its slot
			// and restarts with the stored count, and the third finish reports finished.
			boolean hasLoops = hasLoopsRemaining(actionId);
			synchronized (freeIndices) {
				freeIndices.add(soundObjectId);//clear for further use
			}
			if(hasLoops){
				int loops = getLoopsRemaining(actionId);
				// Each repeat is a new sound with a new id. soundObjectId here is the pool slot
				// index passed by CompletionNotifier.
				startPlay(uri, loops);
			}else{
				if(callback!=null)callback.onSoundFinishedPlaying(uri, actionId, soundObjectId);	
			}
		}
	};

	public SoundManager(Activity activity, SoundListener callback){
		this.activity = activity;
		this.callback = callback;
		// Every pool slot starts free; PlayTask creates each MediaPlayer on first use.
		for (int i = 0; i < playerPool.length; i++) {
			freeIndices.add(i);
		}		
	}
	
	static InputStream openUrlStream(Context cx, String url) throws IOException{
		boolean isLocal = url.contains("/android_asset/");
		if(isLocal){
			String path = url.substring(url.indexOf("/android_asset/")+ "/android_asset/".length());
			return cx.getAssets().open(path);
		}else{
			return new URL(url).openStream();
		}
	}


	// action applied to the player of a sound id
	abstract static class PlayerAction {
		private PlayerAction() {}

		protected abstract void apply(MediaPlayer player);
	}

	// runs the action on the player of the given id, if there is one
	private void withPlayer(final int id, PlayerAction action) {
		synchronized (players) {
			MediaPlayer player = players.get(id);
			if (player != null) {
				action.apply(player);
			}
		}
	}

	private void schedule(Runnable runnable) {
		synchronized (pendingTasks) {
			// At most four loads run at once, since counts 0 to 3 still start a thread. Later ones
			// wait in pendingTasks in arrival order.
			if (runningLoads > 3) {
				pendingTasks.add(runnable);
			} else {
				runningLoads++;
				new Thread(runnable).start();
			}
		}
	}

	/**
	 * 
	 * starts playing a sound in a new thread
	 * 
	 * @param path a file path (either a http:// or the "/android_asset/" prefix)
	 * @return the id of the started sound
	 */
	private synchronized int startPlay(final String path, final int loops) {
		// Synchronized so ids are unique; the first id is 1. Playback is not throttled by
		// schedule.
		Integer soundObjectId = ++nextId;
		PlayTask task=new PlayTask(this, path, loops,soundObjectId);
		new Thread(task).start();
		return soundObjectId;
	}

	private void onLoadFinished() {
		synchronized (pendingTasks) {
			runningLoads--;
			if (pendingTasks.size() > 0) {
				Runnable runnable = pendingTasks.get(0);
				runningLoads++;
				new Thread(runnable).start();
				pendingTasks.remove(0);
			}
		}
	}

	private boolean hasLoopsRemaining(int jsId) {
		return getLoopsRemaining(jsId) > 0;
	}

	/**
	 * Returns 0 for ids with no stored count.
	 */
	private int getLoopsRemaining(int jsId) {
		if (loopsRemaining != null && loopsRemaining.containsKey(jsId)) {
			return loopsRemaining.get(jsId);
		} else {
			return 0;
		}
	}

	private static final String LOCAL_PREFIX = "/android_asset/";

	public static String stripAssetPrefix(String path) {
		String correctedPath = path;
		boolean isLocal = path.contains(LOCAL_PREFIX);
		if (isLocal) {
			int start = path.indexOf(LOCAL_PREFIX) + LOCAL_PREFIX.length();
			correctedPath = path.substring(start);
		}
		return correctedPath;
	}

	public void pause(){
		pauseAll();
	}

	public void resume(){
		resumeAll();
	}


	public int play(String path) {
		return startPlay(path, 1);
	}

	/**
	 * A negative times loops in the player until stopped; 0 and 1 both play once.
	 */
	public int playLooped(final String path, final int times) {
		return startPlay(path, times);
	}

	public void resumeAll() {
		synchronized (players) {
			// Only ids still in activeIds are resumed; completed or failed sounds have been
			// removed from it.
			for (Integer id : activeIds) {
				MediaPlayer player = players.get(id);
				if (player != null && !player.isPlaying()) {
					player.start();
				}
			}
		}
	}

	/**
	 * Drops the id from players, so later pause or resume calls on that id do nothing, and gives
	 * its pool slot back.
	 */
	public void stop(final int id) {
		withPlayer(id, new PlayerAction() {
			@Override
			protected void apply(MediaPlayer player) {
				if (player.isPlaying()) {
					player.stop();
				}
				synchronized (players) {
					players.remove(id);
					synchronized (freeIndices) {
						freeIndices.add(Arrays.asList(playerPool).indexOf(player));
					}
				}
			}
		});
	}

	public void pauseAll() {
		synchronized (players) {
			for (Integer id : activeIds) {
				MediaPlayer player = players.get(id);
				if (player != null && player.isPlaying()) {
					player.pause();
				}
			}
		}
	}

	public void pause(int jsSoundID) {
		withPlayer(jsSoundID, new PlayerAction() {
			@Override
			protected void apply(MediaPlayer player) {
				if (player.isPlaying()) {
					player.pause();
				}
			}
		});
	}

	/**
	 * Afterwards the free list is empty, so any later play fails with "Too many mediaplayers in
	 * use".
	 */
	public void release() {
		if (playerPool != null) {
			synchronized (playerPool) {
				for (MediaPlayer player : playerPool) {
					if (player != null) {
						if (player.isPlaying()) {
							player.stop();
						}
						player.release();
					}
				}
			}
		}

		if(players!=null){
			synchronized (players) {
				players.clear();
			}
		}

		if(freeIndices!=null){
			synchronized (freeIndices) {
				freeIndices.clear();
			}
		}
	}

	public void resume(int jsSoundID) {
		withPlayer(jsSoundID, new PlayerAction() {
			@Override
			protected void apply(MediaPlayer player) {
				if (!player.isPlaying()) {
					player.start();
				}
			}
		});
	}

	/**
	 * reset returns each player of the path to idle and its slot to the pool; the path's id list
	 * is dropped afterwards.
	 */
	public void stopSound(final String path) {
		synchronized (players) {
			if (idsByPath != null && idsByPath.containsKey(path) && idsByPath.get(path) != null) {
				for (Integer id : idsByPath.get(path)) {
					MediaPlayer player = players.get(id);
					if (player != null) {
						if (player.isPlaying()) {
							player.stop();
						}
						player.reset();
						players.remove(id);
						synchronized (freeIndices) {
							freeIndices.add(Arrays.asList(playerPool).indexOf(player));
						}
					}
				}
				idsByPath.remove(path);
			}
		}
	}

	/**
	 * Downloads to a new cache file of its own. PlayTask prefers that file when given the same
	 * path string.
	 */
	public synchronized void load(final String path) {
		schedule(new Runnable() {
			public void run() {
				try {
					/* for storing the sound */
					File parentDir = ArchitectUtils.getTmpCacheDir(SoundManager.this.activity);
					File tmp = File.createTempFile("sound", ".tmp", parentDir);
					URL url = new URL(path);
					FileUtils.download(url, tmp, SoundManager.this.activity);
					String localSound=tmp.getAbsolutePath();
					cachedFiles.put(path, localSound);
					listener.onSoundFinishedLoading(path);
				} catch (Exception e) {
					listener.onSoundError(path, -1, e.getMessage());
				}
				// Outside the try, so the load slot is released on failure as well as on success.
				onLoadFinished();
			}
		});
	}

	public void destroy() {
		release();
	}
}
