/*
 * Handles playlist LOAD, EXPAND and SAVE requests one after another on the IntentService worker
 * thread, broadcasting each result. setStatus mirrors every state change into a field and into
 * private SharedPreferences, which the static readStatus checks poll from elsewhere. A static
 * playlist field carries results from LOAD and EXPAND into later EXPAND and SAVE requests. CANCEL
 * is acted on in onStartCommand on the main thread: it sets a flag, cancels the current store and
 * builder, and stops the service. After building, EXPAND decides between cancelled and expanded
 * from the status field and the builder's state.
 */
package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio52826_PlaylistManager extends IntentService {
	
	/**
	 * One copy for all instances, kept after onDestroy while the process lives. It changes only on
	 * a successful LOAD or EXPAND, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Only CANCEL sets it, and nothing clears it, so every later LOAD or EXPAND on this instance
	 * reports cancellation. Volatile because the main thread writes it and the worker thread reads
	 * it.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value passed to setStatus. Error and NOT_LOADED broadcasts send its name, and onDestroy
	 * checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Held in a field, as is the store below, so a CANCEL or onDestroy can cancel the task in
	 * progress.
	 */
	private volatile PlaylistBuilder playlistExpander;
	private volatile PlaylistStore playlistStore;
	
	public Radio52826_PlaylistManager() {
		super("Radio52826_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back a playlist only when the file loaded and is not too old; otherwise it returns
	 * null with the cause in status. The age is measured from when loading starts. For example,
	 * with maxAgeMillis 86400000 a file written 30 hours ago has diffMillis 108000000 and is
	 * STALE. A negative diff, from a stamp in the future, is also STALE. A maxAgeMillis of 0 or
	 * below skips the age test.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if ( playlistStore != null ) {
			try { 
				final long nowMillis = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// On a cancelled store, status stays at the caller's LOADING and null is returned.
				if (!(playlistStore.isCancelled() || playlistStore.isFailed()) ) {
					final long diffMillis = ( nowMillis - playlistStore.timestamp );
					if ( maxAgeMillis > 0 && ( diffMillis < 0 || diffMillis > maxAgeMillis ) ) {
						setStatus( PlaylistStatus.STALE );
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus( PlaylistStatus.FRESH );
					}
				} else if ( playlistStore.isFailed() ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			} catch (FileNotFoundException e) {
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch (IOException e) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}
	
	/**
	 * UNKNOWN is returned when no status has been stored yet. valueOf throws
	 * IllegalArgumentException if the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev130378.app295280.Radio52826.PlaylistManager", MODE_PRIVATE);
		if ( prefs != null ) {
			if ( prefs.contains("STATUS") ) {
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Nothing is written when the playlist is null or the filename is null or empty; that ends as
	 * ERROR_SAVING with an error broadcast. After a successful save, SAVED is stored before
	 * PLAYLIST_SAVED goes out.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ( playlist != null && filename != null && !"".equals(filename) ) {
			setStatus( PlaylistStatus.SAVING );
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus( PlaylistStatus.SAVED );
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent); 
					
				} catch (IOException e) {
					e.printStackTrace();
					setStatus( PlaylistStatus.ERROR_SAVING );
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The synchronous commit means the stored status is already current when the caller sends its
	 * next broadcast.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app295280.Radio52826.PlaylistManager", MODE_PRIVATE);
		if ( prefs != null ) {
			SharedPreferences.Editor edit = prefs.edit();
			if ( edit != null ) {
				edit.putString("STATUS", newStatus.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * Reports the status field as it stands, so callers set the failure status first. The filename
	 * and id extras are skipped when null.
	 */
	private void broadcastError(String filename, String playlistId) { 
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
		if ( filename != null ) broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
		if ( playlistId != null ) broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent); 	
	}
	
	/**
	 * Reads the persisted status rather than the field, so any component with a context can ask.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {

		// A store is not marked cancelled while SAVING, so a save in progress is not interrupted.
		// The builder is cancelled whenever it is pending or running.
		if ( status != PlaylistStatus.SAVING ) {
			if ( playlistStore != null && ( playlistStore.isPending() || playlistStore.isRunning() ) ) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if ( playlistExpander != null && ( playlistExpander.isPending() || playlistExpander.isRunning() ) ) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if ( "com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.action.LOAD".equals(action) ) {
				// LOADING is persisted before the read, so isLoadingOrExpanding is true during it.
				// Without a MAX_AGE_MILLISECS extra the limit is 86400000 ms.
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if ( filename != null && !"".equals(filename) ) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked once loading returns, so a CANCEL during the load
					// wins over any loaded playlist.
					if ( cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()) ) {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError(filename, null);
					} else {
						if ( playlist != null ) {	
							if ( playlist != null ) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast, so receivers calling
								// getCurrentPlaylist see the loaded playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename); 
								sendBroadcast(broadcastIntent); 
							}
						} else {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries STALE, NOT_FOUND or ERROR_LOADING.
							broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename); 
							sendBroadcast(broadcastIntent); 
						}
					}
				} else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError(filename, null);
				}
				
			} else if ( "com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.action.EXPAND".equals(action) ) {
				
				// With no current playlist the request fails at once as ERROR_EXPANDING, with no
				// id in the broadcast.
				setStatus( PlaylistStatus.EXPANDING );
				final Playlist internalPlaylist = currentPlaylist;
				if ( internalPlaylist != null ) {

					final String playlistId = internalPlaylist.getId();
					// Missing resource id extras default to 0. The ids select the four string
					// arrays used to add tracks.
					final int mp3FilesRes = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", 0);
					final int mp3TitlesRes = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int mp3DescriptionsRes = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int mp3TrackTypesRes = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, because "".equals(null) is false.
					// savePlaylist then reports ERROR_SAVING once PLAYLIST_EXPANDED has been sent.
					final boolean saveAfterExpanding = ( !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) );

					Playlist expandedPlaylist = null;
					
					// A CANCEL seen here skips the build and is broadcast immediately.
					if ( cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError(null, internalPlaylist.getId());
						
					} else {
						
						if ( internalPlaylist != null ) {
							final Resources resources = getResources();
							if ( resources != null ) {
								playlistExpander = new PlaylistBuilder(internalPlaylist.getId(), internalPlaylist.getTitle());
								if ( playlistExpander != null ) {
									final String[] mp3Files = resources.getStringArray( mp3FilesRes );
									final String[] mp3Titles = resources.getStringArray( mp3TitlesRes );
									final String[] mp3Descriptions = resources.getStringArray( mp3DescriptionsRes );
									final String[] mp3TrackTypes = resources.getStringArray( mp3TrackTypesRes );
									// The new playlist keeps the current one's id, title, author,
									// description and image, and its tracks come from the four
									// arrays.
									expandedPlaylist = playlistExpander.withTitle(internalPlaylist.getTitle())
												.withAuthor(internalPlaylist.getAuthor())
												.withDescription(internalPlaylist.getDescription())
												.withImage(internalPlaylist.getImage())
												.addTracks(mp3Files, mp3Titles, mp3Descriptions, mp3TrackTypes)
												.build();
								}
							}
						}
						
					}
					
					// Decided by the status field rather than by the cancelled flag:
					// CANCELLED_EXPANDING here means the pre-build branch already broadcast, so
					// nothing is sent again. After the build, only the builder's own isCancelled
					// marks a cancel.
					if ( status == PlaylistStatus.CANCELLED_EXPANDING ) {
						// Already reported by the check before the build.
					} else if ( ( playlistExpander != null && playlistExpander.isCancelled() ) ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError(null, playlistId);
					} else {
						if ( expandedPlaylist != null ) {
							setStatus( PlaylistStatus.EXPANDED );

							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers and later SAVE requests
							// use the expanded playlist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId()); 
							sendBroadcast(broadcastIntent); 

							// Runs only after the expansion broadcast, so its outcome arrives as a
							// separate broadcast.
							if ( saveAfterExpanding ) savePlaylist(expandedPlaylist, filename);

						} else {
							setStatus( PlaylistStatus.ERROR_EXPANDING );
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError(null, null);
				}
				
			} else if ( "com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.action.SAVE".equals(action) ) {
				// SAVING is stored before savePlaylist runs, so status readers see it at once and
				// onDestroy does not cancel the store.
				setStatus( PlaylistStatus.SAVING );
				final String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
				
			} else if ( "com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.action.CANCEL".equals(action) ) { 
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread before the intent is queued, so a CANCEL can flag work already
		// running on the worker thread. stopSelf leads to onDestroy, and the intent still goes to
		// super.onStartCommand.
		if (intent != null) {
			final String action = intent.getAction();
			
			if ( "com.mivorio.dev130378.app295280.Radio52826.PlaylistManager.action.CANCEL".equals(action) ) { 
				cancelled = true;
				if ( playlistStore != null ) playlistStore.state = TaskState.CANCELLED;
				if ( playlistExpander != null ) playlistExpander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
