/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * Cancel requests are caught in onStartCommand on the main thread, so they can reach a task that
 * is already running. The playlist last loaded or expanded lives in a static field shared with the
 * static getter and setter, so an expand request needs a prior load or setCurrentPlaylist call.
 * setStatus records progress both in a field and in private shared preferences, which readStatus
 * and the status checks read. Outcomes go out as default-category broadcasts that carry the file
 * name, the playlist id or the status name.
 */
package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio70151_PlaylistManager extends IntentService {

	/**
	 * Store for the load or save in progress, replaced on each call. It is volatile because the
	 * main thread flags it in onStartCommand and onDestroy while the worker thread uses it.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Builder for the latest expand request. The main thread may call cancel() on it while the
	 * worker builds, and it stays set after the request ends.
	 */
	private volatile PlaylistBuilder playlistExpander;
	// Current playlist
	private static Playlist currentPlaylist;
	// Preferences keys and variables
	private static final String PM_PREFS_NAME = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager";
	private static final String PM_STATUS_PREFS_KEY = "STATUS";
	/**
	 * Last status this instance set. broadcastError and the not-loaded broadcast send its name, so
	 * every status must be set before its broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set to true only by a cancel request and never cleared, so in this instance every later load
	 * is reported as cancelled and every later expand stops early.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The platform creates the service through this no-argument constructor, and the name labels
	 * the worker thread.
	 */
	public Radio70151_PlaylistManager() {
		super("Radio70151_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Set task state variable to avoid further processing
		if (status != PlaylistStatus.SAVING) {
			// While the status is SAVING the store is left untouched, so only a pending or running
			// load store is flagged.
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) playlistExpander.cancel();
		
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect at once
	 * instead of waiting behind the running task.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Manage cancelling a background task that is running
		handleCheckCancelled(intent);			
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Handle incoming request
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				final String srcPath = intent
						.getStringExtra(EXTRA_FILENAME);
				// A missing extra defaults to one day (86,400,000 ms). A value of zero or less
				// turns off the staleness check in loadPlaylist.
				final long maxPlaylistFileAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MS, MILLISECS_IN_A_DAY);
				// Load the playlist
				if (srcPath == null || "".equals(srcPath)) {
					// A null or empty path fails before any store is created. A null path leaves
					// the file name out of the error broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(srcPath, null);
				} else {
					// loadPlaylist leaves its outcome in status (FRESH, STALE, NOT_FOUND or
					// ERROR_LOADING) and returns the store's playlist only on the FRESH path.
					final Playlist playlist = loadPlaylist(srcPath,
							maxPlaylistFileAge);
					// Fire the loaded or not loaded message
					if (cancelled || (playlistStore != null && playlistStore.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// A cancel seen anywhere overrides the status that loadPlaylist set: the
						// flag, the store, or a builder left over from an earlier expand. The
						// result is then dropped, and currentPlaylist stays as it was.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(srcPath, null);
					} else {
						// A null result carries its reason in the status extra.
						if (playlist == null) {
							// Broadcast PLAYLIST_NOT_LOADED event
							final Intent msgIntent = new Intent();
							// For example, a file older than the maximum age leaves STALE, so
							// receivers get PLAYLIST_NOT_LOADED with status "STALE" and the path.
							msgIntent
									.setAction(BROADCAST_PLAYLIST_NOT_LOADED_ACTION);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							msgIntent.putExtra(EXTRA_STATUS, status.name());
							msgIntent.putExtra(EXTRA_FILENAME, srcPath);
							sendBroadcast(msgIntent);
						} else {
							// Broadcast PLAYLIST_LOADED event
							if (playlist != null) {
								// The playlist becomes the static current one before the
								// broadcast, so a receiver can read it at once or send an expand
								// request.
								final Intent msgIntent = new Intent();
								msgIntent
										.setAction(BROADCAST_PLAYLIST_LOADED_ACTION);
								msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Store current playlist as in-memory static
								Radio70151_PlaylistManager.currentPlaylist = playlist;
								// Add attributes to the intent
								msgIntent.putExtra(EXTRA_FILENAME, srcPath);
								sendBroadcast(msgIntent);
							}
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPANDING is persisted first, so isExpanding and the combined checks report it
				// while the builder runs.
				setStatus(PlaylistStatus.EXPANDING);
				// The reference is copied once, so a setCurrentPlaylist call during this request
				// does not change what gets expanded.
				final Playlist curPlaylist = Radio70151_PlaylistManager.currentPlaylist;
				Playlist expPlaylist = null;
				// Without a current playlist the error broadcast carries neither a path nor an id.
				if (curPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// Store playlist id
					final String playlistId = curPlaylist.getId();
					// Extract extras from intent
					final int audioFilesResId = intent.getIntExtra(
							EXTRA_AUDIO_FILES_RES_ID, 0);
					// Each resource id defaults to 0 when its extra is missing. The four string
					// arrays supply the file names, titles, descriptions and types passed to
					// addTracks.
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String dstPath = intent.getStringExtra(EXTRA_FILENAME);
					// A save needs both the flag and a destination that is not empty. An empty
					// destination gives false whatever the flag. A null destination passes this
					// test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(dstPath) ? intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
							: false;
					// Get resources for the application
					if (cancelled) {
						// A cancel that arrives before the builder exists ends the request here,
						// with no save.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, curPlaylist.getId());						
						return;
					} else if (curPlaylist != null) {
						final Resources appResources = getResources();
						if (appResources != null) {
							// Build playlist object and make playlist available
							playlistExpander = new PlaylistBuilder(
									curPlaylist.getId(), curPlaylist.getTitle());
							// The builder goes into the field before any work starts, so a cancel
							// or onDestroy can reach it. It starts from the current id and title,
							// copies the tracks, author, description and image, then appends the
							// tracks from the resource arrays.
							if (playlistExpander != null) {
								// Read the track data from the resource arrays
								final String[] mp3Filenames = appResources
										.getStringArray(audioFilesResId);
								final String[] trackTitles = appResources
										.getStringArray(titlesResId);
								final String[] trackDescs = appResources
										.getStringArray(descriptionsResId);
								final String[] trackTypes = appResources
										.getStringArray(trackTypesResId);
								// Build the expanded playlist
								expPlaylist = playlistExpander
										.withTracks(curPlaylist.getTracks())
										.withAuthor(curPlaylist.getAuthor())
										.withDescription(curPlaylist.getDescription())
										.withImage(curPlaylist.getImage())
										.addTracks(mp3Filenames, trackTitles, trackDescs,
												trackTypes).build();
							}
						}
					}
					// Fire error or success messages based on results
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Cancellation is checked before the result, so a builder cancelled
						// mid-build reports CANCELLED_EXPANDING and the unexpanded playlist stays
						// current.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expPlaylist == null) {
						// This case also covers getResources returning null, where no build ran.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// EXPANDED is set before any save. A save then moves the status on to
						// SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast the success message
						if (expPlaylist != null) {
							// The expanded playlist replaces the static one before receivers hear
							// of it, and only its id is sent.
							final Intent msgIntent = new Intent();
							msgIntent
									.setAction(BROADCAST_PLAYLIST_EXPANDED_ACTION);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Store expanded playlist as in-memory static object
							Radio70151_PlaylistManager.currentPlaylist = expPlaylist;
							// Add attributes to the intent
							msgIntent.putExtra(EXTRA_PLAYLIST_ID,
									expPlaylist.getId());
							sendBroadcast(msgIntent);
						}

						// Store the expanded play list in persistent data store if
						// chosen
						if (saveAfterExpanding) {
							// The save runs on the same worker thread, so it finishes before the
							// next queued request starts.
							savePlaylist(expPlaylist, dstPath);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is persisted before validation, so the status checks report the save from
				// the moment the request is picked up.
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds. If it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(Radio70151_PlaylistManager.currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// No operation - remaining code is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Only the action is checked. A cancel flags the current store and builder whatever they are
	 * doing, then stops the service, which leads to onDestroy.
	 */
	private void handleCheckCancelled(Intent intent) {
		if (intent == null) return;
		else {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				stopSelf();
			}
		}
	}

	/**
	 * commit() writes synchronously on the calling thread, so readStatus called right after sees
	 * the new value, and the value outlives this instance.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Serialize status to local, private storage shared preferences
		final SharedPreferences storedPrefs = getSharedPreferences(
				PM_PREFS_NAME, 
				Context.MODE_PRIVATE);
		if (storedPrefs != null) {
			final SharedPreferences.Editor editor = storedPrefs.edit();
			if (editor != null) {
				editor.putString(PM_STATUS_PREFS_KEY, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns null when the file is missing, unreadable, stale, cancelled or failed. If cancelled,
	 * the status is left unchanged.
	 */
	private Playlist loadPlaylist(String srcPath, long maxPlaylistFileAge) {
		// Load playlist from the saved store
		Playlist playlist = null;
		// Each load gets a new store in the field, so a cancel reaches only the current load.
		playlistStore = new PlaylistStore();
		if (playlistStore == null) {
			// Cannot proceed with attempt to load from store
		} else {
			try {
				// Load the playlist if it was last updated recently enough
				final long currentTimeMillis = System.currentTimeMillis();
				// The time is sampled before loading, so the age is measured from when loading
				// began. A cancelled store leaves the status at LOADING for the caller to
				// override.
				playlistStore.load(this, srcPath);
				if (playlistStore.isCancelled() || playlistStore.isFailed()) {
					// Cancelled or error occurred
					if (playlistStore.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// For example, with a maximum of 86,400,000 ms and a timestamp 90,000,000 ms
					// old, the age exceeds the maximum and the status is STALE. A timestamp in the
					// future gives a negative age, which is also STALE.
					final long playListFileAge = currentTimeMillis
							- playlistStore.timestamp;
					if (maxPlaylistFileAge > 0
							&& (playListFileAge < 0 || playListFileAge > maxPlaylistFileAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Load it
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException one, because FileNotFoundException
				// is a subclass and would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist or a null or empty path fails with ERROR_SAVING. Otherwise a new store wraps
	 * the playlist and replaces any store already in the field.
	 */
	private void savePlaylist(Playlist toPlaylist, String dstPath) {
		// Save the new playlist in persistent storage
		if (toPlaylist == null || dstPath == null || "".equals(dstPath)) {
			// Cannot proceed with attempt to save to store
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(dstPath, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(toPlaylist);
			if (playlistStore == null) {
				// Cannot proceed with attempt to save to store
			} else {
				try {
					// save returning normally counts as success. SAVED is persisted before the
					// broadcast, so receivers already read SAVED.
					playlistStore.save(this, dstPath);
					// Broadcast playlist saved message
					setStatus(PlaylistStatus.SAVED);
					final Intent msgIntent = new Intent();
					msgIntent.setAction(BROADCAST_PLAYLIST_SAVED_ACTION);
					msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
					msgIntent.putExtra(EXTRA_FILENAME, dstPath);
					sendBroadcast(msgIntent);
				} catch (IOException e) {
					e.printStackTrace();
					// On failure the error broadcast carries ERROR_SAVING and the path.
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(dstPath, null);
				}
			}
		}
	}

	/**
	 * Receivers tell the failing step apart by the status name, for example CANCELLED_LOADING or
	 * ERROR_SAVING. The path and id are added only when non-null.
	 */
	private void broadcastError(String path, String playlistId) {
		// Broadcast the error message
		final Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_ERROR_ACTION);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_STATUS, status.name());
		if (path != null) {
			msgIntent.putExtra(EXTRA_FILENAME, path);
		}
		if (playlistId != null) {
			msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(msgIntent);
	}

	/**
	 * These checks read the persisted status rather than the field, so any component with a
	 * context can call them without a service instance.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);		
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);			
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);		
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);			
	}

	/**
	 * Returns UNKNOWN when the key was never written. Otherwise the stored name is mapped back
	 * with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// De-serialize the status from local, private app storage
		final SharedPreferences storedPrefs = wrapper.getSharedPreferences(
				PM_PREFS_NAME, 
				Context.MODE_PRIVATE);
		if (storedPrefs != null && storedPrefs.contains(PM_STATUS_PREFS_KEY)) {
			status = PlaylistStatus.valueOf(storedPrefs.getString(
					PM_STATUS_PREFS_KEY, 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Null until a load, expand or setCurrentPlaylist stores a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		Playlist result = null;
		result = Radio70151_PlaylistManager.currentPlaylist;
		return result;
	}

	/**
	 * Supplies the playlist that the next expand or save request will use.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio70151_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * 24*60*60*1000 = 86,400,000, which fits in int arithmetic before it is widened to long.
	 */
	private static final long MILLISECS_IN_A_DAY = 24 * 60 * 60 * 1000;
	/**
	 * Request and broadcast actions carry this service's own prefix, while the extra keys use a
	 * prefix without it.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.action.LOAD"; 
	private static final String ACTION_EXPAND = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.action.CANCEL";
	private static final String EXTRA_FILENAME = "com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MS = "com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_AUDIO_FILES_RES_ID = "com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_ERROR_ACTION = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED_ACTION = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED_ACTION = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED_ACTION = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED_ACTION = "com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_SAVED";
}
