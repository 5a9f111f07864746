/*
 * Loads, expands and saves a playlist as queued intent actions on a background worker, and reports
 * each outcome by broadcast. LOAD reads a stored playlist, rejects it when it is older than a
 * maximum age, and publishes it in the static current playlist. EXPAND rebuilds that playlist with
 * tracks taken from four string-array resources and can then save it. SAVE writes the current
 * playlist to a file. Each status change is committed to a private preferences file, so the static
 * query methods can report progress to other components. CANCEL is handled at once in
 * onStartCommand by setting flags that the worker checks.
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

public class Radio40971_PlaylistManager extends IntentService
{
    /**
     * Shared by all instances and by callers of the static accessors; within onHandleIntent it is
     * replaced only by a successful, uncancelled LOAD or EXPAND.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written from onStartCommand on the main thread and read on the worker thread, hence
     * volatile; nothing in this class clears it, so once set, later LOADs handled by this instance
     * end as CANCELLED_LOADING.
     */
    private volatile boolean cancelled;
	/**
	 * Store and builder of the task in progress, kept in fields so the main thread can cancel
	 * them.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * In-memory copy of the last status given to setStatus, read for broadcast extras and by
	 * onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio40971_PlaylistManager() 
    {
        super("Radio40971_PlaylistManager");
    }
            
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the load neither fails nor is cancelled and its
     * timestamp is within playlistDuration milliseconds of now; otherwise it returns null with a
     * status giving the reason. A playlistDuration of zero or less turns the age check off. A
     * store that is cancelled without failing leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long playlistDuration)
    {
    	// This local shadows the static field of the same name, so loading never publishes the
    	// result; onHandleIntent does that.
    	Playlist currentPlaylist = null;
    	playlistStore = new PlaylistStore();
    	if (playlistStore != null)
    	{
    		try
    		{
    			long now = System.currentTimeMillis();
    			playlistStore.load(this, filename);
    			if (!playlistStore.isCancelled() && !playlistStore.isFailed()) 
    			{
    		        long age = now - playlistStore.timestamp;
    		        // Example: now 1,000,000 and timestamp 900,000 give an age of 100,000, well
    		        // inside the 86,400,000 default, so the result is FRESH. A timestamp later
    		        // than now gives a negative age, which also counts as STALE.
    		        if (playlistDuration > 0 && (age < 0 || age > playlistDuration)) 
    		        {
    		            setStatus(PlaylistStatus.STALE);
    		        } 
    		        else 
    		        {
    		            currentPlaylist = playlistStore.getPlaylist(this);
    		            setStatus(PlaylistStatus.FRESH);
    		        }
    		    }
    			else if (playlistStore.isFailed())
    			{
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		}
    		catch (FileNotFoundException ex)
    		{
    			// Handled by return value (null).
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException ex)
    		{	
    			ex.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	return currentPlaylist;
    }

    /**
     * Reads the status last committed by setStatus, so any component with a Context can poll
     * progress. Returns UNKNOWN when nothing was ever stored.
     */
    static PlaylistStatus loadStatus(ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;

    	SharedPreferences prefs = 
    		context.getSharedPreferences("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager", Context.MODE_PRIVATE);
    		
    	if (prefs != null && prefs.contains("STATUS"))
    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	
    	return status;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED with the file name; a null playlist, a
     * null or empty name, or an IOException each end in ERROR_SAVING plus an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
    	boolean success = false;
    	if (playlist != null && filename != null && !"".equals(filename))
    	{
    		setStatus(PlaylistStatus.SAVING);
    		playlistStore = new PlaylistStore(playlist);
    		if (playlistStore != null)
    		{
    			try
    			{
    				playlistStore.save(this, filename);
    				setStatus(PlaylistStatus.SAVED);
    				Intent broadcastIntent = new Intent();
    				broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_SAVED");
    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    				broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
    	            sendBroadcast(broadcastIntent);
    	        	success = true;
    			}
    			catch (IOException ex)
    			{
    				ex.printStackTrace();
    			}
    		}
    	}

    	if (!success)
    	{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
    	}    		
    }
    
    /**
     * commit() writes synchronously, so a loadStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
    	status = newStatus;
    	
		SharedPreferences prefs = 
			getSharedPreferences("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}    	
    }

    /**
     * Receivers must treat the filename and id extras as optional, since each is added only when
     * non-null.
     */
    private void broadcastError(String filename, String podcastId)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());		
		if (filename != null)
			broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);		
		if (podcastId != null)
			broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", podcastId);		        
        sendBroadcast(broadcastIntent);
    }

    /**
     * These read the persisted status, not the instance field, so a value committed earlier is
     * still reported after the service stops, until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper context)
    {
    	return loadStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = loadStatus(context);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = loadStatus(context);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate()
    {
    	super.onCreate(); 
    }
 
    /**
     * Cancels a running load store and expander when the service is destroyed. Setting the store's
     * state field to CANCELLED is how a store is cancelled here, while the builder has its own
     * cancel().
     */
    @Override
    public void onDestroy()
    {
    	// Don't cancel a save.
    	//
    	if (status != PlaylistStatus.SAVING)
    	{
    		if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
    			playlistStore.state = TaskState.CANCELLED;
    	}
    	if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
    		playlistExpander.cancel();
    	
    	super.onDestroy();
    }
    
	/**
	 * Runs on the IntentService worker thread, one intent at a time; null intents and unknown
	 * actions do nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{		
        if (intent != null) 
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.action.LOAD".equals(action)) 
            {
            	setStatus(PlaylistStatus.LOADING);

            	// Load playlist from filesystem
            	//            	
                Playlist playlist = null;
                String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME"); 
            	long maxAge =
            		intent.getLongExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
            	
            	// Validate parameters
            	//
            	if (filename != null && !"".equals(filename))
            	{
            		playlist = loadPlaylist(filename, maxAge);
            		// Cancellation may come from the flag, from the store, or from a builder left
            		// behind by an earlier EXPAND; any of them sends control to CANCELLED_LOADING
            		// instead of publishing.
            		if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) &&
            			                (playlistExpander == null || !playlistExpander.isCancelled()))
            		{
            			if (playlist != null)
            			{
            				// Send broadcast to inform receivers
            				//                        	            	
		                    if (playlist != null)
		                    {
		    					Intent broadcastIntent = new Intent();
		    					broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    			        currentPlaylist = playlist;
		    					broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
		    		            sendBroadcast(broadcastIntent);
		                    }
            			}
		                else
		                {
		                	// Send broadcast to inform receivers
		                	//                	
					        Intent broadcastIntent = new Intent();
					        broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        // Carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
					        broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
					        broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
		                	sendBroadcast(broadcastIntent);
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
            		// A null or empty filename lands here; the ERROR broadcast then has no
            		// filename extra when the name was null.
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}
            } 
            else if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.action.EXPAND".equals(action)) 
            {
            	setStatus(PlaylistStatus.EXPANDING);
            	
                // Works on a snapshot, so a setCurrentPlaylist call during the build does not
                // change which playlist is expanded.
                Playlist playlist = currentPlaylist;
                if (playlist != null)
                {
                	String playlistId = playlist.getId();
                	
                	// Callers must send all four array ids; a missing extra gives 0, which is not
                	// a valid resource id, and getStringArray throws Resources.NotFoundException
                	// for it.
                	int filesRef = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", 0);
                	int titlesRef = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", 0);
                	int descriptionsRef = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                	int trackTypesRef = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);                	
                	// A null filename passes the empty-string test below, so with
                	// SAVE_AFTER_EXPANDING true it reaches savePlaylist and ends in ERROR_SAVING.
                	String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
                	
                    // If filename is empty don't save
                	//
                    boolean saveAfterExpanding = "".equals(filename) ? false : 
                    	intent.getBooleanExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // The flag is checked once, before building; a cancel that arrives during the
                    // build is seen through playlistExpander.isCancelled() afterwards.
                    if (cancelled)
                    {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlist.getId());                		            		
                    }
                    else if (playlist != null)
                    {
	                	Resources res = getResources();
	                	if (res != null)
	                	{
	                		playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
	                		if (playlistExpander != null)
	                		{
	                        	String[] files = res.getStringArray(filesRef);                        	                        	
	                        	String[] titles = res.getStringArray(titlesRef);                        	
	                        	String[] descriptions = res.getStringArray(descriptionsRef);                        	
	                        	String[] trackTypes = res.getStringArray(trackTypesRef);
	                        	// Only the id and title go to the constructor; the rest of the
	                        	// header is copied through the chained calls, and the tracks come
	                        	// only from the four arrays.
	                        	expandedPlaylist = playlistExpander
	                        		.withDescription(playlist.getDescription())
	                        		.setLink(playlist.getLink())
	                        		.withImage(playlist.getImage())
	                        		.setCategory(playlist.getCategory())
	                        		.addTracks(files, titles, descriptions, trackTypes)
	                        		.build();
	                		}
	                	}                
                    }

                	// A builder cancelled during the build takes precedence over any result it
                	// returned, so a cancelled expansion is never published.
                	if (playlistExpander != null && playlistExpander.isCancelled())
                	{
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlistId);                		
                	}
                	else    
                	{
	                    if (expandedPlaylist != null)
	                    {
	                    	// The current playlist is replaced before any save, so a save after
	                    	// expanding writes the expanded version and moves the status on to
	                    	// SAVING, then SAVED or ERROR_SAVING.
	                    	setStatus(PlaylistStatus.EXPANDED);
	                        if (expandedPlaylist != null)
	                        {
			                    Intent broadcastIntent = new Intent();
			                    broadcastIntent.setAction("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                    currentPlaylist = expandedPlaylist;
			                    broadcastIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
			                    sendBroadcast(broadcastIntent);
			                }
	                    		
	                        if (saveAfterExpanding)
	                        {
	                        	savePlaylist(expandedPlaylist, filename);	                            
	                        }	                            
	                    }
	                    else if (!cancelled)
	                    {
                			// Reached only when not cancelled, so a run that already broadcast
                			// CANCELLED_EXPANDING does not also send ERROR_EXPANDING.
                			setStatus(PlaylistStatus.ERROR_EXPANDING);
                			broadcastError(null, playlistId);                		
	                    }
                	}                		
                }
            	else
            	{
        			// With no current playlist there is nothing to expand; the ERROR broadcast
        			// carries neither filename nor id.
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);                		
            	}                
            }
            else if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.action.SAVE".equals(action)) 
            {
            	setStatus(PlaylistStatus.SAVING);

            	// Saves whatever the static field holds when this intent reaches the front of the
            	// queue, which may be the result of an earlier EXPAND.
            	savePlaylist(currentPlaylist, (String)intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.action.CANCEL".equals(action)) 
            {
            	// No action required.
            }
        }
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL reaches work
	 * already running instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			// Handle immediate action.
			// Any other actions will require a call to onHandleIntent, 
			// which involves queueing the work and handling it in the background.
			//
			if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.action.CANCEL".equals(action)) 
            {				
            	// Setting cancel flag will halt any processing in background thread.
            	//
				cancelled = true;
				if (playlistStore != null)
					playlistStore.state = TaskState.CANCELLED;
            	if (playlistExpander != null)
            		playlistExpander.cancel();
				// stopSelf() asks the system to stop the service, which leads to onDestroy
				// cancelling anything still pending or running.
				stopSelf();
            }
		}
		
		return super.onStartCommand(intent, flags, startId);
	}	
	
}
