/*
 * Runs the radio list screen: it shows the playlist's tracks and controls playback through a bound
 * audio service. The playlist is either built from resource arrays right away or obtained through
 * the playlist manager service (load from file, expand, save), with results arriving through a
 * broadcast receiver. onStart binds the audio and cache services and registers three receivers;
 * onStop reverses all of this and drops cached views, which later calls look up again lazily.
 * Shuffle and repeat modes are written to private preferences and applied to both the screen's
 * playlist and the service's playlist. Track info is fetched by an async task behind a progress
 * dialog and then shown in a dialog whose text fields survive recreation through saved-state keys.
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

/**
 * Click events from the play, pause and stop buttons, wired in onCreate, arrive at onClick. The
 * prev, next, shuffle and repeat branches run only for views whose click listener is this
 * activity.
 */
public class Radio52828 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugLogging = true;

    /**
     * One preference file holds both the playlist mode and the repeat mode, and it is read or
     * written by getPlaylistMode, setPlaylistMode, setRepeatMode and the repeat toggle in onClick.
     * The list scroll position is kept in getPreferences, which is a separate file for this
     * activity.
     */
    private static final String PREFS_NAME = "com.mivorio.dev130378.app295280.AudioActivity";
    private static final String PLAYLIST_MODE_PROPERTY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PROPERTY = "REPEAT_MODE";

    /**
     * The same file name is sent with load, expand and save requests, so all three act on one
     * stored playlist.
     */
    private static final String PLAYLIST_NAME = "Radio52828_playlist.json";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. It is sent as the maximum age when a saved
     * playlist is loaded.
     */
    private static final int PLAYLIST_VALID_MILLISECS = 1000 * 60 * 60 * 24;

    /**
     * Context-menu group ids. onCreateContextMenu stores the action in the group id and the list
     * position in the item id, and onContextItemSelected switches on the group id together with
     * the *_ITEM constants below, so all of these values must differ.
     */
    private static final int RINGTONE_GROUP = 1;
    private static final int NOTIFICATION_SOUND_GROUP = 2;
    private static final int ALARM_SOUND_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    private static final int TRACK_INFO_GROUP = 6;
    private static final int STREAM_CACHE_GROUP = 11;
    private static final int STREAM_CACHE_PLAY_GROUP = 12;
	private static final int STREAM_CACHE_CLEAR_GROUP = 13;
    private static final int PLAY_NOW_GROUP = 14;

    private static final int PLAY_TRACK_ITEM = 15;
    private static final int PAUSE_TRACK_ITEM = 16;
    private static final int STOP_TRACK_ITEM = 17;
    private static final int REMOVE_TRACK_ITEM = 18;
    private static final int DELETE_CACHED_FILE_GROUP = 19;

    /**
     * Ids for showDialog. onCreateDialog already uses 0 for DialogFactory, so these ids must not
     * be 0.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    private static HomeUpPolicy actionBarStyler = new HomeUpPolicy();

    /**
     * -1 means the theme has not been read yet; onCreate fills it in from ActivityHelper, and it
     * is used for the action bar and as the fallback share text.
     */
    int themeId = -1;

    /**
     * True when the track resource arrays have to be expanded by the playlist manager. It decides
     * between loading and building in onCreate, whether onRestart reloads, and whether onStop
     * saves, and it is kept across recreation.
     */
    private boolean playlistExpandable;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView timeCurrentView;
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode streamSource = PlaybackMode.STREAM;

    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean serviceReady;
    /**
     * bindRequested blocks a second bindService while the first connection is pending. onStop
     * clears it together with serviceBound, so the next onStart binds again.
     */
    boolean serviceBound = false;
    /**
     * Holds the return value of bindService, so onStop unbinds the cache connection only when the
     * bind was accepted.
     */
    private boolean cacheBound = false;
    private boolean bindRequested = false;

    /**
     * These flags decide which context-menu entries are added, and onContextItemSelected checks
     * them again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean showTimeNext = false;

    /**
     * Created on first use by showMessage and reused after that.
     */
    private Toast toast = null;

    private ImageView backgroundView;

    BackgroundTask backgroundTask;

    private final Handler handler = new Handler();

    private int displayRotation = -1;

    private boolean retainingConfig;

    /**
     * These exact instances must be passed to both bindService and unbindService, which is why
     * they are fields and not created per call.
     */
    private ServiceConnection audioConnection = new Radio52828PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio52828CacheServiceConnection(this);

    /**
     * The receiver starts it on Paused and stops it on the other states. positionUpdater is posted
     * with a one-second delay by refreshNowPlaying.
     */
    ProgressHelper progressHelper = new ProgressHelper(new Radio52828BlinkRunnable(this));
    Runnable positionUpdater = new Radio52828ProgressUpdateRunnable(this);

    /**
     * onStart creates and registers each receiver and onStop unregisters it and sets it to null,
     * so null means the receiver is not registered.
     */
    private Radio52828$AudioServiceReceiver audioServiceReceiver;
    private Radio52828$SetRingtoneReceiver setRingtoneReceiver;
    private Radio52828$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * refreshMenuItem exists only while the menu contains the refresh action. progressPending
     * records a spinner request that arrives before the menu is built, so onCreateOptionsMenu can
     * show it then.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    private boolean progressPending;

    private Parcelable listState;

    /**
     * The saved preference wins, then the screen's playlist, then the service's playlist, and
     * SEQUENTIAL is the last fallback. Example: with no saved value, no playlist and no bound
     * service, the result is SEQUENTIAL. Enum.valueOf throws if the stored name is not a
     * PlaylistMode constant.
     */
    final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences modePrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String modeName = modePrefs != null ? modePrefs.getString(PLAYLIST_MODE_PROPERTY, null) : null;
		if (modeName != null) {
			mode = PlaylistMode.valueOf(modeName);
		}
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

    /**
     * Always OFF. The playlist receiver applies it to each playlist it installs, independent of
     * the REPEAT_MODE preference.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Checks run in a fixed order: external storage must be mounted, a playlist must exist, the
     * position must hold a track, and the track must not be a live stream. Each failure shows its
     * own toast, and nothing is started.
     */
    private void requestRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
            AudioItem track = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    track = playlist.getItem(position);
                }
                if (track != null) {
                    if (track.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								describeRingtoneType(type)), Toast.LENGTH_LONG).show();
                    } else {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// are still allowed on a device without a phone.
						if (!isPhoneAvailable() && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {

						// The work is handed to SetRingtoneService, which takes the track, the
						// playlist folder and the type; its outcome arrives as the broadcasts that
						// SetRingtoneReceiver listens for.
						Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", track);
                        service.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        service.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", type);
						startService(service);

						}
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				describeRingtoneType(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types used by the context menu. Any other value
     * throws, including in the error toasts of requestRingtone, so callers must pass one of these
     * three.
     */
    private String describeRingtoneType(int type) {
        String typeText = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeText = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeText = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeText = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeText;
    }

    /**
     * statusText keeps the shown title so that onSaveInstanceState can restore it, and the
     * receivers compare it with no_track. onStop and playTrackAt set the view field to null, so
     * the view is found again here on demand.
     */
    final void setTrackTitle(String titleText) {
		statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * The view is found lazily and the call is skipped when the layout has no time view, so
     * callers never need a null check.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

	/**
	 * Empty or null messages are dropped. One Toast is reused, so a new message replaces the text
	 * of the previous one instead of creating another.
	 */
	private void showMessage(String message) {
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
	 * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE counts as a device
	 * without telephony.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr == null) {
			return true;
		}
		return mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * The screen's playlist and the service's playlist may be separate objects, so the mode is set
     * on each one and then saved for getPlaylistMode. Callers from the options menu pass a null
     * message, so they show no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist backgroundPlaylist = null;
        if (audioService != null) {
            backgroundPlaylist = audioService.getPlaylist();
        }
        if (backgroundPlaylist != null) {
            backgroundPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PROPERTY, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
			showMessage(message);
        }
    }

    /**
     * Applies the mode to the service and the screen's playlist, then saves its name. The repeat
     * toggle in onClick reads that saved name to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PROPERTY, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
			showMessage(message);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service is playing this screen's playlist, so passing true for another playlist still shows
     * play.
     */
    void updatePlayPauseButtons(boolean playing) {
		boolean show = playing && isPlayingFromPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Volatile, so reads here see writes made on other threads. It is restored from saved state
     * and compared by isNewTrack to decide whether a live stream's metadata must be fetched again.
     */
    volatile String lastHtml;
    /**
     * The running track-info fetch and its item. showTrackMetadata and the asset IOException path
     * clear both, onDestroy cancels the task, and pendingItem is saved so an interrupted fetch
     * resumes after recreation.
     */
    LoadTask pendingTask;
    AudioItem pendingItem;
    /**
     * Text shown in the track-info dialog. setTrackInfo fills it in, onPrepareDialog hides any
     * empty section, and it is saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String statusText;
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    private CacheSyncTask trackInfoTask;
    /**
     * onCreate clears it. When updateListAdapter sees it set with a playlist and a service
     * present, it may start the first track and then clears it.
     */
    boolean pendingSync;

    /**
     * False for a null title. Otherwise true whenever the text differs from lastHtml, which also
     * covers a null lastHtml.
     */
    boolean isNewTrack(String title) {
        return title != null && !title.equals(lastHtml);
    }
    
    /**
     * False whenever the service or the playlist is missing. matches decides whether the service
     * is playing this screen's playlist.
     */
    final boolean isPlayingFromPlaylist() {
        return ( audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) );
    }

    // Uses the cache file of the given URI when one has already been downloaded.
    static boolean isCached(Radio52828 radio, String uri) {
        // True only when the cache service is bound, the URI is non-empty, and a file exists at
        // the path the service maps it to. A null or empty URI returns false before the service is
        // asked.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Added to list positions to get playlist indexes, both for row clicks and for context-menu
     * actions.
     */
    private int playlistOffset;

    /**
     * The position is a playlist index, and the track is read from the list adapter, so an adapter
     * must already be set. The service gets this playlist, is reset and has autoplay turned off,
     * and then it is asked to play the given index.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", position);
            startService(intent);
            // Setting this field to null makes refreshNowPlaying load the title again from the
            // service for the new track.
            trackTitleView = null;
            // If the service is not yet bound, the play intent is also used to bind it. Otherwise
            // the screen refreshes at once from the bound service.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
	}

    /**
     * With a current track in the service, the text is the listening_to message for the service's
     * now-playing text, unless that text is empty or is the no_track placeholder, followed by the
     * track URL when it is visible. Without one, the text is built from the playlist's current
     * item. If the text is still empty, the theme name is used.
     */
    private Intent buildShareIntent() {
        String title = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            AudioItem at = null;
            String serviceTitle = audioService.getNowPlayingText();
            if (serviceTitle != null && serviceTitle.length() > 0 && !serviceTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, serviceTitle);
            }
            at = audioService.getCurrentItem();
            if (at != null && at.isUriVisible()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += at.getUrl();
            }
        } else {
			// An index of -1 means no track is selected, so the text stays empty and the
			// theme-name fallback applies.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
                title = buildNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
        }

		Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, title);
        return sendIntent;
    }

    /**
     * Example: title "Song", album "Live", artist "Band" gives "Song (Live, Band)"; artist alone
     * gives "Song (Band)". A remote item appends a space and its URI. Without a title, the URI
     * alone is used. The result is wrapped in listening_to unless it is empty.
     */
    private String buildNowPlayingText(AudioItem track) {
        String title = "";
        if (track != null) {
            title = track.getTitle();
            if (title != null && title.length() > 0) {
                String album = track.getAlbum();
                boolean hasAlbum = album != null && album.length() > 0;
                String artist = track.getArtist();
                boolean hasArtist = artist != null && artist.length() > 0;
                String year = track.getYear();
                boolean hasYear = year != null && year.length() > 0;
                // Each part after the first is joined with ", ". A year alone gives "Song (1999)",
                // and album plus year gives "Song (Live, 1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (track.isUriVisible()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += track.getUrl();
                }
            } else {
				String trackUri = track.getUrl();
                if (trackUri != null && trackUri.length() > 0) {
                    title = track.getUrl();
                } else {
                    title = "";
                }
            }
        }
        return (title.length() == 0 ? "" : getString(R.string.listening_to, title));
    }

    /**
     * Builds an empty playlist with this screen's id and modes, publishes it as the manager's
     * current playlist, and asks the manager to fill it from the four resource arrays. The result
     * comes back as PLAYLIST_EXPANDED, or as an ERROR broadcast that hides the progress again.
     */
    final void expandPlaylist() {

        Intent ex = new Intent("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio52828_PlaylistManager.class);
        Playlist original = new PlaylistBuilder(this)
			    .setId("Radio52828/radio_playlist_295280_130378_52828")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (original != null) {
            Radio52828_PlaylistManager.setCurrentPlaylist(original);
            ex.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio52828_track_files);
            ex.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio52828_track_titles);
            ex.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio52828_track_descriptions);
            ex.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio52828_track_types);
            // SAVE_AFTER_EXPANDING makes the manager store the result under the same file name, so
            // a later loadPlaylist can find it.
            ex.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
            ex.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(ex);
            showRefreshProgress();
        } else {
            // If no playlist could be built, the list is still refreshed with whatever playlist
            // the screen already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView list = getListView();
			updateListAdapter(list);
        }
	}

    /**
     * Asks the manager to read the saved file if it is no older than maxAgeMs. The answer arrives
     * as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent ex = new Intent("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.action.LOAD", null, this,
                Radio52828_PlaylistManager.class);
        ex.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        ex.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(ex);
    }

    /**
     * The SAVE intent carries only the file name, so the playlist to write is handed over through
     * setCurrentPlaylist before the service is started.
     */
    final void savePlaylist() {
        Intent services = new Intent("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.action.SAVE", null,
                this, Radio52828_PlaylistManager.class);
        services.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        Radio52828_PlaylistManager.setCurrentPlaylist(playlist);
		startService(services);
    }

	/**
	 * Creates the adapter the first time and swaps its playlist on later calls, then restores the
	 * scroll position stored by saveListState. A null list skips everything, including the pending
	 * sync.
	 */
	void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio52828));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences is the per-activity file, not PREFS_NAME. With nothing saved, both
            // values default to 0, which means the top of the list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(index, top);
            }
            if (pendingSync && (playlist != null) && (audioService != null)) {
				boolean playlistMatched = playlist.matches(audioService.getPlaylist());

                // Playback starts at track 0 when the service is idle, or when it is playing a
                // different playlist. Example: if the service plays another screen's playlist, it
                // switches to this one; if it is paused on this one, nothing starts.
                if (audioService.isIdle() || ((audioService.isPlaying()) && !playlistMatched)) {
                    playTrackAt(0);
                }
                pendingSync = false;
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected in it.
    static void syncServicePlaylist(Radio52828 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A service with no playlist simply receives the new one, and no state is copied.
            if (servicePlaylist != null) {
                // When the service already holds the screen's current playlist object, the index
                // search is skipped and only the player state is copied.
                if (!servicePlaylist.equals(radio.playlist)) {
                    // A service playing an unrelated playlist is left untouched, and the method
                    // returns before setPlaylist.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is reused if it still points at the service's
                    // current item. Otherwise the current item is searched in the new playlist,
                    // first as an item and then by URL. Example: current item "B" at index 3 but
                    // playlist index stale → found at 5 in the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            radio.audioService.getCurrentItem())) {
                        AudioItem current = radio.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOf(current.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the range leaves the new playlist's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's player state, so rows keep showing the
                // right state after the swap.
                newPlaylist.setState(radio.audioService.getPlayerState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.reset();
        }
    }

    /**
     * Saves the first visible row and the pixel offset of its top, which updateListAdapter
     * restores with setSelectionFromTop. A list without children stores an offset of 0. The player
     * state and current track are also saved while a playlist exists.
     */
    void saveListState() {
        ListView lv = getListView();
        int index = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Before the menu exists there is no item to put a spinner on, so only progressPending is set,
     * and onCreateOptionsMenu shows the spinner once the item is created.
     */
    private void showRefreshProgress() {
        boolean delayed = false;
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else {
			delayed = true;
		}
        progressPending = delayed;
    }

    /**
     * Also cancels a spinner request still waiting for the menu, so it is not shown later.
     */
    final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
		progressPending = false;
    }

    /**
     * Does nothing unless the service is playing this screen's playlist. Otherwise it fills the
     * title, the time and the buttons from the service's current state.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingFromPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is refreshed only after the view field was set to null by onStop or
                // playTrackAt, so a title set by a broadcast is not overwritten.
                if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
                }
                int ms = audioService.getPosition();
                // -1 from getPosition means no position is known, so "0:00" is shown.
                if (ms != -1) {
					setTimeText(TimeFormatter.format(ms));
                } else {
					setTimeText("0:00");
                }
                // Each call posts one delayed update, and positionUpdater runs one second later
                // only while the time view exists.
                if (audioService.isPlaying() && (timeCurrentView != null)) {
					timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
				setTimeText("0:00");
            }
			updatePlayPauseButtons(audioService.isPlaying());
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

    /**
     * Clears the pending fetch before posting, so a recreation in between does not start the same
     * fetch again. The dialog work runs later, from the activity's handler.
     */
    void showTrackMetadata(AudioItem item, StreamMetadata trackInfo) {
        pendingTask = null;
		pendingItem = null;
        if (handler != null) {
            handler.post(new Radio52828PlayTrackRunnable(this, item, trackInfo));
        }
    }

    /**
     * Fills the track-info fields that onPrepareDialog reads. Artist, album and year are always
     * cleared, and the description always comes from the item.
     */
    static void setTrackInfo(Radio52828 radio, AudioItem item, StreamMetadata trackInfo) {
        // The check against StreamMetadata.empty() is a reference comparison, so only that exact
        // instance counts as empty; other metadata objects take the detailed branch.
        if (trackInfo != null && trackInfo != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (trackInfo.getSongTitle().length() > 0) {
                // Example: item "Radio One" with song "Tune" gives "Radio One", two line
                // separators, then "Tune". An empty song title leaves only the item title.
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A non-zero status shows the online string, zero shows offline, and then come
            // listener, peak, maximum and bitrate lines, each separated by the system line
            // separator.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(trackInfo.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(trackInfo.getCurrentListeners()),
                            Integer.valueOf(trackInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(trackInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(trackInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(trackInfo.getBitrate())))
                    .toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub. If inflation returns no view, the stub is
        // hidden instead.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View v = stub.inflate();
			if (v != null) {
                TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A parse failure is ignored, and the title keeps the layout's own color.
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore.
                    }
                }
            } else {
				stub.setVisibility(View.GONE);
            }
        }

		// The three buttons get this activity as their click listener here. updatePlayPauseButtons
		// finds the same views later if they have been cleared.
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
            themeId = ActivityHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "list"));
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Registering the list gives each row a long-press menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        View bg = findViewById(R.id.background_frosting);
        if (bg != null) {
            bg.setBackgroundColor(0x7f333333);
        }

        boolean showInfo = false;
        if (savedInstanceState != null) {
            // Both fields get the saved flag. showInfo also turns true when a track-info fetch was
            // interrupted, and it then changes the max age used below.
            showInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);
            // A restored title is shown at once, before any service broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;
		// If the manager is already loading or expanding for this screen, no new request is sent;
		// its broadcast will deliver the playlist.
		if (!Radio52828_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio52828_track_types,
                    R.array.Radio52828_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                boolean needUpdate = !(showingTrackInfo || showInfo);
                // Normally a saved playlist up to one day old is accepted. While the track-info
                // dialog is being restored, 0 is sent as the maximum age.
                loadPlaylist(needUpdate ? PLAYLIST_VALID_MILLISECS : 0);
            } else {
                // Without expandable entries, the playlist is built directly from the four
                // resource arrays and shown right away, with no manager round trip.
                playlist = new PlaylistBuilder(this)
                        .setId("Radio52828/radio_playlist_295280_130378_52828")
                        .withResources(this, R.array.Radio52828_track_files,
						R.array.Radio52828_track_titles, R.array.Radio52828_track_descriptions,
                        R.array.Radio52828_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
				updateListAdapter(listView);
            }
        } else {
			// Without saved state, expandability and the refresh action are worked out again. With
			// saved state, the restored values are kept.
			if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio52828_track_types,
                        R.array.Radio52828_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Only expansion shows the spinner; an ongoing load does not.
            if (Radio52828_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
            }
        }

		// The hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);

		AdHelper.init(this);
        
        WindowManager wsm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wsm.getDefaultDisplay();
        if (display != null) {
			displayRotation = display.getRotation();
        }
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu items store the bare adapter position as their item id. onContextItemSelected
        // adds playlistOffset again, so it must not change between the two calls.
        int position = info.position + playlistOffset;

        AudioItem at = null;
        if (playlist != null && playlist.isValidIndex(position)) {
            at = playlist.getItem(position);

            if (at != null) {
                menu.setHeaderTitle(at.getTitle());
                // Track info is offered only for a non-null item, and the ringtone entry also
                // requires telephony at the time the menu is built.
                menu.add(TRACK_INFO_GROUP, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(RINGTONE_GROUP, info.position, Menu.NONE,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_SOUND_GROUP, info.position, Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_SOUND_GROUP, info.position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_GROUP, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Id 0 is reserved for DialogFactory, which is why the other dialog ids start above
            // it.
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in a field, because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDialogListener(this))
                        .setOnCancelListener(new CancelDialogListener(this))
                        .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
                break;
            default:
				dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets its intent once, when the menu is built, so its text reflects
        // the track playing at that moment.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider share = (ShareActionProvider) shareItem.getActionProvider();
                if (share != null) {
                    share.setShareHistoryFileName("share_history.xml");
                    share.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

		inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when the playlist can be expanded. A spinner requested
        // before the menu existed is applied here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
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
        // Cancels an unfinished track-info task and drops the service and background image
        // references, so late callbacks find nothing to update.
        LifecycleHelper.onDestroy(this);
		super.onDestroy();

        AudioService service = audioService;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Rows map to playlist indexes through playlistOffset; a negative index is skipped, and the
     * superclass still gets the click.
     */
    @Override
	// -- This is the list item 'click' handler.
	protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = position + playlistOffset;
        if (index >= 0) {
			playTrackAt(index);
        }
		super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The scroll position is saved first, so it can be restored after the expanded
            // playlist arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // The shuffle cases leave handled false, so ActivityHelper.handleOptionsItem and the
            // superclass still see these items.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat items count as handled only when a playlist exists. Without one, they
            // pass on to ActivityHelper and the superclass.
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
            // The stop item asks the service to stop. With no bound service, it is still marked
            // handled and does nothing.
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }

        }
		// Unhandled items go first to ActivityHelper and then to the superclass; evaluation stops
		// at the first one that returns true.
		return handled || ActivityHelper.handleOptionsItem(this, item) || super
				.onOptionsItemSelected(item);
    }

    /**
     * The scroll position is saved on every pause, so updateListAdapter can restore it later.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
		super.onPause();
        saveListState();
        retainingConfig = false;
    }

    @Override
	// -- called every time a dialog is shown
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Each section below follows the same rule: an empty or null text hides its heading,
            // divider and text view, and a non-empty text shows all three. An empty title shows
            // track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        titleView.setText(getString(R.string.track_has_no_title));
                    } else {
						titleView.setText(trackInfoTitle);
                    }
                }
                View header = trackInfoView.findViewById(R.id.artist_heading);
                View divider = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                } else {
					if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
						yearView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                } else {
					if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView =
                        (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
						divider.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scroller =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll is posted rather than done at once, so it runs later on
                            // the UI thread.
                            scroller.post(new Radio52828ScrollToPositionRunnable(this, scroller));
                        }
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // The progress dialog starts the fetch for pendingItem. With no pending item, an error
            // toast is posted instead.
            final AudioItem at = pendingItem;
            if (at != null) {
                if (at.getType().isLiveStream()) {

                    // A live stream is fetched again only when its URL differs from lastHtml.
                    // Otherwise the dialog is filled at once from empty metadata.
                    if (isNewTrack(at.getUrl())) {
                        pendingItem = at;
                        RadioLoadListener callback = new RadioLoadListener(this, at);
                        pendingTask = new MetadataTask(callback);
                        ((MetadataTask) pendingTask).execute(new String[]{at.getUrl()});
                    } else {
                        showTrackMetadata(at, StreamMetadata.empty());
                    }

                } else {
                    pendingItem = at;
                    Radio52828TrackInfoCallback callback = new Radio52828TrackInfoCallback(this, at);
                    // Assets are opened through the asset manager, and other tracks are fetched
                    // from their URL. Both report to the same callback.
                    if (at.isAsset()) {
                        // Use assets
                        pendingTask = new AssetLoadTask(callback);

                        AssetFileDescriptor afd;
                        try {
                            String from = at.getUrl();
                            // A non-empty folder is put in front of the URL. Example: folder
                            // "music" and URL "a.mp3" open "music/a.mp3".
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                from = folder + "/" + from;
                            }
                            afd = getAssets().openFd(from);

                            ((AssetLoadTask) pendingTask).execute(new AssetFileDescriptor[]{afd});

                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending fetch is cleared and the
                            // track is shown without a fetch.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Radio52828ShowTrackRunnable(this, at));
                            }
                        }
                    } else {
                        pendingTask = new UrlLoadTask(callback);
                        ((UrlLoadTask) pendingTask).execute(new String[]{at.getUrl()});
                    }
                }
            } else if (handler != null) {
                handler.post(new ToastTrackErrorRunnable(this));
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

        // Expandable playlists are refreshed from the manager's last status: EXPANDED expands
        // again, and SAVED reloads a file up to one day old. Other statuses change nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio52828_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_VALID_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

		// The list state is only stored here and is applied in onResume, once the list has its
		// adapter again.
		listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // It is applied once and then cleared, so later resumes keep the user's current scroll.
        if (listState != null) {
            ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set while the activity hands over to a new instance, and cleared by onPause.
        retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
    }

    @Override
	// -- This is called when the activity is being destroyed and would like to have its current state saved. 
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        // Every key written here is read back in onCreate or onRestoreInstanceState under the same
        // name, so renaming one side breaks restoration.
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the track-info dialog is open, and it is read back
        // into trackInfoScrollY.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);

    }

    @Override
	protected void onStart() {
        super.onStart();
		LifecycleHelper.onStart(this);
        ActivityHelper.applyTheme(this, getSupportActionBar(), themeId);
		streamSource = PodcastPreferences.getPlayMode(this);

        // The audio service is bound at most once per start; playTrackAt can also request the
        // bind, and bindRequested keeps the two from both binding.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent startIntent = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this,
                        AudioService.class);
                startIntent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound on every start, and onStop unbinds it only when this call
        // returned true.
        cacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection,
                Context.BIND_AUTO_CREATE);

        // Setup receiver for service broadcasts.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio52828$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio52828$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio52828$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the title, time and buttons from a service that is already bound. If it is not
        // bound yet, the call does nothing.
        refreshNowPlaying();
    }

	@Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding, in which case
        // the manager will write it itself.
        if (playlistExpandable && !Radio52828_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

		// Unbinding clears both flags, so the next onStart requests a new bind.
		if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            serviceReady = false;
            // The cache service reference is dropped, so isCached and the context menu fall back
            // to intents until it is bound again.
            audioCacheService = null;
        }

        // Each receiver is unregistered and set to null, which lets onStart register a fresh one
        // on the next start.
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

        // These views are dropped, and the lazy lookups find them again, as the Stopped broadcast
        // does for the seek bar.
        trackTitleView = null;
        seekBar = null;

		hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

	@Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
			if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play always hands this playlist to the service first, then plays its current
                    // index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int position = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", position);
                    intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
				// Prev and next go to the service only when it is playing this playlist. Otherwise
				// they move the screen's own selection and redraw the list without starting
				// playback.
				if (isPlayingFromPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
            } else if (viewId == R.id.next) {
				if (isPlayingFromPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles on the mode returned by getPlaylistMode, so a saved preference
                // decides the current state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The repeat mode cycles through the saved value, with OFF as the default: OFF
                // goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF. An
                // unknown stored name makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .getString(REPEAT_MODE_PROPERTY, RepeatMode.OFF.name()))) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the adapter position from onCreateContextMenu, and the group id selects
        // the action. Example: group SHARE_GROUP with item id 2 shares playlist index 2 +
        // playlistOffset.
        int index = item.getItemId();
        boolean handled = true;
        int optionId = -1;
		if (index != -1) {
            index += playlistOffset;
            optionId = item.getGroupId();
            switch (optionId) {
                case RINGTONE_GROUP:
                    if (ringtoneEnabled) {
                        requestRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_GROUP:
                    if (notificationEnabled) {
                        requestRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case ALARM_SOUND_GROUP:
                    if (alarmEnabled) {
                        requestRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case PLAY_NOW_GROUP:
					playTrackAt(index);
                    break;
                case PLAY_TRACK_ITEM: {
                    playTrackAt(index);
                    break;
                }
                case PAUSE_TRACK_ITEM: {
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // row is its current track; all other rows are ignored.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrent(index)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                }
                case STOP_TRACK_ITEM:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrent(index)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);

                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case SHARE_GROUP:
                    if (shareEnabled) {
                        // The share text is built by buildNowPlayingText, and the theme name is
                        // used when that text is empty. A missing playlist or item shows an error
                        // toast instead.
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                String title = buildNowPlayingText(track);
								if (title.length() == 0) {
                                    title = getString(R.string.listening_to,
                                            ActivityHelper.getThemeName(this, themeId));
                                }

                                sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case TRACK_INFO_GROUP:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
							if (track.getType().isLiveStream()) {
                                // Stream
                            }
                            // Setting pendingItem before showDialog makes onPrepareDialog start
                            // the fetch for this track.
                            pendingItem = track;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case STREAM_CACHE_GROUP: {
					if (playlist != null) {
                        final AudioItem track = playlist.getItem(index);
                        // Only cacheable tracks that are not live streams are downloaded. Without
                        // a bound cache service, the request is sent as a DOWNLOAD intent, and
                        // AUTOPLAY true goes with this action.
                        if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
							final String path = track.getUrl();
                            if (audioCacheService != null) {
                                audioCacheService.download(path, false, true);
                            } else {
								Intent intent = new Intent(
										"com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", path);
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case STREAM_CACHE_PLAY_GROUP: {
					if (playlist != null) {
                        final AudioItem track = playlist.getItem(index);
                        if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
							final String path = track.getUrl();
                            if (audioCacheService != null) {
                                audioCacheService.download(path, false, false);
                            } else {
								Intent intent = new Intent(
                                        "com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", path);
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

				case STREAM_CACHE_CLEAR_GROUP: {
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
								final String path = track.getUrl();
                                audioCacheService.cancelDownload(path);
                            }
                        }
                    }
                    break;
                }
                case REMOVE_TRACK_ITEM: {

                    if (audioService != null && playlist != null) {
                        boolean removed;
                        // Removing the current track of the service's playlist first resets and
                        // releases the player. In both cases the cached size of the URI is set to
                        // 0, and without a cache service nothing is done.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(index)) {
							audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setSize(playlist.getUri(index), 0);
                            }
                            removed = true;
                        }
						else if (audioCacheService != null) {
                            audioCacheService.setSize(playlist.getUri(index), 0);
                            removed = true;
                        } else {
                            removed = false;
                        }

                        // The list is redrawn only when something changed.
                        if (removed) {
						    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case DELETE_CACHED_FILE_GROUP: {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            // A cached file is deleted directly when the service is bound, or
                            // through a DELETE intent when it is not.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(track.getUrl());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", track.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    handled = super.onContextItemSelected(item);
            }
        }
		else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
}
