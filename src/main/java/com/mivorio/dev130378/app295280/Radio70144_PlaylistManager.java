/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. Every step records a PlaylistStatus both in the status
 * field and in a private preferences file, so the static getStatus and is… helpers can read
 * progress from any context. The playlist loaded or expanded last is kept in the static
 * currentPlaylist, which EXPAND and SAVE then read. CANCEL is caught in onStartCommand on the main
 * thread, where it sets flags that the worker checks between steps.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio70144_PlaylistManager extends IntentService {

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread; status mirrors the last value passed to setStatus
	 * and fills the STATUS extra of outgoing broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store from the latest load or save; a new one replaces it on each call, and cancelling means
     * setting its state field.
     */
    private volatile PlaylistStore playlistStore;
	/**
	 * Builder from the latest EXPAND, checked after build to tell a cancelled expansion from a
	 * finished one.
	 */
	private volatile PlaylistBuilder expander;
	
	/**
	 * Set only by a CANCEL intent and never cleared here, so it holds for the rest of this service
	 * instance's work.
	 */
	private volatile boolean cancelled;

    /**
     * Static, so it outlives each service instance and is shared by every caller in the process.
     */
    private static Playlist currentPlaylist;
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
	public Radio70144_PlaylistManager() {
		super("Radio70144_PlaylistManager");
	}

	/**
	 * Returns the playlist only when the store's load neither failed nor was cancelled and its
	 * timestamp is within maxAgeMillis; otherwise returns null with the reason in status. A
	 * cancelled but not failed load sets no status, leaving LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist (String fileName, long maxAgeMillis) {
		
		Playlist p = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Taken before load, so time spent reading the file does not add to the age.
				// Example: with the default limit of 86,400,000 ms, a timestamp 90,000,000 ms
				// older than this gives STALE, and a timestamp later than this gives a negative
				// age, also STALE.
				long currentTime = System.currentTimeMillis();
				playlistStore.load(this, fileName);
				if ((playlistStore.isCancelled() == false) && (playlistStore.isFailed() == false)) {
					long lastModified = (currentTime - playlistStore.timestamp);
					// a non-positive max age disables the staleness check
					if ((maxAgeMillis > 0) && ((lastModified < 0) || (lastModified > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return p;
		
	}

	/**
	 * Reads what setStatus persisted and returns UNKNOWN when nothing was stored yet; valueOf
	 * would throw IllegalArgumentException on text that is not a PlaylistStatus name, but
	 * setStatus only writes names.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = ctx.getSharedPreferences("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				s = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return s;
	}
	
	/**
	 * Lets other code install a playlist for later EXPAND or SAVE requests without loading a file.
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Needs a playlist and a non-empty file name; a missing one, or an IOException from save, ends
	 * in ERROR_SAVING plus an ERROR broadcast carrying the file name.
	 */
	private void savePlaylist(Playlist plToBeSaved, String fileName) {

        if ((plToBeSaved != null) && (fileName != null) && (!"".equals(fileName))) {

            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(plToBeSaved);
            if (playlistStore == null) {
                return;
            }

            try {
                playlistStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);

                Intent notificationIntent = new Intent();
                notificationIntent.setAction("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_SAVED");
                notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notificationIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(notificationIntent);
                // Returning here keeps a successful save from falling through to the error path
                // below.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);

	}

	/**
	 * commit writes synchronously, so getStatus in other components sees the new value as soon as
	 * this returns, at the cost of disk I/O on the calling thread.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spEditor = sp.edit();
			if (spEditor != null) {
				spEditor.putString("STATUS", s.name());
				spEditor.commit();
			}
		}
	}

	/**
	 * Puts the current status into the broadcast, so each caller sets its failure status first;
	 * file name and playlist id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent notificationIntent = new Intent();
		notificationIntent.setAction("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.ERROR");
		notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notificationIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
		notificationIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
		notificationIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(notificationIntent);
	}
	
	/**
	 * These helpers read the persisted status, so they answer from the preferences file rather
	 * than from any live service instance.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
	    return (getStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled here, so its file can still be written; only a
		// pending or running load is marked cancelled.
		if (!(status == PlaylistStatus.SAVING)) {
			if ((playlistStore != null) && ((playlistStore.isPending()) || (playlistStore.isRunning()))) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.action.LOAD".equals(action)) {

				// Persisted before the extras are checked, so isLoadingOrExpanding turns true as
				// soon as the request starts.
				setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
				// Defaults to one day; a value of zero or less accepts a file of any age.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
				if ((fileName == null) || ("".equals(fileName))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				Playlist p = loadPlaylist(fileName, maxAgeMillis);

				// Any of the three cancel flags turns the result into CANCELLED_LOADING, even when
				// a playlist was read.
				if (!((cancelled) || ((playlistStore != null) && (playlistStore.isCancelled())) || ((expander != null) && (expander.isCancelled())))) {
					if (p != null) {			
						if (p != null) {
            				Intent notificationIntent = new Intent();
            				notificationIntent.setAction("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_LOADED");
            				notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            				// Assigned before the broadcast so a receiver calling
            				// getCurrentPlaylist sees the new playlist; status stays FRESH from
            				// loadPlaylist.
            				currentPlaylist = p;
									notificationIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", fileName);
            					sendBroadcast(notificationIntent);
						}
					} else {
						Intent notificationIntent = new Intent();
						notificationIntent.setAction("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						notificationIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
						notificationIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(notificationIntent);
					}
				} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
				}
			} else if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				Playlist p = null;
				// Expands whatever the last LOAD, EXPAND or setCurrentPlaylist left; without one
				// the request fails at once with neither file name nor id.
				Playlist plToBeExpanded = currentPlaylist;

				if (plToBeExpanded == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				} 
				
				String playlistId = plToBeExpanded.getId();

				// All four ids default to 0, which names no resource, so the caller must supply
				// every one or getStringArray throws Resources.NotFoundException.
				int filesResID = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResID = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResID = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResID = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String fileName = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
				// A missing file name passes this test, since "".equals(null) is false;
				// savePlaylist then rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = ((! "".equals(fileName)) && (intent.getBooleanExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));
				
				if (!(cancelled)) {

					if (plToBeExpanded != null) {

						Resources res = this.getResources();
						if (res != null) {

							expander = new PlaylistBuilder(plToBeExpanded.getId(), plToBeExpanded.getTitle());
							if (expander != null) {

								String[] tFiles = res.getStringArray(filesResID);
								String[] tTitles = res.getStringArray(titlesResID);
								String[] tDescriptions = res.getStringArray(descriptionsResID);
								String[] tTrackTypes = res.getStringArray(trackTypesResID);

								// Seeds the builder with the current playlist's tracks, options,
								// info and attributes, appends tracks from the four resource
								// arrays and builds the result.
								p = expander.withTracks(plToBeExpanded.getTracks()).setOptions(plToBeExpanded.getOptions()).setInfo(plToBeExpanded.getInfo()).setAttributes(plToBeExpanded.getAttributes()).addTracks(tFiles, tTitles, tDescriptions, tTrackTypes).build();

							}
						}
					}

				} else {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, plToBeExpanded.getId());
					return;
				}

				// A cancel during build wins over a returned playlist, so p is dropped and
				// currentPlaylist keeps the unexpanded one.
				if ((expander != null) && (expander.isCancelled())) {	
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;	
				} else if (p != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (p != null) {

	            Intent notificationIntent = new Intent();
	            notificationIntent.setAction("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            currentPlaylist = p;
						notificationIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", p.getId());
	            sendBroadcast(notificationIntent);

					}
					
					// Runs after the EXPANDED broadcast, so receivers get that first and then
					// PLAYLIST_SAVED or an ERROR.
					if (saveAfterExpanding) {
						savePlaylist(p , fileName);
					}
					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

			} else if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.action.SAVE".equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever currentPlaylist holds; with none, savePlaylist reports
				// ERROR_SAVING.
				Playlist plToBeSaved = currentPlaylist;
				String fileName = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");

				savePlaylist(plToBeSaved, fileName);
				
			} else if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
  }


	/**
	 * Called on the main thread before the intent is queued, so a CANCEL can reach work already
	 * running on the worker instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Ending the service runs onDestroy, which marks the store and builder cancelled
				// again if they are still pending or running.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent,flags,startId);
	}

}
