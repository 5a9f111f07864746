/*
 * A radio playlist screen: it builds or loads the station list, shows it in a list view and sends
 * play, pause, stop, skip, cache and ringtone requests to background services as intents. onStart
 * binds the audio and cache services and registers three receivers that call back into this
 * activity's package-private fields and methods. onStop saves the playlist, unbinds, unregisters
 * and drops cached views. Lists that need expanding go through the playlist manager service, whose
 * broadcasts swap in the new list. Track info is fetched by a task started from a progress dialog
 * and shown in a second dialog whose fields survive restarts through the saved-state bundle.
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
import android.content.res.AssetManager;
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

public class Radio52825 extends SherlockListActivity
    implements View.OnClickListener {
    /**
     * Shared by all instances; in onCreate it decides whether the action bar home button acts as
     * Up for the "list" screen.
     */
    private static HomeUpPolicy styleHelper = new HomeUpPolicy();
    private static boolean loggingEnabled = true;

    /**
     * Created on the main thread with the activity, so runnables posted from onPrepareDialog and
     * showTrackInfoLoading run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * -1 means not yet resolved; onCreate fills it from ActivityHelper once.
     */
    int themeId = -1;

    /**
     * Maps the context menu's ringtone, notification and alarm choices to the RingtoneManager type
     * constants that setRingtone and ringtoneTypeName expect.
     */
    private static final class AlarmMethodTypes {
        private static final int RINGTONE = RingtoneManager.TYPE_RINGTONE;
        private static final int NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
        private static final int ALARM = RingtoneManager.TYPE_ALARM;
    }

    /**
     * Replaced in every onStart with the play mode read from PodcastPreferences.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private Toast toast = null;
    /**
     * onStop unbinds the audio service only when this is true, then clears it together with
     * bindPending.
     */
    boolean serviceConnected = false;
    AudioService audioService;
    /**
     * The same connection instance is passed to every bindService call and to unbindService in
     * onStop; unbinding needs the instance that was bound.
     */
    private ServiceConnection audioServiceConnection = new Radio52825PlaybackConnection(this);

    AudioCacheService audioCacheService;
    /**
     * Used for the cache service bind in onStart and its unbind in onStop, which runs only while
     * cacheBound is true.
     */
    private ServiceConnection cacheServiceConnection = new Radio52825CacheConnection(this);

    private Radio52825$AudioServiceReceiver audioReceiver;
    private Radio52825$PlaylistManagerReceiver playlistReceiver;
    private Radio52825$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Set when a bind is requested. Together with serviceConnected it stops onStart from binding
     * again while a bind is outstanding.
     */
    private boolean bindPending = false;

    /**
     * Feature switches for menu entries. With these starting values only sharing is offered, so
     * onCreateContextMenu adds no ringtone, notification or alarm entries.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item and no ShareActionProvider is
     * set up.
     */
    private boolean shareMenuEnabled = false;
    boolean showTimeNext = false;

    /**
     * When set, the next updateListAdapter starts track 0 if the service is idle, or if it is
     * playing a list that does not match. onCreate clears it, and updateListAdapter clears it
     * after acting.
     */
    boolean needsListRefresh;

    /**
     * Scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    boolean cacheBound;
    /**
     * Added to each list position before that position is used as a playlist index, in both click
     * handlers and the context menu handler.
     */
    private int listOffset;

    Playlist playlist;

    LoadTask infoLoader;

    /**
     * Root of the track info dialog, inflated for dialog 2 and read by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private Radio52825CacheRefreshTask trackInfoLoadTask;
    /**
     * The track info dialog's texts. applyTrackMetadata fills them and they round-trip through the
     * saved-state bundle, so the dialog can be filled again after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's ScrollView, taken from the live view only while the dialog is
     * showing and saved as "TrackInfoScrollY".
     */
    int trackInfoScrollY;

    /**
     * Item whose info is being fetched. It is set before dialog 3 is shown, saved as
     * "GettingTrackInfo", and cleared when the fetch finishes or fails, or when the activity is
     * destroyed.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Fetch task in progress; onDestroy cancels it with interruption.
     */
    LoadTask pendingTask;
    /**
     * volatile makes writes visible across threads. isDifferentHtml compares stream URLs with it
     * to skip a metadata fetch, and it is saved under "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Holds a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * applies it once the item is found.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is set whenever the playlist is
     * expandable and is saved across restarts.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean playlistExpandable;

    /**
     * Views are looked up lazily by the setters below. trackTitleView and seekBar are nulled in
     * onStop and looked up again on next use.
     */
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;

    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle. It is kept even when the view is missing, saved as
     * "StatusText", and compared with the no-track string by the audio receiver.
     */
    String statusText;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                // Play pushes the activity's playlist to the service and resets it before asking
                // it to play the current index, or index 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);

                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it plays this playlist.
                // Otherwise they just move the playlist's current index and redraw the rows; a
                // missing playlist shows an error toast.
                if (isPlaybackActive()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter a = (BaseAdapter)getListAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceMode.MANUAL);

                        BaseAdapter a = (BaseAdapter)getListAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The else branch covers every mode other than SEQUENTIAL, so the button toggles
                // between SEQUENTIAL and SHUFFLE.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the stored repeat mode (OFF when unset) and cycles OFF, then ONE_TRACK,
                // then ALL_TRACKS, then back to OFF. A stored name that is not a RepeatMode makes
                // valueOf throw.
                RepeatMode curRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (curRepeatMode) {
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
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // Item ids hold the list position set in onCreateContextMenu, and group ids pick the
        // action. An id of -1 skips the switch and goes to the superclass.
        int listItemIndex = item.getItemId();
        if (listItemIndex != -1) {
            // Adding listOffset turns the view position into a playlist index, the same mapping
            // used by onListItemClick.
            listItemIndex += listOffset;

            switch (item.getGroupId()) {
            case 1:
                // Each sound entry acts only when its feature switch is on, even if the item
                // somehow reached this handler.
                if (ringtoneEnabled) {
                    setRingtone(listItemIndex, AlarmMethodTypes.RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setRingtone(listItemIndex, AlarmMethodTypes.NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setRingtone(listItemIndex, AlarmMethodTypes.ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent i = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listItemIndex);
                        if (audioItem != null) {
                            // When the item gives no text, the share falls back to "listening to"
                            // plus the theme name, so the shared text is never empty.
                            String shareText = buildNowPlayingText(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
                            }

                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (i != null) {
                        startActivity(i);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listItemIndex);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // onPrepareDialog for id 3 takes pendingTrackInfoItem and starts the
                        // fetch, so the item must be set before showDialog.
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);   // Dialog id 3 is the progress dialog, created in onCreateDialog()
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listItemIndex);
                    if (audioItem != null) {
                        // Only cacheable items that are not live streams can be downloaded. With
                        // the cache service bound the call goes straight to it; otherwise a
                        // DOWNLOAD intent starts the service with the URL and an autoplay flag,
                        // true for group 11 and false for group 12.
                        if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, true);
                            } else {
                                Intent i = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioItem.getUrl());
                                i.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listItemIndex);
                    if (audioItem != null) {
                        if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, false);
                            } else {
                                Intent i = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioItem.getUrl());
                                i.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; without one the request is dropped with
                // no message.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(listItemIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both play the chosen track through playTrack.
                playTrack(listItemIndex);
                break;
            case 15:
                playTrack(listItemIndex);
                break;
            case 16:
                if (audioService != null) {
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service holds. The service is reset and autoplay turned off
                    // before the pause or stop intent is sent.
                    boolean wasPlaying = playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(listItemIndex);
                    if (wasPlaying) {
                        audioService.reset();
                        audioService.setAutoPlay(false);

                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
            case 17:
                if (audioService != null) {
                    boolean wasPlaying = playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(listItemIndex);
                    if (wasPlaying) {
                        audioService.reset();
                        audioService.setAutoPlay(false);

                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    // If the chosen track is the one playing, the player is released and the
                    // cached size is set to 0 when the cache service is bound. Otherwise only the
                    // size is reset. Rows are redrawn only when something changed.
                    boolean isPlaying = playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(listItemIndex);
                    boolean needsUpdate = false;
                    if (isPlaying) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        audioService.releasePlayer();

                        if (audioCacheService != null) {
                            audioCacheService.setSize(playlist.getUri(listItemIndex), 0);
                        }
                        needsUpdate = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setSize(playlist.getUri(listItemIndex), 0);
                            needsUpdate = true;
                        }
                    }

                    if (needsUpdate) {
                        BaseAdapter a = (BaseAdapter)getListAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listItemIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            // Deletion goes to the bound cache service, or through a DELETE intent
                            // that starts the service when it is not bound.
                            audioCacheService.deleteCache(audioItem.getUrl());
                        } else {
                            Intent i = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioItem.getUrl());
                            startService(i);
                        }
                    }
                }
                break;
            default:
                // Unknown groups return the superclass result directly and skip the handled flag.
                return super.onContextItemSelected(item);
            }
            handled = true;
        }

        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The control bar is a ViewStub replaced by the radio_controls layout. An inflated id of
        // -1 (View.NO_ID) lets the inflated root keep its own layout id, so the controls inside
        // are found by findViewById below.
        ViewStub mcStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (mcStub != null) {
            mcStub.setLayoutResource(R.layout.radio_controls);
            mcStub.setInflatedId(-1);
            View rootView = mcStub.inflate();
            if (rootView == null) {
                mcStub.setVisibility(View.GONE);
            } else {
                TextView t = (TextView)rootView.findViewById(R.id.track_title);
                if (t != null) {
                    try {
                        // A color that fails to parse raises IllegalArgumentException, which is
                        // caught so the default text color stays.
                        t.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Keep the default text color
                    }
                }
            }
        }

        // Buttons are cached in fields. updatePlayPauseButtons repeats the same lookup, so a
        // button missing here can still be found later.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId((Context)this);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            boolean showAsUp = styleHelper.shouldUseHomeAsUp(this, "list");
            ActivityHelper.setupActionBar(supportActionBar, false, showAsUp);
            ActivityHelper.applyTheme(this, supportActionBar, themeId);
        }

        final ListView lv = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7f333333);
        }

        boolean gettingTrackInfo = false;
        // Restores the state written by onSaveInstanceState; each key must match the one used
        // there exactly, including "LastBad7Html".
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            final String msg = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // gettingTrackInfo is true when a fetch was in progress or the info dialog was open;
            // it forces an age threshold of 0 below.
            if (pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
            } else {
                gettingTrackInfo = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Putting the saved status back also stores it again in statusText through
            // setTrackTitle.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;
        // If the manager is neither loading nor expanding, the list is set up here: a fixed list
        // built directly from the resource arrays, or a LOAD request for an expandable list.
        if (!Radio52825_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio52825_track_types, R.array.Radio52825_track_files);

            if (!playlistExpandable) {
                playlist = new PlaylistBuilder(this)
                    .setId("Radio52825/radio_playlist_295280_130378_52825")
                    .withResources(this, R.array.Radio52825_track_files, R.array.Radio52825_track_titles, R.array.Radio52825_track_descriptions, R.array.Radio52825_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(lv);
            } else {
                // Milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, one day. The value is 0 while
                // track info is showing or being fetched.
                final long ageThreshold = (showingTrackInfo || gettingTrackInfo) ? 0 : 24 * 60 * 60 * 1000;
                needRefreshAction = true;
                loadPlaylist(ageThreshold);
            }
        } else {
            // While the manager is busy, expandability is recomputed only on a fresh start, and
            // the flags restored from the bundle are kept otherwise. A running expansion brings
            // the spinner back.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio52825_track_types, R.array.Radio52825_track_files);
                if (playlistExpandable) {
                    needRefreshAction = true;
                }
            }

            if (Radio52825_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        AdHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Rotation is recorded only when a default display is returned.
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast assumes the menu comes from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int listItemIndex = info.position + listOffset;
        // Positions outside the playlist add nothing, leaving the menu without items.
        if (playlist != null && playlist.isValidIndex(listItemIndex)) {
            AudioItem audioItem = playlist.getItem(listItemIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Item ids carry the view position, not the playlist index; onContextItemSelected
                // adds listOffset to it.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony. isCellularPhone is true with no
            // TelephonyManager or with any phone type other than NONE.
            if (ringtoneEnabled && isCellularPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        // Dialog ids: 0 comes from DialogFactory, 2 is track info and 3 is the progress dialog
        // shown while fetching. Managed dialogs are created once and cached, and onPrepareDialog
        // runs before every show.
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2:
            // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
            // fields and scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                .setOnCancelListener(new DialogCancelListener(this))
                .create();
            break;
        case 3:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);

            // Cancelling the progress dialog is handled by InfoDialogCancelListener, which is
            // given this activity.
            pd.setOnCancelListener(new InfoDialogCancelListener(this));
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

        // The share provider is set up only when shareMenuEnabled is true; otherwise the share
        // item is removed from the menu.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    final Intent intent = createShareIntent();
                    actionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the radio menu, so its items come after it.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. A spinner request made
        // earlier, held in progressWhenReady, is applied once the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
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
        // A running fetch is cancelled with interruption. References to the service, the pending
        // item and the album art drawables are then dropped.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position plus listOffset gives the playlist index; negative indices are ignored but
        // still passed to super.
        final int listItemIndex = position + listOffset;
        if (listItemIndex >= 0) {
            playTrack(listItemIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll state before asking for an expansion. The shuffle items leave
     * handled false, so they also reach ActivityHelper and super. The repeat items count as handled only
     * when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(i);
            }
            handled = true;
            break;
        case R.id.refresh:
            savePlaylistState();
            handled = true;
            expandPlaylist();
            break;
        case R.id.share:
            // The share intent is built at tap time from the service's now-playing text or the
            // playlist's current item.
            startActivity(createShareIntent());
            handled = true;
            break;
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
        default:
            break;
        }

        if (!handled) {
            handled = ActivityHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        // The scroll position, player state and current track are written on every pause, so
        // updateListAdapter can scroll back to where the list was.
        savePlaylistState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Dialog 2 is filled only when showingTrackInfo is set and the view exists; otherwise
            // it keeps its previous contents.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each optional row (artist, album, year, station info, description) shows its
                // heading, divider and text when its value is non-empty, and hides all three
                // otherwise.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posting defers ScrollRunnable until after onPrepareDialog returns,
                            // instead of running it during dialog preparation.
                            sv.post(new ScrollRunnable(this, sv));
                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingTrackInfoItem. A live stream fetches stream
            // metadata unless its URL equals lastBadHtml, in which case empty metadata is shown at
            // once. Other items read either a bundled asset or their URL.
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    if (isDifferentHtml(audioItem.getUrl())) {
                        pendingTrackInfoItem = audioItem;
                        PlayerTrackListener listener = new PlayerTrackListener(this, audioItem);
                        MetadataTask mp = new MetadataTask(listener);
                        pendingTask = mp;
                        mp.execute(new String[] {audioItem.getUrl()});
                    } else {
                        showTrackInfoLoading(audioItem, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoHandler listener = new TrackInfoHandler(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(listener);
                        pendingTask = task;
                        AssetManager am = getAssets();
                        AssetFileDescriptor afd = null;
                        try {
                            String path = audioItem.getUrl();
                            // Asset paths get the playlist folder as a prefix when one is set; for
                            // example, folder "music" and URL "a.mp3" open "music/a.mp3".
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                path = folder + '/' + path;
                            }

                            afd = am.openFd(path);
                            task.execute(new AssetFileDescriptor[] {afd});
                        } catch (IOException e) {
                            //
                            // Abort, and clean up
                            //
                            e.printStackTrace();
                            // openFd failed, so both pending fields are cleared before the
                            // fallback runnable is posted.
                            pendingTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new FallbackTrackRunnable(this, audioItem));
                            }
                        }
                    } else {
                        UrlLoadTask task = new UrlLoadTask(listener);
                        pendingTask = task;
                        task.execute(new String[] {audioItem.getUrl()});
                    }
                }
            } else {
                // With no pending item, TrackInfoErrorRunnable is posted to the main-thread
                // handler.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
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

        // For expandable lists, acts on the status the manager last recorded: EXPANDED starts a
        // new expansion, and SAVED reloads the file with a one-day threshold of 86,400,000 ms.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Radio52825_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long ageThreshold = 24 * 60 * 60 * 1000;
                loadPlaylist(ageThreshold);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        //
        // Save the list state information, to be restored in onResume()
        //
        listState = inState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            final ListView lv = getListView();
            // The saved scroll state is applied once and then cleared, so later resumes keep the
            // current position.
            lv.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final ListView lv = getListView();
        // The state is also kept in listState, which onResume applies if this same instance
        // resumes.
        listState = lv.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing. Otherwise
        // the key is not written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityHelper.applyTheme(this, getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayMode(this);
        // Binds the audio service at most once. bindPending is cleared in onStop only together
        // with serviceConnected, so a bind that never connected is not repeated.
        if (!serviceConnected && !bindPending) {
            bindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start. cacheBound records whether bindService
        // succeeded, so onStop unbinds only in that case.
        cacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // and nulls each one, so every registration is paired with one unregistration.
        if (audioReceiver == null) {
            IntentFilter ai = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
            ai.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
            ai.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
            ai.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
            ai.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
            ai.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio52825$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, ai);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter aic = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
            aic.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
            aic.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio52825$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, aic);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter aic = new IntentFilter("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.PLAYLIST_LOADED");
            aic.addAction("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            aic.addAction("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.PLAYLIST_SAVED");
            aic.addAction("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            aic.addAction("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.ERROR");
            aic.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio52825$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, aic);
            }
        }

        // Refreshes the title, time and buttons; nothing happens until the service is bound and
        // holds this playlist.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable lists are saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio52825_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }

        // The audio service is unbound only after a completed connection; the cache service is
        // unbound only when its bind succeeded.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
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
        // The cached views are dropped so the next setTrackTitle or resetSeekBar looks them up
        // again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * The format is "Title (Artist, Album, Year)" with missing parts dropped. For example, title
     * "Song", no artist, album "A" and year "1999" give "Song (A, 1999)". Without a title the URI
     * is used alone, with no details or shared URI. A null item yields "".
     */
    private String buildNowPlayingText(AudioItem item) {
        String curTrack = "";
        if (item != null) {
            curTrack = item.getTitle();
            if (curTrack == null || curTrack.length() <= 0) {
                curTrack = item.getUrl();
                if (curTrack != null && curTrack.length() > 0) {
                    curTrack = item.getUrl();
                } else {
                    curTrack = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    curTrack += " (";
                    if (hasArtist) {
                        curTrack += artist;

                        if (hasAlbum) {
                            curTrack += ", " + album;
                        }

                        if (hasYear) {
                            curTrack += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            curTrack += album;

                            if (hasYear) {
                                curTrack += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                curTrack += year;
                            }
                        }
                    }
                    curTrack += ")";
                }

                // When the item marks its URI as visible, the URI comes after the details with a
                // space between, as in "Song (A, 1999) <url>".
                if (item.isUriVisible()) {
                    if (curTrack.length() > 0) {
                        curTrack += " ";
                    }
                    curTrack += item.getUrl();
                }
            }
        }

        // Non-empty text is wrapped in the "listening to" string; empty text stays "" so callers
        // can choose their own fallback.
        return curTrack.length() == 0 ? "" : getString(R.string.listening_to, curTrack);
    }

    private boolean isCellularPhone() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE gives false.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        String songText = "";
        // The service's now-playing text is preferred, skipping the no-track string, with the URL
        // added when the current item shows it. Otherwise the playlist's current item is used. The
        // last fallback is "listening to" plus the theme name.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String curTrack = audioService.getNowPlayingText();
            if (curTrack != null && curTrack.length() > 0) {
                if (!curTrack.equals(getString(R.string.no_track))) {
                    songText = getString(R.string.listening_to, curTrack);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriVisible()) {
                    if (songText.length() > 0) songText += " ";
                    songText += item.getUrl();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            songText = buildNowPlayingText(item);
        }

        if (songText.length() == 0) {
            songText = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, songText);

        return i;
    }

    private void loadPlaylist(long ageThresholdMillis) {
        // The playlist receiver registered in onStart handles the manager's LOADED and NOT_LOADED
        // broadcasts; the maximum age is sent in milliseconds.
        Intent i = new Intent("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.action.LOAD", null, this, Radio52825_PlaylistManager.class);
        i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio52825_playlist.json");
        i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", ageThresholdMillis);
        startService(i);
    }

    private void showRefreshProgress() {
        // Without the menu item the request is held in progressWhenReady until onCreateOptionsMenu
        // can apply it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also clears a held request, so a menu created later shows no spinner.
        progressWhenReady = false;
    }

    void updateListAdapter(ListView list) {
        if (list != null) {
            // The adapter is created once; after that only its playlist is swapped, keeping the
            // same adapter instance.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio52825));
            } else {
                PlaylistAdapter a = (PlaylistAdapter)getListAdapter();
                if (a != null) {
                    a.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Restores the scroll position saved by savePlaylistState, or the top of the list
                // when nothing was saved.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsListRefresh && playlist != null && audioService != null) {
                boolean seamlessUpdate = playlist.matches(audioService.getPlaylist());
                // For example, with needsListRefresh set and an idle service, playTrack(0) starts
                // the first track. With a service playing a matching list, playback goes on
                // untouched.
                if (audioService.isIdle() || (audioService.isPlaying() && !seamlessUpdate)) {
                    playTrack(0);
                }

                needsListRefresh = false;
            }
        }
    }

    void showTrackInfoLoading(AudioItem audioItem, StreamMetadata metadata) {
        // The pending state is cleared before the update is posted, so onSaveInstanceState no
        // longer records a fetch in progress.
        pendingTask = null;
        pendingTrackInfoItem = null;

        final Handler h = handler;
        if (h != null) {
            h.post(new TrackInfoUpdateRunnable(this, audioItem, metadata));
        }
    }

    // Fills the track info fields from the item and, when available, from the stream's metadata
    void applyTrackMetadata(AudioItem audioItem, StreamMetadata metadata) {
        // Metadata is used only when it is non-null and is not the shared empty instance, compared
        // by reference.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A non-empty song title appears under the item title after a blank line.
                trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // Any nonzero status reads as online; the text is followed by listener counts and
            // bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
                .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newline)
                .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newline)
                .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    // Passes the given playlist to the audio service; when the service holds the same playlist,
    // its current track and player state are carried over first
    void syncServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // A service list equal to the activity's playlist skips the index carry-over. A
                // different list is carried over only if it matches newList; otherwise the method
                // returns without touching the service.
                if (!serviceList.equals((Object)playlist)) {
                    if (!serviceList.matches(newList)) {
                        return;
                    }
                    int trackIndex = serviceList.getCurrentIndex();
                    // When the service list has no current index, or its item differs from the
                    // service's current item, the index is looked up in newList by item and then
                    // by URL, giving -1 when nothing matches.
                    if (trackIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            trackIndex = newList.indexOf(serviceItem);
                            if (trackIndex == -1) {
                                trackIndex = newList.indexOf(serviceItem.getUrl());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An invalid index leaves newList's own current index in place.
                    if (newList.isValidIndex(trackIndex)) {
                        newList.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied whenever the service had a playlist.
                newList.setState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newList);
            audioService.reset();
        }
    }

    boolean isCached(String uri) {
        // True only with a bound cache service, a non-empty URI and an existing file at the cache
        // path.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
    }

    boolean isDifferentHtml(String url) {
        // A null URL gives false, so no metadata fetch is started for it.
        return url != null && !url.equals(lastBadHtml);
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            // Sources in order: the activity's playlist, then the service, then SEQUENTIAL.
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
        // The mode goes to the activity's list, the service's list and the stored preference;
        // commit writes it synchronously.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist appList = (audioService != null) ? audioService.getPlaylist() : null;
        if (appList != null) {
            appList.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    private void setRepeatMode(RepeatMode mode, String toastMsg) {
        // onClick reads REPEAT_MODE back from these preferences to choose the next mode, so each
        // change must be stored here.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    void savePlaylistState() {
        final ListView lv = getListView();
        // listTop is the pixel offset of the first visible child, 0 when the list has no children.
        // Passed to setSelectionFromTop, it restores the exact scroll position.
        final int listIndex = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        final int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                // Player state and current track are written only when a playlist exists.
                if (playlist != null) {
                    ed.putString("playerState", playlist.getState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.action.SAVE", null, this, Radio52825_PlaylistManager.class);
        i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio52825_playlist.json");
        // The playlist is handed over through the manager's static current playlist, which must be
        // set before the SAVE intent starts.
        Radio52825_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    final boolean isPlaybackActive() {
        // matches decides whether the service is playing this screen's list; the receivers, skip
        // buttons and button updates all check it.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    final void updateNowPlaying() {
        if (audioService != null && isPlaybackActive()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set from the service only when trackTitleView is null, which is the
                // case after onStop or playTrack.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition = audioService.getPosition();
                // A position of -1 shows "0:00".
                if (currentPosition != -1) {
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // While playing, timeUpdateRunnable is scheduled 1000 ms later on the time
                        // view's queue.
                        currentTimeView.postDelayed(timeUpdateRunnable, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void updatePlayPauseButtons(boolean showPause) {
        // Pause is shown only when asked for and playback is active; play and pause are always set
        // to opposite visibility.
        boolean pause = showPause && isPlaybackActive();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (pause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (pause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void stopTimeBlink() {
        // Needs both the helper and the time view. After stopping the helper it sets the time view
        // visible.
        if (progressHelper != null && currentTimeView != null) {
            progressHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressHelper != null) {
            progressHelper.start();
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    void playTrack(int listIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(listIndex);
        }
        // The item comes from the adapter at the same index, so adapter and playlist positions
        // must line up, and an adapter must already be set.
        AudioItem item = (AudioItem)getListAdapter().getItem(listIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);

                audioService.reset();
                // Reset and autoplay off come before the play intent, which carries the chosen
                // index.
                audioService.setAutoPlay(false);

                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", listIndex);
                startService(i);

                // Dropping trackTitleView makes updateNowPlaying take the title from the service.
                trackTitleView = null;
                // When not yet connected, the play intent is also used to bind; otherwise the
                // display is refreshed at once.
                if (!serviceConnected) {
                    bindPending = true;
                    bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    private void showToast(String str) {
        if (str != null && str.length() > 0) {
            // One Toast is reused, so repeated taps replace its text instead of queueing new
            // toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(str);
                toast.show();
            }
        }
    }

    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            // Only the three RingtoneManager types are named; any other value throws.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }

    private void setRingtone(int listPosition, int ringtoneType) {
        // Checks run in order: storage mounted, playlist present, valid index, not a live stream,
        // and a phone for ringtones. Each failure shows its own toast. On success
        // SetRingtoneService receives the item, folder and type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(listPosition)) {
                    audioItem = playlist.getItem(listPosition);
                }

                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (isCellularPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", audioItem);
                            i.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(i);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    void setCurrentTimeText(String str) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(str);
        }
    }

    final void setTrackTitle(String text) {
        // statusText is stored even when the view cannot be found, so it can still be saved and
        // restored.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Runs BlinkRunnable for the paused time display; startTimeBlink and stopTimeBlink start and
     * stop it.
     */
    ProgressHelper progressHelper = new ProgressHelper(new BlinkRunnable(this));

    /**
     * Posted with a 1000 ms delay by updateNowPlaying while the service is playing.
     */
    Runnable timeUpdateRunnable = new ProgressRunnable(this);

    final void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio52825_PlaylistManager.class);
        // A list with only an id and modes is set as the manager's current playlist. The resource
        // array ids tell the service what to expand it from, and the save flag asks it to save to
        // the JSON file afterwards.
        Playlist list = new PlaylistBuilder(this)
            .setId("Radio52825/radio_playlist_295280_130378_52825")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

        // If the build returns null, a toast is shown and the adapter is rebound to the existing
        // playlist.
        if (list != null) {
            Radio52825_PlaylistManager.setCurrentPlaylist(list);
            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", R.array.Radio52825_track_files);
            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio52825_track_titles);
            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio52825_track_descriptions);
            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio52825_track_types);
            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio52825_playlist.json");
            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
}
