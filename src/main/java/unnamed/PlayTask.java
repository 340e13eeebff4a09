/*
 * Starts one sound on a worker thread. Under the players and freeIndices locks, it claims the
 * first free pool slot and creates or resets that slot's MediaPlayer. It points the player at the
 * cached download for the path, or else at the URL or asset, then prepares and starts it and
 * records the id. Any failure returns the slot and reports the error through the manager's
 * listener.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

class PlayTask implements Runnable{

	final String path;
	final SoundManager manager;
	final Integer id;
	final int loops;

	PlayTask(SoundManager manager, String path, int loops, Integer id){
		this.manager = manager;
		this.path = path;
		this.loops = loops;
		this.id = id;
	}

	public void run() {
		synchronized(manager.players) {
			/*
			 * take the next free MediaPlayer
			 */
			synchronized(manager.freeIndices) {

				Integer playerIndex = null;
				try {
					if (manager.freeIndices.size() > 0) {

						// An empty pool throws at once and lands in the catch below with
						// playerIndex still null, so no slot is given back.
						if (manager.playerPool[manager.freeIndices.get(0)] == null) {
							manager.playerPool[manager.freeIndices.get(0)] = new MediaPlayer();
						} else {
							manager.playerPool[manager.freeIndices.get(0)].reset();
						}

					} else {
						throw new IOException("Too many mediaplayers in use");
					}

					playerIndex = manager.freeIndices.get(0);
					final MediaPlayer player = manager.playerPool[playerIndex];
					// playerIndex is an Integer, so this remove(Object) deletes by value rather
					// than by position.
					manager.freeIndices.remove(playerIndex);

					/*
					 * set Datsource in a safe try catch. 
					 * if any error occurs we can try the simple approach: set datasource to given uri
					 */
					boolean setSourceNormally = false;
					// A failure with the cache file is only logged; the code then falls back to
					// the original path.
					try {
						if (manager.cachedFiles.containsKey(path)) {
							String cachedPath = manager.cachedFiles.get(path);
							File cachedFile = new File(cachedPath);
							if (cachedFile.exists() && cachedFile.isFile()) {
								FileInputStream in = new FileInputStream(cachedFile);
								FileDescriptor fd = in.getFD();
								player.setDataSource(fd);
								in.close();
								setSourceNormally = true;
							}
						}
					} catch (Exception e) {
						Log.e("Acme SDK", "Exception when playing audio");
					}
					/*
					 * fallback for files that are not cached
					 */
					if (!setSourceNormally){
						URL url = new URL(path);
						boolean isLocalFile = ArchitectUtils.isLocalFileUrl(url);
						if (!isLocalFile) {
							player.setDataSource(path);
						} else {
							AssetFileDescriptor fd = manager.activity.getAssets().openFd(SoundManager.stripAssetPrefix(url.toString()));
							player.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
							fd.close();
						}
					}

					// A negative count loops forever inside the player. Otherwise repeats come
					// from restarting the sound: e.g. loops 3 reports 2 remaining here.
					player.setLooping(loops<0);
					player.prepare();
					manager.players.put(id, player);
					if (!manager.idsByPath.containsKey(path)) {
						manager.idsByPath.put(path, new ArrayList<Integer>());
					}
					manager.idsByPath.get(path).add(id);
					player.start();
					if(loops>=0){
						manager.listener.onSoundLooped(path,id, loops-1);
					}
					manager.activeIds.add(id);
					player.setOnErrorListener(new PlayErrorListener(this, playerIndex));
					player.setOnCompletionListener(new PlayCompletionListener(this, playerIndex));
				} catch (Exception e) {
					Log.e("Acme SDK", "Exception when playing audio");
					// a slot taken for a sound that could not start goes back to the pool
					if (playerIndex != null) manager.freeIndices.add(playerIndex);
					manager.listener.onSoundError(path, id, e.getMessage());
				}
			}
		}
	}
}
