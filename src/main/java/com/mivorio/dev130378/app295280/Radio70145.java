/*
 * List activity that shows a fixed radio playlist and drives playback through a bound AudioService
 * and a bound AudioCacheService. onStart binds both services and registers three broadcast
 * receivers that call back into the package-visible fields and methods here; onStop saves the
 * playlist, unbinds and unregisters them. The playlist is either built directly from resource
 * arrays or, when expandable, loaded or expanded by Radio70145_PlaylistManager, whose broadcasts
 * install it through sync and updateListAdapter. Clicks and menus become service intents, cache
 * requests or share intents, and a track-info dialog is filled by background tasks whose results
 * return through postTrackInfo.
 */
package com.mivorio.dev130378.app295280;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

@SuppressWarnings("deprecation")
public class Radio70145 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean sEnabled = true;
	/**
	 * Consulted in onCreate to decide whether the action bar's home button is set up as Up for the
	 * "list" screen.
	 */
	private static final HomeUpPolicy sStyleHelper = new HomeUpPolicy();
	/**
	 * Shared-preferences file holding repeat and playlist modes; unlike getPreferences, which is
	 * private to one activity, it is opened by name.
	 */
	private static final String
		ONE_SHOT_AUDIO_PREFS = "com.mivorio.dev130378.app295280.AudioActivity";

	/**
	 * Keys in the activity's own preferences, written by savePlaybackState; updateListAdapter
	 * reads the two list keys back.
	 */
	private static final String
		STATE_LIST_INDEX = "listIndex",
		STATE_LIST_TOP = "listTop",
		STATE_PLAYER_STATE = "playerState",
		STATE_TRACK_INDEX = "currentTrack";

	/**
	 * Dialog ids for showDialog: the progress dialog's onPrepareDialog starts the info lookup, and
	 * DIALOG_TRACK_INFO shows its result.
	 */
	private static final int
		DIALOG_ALERT = 0,
		DIALOG_TRACK_INFO = 2,
		DIALOG_TRACK_INFO_PROGRESS = 3;

	private static final String
		PLAYLIST_MODE = "PLAYLIST_MODE",
		REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Manager actions share one prefix, so the intents sent by loadPlaylist, expandPlaylist and
	 * savePlaylist and the filter built in onStart use identical strings.
	 */
	static final String
		PLAYLIST_MANAGER = "com.mivorio.dev130378.app295280.Radio70145.PlaylistManager",
		ACTION_LOAD_PLAYLIST = PLAYLIST_MANAGER + ".action.LOAD",
		ACTION_EXPAND_PLAYLIST = PLAYLIST_MANAGER + ".action.EXPAND",	
		ACTION_SAVE_PLAYLIST = PLAYLIST_MANAGER + ".action.SAVE",
		ACTION_PLAYLIST_LOADED = PLAYLIST_MANAGER + ".broadcast.PLAYLIST_LOADED",
		ACTION_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER + ".broadcast.PLAYLIST_NOT_LOADED",
		ACTION_PLAYLIST_EXPANDED = PLAYLIST_MANAGER + ".broadcast.PLAYLIST_EXPANDED",
		ACTION_PLAYLIST_SAVED = PLAYLIST_MANAGER + ".broadcast.PLAYLIST_SAVED",
		ACTION_PLAYLIST_ERROR = PLAYLIST_MANAGER + ".broadcast.ERROR";

	/**
	 * Extras and broadcast actions shared with AudioService; the broadcast actions are the ones
	 * Radio70145$AudioServiceReceiver matches.
	 */
	static final String
		AUDIO_EXTRA_TRACK_INDEX = "com.mivorio.dev130378.app295280.extra.TRACK_INDEX",
		AUDIO_EXTRA_PLAYER_TYPE = "com.mivorio.dev130378.app295280.extra.PLAYER_TYPE",
		AUDIO_EXTRA_STATE = "com.mivorio.dev130378.app295280.extra.STATE",
		AUDIO_EXTRA_SEEK_POSITION = "com.mivorio.dev130378.app295280.extra.SEEK_POSITION",
		AUDIO_EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT",
		AUDIO_EXTRA_ERROR_MESSAGE = "com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE",
		AUDIO_ACTION_START = "com.mivorio.dev130378.app295280.audio.action.START",
		
		ACTION_AUDIO_STATE_CHANGED = "com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED",
		ACTION_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED",
		ACTION_TRACK_CHANGED = "com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED",
		ACTION_POSITION_CHANGED = "com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED",
		ACTION_ERROR = "com.mivorio.dev130378.app295280.broadcast.ERROR";
	
	/**
	 * Extras for the playlist manager: the resource-array ids and file name for expansion, a max
	 * age for loading, and the status carried by error broadcasts.
	 */
	static final String
		PLAYLIST_EXTRA_FILENAME = "com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME",
		PLAYLIST_EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID",
		PLAYLIST_EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID",
		PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		PLAYLIST_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		PLAYLIST_EXTRA_MAX_AGE = "com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS",
		PLAYLIST_EXTRA_STATUS = "com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS";

	/**
	 * Used when the cache service is not bound: the request goes out as a started-service intent
	 * instead of a direct call.
	 */
	private static final String
		CACHE_ACTION_DOWNLOAD = "com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD",
		CACHE_ACTION_DELETE = "com.mivorio.dev130378.app295280.AudioCache.action.DELETE",
		CACHE_EXTRA_FROM_URI = "com.mivorio.dev130378.app295280.extra.FROM_URI",
		CACHE_EXTRA_AUTOPLAY = "com.mivorio.dev130378.app295280.extra.AUTOPLAY";
	
	/**
	 * Ringtone service actions matched by Radio70145$SetRingtoneReceiver, and the extras
	 * setAsRingtone fills.
	 */
	static final String
		SETRINGTONE_SERVICE = "com.mivorio.dev130378.app295280.SetRingtoneService",

		ACTION_RINGTONE_SET =  SETRINGTONE_SERVICE + ".RINGTONE_SET",
		ACTION_SETRINGTONE_ERROR = SETRINGTONE_SERVICE + ".ERROR",
		
		EXTRA_AUDIO_ITEM = SETRINGTONE_SERVICE + ".AUDIO_ITEM",
		EXTRA_AUDIO_FOLDER = SETRINGTONE_SERVICE + ".AUDIO_FOLDER",
		EXTRA_RINGTONE_TYPE = SETRINGTONE_SERVICE + ".RINGTONE_TYPE";
	
	/**
	 * Context menu group ids; onContextItemSelected switches on the group and reads the row
	 * position from the item id.
	 */
	private static final int
		MENU_RINGTONE = 1,
		MENU_NOTIFICATION = 2,
		MENU_ALARM = 3,
		MENU_SHARE = 4,
		MENU_TRACK_INFO = 6,
		MENU_DOWNLOAD_STREAMING_TRACK = 11,
		MENU_DOWNLOAD_NOTPLAYING_TRACK = 12,
		MENU_CANCEL_DOWNLOAD = 13,
		MENU_PLAY_TRACK = 14,
		MENU_PLAY_CACHED_TRACK = 15,
		MENU_PAUSE_TRACK = 16,
		MENU_STOP_TRACK = 17,
		MENU_RESET_TRACK = 18,
		MENU_DELETE_CACHED_TRACK = 19;

	private static final int
		BAR_BUTTON_BACKGROUND = 2134061875;

	/**
	 * Player type sent with the play click and with the start intent in onStart.
	 */
	private static final int PLAYER_TYPE_RADIO = 3;

	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000); the max age passed when loading a saved
	 * playlist on a normal start or restart.
	 */
	private static final long ONE_DAY = 86400000L;
		
	/**
	 * -1 means not yet resolved; onCreate then reads the theme id from ActivityHelper.
	 */
	int themeColor = -1;
			
	/**
	 * Last text passed to setTrackTitle; saved in the instance state and compared with the
	 * no-track string by the audio receiver.
	 */
	String statusText;
	
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	
	/**
	 * When true, the next updateListAdapter with a bound service may start track 0 and then clears
	 * the flag; onCreate resets it to false.
	 */
	boolean needsListRefresh;

	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Toast toast = null;
	/**
	 * serviceBound and bindPending together guard bindService: onStart binds only when both are
	 * false, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * True when the resource arrays describe a playlist that needs expanding; it gates saving in
	 * onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	boolean showTimeNext = false;
	/**
	 * Added to list positions to get playlist indexes; it is never assigned in this class, so it
	 * stays 0.
	 */
	private int pageOffset;
	private final Handler handler = new Handler();
	/**
	 * Remembers a requested refresh spinner while the menu item does not exist yet;
	 * onCreateOptionsMenu shows it then.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private boolean configChanging;
	private int displayRotation = -1;

	/**
	 * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * View caches filled lazily by the setters; onStop clears trackTitleView and seekBar so they
	 * are looked up again in the next layout.
	 */
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	private ImageButton
		playButton,
		pauseButton,
		stopButton;
	private ImageView
		albumArtView;
	private MenuItem refreshMenuItem;
	
	private View trackInfoView;
	/**
	 * The same connection objects are passed to every bind and unbind of the player and cache
	 * services.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio70145CacheServiceConnection(this);
	private Radio70145$AudioServiceReceiver audioServiceReceiver;
	private Radio70145$SetRingtoneReceiver setRingtoneReceiver;
	private Radio70145$PlaylistManagerReceiver playlistManagerReceiver;

	// Makes the current time text blink while playback is paused
	ProgressHelper progressUpdater = new ProgressHelper(new BlinkCallback(this));
	/**
	 * Posted one second ahead on the time view by updatePlaybackUi while the service is playing.
	 */
	Runnable timeUpdater = new TimeUpdateRunnable(this);
		
	/**
	 * Result of the cache bindService call; onStop unbinds only when it is true.
	 */
	boolean cacheBound;

	/**
	 * Item whose info is being looked up; saved across recreation so the lookup can resume, and
	 * cleared by postTrackInfo.
	 */
	AudioItem pendingItem;
	
	/**
	 * Running info lookup; onDestroy cancels it and postTrackInfo clears it.
	 */
	LoadTask pendingTask;
	LoadTask pendingPlaylistTask;
	private PlaylistCacheTask trackInfoTask;   
	/**
	 * Value hasNewHtml compares against; volatile so a write made on another thread is seen by the
	 * UI thread.
	 */
	volatile String lastHtmlValue;

	/**
	 * Track info texts that onPrepareDialog shows; all are kept in the instance state.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String
		trackInfoTitle,
		trackInfoAlbum,
		trackInfoArtist,
		trackInfoYear,
		trackInfoShoutcast,
		trackInfoDescription;

	/**
	 * Repeat mode applied to every playlist the manager loads or expands.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}
    
	/**
	 * Builds the "listening to" text for an item. For example, title "Song", artist "A" and
	 * composer "C" give "Song (A, C)". A visible URI is then appended after a space. Without a
	 * title, the text is the URI alone. A null item or an item with no title and no URI gives an
	 * empty string.
	 */
	private String describeItem(AudioItem item) {
		String msg = "";
		if (item != null) {
			msg = item.getTitle();
			if (msg != null && msg.length() > 0) {
				final String artist = item.getArtist();
				// The second and third parts are read from the album and the year, whatever the
				// local names say.
				final String author = item.getAlbum();
				final String composer = item.getYear();
				final boolean
					hasArtist = (artist != null && artist.length() > 0),
					hasAuthor = (author != null && author.length() > 0),
					hasComposer = (composer != null && composer.length() > 0);
				if (hasArtist || hasAuthor || hasComposer) {
					msg += " (";
				    if (hasArtist) {
				    	msg += artist;
				    	if (hasAuthor) {
				    		msg += ", " + author;
				    	}
				    	if (hasComposer) {
				    		msg += ", " + composer;
				    	}
				    }
					else if (hasAuthor) { 
				    	msg += author;
				    	if (hasComposer) {
				    		msg += ", " + composer;
				    	}
				    }
				    else if (hasComposer) {
				    	msg += composer;
				    }
		    		msg += ")";				    	
				}
		    	if (item.isUriVisible()) {
		    		if (msg.length() > 0) {
		    			msg += " ";
		    		}
		    		msg += item.getUrl();
		    	}
			}
			else {
				final String file = item.getUrl();
				if (file != null && file.length() > 0) {
					msg = item.getUrl();				
				}
				else {
					msg = "";
				}
			}
		}
		// Wrapped in the listening_to string only when non-empty; an empty result stays empty so
		// callers can substitute their own text.
		msg = msg.length() == 0 ? "" : getString(com.mivorio.dev130378.app295280.R.string.listening_to, msg);
		return msg;
	}
	
	/**
	 * Checks the request step by step, each failure giving a long toast: storage must be mounted,
	 * a playlist and a valid index must exist, the item must not be a live stream, and a ringtone
	 * (unlike a notification or alarm sound) needs telephony. Only then is SetRingtoneService
	 * started with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(final int index, final int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {	
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this, 
								getString(com.mivorio.dev130378.app295280.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 
								Toast.LENGTH_LONG).show();
					}
					else {						
						if (!isTelephonyAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(
									this, 
									com.mivorio.dev130378.app295280.R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG).show();
						}
						else {
							final Intent i = new Intent(this, SetRingtoneService.class);
							i.putExtra(EXTRA_AUDIO_ITEM, item);
							i.putExtra(EXTRA_AUDIO_FOLDER, playlist.getFolder());
							i.putExtra(EXTRA_RINGTONE_TYPE, ringtoneType);
							startService(i);
						}
					}
				}
				else {
					Toast.makeText(
							this, 
							com.mivorio.dev130378.app295280.R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
					
				}
			}
			else {
				Toast.makeText(
						this, 
						com.mivorio.dev130378.app295280.R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(
					this, 
					this.getString(com.mivorio.dev130378.app295280.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist.
	 * Radio70145$PlaylistManagerReceiver installs it on a LOADED broadcast and expands from
	 * resources instead on NOT_LOADED. onCreate passes 0 when restoring a pending info lookup and
	 * one day otherwise.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent(
			ACTION_LOAD_PLAYLIST,
			null,
			this,
			Radio70145_PlaylistManager.class);
		intent.putExtra(PLAYLIST_EXTRA_FILENAME, "Radio70145_playlist.json");
		
		// Let PlaylistManager know if old playlist isn't good enough
		intent.putExtra(PLAYLIST_EXTRA_MAX_AGE, maxAgeMilliSecs);
		
		startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll position savePlaybackState stored. A null view does nothing at all.
	 */
	void updateListAdapter(ListView v) {
		if (v != null) {
			if (getListAdapter() == null) {
				setListAdapter(
					new PlaylistAdapter(
						this,
						playlist,
						com.mivorio.dev130378.app295280.R.layout.audio_list_row_radio70145));
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					final Playlist playlist2 = playlist; 
					adapter.setPlaylist(playlist2);
				}
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int idx = 0;
				int top = 0;
				idx = prefs.getInt(STATE_LIST_INDEX, 0);
				top = prefs.getInt(STATE_LIST_TOP, 0);
				getListView().setSelectionFromTop(idx, top);
			}
			
			// A pending refresh starts track 0 when the service is idle, or is playing a playlist
			// other than this one; the flag is cleared either way.
			if (needsListRefresh &&	playlist != null && audioService != null) {
				final boolean isPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPlaying() && !isPlaylist)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}			
		}
	}
	
	/**
	 * Called when an info lookup finishes. The pending item and task are cleared first, so
	 * onSaveInstanceState no longer stores the item and a recreated activity does not restart the
	 * lookup; the result is then posted to the handler's thread.
	 */
	void postTrackInfo(AudioItem mAudioItem, StreamMetadata metadata) {
		pendingItem = null;
		pendingTask = null;
		if (handler != null) {
			handler.post(new PostTrackInfoRunnable(this, mAudioItem, metadata));
		}		
	}

	/**
	 * Fills the info fields for the dialog. With metadata, the title gets the stream's song title
	 * after a blank line, e.g. "Station", empty line, "Song", and the stream text lists online or
	 * offline status, current and unique listeners, peak, maximum and bitrate, one per line.
	 * Without metadata only the item title is used and the stream text is empty. Artist, album and
	 * year are cleared in both cases, so onPrepareDialog hides those rows.
	 */
	void updateTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(com.mivorio.dev130378.app295280.R.string.metadata_status_online)
					: getString(com.mivorio.dev130378.app295280.R.string.metadata_status_offline))
				.append(newline)
				.append(getString(com.mivorio.dev130378.app295280.R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(newline)
				.append(getString(com.mivorio.dev130378.app295280.R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())))
				.append(newline)
				.append(getString(com.mivorio.dev130378.app295280.R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())))
				.append(newline)
				.append(getString(com.mivorio.dev130378.app295280.R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * True for a non-null value that differs from lastHtmlValue; onPrepareDialog skips the
	 * metadata fetch when the stream URL equals the stored value.
	 */
	boolean hasNewHtml(String html) {
		return (html != null && !html.equals(lastHtmlValue));
	}

	/**
	 * A URI counts as cached only if the cache service is bound and a file exists at its cache
	 * path; a null or empty URI is never cached.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Applies the mode to the service and the playlist, persists its name in the shared file that
	 * the repeat indicator click reads back, and toasts any non-empty text.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		final AudioService audio = audioService;
		if (audio != null) {
			audio.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences prefs = this.getSharedPreferences(ONE_SHOT_AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Updates the activity's playlist and the service's playlist separately, since the two can be
	 * different objects, then persists the mode name.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		final Playlist p = playlist;
		if (p != null) {
			p.setPlaylistMode(mode);
		}
		final AudioService audio = audioService;
		final Playlist p2 = (audio != null) ? audio.getPlaylist() : null;
		if (p2 != null) {
			p2.setPlaylistMode(mode);
		}
		final SharedPreferences prefs = this.getSharedPreferences(ONE_SHOT_AUDIO_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}	

	/**
	 * Shows exactly one of play and pause. Pause appears only when the caller says playing and the
	 * service holds this playlist; otherwise play shows. Each button is looked up again while its
	 * cached field is null.
	 */
	void updatePlayButtons(boolean isPlaying) {
		isPlaying = isPlaying && 
				((audioService != null && isPlayingPlaylist()));
		if (playButton == null) {
			playButton = (ImageButton)findViewById(com.mivorio.dev130378.app295280.R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(com.mivorio.dev130378.app295280.R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}	
	
	/**
	 * Reuses one Toast so a new message replaces the text of the previous one instead of queuing
	 * another; empty text shows nothing.
	 */
	private void showToast(String mesg) {
		if (mesg != null && mesg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(mesg);
				toast.show();
			}
		}
	}

	/**
	 * Marks the index current, then points the service at this playlist with auto-play off and
	 * sends its play action with the index. Without a service only the playlist index changes.
	 * When serviceBound is false it also binds with the same intent and marks the bind pending;
	 * otherwise it refreshes the controls at once.
	 */
	void playTrack(int mTrackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(mTrackIndex);
		}				
		final AudioItem item = (AudioItem)getListAdapter().getItem(mTrackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(this.playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				final Intent i = new Intent(
						audioService.getPlayAction(), 
						null, 
						this, 
						audioService.getClass());
				i.putExtra(AUDIO_EXTRA_TRACK_INDEX, mTrackIndex);
				startService(i);				
				// Dropping the cache makes updatePlaybackUi set the title again, since it sets it
				// only while this field is null.
				trackTitleView = null;
				if (!serviceBound) {
					bindPending = true;
					bindService(i, playerConnection, BIND_AUTO_CREATE);
				}
				else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's place. A service without a
	 * playlist simply takes the new one. If the service holds a different object than the
	 * activity's playlist, the new list must match it or nothing changes; the index is then
	 * carried over, e.g. index 2 stays 2, or found again from the service's current item, first by
	 * item and then by its URL. The service's player state is copied before the service is reset
	 * onto the new playlist.
	 */
	void sync(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist current = audioService.getPlaylist();
			if (current != null) {
				if (!current.equals((Object)playlist)) {
					if (!current.matches(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The stored index is kept only when it points at the item the service is
					// actually on.
					if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
						final AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOf(item.getUrl());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Display name for one of the three RingtoneManager types; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		final String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(com.mivorio.dev130378.app295280.R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(com.mivorio.dev130378.app295280.R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(com.mivorio.dev130378.app295280.R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Caches the time view on first use; nothing is shown if the layout has none.
	 */
	void setTimeText(String text) {
		TextView view = timeCurrentView;
		if (view == null) {
			timeCurrentView = 
				view = 
					(TextView)findViewById(com.mivorio.dev130378.app295280.R.id.time_current);
		}
		if (view != null) {
			view.setText(text);
		}
	}
	
	/**
	 * statusText is updated even when no title view exists, so the text still reaches the saved
	 * instance state.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		TextView view = trackTitleView;
		if (view == null) {
			trackTitleView = 
				view = 
					(TextView)findViewById(com.mivorio.dev130378.app295280.R.id.track_title);
		}
		if (view != null) {
			view.setText(text);
		}
	}

	/**
	 * Same stop-and-show sequence the audio receiver runs for the Stopped, Playing and Preparing
	 * states.
	 */
	void stopTimeBlink() {
		if (progressUpdater != null && timeCurrentView != null) {
			progressUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(com.mivorio.dev130378.app295280.R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
		
    /**
     * Publishes a playlist built without resources (id, automatic expand mode, current playlist
     * mode, repeat OFF, owner) as the manager's current playlist, then asks the manager to fill it
     * from the four resource arrays and save it to the JSON file afterwards, and shows the refresh
     * spinner. If the builder returns null, a toast appears and the list is bound to the existing
     * playlist instead.
     */
    final void expandPlaylist() {
		Intent intent = new Intent(
				ACTION_EXPAND_PLAYLIST,
				null,
				getApplicationContext(),
				Radio70145_PlaylistManager.class);
		final Playlist temp =
				new PlaylistBuilder(this)
				.setId("Radio70145/radio_playlist_295280_130378_70145")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		boolean success = temp != null;
		if (success) {
			Radio70145_PlaylistManager.setCurrentPlaylist(temp);
		
			intent.putExtra(PLAYLIST_EXTRA_FILES_RES_ID,
				com.mivorio.dev130378.app295280.R.array.Radio70145_track_files);
			intent.putExtra(PLAYLIST_EXTRA_TITLES_RES_ID,
				com.mivorio.dev130378.app295280.R.array.Radio70145_track_titles);
			intent.putExtra(PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID,
				com.mivorio.dev130378.app295280.R.array.Radio70145_track_descriptions);
			intent.putExtra(PLAYLIST_EXTRA_TRACK_TYPES_RES_ID,
				com.mivorio.dev130378.app295280.R.array.Radio70145_track_types);
			
			intent.putExtra(PLAYLIST_EXTRA_FILENAME, "Radio70145_playlist.json");
			
			intent.putExtra(PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING, true);
	
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(
					this, 
					com.mivorio.dev130378.app295280.R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
    }

	/**
	 * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		final AudioService audio = audioService;
		if (mode == null) {
			final Playlist p = playlist;
			if (p != null) {
				mode = p.getPlaylistMode();
			}
			else if (audio != null) {
				mode = audio.getPlaylistMode();
			}		
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset, e.g. row 5 scrolled 12 px up gives 5 and
	 * -12, which updateListAdapter passes back to setSelectionFromTop. The playlist's state and
	 * index are stored only when a playlist exists.
	 */
	void savePlaybackState() {
		final int listIndex = getListView().getFirstVisiblePosition();
		final View listTopView = getListView().getChildAt(0);
		final int listTop = (listTopView == null) ? 0 : listTopView.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(STATE_LIST_INDEX, listIndex);
				editor.putInt(STATE_LIST_TOP, listTop);				
				if (playlist != null) {
					editor.putString(STATE_PLAYER_STATE, playlist.getState().name());
					editor.putInt(STATE_TRACK_INDEX, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}		
	}

    /**
     * True only when both the service and the playlist exist and the service's playlist matches
     * this one; the fields are read once into locals before the checks.
     */
    final boolean isPlayingPlaylist() {
    	final Playlist p = playlist;
    	final AudioService s = audioService;
    	return (s != null && p != null && p.matches(s.getPlaylist()));
    }
	
	/**
	 * Counts telephony as present when there is no TelephonyManager at all, so only a reported
	 * PHONE_TYPE_NONE rules out ringtones.
	 */
	private boolean isTelephonyAvailable() {
		final TelephonyManager t = 
				(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		final boolean available = t == null || t.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return available;
	}
	
	/**
	 * The share text prefers the service's now-playing text, unless empty or the no-track string,
	 * followed by the item URL when visible. Without a current service track it describes the
	 * playlist's current item, and if that still gives nothing it falls back to listening to the
	 * theme name.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(com.mivorio.dev130378.app295280.R.string.no_track))) {
				msg = getString(com.mivorio.dev130378.app295280.R.string.listening_to, trackTitle);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null) {				
				if (item.isUriVisible()) {
					if (msg.length() > 0) msg += " ";
					msg += item.getUrl();
				}
			}
		}
		else if (playlist != null) {
			final int index = playlist.getCurrentIndex();
			if (index != -1) {
				msg = describeItem(playlist.getCurrentItem());
			}
		}
		if (msg.length() == 0) {
			msg = getString(com.mivorio.dev130378.app295280.R.string.listening_to, ActivityHelper.getThemeName(this, themeColor));
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		
		return intent;
	}
	
	/**
	 * The menu item may not exist yet, e.g. when onCreate finds an expansion running, so the
	 * request is kept in progressWhenReady and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(com.mivorio.dev130378.app295280.R.layout.actionbar_indeterminate_progress);			
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}
	
	/**
	 * Also clears the remembered request so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);									
		}
		progressWhenReady = false;
	}

	/**
	 * Acts only when the service holds this playlist. A position of -1 shows "0:00"; while
	 * playing, timeUpdater is posted one second ahead on the time view.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				final int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(timeUpdater, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager's current playlist is set before the save intent is sent, because the intent
	 * itself carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
			ACTION_SAVE_PLAYLIST,
			null,
			this,
			Radio70145_PlaylistManager.class);
		intent.putExtra(PLAYLIST_EXTRA_FILENAME, "Radio70145_playlist.json");
		Radio70145_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
	public void onClick(View target) {
		if (target != null) {
			final int id = target.getId();
			// Play points the service at this playlist and plays its current index, or index 0
			// when there is no playlist.
			if (id == com.mivorio.dev130378.app295280.R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					final Intent i =
						new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra(AUDIO_EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : 0);
					i.putExtra(AUDIO_EXTRA_PLAYER_TYPE, PLAYER_TYPE_RADIO);
					startService(i);
				}
			}
			else if (id == com.mivorio.dev130378.app295280.R.id.pause) {
				if (audioService != null) {
					final Intent i = 
						new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);					
				}
			}
			else if (id == com.mivorio.dev130378.app295280.R.id.stop) {
				if (audioService != null) {
					final Intent i = 
						new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);					
				}
			}
			else if (id == com.mivorio.dev130378.app295280.R.id.prev) {
				// When the service is not on this playlist, prev and next only move the playlist's
				// index and redraw the list, without starting playback.
				if (isPlayingPlaylist()) {
					final Intent i = 
							new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(
								this, 
								com.mivorio.dev130378.app295280.R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == com.mivorio.dev130378.app295280.R.id.next) {
				if (isPlayingPlaylist()) {
					final Intent i = 
							new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
					
				}
				else {
					if (playlist != null) {
						AdvanceMode mode = AdvanceMode.MANUAL; 
						playlist.advance(mode);
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(
								this, 
								com.mivorio.dev130378.app295280.R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();						
					}
				}
			}
			else if (id == com.mivorio.dev130378.app295280.R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE and toasts the new setting.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
						PlaylistMode.SHUFFLE, 
						getString(com.mivorio.dev130378.app295280.R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL, 
							getString(com.mivorio.dev130378.app295280.R.string.audio_shuffle_is_off));
				}
			}
			else if (id == com.mivorio.dev130378.app295280.R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the name stored
				// in the shared prefs file rather than the playlist; a stored name that matches no
				// constant makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(
					getSharedPreferences(ONE_SHOT_AUDIO_PREFS, MODE_PRIVATE)
						.getString(REPEAT_MODE, RepeatMode.OFF.name()));
				switch(mode) {
				case OFF:
					setRepeatMode(
						RepeatMode.ONE_TRACK, 
						getString(com.mivorio.dev130378.app295280.R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
						RepeatMode.ALL_TRACKS, 
						getString(com.mivorio.dev130378.app295280.R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
						RepeatMode.OFF, 
						getString(com.mivorio.dev130378.app295280.R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu group selects the action and the item id holds the row position set in
	 * onCreateContextMenu, offset by pageOffset to a playlist index. An item id of -1, or an
	 * unknown group, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ret = false;
		final int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1) {
			ret = true;
			final int listIndex = pageOffset + menuItemIndex;
			switch (item.getGroupId()) {
			case MENU_RINGTONE:
				// The ringtone, notification and alarm actions run only when their enable flag is
				// set.
				if (ringtoneEnabled) {
					setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_ALARM:
				if (alarmEnabled) {
					setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_SHARE:
				Intent shareIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							String shareExtra = describeItem(audioItem);
							if (shareExtra.length() == 0) {
								shareExtra = 
								getString(com.mivorio.dev130378.app295280.R.string.listening_to, ActivityHelper.getThemeName(this, themeColor));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, (shareExtra));
						}
						else {
							Toast.makeText(
									this, 
									com.mivorio.dev130378.app295280.R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(
								this, 
								com.mivorio.dev130378.app295280.R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				break;
			case MENU_TRACK_INFO:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// Shows the progress dialog; onPrepareDialog then starts the lookup for
						// pendingItem.
						pendingItem = audioItem;
						showDialog(DIALOG_TRACK_INFO_PROGRESS);						
					}
				}
				break;
			case MENU_PLAY_TRACK:
				playTrack(listIndex);
				break;			
			case MENU_PLAY_CACHED_TRACK:
				playTrack(listIndex);
				break;			
			case MENU_PAUSE_TRACK:
				// Pause and stop apply only to the row that is current in the playlist the service
				// holds.
				if (audioService != null && playlist != null && 
					playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrent(listIndex)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					final Intent i = 
						new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);					
				}
				break;			
			case MENU_STOP_TRACK:
				if (audioService != null && playlist != null && 
					playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrent(listIndex)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					final Intent i = 
						new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);					
				}
				break;			
			case MENU_RESET_TRACK:
				boolean refresh = false;
				if (audioService != null && playlist != null) {
					// The player is released only when the row is the service's current track; for
					// any other row only its cached size is reset to 0, which needs the cache
					// service.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(listIndex)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getUri(listIndex), 0);
						}
						refresh = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getUri(listIndex), 0);
						refresh = true;
					}				
				}
				if (refresh) {
    				final BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
				}
				break;
			case MENU_DOWNLOAD_STREAMING_TRACK:
				if (playlist != null) {
					AudioItem audioItem = null;
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);						
						// Only cacheable, non-live items are downloaded, through the bound cache
						// service or, when unbound, by starting it with an intent; the third
						// argument and the AUTOPLAY extra are true here and false for the
						// not-playing variant.
						if (audioItem != null && 
							audioItem.isCacheable() &&
							!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
									audioItem.getUrl(), 
									false,
									true);
							}
							else {
								Intent intent = new Intent(
									CACHE_ACTION_DOWNLOAD,
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra(CACHE_EXTRA_FROM_URI, audioItem.getUrl());
								intent.putExtra(CACHE_EXTRA_AUTOPLAY, true);
								startService(intent);
							}
						}
					}
				}
				break;
			case MENU_DOWNLOAD_NOTPLAYING_TRACK:
				if (playlist != null) {
					AudioItem audioItem = null;
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);						
						if (audioItem != null && 
							audioItem.isCacheable() &&
							!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
									audioItem.getUrl(), 
									false,
									false);
							}
							else {
								Intent intent = new Intent(
									CACHE_ACTION_DOWNLOAD,
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra(CACHE_EXTRA_FROM_URI, audioItem.getUrl());
								intent.putExtra(CACHE_EXTRA_AUTOPLAY, false);
								startService(intent);
							}
						}
					}
				}
				break;				
			case MENU_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; with no binding nothing is sent.
				if (playlist != null && audioCacheService != null) {
					final AudioItem audioItem = playlist.getItem(listIndex);						
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;			
			case MENU_DELETE_CACHED_TRACK:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(listIndex);						
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(audioItem.getUrl());
						}
						else {
							Intent intent = new Intent(
								CACHE_ACTION_DELETE,
								null,
								this.getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra(CACHE_EXTRA_FROM_URI, audioItem.getUrl());
							startService(intent);
						}
					}
				}
				break;			
			default:
				ret = super.onContextItemSelected(item);
			}
		}
		else {
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}
	
	/**
	 * Builds the controls, wires the buttons, theme and context menu, restores saved state, then
	 * picks the playlist source unless the manager is already busy.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(com.mivorio.dev130378.app295280.R.layout.audio_list);
		final ViewStub stub = (ViewStub)findViewById(com.mivorio.dev130378.app295280.R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(com.mivorio.dev130378.app295280.R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own id.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				final TextView tv = 
						(TextView)inflated.findViewById(com.mivorio.dev130378.app295280.R.id.track_title);
				if (tv != null) {
					try {
						// A parse failure is ignored and the layout's own colour stays.
						tv.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}
		
		playButton = (ImageButton)findViewById(com.mivorio.dev130378.app295280.R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton)findViewById(com.mivorio.dev130378.app295280.R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton)findViewById(com.mivorio.dev130378.app295280.R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		if (this.themeColor == -1) {
			this.themeColor = ActivityHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, sStyleHelper.shouldUseHomeAsUp(this, "list"));
			ActivityHelper.applyTheme(this, actionBar, themeColor);
		}
		
		final ListView listView = getListView();
		this.registerForContextMenu(listView);
		
		final View frostingView = findViewById(com.mivorio.dev130378.app295280.R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(BAR_BUTTON_BACKGROUND);
		}
		final Bundle state = icicle;
		boolean restoring = false;
		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			// restoring is true when the info dialog was open or a lookup was pending; the load
			// then asks for max age 0 instead of one day.
			restoring = showingTrackInfo;
			lastHtmlValue = state.getString("LastBad7Html");
			String stateString =  "got mLastBad7Html: " + lastHtmlValue;
			pendingItem = (AudioItem)state.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restoring = true;
			}
			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
			this.statusText = state.getString("StatusText");
	        if (this.statusText != null) {
	        	setTrackTitle(this.statusText);
	        }				
			progressWhenReady = state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}

		needsListRefresh = false;
		
		// If the manager is already loading or expanding, no new request is made here. Otherwise
		// an expandable playlist is loaded from the saved file, and a fixed one is built from
		// resources and bound at once.
		if (!Radio70145_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
				com.mivorio.dev130378.app295280.R.array.Radio70145_track_types, 
				com.mivorio.dev130378.app295280.R.array.Radio70145_track_files);
			if (playlistExpandable) {					
				needRefreshAction = true;
				loadPlaylist(restoring ? 0 : ONE_DAY);
			}
			else {
				playlist = new PlaylistBuilder(this)
					.setId("Radio70145/radio_playlist_295280_130378_70145")
					.withResources(this, 
						com.mivorio.dev130378.app295280.R.array.Radio70145_track_files,
						com.mivorio.dev130378.app295280.R.array.Radio70145_track_titles,
						com.mivorio.dev130378.app295280.R.array.Radio70145_track_descriptions,
						com.mivorio.dev130378.app295280.R.array.Radio70145_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(listView);			
			}
		}
		else {
			// Only a fresh start recomputes these; otherwise the values restored from the bundle
			// are kept.
			if (state == null) {
				needRefreshAction = Playlist.isExpandable(this, 
					com.mivorio.dev130378.app295280.R.array.Radio70145_track_types, 
					com.mivorio.dev130378.app295280.R.array.Radio70145_track_files);
				playlistExpandable = needRefreshAction;
			}

			// If refresh button was clicked and playlist has not finished expanding,
			// make sure the progress indicator is showing.
			if (Radio70145_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// One desirable side effect of making the stream type of the activity the
		// same as the audio type played by the MediaPlayer is that the "adjust
		// audio" volume now adjusts the volume of the player, and displays
		// an on-screen volume indicator, even when the player is not showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, ((LinearLayout)findViewById(com.mivorio.dev130378.app295280.R.id.contentLayout)));
		AdHelper.init(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}	
	
	/**
	 * Item ids are set to the row position, not the track index; onContextItemSelected adds
	 * pageOffset back. An invalid index adds no entries, and the ringtone entry also needs
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(
			ContextMenu menu, 
			View view,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		final int trackIndex = info.position + pageOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			final AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(MENU_TRACK_INFO, 
						info.position, 
						0, 
						com.mivorio.dev130378.app295280.R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(
					com.mivorio.dev130378.app295280.R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(MENU_RINGTONE, 
						info.position, 
						0, 
						com.mivorio.dev130378.app295280.R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_NOTIFICATION, 
						info.position, 
						0, 
						com.mivorio.dev130378.app295280.R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_ALARM, 
						info.position, 
						0, 
						com.mivorio.dev130378.app295280.R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_SHARE, 
						info.position, 
						0, 
						com.mivorio.dev130378.app295280.R.string.audio_context_menu_share);
			}
		}
	}	
	
	/**
	 * showDialog creates each dialog once and reuses it; the info view is kept in trackInfoView so
	 * onPrepareDialog can fill it on every showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DIALOG_ALERT:
			d = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(
					com.mivorio.dev130378.app295280.R.layout.audio_track_info, null);
			
			final AlertDialog.Builder b = new AlertDialog.Builder(this)
				.setTitle(com.mivorio.dev130378.app295280.R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(
					android.R.string.ok, 
					new TrackInfoOkListener(this))
				.setOnCancelListener(
					new TrackInfoCancelListener(this));
			d = b.create();
			break;

		case DIALOG_TRACK_INFO_PROGRESS:
			ProgressDialog dialog = new ProgressDialog(this);
			 dialog.setMessage(getString(com.mivorio.dev130378.app295280.R.string.getting_track_info));
			 dialog.setIndeterminate(true);
			 dialog.setOnCancelListener(new Radio70145CancelTaskListener(this));
			 d = dialog;
			 break;
		
		default:
			d = super.onCreateDialog(id);
			break;
		}
		
		return d;		
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.mivorio.dev130378.app295280.R.menu.radio_list_options_menu, menu);
		// The share provider gets its intent when the menu is built, so it reflects the track
		// current at that moment.
		if (showShareAction) {
			final MenuItem actionMenuItem = 
					menu.findItem(com.mivorio.dev130378.app295280.R.id.share);
			if (actionMenuItem != null) {
				final ShareActionProvider actionProvider = 
					(ShareActionProvider)actionMenuItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent()); 
				}
			}
		}
		else {
			menu.removeItem(com.mivorio.dev130378.app295280.R.id.share);			
		}
		inflater.inflate(com.mivorio.dev130378.app295280.R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown on it now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(com.mivorio.dev130378.app295280.R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(com.mivorio.dev130378.app295280.R.id.refresh);
		}
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info lookup and drops the service and album art references.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);	
		super.onDestroy();
		final AudioService s = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }			
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		final int trackIndex = pageOffset + position;
		// A negative index is ignored; any other row click starts that track.
		if (trackIndex >= 0) {				
			playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case com.mivorio.dev130378.app295280.R.id.stop:
				handled = true;
				if (audioService != null) {
					final Intent i = 
							new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);					
				}
				break;			
			case com.mivorio.dev130378.app295280.R.id.refresh:
				handled = true;
				// Saving the scroll position first lets updateListAdapter return the list there
				// when the expanded playlist arrives.
				savePlaybackState();
				expandPlaylist();
				break;
			case com.mivorio.dev130378.app295280.R.id.share:
				handled = true;
				startActivity(createShareIntent());
				break;
			case com.mivorio.dev130378.app295280.R.id.shuffle_mode_on:
				// Shuffle items leave handled false, so ActivityHelper and the superclass still
				// see them.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case com.mivorio.dev130378.app295280.R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;			
			case com.mivorio.dev130378.app295280.R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist exists.
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
			case com.mivorio.dev130378.app295280.R.id.repeat_mode_single:
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
			case com.mivorio.dev130378.app295280.R.id.repeat_mode_all:
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
			case com.mivorio.dev130378.app295280.R.id.goto_current_track:
				handled = true;
				if (playlist != null) {
					final AudioService audio = audioService; 
				}
				// This item shows the no-current-track toast in every case.
				Toast.makeText(
						this, 
						com.mivorio.dev130378.app295280.R.string.no_current_track, 
						Toast.LENGTH_LONG).show();						
				break;
		}
	
		handled = handled || ActivityHelper.handleOptionsItem(this, item);	
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		// Saves scroll and playback state each time the activity leaves the foreground, and clears
		// the configuration-change flag.
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Each artist, album, year, stream and description section shows its heading, divider
			// and text only when the text is non-empty; otherwise all three are hidden.
			if (showingTrackInfo && trackInfoView != null) {
				final View view = trackInfoView; 
				TextView tv = (TextView)view.findViewById(com.mivorio.dev130378.app295280.R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(com.mivorio.dev130378.app295280.R.string.track_has_no_title));
					}
				}
				View heading = view.findViewById(com.mivorio.dev130378.app295280.R.id.artist_heading);
				View line = view.findViewById(com.mivorio.dev130378.app295280.R.id.artist_line);
				tv = (TextView)view.findViewById(com.mivorio.dev130378.app295280.R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = view.findViewById(com.mivorio.dev130378.app295280.R.id.album_heading);
				line = view.findViewById(com.mivorio.dev130378.app295280.R.id.album_line);
				tv = (TextView)view.findViewById(com.mivorio.dev130378.app295280.R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = view.findViewById(com.mivorio.dev130378.app295280.R.id.year_heading);
				line = view.findViewById(com.mivorio.dev130378.app295280.R.id.year_line);
				tv = (TextView)view.findViewById(com.mivorio.dev130378.app295280.R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = view.findViewById(com.mivorio.dev130378.app295280.R.id.shoutcast_heading);
				line = view.findViewById(com.mivorio.dev130378.app295280.R.id.shoutcast_line);
				tv = (TextView)view.findViewById(com.mivorio.dev130378.app295280.R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = view.findViewById(com.mivorio.dev130378.app295280.R.id.description_heading);
				line = view.findViewById(com.mivorio.dev130378.app295280.R.id.description_line);
				tv = (TextView)view.findViewById(com.mivorio.dev130378.app295280.R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scroller = 
							(ScrollView)view.findViewById(com.mivorio.dev130378.app295280.R.id.scrollview);
						if (scroller != null) {
							// The scroll is posted so it runs after the dialog has laid out the
							// new text.
							scroller.post(new ScrollToBottomRunnable(this, scroller));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_TRACK_INFO_PROGRESS:
			final AudioItem audioItem = pendingItem; 
			if (audioItem != null) {
				// Live streams fetch stream metadata unless the URL equals lastHtmlValue, in which
				// case empty metadata is posted at once; other items are resolved from an asset or
				// a URL. Each task is stored in pendingTask so onDestroy can cancel it.
				if (audioItem.getType().isLiveStream()) {
					final boolean newHtml = hasNewHtml(audioItem.getUrl());
					if (!newHtml) {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
					else {
						pendingItem = audioItem;
						MetadataCallback callback = 
							new MetadataCallback(this, audioItem);
						MetadataTask task = 
							new MetadataTask(callback);						
						pendingTask = task;
						task.execute(audioItem.getUrl());
					}
				}
				else {
					pendingItem = audioItem;
					ResolveCallback callback =
						new ResolveCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetLoadTask task =
							new AssetLoadTask(callback);
						pendingTask = task;
						try {
							String path = audioItem.getUrl();
							// Asset paths are prefixed with a non-empty playlist folder, e.g.
							// folder "tracks" and file "a.mp3" give "tracks/a.mp3".
							String folder = playlist.getFolder();
		        			if (folder != null && !"".equals(folder)) {
		        				path = folder + "/" + path;
		        			}
							AssetFileDescriptor fd = getAssets().openFd(path);
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							// On failure the pending state is cleared so a recreated activity does
							// not retry, and the error is reported through the handler.
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new AssetOpenErrorRunnable(this, audioItem));
							}		
						}
					}
					else {
						UrlLoadTask task =
							new UrlLoadTask(callback);
						pendingTask = task;
						task.execute(audioItem.getUrl());
					}
				}
			}
			else {
				// A missing item is also reported through the handler rather than directly.
				if (handler != null) {
					handler.post(new NullItemRunnable(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Returning from a stop, a playlist the manager reports as EXPANDED is expanded again and a
	 * SAVED one is reloaded with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Radio70145_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

        // The saved list state is applied once and then dropped, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }			

		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks a configuration change in progress; onPause clears the flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the list scroll, the pending lookup item, the info dialog contents and scroll offset,
	 * and the flags onCreate reads back under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) { 
		super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (pendingItem != null) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}
		state.putString("LastBad7Html", lastHtmlValue);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scroller = trackInfoView.findViewById(com.mivorio.dev130378.app295280.R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}		
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	} 

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityHelper.applyTheme(this, getSupportActionBar(), themeColor);
		playbackMode = PodcastPreferences.getPlayMode(this);
		// The player is bound only when neither bound nor pending; the start intent carries the
		// radio player type.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			final Intent startIntent = 
					new Intent(
							AUDIO_ACTION_START, 
							null, 
							this, 
							AudioService.class);
			startIntent.putExtra(AUDIO_EXTRA_PLAYER_TYPE, PLAYER_TYPE_RADIO);
			bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
		}			
		// The cache service is bound on every start; the result is kept so onStop unbinds only a
		// successful binding.
		cacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		// Each receiver is created and registered only while its field is null, and onStop nulls
		// the fields, so repeated starts never register twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = 
				new IntentFilter(ACTION_AUDIO_STATE_CHANGED);
			filter.addAction(ACTION_NOW_PLAYING_TEXT_CHANGED); 
			filter.addAction(ACTION_POSITION_CHANGED); 
			filter.addAction(ACTION_TRACK_CHANGED); 
			filter.addAction(ACTION_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio70145$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter =
				new IntentFilter(ACTION_RINGTONE_SET);
			filter.addAction(ACTION_SETRINGTONE_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio70145$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			final IntentFilter filter =
					new IntentFilter(ACTION_PLAYLIST_LOADED);
			filter.addAction(ACTION_PLAYLIST_NOT_LOADED);
			filter.addAction(ACTION_PLAYLIST_SAVED);
			filter.addAction(ACTION_PLAYLIST_EXPANDED);
			filter.addAction(ACTION_PLAYLIST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio70145$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Refreshes the controls right away; before the service is connected this does nothing.
		updatePlaybackUi();
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, unbinds both services, unregisters the three receivers, and drops view caches
	 * that the next layout will look up again. bindPending is cleared so the next onStart binds
	 * anew.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Save the playlist unless the playlist manager is already saving or expanding it
		if (playlistExpandable &&
				!Radio70145_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
			
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService s = audioService;
	}
}
