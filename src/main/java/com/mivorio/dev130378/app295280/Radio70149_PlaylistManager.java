/*
 * Handles LOAD, EXPAND and SAVE intents for a playlist on the IntentService worker thread in
 * arrival order, while CANCEL intents act at once on the main thread. Progress is written through
 * setStatus to a private preferences file that the static getStatus family reads. Results go out
 * as broadcasts carrying the status, filename or playlist id. LOAD fills the static current
 * playlist, EXPAND rebuilds it with tracks from string-array resources, and SAVE writes it to a
 * file, so all three share that field. The store and builder in use sit in volatile fields that
 * the cancel path and onDestroy mark as cancelled.
 */
package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio70149_PlaylistManager extends IntentService {

    /**
     * Preferences file whose STATUS entry mirrors the status field. getStatus reads it by this
     * name from any context.
     */
    private static final String TAG_PLAYLIST_MANAGER = "com.mivorio.dev130378.app295280.Radio70149.PlaylistManager";
    private static final String TAG_PLAYLIST_MANAGER_STATUS = "STATUS";

    /**
     * One playlist shared by all instances in the process. It survives the service being stopped,
     * so a later EXPAND or SAVE can use what an earlier LOAD left here.
     */
    private static Playlist currentPlaylist;

	private volatile PlaylistStore playlistStore;
	/**
	 * Keeps the last builder for this instance. The LOAD check, onStartCommand and onDestroy still
	 * consult it after its EXPAND has finished.
	 */
	private volatile PlaylistBuilder expander;
	
	private volatile boolean cancelled; 
	/**
	 * Starts as UNKNOWN, matching what getStatus returns before anything is stored. It is volatile
	 * because onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio70149_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio70149_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

	/**
	 * Returns UNKNOWN when the preferences hold no status; otherwise returns the constant whose
	 * name setStatus stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(TAG_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (prefs!=null && prefs.contains(TAG_PLAYLIST_MANAGER_STATUS))
		{
			retVal = PlaylistStatus.valueOf(prefs.getString(TAG_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return retVal;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Three outcomes: a fresh file returns the playlist with status FRESH, while a stale, missing
	 * or unreadable file returns null with STALE, NOT_FOUND or ERROR_LOADING left in status for
	 * the caller's PLAYLIST_NOT_LOADED broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		Playlist retVal=null;
		
		playlistStore = new PlaylistStore();
		if (playlistStore!=null)
		{
			try {
				long sysTimeMs = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// If the store reports cancelled or failed, ERROR_LOADING is set here; a cancelled
				// load is then reported as CANCELLED_LOADING by the caller.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					long fileAgeMs = sysTimeMs-playlistStore.timestamp;
					// For example, with maxAgeMs 600000 and a store timestamp 120000 ms before
					// sysTimeMs, fileAgeMs is 120000 and the playlist is returned. With a
					// timestamp 700000 ms back the status is STALE and null is returned. A
					// maxAgeMs of 0 accepts any age.
					if (maxAgeMs <= 0 || (fileAgeMs >= 0 && fileAgeMs <= maxAgeMs))
					{
						retVal = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}		
		
		return retVal;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist!=null && filename!=null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			// Replaces the field, so onDestroy's SAVING test protects this store and a CANCEL
			// marks this store.
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore!=null)
			{
				try {
					playlistStore.save(this, filename);
					// SAVED is stored before PLAYLIST_SAVED goes out, so a receiver polling
					// getStatus sees the finished state.
					setStatus(PlaylistStatus.SAVED);

                    Intent playlistSavedIntent = new Intent();
                    playlistSavedIntent.setAction("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistSavedIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(playlistSavedIntent);
				} catch (IOException e) {
					e.printStackTrace();
            		setStatus(PlaylistStatus.ERROR_SAVING);
            		broadcastError(filename, null);
				}
			}
		}
		else
		{
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
		}
	}

	/**
	 * Called only from the worker thread, where the synchronous commit below can block without
	 * holding up the main thread.
	 */
	private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(TAG_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (prefs!=null)
        {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor!=null)
            {
                prefEditor.putString(TAG_PLAYLIST_MANAGER_STATUS, status.name());
                prefEditor.commit();
            }
        }
    }
	
	/**
	 * Sends ERROR with the status field as STATUS, so the caller must set the failure status
	 * first. A null filename or id leaves its extra out, so an expansion error, for example,
	 * carries only STATUS and PLAYLIST_ID.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
        if (filename!=null)
        {
        	errorIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId!=null)
        {
        	errorIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }
	
	@Override
	public void onCreate() {
	    super.onCreate();
	} 
	 
	@Override
	public void onDestroy() {
		// Skips the store while status is SAVING so a write is not interrupted. Otherwise a store
		// or builder that is still pending or running is marked cancelled.
		if (status!=PlaylistStatus.SAVING && playlistStore!=null && 
			(playlistStore.isPending() || playlistStore.isRunning()))
		{
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander!=null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

        super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.action.CANCEL".equals(action))
			{
				// Stays true for the rest of this instance, so the worker treats the current
				// request as cancelled when it next checks.
				cancelled = true;
				if (playlistStore!=null)
				{
					playlistStore.state = TaskState.CANCELLED; 
				}
				if (expander!=null)
				{
					expander.cancel();
				}
				// Stops the service immediately. The CANCEL intent is still handed to super and
				// queued, and onHandleIntent does nothing with it.
				stopSelf();
			}
		}	

	    return super.onStartCommand(intent, flags, startId);
	}

    /**
     *  The IntentService calls this method from the default worker thread with
     *  the intent that started the service. When this method returns, IntentService stops the service, as appropriate.
     */
	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent!=null) 
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.action.LOAD".equals(action))
            {
            	setStatus(PlaylistStatus.LOADING);

            	String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
            	// Defaults to 86400000 ms, one day, when the intent sets no maximum age.
            	long maxAgeMs = intent.getLongExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
        		if (filename!=null && !"".equals(filename))
        		{
            		Playlist playlist = loadPlaylist(filename, maxAgeMs);
        			// A cancel during the load turns any outcome, even a fresh playlist, into
        			// CANCELLED_LOADING with an error broadcast naming the file.
        			if (!cancelled && (playlistStore==null || !playlistStore.isCancelled()) 
        							&& (expander==null || !expander.isCancelled()))
        			{
	        			if (playlist!=null)
	        			{
		                	if (playlist!=null)
		                	{
		                        Intent playlistLoadedIntent = new Intent();
		                        playlistLoadedIntent.setAction("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.broadcast.PLAYLIST_LOADED");
		                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting so receivers find the new playlist
                                // through getCurrentPlaylist.
                                currentPlaylist = playlist;
		        				playlistLoadedIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
		        				sendBroadcast(playlistLoadedIntent);
		                	}
	        			}
	        			else
	        			{
	                        Intent resourceNotLoadedIntent = new Intent();
	                        resourceNotLoadedIntent.setAction("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                        resourceNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        resourceNotLoadedIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
	                        resourceNotLoadedIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
	                    	sendBroadcast(resourceNotLoadedIntent);
	        			}
        			}
        			else
        			{
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
        			}
        		}
        		else
        		{
            		// For a null or empty filename, ERROR_LOADING is reported without touching
            		// storage.
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
        		}
            }
            else if ("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.action.EXPAND".equals(action))
    		{
            	// Set first so isExpanding and the combined checks report true during the build.
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist initialPlaylist = getCurrentPlaylist();
        		if (initialPlaylist!=null)
        		{
            		// Taken before building so the error broadcasts can name the source playlist.
            		String playlistId = initialPlaylist.getId();
        			int filesResId = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", 0);
        			int titlesResId = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", 0);
        			int descriptionsResId = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        			int typesResId = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        			String expandedPlaylistFilename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
        			// Saving needs the SAVE_AFTER_EXPANDING extra set to true and a filename that
        			// is not empty. A null filename passes this test and later fails in
        			// savePlaylist as ERROR_SAVING.
        			boolean saveAfterExpansion = (!"".equals(expandedPlaylistFilename)
        					&& intent.getBooleanExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));        			

        			Playlist expandedPlaylist = null;
		        	// A cancel already received skips the build entirely and reports
		        	// CANCELLED_EXPANDING with the playlist id.
		        	if (cancelled)
		        	{
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, initialPlaylist.getId());
		        	}
		        	else
		        	{
            			if (initialPlaylist!=null)
		            	{
		            		Resources res = getResources();
		            		if (res!=null)
		            		{
		            			// Put in the field before build so a CANCEL or onDestroy on the
		            			// main thread can cancel it.
		            			expander = new PlaylistBuilder(initialPlaylist.getId(), initialPlaylist.getTitle());
		            			if (expander!=null)
		            			{
			                		String[] filenames = res.getStringArray(filesResId);
			                		String[] titles = res.getStringArray(titlesResId);
			                		String[] descriptions = res.getStringArray(descriptionsResId);
			                		String[] trackTypes = res.getStringArray(typesResId);
			                		// The builder starts from the initial playlist's id and title,
			                		// takes its description, image, author and tracks, and then
			                		// adds the tracks from the four resource arrays.
			                		expandedPlaylist = expander.withDescription(initialPlaylist.getDescription()).withImage(initialPlaylist.getImage()).
			                								   withAuthor(initialPlaylist.getAuthor()).withTracks(initialPlaylist.getTracks()).
			                								   addTracks(filenames, titles, descriptions, trackTypes).build();
		            			}
		            		}
		            	}		        		
		        	}

		        	// Catches a cancel that reached the builder while build ran. It takes
		        	// precedence over any playlist build returned, which is then not published.
		        	if (expander!=null && expander.isCancelled())
		        	{
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlistId);
		        	}
		        	else if (expandedPlaylist!=null)
			        {
                        // EXPANDED precedes the broadcast and any save, and the save can move the
                        // status on to SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist!=null)
	                	{
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
	        				playlistExpandedIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());              	
	        				sendBroadcast(playlistExpandedIntent);
	                	}
		        		
                        if (saveAfterExpansion)
                        {
                        	// Saved synchronously on the worker thread
                			savePlaylist(expandedPlaylist, expandedPlaylistFilename);
                		}
			        }
			        else if (!cancelled)
			        {
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistId);
			        }
        		}
        		else
        		{
	        		// With no current playlist to expand, the error carries neither a filename nor
	        		// an id.
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
        		}
    		}
    	    else if ("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.action.SAVE".equals(action)) 
    	    {
    	    	// SAVE uses the playlist that is current when this intent reaches the worker. The
    	    	// status is set to SAVING here and again inside savePlaylist.
    	    	setStatus(PlaylistStatus.SAVING);
    	    	savePlaylist(Radio70149_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME"));
    	    }
    	    else if ("com.mivorio.dev130378.app295280.Radio70149.PlaylistManager.action.CANCEL".equals(action)) 
    	    {
    	    	// Cancellation is handled in onStartCommand
    	    }
        }
    }
}
