/*
 * A list screen for a fixed station playlist that drives a bound AudioService for playback and an
 * AudioCacheService for downloads. onStart binds both services and registers three broadcast
 * receivers, and onStop unbinds and unregisters them. The playlist is either built from
 * string-array resources or, when expandable, obtained from Radio70142_PlaylistManager through
 * LOAD, EXPAND and SAVE intents whose results return through the playlist receiver. Control
 * buttons, list taps, context menu and options menu become service intents or direct calls on the
 * bound services, while service broadcasts keep the buttons, seek bar, time and title in step.
 * Track info is fetched by background tasks started when the progress dialog is prepared, and the
 * track-info dialog's contents survive recreation through the saved instance state.
 */
package com.mivorio.dev130378.app295280;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio70142 extends SherlockListActivity implements
	View.OnClickListener
{
	//----------------------------------------------------------------------
	private static boolean sDebugEnabled = true;

	//----------------------------------------------------------------------
	// Used to share action menu item support.
	private static HomeUpPolicy actionBarHelper = new HomeUpPolicy();

	// Dialogs:
	private static final int DIALOG_DEBUG = 0;
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;
	
	// Our app theme ID:
	int themeId = -1;

	// Play mode:
	private PlaybackMode playerType = PlaybackMode.STREAM;    

	// Our list of available tracks:
	Playlist playlist;
	
	// Frosting layer:
	private ImageView frostingImage;
	
	// Toasts:
	private Toast toast = null;
	
	// Player service:
	AudioService audioService;
	/**
	 * The two connection objects are passed to bindService in onStart and playTrack and to
	 * unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new Radio70142PlaybackServiceConnection(this);
	/**
	 * serviceBinding marks a bind already requested, so onStart does not issue a second
	 * bindService while one is in flight; onStop clears it together with serviceBound.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Null while the cache service is unbound; onStop sets it back to null. The context menu
	 * actions that need it fall back to starting the service with an intent when it is null.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private ServiceConnection cacheConnection = new Radio70142CacheServiceConnection(this);
	
	// Control buttons:
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;  
    
	// Pending UI updates:
	ProgressHelper progressMonitor = new ProgressHelper(new Radio70142BlinkRunnable(this));
	Runnable progressUpdater = new Radio70142ProgressUpdateRunnable(this);
	TextView currentTimeText;
    SeekBar seekBar;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle; it is saved in the instance state and compared with the
	 * no_track string by the receivers.
	 */
	String statusText;
	
	private MenuItem refreshMenuItem;
	/**
	 * Set when progress is requested before the refresh menu item exists, so that
	 * onCreateOptionsMenu can show the spinner later; it is also saved across recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * True for expandable playlists; decides whether the refresh item stays in the options menu.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	boolean needsListRefresh;
	private boolean retainingInstance;
	/**
	 * List scroll state captured in onRestoreInstanceState and applied once in onResume, then
	 * dropped.
	 */
	private Parcelable savedListState;

	// Feature controls:
	private boolean ringtoneEnabled = false; 
	/**
	 * These flags gate which context menu entries are added and which selections act; with these
	 * initial values only sharing through the context menu is enabled.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean showTimeNext = false;
	
	//----------------------------------------------------------------------
	volatile String lastHtml;
	
	//----------------------------------------------------------------------
	LoadTask pendingLoadTask;
	/**
	 * pendingLoadTask holds the running track-info task so onDestroy can cancel it;
	 * pendingInfoTask is cancelled in onStop.
	 */
	private Radio70142CacheSyncTask pendingInfoTask;
	Radio70142CacheSyncTask cacheSyncTask;

	// Track info dialog fields:
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched. It is set before the progress dialog is shown, cleared
	 * when the result is applied, and saved as a Parcelable so a recreated activity knows a fetch
	 * was in progress.
	 */
	AudioItem pendingItem;
	
	// Saved content:
	String trackInfoTitle;
	/**
	 * Dialog contents kept in fields so onSaveInstanceState can restore an open track-info dialog;
	 * setTrackInfo always leaves artist, album and year blank.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	//----------------------------------------------------------------------
	private Radio70142$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only when its field is null, and
	 * unregistered and nulled in onStop, so each is registered at most once at a time.
	 */
	private Radio70142$SetRingtoneReceiver ringtoneReceiver;
	private Radio70142$PlaylistManagerReceiver playlistReceiver;
	
	//----------------------------------------------------------------------
	void applyTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// The pending fetch is cleared before posting, so a later onSaveInstanceState no longer
		// stores pendingItem; the display runs on the main thread through PlaybackStartRunnable.
		pendingLoadTask = null;
		pendingItem = null;		

		if (handler != null)
			handler.post(new PlaybackStartRunnable(this, item, metadata));
	}
	
	// Fills the track info dialog fields from the item and its stream metadata.
	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Only the very object returned by StreamMetadata.empty() counts as empty metadata; that
		// object, or null, gives the bare item title and an empty stream block.
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String newline = System.getProperty("line.separator");
			
			// With a song title, the title becomes the item title, a blank line, then the song,
			// for example "Station" + newline + newline + "Song".
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			
			// Five lines joined by the platform line separator: online or offline from a non-zero
			// or zero status, current and unique listeners, peak listeners, maximum listeners, and
			// bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners())))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections; the
		// description comes straight from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	// True if the cache service has a file for the given URL.
	boolean isCached(String url)
	{
		// The checks short-circuit before the service is asked for a path, so a null or empty URL
		// or an unbound cache service returns false without touching the file system.
		return (audioCacheService != null)
			&& (url != null)
			&& (url.length() > 0)
			&& new File(audioCacheService.getPath(url)).exists();
	}
	
	
    //======================================================================
    /**
     * Our life cycle callbacks and other overrides:  
     */
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
    	// The lifecycle helper sees the back press before the default handling finishes the
    	// activity.
    	LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }
    
    @Override
    public void onClick(View v)
    {
    	if (v == null)
    		return;
    	
        int id = v.getId();
    	
    	if (id == R.id.play)
    	{
    		// Play hands this activity's playlist to the service and resets it before sending the
    		// play intent, so the service starts from this list's current index, or from index 0
    		// when there is no playlist.
    		if (audioService != null)
    		{
    			audioService.setPlaylist(playlist);
    	    	audioService.reset();
    			
    			Intent intent = new Intent(audioService.getPlayAction(),
        			null, this, audioService.getClass());

    			intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX",
        			(playlist != null) ? playlist.getCurrentIndex() : 0);
    			intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
        		startService(intent);
    		}
    	}
    	else if (id == R.id.pause)
    	{
    		if (audioService != null)
    		{
    			// Pause and stop are sent as intents to the service class; the bound reference is
    			// used only for the action names and the class.
    			Intent intent = new Intent(audioService.getPauseAction(),
        			null, this, audioService.getClass());
    			
        		startService(intent);
    		}
    	}
    	else if (id == R.id.stop)
    	{
    		if (audioService != null)
    		{
    			Intent intent = new Intent(audioService.getStopAction(),
        			null, this, audioService.getClass());
    			
        		startService(intent);
    		}
    	}
    	else if (id == R.id.prev)
    	{
    		//======================================================
    		// Let the service go back if it plays this list,
    		// otherwise step the list back.
    		//------------------------------------------------------
    		if (isPlayingThisPlaylist())
    		{
    			Intent intent = new Intent(audioService.getPreviousAction(),
        			null, this, audioService.getClass());
    			
            	startService(intent);
    		}
    		else if (playlist != null)
    		{
    			// Stepping the local list only moves its current index; the adapter redraw shows
    			// the new selection without starting playback.
    			playlist.previous();
        		
        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
        		
    			if (adapter != null)
    				adapter.notifyDataSetChanged();
    		}
    		else
    		{
    			// With neither a service playing this list nor a local playlist, nothing can step,
    			// so the user gets a long toast.
    			Toast.makeText(this, R.string.error_no_playlist,
    				Toast.LENGTH_LONG).show();
    		}
    	}
    	else if (id == R.id.next)
    	{
    		//======================================================
    		// Let the service go forward if it plays this list,
    		// otherwise step the list forward.
    		//------------------------------------------------------
    		if (isPlayingThisPlaylist())
    		{
    			Intent intent = new Intent(audioService.getNextAction(),
        			null, this, audioService.getClass());
    			
            	startService(intent);
    		}
    		else
    		{
    			if (playlist != null)
    			{
    				playlist.advance(AdvanceMode.MANUAL);
	           		
	           		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        		
	    			if (adapter != null)
	    				adapter.notifyDataSetChanged();
    			}
        		else
        		{
        			Toast.makeText(this, R.string.error_no_playlist,
        				Toast.LENGTH_LONG).show();
        		}
    		}
    	}
    	else if (id == R.id.indicator_shuffle_box)
    	{
    		// Toggle shuffle mode.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
    		{
    			// Only SEQUENTIAL turns into SHUFFLE; any other mode turns into SEQUENTIAL.
    			// setPlaylistMode shows the passed toast text.
    			setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    		}
    		else
    		{
    			setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    		}
    	}
    	else if (id == R.id.indicator_repeat_box)
    	{
    		// The current repeat mode is read from the stored preference, not from the playlist,
    		// and defaults to OFF; the toggle cycles OFF to ONE_TRACK to ALL_TRACKS and back to
    		// OFF. A stored name that is not a RepeatMode constant makes valueOf throw.
    		RepeatMode newRepeatMode = RepeatMode.valueOf(getSharedPreferences(
    			"com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE)
    			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    		
    		// Toggle repeat mode.
    		switch (newRepeatMode)
    		{
    			case OFF:
    				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    				break;
    				
    			case ONE_TRACK:
    				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    				break;
    				
    			case ALL_TRACKS:
    				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    				break;
    				
    			default:
    				break;
    		}
    	}
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
    	// Menu items carry the row position as item id and an action code as group id;
    	// onCreateContextMenu adds groups 1 to 4 and 6, and the remaining groups below are handled
    	// the same way if they arrive.
    	int itemId = item.getItemId();
    	
    	// List initializing?
    	if (itemId == -1)
    		return super.onContextItemSelected(item);
    	
    	// Get the position, including our offset:
    	int index = listOffset + itemId;
    	
    	// listOffset turns a row position into a playlist index. It is never assigned in this
    	// class, so it stays 0 and the index equals the position.
    	switch (item.getGroupId())
    	{
    		case 1:
    		{
    			// Groups 1 to 3 set the item as ringtone, notification or alarm sound only when
    			// the matching feature flag is on; setItemAsSound then checks storage and item
    			// type.
    			if (ringtoneEnabled)
    				setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
    			
    			break;
    		}
    		
    		case 2:
    		{
    			if (notificationEnabled)
    				setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
    			
    			break;
    		}
    		
    		case 3:
    		{
    			if (alarmEnabled)
    				setItemAsSound(index, RingtoneManager.TYPE_ALARM);
    			
    			break;
    		}
    		
    		case 4:
    		{
    			if (shareEnabled)
    			{
					/*
					 * Initiate a share intent with the full name of the track selected.
					 */
					Intent intent = null;
					
	    			if (playlist != null)
	    			{
	    				AudioItem audioItem = playlist.getItem(index);
	    				
	    				if (audioItem != null)
	    				{
	    					// buildTrackLabel returns an empty string when the item has neither
	    					// title nor URL; in that case the share text falls back to the theme
	    					// name.
	    					String listText = buildTrackLabel(audioItem);
	    					
	    					if (listText.length() == 0)
	    						listText = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
	    					
	    					intent = new Intent(Intent.ACTION_SEND);
	    					
	    					intent.setType("text/plain");
	    		    		intent.putExtra(Intent.EXTRA_TEXT, listText);
	    				}
	    				else
	    				{
	    					Toast.makeText(this, R.string.error_could_not_get_selected_item,
	    						Toast.LENGTH_LONG).show();
	    				}
	    			}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					
					// The send intent is started only when an item was found; both failure paths
					// have already shown a toast.
					if (intent != null)
		        		startActivity(intent);
    			}
    			
    			break;
    		}
    		
    		case 6:
    		{
    			if (playlist != null)
    			{
    				AudioItem audioItem = playlist.getItem(index);
    				
    				if (audioItem != null)
    				{
    					audioItem.getType().isLiveStream();
    					// The item is parked in pendingItem, and preparing the progress dialog in
    					// onPrepareDialog starts the fetch for it.
    					pendingItem = audioItem;
    					showDialog(DIALOG_PROGRESS);
    				}
    			}
    			
    			break;
            }
    		
    		case 11:
    		{
    			if (playlist != null)
    			{
    				AudioItem audioItem = playlist.getItem(index);
    				
    				// Download with autoplay (group 11) and without it (group 12) apply only to
    				// cacheable items that are not live streams. A bound cache service is called
    				// directly; otherwise a DOWNLOAD intent starts it with the URL and the
    				// autoplay flag as extras.
    				if ((audioItem != null)
    					&& audioItem.isCacheable()
    					&& !audioItem.getType().isLiveStream())
    				{
    					AudioCacheService service = audioCacheService;
    					
    					if (service != null)
						{
							service.download(audioItem.getUrl(), false, true);
						}
						else
						{
							Intent intent = new Intent(
								"com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI",
								audioItem.getUrl());
							intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY",
								true);
							
							startService(intent);
						}
    				}
    			}
    			
    			break;
    		}
    		
    		case 12:
    		{
    			if (playlist != null)
    			{
    				AudioItem audioItem = playlist.getItem(index);
    				
    				if ((audioItem != null)
    					&& audioItem.isCacheable()
    					&& !audioItem.getType().isLiveStream())
    				{
    					AudioCacheService service = audioCacheService;
    					
    					if (service != null)
						{
							service.download(audioItem.getUrl(), false, false);
						}
						else
						{
							Intent intent = new Intent(
								"com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI",
								audioItem.getUrl());
							intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY",
								false);
							
							startService(intent);
						}
    				}
    			}
    			
    			break;
    		}
    		
    		case 13:
    		{
    			// Cancelling needs a bound cache service; unlike download and delete, it has no
    			// intent fallback, so it does nothing when unbound.
    			if ((playlist != null)
					&& (audioCacheService != null))
				{
    				AudioItem audioItem = playlist.getItem(index);
    				
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
    			
    			break;
    		}
    		
    		case 14:
    		{
    			// Groups 14 and 15 both play the track at the index, as tapping the row does.
    			playTrack(index);
    			break;
    		}
    		
    		case 15:
    		{
    			playTrack(index); 
    			break;
    		}
    	
	    	case 16:
	    	{
	    		// Only pause if the track is currently selected.
	    		if ((audioService != null) && (playlist != null))
				{
	    			// Pause applies only when the service plays this list and the index is its
	    			// current track; the service is reset and autoplay is cleared before the pause
	    			// intent is sent. Stop below follows the same rule.
	    			boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
	    				&& playlist.isCurrent(index);
	    			
	    			if (isCurrentTrack)
	    			{
	    				audioService.reset();
	    				audioService.setAutoPlay(false);
			    		Intent intent = new Intent(audioService.getPauseAction(),
	            			null, this, audioService.getClass());
	
			    		startService(intent);
	    			}
				}
	    		
	    		break;
	    	}
	    	
	    	case 17:
	    	{
	    		// Only stop if the track is currently selected.
	    		if ((audioService != null) && (playlist != null))
				{
	    			boolean isCurrentTrack = playlist.matches(audioService.getPlaylist())
	    				&& playlist.isCurrent(index);
				
	    			if (isCurrentTrack)
	    			{
	    				audioService.reset();
	    				audioService.setAutoPlay(false);
			    		Intent intent = new Intent(audioService.getStopAction(),
	            			null, this, audioService.getClass());
	
			    		startService(intent);
	    			}
				}
	    		
	    		break;
	    	}
    		
	    	case 18:
    		{
    			// Queue the track in the cache again.
    			if ((audioService != null) && (playlist != null))
				{
    				// Re-queueing sets the cached size for the track's URI to 0. For the service's
    				// current track the player is first reset and released. listChanged is false
    				// only when the track is not current and no cache service is bound, so the
    				// adapter redraws in every other case.
    				boolean listChanged;
    				
	    			if (playlist.matches(audioService.getPlaylist())
	    				&& playlist.isCurrent(index))
	    			{
	    				audioService.reset();
	    				audioService.setAutoPlay(false);
	    				audioService.releasePlayer();
	    				
	    				if (audioCacheService != null)
							audioCacheService.setSize(playlist.getUri(index), 0);
						
	    				listChanged = true;
	    			}
	    			else if (audioCacheService != null)
	    			{
	    				audioCacheService.setSize(playlist.getUri(index), 0);
	    				listChanged = true;
	    			}
	    			else
	    			{
	    				listChanged = false;
	    			}
    			
	    			if (listChanged)
	    			{
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				
	        			if (adapter != null)
	        				adapter.notifyDataSetChanged();
	    			}
				}
    			
    			break;
    		}
    		
	    	case 19:
    		{
    			if (playlist != null)
    			{
    				AudioItem audioItem = playlist.getItem(index);
    				
    				if (audioItem != null)
    				{
    					AudioCacheService service = audioCacheService;
    					
    					// Use the service if bound, otherwise start it to do the delete.
        				if (service != null)
        				{
    						audioCacheService.deleteCache(audioItem.getUrl());
        				}
        				else
        				{
    						Intent intent = new Intent(
    							"com.mivorio.dev130378.app295280.AudioCache.action.DELETE",
    							null, getApplicationContext(), AudioCacheService.class);
    						
    						intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI",
    							audioItem.getUrl());
    						
    						startService(intent);
        				}
    				}
    			}
    			
    			break;
    		}
    	
    		default:
    		{
    			// Unknown groups go to the superclass; every handled group falls out of the switch
    			// and returns true.
    			return super.onContextItemSelected(item);
    		}
    	}
    	
    	return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.audio_list);
        
        //======================================================
        // View refs:
        //------------------------------------------------------
		final ViewStub audioControlStub = (ViewStub)findViewById(R.id.music_controls);
		
		if (audioControlStub != null)
		{
			// The stub is filled with the radio controls layout; with View.NO_ID (-1) as the
			// inflated id, the inflated root keeps the id from its own layout.
			audioControlStub.setLayoutResource(R.layout.radio_controls);
			audioControlStub.setInflatedId(-1);
			View controlView = audioControlStub.inflate();
			
			if (controlView == null)
			{
				audioControlStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView)controlView.findViewById(R.id.track_title);
				
				if (trackTitle != null)
				{
					// The title colour is parsed at run time; a parse failure is ignored and the
					// layout's colour stays.
					try
					{
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
        
		// The buttons are looked up once and this activity handles their clicks in onClick.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (playButton != null)
			playButton.setOnClickListener(this);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);

		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		
		if (stopButton != null)
			stopButton.setOnClickListener(this);
    	
		
        //======================================================
        // Initialize our theme:
        //------------------------------------------------------
    	if (themeId == -1)
    		themeId = ActivityHelper.getThemeId(this);
    	
    	// themeId stays -1 until first resolved, so the theme is looked up once per instance; the
    	// action bar is set up only when the library returns one.
    	ActionBar actionBar = getSupportActionBar();
    	
    	if (actionBar != null)
    	{
    		// Setup custom action bar:
    		ActivityHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
    		ActivityHelper.applyTheme(this, actionBar, themeId);
    	}
        
        //======================================================
        // List view:
        //------------------------------------------------------
        ListView listView = getListView();
        // Registering the list gives its rows the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        //======================================================
        // Fade layer view:
        //------------------------------------------------------
		View background = findViewById(R.id.background_frosting);
		
		if (background != null)
			background.setBackgroundColor(0x7f333333);
		    	
        //======================================================
        // Initialize data:
        //------------------------------------------------------
        boolean calledGetTrackInfo = false;
        
        // Restoring an open track-info dialog or a pending fetch makes the playlist load below use
        // a max age of 0 instead of one day.
        if (savedInstanceState != null)
        {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastHtml = savedInstanceState.getString("LastBad7Html");
        	
        	String lastHtml = "got mLastBad7Html: " + this.lastHtml;
        	
        	pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	
        	// calledGetTrackInfo is true when a fetch was pending, and otherwise follows
        	// showingTrackInfo.
        	calledGetTrackInfo = (pendingItem != null) ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
            	setTrackTitle(statusText);

            // The bundle key differs from the field name: StartProgressWhenActionReady restores
            // refreshInProgress, which onCreateOptionsMenu uses to show the spinner.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
		// Cleared here so refreshList does not start playback while this method binds the list.
		needsListRefresh = false;
		
		// When the manager is idle, an expandable playlist is requested from it and a fixed one is
		// built from resources at once; the result of a request arrives through the playlist
		// receiver.
		if (!Radio70142_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(
				this, R.array.Radio70142_track_types, R.array.Radio70142_track_files);
			
			if (playlistExpandable)
			{
				needRefreshAction = true;
				
				// The max age is one day normally and 0 when a track-info dialog or fetch is being
				// restored.
				loadPlaylist(
					(showingTrackInfo || calledGetTrackInfo)
						? 0 : DateUtils.DAY_IN_MILLIS);
			}
			else
			{
				// The fixed list is built synchronously from the four string arrays with its id,
				// AUTOMATIC expand mode, the stored playlist mode and repeat OFF, then bound to
				// the list view.
				playlist = new PlaylistBuilder(this)
					.setId("Radio70142/radio_playlist_295280_130378_70142")
					.withResources(this, R.array.Radio70142_track_files, R.array.Radio70142_track_titles,
						R.array.Radio70142_track_descriptions, R.array.Radio70142_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();
				
				refreshList(listView);
			}
		}
		else
		{
			// The playlist manager is already loading the list.
			if (savedInstanceState == null)
			{
				// While the manager is busy, the flags are derived fresh only on a first start;
				// after recreation the values restored above stay.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
					this, R.array.Radio70142_track_types, R.array.Radio70142_track_files);
			}
			
			// A manager already expanding shows the spinner now, or marks it for
			// onCreateOptionsMenu when the menu is not built yet.
			if (Radio70142_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
        
        //======================================================
        // Initialize the volume control:
        //------------------------------------------------------
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
        //======================================================
        // Initialize the app layout (content, ad pane, etc.):
        //------------------------------------------------------
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		
		LifecycleHelper.onCreate(this, contentLayout);

		AdHelper.init(this);
		
        //======================================================
        // Remember the display rotation:
        //------------------------------------------------------
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		
		Display display = windowManager.getDefaultDisplay();
		
		if (display != null)
		{
			// displayRotation keeps -1 when no default display is returned.
			displayRotation = display.getRotation();
		}
    }
    
    private int displayRotation = -1;
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
    	ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, view, menuInfo);    	
    	
    	AdapterView.AdapterContextMenuInfo info =
    		(AdapterView.AdapterContextMenuInfo)menuInfo;
    	
    	AudioItem clip = null;
    	
    	// Items are added with the row position as item id and an action code as group id;
    	// onContextItemSelected adds listOffset back to reach the playlist index.
    	int index = info.position + listOffset;
    	
    	if ((playlist != null)
    		&& playlist.isValidIndex(index))
    	{
    		clip = playlist.getItem(index);
    		
    		if (clip != null)
    		{
    			menu.setHeaderTitle(clip.getTitle());

    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		}
    		else
    		{
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		
    		// The ringtone entry also needs isNotGsmPhone, which is true unless the telephony
    		// service reports PHONE_TYPE_NONE.
    		if (ringtoneEnabled && isNotGsmPhone())
    			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);		
    		
    		if (notificationEnabled)
    			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    		
    		if (alarmEnabled)
    			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		
    		if (shareEnabled)
    			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    	}
    }
	
    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
    	
    	switch (id)
    	{
    		case DIALOG_DEBUG:
    		{
    			dialog = DialogFactory.create(this);
    			break;
    		}
    		
    		case DIALOG_PROGRESS:
    		{
    			// Indeterminate progress dialog shown while track info loads; cancelling it goes
    			// to Radio70142CancelTaskDialogListener.
    			ProgressDialog progress = new ProgressDialog(this);
    			dialog = progress;
    			
    			progress.setMessage(getString(R.string.getting_track_info));
    			progress.setIndeterminate(true);
    			progress.setOnCancelListener(new Radio70142CancelTaskDialogListener(this));
    			break;
    		}
    		
    		case DIALOG_TRACK_INFO:
    		{
    			// The inflated view is kept in trackInfoView because onPrepareDialog fills it and
    			// onSaveInstanceState reads its scroll position.
    			trackInfoView = LayoutInflater.from(this)
    				.inflate(R.layout.audio_track_info, null);
    			
    			dialog = new AlertDialog.Builder(this)
    				.setTitle(R.string.track_info_dialog_title)
    				.setView(trackInfoView)
    				.setPositiveButton(android.R.string.ok, new Radio70142ClickDialogListener(this))
    				.setOnCancelListener(new Radio70142CancelDialogListener(this))
    				.create();
    			
    			break;
    		}
    		
    		default:
    		{
    			dialog = super.onCreateDialog(id);
    			break;
    		}
    	}
    	
    	return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getSupportMenuInflater();
    	
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When the share action provider is off, the share item is removed, so
        // onOptionsItemSelected only sees it when the provider is on.
        if (shareActionEnabled)
        {
        	MenuItem item = menu.findItem(R.id.share);
        	
        	if (item != null)
        	{
        		ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
        		
        		if (provider != null)
        		{
        	        provider.setShareHistoryFileName("share_history.xml");
        	        provider.setShareIntent(createShareIntent());
        		}
        	}
        }
        else
        {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item is kept only for expandable playlists; a spinner requested before the
        // menu existed is shown now, which also clears refreshInProgress.
        if (needRefreshAction)
        {
        	refreshMenuItem = menu.findItem(R.id.refresh);

        	if (refreshInProgress)
        		showRefreshProgress();
        }
        else
        {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy()
    {
    	LifecycleHelper.onDestroy(this);
    	super.onDestroy();
    	
    	AudioService service = audioService;
    	
        // A running track-info task is cancelled and the pending item dropped, so no result is
        // applied after destruction.
        if (pendingLoadTask != null)
        {
        	pendingLoadTask.cancel(true);
        	pendingLoadTask = null;
        }
        
        pendingItem = null;
        audioService = null;
        
    	if (frostingImage != null)
		{
    		frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	// Need to add the list offset.
    	int index = listOffset + position;

    	// Rows map to playlist indexes by adding listOffset; tapping a row plays that track.
    	if (index >= 0)
    	{
   			playTrack(index);
    	}
    	
    	super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled = false;
    	
        switch (item.getItemId())
        {
            case R.id.stop:
            {
            	if (audioService != null)
				{
		    		Intent intent = new Intent(audioService.getStopAction(),
            			null, this, audioService.getClass());
        			
            		startService(intent);
				}
            	
            	handled = true;
            	break;
            }
    		
            case R.id.refresh:
            {
            	// Refresh saves the scroll position and player state first, then asks the manager
            	// to rebuild the list.
            	savePlaylistState();
            	expandPlaylist();
    			handled = true;
            	break;
            }
    		
	        case R.id.share:
	        {
    			// Initiate a share intent with the full name of the track selected.
        		startActivity(createShareIntent());
    			handled = true;
    			break;
	        }
    		
    		case R.id.shuffle_mode_on:
    		{
    			// The shuffle items leave handled false, so after changing the mode they also pass
    			// to ActivityHelper and the superclass.
    			setPlaylistMode(PlaylistMode.SHUFFLE, null);
    			break;
    		}
    		
	        case R.id.shuffle_mode_off:
	        {
    			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    			break;
	        }
    		
	        case R.id.repeat_mode_off:
	        {
	        	// The repeat items act, and count as handled, only when a playlist exists.
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.OFF, null);
	        		handled = true;
	        	}
    			break;
	        }
    		
    		case R.id.repeat_mode_single:
    		{
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        		handled = true;
	        	}
    			break;
    		}
    		
    		case R.id.repeat_mode_all:
    		{
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        		handled = true;
	        	}
    			break;
    		}
    		
	        case R.id.goto_current_track:
	        {
	        	if (playlist != null)
	        	{
	        		AudioService service = audioService;
	        	}
	        	
        		Toast.makeText(this, R.string.no_current_track,
        			Toast.LENGTH_LONG).show();
	        	
	        	handled = true;
	        	break;
	        }
	        
	        default:
	        	break;
        }

        // Unhandled items go to ActivityHelper first, then to the superclass.
        return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause()
    {
    	LifecycleHelper.onPause(this);
    	super.onPause();
    	
    	// Scroll position and player state are written on every pause, so refreshList can restore
    	// the scroll later.
    	savePlaylistState();
    	
    	retainingInstance = false;
	}
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);
    	
    	if (id == DIALOG_TRACK_INFO)
    	{
    		// Nothing is filled unless the dialog is meant to be showing and its view was inflated
    		// in onCreateDialog.
    		if (!showingTrackInfo || (trackInfoView == null))
    			return;
    		
    		TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
    		
    		if (title != null)
    		{
    			// A missing or empty title shows the track_has_no_title string instead.
    			if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
    				title.setText(trackInfoTitle);
    			else
    				title.setText(getString(R.string.track_has_no_title));
    		}
    		
    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    		View artistLine = trackInfoView.findViewById(R.id.artist_line);
    		TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
    		
    		// Each optional section (artist, album, year, stream stats, description) shows its
    		// heading, divider and text only when the text is non-empty and hides all three
    		// otherwise, so blank fields leave no empty rows.
    		if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
    		{
    			if (artistHeading != null)
    				artistHeading.setVisibility(View.VISIBLE);
    			
    			if (artistLine != null)
    				artistLine.setVisibility(View.VISIBLE);
    			
    			if (artist != null)
    			{
	    			artist.setText(trackInfoArtist);
    				artist.setVisibility(View.VISIBLE);
    			}
    		}
    		else
    		{
    			if (artistHeading != null)
    				artistHeading.setVisibility(View.GONE);
    			
    			if (artistLine != null)
    				artistLine.setVisibility(View.GONE);
    			
    			if (artist != null)
    				artist.setVisibility(View.GONE);
    		}
    		
    		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    		View albumLine = trackInfoView.findViewById(R.id.album_line);
    		TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
    		
    		if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
    		{
    			if (albumHeading != null)
    				albumHeading.setVisibility(View.VISIBLE);
    			
    			if (albumLine != null)
    				albumLine.setVisibility(View.VISIBLE);
    			
    			if (album != null)
    			{
    				album.setText(trackInfoAlbum);
		    		album.setVisibility(View.VISIBLE);
    			}
    		}
    		else
    		{
    			if (albumHeading != null)
    				albumHeading.setVisibility(View.GONE);
    			
    			if (albumLine != null)
    				albumLine.setVisibility(View.GONE);
    			
    			if (album != null)
		    		album.setVisibility(View.GONE);
    		}
    		
    		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    		View yearLine = trackInfoView.findViewById(R.id.year_line);
    		TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
    		
    		if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
    		{
    			if (yearHeading != null)
    				yearHeading.setVisibility(View.VISIBLE);
    			
    			if (yearLine != null)
    				yearLine.setVisibility(View.VISIBLE);
    			
    			if (year != null)
    			{
    				year.setText(trackInfoYear);
		    		year.setVisibility(View.VISIBLE);
    			}
    		}
    		else
    		{
    			if (yearHeading != null)
    				yearHeading.setVisibility(View.GONE);
    			
    			if (yearLine != null)
    				yearLine.setVisibility(View.GONE);
    			
    			if (year != null)
    				year.setVisibility(View.GONE);
    		}

    		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    		TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    		
    		if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
    		{
    			if (shoutcastHeading != null)
    				shoutcastHeading.setVisibility(View.VISIBLE);
    			
    			if (shoutcastLine != null)
    				shoutcastLine.setVisibility(View.VISIBLE);
    			
    			if (shoutcast != null)
    			{
    				shoutcast.setText(trackInfoShoutcast);
		    		shoutcast.setVisibility(View.VISIBLE);
    			}
    		}
    		else
    		{
    			if (shoutcastHeading != null)
    				shoutcastHeading.setVisibility(View.GONE);
    			
    			if (shoutcastLine != null)
    				shoutcastLine.setVisibility(View.GONE);
    			
    			if (shoutcast != null)
		    		shoutcast.setVisibility(View.GONE);
    		}
    		
    		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    		TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
    		
    		if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
    		{
    			if (descriptionHeading != null)
    				descriptionHeading.setVisibility(View.VISIBLE);
    			
    			if (descriptionLine != null)
    				descriptionLine.setVisibility(View.VISIBLE);
    			
    			if (description != null)
    			{
    				description.setText(trackInfoDescription);
		    		description.setVisibility(View.VISIBLE);
		    		
		    		ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		    		
		    		if (scrollView != null)
		    		{
			    		// The scroll is posted to the scroll view so it runs after the current
			    		// pass, once the dialog's content is in place.
			    		scrollView.post(new Radio70142ScrollToPositionRunnable(this, scrollView));
		    		}
    			}
    		}
    		else
    		{
    			if (descriptionHeading != null)
    				descriptionHeading.setVisibility(View.GONE);
    			
    			if (descriptionLine != null)
    				descriptionLine.setVisibility(View.GONE);
    			
    			if (description != null)
		    		description.setVisibility(View.GONE);
    		}
    	}
    	else if (id == DIALOG_PROGRESS)
    	{
    		// Preparing the progress dialog starts the fetch for pendingItem. A missing item posts
    		// an error toast. A live stream loads stream metadata unless its URL equals lastHtml,
    		// in which case empty metadata is applied at once. A file is read from assets or by
    		// URL.
    		AudioItem item = pendingItem;
    		
    		if (item == null)
    		{
    			if (handler != null)
    				handler.post(new Radio70142ToastTrackErrorRunnable(this));
    		}
    		else if (item.getType().isLiveStream())
    		{
	    		// isDifferentHtml is false for a null URL too, so such a stream goes straight to
	    		// empty metadata.
	    		if (isDifferentHtml(item.getUrl()))
		        {
		    		pendingItem = item;
		        	
		    		Radio70142LoadListener listener = new Radio70142LoadListener(this, item);
		        	
		        	MetadataTask task = new MetadataTask(listener);
		        	pendingLoadTask = task;
		        	task.execute(item.getUrl());
		    	}
		    	else
		    	{
		    		applyTrackInfo(item, StreamMetadata.empty());
		    	}
    		}
    		else
    		{
    			// An audio file, either an asset or a URL:
    			pendingItem = item;
    			
    			Radio70142TrackInfoCallback callback = new Radio70142TrackInfoCallback(this, item);
    			
    			if (item.isAsset())
    			{
    				AssetLoadTask task = new AssetLoadTask(callback);
    				pendingLoadTask = task;
    				
    				try
    				{
	    				String path = item.getUrl();
	    				String folder = playlist != null ? playlist.getFolder() : null;
	    				
	    				// Asset paths are prefixed with the playlist folder when it is non-empty,
	    				// for example folder "audio" and URL "a.mp3" open "audio/a.mp3".
	    				if ((folder != null) && !"".equals(folder))
	    					path = folder + "/" + path;

    					task.execute(getAssets().openFd(path));
    				}
    				catch (IOException e)
    				{
    					// When the asset cannot be opened, the pending fetch is cleared and the
    					// track is shown through Radio70142ShowTrackRunnable without metadata.
    					e.printStackTrace();
    			
    					pendingLoadTask = null;
    					pendingItem = null;		

    					if (handler != null)
    						handler.post(new Radio70142ShowTrackRunnable(this, item));
    				}
    			}
    			else
    			{	
	    			// Non-asset files are read from their URL by UrlLoadTask with the same
	    			// callback.
	    			UrlLoadTask task = new UrlLoadTask(callback);
	    			pendingLoadTask = task;
	    			task.execute(item.getUrl());
    			}
    		}
    	}
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        if (playlistExpandable)
        {
	        LifecycleHelper.onRestart();

	        PlaylistStatus status = Radio70142_PlaylistManager.getStoredStatus(this);
	        
	        // For expandable lists, a stored EXPANDED status starts a new expansion and SAVED
	        // reloads the saved file with a one-day max age; other statuses do nothing.
	        if (status == PlaylistStatus.EXPANDED)
	        {
	        	expandPlaylist();
	        }
	        else if (status == PlaylistStatus.SAVED)
	        {
	        	// Load the saved playlist.
	        	loadPlaylist(DateUtils.DAY_IN_MILLIS);
	        }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
    	super.onRestoreInstanceState(state);
    	
    	// Capture the list state to restore:
    	savedListState = state.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        // Restore the list state:
        if (savedListState != null)
        {
        	// Applied after the list has been bound, then cleared so later resumes do not jump
        	// back to it.
        	getListView().onRestoreInstanceState(savedListState);
        	savedListState = null;
        }
        
    	LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	
    	// The list state is kept in savedListState as well as in the bundle.
    	savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		// pendingItem is stored only when non-null, so onCreate reads null for it otherwise.
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null)
			{
				// The scroll position is captured only while the track-info dialog is showing;
				// otherwise the last stored value is not written.
				trackInfoScrollY =  scrollView.getScrollY();
				
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	
    	LifecycleHelper.onStart(this);

    	ActivityHelper.applyTheme(this, getSupportActionBar(), themeId);
		
    	playerType = PodcastPreferences.getPlayMode(this);
    	
        // Bind the audio service if we're not bound or binding already:
        if (!serviceBound && !serviceBinding)
        {
        	// serviceBinding is set before bindService, and both flags are cleared together in
        	// onStop.
        	serviceBinding = true;
        	
            Intent i = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and bindService's result is kept, so onStop
        // unbinds only when the bind succeeded.
        cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        
    	// Each receiver is created only when its field is null; because onStop nulls them, every
    	// start registers a fresh set.
    	if (audioServiceReceiver == null)
    	{
	        IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioServiceReceiver = new Radio70142$AudioServiceReceiver(this);
	        
	        if (audioServiceReceiver != null)
	        	registerReceiver(audioServiceReceiver, filter);
    	}
        
    	if (ringtoneReceiver == null)
    	{
	        IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        ringtoneReceiver = new Radio70142$SetRingtoneReceiver(this);
	        
	        if (ringtoneReceiver != null)
	        	registerReceiver(ringtoneReceiver, filter);
    	}
        
    	if (playlistReceiver == null)
    	{
	        IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        playlistReceiver = new Radio70142$PlaylistManagerReceiver(this);
	        
	        if (playlistReceiver != null)
	        	registerReceiver(playlistReceiver, filter);
    	}
        
        // Refreshes the title, time and buttons; it does nothing while audioService is null.
        updateNowPlaying();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	// Expandable lists are saved unless the manager is already saving, then the info task is
    	// cancelled.
    	if (playlistExpandable
    		&& !Radio70142_PlaylistManager.isSaving(this))
    	{
			savePlaylist();
    	}
    	
        if (pendingInfoTask != null)
        {
        	pendingInfoTask.cancel(true);
        	pendingInfoTask = null;
        }
    	
        // Unbind from the services:
        if (serviceBound)
        {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            // The cache service reference is dropped here, while audioService is kept until
            // onDestroy.
            audioCacheService = null;
        }
        
        // Unregister the receivers:
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
	        
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Update references:
        trackTitleView = null;
        // The view references are dropped so later updates look them up again; a null
        // trackTitleView also makes updateNowPlaying reset the title from the service.
        seekBar = null;
        
        hideRefreshProgress();
        
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    	AudioService service = audioService;
    }

	
    //======================================================================
    /**
     * Private class methods
	 */

	
	private void loadPlaylist(long maxAgeMillis)
	{
		// Asks the manager to load Radio70142_playlist.json with maxAgeMillis as the max-age
		// extra; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
		// leads to expandPlaylist.
		Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.action.LOAD",
			null, this, Radio70142_PlaylistManager.class);
		
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME",
			"Radio70142_playlist.json");
		
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMillis);
		
		startService(intent);
	}
    
	void refreshList(ListView listView)
	{
		if (listView == null)
			return;
		
		// The adapter is created once; later calls only swap its playlist.
		if (getListAdapter() == null)
		{
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio70142));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		
		// Restore scroll state:
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null)
		{
			// The scroll position comes from the per-activity preferences written by
			// savePlaylistState; the defaults 0 and 0 put the first row at the top.
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		
		// Sync up with the playlist:
		if (needsListRefresh && (playlist != null) && (audioService != null))
		{
			// Runs only when needsListRefresh is set and the service is bound; track 0 is played
			// when the service is playing, then the flag is cleared.
			boolean playlistIsAudio = playlist.matches(audioService.getPlaylist());
			
			if (audioService.isPlaying())
				playTrack(0);
			else if (audioService.isPlaying() && !playlistIsAudio)
				playTrack(0);
			
			needsListRefresh = false;
		}
	}

	
    //----------------------------------------------------------------
	private void setPlaylistMode(PlaylistMode newMode, String msg)
	{
		// The mode is applied to this list and to the service's list, then stored under
		// PLAYLIST_MODE, which getPlaylistMode reads first.
		if (playlist != null)
			playlist.setPlaylistMode(newMode);
		
		Playlist list = (audioService != null)
			? audioService.getPlaylist()
			: null;
		
    	if (list != null)
    		list.setPlaylistMode(newMode);

    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity",
	        MODE_PRIVATE);
    	
	    if (prefs != null)
	    {
	        SharedPreferences.Editor prefsEditor = prefs.edit();
	        
	        if (prefsEditor != null)
	        {
	    		prefsEditor.putString("PLAYLIST_MODE", newMode.name());
	    		prefsEditor.commit();
	    	}
	    }
    	
    	// The menu paths pass null, so only the toggle button shows a toast.
    	if ((msg != null) && (msg.length() > 0))
    		showToast(msg);
	}

    //----------------------------------------------------------------
	private void setRepeatMode(RepeatMode newMode, String msg)
	{
		// Repeat mode goes to the service itself and to this list, and the stored REPEAT_MODE
		// value is what the toggle in onClick cycles from.
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		
		if (playlist != null)
			playlist.setRepeatMode(newMode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity",
	        MODE_PRIVATE);
    	
	    if (prefs != null)
	    {
	        SharedPreferences.Editor prefsEditor = prefs.edit();
	        
	        if (prefsEditor != null)
	        {
	    		prefsEditor.putString("REPEAT_MODE", newMode.name());
	    		prefsEditor.commit();
	    	}
	    }
    	
    	if ((msg != null) && (msg.length() > 0))
    		showToast(msg);
	}
	
	//----------------------------------------------------------------
	// Updates a layout button only if it's available.
	void updatePlayPauseButtons(boolean isPlaying)
	{
        // The pause button shows only when playing and the service is on this list; otherwise play
        // shows. For example, while another list plays, isProper is false and the play button is
        // visible.
        boolean isProper = isPlaying && isPlayingThisPlaylist();
        
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
            
		if (playButton != null)
		{
			if (isProper)
	    		playButton.setVisibility(View.GONE);
	    	else
	    		playButton.setVisibility(View.VISIBLE);
		}
		
		// Update pause:
		if(pauseButton == null)
		    pauseButton = (ImageButton)findViewById(R.id.pause);
	        
		if (pauseButton != null)
		{
			if (isProper)
	    		pauseButton.setVisibility(View.VISIBLE);
	    	else
	    		pauseButton.setVisibility(View.GONE);
		}
	}
	
    boolean isDifferentHtml(String html)
    {
    	// A null URL never counts as different from lastHtml.
    	return (html != null) && !html.equals(lastHtml);
    }
    
	// Sends a 'play track' request to the service.
	void playTrack(int index)
	{
    	// The index is set before the service gets the list, so the service sees the chosen track
    	// as current.
    	if (playlist != null)
    		playlist.setCurrentIndex(index);
		
		// Requires the list adapter to be set, as refreshList does, because the item is fetched
		// from it by index.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		
		if ((item != null) && (audioService != null))
		{
			// Set the new playlist in the player:
			audioService.setPlaylist(playlist);
	    	audioService.reset();
			
			// Set the intent:
	    	audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", index);
			
			startService(intent);
			
			// Dropping trackTitleView makes the next updateNowPlaying set the title from the
			// service.
			trackTitleView = null;
			
			// When not yet bound, the same play intent is used to bind and the bind is marked as
			// in flight; when bound, the screen is refreshed at once.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}
	
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist existingList = audioService.getPlaylist();
			
			if (existingList != null)
			{
				
				// equals compares the service's list with this activity's playlist field. When
				// they differ and the service's list does not match newPlaylist, the method
				// returns and the service is left untouched.
				boolean syncToService = existingList.equals(playlist);
				
				if (!syncToService)
				{
					// Leave the service alone if its playlist doesn't accept the new one.
					if (!existingList.matches(newPlaylist))
						return;
					
					// Update the current index to the new playlist.
					int newIndex = existingList.getCurrentIndex();
					
			    	// The service list's own index is kept if it still points at the service's
			    	// current item. Otherwise the item is searched in newPlaylist, first as an
			    	// item and then by URL; for example, a current item whose URL sits at index 3
			    	// of newPlaylist gives 3, and no current item gives -1.
			    	if ((newIndex == -1) || !AudioItem.isSameItem(
		    			existingList.getItem(newIndex), audioService.getCurrentItem()))
		    		{
			    		AudioItem trackAudio = audioService.getCurrentItem();
			    		
			    		if (trackAudio != null)
			    		{
				    		newIndex = newPlaylist.indexOf(trackAudio);
					    	
					    	if (newIndex == -1)
					    		newIndex = newPlaylist.indexOf(trackAudio.getUrl());
			    		}
			    		else
			    		{
			    			newIndex = -1;
			    		}
		    		}
			    	
			    	// An invalid index such as -1 leaves newPlaylist's current index as it was.
			    	if (newPlaylist.isValidIndex(newIndex))
						newPlaylist.setCurrentIndex(newIndex);
				}
				
				// Carry over the player state:
				newPlaylist.setState(audioService.getPlayerState());
			}
			
			// Hand the playlist to the service.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}
	
	private void setItemAsSound(int itemIndex, int type)
	{
		// External storage must be mounted; otherwise a toast names the sound type and nothing is
		// sent.
		String status = Environment.getExternalStorageState();
		boolean isMounted = Environment.MEDIA_MOUNTED.equals(status);
		
		if (!isMounted)
		{
			CharSequence msg = getString(R.string.unable_to_set_no_external_storage,
				getSoundTypeName(type));
			
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			
			return;
		}
		
		if (playlist != null)
		{
			AudioItem audioItem = null;
			
			if (playlist.isValidIndex(itemIndex))
				audioItem = playlist.getItem(itemIndex);
		
			if (audioItem != null)
			{
				CharSequence msg;
				
				// Live streams cannot be set as a sound, so only a toast is shown.
				if (audioItem.getType().isLiveStream())
				{
					msg = getString(R.string.unable_to_set_live_stream,
						getSoundTypeName(type));
					
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
				else if (isNotGsmPhone()
					|| (type != RingtoneManager.TYPE_RINGTONE))
				{
					// Ringtones are refused when the device has no phone radio, while other sound
					// types are not. The service gets the item, the playlist folder and the
					// RingtoneManager type, and its result comes back through SetRingtoneReceiver.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
				else
				{
					msg = getString(R.string.unable_to_set_ringtone_on_wifi);
					
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist,
				Toast.LENGTH_LONG).show();
		}
	}
	
	private void showToast(String msg)
	{
		if ((msg == null) || (msg.length() == 0))
			return;
		
		// One Toast is created lazily and reused, its text replaced on each call.
		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
		if (toast != null)
		{
			toast.setText(msg);
			toast.show();
		}
	}
	
	private String getSoundTypeName(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
				
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
				
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);

			default:
				// The callers pass only the three RingtoneManager types above; any other value
				// throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	void setTimeText(String text)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		
    	if (currentTimeText != null)
    	{
    		currentTimeText.setText(text);
    	}
	}
	
	final void setTrackTitle(String newTitle)
	{
		// statusText tracks the last title even when the view is not found, so the saved state and
		// the receivers see it.
		statusText = newTitle;
		
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		
		if (trackTitleView != null)
			trackTitleView.setText(newTitle);
	}
	
    //----------------------------------------------------------------
	private String buildTrackLabel(AudioItem item)
	{
		String trackName = "";
		
		if (item != null)
		{
			// Without a title the label falls back to the URL, with no extra details. With a
			// title, album, artist and year follow in parentheses, for example title "T", artist
			// "B", year "Y" gives "T (B, Y)".
			trackName = item.getTitle();
			
			if ((trackName == null) || (trackName.length() == 0))
			{
				String url = item.getUrl();
				
				if ((url != null) && (url.length() > 0))
				{
					trackName = item.getUrl();
				}
				else
				{
					trackName = "";
				}
			}
			else
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				
				if (haveAlbum || haveArtist || haveYear)
				{
					// Append description:
					trackName += " (";
					
					if (haveAlbum)
					{
						trackName += album;
						
						if (haveArtist)
							trackName += ", " + artist;
						
						if (haveYear)
							trackName += ", " + year;
					}
					else if (haveArtist)
					{
						trackName += artist;
						
						if (haveYear)
							trackName += ", " + year;
					}
					else if (haveYear)
					{
						trackName += year;
					}
					
					// Tack on a closing paren.
					trackName += ")";
				}
				
				// A visible URL is appended after a space, or on its own when the label is still
				// empty.
				if (item.isUriVisible())
				{
					// Include the URL:
					if (trackName.length() > 0)
						trackName += " ";
					
					trackName += item.getUrl();
				}
			}
		}
		
		// A non-empty label is wrapped in the listening_to string; an empty one is returned as is,
		// so callers can test its length.
		return (trackName.length() == 0) ? "" : getString(R.string.listening_to, trackName);
	}
    
	
	//----------------------------------------------------------------
	// Initiates a playlist refresh.
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Radio70142_PlaylistManager.class);
		
		// A playlist with the same id and settings as the resource-built one, but without its
		// resources, becomes the manager's current list; the manager fills it from the four
		// string-array ids and saves it after expanding.
		Playlist list = new PlaylistBuilder(this)
	    	.setId("Radio70142/radio_playlist_295280_130378_70142")
	    	.setExpandMode(ExpandMode.AUTOMATIC)
	    	.setPlaylistMode(getPlaylistMode())
	    	.setRepeatMode(RepeatMode.OFF)
	    	.setOwner(this.getClass().getName())
	    	.build();
		
	    // If the builder returns null, the user gets a toast and the existing list is rebound
	    // instead.
	    if (list != null)
	    {
	    	Radio70142_PlaylistManager.setCurrentPlaylist(list);
	    	
	    	intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio70142_track_files);
	    	
	    	intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio70142_track_titles);
	    	
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio70142_track_descriptions);
			
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio70142_track_types);
	    	
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME",
				"Radio70142_playlist.json");
			
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			
			startService(intent);
			// The spinner is hidden by the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcasts, or by
			// onStop.
			showRefreshProgress();
	    }
	    else
	    {
	    	Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
	    	
	    	refreshList(getListView());
	    }
	}
	
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		
		// A stored preference wins; valueOf throws if the stored name is not a PlaylistMode
		// constant.
		String savedMode = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity",
			MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		
		if (savedMode != null)
			mode = PlaylistMode.valueOf(savedMode);
		
		// With no stored value, the mode comes from this list, then from the service, then
		// defaults to SEQUENTIAL.
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		
		return mode;
	}
	
	//----------------------------------------------------------------
	void savePlaylistState()
	{
		// Save the scroll state:
		int listIndex = getListView().getFirstVisiblePosition();
		// listTop is the pixel offset of the first visible row, 0 when no row is laid out;
		// together with listIndex it lets setSelectionFromTop restore the exact scroll.
		int listTop = 0;
		
		View firstVisibleView = getListView().getChildAt(0);
		
		if (firstVisibleView != null)
			listTop = firstVisibleView.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null)
			{
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				
				if (playlist != null)
				{
					prefsEditor.putString("playerState", playlist.getState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
		    	prefsEditor.commit();
			}
		}
	}
	
	final boolean isPlayingThisPlaylist()
	{
		// The service's list is tested with matches, not equals; the result is false whenever
		// either side is null.
		return (audioService != null)
			&& (playlist != null)
			&& playlist.matches(audioService.getPlaylist());
	}
	
	// True unless the device reports no phone radio.
	private boolean isNotGsmPhone()
	{
		TelephonyManager tManager =
			(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		
		// A missing telephony service also counts as having a phone, so only an explicit
		// PHONE_TYPE_NONE returns false.
		return (tManager == null) || (tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	private Intent createShareIntent()
	{
		String listText = "";
		
		// With a current service track, the text is listening_to plus the now-playing text, unless
		// that text is empty or no_track, followed by the URL when visible. Otherwise the local
		// current item's label is used. Empty text falls back to the theme name.
		if ((audioService != null) && audioService.hasCurrentTrack())
		{
			// Use the parsed title.
			String audioText = audioService.getNowPlayingText();
			
			if ((audioText != null) && (audioText.length() > 0)
				&& !audioText.equals(getString(R.string.no_track)))
			{
				listText = getString(R.string.listening_to, audioText);
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			if ((item != null) && item.isUriVisible())
			{
				// Include the URL:
				if (listText.length() > 0)
					listText += " ";
				
				listText += item.getUrl();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			listText = buildTrackLabel(playlist.getCurrentItem());
		}
		
		if (listText.length() == 0)
			listText = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listText);
		
		return intent;
	}

	
	//--------------------------------------------------------------------------
	// Refresh code:
	//--------------------------------------------------------------------------
	private void showRefreshProgress()
	{
    	// With the menu item present, its action view becomes an indeterminate spinner and the
    	// flag clears; without it, the flag tells onCreateOptionsMenu to show the spinner later.
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	}
    	else
    	{
    		// Raise flag to trigger progress when the action bar becomes ready.
    		refreshInProgress = true;
    	}
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		
    	refreshInProgress = false;
	}
	
	final void updateNowPlaying()
	{
		AudioService service = audioService;
		
		// The UI is touched only when the service plays this list.
		if ((service != null) && isPlayingThisPlaylist())
		{
	    	if (service.hasCurrentTrack())
			{
				// The title is set only when no view reference is cached, which is the case on the
				// first call or after onStop or playTrack dropped it; otherwise broadcasts keep it
				// current.
				if (trackTitleView == null)
					setTrackTitle(service.getNowPlayingText());
	    		
	    		// A position of -1 from the service shows 0:00.
	    		int seekPosition = service.getPosition();
	    		
				// Update the track position text:
				if (seekPosition != -1)
				{
    				setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					// Clear the time string:
					setTimeText("0:00");
				}
				
				// While playing, progressUpdater is posted one second ahead on the time text.
				if (service.isPlaying() && (currentTimeText != null))
					currentTimeText.postDelayed(progressUpdater, 1000);
			}
			else
			{
				// Clear the time string:
				setTimeText("0:00");
			}

			// Update the buttons:
	    	updatePlayPauseButtons(service.isPlaying());
		}
	}
	
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.action.SAVE",
			null, this, Radio70142_PlaylistManager.class);
		
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME",
			"Radio70142_playlist.json");
		
		// The list is passed through the manager's static current playlist, not the intent, so it
		// must be set before the SAVE intent starts the manager.
		Radio70142_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	
	//--------------------------------------------------------------------------
	
	private final Handler handler = new Handler();
	
    // Offset added to list positions to get playlist indexes.
    private int listOffset;
}
