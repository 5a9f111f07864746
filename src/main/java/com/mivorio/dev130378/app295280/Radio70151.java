/*
 * Radio list screen: shows a playlist, drives a bound audio service and offers per-item actions
 * such as setting a ringtone, notification or alarm sound, sharing, track info and cache download
 * or delete. onStart binds the audio and cache services and registers three receivers, which call
 * back into the package-private fields and helpers here; onStop reverses each step. The playlist
 * is either built directly from resource arrays or, when expandable, produced by the playlist
 * manager service through LOAD, EXPAND and SAVE intents whose results arrive through the playlist
 * receiver. Playback commands go to the service as startService intents, and title, time and
 * buttons follow the service's broadcasts.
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
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio70151 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances. It decides whether the action bar home button acts as Up for the
	 * "list" screen.
	 */
	private static HomeUpPolicy themeResolver = new HomeUpPolicy();

	/**
	 * -1 means the theme has not been resolved yet. onCreate looks it up once, and onStart and the
	 * share fallbacks reuse it.
	 */
	int themeId = -1;

	private static boolean debugFlag = true;

	/**
	 * Dialog ids for showDialog. onCreateDialog builds each dialog once and onPrepareDialog
	 * refreshes it on every show.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Keys in the activity's own preferences, written by savePreferences. refreshListAdapter reads
	 * back the list index and top to restore scrolling.
	 */
	private static final String PREF_KEY_PLAYER_STATE = "playerState";
	private static final String PREF_KEY_CURRENT_TRACK = "currentTrack";
	private static final String PREF_KEY_LIST_INDEX = "listIndex";
	private static final String PREF_KEY_LIST_TOP = "listTop";

	/**
	 * Bundle keys for onSaveInstanceState and onCreate. STATE_GETTING_TRACK_INFO holds the item
	 * whose info was still being fetched.
	 */
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_LAST_METADATA_HTML = "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	
	/**
	 * These three flags survive recreation so the spinner, the Refresh item and the load-or-build
	 * decision come back as they were.
	 */
	private static final String STATE_START_PROGRESS = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	private static final String STATE_STATUS_TEXT = "StatusText";
	
	/**
	 * Context menu group ids that onCreateContextMenu adds. onContextItemSelected also dispatches
	 * the numeric groups 11 to 19.
	 */
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;

	/**
	 * Overwritten from PodcastPreferences in every onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	/**
	 * A single toast is reused, so quick mode changes replace the shown text instead of queueing
	 * more toasts.
	 */
	private Toast toast = null;

	/**
	 * Service references stay null until a connection delivers them, and again after onStop or
	 * onDestroy. Callers check them for null before use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * The activity's own playlist. isPlaying compares it with the service's playlist to decide
	 * whether the service is working on this screen's list.
	 */
	Playlist playlist;

	private Radio70151$AudioServiceReceiver audioReceiver;
	private Radio70151$SetRingtoneReceiver ringtoneReceiver;
	private Radio70151$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;

	private View trackInfoView;
	boolean showingTrackInfo;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
	 */
	private Parcelable listState;

	/**
	 * Added to list positions to get playlist indexes. Nothing in this class reassigns it, so the
	 * two stay equal.
	 */
	private int trackOffset;

	/**
	 * Item whose track info is being fetched. It is saved in the bundle, so a recreated activity
	 * knows a fetch was under way.
	 */
	AudioItem pendingItem;

	/**
	 * cacheBound holds bindService's result. serviceBinding marks an audio bind request in flight,
	 * so onStart and playTrack do not bind twice. onStop clears both audio flags.
	 */
	boolean cacheBound;
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
    /**
     * Switches for the context menu entries. Only sharing is on, so only the share and track info
     * items appear.
     */
    private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	
	/**
	 * While false, onCreateOptionsMenu removes the share action provider item, and Share goes
	 * through onOptionsItemSelected.
	 */
	private boolean shareProviderEnabled = false;
	
	boolean showTimeNext = false;
	
	/**
	 * Held only while refreshNeeded is set. showProgress swaps its action view for a spinner.
	 */
	private MenuItem refreshItem;

	/**
	 * progressPending records a spinner request made before the menu existed, and
	 * onCreateOptionsMenu replays it. playlistExpandable means the list comes from the manager
	 * service. refreshNeeded keeps the Refresh item in the menu.
	 */
	private boolean progressPending;
	private boolean playlistExpandable;
	private boolean refreshNeeded;

	/**
	 * When set, refreshListAdapter starts track 0 once, and only if the service is idle or playing
	 * on another playlist.
	 */
	boolean pendingSelection;
	
	/**
	 * Created with the activity on the main thread. The track-info paths post their results
	 * through it.
	 */
	private final Handler uiHandler = new Handler();
	
	LoadTask trackInfoLoader;
	/**
	 * The running track-info loader, cancelled in onDestroy. trackInfoTask is cancelled in onStop.
	 */
	LoadTask pendingTask;
	private Radio70151CacheSyncTask trackInfoTask;
	
	/**
	 * Found lazily with findViewById. playTrack and onStop null titleView, and refreshPlaybackUi
	 * sets the title only while titleView is null.
	 */
	private TextView titleView;
	TextView timeView;
    SeekBar seekBar;

    /**
     * Last text passed to setTitleText. It is saved across recreation and compared with the
     * no-track string by the audio receiver.
     */
    String statusText;
    
    /**
     * Track info dialog contents, filled by applyTrackInfo, saved in the bundle and shown by
     * onPrepareDialog. The scroll Y restores the dialog's scroll position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	
	private ImageView frostingView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

    private int lastRotation = -1;
    
    /**
     * volatile, so a write from one thread is visible to the others. isDifferentFromLast compares
     * against it before a live stream's metadata is fetched again.
     */
    volatile String lastUrl;

	/**
	 * True when the service is bound and its playlist matches this one, whether or not audio is
	 * sounding. Most UI updates are gated on it.
	 */
	final boolean isPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService
						.getPlaylist());
	}
	
	/**
	 * Posted on timeView with a one-second delay by refreshPlaybackUi while the service plays.
	 */
	Runnable positionUpdater = new Radio70151ProgressUpdateRunnable(this);

	private ServiceConnection audioConnection = new RadioAudioServiceConnection(this);

	private ServiceConnection cacheConnection = new RadioCacheServiceConnection(this);

	/**
	 * Drives the blinking time display while paused. startTimeBlinking and stopTimeBlinking start
	 * and stop it.
	 */
	ProgressHelper progressTimer = new ProgressHelper(
			new ToggleVisibilityRunnable(this));

	/**
	 * Builds the share or status line as "title (album, artist, year)", leaving out empty parts
	 * and adding the URI when the item shows it. For example, title "Song" with only an artist
	 * "Band" gives "Song (Band)". An item with no title falls back to its URI alone. A null item,
	 * or one with neither title nor URI, gives an empty string.
	 */
	private String describeNowPlaying(AudioItem item) {
		String track = "";
		if (item != null) {
			track = item.getTitle();
			if (track != null && track.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean showAlbum = album != null && album.length() > 0;
				boolean showArtist = artist != null && artist.length() > 0;
				boolean showYear = year != null && year.length() > 0;
				// Commas go only between the parts that are present. Album "A", no artist and year
				// "1999" give "Song (A, 1999)".
				if (showAlbum || showArtist || showYear) {
					track = track + " (";
					if (showAlbum) {
						track = track + album;
						if (showArtist) {
							track = track + ", " + artist;
						}
						if (showYear) {
							track = track + ", " + year;
						}							
					} else if (showArtist) {
						track = track + artist;
						if (showYear) {
							track = track + ", " + year;
						}							
					} else if (showYear) {
						track = track + year;
					}
					track = track + ")";
				}
				// The URI is appended only when the item allows it. When the title was missing,
				// the else branch below uses the URI without checking that flag.
				if (item.isUriVisible()) {
					if (track.length() > 0) {
						track = track + " ";
					}
					track = track + item.getUrl();
				}
			} else {
				String source = item.getUrl();
				if (source != null && source.length() > 0) {
					track = item.getUrl();
				} else {
					track = "";
				}
			}
		}
		// Non-empty text is wrapped in the listening_to format. Empty text stays empty, so callers
		// can substitute their own fallback.
		return track.length() == 0 ? "" : getString(R.string.listening_to, track);
	}

	/**
	 * Validates an item and hands it to SetRingtoneService. The checks run in order: external
	 * storage mounted, playlist present, index valid, item not a live stream, and a
	 * telephony-capable device for the ringtone type. Each failure shows a long toast.
	 * ringtoneTypeName throws for any type other than the three RingtoneManager ones.
	 */
	private void setRingtoneFromItem(int pos, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(pos)) {
					item = playlist.getItem(pos);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).
							show();
					} else if (isPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent
								.putExtra(
										"com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM",
										item);
						intent
								.putExtra(
										"com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER",
										playlist.getFolder());
						intent
								.putExtra(
										"com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE",
										type);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}							
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	// Fills the track info fields from the item and its stream metadata.
	static void applyTrackInfo(Radio70151 activity, AudioItem item, StreamMetadata metadata) {
		// The metadata is compared by reference with StreamMetadata.empty(), the value
		// onPrepareDialog passes when it skips a repeat fetch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// When the stream reports a song, it goes two line breaks below the item title, as in
			// "Station", blank line, "Song". getSongTitle must not return null here.
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A nonzero status reads as online. The listener counts and bitrate are boxed as
			// Integers for the format strings, one line each.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those sections
		// for items shown through this path.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// Only the description comes from the item in both branches.
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for it. An unbound service or an empty URI gives false without touching the disk.
	 */
	static boolean isCached(Radio70151 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getPath(uri)).exists();
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected.
	static void syncServicePlaylist(Radio70151 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's own playlist, the index search is
				// skipped and only the player state is copied.
				if (!servicePlaylist.equals((Object) activity.playlist)) {
					// A service playlist unrelated to the new one is left alone, and the method
					// returns without handing anything over.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's current index is reused if it still points at the service's
					// current item. Otherwise the current item is searched in the new list, first
					// as an item and then by URL. For example, if the service was on index 3 but
					// items shifted, indexOf finds the new position.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
							activity.audioService.getCurrentItem())) {
						AudioItem current = activity.audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOf(current.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one outside the list leaves the new playlist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist, so the adapter
				// can mark the playing row.
				newPlaylist.setState(activity.audioService.getPlayerState());
			}
			// The service takes the new playlist and is reset when it had none, held the
			// activity's list, or held a matching one.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.reset();
		}
	}

	/**
	 * Stops the blink timer and sets the time view visible again. If timeView has not been looked
	 * up yet, the timer is not stopped either.
	 */
	static void stopTimeBlinking(Radio70151 activity) {
		if (activity.progressTimer != null && activity.timeView != null) {
			activity.progressTimer.stop();
			activity.timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up again when onStop has released it, then sets the seek bar and the
	 * clock to zero.
	 */
	static void resetProgress(Radio70151 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeText("0:00");
	}

	static void startTimeBlinking(Radio70151 activity) {
		if (activity.progressTimer != null) {
			activity.progressTimer.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	};

	@Override
	public void onClick(View target) {
		if (target != null) {
			int id = target.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode newMode;
				// Shuffle toggles between the two playlist modes and shows the matching toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					newMode = PlaylistMode.SHUFFLE;
					setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_on));
				} else {
					newMode = PlaylistMode.SEQUENTIAL;
					setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. The current mode is
				// read from the shared AudioActivity preferences rather than from the playlist,
				// and valueOf throws if the stored name is unknown.
				RepeatMode newMode = RepeatMode.OFF;
				SharedPreferences repeatSettings = getSharedPreferences(
					"com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE);
				RepeatMode currentMode = RepeatMode.valueOf(
					repeatSettings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (currentMode) {
				case OFF:
					newMode = RepeatMode.ONE_TRACK;
					setRepeatMode(newMode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					newMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(newMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					newMode = RepeatMode.OFF;
					setRepeatMode(newMode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Applies the mode to both the local and the service playlist, since they can be different
	 * objects, then stores it under PLAYLIST_MODE. Mode 0 is MODE_PRIVATE. A null or empty message
	 * skips the toast, which the menu paths rely on.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences settings = 
			getSharedPreferences(
				"com.mivorio.dev130378.app295280.AudioActivity",
				0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except that the service gets the mode through its own
	 * setter and the preference key is REPEAT_MODE, which the repeat button reads.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences settings = 
			getSharedPreferences(
				"com.mivorio.dev130378.app295280.AudioActivity",
				0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		if (id != -1) {
			int index = trackOffset + id;
			switch (item.getGroupId()) {
			case GROUP_RINGTONE:
				if (ringtoneAllowed) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case GROUP_NOTIFICATION:
				if (notificationAllowed) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case GROUP_ALARM:
				if (alarmAllowed) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			case GROUP_SHARE:
				if (shareAllowed) {
					Intent share = null;
					if (playlist != null) {
						AudioItem current = playlist.getItem(index);
						if (current != null) {
							String track = describeNowPlaying(current);
							// When describeNowPlaying yields nothing, the share text names the
							// app's theme instead.
							String full = track.length() == 0 ?  
									getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId)) :
									track;
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, full);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				result = true;
				break;
			case GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem current = playlist.getItem(index);
					if (current != null) {
						current.getType().isLiveStream();
						// The item is stored before the progress dialog opens, because
						// onPrepareDialog starts the fetch for pendingItem.
						pendingItem = current;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				result = true;
				break;
			// Groups 11 and 12 download cacheable, non-live items, 11 with autoplay and 12
			// without. Without a bound cache service, the request goes as a DOWNLOAD intent that
			// starts the service. The third download argument matches that intent's AUTOPLAY
			// extra.
			case 11:
				if (playlist != null) {
					AudioItem current = playlist.getItem(index);
					if (current != null
							&& current.isCacheable()
							&& !current.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(current.getUrl(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev130378.app295280.extra.FROM_URI",
									current.getUrl());
							intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true);
							startService(intent);				    		
						}
					}
				}
				result = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem current = playlist.getItem(index);
					if (current != null
							&& current.isCacheable()
							&& !current.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(current.getUrl(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev130378.app295280.extra.FROM_URI",
									current.getUrl());
							intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
							startService(intent);				    		
						}
					}
				}
				result = true;
				break;
			case 13:
				// Cancelling needs the bound cache service. There is no intent fallback for it.
				if (playlist != null && cacheService != null) {
					AudioItem current = playlist.getItem(index);
					if (current != null) {
						cacheService.cancelDownload(current.getUrl());
					}
				}
				result = true;
				break;
			// Groups 14 and 15 both start the item through playTrack.
			case 14:
				playTrack(index);
				result = true;
				break;
			case 15:
				playTrack(index);
				result = true;
				break;
			case 16:
				// Pause (16) and stop (17) act only when the item is the service's current track
				// on this list. The service is reset and autoplay turned off before the request is
				// sent.
				if (audioService != null
						&& playlist != null
						&& playlist
								.matches(audioService.getPlaylist())
						&& playlist.isCurrent(index)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;
			case 17:
				if (audioService != null
						&& playlist != null
						&& playlist
								.matches(audioService.getPlaylist())
						&& playlist.isCurrent(index)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;
			case 18:
				if (audioService != null
						&& playlist != null) {
					// For the current track the player is released and the cached size set to
					// zero. For any other item only the size is zeroed. The list redraws only when
					// something changed.
					boolean changed = false;
					if (playlist
							.matches(audioService.getPlaylist())
							&& playlist.isCurrent(index)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (cacheService != null) {
							cacheService.setSize(
									playlist.getUri(index), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setSize(
								playlist.getUri(index), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;
			case 19:
				// Deletion goes through the bound cache service, or as a DELETE intent that starts
				// it.
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem current = playlist.getItem(index);
						if (current != null) {
							cacheService.deleteCache(current.getUrl());
						}
					} else {
						AudioItem current = playlist.getItem(index);
						if (current != null) {
							Intent intent = new Intent(
									"com.mivorio.dev130378.app295280.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev130378.app295280.extra.FROM_URI",
									current.getUrl());
							startService(intent);				    		
						}
					}
				}
				result = true;
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The radio control bar is inflated into the stub. setInflatedId(-1) leaves the inflated
		// layout's own id in place, which the findViewById calls below depend on.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			int layout = 
				R.layout.radio_controls;
			controlsStub.setLayoutResource(layout);
			controlsStub.setInflatedId(AdapterView.INVALID_POSITION);
		    View controls = controlsStub.inflate();
		    if (controls == null) {
		    	controlsStub.setVisibility(View.GONE);
		    } else {
		    	TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
		    	if (trackTitle != null) {
					int titleColor;
					// A fixed grey title color. If parsing fails, the layout's default color
					// stays.
					String colorText = "#bebebe";
					try {
						titleColor = ColorParser.parse(colorText);
						trackTitle.setTextColor(titleColor);
					}
					catch (IllegalArgumentException ex) {
					}
		    	}
		    }
		}

		// The buttons are looked up after inflation so their ids resolve. updatePlayButtons
		// repeats the lookup for any that are missing.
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
		
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, themeResolver.shouldUseHomeAsUp(this, "list"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		// Long-pressing a row builds the menu in onCreateContextMenu.
		registerForContextMenu(lv);

		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(2134061875);
		}
		boolean viewTrackInfo = false;
		// A saved pendingItem means a track-info fetch was interrupted. The load age below then
		// drops to 0, as it does while the dialog is showing.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastUrl = savedInstanceState.getString(STATE_LAST_METADATA_HTML);
			String message = "got mLastBad7Html: " + lastUrl;
			pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			if (pendingItem != null) {
				viewTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
		    // The restored status text is written back to the title view.
		    if (statusText != null) {
		    	setTitleText(statusText);
		    }
		    progressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS);
		    refreshNeeded = savedInstanceState.getBoolean(STATE_NEED_REFRESH);
		    playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		} 

		pendingSelection = false;
	    // When the manager is idle, an expandable playlist is loaded from its saved JSON. The
	    // maximum age is 24*60*60*1000 = 86,400,000 ms, one day, or 0 while track info is
	    // involved. A non-expandable playlist is built straight from the resource arrays and bound
	    // at once.
	    if (!Radio70151_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio70151_track_types,
    						R.array.Radio70151_track_files);
		    if (playlistExpandable) {
		    	refreshNeeded = true;
		    	loadPlaylist(showingTrackInfo || viewTrackInfo ? 0 : 24 * 60 * 60 * 1000);
		    } else {
		    	playlist = new PlaylistBuilder(this).setId("Radio70151/radio_playlist_295280_130378_70151")
		    		.withResources(this, R.array.Radio70151_track_files,
		    			R.array.Radio70151_track_titles,
		    			R.array.Radio70151_track_descriptions,
		    			R.array.Radio70151_track_types)
		    		.setExpandMode(ExpandMode.AUTOMATIC)
		    		.setPlaylistMode(getPlaylistMode())
		    		.setRepeatMode(RepeatMode.OFF)
		    		.setOwner(getClass().getName()).build();
				refreshListAdapter(lv);
		    }
	    } else {
	    	// While the manager is busy, its result arrives through the playlist receiver. Only a
	    	// first creation recomputes the flags, and an expansion in progress shows the spinner.
	    	if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio70151_track_types,
	    				R.array.Radio70151_track_files);
	    		refreshNeeded = playlistExpandable;
	    	}
	    	if (Radio70151_PlaylistManager.isExpanding(this)) {
	    		showProgress();
	    	}
	    }
		
		// The volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		AdHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Records the display rotation at creation.
			lastRotation = display.getRotation();
		}
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Each item's id is the list position, so onContextItemSelected adds trackOffset again.
        // Nothing is added for an invalid index. Track info appears only when the item exists, and
        // the ringtone entry also needs a phone radio.
        super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int index = info.position + trackOffset;
    	if (playlist != null) {
    		if (playlist.isValidIndex(index)) {
    		    AudioItem item = playlist.getItem(index);
    	    	if (item != null) {
	    			menu.setHeaderTitle(item.getTitle());
	    			menu.add(GROUP_TRACK_INFO, info.position, 0, 
	    					R.string.audio_context_menu_track_info);
    	    	} else {
	    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    	    	}
    			if (ringtoneAllowed && isPhone()) {
	    			menu.add(GROUP_RINGTONE, info.position, 0, 
	    					R.string.audio_context_menu_ringtone);
    			}
    			if (notificationAllowed) {
	    			menu.add(GROUP_NOTIFICATION, info.position, 0, 
	    					R.string.audio_context_menu_notification_sound);				
    			}
    			if (alarmAllowed) {
	    			menu.add(GROUP_ALARM, info.position, 0, 
	    					R.string.audio_context_menu_alarm_sound);
    			}
    			if (shareAllowed) {
    				menu.add(GROUP_SHARE, info.position, 0,
    						R.string.audio_context_menu_share);
    			}
	    	}
    	}
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(
							trackInfoView).setPositiveButton(
							android.R.string.ok,
							new Radio70151ClickListener(this)).setOnCancelListener(
							new Radio70151CancelListener(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio70151LoadCancelListener(
					this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(
			com.actionbarsherlock.view.Menu sherlockMenu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, sherlockMenu);
		// With the share provider switched off, the share item is removed and sharing goes through
		// onOptionsItemSelected.
		if (shareProviderEnabled) {
			MenuItem shareItem = sherlockMenu
					.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			sherlockMenu.removeItem(R.id.share);				
		}
		inflater.inflate(R.menu.default_options_menu, sherlockMenu);
	    // Refresh stays only for expandable playlists. A spinner requested before the menu existed
	    // is shown now that refreshItem is set.
	    if (refreshNeeded) {
	    	refreshItem = sherlockMenu.findItem(R.id.refresh);
	    	if (progressPending) {
	    		showProgress();
	    	}
	    } else {
		    refreshItem = null;
		    sherlockMenu.removeItem(R.id.refresh);
	    }
		return super.onCreateOptionsMenu(sherlockMenu);
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, followed by the
	 * current URI when visible. Without a service track it describes the playlist's current item.
	 * An empty result falls back to the theme name. For example, now-playing "X" with a hidden URI
	 * gives listening_to applied to "X".
	 */
	private Intent createShareIntent() {
		String status = "";
		if (audioService != null
				&& audioService.hasCurrentTrack()) {
	        boolean separator = false;
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
		        status = getString(R.string.listening_to, title);
		        separator = true;
			}
			AudioItem current = audioService.getCurrentItem();
			if (current != null) {
		        if (current.isUriVisible()) {
					if (separator) {
						status = status + " ";
					}
		            status = status + current.getUrl();
		            separator = true;
		        }
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					AudioItem item = playlist.getCurrentItem();
					status = describeNowPlaying(item);
				}
			}
		}
		String full = status.length() == 0 ?  getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId)) : status;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, full);
        return shareIntent;
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
        AudioService boundService = audioService;
		// A loader still running is cancelled, and the references are dropped so the destroyed
		// activity is not reached through them.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
        audioService = null;
        
        if (frostingView != null) {
        	frostingView.setImageDrawable(null);
        	frostingView.setBackgroundDrawable(null);
        	frostingView = null;
        }
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// Negative indexes are ignored.
		int index = position + trackOffset;
		if (index >= 0) {
			playTrack(index);
		}
        super.onListItemClick(l, v, position, id);
	}

	/**
	 * Moves the playlist cursor, reads the item from the adapter at the same index, then hands the
	 * playlist to the service and starts playback there. If the service is not bound, the same
	 * intent is used to bind it. Otherwise the UI refreshes at once, and because titleView was
	 * nulled the title is rewritten.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem currentTrack = (AudioItem) getListAdapter().getItem(index);
		if (currentTrack != null && audioService != null) {
		    audioService.setPlaylist(playlist);
		    audioService.reset();
		    audioService.setAutoPlay(false);
		    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", index);
		    startService(intent);				    		

		    titleView = null;
		    if (!serviceBound) {
            	serviceBinding = true;
		    	bindService(intent, audioConnection, 
		    	        Context.BIND_AUTO_CREATE); 
		    } else {
		    	refreshPlaybackUi();
		    }
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shuffle and repeat items fall through to the helper and super when not marked
		// handled. Repeat is marked handled only when a playlist exists. "Go to current track"
		// shows the no-current-track toast in every case.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			{
				handled = true;
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			break;
		case R.id.refresh:
			{
				handled = true;
				savePreferences();
				expandPlaylist();
			}
			break;
		case R.id.share:
			{
				handled = true;
		        Intent shareIntent = createShareIntent();
		        startActivity(shareIntent);
			}
			break;			
		case R.id.shuffle_mode_on:
			handled = false;
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;			
		case R.id.shuffle_mode_off:
			handled = false;
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;			
		case R.id.repeat_mode_off:
			{
				handled = false;
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
			}
			break;			
		case R.id.repeat_mode_single:
			{
				handled = false;
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
			}
			break;			
		case R.id.repeat_mode_all:
			{
				handled = false;
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
			}
			break;			
		case R.id.goto_current_track:
			{
				if (playlist != null) {
					AudioService boundService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
			}
			break;
		}
		if (!handled) {
			handled = ActivityHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Takes the mode from the local playlist first, then from the service, and defaults to
	 * SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}				
			}
		}
		return mode;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePreferences();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					boolean hasArtist = trackInfoArtist != null
							&& trackInfoArtist.length() > 0;
					if (hasArtist) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					boolean hasAlbum = trackInfoAlbum != null
							&& trackInfoAlbum.length() > 0;
					if (hasAlbum) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					boolean hasYear = trackInfoYear != null
							&& trackInfoYear.length() > 0;
					if (hasYear) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					boolean hasShoutcast = trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0;
					if (hasShoutcast) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					boolean hasDescription = trackInfoDescription != null
							&& trackInfoDescription.length() > 0;
					if (hasDescription) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scroller != null) {
								scroller.post(new Radio70151ScrollToPositionRunnable(this, scroller));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
		        }
			} 
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				// For a repeated URL, no fetch is made. The item is shown with empty metadata
				// straight away.
				if (item.getType().isLiveStream()) {
					if (isDifferentFromLast(item.getUrl())) {
						pendingItem = item;
						Radio70151ItemCallback callback = new Radio70151ItemCallback(this, item);
						MetadataTask metadataTask = new MetadataTask(callback);
						pendingTask = metadataTask;
						metadataTask.execute(item.getUrl());
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					Radio70151ItemLoadCallback loadCallback = new Radio70151ItemLoadCallback(this, item);
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(loadCallback);
						pendingTask = assetTask;
						try {
							String assetName = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetName = folder + "/" + assetName;
							}
							// openFd throws an IOException when the asset is missing or stored
							// compressed. The catch then clears the pending fetch and posts a
							// runnable for the item.
							assetTask.execute(getAssets().openFd(assetName));
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio70151TrackLoadRunnable(this, item));
							}
						}
					} else {
						UrlLoadTask urlTask = new UrlLoadTask(loadCallback);
						pendingTask = urlTask;
						urlTask.execute(item.getUrl());
					}
				}
			} else {
				// With no pending item, for example after postTrackInfo cleared it, a runnable
				// reporting the failure is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new Radio70151UnableToGetTrackInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * The pending state is cleared before posting, so a later onSaveInstanceState does not save a
	 * fetch that has already finished.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		pendingTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new RadioShowTrackRunnable(this, item, metadata));
		}
	}

	/**
	 * A null URL never counts as different. While lastUrl is null, any non-null URL does.
	 */
	boolean isDifferentFromLast(String url) {
		return url != null && !url.equals(lastUrl);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, an EXPANDED status reruns the expansion and a SAVED status
		// reloads the file with a one-day maximum age. Other statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio70151_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // The list state is applied in onResume, after the adapter has been set.
        listState = savedInstanceState.getParcelable("listState");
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // listState keeps the current list scroll along with the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
        	outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(STATE_LAST_METADATA_HTML, lastUrl);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        // The dialog's scroll offset is read only while the dialog is showing. Otherwise the
        // bundle keeps the key from an earlier save or none.
        if (showingTrackInfo && trackInfoView != null) {
        	View view = trackInfoView.findViewById(R.id.scrollview);
        	if (view != null) {
        		trackInfoScrollY = view.getScrollY();
        		outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
        	}
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        
        outState.putBoolean(STATE_START_PROGRESS, progressPending);
        outState.putBoolean(STATE_NEED_REFRESH, refreshNeeded);
        outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
	    outState.putString(STATE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActivityHelper.applyTheme(this, getSupportActionBar(), themeId);
		// The player type is refreshed from preferences on every start.
		playerType = PodcastPreferences.getPlayMode(this);

        // The audio service is bound only when it is neither bound nor being bound. The START
        // action carries player type 3, as the play button does.
        if (!serviceBound
                && !serviceBinding) {
        	serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
			intent.putExtra(
				"com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, 
                        Context.BIND_AUTO_CREATE); 
        }
        // bindService's return value is kept, so onStop unbinds only a bind that succeeded.
        cacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheConnection, Context.BIND_AUTO_CREATE);


        // Each receiver is created and registered only when null. onStop unregisters and nulls all
        // three, so this pairs with every start.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioReceiver = new Radio70151$AudioServiceReceiver(this);
    		if (audioReceiver != null) {
    			registerReceiver(audioReceiver, filter);
    		}
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Radio70151$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, filter);
    		}
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new Radio70151$PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, filter);
    		}
        }

		// If the service is already bound and on this list, the title, clock and buttons are
		// updated at once.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
        // The playlist is saved unless the manager is already saving or expanding, since an
        // expansion saves on its own.
        if (playlistExpandable) {
        	if (!Radio70151_PlaylistManager.isSavingOrExpanding(this)) {
        		savePlaylist();
        	}
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        // Unbinding resets both audio flags, so the next onStart binds again. The cache reference
        // is dropped here as well.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
		// The views are released so the setters look them up again after a restart.
		titleView = null;
		seekBar = null;
        hideProgress();
        LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService boundService = audioService;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top. A list scrolled 12 px into row
	 * 5 stores 5 and -12. The playback state and current index are written only when a playlist
	 * exists.
	 */
	void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(PREF_KEY_LIST_INDEX, index);
				editor.putInt(PREF_KEY_LIST_TOP, top);
				if (playlist != null) {
					editor.putString(PREF_KEY_PLAYER_STATE, playlist.getState().name());
					editor.putInt(PREF_KEY_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final void refreshPlaybackUi() {
		// Does nothing unless the service is on this list. A position of -1 shows 0:00. The
		// position updater is posted only while the service is actually playing.
		if (audioService != null && isPlaying()) { 
			if (audioService.hasCurrentTrack()) {
				if (titleView == null) {
					setTitleText(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeView != null) {
						timeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The pause button shows only when playing is true and the service is on this list. Otherwise
	 * play shows. Stop is left as it is.
	 */
	void updatePlayButtons(boolean playing) {
		boolean useAlternateButtons = playing && isPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (useAlternateButtons) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (useAlternateButtons) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Asks the manager to load the saved JSON if it is younger than maxAge milliseconds. The
	 * playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.action.LOAD", 
				null, this, Radio70151_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME",
				"Radio70151_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	void refreshListAdapter(ListView listView) {
		// The adapter is created once and later only given the new playlist. The saved scroll is
		// reapplied on every call.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio70151));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences( 0 );
			if (settings != null) {
				int index = settings.getInt(PREF_KEY_LIST_INDEX, 0);
				int top = settings.getInt(PREF_KEY_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingSelection && playlist != null && audioService != null) {
				boolean rightList = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPlaying() && !rightList)) {
					playTrack(0);
				}
				pendingSelection = false;
			}
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the text still survives recreation.
	 */
	final void setTitleText(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

    void setTimeText(String timeText) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(timeText);
		}
	}

	/**
	 * Empty messages are ignored. The shared toast's text is replaced and shown again.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT );
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Returns the localized name used in failure toasts. Any type other than ringtone,
	 * notification or alarm throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String text;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return text;
	}

	/**
	 * Assumes a phone when no telephony service is available. The result is false only when the
	 * phone type is NONE.
	 */
	private boolean isPhone() {
		boolean result = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			result = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * Builds an empty playlist with the fixed id and puts it in the manager's static slot, where
	 * the manager fills it from the resource arrays and then saves it to the JSON file. The
	 * playlist receiver handles the EXPANDED and ERROR results. If the builder returns null, a
	 * toast appears and the list is rebound with the old playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Radio70151_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setId("Radio70151/radio_playlist_295280_130378_70151")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Radio70151_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra(
					"com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio70151_track_files);
			intent.putExtra(
					"com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio70151_track_titles);
			intent.putExtra(
					"com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio70151_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio70151_track_types);
			intent.putExtra(
					"com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME",
					"Radio70151_playlist.json");
			intent.putExtra(
					"com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshListAdapter(listView);
		}
	}

	/**
	 * Without the refresh item, the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showProgress() {
	    if (refreshItem != null) {
	    	refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	progressPending = false;
	    } else {
	    	progressPending = true;
	    }
	}

	/**
	 * Clears any deferred request, so a spinner asked for before the menu existed does not appear
	 * later.
	 */
	final void hideProgress() {
	    if (refreshItem != null) {
	    	refreshItem.setActionView(null);
	    }
        progressPending = false;
	}

	/**
	 * The playlist is placed in the manager's static slot before the SAVE intent is sent, because
	 * the manager takes what it saves from that slot and not from the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.action.SAVE", 
				null, this, Radio70151_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME",
				"Radio70151_playlist.json");
		Radio70151_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

}
