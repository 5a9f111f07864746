/*
 * Activity that lists a radio playlist and drives a bound AudioService through startService
 * intents, mirroring its broadcasts in the title, time, seek bar and play and pause buttons. The
 * playlist is either built at once from resource arrays or, when expandable, loaded, expanded and
 * saved as a JSON file by Radio40971_PlaylistManager, with replies arriving through
 * Radio40971$PlaylistManagerReceiver. onStart binds the audio and cache services and registers
 * three receivers; onStop saves, unbinds and unregisters, so service fields and receivers are live
 * only between those calls. The receiver classes read and write package-visible fields here such
 * as playlist, audioService, statusText and seekBar. Track info runs from a context menu choice to
 * a progress dialog, whose onPrepareDialog starts a load task whose result returns through
 * showTrackInfo.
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

public class Radio40971 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Named preferences file holding the repeat and playlist mode; scroll position and player
	 * state go to getPreferences, the activity's own file, instead.
	 */
	private static final String PREFS_NAME               = "com.mivorio.dev130378.app295280.AudioActivity";
	private static final String REPEAT_MODE_KEY          = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_KEY        = "PLAYLIST_MODE";
	private static final String PLAYER_STATE_KEY         = "playerState";
	private static final String CURRENT_TRACK_KEY        = "currentTrack";
	private static final String SCROLL_POSITION_KEY_INDEX = "listIndex";
	private static final String SCROLL_POSITION_KEY_TOP  = "listTop";
	private static final String STATUS_TEXT_KEY          = "StatusText";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, apart from STATE_LIST,
     * which onRestoreInstanceState reads.
     */
    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_LIST               = "listState";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LAST_BAD_7_HTML    = "LastBad7Html";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE   = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM   = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST  = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR    = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	/**
	 * The same file name is passed to the manager's LOAD, EXPAND and SAVE requests, so all three
	 * act on one stored playlist.
	 */
	private static final String PLAYLIST_FILENAME        = "Radio40971_playlist.json";

    private static final String SHARE_HISTORY_FILE       = "share_history.xml";


	/**
	 * Dialog ids for showDialog; onCreateDialog builds each once and onPrepareDialog fills it each
	 * time it is shown.
	 */
	private static final int DIALOG_ALERT                = 0;
	private static final int DIALOG_TRACK_INFO           = 2;
	private static final int DIALOG_GETTING_TRACK_INFO   = 3;

	/**
	 * Context menu group ids; the item id of each entry is the list position, and
	 * onContextItemSelected adds trackOffset to it to get the playlist index.
	 */
	private static final int CONTEXT_MENU_RINGTONE       = 1;
	private static final int CONTEXT_MENU_NOTIFICATION   = 2;
	private static final int CONTEXT_MENU_ALARM          = 3;
	private static final int CONTEXT_MENU_SHARE          = 4;
	private static final int CONTEXT_MENU_TRACK_INFO     = 6;

	private static final int CONTEXT_MENU_SAVE_OFFLINE   = 11;
	private static final int CONTEXT_MENU_CONNECT_ONLINE = 12;
	private static final int CONTEXT_MENU_STOP_DOWNLOAD  = 13;
	private static final int CONTEXT_MENU_CLEAR_OFFLINE  = 19;

	private static final int CONTEXT_MENU_PLAY           = 14;
	private static final int CONTEXT_MENU_RESTART        = 15;
	private static final int CONTEXT_MENU_PAUSE          = 16;
	private static final int CONTEXT_MENU_STOP           = 17;
	private static final int CONTEXT_MENU_RESET          = 18;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, sent as MAX_AGE_MILLISECS when loading the stored
	 * playlist.
	 */
	private static final long MAX_CACHE_AGE              = 24 * 60 * 60 * 1000; // 1 day


	private static boolean sTrackingEnabled = true;
	/**
	 * Decides in onCreate whether the action bar shows the home-as-up affordance.
	 */
	private static HomeUpPolicy sLayoutHelper = new HomeUpPolicy();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityHelper once and onStart reapplies
	 * it.
	 */
	private int themeIndex = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	
	/**
	 * Package-visible so the playlist manager receiver can swap in a newly loaded or expanded
	 * list.
	 */
	Playlist playlist;

	private Radio40971$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio40971$AudioServiceReceiver audioServiceReceiver;
	private Radio40971$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * List scroll state saved by onSaveInstanceState, restored once by onResume and then cleared
	 * so later resumes keep the user's position.
	 */
	private Parcelable listState;

	private Radio40971CacheRefreshTask refreshTask;
	/**
	 * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * applies it, and it is saved across recreation.
	 */
	private boolean refreshInProgress;
	
    private boolean shareAllowed = true;


	private static final long DEFAULT_REFRESH_DELAY = 1000;

	private Toast toast = null;

	/**
	 * Null whenever the activity is not bound; every use here checks for null first, and onDestroy
	 * clears it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceBound and serviceBinding together keep onStart and playTrack from binding twice;
	 * onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	private boolean retainingInstance;

    /**
     * When true, the next updatePlaylistView with a playlist and a service may start track 0;
     * onCreate clears it and that check clears it again.
     */
    boolean pendingSync;

	/**
	 * Added to list positions to get playlist indexes; it stays at its default 0 here, so the two
	 * are equal.
	 */
	private int trackOffset;

	/**
	 * Whether the track resource arrays describe a playlist that must be loaded or expanded
	 * through the manager service rather than built directly.
	 */
	private boolean playlistExpandable;

	// Context menu actions offered for a track
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareActionEnabled = false;
	/**
	 * Keeps the refresh menu item; onCreate sets it for expandable playlists and it survives
	 * recreation through the saved bundle.
	 */
	private boolean needRefreshAction;

	/**
	 * Text shown in the track info dialog; set by setTrackInfo, saved in onSaveInstanceState and
	 * restored in onCreate so the dialog reopens with the same content.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	boolean showTimeNext = false;

    /**
     * Result of the cache bindService call; onStop unbinds only when it is true.
     */
    boolean cacheBound;

	/**
	 * Created while the activity is constructed on the main thread, so posts from load callbacks
	 * run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();

    private TextView trackTitleView;
    private ImageView backgroundImage;

	private ImageButton playButton, pauseButton, stopButton;

	TextView currentTimeView;
    SeekBar seekBar;
	/**
	 * Copy of the last title text, kept so receivers can compare it with the "no track" string and
	 * so it can be saved and restored with the instance state.
	 */
	String statusText;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);

	/**
	 * progressHelper drives the blinking time label through BlinkIndicatorRunnable; timeUpdater is
	 * posted by refreshNowPlaying while the service plays.
	 */
	ProgressHelper progressHelper = new ProgressHelper(new BlinkIndicatorRunnable(this));
	Runnable timeUpdater = new UpdateProgressRunnable(this);
	
    /**
     * Item whose track info is being fetched and the task fetching it; a non-null item is saved in
     * the bundle so the fetch can restart after recreation.
     */
    AudioItem gettingTrackItem;
    LoadTask gettingTrackTask;
    /**
     * volatile so a write from another thread is visible to the UI thread; differsFromLastHtml
     * compares item URLs against it to skip a metadata fetch.
     */
    volatile String lastBadHtml;
	LoadTask pendingTask;

    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int displayRotation = -1;

	/**
	 * Builds the "listening to" text for a playlist item. With a title, artist, album and year are
	 * appended in parentheses, skipping empty ones, and the URL follows when the item shows it.
	 * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". With no
	 * title only the URL is used. A null item or no usable text returns "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				if (item.isUriVisible()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUrl();
				}
			} else {
				String url = item.getUrl();
				if (url != null && url.length() > 0) {
					text = item.getUrl();
				} else {
					text = "";
				}
			}
		}
		// Empty text returns "" without formatting so callers can detect it and pick their own
		// fallback.
		return text.length() == 0 ? "" : getString(R.string.listening_to, text);
	}


	/**
	 * Starts SetRingtoneService for the item at index after checks made in this order: external
	 * storage mounted, playlist present, valid index, not a live stream, and telephony present
	 * when a ringtone is asked for. Each failed check shows a long toast naming the problem. The
	 * outcome comes back as a broadcast to Radio40971$SetRingtoneReceiver.
	 */
	private void setAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the manager to load the stored playlist no older than maxAge; the reply arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.action.LOAD", null, this, Radio40971_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

	/**
	 * Creates the list adapter on the first call and afterwards only swaps its playlist, then
	 * restores the scroll position saved by savePlaybackState. A null listView skips everything,
	 * including the pending sync.
	 */
	void updatePlaylistView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio40971));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(SCROLL_POSITION_KEY_INDEX, 0);
				int top = prefs.getInt(SCROLL_POSITION_KEY_TOP, 0);
				// Scrolls getListView() rather than the argument; the default index and top of 0
				// put the list at its start.
				getListView().setSelectionFromTop(index, top);
			}
			// A pending sync starts track 0 only when the service is idle, or is playing a
			// different playlist; a service already playing this list is left alone.
			if (pendingSync && playlist != null && audioService != null) {
				boolean isSame = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPlaying() && !isSame)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * May be called from a load callback, so the task fields are cleared first and the dialog
	 * update is posted to the UI thread through PlayTrackRunnable.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
	    gettingTrackTask = null;
        gettingTrackItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlayTrackRunnable(this, item, metadata));
        }
	}

	/**
	 * Fills the track info fields from an item and optional stream metadata. metadata is compared
	 * by identity with StreamMetadata.empty(), so only that shared empty object counts as no
	 * metadata. With a song title, the title becomes item title, two line breaks, song title, e.g.
	 * "Radio X" and "Song Y" give "Radio X\n\nSong Y". The station text lists online or offline
	 * (status != 0 means online), current and unique listeners, peak, maximum and bitrate, one per
	 * line. Artist, album and year are always cleared, so onPrepareDialog hides those rows.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which may be
     * separate objects, then stores the mode name in PREFS_NAME. A null or empty message shows no
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				editor.commit();
			}
		}
        if (message != null && message.length() > 0) {
    		showToast(message);
        }
	}

    /**
     * The service takes the repeat mode directly, the activity playlist keeps its own copy, and
     * the name is stored so the repeat indicator click can read the current mode back.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
        if (message != null && message.length() > 0) {
    		showToast(message);
        }
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and the service holds this activity's
	 * playlist; otherwise play is shown. Button views are looked up lazily and skipped if the
	 * layout lacks them.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean current = (isPlaying && isServicePlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (current) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (current) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the track file has been cached locally
	boolean isCached(String url) {
		// Unbound cache service or a null or empty URL returns false without touching the file
		// system.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}
	
	/**
	 * A null html returns false, so a null URL always counts as matching.
	 */
	boolean differsFromLastHtml(String html) {
		if (html != null) {
			return !html.equals(lastBadHtml);
		} else {
			return false;
		}
	}

	/**
	 * Makes index the current track and asks the service to play it. The adapter must already be
	 * set, since the item is read from getListAdapter(). The service gets this playlist, a reset
	 * and autoplay off before the play intent carrying TRACK_INDEX starts it. When not yet bound,
	 * the same intent is used to bind; otherwise the now-playing display is refreshed at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
		    audioService.setPlaylist(playlist);
		    audioService.reset();
		    audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next refreshNowPlaying call setTrackTitle
            // with the service's text, which looks the view up again.
            trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}

	// Hands the new playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		// Keeps the service's current track when it is handed an updated copy of its list. If the
		// service already holds the activity's own playlist object, the new list gets no index
		// mapping. If the service's list does not match the new one, nothing is handed over.
		// Otherwise the old index is kept while it still points at the service's current item,
		// else the item is looked up in the new list first by item and then by URL.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (!oldPlaylist.equals(playlist)) {
					if (!oldPlaylist.matches(newPlaylist)) {
						// An unrelated service playlist is left in place and the service is not
						// reset.
						return;
					}
					int currentIndex = oldPlaylist.getCurrentIndex();
					// Example: old index 3 but the service's current item is no longer at 3, so
					// its position is searched in the new list; a URL-only match still counts.
					if (currentIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOf(currentItem.getUrl());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or one outside the new list leaves the new list's own current
					// index as it was.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's player state is copied into the new list so rows show the same
				// playing or paused state.
				newPlaylist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Reuses a single Toast so quick successive messages replace each other instead of queueing;
	 * null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String text = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return text;
	}

	/**
	 * Looks up the time label lazily, since onStop does not clear it but it may not exist before
	 * the controls are inflated.
	 */
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	final void setTrackTitle(String title) {
        // statusText is set even when the view is missing, so receivers and the saved state see
        // the latest title.
        statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void expandPlaylist() {
	    // Rebuilds the playlist from the resource arrays through the manager service. An empty
	    // playlist shell with the fixed id, current order and repeat off is stored as the
	    // manager's current playlist before the EXPAND intent is sent with the array resource ids.
	    // The reply comes as PLAYLIST_EXPANDED or ERROR, and the refresh spinner runs until then.
	    // If the builder returns null, a toast is shown and the existing list is redisplayed.
	    Intent serviceIntent = new Intent("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio40971_PlaylistManager.class);
	    Playlist playlist = new PlaylistBuilder(this)
	        .setId("Radio40971/radio_playlist_295280_130378_40971")
	    	.setExpandMode(ExpandMode.AUTOMATIC)
	    	.setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
	    	.build();
	    if (playlist != null) {
	        Radio40971_PlaylistManager.setCurrentPlaylist(playlist);
            serviceIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", R.array.Radio40971_track_files);
            serviceIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio40971_track_titles);
            serviceIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio40971_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio40971_track_types);
	        serviceIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            serviceIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(serviceIntent);
	        showRefreshProgress();
	    } else {
	        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        updatePlaylistView(getListView());
	    }
	}

	final PlaylistMode getPlaylistMode() {
		// Prefers the activity's playlist mode, then the service's, and falls back to SEQUENTIAL;
		// the mode stored in preferences is not read here.
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL; // default
			}
		}
		return mode;
	}

	void savePlaybackState() {
		// Saves the first visible row and its top offset so updatePlaylistView can restore the
		// exact scroll; a list scrolled partway through row 5 might store index 5 and top -20.
		// With no child views the top is 0.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(SCROLL_POSITION_KEY_INDEX, index);
				editor.putInt(SCROLL_POSITION_KEY_TOP, top);
				if (playlist != null) {
					// Player state name and current index are stored only when a playlist exists.
					editor.putString(PLAYER_STATE_KEY, playlist.getState().name());
					editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isServicePlayingPlaylist() {
        // Compares playlists with matches rather than identity, and is true whatever the player
        // state, so a paused or stopped service on this list still counts.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	void stopTimeBlink() {
		// The label is made visible again because the blink may have stopped while it was hidden;
		// nothing happens before the label has been looked up.
		if (progressHelper != null && currentTimeView != null) {
			progressHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
    private boolean isTelephonyAvailable() {
        // A missing TelephonyManager counts as available; only a reported phone type of NONE
        // disables telephony.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the plain text share intent. The service's current track text and visible URL come
     * first; otherwise the playlist's current item; otherwise a "listening to" line with the theme
     * name, so the text is never empty.
     */
    private Intent buildShareIntent() {
     // Set up share intent
        String text = "";
        String currentTitle = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            currentTitle = audioService.getNowPlayingText();
            if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, currentTitle);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriVisible()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += currentItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = buildNowPlayingText(item);
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private MenuItem refreshMenuItem;

    /**
     * Before the options menu exists there is no item to put the spinner on, so the flag records
     * the request and onCreateOptionsMenu applies it later.
     */
    private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
    }

    /**
     * Looks up the seek bar lazily, since onStop clears it, then shows zero progress and time.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clears the spinner and the pending flag, so a request made before the menu existed is
     * dropped too.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
	
    /**
     * Refreshes title, time and buttons only when the service holds this playlist. The title is
     * set only when the cached title view was cleared. A position of -1 shows "0:00". While
     * playing, timeUpdater is posted on the time label to run after 1000 ms.
     */
    final void refreshNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			boolean hasTrack = audioService.hasCurrentTrack();
			if (hasTrack) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				} else {
					setCurrentTime("0:00");
				}
				boolean isPlaying = audioService.isPlaying();
				if (isPlaying && currentTimeView != null) {
					currentTimeView.postDelayed(timeUpdater, DEFAULT_REFRESH_DELAY);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name, so the playlist to save is passed by storing it as
	 * the manager's current playlist before the service starts.
	 */
	final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.action.SAVE", null, this, Radio40971_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio40971_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	void startTimeBlink() {
		// No effect when no ProgressHelper exists; the helper starts the blinking of the time
		// label.
		if (progressHelper != null) {
			progressHelper.start();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
	    LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
	            if (audioService != null) {
	                audioService.setPlaylist(playlist);
	                audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
                    startService(intent);
				}
			} else if (id == R.id.pause) {
			    if (audioService != null) {
				    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
			    }
			} else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
				    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current repeat mode is read from preferences and advanced OFF to ONE_TRACK
				// to ALL_TRACKS and back to OFF; valueOf throws if the stored name is not a
				// RepeatMode constant.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
				switch (mode) {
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
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled;
		int packedId = item.getItemId();
		if (packedId != -1) {
			int index = trackOffset + packedId;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_RINGTONE:
				if (ringtoneAllowed) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case CONTEXT_MENU_NOTIFICATION:
				if (notificationSoundAllowed) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case CONTEXT_MENU_ALARM:
				if (alarmSoundAllowed) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case CONTEXT_MENU_SHARE:
			    // Sharing one item builds the same text as the now-playing line, with the theme
			    // name as fallback when the item gives no text.
			    if (shareAllowed) {
			    	Intent intent = null;
					if (playlist != null) {
						AudioItem item_ = playlist.getItem(index);
						if (item_ != null) {
							String text = buildNowPlayingText(item_);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
			    }
			    break;

			case CONTEXT_MENU_SAVE_OFFLINE:
				// Only cacheable items that are not live streams are downloaded. With the cache
				// service bound the call is direct; otherwise a DOWNLOAD intent with AUTOPLAY true
				// starts the service.
				if (playlist != null) {
					AudioItem item_ = playlist.getItem(index);
					if (item_ != null && item_.isCacheable() && !item_.getType().isLiveStream()) {
						if (audioCacheService != null) {
	                        audioCacheService.download(item_.getUrl(), false, true);
						} else {
	                        Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                        intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item_.getUrl());
	                        intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true);
	                        startService(intent);
						}
					}
				}
				break;

			case CONTEXT_MENU_CONNECT_ONLINE:
				// Same path as saving offline, but the intent sends AUTOPLAY false and the direct
				// call passes false for its last argument.
				if (playlist != null) {
					AudioItem item_ = playlist.getItem(index);
					if (item_ != null && item_.isCacheable() && !item_.getType().isLiveStream()) {
						if (audioCacheService != null) {
	                        audioCacheService.download(item_.getUrl(), false, false);
						} else {
	                        Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                        intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item_.getUrl());
	                        intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
	                        startService(intent);
						}
					}
				}
				break;

			case CONTEXT_MENU_STOP_DOWNLOAD:
				// Cancelling needs the bound cache service; unbound, the choice does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem item_ = playlist.getItem(index);
					if (item_ != null) {
						audioCacheService.cancelDownload(item_.getUrl());
					}
				}
				break;

			case CONTEXT_MENU_CLEAR_OFFLINE:
				// Deletes the cached copy through the bound service, or with a DELETE intent when
				// unbound.
				if (playlist != null) {
					AudioItem item_ = playlist.getItem(index);
					if (item_ != null) {
						if (audioCacheService != null) {
	                        audioCacheService.deleteCache(item_.getUrl());
						} else {
	                        Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	                        intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item_.getUrl());
	                        startService(intent);
						}
					}
				}
				break;

			case CONTEXT_MENU_PLAY:
				// Play and restart both call playTrack, which resets the service before playing
				// from the given index.
				playTrack(index);
                break;

			case CONTEXT_MENU_RESTART:
				playTrack(index);
                break;

			case CONTEXT_MENU_PAUSE:
	            // Pause and stop act only when the service holds this playlist and the chosen row
	            // is its current track.
	            if (audioService != null && playlist != null) {
	                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(index)) {
	                    audioService.reset();
	                    audioService.setAutoPlay(false);
	                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
	            }
				break;

			case CONTEXT_MENU_STOP:
	            if (audioService != null && playlist != null) {
	                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(index)) {
	                    audioService.reset();
	                    audioService.setAutoPlay(false);
	                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
	            }
				break;

			case CONTEXT_MENU_RESET:
	            // For the current track the player is released and the cached size zeroed; for
	            // another row only the cached size is zeroed, and that needs a bound cache
	            // service. The list is redrawn only when something changed.
	            boolean changed = false;
	            if (audioService != null && playlist != null) {
	                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(index)) {
	                    audioService.reset();
	                    audioService.setAutoPlay(false);
	                    audioService.releasePlayer();
						if (audioCacheService != null) {
	                        audioCacheService.setSize(playlist.getUri(index), 0);
						}
	                    changed = true;
	                } else if (audioCacheService != null) {
                        audioCacheService.setSize(playlist.getUri(index), 0);
	                    changed = true;
	                }
	            }
                if (changed) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            case CONTEXT_MENU_TRACK_INFO:
                // Stores the item and opens the progress dialog; the fetch itself is started in
                // onPrepareDialog for DIALOG_GETTING_TRACK_INFO.
                if (playlist != null) {
                    AudioItem item_ = playlist.getItem(index);
                    if (item_ != null) {
                    	item_.getType().isLiveStream();
                    	gettingTrackItem = item_;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
		    stub.setLayoutResource(R.layout.radio_controls);
		    // Specify the id we want to give the inflated view, otherwise it uses the id of the ViewStub
		    stub.setInflatedId(View.NO_ID);
		    View view = stub.inflate();
		    if (view != null) {
		        TextView trackTitleView = (TextView) view.findViewById(R.id.track_title);
		        if (trackTitleView != null) {
		            try {
		                // A colour string that ColorParser rejects leaves the view's colour as set
		                // by the layout.
		                trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
		            } catch (IllegalArgumentException e) {
		                // Just leave color as is
		            }
		        }
		    } else {
		        stub.setVisibility(View.GONE);
		    }
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
	        stopButton = (ImageButton) findViewById(R.id.stop);
		}
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }


		// The theme is resolved only once per instance, while -1 still marks it unset.
		if (themeIndex == -1) {
		    themeIndex = ActivityHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, sLayoutHelper.shouldUseHomeAsUp(this, "list"));
            ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
	        ImageLoader.load(backgroundImage, getResources(), R.drawable.radio40971_background_image);
		}
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour with alpha 0x7F, about half opaque, laid over the background image.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
            String message = "got mLastBad7Html: " + lastBadHtml;
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            // True when a track info fetch or dialog was active, so the load below asks for a
            // maximum age of 0 instead of a day.
            restoringTrackInfo = gettingTrackItem != null || showingTrackInfo;
            
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restores the pending spinner flag so onCreateOptionsMenu shows the spinner for an
            // expand still running.
            refreshInProgress = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }

        pendingSync = false;

        if (!Radio40971_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio40971_track_types, R.array.Radio40971_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? MAX_CACHE_AGE : 0);
            } else {
            	playlist = new PlaylistBuilder(this)
        	        .setId("Radio40971/radio_playlist_295280_130378_40971")
            		.withResources(this, R.array.Radio40971_track_files, R.array.Radio40971_track_titles, R.array.Radio40971_track_descriptions, R.array.Radio40971_track_types)
            		.setExpandMode(ExpandMode.AUTOMATIC)
            		.setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
            		.build();
                updatePlaylistView(listView);
            }
        } else {
            // A restored instance already has these flags from the bundle; only a fresh start
            // works them out from the resource arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio40971_track_types, R.array.Radio40971_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio40971_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdHelper.init(this);

    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getSystemService is not null-checked here; only the display it returns is.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int index = info.position + trackOffset;
	    if (playlist != null && playlist.isValidIndex(index)) {
	        AudioItem item = playlist.getItem(index);
	        if (item != null) {
	            menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
	        } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
    		if (ringtoneAllowed && isTelephonyAvailable()) {
    			menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationSoundAllowed) {
    			menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmSoundAllowed) {
    			menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareAllowed) {
    			menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
    		}
	    }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	    switch (id) {
	    case DIALOG_ALERT:
	        dialog = DialogFactory.create(this);
	        break;
	        
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio40971ClearPlayingOnClick(this))
                .setOnCancelListener(new Radio40971ClearPlayingOnCancel(this))
                .create();
            break;
	        
        case DIALOG_GETTING_TRACK_INFO:
        	dialog = new ProgressDialog(this);
        	((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
        	((ProgressDialog) dialog).setIndeterminate(true);
            // Cancelling the progress dialog is wired to Radio40971CancelTaskOnCancel.
            dialog.setOnCancelListener(new Radio40971CancelTaskOnCancel(this));
            break;

	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE);
                    Intent intent = buildShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
	    LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
        if (gettingTrackTask != null) {
            gettingTrackTask.cancel(true);
            gettingTrackTask = null;
        }
        gettingTrackItem = null;
		audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int index, long id) {
		int pos = index + trackOffset; 
		if (pos >= 0) {
			playTrack(pos);
		}
		super.onListItemClick(listView, view, index, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	    case R.id.stop:
	        if (audioService != null) {
	            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            startService(intent);
	        }
	        handled = true;
	        break;

	    case R.id.refresh:
	    	savePlaybackState();
	        expandPlaylist();
	        handled = true;
	        break;

        case R.id.share:
            Intent intent = buildShareIntent();
            startActivity(intent);
            handled = true;
            break;

	    // The shuffle items are not marked handled, so they also reach handleOptionsItem and the
	    // superclass.
	    case R.id.shuffle_mode_on:
	        setPlaylistMode(PlaylistMode.SHUFFLE, null);
	        break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

	    case R.id.goto_current_track:
	        if (playlist != null) {
	            AudioService service = audioService;
	        }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
	    }
        if (handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        } else {
            return false;
        }
	}

	@Override
	protected void onPause() {
	    LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		// Cleared because onRetainNonConfigurationInstance sets it when the instance is handed
		// over across a configuration change.
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the description is laid out;
                            // the runnable receives the activity, whose trackInfoScrollY holds the
                            // saved offset.
                            scrollView.post(new Radio40971ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item_ = gettingTrackItem;
            if (item_ != null) {
            	if (item_.getType().isLiveStream()) {
                    // An item whose URL equals lastBadHtml skips the metadata fetch and is shown
                    // with empty metadata, meaning only its title and description.
                    if (differsFromLastHtml(item_.getUrl())) {
                    	gettingTrackItem = item_;
                    	Radio40971ErrorListener listener = new Radio40971ErrorListener(this, item_);
                    	MetadataTask task = new MetadataTask(listener);
                    	gettingTrackTask = task;
                    	task.execute(item_.getUrl());
                    } else {
                    	showTrackInfo(item_, StreamMetadata.empty());
                    }
            	} else {
                	gettingTrackItem = item_;
    	    	    Radio40971TrackInfoCallback callback = new Radio40971TrackInfoCallback(this, item_);
                	if (item_.isAsset()) {
                	    AssetLoadTask task = new AssetLoadTask(callback);
                	    gettingTrackTask = task;
                        try {
                            String url = item_.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder: folder "audio" and
                            // URL "a.mp3" open "audio/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                        	}
                            AssetFileDescriptor afd = getAssets().openFd(url);
                    	    task.execute(afd);
                        } catch (IOException e) {
                            // A missing asset clears the fetch state and still posts the track
                            // info, built from the item alone.
                            e.printStackTrace();
                            gettingTrackTask = null;
                            gettingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio40971ShowTrackRunnable(this, item_));
                            }
                        }
                	} else {
            	        UrlLoadTask task = new UrlLoadTask(callback);
            	        gettingTrackTask = task;
                	    task.execute(item_.getUrl());
            	    }
            	}
            } else {
                // With no item to fetch, which can happen when the dialog is re-prepared after
                // recreation, the error runnable is posted.
                if (uiHandler != null) {
                    uiHandler.post(new Radio40971ShowTrackErrorRunnable(this));
                }
            }
        }
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio40971_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_CACHE_AGE);
            }
        }
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(STATE_LIST);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	    LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
	    // Marks that the activity is being recreated for a configuration change; onPause clears
	    // it.
	    retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable(STATE_LIST, listState);
		
		if (gettingTrackItem != null) {
		    state.putParcelable(STATE_GETTING_TRACK_INFO, gettingTrackItem);
		}
        state.putString(STATE_LAST_BAD_7_HTML, lastBadHtml);
        state.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				state.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		state.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		state.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		state.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		state.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		state.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		state.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        state.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        state.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        state.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
        state.putString(STATUS_TEXT_KEY, statusText);

	}

	@Override
	protected void onStart() {
	    super.onStart();

		LifecycleHelper.onStart(this);


		ActionBar actionBar = getSupportActionBar();
		ActivityHelper.applyTheme(this, actionBar, themeIndex);

		playerType = PodcastPreferences.getPlayMode(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The bind result is recorded so onStop unbinds only a connection that was actually
		// requested.
		cacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio40971$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
		}
		if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio40971$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
		}
		if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio40971$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
		}
		refreshNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio40971_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(audioCacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
		    unregisterReceiver(playlistManagerReceiver);
		    playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next access looks them up again; refreshNowPlaying then
		// also rewrites the title.
		trackTitleView = null;
        seekBar = null;
        
		// Clears the spinner and its pending flag; onCreate of a new instance restores the flag
		// from the bundle instead.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
    protected void onUserLeaveHint() {
	    AudioService service = audioService;
	}	
}
