package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL is
 * handled in onStartCommand on the calling thread, so it can reach a job that is already running.
 * Each step is mirrored to shared preferences so other components can poll it through readStatus.
 */
public class Radio52828_PlaylistManager extends IntentService {

	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 * Nothing resets it, so once set it applies to every later job of this instance.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistStore playlistStorage;
	private volatile PlaylistBuilder playlistExpander;

	// Status of the PlaylistManager
	private volatile PlaylistStatus status;
	
	/**
	 * Static so it outlives a single service instance. The worker replaces it only after a
	 * successful LOAD or EXPAND; setCurrentPlaylist can also replace it.
	 */
	private static Playlist currentPlaylist;

	public Radio52828_PlaylistManager() {
		super("Radio52828_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Writes the status to a shared preferences variable. This enable us to share
	 * the current status with all components.
	 *
	 */
	private void setStatus(PlaylistStatus statusParam) {
		status = statusParam;
		// The preferences name must match the one in readStatus. commit() writes synchronously, so
		// a reader sees the new value once this returns.
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", statusParam.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the shared preferences variable containing the current status value.
	 * 
	 * @param context 
	 *            Context to use for the shared preferences operation.
	 * @return Current playlist status
	 * 
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored text is not a current
				// constant name. The default only matters when the key is absent.
				result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * Broadcasts the current error status and optionally a filename and playlist id.
	 * 
	 * @param filename 
	 *            Name of the playlist file, or null
	 * @param playlistID
	 *            Playlist id, or null
	 * 
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the in-memory status, so callers must call setStatus before broadcastError.
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(intent);
	}

	/**
	 * Returns true if the status is EXPANDING
	 * 
	 * @param context 
	 *            Context to use for the shared preferences operation.
	 * 
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true is the status is LOADING or EXPANDING
	 * 
	 * @param context 
	 *            Context to use for the shared preferences operation.
	 * 
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true is the status is SAVING or EXPANDING
	 * 
	 * @param context 
	 *            Context to use for the shared preferences operation.
	 * 
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Set the current playlist.
	 * 
	 * @param playlist 
	 *            Playlist to be set.
	 * 
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio52828_PlaylistManager.currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		// A running save is left to finish; only loads and expansions are cancelled on destroy.
		if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
			playlistStorage.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Loads the playlist from the given file. Returns null if it is older than the given
	 * maximum age (when that is positive), if loading failed or was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		Playlist result = null;

		playlistStorage = new PlaylistStore();
		try {
			if (playlistStorage != null) {
				long startTimeMillisecs = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				// A cancelled load that throws nothing returns null and leaves the status at LOADING.
				if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
					// Example: started at 10,000,000 with a stored timestamp of 9,000,000 gives an
					// age of 1,000,000 ms. Against the one-day default of 86,400,000 ms that is
					// fresh. A negative age (timestamp in the future) counts as stale. A maximum
					// of 0 or less turns the check off.
					long ageInMillisecs = startTimeMillisecs - playlistStorage.timestamp;
					// Check if stale
					if (maxAgeInMillisecs > 0L &&
						(ageInMillisecs < 0 || ageInMillisecs > maxAgeInMillisecs)) {
						// Discard
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStorage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}

	/**
	 * Writes the playlist to the designated file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		// A null playlist, or a null or empty filename, goes straight to ERROR_SAVING plus an
		// error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// While the status is SAVING, onDestroy does not cancel the store.
			setStatus(PlaylistStatus.SAVING);
			playlistStorage = new PlaylistStore(playlist);

			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					saved = true;
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Called when an intent is received by the service. Handles the LOAD, EXPAND
	 * and SAVE actions.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
				// The default is 24 * 3600 * 1000 = 86,400,000 ms, one day.
				long maxAgeInMillisecs = intent.getLongExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
					// Do not report LOADED if the operation was cancelled by a client
					if (cancelled || 
						(playlistStorage != null && playlistStorage.isCancelled()) || 
						(playlistExpander != null && playlistExpander.isCancelled())) {
						// Because cancelled is never cleared, a load that finished before a CANCEL
						// arrived is still reported as cancelled here.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent i = new Intent();
								i.setAction("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(i);
							}
						} else {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// This carries why nothing was loaded: STALE, NOT_FOUND,
							// or ERROR_LOADING.
							i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				// The id is taken before playlist may be set to null, so the error broadcasts
				// below can still name it.
				String playlistID = (playlist != null ? playlist.getId() : null);
				if (playlist != null) {
					int filesARRid = 0, titlesARRid = 0, descrARRid = 0, trackTypesARRid = 0;
					String[] filesArray = null, titlesArray = null, descrArray = null, trackTypesArray = null;
					// Get resources to expand the playlist
					filesARRid = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesARRid = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", 0);
					descrARRid = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesARRid = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// If saving is required, get the name of the destination file
					String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty check, so saving can be requested with no
					// name. savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
	
					if (cancelled){ // The operation has been cancelled?
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (playlistExpander != null) {
								filesArray = res.getStringArray(filesARRid);
								titlesArray = res.getStringArray(titlesARRid);
								descrArray = res.getStringArray(descrARRid);
								trackTypesArray = res.getStringArray(trackTypesARRid);
								playlist = playlistExpander.withDescription(playlist.getDescription())
										.withAuthor(playlist.getAuthor())
										.withImage(playlist.getImage())
										.setCategory(playlist.getCategory())
										.addTracks(filesArray, titlesArray, descrArray, trackTypesArray)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// Checked after build because the expander may be cancelled from
					// onStartCommand or onDestroy while it runs. Cancellation wins over any
					// result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one only on this success
							// path.
							currentPlaylist = playlist;
							i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(i);
						}
						// The save starts after the EXPANDED broadcast, so the status moves on to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.action.SAVE".equals(action)) {
				// With no current playlist, savePlaylist turns this into ERROR_SAVING at once.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}	
		}
	}

	/**
	 * Called on each intent. If a CANCEL intent is sent, the playlist manager cancels
	 * pending or running operations and stops itself.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle the cancellation of all operations in the PlaylistManager
		if (intent != null && "com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Runs before the intent is queued, so a job already on the worker sees the flag and
			// the cancelled store or expander.
			cancelled = true;
			if (playlistStorage != null) {
				playlistStorage.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}


}
