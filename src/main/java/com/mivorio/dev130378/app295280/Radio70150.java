/*
 * Shows a radio playlist in a list screen and controls playback through a bound AudioService, with
 * an AudioCacheService for downloads. The playlist either comes straight from resource arrays in
 * onCreate or from the Radio70150_PlaylistManager service, whose load, expand and error broadcasts
 * reach Radio70150$PlaylistManagerReceiver and end in updateList and syncServicePlaylist. onStart
 * binds both services and registers three receivers, and onStop unbinds and unregisters them. The
 * playlist and audioService fields are shared with the receivers, and isPlayingPlaylist, which
 * checks that the service holds a playlist matching this one, gates most playback UI updates.
 * Track info flows from a context menu choice through progress dialog 3, whose onPrepareDialog
 * starts a load task, into the trackInfo fields that dialog 2 displays.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio70150 extends SherlockListActivity implements android.view.View.OnClickListener {

    private static boolean sEnabled = true;
    /**
     * Its shouldUseHomeAsUp answer for "list" is passed to ActivityHelper.setupActionBar in
     * onCreate.
     */
    private static HomeUpPolicy sStyleResolver = new HomeUpPolicy();
    private Radio70150$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and cleared in onStop when set.
     */
    private Radio70150CacheSyncTask loadTask;
    /**
     * Content view of track info dialog 2, inflated once in onCreateDialog; onPrepareDialog fills
     * it and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is saved only while that dialog is showing and
     * restored by Radio70150ScrollToPositionRunnable.
     */
    int trackInfoScrollY;
    /**
     * Text for the track info dialog rows; each survives recreation through the saved bundle, and
     * an empty or null value hides its row in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; it is saved as GettingTrackInfo, so a recreated activity
     * loads the playlist with maximum age 0, and postMetadata clears it.
     */
    AudioItem pendingItem;
    /**
     * Running track info task; onDestroy cancels it and postMetadata drops the reference.
     */
    LoadTask infoTask;
    /**
     * URL that isNewTrack compares against: a live stream whose URL equals it gets empty metadata
     * instead of a fetch. Kept across recreation under LastBad7Html.
     */
    volatile String lastBad7Html;
    /**
     * When true the playlist comes from the playlist manager service: onCreate loads it, onStop
     * saves it and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateList with a playlist and a service starts track 0 if the service is
     * idle or playing another playlist, then clears the flag; onCreate resets it to false.
     */
    boolean pendingSync;
    private boolean retainingInstance;
    /**
     * List scroll state saved by onSaveInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * The action bar refresh item, or null before the menu exists or when the refresh item was
     * removed; showRefreshSpinner swaps a progress view into it.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before refreshItem existed so onCreateOptionsMenu can apply
     * it; saved as StartProgressWhenActionReady.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it from playlistExpandable
     * and it is saved as NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * True while track info dialog 2 should show; onPrepareDialog fills that dialog only when it
     * is set.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indexes in the click and context menu
     * handlers.
     */
    private int listOffset;
    Playlist playlist;
    LoadTask pendingLoader;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView titleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, kept even when no title view exists; the receivers compare
     * it with the no-track string, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Audio service reference; null until assigned and again after onDestroy, so callers test it
     * before use.
     */
    AudioService audioService;
    private Radio70150$AudioServiceReceiver audioReceiver;
    /**
     * Result of the cache bindService call in onStart; onStop unbinds only when it is true.
     */
    boolean cacheBound;
    /**
     * Bound cache service or null; when null, download and delete requests go out as service
     * intents instead.
     */
    AudioCacheService cacheService;
    private Radio70150$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 until onCreate resolves it from ActivityHelper.getThemeId; it themes the action bar and
     * names the theme in share text.
     */
    int themeIndex;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackMode;
    private Toast toast;
    boolean serviceBound;
    /**
     * Set when bindService is called for the audio service; onStart skips binding while this or
     * serviceBound is true, and onStop clears both.
     */
    private boolean serviceBinding;
    /**
     * Each flag enables one context menu entry; of the four, only share starts enabled.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    /**
     * When true the options menu keeps a share action provider; otherwise the share item is
     * removed.
     */
    private boolean showShareAction;
    boolean showTimeNext;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; it carries
     * the track info result runnables.
     */
    private final Handler handler;
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Runs Radio70150BlinkRunnable for the time display; startProgress starts it and stopProgress
     * stops it.
     */
    ProgressHelper progressSpinner;
    /**
     * Posted one second ahead on the time view by refreshPlaybackUi while the service is playing.
     */
    Runnable positionUpdater;

    /**
     * Sets defaults before onCreate: streaming play mode, no bound services and share as the only
     * enabled context entry. The connections, blink helper and position updater all hold this
     * activity, so each instance gets its own.
     */
    public Radio70150() {
        super();
        themeIndex = -1;
        playbackMode = PlaybackMode.STREAM;
        toast = null;
        serviceBound = false;
        serviceBinding = false;
        ringtoneMenuEnabled = false;
        notificationMenuEnabled = false;
        alarmMenuEnabled = false;
        shareMenuEnabled = true;
        showShareAction = false;
        showTimeNext = false;
        handler = new Handler();
        lastRotation = -1;
        audioConnection = new Radio70150AudioServiceConnection(this);
        cacheConnection = new Radio70150CacheServiceConnection(this);
        progressSpinner = new ProgressHelper(new Radio70150BlinkRunnable(this));
        positionUpdater = new Radio70150ProgressUpdateRunnable(this);
    }

    /**
     * Builds share text of the form "Title (Album, Artist, Year)" with only the parts present,
     * adds the URL when the item marks it visible, and wraps the result in listening_to. Example:
     * title "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". An item
     * without a title falls back to its URL alone, and a null item or one with neither title nor
     * URL gives an empty string, not a formatted one.
     */
    private String describeItem(AudioItem audioitem) {
        String text;
        if (audioitem != null) {
            text = audioitem.getTitle();
            if (text != null && text.length() > 0) {
                String album = audioitem.getAlbum();
                String artist = audioitem.getArtist();
                String year = audioitem.getYear();
                boolean hasAlbum;
                boolean hasArtist;
                boolean hasYear;
                String withDetails;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }
                // The parenthesis is added only when at least one detail exists, and the first
                // detail present gets no leading comma.
                if (hasAlbum || hasArtist || hasYear) {
                    withDetails = text + " (";
                    if (hasAlbum) {
                        withDetails = withDetails + album;
                        if (hasArtist) {
                            withDetails = withDetails + ", " + artist;
                        }
                        if (hasYear) {
                            withDetails = withDetails + ", " + year;
                        }
                    } else if (hasArtist) {
                        withDetails = withDetails + artist;
                        if (hasYear) {
                            withDetails = withDetails + ", " + year;
                        }
                    } else if (hasYear) {
                        withDetails = withDetails + year;
                    }
                    text = withDetails + ")";
                }
                if (audioitem.isUriVisible()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioitem.getUrl();
                }
            } else {
                // Without a title the URL is used even when isUriVisible is false.
                String url = audioitem.getUrl();
                if (url != null && url.length() > 0) {
                    text = audioitem.getUrl();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // Empty text stays empty so callers can substitute the theme name.
        return text.length() == 0 ? "" : getString(R.string.listening_to, text);
    }

    /**
     * The checks run in order: storage mounted, playlist present, valid index, not a live stream,
     * and phone service when ringtoneType is 1. Only when all pass is SetRingtoneService started. It
     * reports back through the SET_RINGTONE broadcasts. ringtoneType must be 1, 2 or 4, or typeLabel
     * throws.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioitem;
                if (playlist.isValidIndex(index)) {
                    audioitem = playlist.getItem(index);
                } else {
                    audioitem = null;
                }
                if (audioitem != null) {
                    // Live streams are refused for every ringtone type, with a toast naming that
                    // type.
                    if (audioitem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item, its playlist folder and the type go to SetRingtoneService,
                        // whose result broadcasts SetRingtoneReceiver listens for.
                        intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the playlist manager's LOAD action on the saved JSON file, passing maxAgeMillis as
     * the MAX_AGE_MILLISECS extra; callers pass 86400000 (one day) or 0. The call returns at once,
     * and PlaylistManagerReceiver has the branches for the load broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.action.LOAD", null, this, Radio70150_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70150_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list, creating the PlaylistAdapter on first use and
     * otherwise swapping its playlist, then restores the scroll position saved by saveListState.
     * Does nothing when listview is null; the scroll restore acts on getListView() rather than the
     * argument.
     */
    void updateList(ListView listview) {
        if (listview != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio70150));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop default to 0, so a first run starts at the top of the list.
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null) {
                int listIndex = sharedpreferences.getInt("listIndex", 0);
                int listTop = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // pendingSync is cleared once this check runs with a playlist and a service, whether
            // or not a track starts.
            if (pendingSync && playlist != null && audioService != null) {
                boolean matches = playlist.matches(audioService.getPlaylist());
                // Grouping: isIdle() alone starts track 0, and so does isPlaying() when the
                // service's playlist differs from this one.
                if (audioService.isIdle() || audioService.isPlaying() && !matches) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Clears the task and pending item first, so a later onSaveInstanceState no longer stores
     * GettingTrackInfo, then hands the item and metadata to Radio70150PrepareTrackRunnable on the
     * handler's thread.
     */
    void postMetadata(AudioItem audioitem, StreamMetadata streammetadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Radio70150PrepareTrackRunnable(this, audioitem, streammetadata));
        }
    }

    // Fills the track info fields from the item and its stream metadata.
    void applyMetadata(AudioItem audioitem, StreamMetadata streammetadata) {
        // StreamMetadata.empty() is compared by reference, so only that instance counts as no
        // metadata.
        if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title the dialog title is the item title, a blank line and the song
            // title; with "\n" as separator, "Radio One" and "Some Song" give "Radio One\n\nSome
            // Song".
            if (streammetadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioitem.getTitle() + lineSeparator + lineSeparator + streammetadata.getSongTitle();
            } else {
                trackInfoTitle = audioitem.getTitle();
            }
            // A nonzero status shows as online and zero as offline, followed by listener counts
            // and bitrate on separate lines.
            trackInfoShoutcast = new StringBuilder()
                    .append(streammetadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streammetadata.getCurrentListeners()),
                            Integer.valueOf(streammetadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streammetadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streammetadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streammetadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = audioitem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those rows for every
        // item handled here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioitem.getDescription();
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, which may be a
     * different object, and stores it as PLAYLIST_MODE in the AudioActivity preferences. A null or
     * empty message, as the menu handlers pass, shows no toast.
     */
    private void setPlaylistOrder(PlaylistMode playlistmode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistmode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistmode);
        }
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets repeat on the service and on the activity's playlist and stores it as REPEAT_MODE, the
     * value the repeat toggle in onClick reads to pick the next mode. A null or empty message
     * shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatmode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatmode);
        }
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (message != null) {
            if (message.length() > 0) {
                showToast(message);
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service is playing this playlist.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        showPause = true;
        if (!playing || !isPlayingPlaylist()) {
            showPause = false;
        }
        // Looked up again when onCreate did not find the button; a missing button is skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given URL has already been downloaded to the audio cache.
    boolean isCached(String url) {
        // Each call checks the file system; a null or empty URL or a null cache service counts as
        // not cached.
        return cacheService != null && url != null && url.length() > 0 && new File(cacheService.getPath(url)).exists();
    }

    /**
     * True for a non-null URL different from lastBad7Html; onPrepareDialog fetches live stream
     * metadata only when this holds, and a null URL gives false.
     */
    boolean isNewTrack(String url) {
        boolean isNew;
        if (url != null && !url.equals(lastBad7Html)) {
            isNew = true;
        } else {
            isNew = false;
        }
        return isNew;
    }

    /**
     * The playlist index is set before the service receives the playlist, so the service starts at
     * track index.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The list adapter must already be set, since getItem is called on it directly; without a
        // service nothing is sent.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping titleView makes the next lookup find the view again, and because
            // refreshPlaybackUi writes the title only when titleView is null, the new track's text
            // gets shown.
            titleView = null;
            // Binding starts when not yet bound; when already bound the UI refreshes at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service holds a different playlist that does not match the new one, the
                // service keeps its own playlist.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item; otherwise the item is looked up in the new playlist, first as an item
                    // and then by URL. Example: the service plays a stream that sits at index 5 of
                    // the new list while its old index no longer matches, so the new playlist's
                    // current index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if (audioitem != null) {
                            index = newPlaylist.indexOf(audioitem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(audioitem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not found (-1) or out of range leaves the new playlist's own
                    // current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so the new playlist reports what the service is
                // doing.
                newPlaylist.setState(audioService.getPlayerState());
            }
            // The service ends up holding newPlaylist unless the early return was taken.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Reuses one Toast so a new message replaces the text of the one on screen instead of queueing
     * another; null or empty messages are ignored.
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
     * Maps ringtone type 1, 2 or 4 to its display label; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String typeLabel(int type) {
        String label;
        switch (type) {
            case 1:
                label = getString(R.string.ringtone);
                break;
            case 2:
                label = getString(R.string.notification_sound);
                break;
            case 4:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Finds the time view lazily and drops the text when the layout has none.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated before the view lookup, so it holds the latest title even when no
     * title view exists.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist with the fixed id, current order and repeat off, installs it as the
     * manager's current playlist, and asks the manager to fill it from the four resource arrays
     * and save it afterwards. The refresh spinner stays up until PlaylistManagerReceiver hides it
     * on EXPANDED or ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio70150_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Radio70150/radio_playlist_295280_130378_70150")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio70150_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", R.array.Radio70150_track_files);
            intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio70150_track_titles);
            intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio70150_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio70150_track_types);
            intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70150_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else {
            // If the builder yields nothing, the existing playlist is shown as it is.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The order comes from the activity's playlist first, then from the service, and defaults to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistOrder() {
        PlaylistMode playlistmode = null;
        if (playlistmode == null) {
            if (playlist != null) {
                playlistmode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistmode = audioService.getPlaylistMode();
            } else {
                playlistmode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistmode;
    }

    /**
     * Records the first visible row and its pixel offset in the activity's own preferences, which
     * updateList reads back, plus the playlist's player state and current track. Example: row 12
     * scrolled 30 pixels up gives listIndex 12 and listTop -30; listTop stays 0 when no row is
     * laid out.
     */
    void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = 0;
        if (view != null) {
            listTop = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // False when the service or the playlist is null; matches is used rather than the same
        // object, so a playlist that matches the service's one counts.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, so this is false only on devices
        // without telephony; a missing TelephonyManager counts as having phone service.
        return telephonymanager == null || telephonymanager.getPhoneType() != 0;
    }

    /**
     * Share text prefers the service's now-playing text, unless it is the no-track string,
     * followed by the item URL when visible. Without a current service track it uses describeItem
     * on the playlist's current item, and with nothing at all it names the theme. Example: now
     * playing "Jazz FM" with a visible URL gives listening_to("Jazz FM"), a space and the URL.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.isUriVisible()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + audioitem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeIndex)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Before the options menu exists there is no refreshItem, so the request is kept in
     * progressPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also drops a pending request, so a later menu creation does not show the spinner.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Does nothing unless the service is playing this playlist. The title is written only when
     * titleView is null, as after playTrack or onStop, so a title already set by the receiver is
     * not overwritten.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means none is known and shows as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // The position updater is scheduled only while playing and only once the time view
                // has been found.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Stops the blinking time display and shows the current time.
    void stopProgress() {
        if (progressSpinner != null && currentTimeView != null) {
            progressSpinner.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the seek bar and time text back to zero, looking the seek bar up again because onStop
     * clears it.
     */
    void resetPosition() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * The audio receiver calls this on pause, so a paused track runs the blink helper.
     */
    void startProgress() {
        if (progressSpinner != null) {
            progressSpinner.start();
        }
    }

    /**
     * The intent carries only the filename, so the playlist to save is handed over through
     * Radio70150_PlaylistManager.setCurrentPlaylist before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.action.SAVE", null, this, Radio70150_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70150_playlist.json");
        Radio70150_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the superclass finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons and the shuffle and repeat indicators by view id.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play hands this playlist to the service and starts it at the playlist's current
                // index, or 0 without a playlist, with player type 3.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
                // Previous and next go through the service only when it plays this playlist;
                // otherwise they just move the playlist's own selection and redraw the rows.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                    if (baseadapter != null) {
                        baseadapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                    if (baseadapter != null) {
                        baseadapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two orders; any order other than SEQUENTIAL counts
                // as shuffled.
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back, starting from the stored
                // REPEAT_MODE (OFF when unset); a stored name with no constant makes valueOf
                // throw.
                RepeatMode repeatmode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatmode) {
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

    /**
     * The item id is the adapter position set by onCreateContextMenu and the group id picks the
     * action; an id of -1 or an unknown group goes to the superclass. A known group returns true
     * even when its menu flag is off and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        int itemId = menuitem.getItemId();
        boolean handled;
        if (itemId != -1) {
            // Example: with listOffset 0, a long press on the third row gives item id 2 and
            // trackIndex 2.
            int trackIndex = listOffset + itemId;
            switch (menuitem.getGroupId()) {
                // Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, the values typeLabel
                // accepts.
                case 1:
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(trackIndex, 1);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setAsRingtone(trackIndex, 2);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setAsRingtone(trackIndex, 4);
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioitem = playlist.getItem(trackIndex);
                            if (audioitem != null) {
                                String description = describeItem(audioitem);
                                // An item with no describable text falls back to the theme name.
                                String shareText = description.length() == 0
                                        ? getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeIndex))
                                        : description;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioitem = playlist.getItem(trackIndex);
                        if (audioitem != null) {
                            audioitem.getType().isLiveStream();
                            // The item is parked in pendingItem and dialog 3 shown; that dialog's
                            // onPrepareDialog starts the actual load.
                            pendingItem = audioitem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioitem = playlist.getItem(trackIndex);
                        // Only cacheable, non-live items download; groups 11 and 12 differ only in
                        // the last download flag and the AUTOPLAY extra.
                        if (audioitem != null && audioitem.isCacheable() && !audioitem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioitem.getUrl(), false, true);
                                // With a bound cache service the break leaves the switch at once;
                                // without one the request goes out as a DOWNLOAD service intent.
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioitem.getUrl());
                            intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioitem = playlist.getItem(trackIndex);
                        if (audioitem != null && audioitem.isCacheable() && !audioitem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioitem.getUrl(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioitem.getUrl());
                            intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent path for it.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioitem = playlist.getItem(trackIndex);
                        if (audioitem != null) {
                            cacheService.cancelDownload(audioitem.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                    break;
                case 16:
                    // Acts only when the service is playing this playlist at trackIndex.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // If the track is the service's current one, the service is reset and its
                    // player released first; either way its cached size is set to 0 when a cache
                    // service is present, and rows are redrawn only if that happened.
                    if (audioService != null && playlist != null) {
                        boolean queued;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getUri(trackIndex), 0);
                            }
                            queued = true;
                        } else if (cacheService != null) {
                            cacheService.setSize(playlist.getUri(trackIndex), 0);
                            queued = true;
                        } else {
                            queued = false;
                        }
                        if (queued) {
                            BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                            if (baseadapter != null) {
                                baseadapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioitem = playlist.getItem(trackIndex);
                        if (audioitem != null) {
                            // As with downloads, a bound cache service deletes directly; otherwise
                            // a DELETE intent is started.
                            if (cacheService != null) {
                                cacheService.deleteCache(audioitem.getUrl());
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioitem.getUrl());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuitem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuitem);
        }
        return handled;
    }

    /**
     * Builds the list screen, restores saved track info state and loads or builds the playlist;
     * services and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.radio_controls);
            // setInflatedId(-1), which is View.NO_ID, keeps the id the controls layout gives its
            // root view.
            viewstub.setInflatedId(-1);
            View controls = viewstub.inflate();
            if (controls == null) {
                viewstub.setVisibility(View.GONE);
            } else {
                TextView textview = (TextView) controls.findViewById(R.id.track_title);
                if (textview != null) {
                    try {
                        textview.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException illegalargumentexception) {
                        // an unparsable color leaves the default text color
                    }
                }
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
        if (themeIndex == -1) {
            themeIndex = ActivityHelper.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActivityHelper.setupActionBar(actionbar, false, sStyleResolver.shouldUseHomeAsUp(this, "list"));
            ActivityHelper.applyTheme(this, actionbar, themeIndex);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean gettingInfo;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBad7Html = bundle.getString("LastBad7Html");
            pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // Info counts as in progress when an item was being fetched or the info dialog was
            // showing.
            gettingInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            gettingInfo = false;
        }
        pendingSync = false;
        // While the manager is already loading or expanding, no new request is sent; its broadcast
        // reaches the receiver registered in onStart.
        if (!Radio70150_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio70150_track_types, R.array.Radio70150_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // With track info in progress the saved playlist is loaded with maximum age 0
                // instead of one day (86400000 ms).
                loadPlaylist(!showingTrackInfo && !gettingInfo ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays and
                // shown at once, without the manager.
                playlist = new PlaylistBuilder(this).setId("Radio70150/radio_playlist_295280_130378_70150")
                        .withResources(this, R.array.Radio70150_track_files, R.array.Radio70150_track_titles,
                                R.array.Radio70150_track_descriptions, R.array.Radio70150_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateList(listview);
            }
        } else {
            // After recreation the restored flags are kept; only a fresh start recomputes them.
            if (bundle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio70150_track_types, R.array.Radio70150_track_files);
            }
            if (Radio70150_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdHelper.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for one row, using the adapter position as each item id so
     * onContextItemSelected can recover the track; an invalid index adds no entries of its own.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        int trackIndex = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioitem = playlist.getItem(trackIndex);
            int position = adaptercontextmenuinfo.position;
            int order = 0;
            if (audioitem != null) {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, position, order, R.string.audio_context_menu_track_info);
            } else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneMenuEnabled && hasPhoneService()) {
                contextmenu.add(1, position, order, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                contextmenu.add(2, position, order, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                contextmenu.add(3, position, order, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                contextmenu.add(4, position, order, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each dialog once: id 2 is track info, 3 the progress dialog shown while info loads,
     * and 0 comes from DialogFactory. Their contents are filled in onPrepareDialog on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new RadioClickListener(this))
                        .setOnCancelListener(new RadioCancelListener(this)).create();
                break;

            case 3:
                ProgressDialog progressdialog = new ProgressDialog(this);
                dialog = progressdialog;
                progressdialog.setMessage(getString(R.string.getting_track_info));
                progressdialog.setIndeterminate(true);
                progressdialog.setOnCancelListener(new RadioLoadCancelListener(this));
                break;

            case 0:
                dialog = DialogFactory.create(this);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem.getActionProvider();
                if (shareactionprovider != null) {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built here, so it reflects what was playing when the
                    // menu was created.
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is recorded only when the refresh action is wanted, and a spinner requested
        // earlier is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task and drops image drawables and the service reference.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int position, long id) {
        // Row position plus listOffset gives the playlist index; negative results are ignored.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listview, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean handled;
        switch (menuitem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                saveListState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle items return false, so the item is also offered to handleOptionsItem and
            // then the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistOrder(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat items need a playlist; without one they count as unhandled.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        // Unhandled items go to ActivityHelper.handleOptionsItem and then to the superclass,
        // stopping at the first that handles them.
        return handled || ActivityHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list scroll so updateList can restore it after the next load.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set; each section's heading, divider
        // and text appear together only when its field is non-empty.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            // The scroll is restored in a posted runnable, after the dialog has
                            // laid out its text.
                            scrollview.post(new Radio70150ScrollToPositionRunnable(this, scrollview));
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
        } else if (id == 3) {
            // Dialog 3 picks a loader for pendingItem: a metadata task for a new live stream URL,
            // empty metadata at once for a repeated one, an asset task for bundled files and a URL
            // task otherwise.
            AudioItem audioitem = pendingItem;
            if (audioitem != null) {
                if (audioitem.getType().isLiveStream()) {
                    if (isNewTrack(audioitem.getUrl())) {
                        pendingItem = audioitem;
                        MetadataTask metadataTask = new MetadataTask(new RadioItemCallback(this, audioitem));
                        infoTask = metadataTask;
                        metadataTask.execute(new String[] {
                            audioitem.getUrl()
                        });
                    } else {
                        postMetadata(audioitem, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = audioitem;
                    RadioItemLoadCallback radioitemloadcallback = new RadioItemLoadCallback(this, audioitem);
                    if (audioitem.isAsset()) {
                        AssetLoadTask assetloadtask = new AssetLoadTask(radioitemloadcallback);
                        infoTask = assetloadtask;
                        try {
                            String url = audioitem.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Assets are opened relative to the playlist folder when one is set;
                            // folder "audio" and URL "a.mp3" give "audio/a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                            assetloadtask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        } catch (IOException ioexception) {
                            // When the asset cannot be opened, the pending state is cleared and
                            // Radio70150TrackLoadRunnable is posted.
                            ioexception.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Radio70150TrackLoadRunnable(this, audioitem));
                            }
                        }
                    } else {
                        UrlLoadTask urlloadtask = new UrlLoadTask(radioitemloadcallback);
                        infoTask = urlloadtask;
                        urlloadtask.execute(new String[] {
                            audioitem.getUrl()
                        });
                    }
                }
            } else if (handler != null) {
                // Without a pending item the dialog reports failure through a posted runnable.
                handler.post(new UnableToGetTrackInfoRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed: an EXPANDED status runs the expansion again, and
     * SAVED reloads with 0x5265c00 ms, which is 86400000, the same one-day age onCreate uses.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Radio70150_PlaylistManager.readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playliststatus == PlaylistStatus.SAVED) {
                loadPlaylist(0x5265c00L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Only the list state is read here; onResume applies it once the list is ready.
        listState = bundle.getParcelable("listState");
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

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the keys onCreate reads back; the track info scroll is captured only while that dialog
     * is showing, otherwise no scroll is saved and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }

        bundle.putString("LastBad7Html", lastBad7Html);

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);

        bundle.putString("TrackInfoAlbum", trackInfoAlbum);

        bundle.putString("TrackInfoArtist", trackInfoArtist);

        bundle.putString("TrackInfoYear", trackInfoYear);

        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);

        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", progressPending);

        bundle.putBoolean("NeedRefreshAction", needRefreshAction);

        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is already bound or binding, binds the cache service on
     * every start, registers each receiver whose field is null, then brings the playback controls
     * up to date.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActivityHelper.applyTheme(this, getSupportActionBar(), themeIndex);

        playbackMode = PodcastPreferences.getPlayMode(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // cacheBound records whether bindService succeeded, which onStop uses to decide whether to
        // unbind.
        cacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            Radio70150$AudioServiceReceiver audioservicereceiver = new Radio70150$AudioServiceReceiver(this);
            audioReceiver = audioservicereceiver;

            if (audioservicereceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            Radio70150$SetRingtoneReceiver setringtonereceiver = new Radio70150$SetRingtoneReceiver(this);
            ringtoneReceiver = setringtonereceiver;

            if (setringtonereceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            Radio70150$PlaylistManagerReceiver playlistmanagerreceiver = new Radio70150$PlaylistManagerReceiver(this);
            playlistReceiver = playlistmanagerreceiver;

            if (playlistmanagerreceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is busy, cancels loadTask,
     * unbinds and unregisters, then drops cached views so they are found again after a restart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio70150_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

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

        // With titleView cleared, refreshPlaybackUi writes the title again on the next start.
        titleView = null;
        seekBar = null;
        hideRefreshSpinner();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally does nothing.
    }
}
