package com.mivorio.dev130378.app295280;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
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

/**
 * The activity is its own click listener for the play, pause, stop, previous and next buttons and
 * for the shuffle and repeat indicator boxes, and onClick tells them apart by view id.
 */
public class Radio52827 extends SherlockListActivity implements View.OnClickListener 
{
	private static boolean autoPlayEnabled = true;
	/**
	 * Static, so every instance of this screen shares it; onCreate only asks it whether the action
	 * bar should use home-as-up for the "list" screen.
	 */
	static private HomeUpPolicy imageCache = new HomeUpPolicy();
	/**
	 * -1 means the theme has not been resolved yet; onCreate replaces it with
	 * ActivityHelper.getThemeId once, and the share code later uses it to build the fallback text
	 * from the theme name.
	 */
	int themeColor = -1;
    /**
     * Starts as STREAM and is overwritten on each onStart with the value from
     * PodcastPreferences.getPlayMode.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * Looked up lazily by setTrackTitle. playTrackAt and onStop set it back to null, and
     * updatePlaybackUi reads that null as the signal to write the service's now-playing text
     * again.
     */
    private TextView trackTitleView;
    /**
     * Found lazily by setCurrentTimeText; stopTimeBlink and the one-second timeUpdater post need
     * it already looked up, or they do nothing.
     */
    TextView currentTimeView;
    /**
     * Found lazily by resetSeekBar and cleared in onStop. POSITION_CHANGED broadcasts move it only
     * while it is non-null and otherwise update just the time text.
     */
    SeekBar seekBar;
    
    /**
     * Only onDestroy touches it, dropping both drawables and the reference so the images are no
     * longer held by the activity.
     */
    private ImageView backgroundView;

    /**
     * The play and pause buttons are looked up lazily in both onCreate and updatePlayPauseButtons,
     * so whichever runs first caches them.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * Null until the player service binding supplies it, and onDestroy clears it; code here checks
     * it or isPlayingFromPlaylist before calling it.
     */
    AudioService audioService;
    /**
     * When this is null the context menu cache actions fall back to starting AudioCacheService
     * with an intent. onStop nulls it after unbinding so no stale binder is used.
     */
    AudioCacheService audioCacheService;
    /**
     * Each of these three receivers is created and registered in onStart only when its field is
     * null, and is unregistered and nulled in onStop, so registrations and unregistrations stay
     * paired.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * One Toast is reused so that a new message replaces the text on screen instead of queuing
	 * another toast behind it.
	 */
	private Toast statusToast = null;
	
    /*
     * Progress and time maintenance.
     */
    ProgressHelper progressTimer;
    
    /**
     * updatePlaybackUi posts this on currentTimeView with a 1000 ms delay while the service is
     * playing, so the time label keeps advancing between position broadcasts.
     */
    Runnable timeUpdater;
    
	/*
	 * Service binding/unbinding for audio player.
	 */
    boolean cacheBound;
    /**
     * Set before each bindService call so onStart does not bind a second time while a connection
     * is still pending; onStop clears it together with serviceConnected.
     */
    private boolean serviceBinding = false;
	
    /*
     * Allowed context menu actions.
     */
    private boolean ringtoneAllowed = false;
    /**
     * These flags gate both whether a context menu entry is added and whether its selection is
     * acted on. Ringtone, notification and alarm start disabled, and share starts enabled.
     */
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;

    /**
     * True when the track resource arrays need expanding by the playlist manager. It decides
     * whether onRestart reloads or expands and whether onStop saves the playlist, and it survives
     * recreation through the Bundle.
     */
    private boolean playlistExpandable;
    boolean showTimeNext = false;
    boolean needsListRefresh;
    /**
     * Set when the framework asks to retain a non-configuration instance and cleared again on
     * every onPause.
     */
    private boolean retainingConfig;
    /**
     * Carries the ListView's saved scroll state from onRestoreInstanceState to onResume, where it
     * is applied once and then cleared so a later resume does not jump back.
     */
    private Parcelable savedListState;
    
	/*
	 * Progress display for organizer task.
	 */
	private boolean shareActionEnabled = false;
    /**
     * Non-null only after onCreateOptionsMenu has kept the refresh item, which happens when
     * needRefreshAction is set; the progress spinner is shown as this item's action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * A pending request to show the spinner, made while the refresh item did not exist yet.
     * onCreateOptionsMenu honours it, and it is saved under "StartProgressWhenActionReady".
     */
    private boolean progressIndicatorWanted;
    /**
     * Decides whether the refresh item stays in the options menu; onCreate sets it when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    
    /**
     * Created on the thread that constructs the activity, so the Runnables posted to it run there;
     * track info results are posted through it to reach the UI thread.
     */
    final private Handler uiHandler = new Handler();
	
    /**
     * Read by playTrackAt, onStart and onStop to decide between binding, updating the UI directly
     * and unbinding.
     */
    boolean serviceConnected = false;
    
    /**
     * Rotation of the default display, recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    
    /**
     * Added to ListView positions to get playlist indices. Nothing in this class assigns it, so it
     * stays 0 and a list position equals a playlist index.
     */
    private int listOffset;
    
    /**
     * Connection objects for the player and cache services; onStop unbinds with these same
     * instances, which bindService requires.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this); 
    
    private ServiceConnection playlistConnection = new Radio52827CacheServiceConnection(this);
	
	//------------------------------------------------------------------------
	//		Constructor
	//------------------------------------------------------------------------
	public Radio52827()
	{
        // Position/progress timers.
        this.progressTimer = new ProgressHelper(new Radio52827BlinkRunnable(this));
        // progressTimer drives the blinking time label while paused, and timeUpdater refreshes the
        // time label once a second while playing.
        this.timeUpdater = new ProgressUpdateRunnable(this);
	}
    
    /**
     * The last title passed to setTrackTitle, kept even when the view is missing. It is saved in
     * the Bundle and compared with the no_track string to decide whether a title should be
     * cleared.
     */
    String statusText;
    /**
     * A stream URL that isNewStatus rejects: when a live item's URL equals it, the metadata fetch
     * is skipped and only the title and description are shown. It is restored from the
     * "LastBad7Html" Bundle key.
     */
    volatile String lastBadHtml;

	//------------------------------------------------------------------------
	//		updateListAdapter()
	//------------------------------------------------------------------------
	/**
	 * Initializes the list view with current playlist.
	 */
	void updateListAdapter(ListView lv)
	{
		// With no ListView nothing is touched, not even the saved scroll position.
		if(lv != null)
		{
			// The first call creates the adapter. Later calls only swap the playlist into the
			// existing adapter, so the list keeps its adapter and views.
			if(this.getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio52827);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if(adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
  			// Set initial scroll positioning for the list.
		    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		    // Restores the scroll position that savePlaybackState wrote to this activity's private
		    // preferences; with nothing saved it shows the first row at offset 0.
		    if(prefs != null)
		    {
		    	int listIndex = prefs.getInt("listIndex", 0);
		    	int listTop = prefs.getInt("listTop", 0);
		    	
		    	this.getListView().setSelectionFromTop(listIndex, listTop);
		    }
		    
			// Runs only once after a refresh request. It starts track 0 when the player is idle or
			// is playing an unrelated playlist, and leaves a related playback alone.
			if(needsListRefresh && this.playlist != null && this.audioService != null)
			{
				boolean playlistsRelated = this.playlist.matches(this.audioService.getPlaylist()); 
				if(this.audioService.isIdle() || (this.audioService.isPlaying() && !playlistsRelated))
				{
					this.playTrackAt(0);
				}
				needsListRefresh = false;
			}
		}
	}
    
	/**
	 * Builds the share and now-playing line. For example, title "Song" with album "Live" and
	 * artist "Band" gives "Song (Live, Band)". If the item has a name, its URI follows after a
	 * space. Without a title, only the URI is used, or an empty string. Unless empty, the result is
	 * wrapped by the listening_to format.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String playingText = "";

		if(item != null)
		{
			playingText = item.getTitle();
			if(playingText != null && playingText.length() > 0)
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				// Example: title "Song" with no album, artist "Band" and no year gives "Song
				// (Band)"; with none of the three the parentheses are left out.
				if(hasAlbum || hasArtist || hasYear)
				{
					playingText += " (";

					if(hasAlbum)
					{
						playingText += album;
					
						if(hasArtist)
						{
							playingText += ", " + artist;
						}
						
						if(hasYear)
						{
							playingText += ", " + year;
						}
					}
					else if(hasArtist)
					{
						playingText += artist;
					
						if(hasYear)
						{
							playingText += ", " + year;
						}
					}
					else if(hasYear)
					{
						playingText += year;
					}
					
					playingText += ")";
				}
				
				// Only reached on the titled path, so playingText is never empty here and the URI
				// always follows a space.
				if(item.isUriVisible())
				{
					if(playingText.length() > 0)
					{
						playingText += " ";
					}
					playingText += item.getUrl();
				}
			}
			else
			{
				// Without a title the URL is used on its own, and neither the album, artist and
				// year nor the isUriVisible flag are consulted.
				String uri = item.getUrl();
				if(uri != null && uri.length() > 0)
				{
					playingText = item.getUrl();
				}
				else
				{
					playingText = "";
				}
			}
		}
		
		// An empty result stays empty rather than being wrapped, so callers can detect it and
		// substitute the theme-name text.
		return playingText.length() == 0 ? "" : getString(R.string.listening_to, playingText);
	}
	
	/**
	 * Requests that an item be set as the system ringtone, notification or alarm sound. External
	 * storage must be mounted, a playlist loaded, the position valid, and the item neither a live
	 * stream nor a ringtone on a device without telephony. The work is handed to
	 * SetRingtoneService, whose RINGTONE_SET and ERROR actions are the ones SetRingtoneReceiver
	 * listens for.
	 */
	private void setItemAsSound(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		// Checked first because every outcome, even a failure toast, needs getSoundTypeName; type
		// must be one of the three RingtoneManager types or that method throws.
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			if(this.playlist != null)
			{
				AudioItem item = null;
				
				if(this.playlist.isValidIndex(position))
				{
					item = this.playlist.getItem(position);
				}
				
				if(item != null)
				{
					if(item.getType().isLiveStream())
					{
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, 
										this.getSoundTypeName(type)), 
								Toast.LENGTH_LONG).show();
					}
					else if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// The item, the playlist folder and the sound type travel as extras, so
						// the service does not need this activity's playlist.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			}			
			else
			{
				Toast.makeText(this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Starts an asynchronous load of the saved playlist JSON. maxAge is passed on unchanged:
	 * callers use 86400000 ms (24 hours) for a normal start and 0 when a track info dialog is
	 * being restored. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
	 * and the second one starts an expansion.
	 */
	private void loadPlaylistFile(long maxAge)
	{
		Intent intent = new Intent(
		    "com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.action.LOAD", 
		    null, 
		    this, 
		    Radio52827_PlaylistManager.class
		);
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio52827_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		
		startService(intent);
	}
	
	/**
	 * Plays the track at the given index in the current playlist.
	 * @param trackIndex The index of the track to play.
	 */
	private void playTrackAt(int trackIndex)
	{
        /*
         * Set current position in playlist.
         */
        if(this.playlist != null)
        {
        	// The playlist cursor is moved before the service sees the playlist, so the service
        	// takes over the new current index.
        	this.playlist.setCurrentIndex(trackIndex);
        }
		
		// Reads the item through the list adapter, so the adapter must already be set; a null item
		// stops the method with no effect.
		AudioItem item = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if(item != null)
		{
			if(this.audioService != null)
			{
				// The service is given this playlist and reset, and auto-play is turned off,
				// before the play intent carrying TRACK_INDEX is started.
				this.audioService.setPlaylist(this.playlist);
				this.audioService.reset();
				
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, this.audioService.getClass());
		    	intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", trackIndex);
				
				this.startService(intent);
				
				// Clearing the cached title view makes the next updatePlaybackUi look it up again
				// and write the new track's text.
				this.trackTitleView = null;

				// If the service is not connected yet, it is bound with the same play intent and
				// the UI is updated later; otherwise the UI is refreshed at once.
				if(!this.serviceConnected)
				{
					this.serviceBinding = true;
					this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					/*
					 * Service is already connected, manually update the UI.
					 */
					updatePlaybackUi();
				}
			}
		}
	}
	
	/**
	 * Finishes a track info fetch: dropping the loader and the pending item keeps
	 * onSaveInstanceState from saving a fetch that has already ended. Display is then posted to
	 * the UI thread, since this can be called from a loader's background completion.
	 */
	void showTrackInfoAsync(AudioItem item, StreamMetadata streamInfo)
	{
		trackInfoLoader = null;
		pendingTrackInfoItem = null;
		
		if (uiHandler != null) 
		{
			// The update must be done from a Runnable to happen on the UI thread.
			uiHandler.post(new Radio52827PlayTrackRunnable(this, item, streamInfo));
		}
	}
    
    /**
     * Texts for the track info dialog. onPrepareDialog shows each non-empty one and hides the
     * empty ones, and all of them are saved in and restored from the Bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void setStreamTrackInfo(AudioItem item, StreamMetadata streamInfo)
	{
		// StreamMetadata.empty() is compared by reference, so only that exact shared instance counts
		// as no metadata. The item must not be null on either path.
		if(streamInfo != null && streamInfo != StreamMetadata.empty())
		{
			// Example: item title "Radio" with song title "Tune" gives "Radio", a blank line, then
			// "Tune", using the platform line separator.
			String lineSeparator = System.getProperty("line.separator");
			if(streamInfo.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when the status is non-zero and offline otherwise, then current
			// and unique listeners, peak listeners, maximum listeners and bitrate, each through
			// its string resource.
			trackInfoShoutcast = new StringBuilder()
				.append(streamInfo.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(streamInfo.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(streamInfo.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(streamInfo.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on both paths, so their sections in the dialog are
		// hidden for any item shown through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Checks whether the given uri has a file in the audio cache.
	 */
	boolean isCachedLocally(String uri)
	{
		// The && chain stops early, so getPath is called only when the cache service is bound and
		// the uri is non-empty.
		return this.audioCacheService != null 
			&& uri != null 
			&& uri.length() > 0 
			&& new File(this.audioCacheService.getPath(uri)).exists();
	}

	private boolean isNewStatus(String status)
	{
		// A null status is never new, so a live item without a URL does not start a metadata
		// fetch.
		return status != null && !status.equals(lastBadHtml);
	}

	/**
	 * Sets the shuffle or sequential mode on this playlist and, separately, on the service's
	 * playlist, which may be another object. The mode is stored under PLAYLIST_MODE in the shared
	 * "AudioActivity" preferences that getPlaylistMode reads first. A null or empty message means
	 * no toast, which the options menu uses.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if(this.playlist != null)
		{
			this.playlist.setPlaylistMode(mode);
		}
		Playlist playlist = this.audioService != null ? this.audioService.getPlaylist() : null;
		if(playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs =
			this.getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				// commit writes synchronously, so a following getPlaylistMode call already sees
				// the new value.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0)
		{
			this.showToast(message);
		}
	}	
	
	/**
	 * Same pattern as setPlaylistMode for the repeat mode: the service and the playlist are
	 * updated, and REPEAT_MODE is stored in the shared preferences, where the repeat indicator box
	 * reads it to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if(audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if(playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs =
			this.getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if(message != null && message.length() > 0)
		{
			this.showToast(message);
		}
	}	
	
	/**
	 * Exactly one of play and pause is visible: pause only when playing is true and the service is
	 * playing a playlist that matches this one, play in every other case.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		boolean pauseVisible = playing && this.isPlayingFromPlaylist();
		
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			if(pauseVisible)
            {
            	playButton.setVisibility(View.GONE);
            }
        	else
        	{
        		playButton.setVisibility(View.VISIBLE);
        	}
		}
		
		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			if(pauseVisible)
            {
            	pauseButton.setVisibility(View.VISIBLE);
            }
        	else
        	{
        		pauseButton.setVisibility(View.GONE);
        	}
		}
	}	

	/**
	 * Fixed feature switch for this screen: album art is off.
	 */
	private static boolean hasAlbumArt()
	{
		return false;
	}

	/**
	 * Shares the current track position and state of the service's playlist
	 * with the given playlist and hands it to the service.
	 */
	private void sharePlaylistState(Playlist newPlaylist)
	{
		// Does nothing unless the service is bound and a new playlist was given. If the service
		// already holds a different playlist object that matches the new one, its current track is
		// carried over. Then the player state is copied and the new playlist is handed to the
		// service with a reset. A service playlist that does not match returns early, and the
		// service keeps it.
		if(this.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				if(!servicePlaylist.equals(this.playlist))
				{
					if(!servicePlaylist.matches(newPlaylist))
					{
						return;
					}

					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at the item the service is
					// actually playing. Otherwise the item is looked up in the new list, first as
					// an object and then by URL.
					if(currentIndex == -1 
						|| !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), this.audioService.getCurrentItem()))
					{
						AudioItem currentItem = this.audioService.getCurrentItem();
						if(currentItem != null)
						{
							currentIndex = newPlaylist.indexOf(currentItem);
							/*
							 * Try again with URI.
							 */
							if(currentIndex == -1)
							{
								currentIndex = newPlaylist.indexOf(currentItem.getUrl());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}

					// Example: the service plays a matching list at index 3 and the same item sits
					// at index 5 in the new list, so the new list's current index becomes 5. A
					// failed lookup gives -1, which fails isValidIndex, and the index is left
					// unchanged.
					if(newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}

				newPlaylist.setState(this.audioService.getPlayerState());
			}

			this.audioService.setPlaylist(newPlaylist);
			this.audioService.reset();
		}
	}
	
	/**
	 * Empty or null messages are ignored. The single Toast is created lazily with empty text and
	 * then retargeted for each message.
	 */
	private void showToast(String message)
	{
		if(message != null && message.length() > 0)
		{
			if(this.statusToast == null)
			{
				this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	private static boolean hasTimeDisplay()
	{
		return true;
	}
	
	/**
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException, so callers must pass one of the three types.
	 */
	private String getSoundTypeName(int type)
	{
		String name;
		switch(type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
    /**
     * Looks the view up on first use and afterwards writes through the cache; if the layout has no
     * time_current view the call does nothing.
     */
    void setCurrentTimeText(String text)
    {
    	if(this.currentTimeView == null)
    	{
    		this.currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if(this.currentTimeView != null)
    	{
    		this.currentTimeView.setText(text);
    	}
    }

	private static boolean hasNowPlayingText()
	{
		return true;
	}
    
    /**
     * statusText is written before the view lookup, so the title survives in the Bundle even if
     * the view is missing.
     */
    final void setTrackTitle(String title)
    {
    	this.statusText = title;
    	
    	if(this.trackTitleView == null)
		{
    		this.trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(this.trackTitleView != null)
		{
			this.trackTitleView.setText(title);
		}
    }

	private static boolean hasCacheIcons()
	{
		return false;
	}

	/**
	 * Both playlist broadcasts apply this, so each loaded or expanded playlist starts with repeat
	 * off whatever REPEAT_MODE is saved.
	 */
	static RepeatMode getDefaultRepeatMode()
	{
		return RepeatMode.OFF;
	}
    
	//------------------------------------------------------------------------
	//        expandPlaylist()
	//------------------------------------------------------------------------
	final void expandPlaylist()
	{
		// Creates an empty playlist with the fixed playlist id and the current shuffle mode, and
		// publishes it as the manager's current playlist. It then starts EXPAND with the resource
		// array ids and asks for the result to be saved to the JSON file. The spinner stays until
		// PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
		Intent intent = new Intent(
			    "com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.action.EXPAND", 
			    null, 
			    this.getApplicationContext(), 
			    Radio52827_PlaylistManager.class
		);

		Playlist playlist = 
			new PlaylistBuilder( this )
				.setId("Radio52827/radio_playlist_295280_130378_52827")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if( playlist != null )
		{
			Radio52827_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra( "com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", R.array.Radio52827_track_files );
			intent.putExtra( "com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio52827_track_titles );
			intent.putExtra( "com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio52827_track_descriptions );
			intent.putExtra( "com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio52827_track_types );
			intent.putExtra( "com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio52827_playlist.json" );
			intent.putExtra( "com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService(intent);
			
			showProgressIndicator();
		}
		else
		{
			// If the builder returns null, no request is sent, and the list is rebuilt from
			// whatever playlist is already held.
			Toast.makeText(this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			updateListAdapter(this.getListView());
		}
	}

	/**
	 * Priority order: the name saved in the shared preferences, then the activity's playlist, then
	 * the service, then SEQUENTIAL. PlaylistMode.valueOf throws IllegalArgumentException if the
	 * saved name is not one of its constants.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		
		SharedPreferences prefs =
			this.getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			String modeName = prefs.getString("PLAYLIST_MODE", null);
			if(modeName != null)
			{
				mode = PlaylistMode.valueOf(modeName);
			}
		}
		
		if(mode == null)
		{
			if(this.playlist != null)
			{
				mode = this.playlist.getPlaylistMode();
			}
			else if(this.audioService != null)
			{
				mode = this.audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * The playlist this screen shows. PlaylistManagerReceiver replaces it, and other classes in
	 * the package can read and assign it.
	 */
	Playlist playlist;

	Radio52827CacheRefreshTask listTask;

	//----------------------------------------------------------------------------
   	//		savePlaybackState()
   	//----------------------------------------------------------------------------
	void savePlaybackState()
	{
		// Save current list position.
		int listIndex = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		// The top of the first child is negative when that row is partly scrolled off, for example
		// -20, so setSelectionFromTop can restore the exact offset.
		int listTop = (v == null) ? 0 : v.getTop();
		
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if(prefs != null)
	    {
		    SharedPreferences.Editor editor = prefs.edit();
		    if( editor != null ) 
		    {
		    	editor.putInt("listIndex", listIndex);
		    	editor.putInt("listTop", listTop);
		    	
			    if( playlist != null )
			    {
			    	editor.putString("playerState", playlist.getState().name());
			    	editor.putInt("currentTrack", playlist.getCurrentIndex());
			    }
		    	
		    	editor.commit();
		    }
	    }
	}

	/**
	 * Uses matches rather than identity, so a playlist that matches the service's one but is a
	 * different object still counts as playing from this screen.
	 */
	final boolean isPlayingFromPlaylist()
	{
		return 
			this.audioService != null 
			&& 
			this.playlist != null 
			&& 
			playlist.matches(this.audioService.getPlaylist());
	}

	private void stopTimeBlink()
	{
		// The blink stops only once currentTimeView has been looked up, which setCurrentTimeText
		// does lazily.
		if(this.progressTimer != null && this.currentTimeView != null)
		{
			this.progressTimer.stop();

			// Show the current time view.
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

    //----------------------------------------------------------------------------
   	//		hasTelephony()
   	//----------------------------------------------------------------------------
    private boolean hasTelephony()
    {
    	// Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as
    	// having no telephony.
    	boolean hasTelephony = true;
    	
		TelephonyManager tm = (TelephonyManager)
			getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null)
		{
			int phoneType = tm.getPhoneType();
			if(phoneType == TelephonyManager.PHONE_TYPE_NONE)
			{
				hasTelephony = false;
			}
		}

    	return hasTelephony;
    }

	/**
	 * Share text comes from the first source that applies: the service's now-playing text, unless
	 * it is the no_track placeholder, plus the URL if visible; else the playlist's current item
	 * through buildNowPlayingText; else "listening to" with the theme name.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		
		if(this.audioService != null && this.audioService.hasCurrentTrack())
		{
			String title = this.audioService.getNowPlayingText();
			if(title != null && title.length() > 0
				&& !title.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if(item != null && item.isUriVisible())
			{
				if(text.length() > 0)
				{
					text += " ";
				}
				text += item.getUrl();
			}
		}
		else if(this.playlist != null && this.playlist.getCurrentIndex() != -1)
		{
			AudioItem item = this.playlist.getCurrentItem();
			text = this.buildNowPlayingText(item);
		}
		
		if(text.length() == 0)
		{	
			text = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeColor));
		}
		
		// create the send intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		// set the type
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		return shareIntent;
	}
	
	/**
	 * If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * shows the spinner once the menu is built.
	 */
	private void showProgressIndicator()
	{
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressIndicatorWanted = false;
		}
		else
		{
			progressIndicatorWanted = true;
		}
	}

	/**
	 * Sets the seek bar to 0 and the time text to "0:00"; used for the Stopped state.
	 */
	private void resetSeekBar()
	{
		if(this.seekBar == null)
		{
			this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(this.seekBar != null)
		{
			this.seekBar.setProgress(0);
		}
		this.setCurrentTimeText("0:00");
	}
	
	/**
	 * Clears the deferred request as well, so a later menu rebuild does not bring the spinner
	 * back.
	 */
	final void hideProgressIndicator()
	{
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressIndicatorWanted = false;
	}
	
	/**
	 * Does nothing unless the service is playing a playlist that matches this one. The title is
	 * written only when the cached title view was reset, and a position of -1 is shown as "0:00".
	 * While playing, the time updater is scheduled one second ahead, and the play/pause buttons
	 * always follow the service's playing state.
	 */
	final void updatePlaybackUi()
    {
    	if(this.audioService != null && isPlayingFromPlaylist())
        {
    		if(this.audioService.hasCurrentTrack())
    		{
    			if(this.trackTitleView == null)
    			{
        			setTrackTitle(this.audioService.getNowPlayingText());
    			}

        		int position = this.audioService.getPosition();
    	        if(position != -1)
    	        {
    		        setCurrentTimeText(TimeFormatter.format(position));
    	        }
    	        else
    	        {
    		        setCurrentTimeText("0:00");
    	        }
    	        
    	        if(this.audioService.isPlaying() && this.currentTimeView != null)
    	        {
    	        	this.currentTimeView.postDelayed(this.timeUpdater, 1000L);
    	        }
    		}
    		else
    		{
		        setCurrentTimeText("0:00");
    		}
    		
    		this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }
    
    /**
     * Publishes the playlist as the manager's current playlist before starting SAVE, the same
     * handoff expandPlaylist uses.
     */
    final void savePlaylist()
    {
		Intent intent = new Intent(
			    "com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.action.SAVE", 
			    null, 
			    this, 
			    Radio52827_PlaylistManager.class
			);
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio52827_playlist.json");
		
		Radio52827_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }

	/**
	 * Starts the time label blinking; the Paused state and a newly loaded playlist whose playback
	 * is paused use it.
	 */
	void startTimeBlink()
	{
		if(this.progressTimer != null)
		{
			this.progressTimer.start();
		}
	}
	
	//----------------------------------------------------------------------------
   	//		onActivityResult()
   	//----------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
    }

	//----------------------------------------------------------------------------
   	//		onBackPressed()
   	//----------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() 
	{   
  		// The lifecycle helper runs before the default back handling, which may finish the
  		// activity.
  		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

    //----------------------------------------------------------------------------
    //		onRestart()
    //----------------------------------------------------------------------------
    @Override
    protected void onRestart()
    {
        // When the playlist is expandable, the saved manager status decides the next step:
        // EXPANDED expands again from the resources, SAVED reloads the JSON if it is no older than
        // 24 hours, and any other status does nothing.
        super.onRestart();
        if(playlistExpandable)
        {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio52827_PlaylistManager.readStatus(this);

            if(status == PlaylistStatus.EXPANDED)
            {
            	expandPlaylist();
            }
            else if(status == PlaylistStatus.SAVED)
            {
	        	loadPlaylistFile(86400000L);
            }
        }
    }
    
	//----------------------------------------------------------------------------
   	//		onClick()
   	//----------------------------------------------------------------------------
	@Override
	public void onClick(View view)
	{
		if(view != null)
        {
            int id = view.getId();
            
            // Play hands this playlist to the service and resets it before starting, so the
            // service plays this list from its current index, or 0 when there is no playlist.
            if(id == R.id.play)
            {
            	if(this.audioService != null)
        		{
        			this.audioService.setPlaylist(this.playlist);
					this.audioService.reset();
					
        			Intent intent = new Intent(audioService.getPlayAction(), null, this, this.audioService.getClass());
	            	intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	            	intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
	            	startService(intent);
        		}
            }
            else if(id == R.id.pause)
            {
            	if(this.audioService != null)
        		{
	            	Intent intent = new Intent(audioService.getPauseAction(), null, this, this.audioService.getClass());
	            	startService(intent);
        		}
            }
            else if(id == R.id.stop)
            {
            	if(this.audioService != null)
        		{
	            	Intent intent = new Intent(audioService.getStopAction(), null, this, this.audioService.getClass());
	            	startService(intent);
        		}
            }
            else if(id == R.id.prev)
            {
            	// When the service is playing this playlist it steps the track itself. Otherwise
            	// only the playlist cursor moves and the list is redrawn, without starting
            	// playback.
            	if(this.isPlayingFromPlaylist())
            	{
	            	Intent intent = new Intent(audioService.getPreviousAction(), null, this, this.audioService.getClass());
	            	startService(intent);
            	}
            	else if(playlist != null)
            	{
            		playlist.previous();
            		
            		BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                	if(listAdapter != null)
                	{
            			listAdapter.notifyDataSetChanged();
                	}
            	}
            	else
            	{
            		Toast.makeText(this, 
            			R.string.error_no_playlist, 
            			Toast.LENGTH_LONG).show();
            	}
            }
            else if(id == R.id.next)
            {
            	if(isPlayingFromPlaylist())
            	{
	            	Intent intent = new Intent(audioService.getNextAction(), null, this, this.audioService.getClass());
	            	startService(intent);
            	}
            	else if(playlist != null)
            	{
            		playlist.advance(AdvanceMode.MANUAL);

            		BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                	if(listAdapter != null)
                	{
            			listAdapter.notifyDataSetChanged();
                	}
            	}
            	else
            	{
            		Toast.makeText(this, 
            			R.string.error_no_playlist, 
            			Toast.LENGTH_LONG).show();
            	}
            }
			else if(id == R.id.indicator_shuffle_box)
			{
				// A toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
				PlaylistMode mode = this.getPlaylistMode();
				
				if(mode == PlaylistMode.SEQUENTIAL)
				{
					this.setPlaylistMode(
						PlaylistMode.SHUFFLE, 
						getString(R.string.audio_shuffle_is_on)
					);
				}
				else
				{
					this.setPlaylistMode(
						PlaylistMode.SEQUENTIAL, 
						getString(R.string.audio_shuffle_is_off)
					);
				}
			}
			else if(id == R.id.indicator_repeat_box)
			{
				// The current mode is read from the preferences, defaulting to OFF, not from the
				// playlist. It then cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast for each step.
				RepeatMode mode = RepeatMode.OFF;
				
				SharedPreferences prefs =
					this.getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
				if(prefs != null)
				{
					mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				}
				
				switch(mode)
				{
					case OFF:
						this.setRepeatMode(
							RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song)
						);
						break;
					case ONE_TRACK:
						this.setRepeatMode(
							RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs)
						);
						break;
					case ALL_TRACKS:
						this.setRepeatMode(
							RepeatMode.OFF, 
							getString(R.string.repeat_is_off)
						);
						break;
					default:
						break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Context menu items carry the list row in their item id and the action in their group id;
		// onCreateContextMenu builds them that way.
		boolean handled;

		int itemId = item.getItemId();
		if(itemId != -1)
		{
			// Turns the row back into a playlist index, which is the inverse of
			// onCreateContextMenu storing the bare row.
			int position = listOffset + itemId;
			switch(item.getGroupId())
			{
				case MENU_RINGTONE:
					// The allowed flags are checked again here, so an action that has been
					// switched off does nothing even if its entry was shown.
					if(ringtoneAllowed)
					{
						setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_NOTIFICATION_SOUND:
					if(notificationSoundAllowed)
					{
						setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_ALARM_SOUND:
					if(alarmSoundAllowed)
					{
						setItemAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_SHARE:
					// Builds share text for the selected row rather than the current track,
					// falling back to the theme-name text when the item yields nothing.
					if(shareAllowed)
					{
						Intent intent = null;
						if(this.playlist != null)
						{
							AudioItem audioItem = this.playlist.getItem(position);
							if(audioItem != null)
							{
								String text = buildNowPlayingText(audioItem);
								if(text.length() == 0)
								{	
									text = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeColor));
								}
														
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast.makeText(this, 
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, 
									R.string.error_no_playlist, 
									Toast.LENGTH_LONG).show();
						}
					
						if(intent != null)
						{
							this.startActivity(intent);
						}
					}
					break;
				case MENU_TRACK_INFO:
					if(this.playlist != null)
		        	{
		        		AudioItem audioItem = this.playlist.getItem(position);
		        		if(audioItem != null)
		        		{
		        			audioItem.getType().isLiveStream();
		        			// The pending item is what onPrepareDialog for the progress dialog
		        			// reads to choose and start a loader, so it must be set before
		        			// showDialog.
		        			pendingTrackInfoItem = audioItem;
		        			showDialog(DIALOG_TRACK_INFO_PROGRESS);
		        		}
		        	}
					break;
				// Add-to-cache and download differ only in the last download argument and the
				// AUTOPLAY extra, true here and false for download. Live streams and items that
				// are not cacheable are skipped. When the cache service is not bound, an intent
				// starts it with the request instead.
				case MENU_ADD_TO_CACHE:
					if(this.playlist != null)
		        	{
		        		AudioItem audioItem = this.playlist.getItem(position);
		        		if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
		        		{
		        			if(this.audioCacheService != null)
		        			{
		        				this.audioCacheService.download(audioItem.getUrl(), false, true);
		        			}
		        			else
		        			{
		                		Intent cacheIntent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
		                		cacheIntent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioItem.getUrl());
		                		cacheIntent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true);
		                		
		                    	startService(cacheIntent);
		        			}
		        		}
		        	}
					break;
				case MENU_DOWNLOAD:
					if(this.playlist != null)
		        	{
		        		AudioItem audioItem = this.playlist.getItem(position);
		        		if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
		        		{
		        			if(this.audioCacheService != null)
		        			{
		        				this.audioCacheService.download(audioItem.getUrl(), false, false);
		        			}
		        			else
		        			{
		                		Intent cacheIntent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
		                		cacheIntent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioItem.getUrl());
		                		cacheIntent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
		                    	startService(cacheIntent);
		        			}
		        		}
		        	}
					break;
				// Cancelling needs the bound cache service; with no binding nothing happens.
				case MENU_CANCEL_DOWNLOAD:
					if(this.playlist != null && this.audioCacheService != null)
		        	{
		        		AudioItem audioItem = this.playlist.getItem(position);
		        		if(audioItem != null)
		        		{
		        			this.audioCacheService.cancelDownload(audioItem.getUrl());
		        		}
		        	}
					break;
				// Play and replay both restart the row from the beginning through playTrackAt.
				case MENU_PLAY:
					playTrackAt(position);
					break;
				case MENU_REPLAY:
					playTrackAt(position);
					break;
				// Pause and stop act only when the row is the current item of the playlist the
				// service is playing; the service is reset and auto-play is turned off first.
				case MENU_PAUSE:
					if(this.audioService != null && this.playlist != null)
		        	{
		        		if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position))
		        		{
		        			this.audioService.reset();
		        			this.audioService.setAutoPlay(false);
		        			Intent intent = 
							    new Intent(audioService.getPauseAction(), null, this, this.audioService.getClass());
		        			startService(intent);
		        		}
		        	}
					break;
				case MENU_STOP:
					if(this.audioService != null && this.playlist != null)
		        	{
		        		if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position))
		        		{
		        			this.audioService.reset();
		        			this.audioService.setAutoPlay(false);
		        			Intent intent = 
							    new Intent(audioService.getStopAction(), null, this, this.audioService.getClass());
		        			startService(intent);
		        		}
		        	}
					break;
				// For the current item of the active playlist, reset also releases the player and
				// zeroes the item's cached size. For any other row only the cached size is zeroed,
				// and only when the cache service is bound. The list is redrawn only if something
				// changed.
				case MENU_RESET:
					if(this.audioService != null && this.playlist != null)
		        	{
		        		boolean updateView = false;
		        		if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position))
		        		{
		        			this.audioService.reset();
		        			this.audioService.setAutoPlay(false);
		        			this.audioService.releasePlayer();
			        		if(this.audioCacheService != null)
		        			{
		        				this.audioCacheService.setSize(this.playlist.getUri(position), 0);
		        			}
			        		updateView = true;
		        		}
		        		else
		        		{
		        			if(this.audioCacheService != null)
		        			{
		        				this.audioCacheService.setSize(this.playlist.getUri(position), 0);
		        				updateView = true;
		        			}
		        		}
		        		
		        		if(updateView)
		        		{
		        			BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
		                	if(listAdapter != null)
		                	{
		                		listAdapter.notifyDataSetChanged();
		                	}
		        		}
		        	}
					break;
				case MENU_REMOVE_FROM_CACHE:
					if(this.playlist != null)
		        	{
		        		AudioItem audioItem = this.playlist.getItem(position);
		        		if(audioItem != null)
		        		{
		        			if(this.audioCacheService != null)
		        			{
		        				this.audioCacheService.deleteCache(audioItem.getUrl());
		        			}
		        			else
		        			{
		                		Intent cacheIntent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
		                		cacheIntent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioItem.getUrl());
		                    	startService(cacheIntent);
		        			}
		        		}
		        	}
					break;
				default:
					// Unknown groups return straight away with the superclass result and do not
					// reach handled = true.
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
		{
			// An item id of -1 means no row is attached, so the superclass decides.
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
    //------------------------------------------------------------------------
	//		onCreate()
	//------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters: the content view and the inflated controls must exist before the buttons
		// and the list are looked up. The Bundle state is restored before the playlist is loaded,
		// because whether a track info dialog was open sets the load's max age.
		super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.audio_list);

		//------------------------------------------------------------------------
	    //		Set the layout for the playback controls.
	    //------------------------------------------------------------------------
	    ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
	    if(viewStub != null)
	    {
	    	// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
	    	// the later findViewById calls rely on.
	    	viewStub.setLayoutResource(R.layout.radio_controls);
	    	viewStub.setInflatedId(-1);
	    	
	    	View inflatedControls = viewStub.inflate(); 
	    	if(inflatedControls == null)
	    	{
	    		viewStub.setVisibility(View.GONE);
	    	}
	    	else
	    	{
	    		TextView trackTitle = (TextView)inflatedControls.findViewById(R.id.track_title);
	    		if(trackTitle != null)
	        	{
	        		try
	        		{
	        			// If ColorParser rejects the string with IllegalArgumentException, the
	        			// title keeps its existing color.
	        			trackTitle.setTextColor(ColorParser.parse("#bebebe"));
	        		}
	        		catch(IllegalArgumentException e)
	        		{
	        			/* Ignore the exception and keep current text color */
	        		}
	        	}
	    	}
	    }
	    
        // Wire up the button click listeners.
        if(playButton == null)
        {
        	// Buttons are cached here so updatePlayPauseButtons can later reuse them without
        	// another lookup.
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
	        playButton.setOnClickListener(this);
        }

        if(pauseButton == null)
        {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
	        pauseButton.setOnClickListener(this);
        }
        
        if(stopButton == null)
        {
        	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null)
        {
        	stopButton.setOnClickListener(this);
        }
        
		if(themeColor == -1)
		{
			themeColor = ActivityHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if(bar != null)
		{
			ActivityHelper.setupActionBar(bar, false, imageCache.shouldUseHomeAsUp(this, "list"));
			ActivityHelper.applyTheme(this, bar, themeColor);
		}
	    
    	ListView lv = getListView();
    	// Registering the list makes a long press on a row call onCreateContextMenu.
    	registerForContextMenu(lv);

		View background = findViewById(R.id.background_frosting);
    	if(background != null)
    	{
    		background.setBackgroundColor(0x7F333333);
    	}

    	boolean showedTrackDialog = false;

    	// The keys mirror the ones onSaveInstanceState writes, so a recreated activity reopens
    	// with the same track info texts, title and spinner request.
    	if( savedInstanceState != null )
    	{
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String testString = "got mLastBad7Html: " + lastBadHtml;

            // A saved pending item means a track info fetch was in progress; that forces the
            // playlist load below to use a max age of 0.
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(pendingTrackInfoItem != null)
            {
            	showedTrackDialog = true;
            }
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null)
            {
            	this.setTrackTitle(this.statusText);
            }
            
            progressIndicatorWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}

		needsListRefresh = false;
		// When the manager is idle, an expandable playlist is loaded from its saved file, and a
		// plain one is built synchronously from the four resource arrays and shown at once. When
		// the manager is already loading or expanding, nothing new is started: the playlist
		// arrives later through the receiver registered in onStart, and the spinner is shown if an
		// expansion is under way.
		if(!Radio52827_PlaylistManager.isLoadingOrExpanding(this))
		{
        	playlistExpandable = 
        		Playlist.isExpandable(
        			this, 
        			R.array.Radio52827_track_types, 
        			R.array.Radio52827_track_files
        		);

        	if(playlistExpandable)
        	{
        		this.needRefreshAction = true;
        		loadPlaylistFile((!showingTrackInfo && !showedTrackDialog) ? 86400000L : 0L);
        	}
        	else
        	{
        		playlist = 
        			new PlaylistBuilder( this )
	    				.setId("Radio52827/radio_playlist_295280_130378_52827")
	    				.withResources(
	    					this,
	    					R.array.Radio52827_track_files, 
	    					R.array.Radio52827_track_titles, 
	    					R.array.Radio52827_track_descriptions, 
	    					R.array.Radio52827_track_types
	    				)
	    				.setExpandMode(ExpandMode.AUTOMATIC)
	    				.setPlaylistMode(this.getPlaylistMode())
	    				.setRepeatMode(RepeatMode.OFF)
	    				.setOwner(getClass().getName())
	    				.build();
	    		
	    		updateListAdapter(lv);
        	}
		}
		else
		{
			// On recreation with a Bundle, the flags restored above are kept; they are computed
			// again only on a first start.
			if(savedInstanceState == null)
			{
	        	this.playlistExpandable = 
	        		Playlist.isExpandable(
	        			this, 
	        			R.array.Radio52827_track_types, 
	        			R.array.Radio52827_track_files
	        		);
	        	this.needRefreshAction = this.playlistExpandable;
			}
			if(Radio52827_PlaylistManager.isExpanding(this))
			{
				showProgressIndicator();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		AdHelper.init(this);

	    Display display = (( WindowManager )getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
	    if(display != null)
	    {
	    	displayRotation = display.getRotation();
	    }
	}
	
    //------------------------------------------------------------------------
	//        onCreateContextMenu()
	//------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		// The cast assumes a long press on the list, the only view registered for a context menu.
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// The bare row, not position, goes into each item id; onContextItemSelected adds
		// listOffset back.
		int position = info.position + listOffset;		
		
		if(this.playlist != null && this.playlist.isValidIndex(position))
		{
			// Show the name of the file in the title.
			AudioItem item = this.playlist.getItem(position);
			if(item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs telephony, unlike the notification and alarm entries.
			if(ringtoneAllowed && hasTelephony())
			{
				menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationSoundAllowed)
			{
				menu.add(MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmSoundAllowed)
			{
				menu.add(MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if(shareAllowed)
			{
				menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
    
	//------------------------------------------------------------------------
	//        onDestroy()
	//------------------------------------------------------------------------
	@Override
    protected void onDestroy()
    {
  		// Cancels any running track info loader and drops the pending item, so a finished loader
  		// has no queued work left for the destroyed activity.
  		LifecycleHelper.onDestroy(this);

  		super.onDestroy();
    	
    	AudioService svc = this.audioService;

    	if(trackInfoLoader != null)
    	{
    		trackInfoLoader.cancel(true);
    		trackInfoLoader = null;
    	}
    	pendingTrackInfoItem = null;
    	this.audioService = null;
    	
    	if(this.backgroundView != null)
    	{
    		backgroundView.setImageDrawable(null);
    		backgroundView.setBackgroundDrawable(null);
    		backgroundView = null;
    	}
    }

	//------------------------------------------------------------------------
	//		onListItemClick()
	//------------------------------------------------------------------------
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Negative indices are ignored; the superclass is still told about the click.
		int itemIndex = listOffset + position;
		if(itemIndex >= 0)
		{
			playTrackAt(itemIndex);
		}
	    super.onListItemClick(l, v, position, id);
	}

	//------------------------------------------------------------------------
	//		onOptionsItemSelected()
	//------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Items handled here return true without consulting the helper or the superclass. The
		// shuffle items change the mode but leave handled false, so their click also passes on to
		// ActivityHelper.handleOptionsItem and then the superclass.
		boolean handled = false;

    	switch( item.getItemId() )
    	{
			case R.id.stop:
				if(this.audioService != null)
	    		{
	            	Intent intent = new Intent(audioService.getStopAction(), null, this, this.audioService.getClass());
	            	startService(intent);
	    		}
				handled = true;
				break;
			case R.id.refresh:
				
				// The list position is saved before the expansion replaces the playlist, so
				// updateListAdapter can restore it afterwards.
				this.savePlaybackState();

				this.expandPlaylist();
				
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
	    		break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat items count as handled only when a playlist exists.
				if(this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// In every case this shows the no_current_track toast and reports the item as handled.
			case R.id.goto_current_track:
				if(this.playlist != null)
				{
					AudioService service = this.audioService;
				}
				Toast.makeText(this, 
					R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
    	}
    	
    	return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog.
     */
    private final static int DIALOG_TRACK_INFO_ERROR = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_TRACK_INFO_PROGRESS = 3;

	//------------------------------------------------------------------------
	//		onCreateDialog()
	//------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		
    	switch( id )
    	{
			case DIALOG_TRACK_INFO_ERROR:
				dialog = DialogFactory.create(this);
				break;
			case DIALOG_TRACK_INFO:
				{
					LayoutInflater li = LayoutInflater.from(this);
					// The inflated view is kept in trackInfoView, because onPrepareDialog fills it
					// and onSaveInstanceState reads its scroll position.
					trackInfoView = li.inflate(R.layout.audio_track_info, null);
					dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, 
								new DismissClickListener(this))
					    .setOnCancelListener(new DismissCancelListener(this))
						.create();
				}
				break;
			case DIALOG_TRACK_INFO_PROGRESS:
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
				    // Cancelling the progress dialog goes to PlayerTaskCancelListener.
				    progressDialog.setOnCancelListener(new PlayerTaskCancelListener(this));
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
    	}
    	
    	return dialog;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{   
		MenuInflater inflater = this.getSupportMenuInflater();
	    inflater.inflate(R.menu.radio_list_options_menu, menu);
	    // shareActionEnabled is never assigned in this class, so it stays false and the share item
	    // is removed from the menu.
	    if(this.shareActionEnabled)
	    {
	    	MenuItem menuItem = menu.findItem(R.id.share);
	    	if(menuItem != null) 
	    	{
	    	    ShareActionProvider shareProvider = 
	    	    	(ShareActionProvider)menuItem.getActionProvider();
	    	    if(shareProvider != null)
	    	    {
	    	        shareProvider.setShareHistoryFileName("share_history.xml");
	    	        shareProvider.setShareIntent(createShareIntent()); 
	    	    }
	    	}
	    }
	    else
	    {
	    	menu.removeItem(R.id.share);
	    }
	    
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item stays only when a refresh action is needed; a spinner request made
		// before the menu existed is applied here.
		if(this.needRefreshAction)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if(this.progressIndicatorWanted)
			{
				this.showProgressIndicator();
			}
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
	    return super.onCreateOptionsMenu(menu);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{   
	    return super.onPrepareOptionsMenu(menu);
	}

    //----------------------------------------------------------------------------
   	//		onPause()
   	//----------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onPause()
	 */
	@Override
	protected void onPause() 
	{
		LifecycleHelper.onPause(this);

		// The list position and playback state are saved on every pause, so updateListAdapter can
		// restore them when the playlist is next shown.
		super.onPause();

		// Save list position and playback state.
		savePlaybackState();

		retainingConfig = false;
	}

    private View trackInfoView;

	//------------------------------------------------------------------------
	//		onPrepareDialog()
	//------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see android.app.Activity.onPrepareDialog(int, Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Both dialogs are filled here each time they are shown. The info dialog copies the stored
		// texts into its view, and the progress dialog starts the loader for the pending item.
		super.onPrepareDialog(id, dialog);
    	
    	if(id == DIALOG_TRACK_INFO)
    	{
    		// Each section below (artist, album, year, stream status, description) shows its
    		// heading, its underline and its text only when the text is non-empty, and hides all
    		// three otherwise.
    		if(showingTrackInfo && trackInfoView != null)
    		{
        		TextView titleLabel = (TextView)trackInfoView.findViewById(R.id.title_text);
        		if(titleLabel != null)
        		{
        			// An empty title is replaced by the track_has_no_title string and is not
        			// hidden like the other fields.
        			if(trackInfoTitle != null && trackInfoTitle.length() > 0)
        			{
	        			titleLabel.setText(trackInfoTitle);
        			}
        			else
        			{
        				titleLabel.setText(getString(R.string.track_has_no_title));
        			}
        		}

        		View artistSection = 
        			 trackInfoView.findViewById(R.id.artist_heading);
        		View artistUnderline =
        			trackInfoView.findViewById(R.id.artist_line);
        			
	    		TextView artistLabel = 
	    			 (TextView)trackInfoView.findViewById(R.id.artist_text);
        		
	    		if(trackInfoArtist != null && trackInfoArtist.length() > 0)
	    		{
	    			if(artistSection != null)
	            	{
	            		artistSection.setVisibility(View.VISIBLE);
	            	}
	            	if(artistUnderline != null)
	            	{
	            		artistUnderline.setVisibility(View.VISIBLE);
	            	}
        			if(artistLabel != null)
	        		{
        				artistLabel.setText(trackInfoArtist);
        				artistLabel.setVisibility(View.VISIBLE);
	        		}
	    		}
	    		else
	    		{
	    			if(artistSection != null)
	            	{
	            		artistSection.setVisibility(View.GONE);
	            	}
	            	if(artistUnderline != null)
	            	{
	            		artistUnderline.setVisibility(View.GONE);
	            	}
	    			if(artistLabel != null)
	        		{
	    				artistLabel.setVisibility(View.GONE);
	        		}
	    		}
	    		
        		View albumSection = 
   			 		trackInfoView.findViewById(R.id.album_heading);
   			 	View albumUnderline =
   	    			trackInfoView.findViewById(R.id.album_line);
   			 	
   			 	TextView albumLabel = 
   			 		(TextView)trackInfoView.findViewById(R.id.album_text);
   			 		
   			 	if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
   			 	{
   			 		if(albumSection != null)
   					{
   						albumSection.setVisibility(View.VISIBLE);
   					}
   					if(albumUnderline != null)
   					{
   						albumUnderline.setVisibility(View.VISIBLE);
   					}
   					if(albumLabel != null)
   			 		{
   						albumLabel.setText(trackInfoAlbum);
   						albumLabel.setVisibility(View.VISIBLE);
   			 		}
	    		}
	    		else
	    		{
			 		if(albumSection != null)
					{
						albumSection.setVisibility(View.GONE);
					}
					if(albumUnderline != null)
					{
						albumUnderline.setVisibility(View.GONE);
					}
	    			if(albumLabel != null)
	    			{
	    				albumLabel.setVisibility(View.GONE);
	    			}
	    		}
	    		
        		View yearSection = 
  			 		trackInfoView.findViewById(R.id.year_heading);
  			 	View yearUnderline =
    				trackInfoView.findViewById(R.id.year_line);
    				
    			TextView yearLabel = 
    				 (TextView)trackInfoView.findViewById(R.id.year_text);
    				
    			if(trackInfoYear != null && trackInfoYear.length() > 0)
    			{
    				if(yearSection != null)
    				{
    					yearSection.setVisibility(View.VISIBLE);
    				}
    				if(yearUnderline != null)
    				{
    					yearUnderline.setVisibility(View.VISIBLE);
    				}
    				if(yearLabel != null)
    				{
    					yearLabel.setText(trackInfoYear);
    					yearLabel.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{
    				if(yearSection != null)
    				{
    					yearSection.setVisibility(View.GONE);
    				}
    				if(yearUnderline != null)
    				{
    					yearUnderline.setVisibility(View.GONE);
    				}
    				if(yearLabel != null)
    				{
    					yearLabel.setVisibility(View.GONE);
    				}
    			}
	    		
        		View shoutcastSection = 
			 		trackInfoView.findViewById(R.id.shoutcast_heading);
			 	View shoutcastUnderline =
				trackInfoView.findViewById(R.id.shoutcast_line);
				
				TextView shoutcastLabel = 
					 (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(shoutcastSection != null)
					{
						shoutcastSection.setVisibility(View.VISIBLE);
					}
					if(shoutcastUnderline != null)
					{
						shoutcastUnderline.setVisibility(View.VISIBLE);
					}
					if(shoutcastLabel != null)
					{
						shoutcastLabel.setText(trackInfoShoutcast);
						shoutcastLabel.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(shoutcastSection != null)
					{
						shoutcastSection.setVisibility(View.GONE);
					}
					if(shoutcastUnderline != null)
					{
						shoutcastUnderline.setVisibility(View.GONE);
					}
					if(shoutcastLabel != null)
					{
						shoutcastLabel.setVisibility(View.GONE);
					}
				}
				
        		View descriptionSection = 
 			 		trackInfoView.findViewById(R.id.description_heading);
 			 	View descriptionUnderline =
    				trackInfoView.findViewById(R.id.description_line);
    				
				TextView descriptionLabel = 
    				 (TextView)trackInfoView.findViewById(R.id.description_text);
    				
    			if(trackInfoDescription != null && trackInfoDescription.length() > 0)
    			{
    				if(descriptionSection != null)
    				{
    					descriptionSection.setVisibility(View.VISIBLE);
    				}
    				if(descriptionUnderline != null)
    				{
    					descriptionUnderline.setVisibility(View.VISIBLE);
    				}
    				if(descriptionLabel != null)
    				{
						descriptionLabel.setText(trackInfoDescription);
						descriptionLabel.setVisibility(View.VISIBLE);
    					
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null)
						{
							// Posted to the scroll view, so it runs on the UI thread after this
							// method returns instead of during dialog preparation.
							scrollView.post(new Radio52827ScrollPositionRunnable(Radio52827.this, scrollView));
						}
    				}
    			}
    			else
    			{
    				if(descriptionSection != null)
    				{
    					descriptionSection.setVisibility(View.GONE);
    				}
    				if(descriptionUnderline != null)
    				{
    					descriptionUnderline.setVisibility(View.GONE);
    				}
    				if(descriptionLabel != null)
    				{
    					descriptionLabel.setVisibility(View.GONE);
    				}
    			}
    		}
    	}
    	else if(id == DIALOG_TRACK_INFO_PROGRESS)
    	{
    		AudioItem item = pendingTrackInfoItem;
    		if(item != null)
    		{
				// Live streams fetch stream metadata with a MetadataTask on the URL, unless the
				// URL matches lastBadHtml; in that case the dialog is filled from the item alone.
				if(item.getType().isLiveStream())
				{
					String statusHeader = item.getUrl();
					if(this.isNewStatus(statusHeader))
					{
						pendingTrackInfoItem = item;
						
						TrackErrorListener callback = new TrackErrorListener(this, item);
	
						MetadataTask loader = new MetadataTask(callback);
						trackInfoLoader = loader;
						loader.execute(new String[] { item.getUrl() });
					}
					else
					{
						// StreamMetadata.empty() is matched by reference in setStreamTrackInfo, so
						// this call yields only the title and description.
						this.showTrackInfoAsync(item, StreamMetadata.empty());
					}
				}
				else
				{
					pendingTrackInfoItem = item;
					Radio52827TrackInfoCallback callback = new Radio52827TrackInfoCallback(this, item);
					
					// Non-stream items are read with a loader that reports to
					// Radio52827TrackInfoCallback: an asset descriptor for packaged assets, or the
					// URL otherwise.
					if(item.isAsset())
					{
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						trackInfoLoader = assetTask;
						
				    	try
						{
							String uri = item.getUrl();
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							// The playlist folder is prefixed when set; for example folder "audio"
							// with URL "a.mp3" opens "audio/a.mp3".
							if(folder != null && !"".equals(folder))
							{
								uri = folder + "/" + uri;
							}
							
							// AssetManager.openFd throws IOException when the asset cannot be
							// opened as a descriptor; the catch clears the loader state and posts
							// Radio52827TrackInfoRunnable for this item.
							AssetFileDescriptor afd = getAssets().openFd(uri);
							assetTask.execute(new AssetFileDescriptor[] {afd});
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) 
							{
								uiHandler.post(new Radio52827TrackInfoRunnable(Radio52827.this, item));
							}
						}
					}
					else
					{
						UrlLoadTask urlTask = new UrlLoadTask(callback);
						trackInfoLoader = urlTask;
						urlTask.execute(new String[] { item.getUrl() });
					}
				}
    		}
    		else
    		{
				// With no pending item there is nothing to fetch, so TrackInfoFailureRunnable is
				// posted instead.
				if (uiHandler != null)
				{
					uiHandler.post(new TrackInfoFailureRunnable(this));
				}
    		}
    	}
	}
    
	//------------------------------------------------------------------------
	//        onResume()
	//------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onResume()
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Restoring here rather than in onRestoreInstanceState lets a list filled during start-up
		// receive the saved scroll state.
		if(this.savedListState != null)
    	{
			this.getListView().onRestoreInstanceState(this.savedListState);
    		this.savedListState = null;
    	}

		LifecycleHelper.onResume(this);
	}
	
	//------------------------------------------------------------------------
	//		onRestoreInstanceState()
	//------------------------------------------------------------------------
    /* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
    	super.onRestoreInstanceState(inState);
    	
    	// The list state is only stored at this point; onResume applies it.
    	this.savedListState = inState.getParcelable("listState");
    }
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	//------------------------------------------------------------------------
	//		onSaveInstanceState()
	//------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
	public void onSaveInstanceState(Bundle outState)
    {
    	// The keys here must stay in step with those read in onCreate and onRestoreInstanceState.
    	super.onSaveInstanceState(outState);
    	
    	this.savedListState = this.getListView().onSaveInstanceState();
    	outState.putParcelable("listState", this.savedListState);
    	
    	if(pendingTrackInfoItem != null)
    	{
    		outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    	}

       	outState.putString("LastBad7Html", lastBadHtml);
    	
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The dialog's scroll offset is read only while the track info dialog is showing;
    	// otherwise the last stored value is saved again.
    	if(showingTrackInfo && trackInfoView != null)
    	{
    		 View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		 if(scrollView != null)
    		 {
    			 trackInfoScrollY = scrollView.getScrollY();
    			 outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		 }
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	
    	outState.putBoolean("StartProgressWhenActionReady", progressIndicatorWanted);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	
    	outState.putString("StatusText", statusText);
    }
    
	//------------------------------------------------------------------------
	//		onStart()
	//------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() 
	{
		// Binds the player service unless it is connected or a bind is pending, and binds the
		// cache service on every start. The three receivers are registered, and the UI is then
		// synced with whatever the service already reports.
		super.onStart();
		
  		LifecycleHelper.onStart(this);

  		ActivityHelper.applyTheme(this, this.getSupportActionBar(), this.themeColor);
		PlaybackMode mode = PodcastPreferences.getPlayMode(this);
		this.playerType = mode;
		
        /*
         * Bind to the audio player service.
         */
		if(!this.serviceConnected && !this.serviceBinding)
		{
			this.serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
			// Starting and binding use the START action with the PLAYER_TYPE extra that the play
			// button also sends.
			intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
			bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		// bindService's return value is stored so onStop unbinds the cache connection only when
		// the bind succeeded.
		cacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), this.playlistConnection, Context.BIND_AUTO_CREATE);

		/*
		 * Receive broadcasts from the audio service.
		 */
		if(this.audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
	        // The default category is added to every filter, so broadcasts must carry
	        // CATEGORY_DEFAULT or no category to match.
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null)
            {
            	registerReceiver(this.audioServiceReceiver, filter);
            }
		}
    
		if(this.ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if(this.ringtoneReceiver != null)
            {
            	registerReceiver(this.ringtoneReceiver, filter);
            }
		}

		if(this.playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			filter.addAction("com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
            this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null)
            {
            	registerReceiver(this.playlistManagerReceiver, filter);
            }
		}
		
		updatePlaybackUi();
	}
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
    protected void onStop()
    {
		super.onStop();
    	
		// The playlist is saved on stop unless the manager is already saving or expanding.
		if(this.playlistExpandable && !Radio52827_PlaylistManager.isSavingOrExpanding(this))
		{
			this.savePlaylist();
		}
		
		if(this.trackInfoTask != null)
		{
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		
        // Unbind from the player service, if bound.
    	if(this.serviceConnected)
    	{
    		this.unbindService(this.playerConnection);
    		this.serviceConnected = false;
    		this.serviceBinding = false;
    	}
    	if(this.cacheBound)
    	{
    		this.unbindService(this.playlistConnection);
    		this.cacheBound = false;
    		this.audioCacheService = null;
    	}
    	
    	if(this.audioServiceReceiver != null)
    	{
    		unregisterReceiver(this.audioServiceReceiver);
    		this.audioServiceReceiver = null;
    	}
    	if(this.ringtoneReceiver != null)
    	{
    		unregisterReceiver(this.ringtoneReceiver);
    		this.ringtoneReceiver = null;
    	}
    	if(this.playlistManagerReceiver != null)
    	{
    		unregisterReceiver(this.playlistManagerReceiver);
    		this.playlistManagerReceiver = null;
    	}
    	
    	// Cached views are dropped so the next start looks them up again; hideProgressIndicator
    	// also clears any deferred spinner request.
    	this.trackTitleView = null;
    	this.seekBar = null;
    	this.hideProgressIndicator();
    	
  		LifecycleHelper.onStop(this);
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() 
	{ 
    	AudioService service = this.audioService;
    }
        
    /**
     * A receiver that handles results of setting a ringtone.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        /**
         * Both ringtone result actions are received and ignored.
         */
        final Radio52827 radio;
        
    	/**
    	 * @param radio The activity with the UI controls that must be updated when
    	 * status changes.
    	 */
    	public SetRingtoneReceiver(final Radio52827 radio)
    	{
            this.radio = radio;
    	}

    	/*
         * (non-Javadoc)
         * 
         * @see android.content.BroadcastReceiver#onReceive(Context, Intent)
         */
        @Override
		public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            	// Nothing to do when the ringtone was set.
            }
            else if("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR".equals(action))
            {
                // Nothing to do on error.
            }
        }
    }

    /**
     * A receiver that handles status changes for the audio cache.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        /**
         * Static nested receiver whose onReceive only calls hasCacheIcons; the radio field is not
         * set anywhere in this class.
         */
        Radio52827 radio;

    	/*
         * (non-Javadoc)
         * 
         * @see android.content.BroadcastReceiver#onReceive(Context, Intent)
         */
        @Override
		public void onReceive(Context context, Intent intent)
        {
        	hasCacheIcons();
        }
    }

    /**
     * A receiver that handles status changes for the player.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        /**
         * Updates the screen from player broadcasts. Every action is ignored unless the service is
         * playing a playlist that matches the activity's one.
         */
        final Radio52827 radio;
    	/**
    	 * @param radio The activity with the UI controls that must be updated when
    	 * status changes.
    	 */
    	public AudioServiceReceiver(final Radio52827 radio)
    	{
            this.radio = radio;
    	}
    	
    	/*
         * (non-Javadoc)
         * 
         * @see android.content.BroadcastReceiver#onReceive(Context, Intent)
         */
        @Override
		public void onReceive(Context context, Intent intent)
        {
          String action = intent.getAction();
          if(this.radio.isPlayingFromPlaylist())
          {
	          if("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action))
	          {
		          // PlayerState.valueOf throws if the STATE extra is missing or is not a constant
		          // name, so senders must include a valid state.
		          String stateExtra = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
		          intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
		          PlayerState state = 
		          	PlayerState.valueOf(stateExtra);
		          switch(state)
		          {
			          // Preparing shows the pause button, stops the blink and puts the seek bar
			          // and time at zero before playback starts.
			          case Preparing:
			        	  
			        	if(this.radio.audioService != null)
			        	{
				        	this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
			        	}
			        	
			            this.radio.updatePlayPauseButtons(true);
			            this.radio.stopTimeBlink();
			            
			            /*
			             * Set the slider position to the starting point.
			             */
			            if(this.radio.seekBar != null)
			            {
			            	this.radio.seekBar.setProgress(0);
			            }
			            
			            this.radio.setCurrentTimeText("0:00");
			            break;
			          case Stopped:
			            this.radio.resetSeekBar();
			            // Change the toggle button appropriately.
			            this.radio.updatePlayPauseButtons(false);
			            this.radio.stopTimeBlink();
			            
			            // On stop the title is cleared, unless it already shows the no_track
			            // placeholder.
			            String defaultStatus = this.radio.getString(R.string.no_track);
			            if(this.radio.statusText != null
			                	&&
			                !this.radio.statusText.equals(defaultStatus))
			            {
			            	this.radio.setTrackTitle("");
			            }
			            break;
			          case Playing:
			            hasAlbumArt();
			            hasTimeDisplay();
			            // Change the toggle button appropriately.
			            this.radio.updatePlaybackUi();
			            this.radio.updatePlayPauseButtons(true);
			            this.radio.stopTimeBlink();
			            break;
			          // Paused shows the play button and blinks the time label.
			          case Paused:
			            this.radio.updatePlayPauseButtons(false);
			            this.radio.startTimeBlink();
			            break;
			          default:
			            break;
		          }
		          
		          // The list is redrawn after any state change so the rows can reflect the new
		          // playback state.
		          BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
		          if(listAdapter != null)
		          {
		        	  listAdapter.notifyDataSetChanged();
		          }
	          }
	          else if("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action))
	          {
	          	if(this.radio.seekBar != null)
	          	{
	          		int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
	            
	          		this.radio.seekBar.setProgress(seekPosition);
	          		this.radio.setCurrentTimeText(TimeFormatter.format(seekPosition));
	          	}
	          	else
	          	{
	          		hasTimeDisplay();
	          		// Without a seek bar, the position still updates the time text.
	          		int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
	          		this.radio.setCurrentTimeText(TimeFormatter.format(seekPosition));
	          	}
	          }
	          else if("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	          {
	        	  hasNowPlayingText();
	        	  String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
	        	  // Empty text becomes the no_track string. Text that arrives while the player is
	        	  // stopped and a real title is shown is blanked instead.
	        	  if(nowPlayingText != null && nowPlayingText.length() != 0)
	        	  {
	        		  if(this.radio.audioService != null
	        				  &&
	        			 this.radio.audioService.getPlayerState() == PlayerState.Stopped
	        				  &&
	        			this.radio.statusText != null
	        				  &&
	        			!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
	        		  {
		        		  nowPlayingText = "";
	        		  }
	        	  }
	        	  else
	        	  {
	        		  nowPlayingText = this.radio.getString(R.string.no_track);
	        	  }
	        	  
	        	  this.radio.setTrackTitle(nowPlayingText);
	          }
	          else if(!"com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action)
	        		  && "com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action))
	          {
	            // An error message broadcast.
	        	  String error = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
	        	  if(error != null)
	        	  {
	        		  this.radio.setTrackTitle(error);
	        	  }
	          }
          }
        }
    }
    
    /**
     * A receiver that handles status changes for the playlist manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        /**
         * Installs playlists delivered by the manager, starts an expansion when no saved playlist
         * loaded, and stops the spinner when an expansion ends or fails.
         */
        final Radio52827 radio;
        
    	/**
    	 * @param radio The activity with the UI controls that must be updated when
    	 * status changes.
    	 */
    	public PlaylistManagerReceiver(final Radio52827 radio)
    	{
    		super();
            this.radio = radio;
    	}
    	
    	/*
         * (non-Javadoc)
         * 
         * @see android.content.BroadcastReceiver#onReceive(Context, Intent)
         */
        @Override
		public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
        	if("com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        	{
        		boolean audioActive = this.radio.audioService != null;
        		// Computed before the activity's playlist is replaced, so it compares against the
        		// old playlist: the service follows the new one only if it had no playlist or held
        		// one matching the old list.
        		boolean playbackWillChange = 
        			audioActive ? (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().matches(this.radio.playlist)) : false;
                    
        		RepeatMode repeatMode = getDefaultRepeatMode();
	        	PlaylistMode playlistMode = this.radio.getPlaylistMode();
        		Playlist newPlaylist = 
	                Radio52827_PlaylistManager.getCurrentPlaylist();
	        	if(newPlaylist != null)
	        	{
	        		// The new playlist gets repeat off and the saved shuffle mode before the
	        		// service sees it. It is then synced with the service's position and state,
	        		// shown, and saved back through the manager.
	        		this.radio.playlist = newPlaylist;
	        		this.radio.playlist.setRepeatMode(repeatMode);
	        		this.radio.playlist.setPlaylistMode(playlistMode);
		
		        	this.radio.sharePlaylistState(this.radio.playlist);
		            
		    		this.radio.updateListAdapter(this.radio.getListView());
		    		
		    		this.radio.savePlaylist();
		                
	        		if(audioActive)
	        		{
	        			if(playbackWillChange)
	        			{
					    	this.radio.audioService.setPlaylist(this.radio.playlist);
							this.radio.audioService.reset();
	        			}
	        		}
	        		
	        		hasAlbumArt();
	        		hasTimeDisplay();
	        		this.radio.updatePlaybackUi();
	        		// A paused playback of this playlist starts the time label blinking again,
	        		// since no Paused broadcast arrives here.
	        		if(this.radio.audioService != null && this.radio.isPlayingFromPlaylist()
	        			&&
	        			this.radio.audioService.getPlayerState() == PlayerState.Paused)
			        {
			            this.radio.startTimeBlink();
			        }
	        		hasCacheIcons();
	        	}
        	}
            else if ("com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
            	// No usable saved playlist, so a new one is expanded from the resource arrays.
            	this.radio.expandPlaylist();
            }
        	else if("com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        	{
        		// Same installation as the loaded case, without saving, because the EXPAND request
        		// already asked the manager to save. The spinner is hidden even if no playlist
        		// arrived.
        		boolean audioActive = this.radio.audioService != null;
        		boolean playbackWillChange = 
        			audioActive ? (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().matches(this.radio.playlist)) : false;
                    
        		RepeatMode repeatMode = getDefaultRepeatMode();
	        	PlaylistMode playlistMode = this.radio.getPlaylistMode();
        		Playlist newPlaylist = 
	                Radio52827_PlaylistManager.getCurrentPlaylist();
	        	if(newPlaylist != null)
	        	{
	        		this.radio.playlist = newPlaylist;
	        		this.radio.playlist.setRepeatMode(repeatMode);
	        		this.radio.playlist.setPlaylistMode(playlistMode);
		
		        	this.radio.sharePlaylistState(this.radio.playlist);

		    		this.radio.updateListAdapter(this.radio.getListView());
		    		
	        		if(audioActive)
	        		{
	        			if(playbackWillChange)
	        			{
					    	this.radio.audioService.setPlaylist(this.radio.playlist);
							this.radio.audioService.reset();
	        			}
	        		}

	        		hasCacheIcons();
	        	}

        		this.radio.hideProgressIndicator();
        	}
        	else if(!"com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        			&& "com.mivorio.dev130378.app295280.Radio52827.PlaylistManager.broadcast.ERROR".equals(action))
        	{
        		String statusString = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
        		if(statusString != null)
        		{
        			PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        			switch(status)
        			{
        				case ERROR_EXPANDING:
        					// Disable progress indicator.
        	        		this.radio.hideProgressIndicator();
        					break;
        				default:
        					break;
        			}
        		}
        	}
        }
    }
        
	/**
	 * Context menu group ids, which name the action; the item id of each entry holds the list row.
	 */
	private static final int MENU_RINGTONE = 1;
	private static final int MENU_NOTIFICATION_SOUND = 2;
	private static final int MENU_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_ADD_TO_CACHE = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_REPLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESET = 18;
	private static final int MENU_REMOVE_FROM_CACHE = 19;

	/**
	 * Cancelled and cleared in onStop if set.
	 */
	private Radio52827CacheRefreshTask trackInfoTask;

	/**
	 * True while the track info dialog is meant to be shown. It gates filling the dialog and
	 * saving its scroll position, and it is restored from the Bundle.
	 */
	boolean showingTrackInfo;

	/**
	 * The item whose track info is being fetched. It is saved in the Bundle and cleared when the
	 * fetch finishes, fails or the activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running track info loader, kept so onDestroy can cancel it.
	 */
	LoadTask trackInfoLoader;

	/**
	 * Vertical scroll offset of the track info dialog, saved only while the dialog is showing and
	 * restored with a default of 0.
	 */
	int trackInfoScrollY;
}
