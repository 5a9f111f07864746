/*
 * Serves playlist load, expand and save requests in order on a single background worker. It
 * announces results by broadcast and keeps the latest status in private preferences. ACTION_LOAD,
 * ACTION_EXPAND and ACTION_SAVE go through onHandleIntent. ACTION_CANCEL is acted on in
 * onStartCommand, which sets a flag and cancels the active store or builder. The static
 * currentPlaylist links the requests: a load or expand fills it, and expand and save consume it.
 * setStatus is the single writer of the stored status, which readStatus and its helpers read from
 * other components.
 */
package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio70147_PlaylistManager extends IntentService {

	/**
	 * Volatile because main-thread callbacks mark this store cancelled while the worker uses it. A
	 * new store replaces it for each load and save.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Builder for the expand in progress. It is kept so that cancel requests and onDestroy can
	 * stop it mid-build.
	 */
	private volatile PlaylistBuilder playlistExpander;

	/**
	 * Status last set on this instance. It supplies EXTRA_STATUS in error and not-loaded
	 * broadcasts, and the check that reports a cancel only once.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by any cancel request and never reset, so every later load or expand on this instance
	 * reports as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Shared across service instances. It is the input to expand and save and the output of load
	 * and expand.
	 */
	private static Playlist currentPlaylist = null;

	private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev130378.app295280.Radio70147.PlaylistManager";
	private static final String PLAYLIST_MANAGER_PREFS_STATUS_KEY = "STATUS";


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * UNKNOWN is returned until a status has been stored. A stored name is a constant name written
	 * by setStatus and is converted back with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PLAYLIST_MANAGER_PREFS_STATUS_KEY)) {
			String statusStr = prefs.getString(PLAYLIST_MANAGER_PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusStr);
		}

		return result;

	}

	static boolean isExpanding(ContextWrapper context) {
		return PlaylistStatus.EXPANDING == readStatus(context);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currStatus = readStatus(context);
		return (currStatus == PlaylistStatus.LOADING) || (currStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currStatus = readStatus(context);
		return (currStatus == PlaylistStatus.SAVING) || (currStatus == PlaylistStatus.EXPANDING);
	}

	public Radio70147_PlaylistManager() {
		super("Radio70147_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// While the status is SAVING the store is not touched, so a save can complete. Otherwise a
		// pending or running store is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state=TaskState.CANCELLED;
		}

		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();
			// Handling cancel here lets it act at once from the main thread. In onHandleIntent it
			// would wait behind the request already running.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistStore != null) {
					playlistStore.state=TaskState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				stopSelf();

			}
		}
		// The cancel intent still reaches onHandleIntent, which does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the maximum age is 86400000 ms (24 hours). A value of 0 or
				// below disables expiry.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,86400000L);

				// When the filename is missing or empty, no load is tried and ERROR_LOADING is
				// broadcast.
				if ((null != filename) && (!"".equals(filename))) {
					// Cancellation is checked after the load. A playlist read before a cancel
					// arrived is then discarded and CANCELLED_LOADING reported instead.
					Playlist loadedPlaylist = loadPlaylist(filename,maxAge);

					// Check for cancellation of this service, the store or the expander
					if (cancelled || 
							( (playlistStore != null)
									&&  (playlistStore.isCancelled())
							)
							|| ( (playlistExpander != null)
									&&  (playlistExpander.isCancelled())
							)) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {

						if (loadedPlaylist != null) { 

							// Signal that the playlist has been loaded
							Intent signalIntent = new Intent();
							signalIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
							signalIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// currentPlaylist is set before broadcasting, so receivers can read it
							// straight away.
							currentPlaylist = loadedPlaylist;
							signalIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(signalIntent);
						}
					} else {

						// Signal that the playlist load failed
						Intent signalIntent = new Intent();
						signalIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
						signalIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Carries the reason loadPlaylist recorded, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						signalIntent.putExtra(EXTRA_STATUS, status.name());
						signalIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(signalIntent);

					}

				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// If no playlist is held, the request fails with ERROR_EXPANDING and an error
				// broadcast without a playlist id.
				Playlist playlistToExpand = getCurrentPlaylist();

				String playlistId = null;
				Playlist expandedPlaylist = null;
				if (playlistToExpand != null) {

					playlistId = playlistToExpand.getId();
					// These extras name string array resources, and 0 is used when an extra is
					// missing.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);

					// A null filename is not equal to the empty string, so a requested save still
					// runs and then fails in savePlaylist with ERROR_SAVING.
					final boolean saveAfterExpanding = ((!"".equals(filename))
							&&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// Check for cancellation
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
					} else if (playlistToExpand != null) {

						Resources resources = getResources();
						if (resources != null) {

							// The builder takes the held playlist's id, title, description, image,
							// creation date and tracks, then the entries from the four resource
							// arrays.
							playlistExpander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getTitle());

							if (playlistExpander != null) {

								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								expandedPlaylist = 
										playlistExpander.withDescription(playlistToExpand.getDescription())
										.withImage(playlistToExpand.getImage())
										.withCreatedDate(playlistToExpand.getCreatedDate())
										.withTracks(playlistToExpand.getTracks())
										.addTracks(files,titles,descriptions,trackTypes)
										.build();

							}
						}

					}

					// Check whether the expander was cancelled
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported above
					} else if (cancelled || ( (playlistExpander != null) && (playlistExpander.isCancelled()))) {
						// The first branch skips a cancel already reported before the build. This
						// branch reports, once and with the playlist id, a flag set during the
						// build or a cancelled builder.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// The expansion is broadcast before any save, and the save afterwards
						// leaves SAVED or ERROR_SAVING as the final status.
						setStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null) { 

							// Signal that the playlist has been expanded
							Intent signalIntent = new Intent();
							signalIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							signalIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expandedPlaylist;
							signalIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(signalIntent);

							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}

						}


					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves the held playlist. A null playlist or a missing name ends in ERROR_SAVING.
				final Playlist playlistToSave = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlistToSave, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Produces a playlist only for a file that loaded without being cancelled or failing and is
	 * not older than maxAge. Every other path returns null. A cancelled store leaves the status at
	 * LOADING for the caller to report; the other paths record their own status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;

		playlistStore = new PlaylistStore();


		if (playlistStore != null) {

			try {

				// Taking the time before the read keeps the read time out of the age.
				long now = System.currentTimeMillis();

				playlistStore.load(this,filename);

				if (!(playlistStore.isCancelled()) && !(playlistStore.isFailed())) {

					long age = now - playlistStore.timestamp;

					// Example: maxAge 3600000 and a file stored 7200000 ms ago gives an age over
					// the limit, so the status becomes STALE and null is returned. A negative age,
					// from a timestamp ahead of now, is also treated as expired.
					boolean expired = (maxAge > 0) && ((age < 0) || (age > maxAge));

					if (expired) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				// The playlist file has not been saved yet
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}

		return result;
	}

	/**
	 * Saves through a fresh store and broadcasts SAVED with the filename. A null playlist, a null
	 * or empty filename, or an IOException leads to ERROR_SAVING and an error broadcast instead.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if ((null != playlistToSave) && (null != filename) && (!"".equals(filename))) {

			setStatus(PlaylistStatus.SAVING);

			// Stored in the field so cancel requests and onDestroy act on the store performing
			// this save.
			playlistStore = new PlaylistStore(playlistToSave);

			if (playlistStore == null) {
				return;
			}

			try {
				playlistStore.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				// Signal that the playlist has been saved
				Intent signalIntent = new Intent();
				signalIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
				signalIntent.addCategory(Intent.CATEGORY_DEFAULT);

				signalIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(signalIntent);
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);

	}


	/**
	 * The field is updated before the preference, and commit writes synchronously. Anything
	 * reading the status after the next broadcast therefore gets the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// Persist the status so it can be read by readStatus()

		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {

				prefsEditor.putString(PLAYLIST_MANAGER_PREFS_STATUS_KEY, status.name());
				prefsEditor.commit();
			}
		}

	}

	/**
	 * EXTRA_STATUS comes from the status field, so the status must be set before this call. The
	 * optional extras are included only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent signalIntent = new Intent();
		signalIntent.setAction(ACTION_BROADCAST_ERROR);
		signalIntent.addCategory(Intent.CATEGORY_DEFAULT);

		signalIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) signalIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId!=null) signalIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		sendBroadcast(signalIntent);

	}


	private static final String PACKAGE_NAME = "com.mivorio.dev130378.app295280";

	//
	// Intent actions/broadcasting
	//

	public static final String ACTION_BROADCAST_ERROR = PACKAGE_NAME + ".Radio70147.PlaylistManager.broadcast.ERROR";
	/**
	 * Every broadcast action adds CATEGORY_DEFAULT, which receiver filters must therefore include
	 * alongside these exact strings.
	 */
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED= PACKAGE_NAME + ".Radio70147.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".Radio70147.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".Radio70147.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".Radio70147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	//
	// Intent actions (start)
	//

	public static final String ACTION_LOAD = PACKAGE_NAME + ".Radio70147.PlaylistManager.action.LOAD";
	/**
	 * ACTION_CANCEL takes effect in onStartCommand, while the other start actions run in
	 * onHandleIntent.
	 */
	public static final String ACTION_SAVE = PACKAGE_NAME + ".Radio70147.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = PACKAGE_NAME + ".Radio70147.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = PACKAGE_NAME + ".Radio70147.PlaylistManager.action.CANCEL";

	//
	// Intent extras
	//

	public static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
	/**
	 * Holds a PlaylistStatus constant name, the same form that readStatus parses from preferences.
	 */
	public static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS= PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

}
