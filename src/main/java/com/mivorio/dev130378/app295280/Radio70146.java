/*
 * Activity that lists a radio playlist with play, pause and stop controls, a track title and time
 * text, and drives playback through a bound AudioService. onStart binds the audio and cache
 * services and registers three broadcast receivers, and onStop undoes all of this, so the
 * receivers, which read this class's package-private fields, only run between the two. The
 * playlist is built from resources in onCreate or, when expandable, requested from
 * Radio70146_PlaylistManager with LOAD or EXPAND intents whose results come back through the
 * playlist receiver. Track info goes through dialog 3, which starts a load task, and dialog 2,
 * which shows fields filled by showTrackInfo.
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
import android.widget.ListAdapter;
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

public class Radio70146 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * Shared by all instances; onCreate asks it whether the action bar should use home as up for
     * the "list" screen.
     */
    private static HomeUpPolicy themeStore = new HomeUpPolicy();
    
    private static boolean firstRun = true;

    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;

    /**
     * -1 means not yet computed. onCreate fills it from ActivityHelper.getThemeId only while
     * it is still -1, and the share fallback uses it to pick the label.
     */
    int contextTypeOffset = -1;
    
    /**
     * Display rotation read at the end of onCreate; stays -1 if no display is returned.
     */
    private int rotation = -1;

    /**
     * Playlist shown in the list. The playlist receiver replaces it after a load or expansion, and
     * it may be a different object from the service's playlist, which is why code compares the two
     * with matches().
     */
    Playlist playlist;
    /**
     * Bound audio service; onDestroy sets it to null, and callers check it for null before using
     * it.
     */
    AudioService audioService;
    private Radio70146$AudioServiceReceiver audioServiceReceiver;
    /**
     * True while the track info dialog is meant to be visible; saved and restored with the
     * instance state, and onPrepareDialog fills dialog 2 only when it is set.
     */
    boolean showingTrackInfo;
    AudioCacheService cacheService;
    LoadTask trackInfoLoader;
    private Radio70146$PlaylistManagerReceiver playlistReceiver;
    private Radio70146$SetRingtoneReceiver ringtoneReceiver;
    private Radio70146PlaylistCacheTask backgroundTask;
    /**
     * Playback mode read from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;
    /**
     * Created once by showToast and reused, so each new message replaces the text of the same
     * toast.
     */
    private Toast toast = null;
    /**
     * Refresh item of the options menu, or null when the menu has not been built or has no refresh
     * item; showRefreshing and hideRefreshing change its action view.
     */
    private MenuItem refreshMenuItem;
    boolean serviceBound = false;
    /**
     * Set before each bindService call in onStart and playTrack so that a second bind is not
     * started while one is pending; onStop clears it with serviceBound.
     */
    private boolean serviceBinding = false;
    /**
     * These flags gate both the context menu entries added in onCreateContextMenu and the handling
     * in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean playlistExpandable;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * List view state taken from the saved bundle in onRestoreInstanceState and applied once in
     * onResume, then cleared.
     */
    private Parcelable listState;
    boolean showTimeNext = false;
    /**
     * Main-thread handler used to post the track info runnables, so their work runs after the
     * current callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Decides whether the options menu keeps its refresh item; true when the playlist can be
     * expanded.
     */
    private boolean refreshNeeded;
    /**
     * Added to every list position before it is used as a playlist index.
     */
    private int listOffset;
    /**
     * Remembers a spinner request made while refreshMenuItem was null; onCreateOptionsMenu replays
     * it, and it survives through the instance state.
     */
    private boolean progressWanted;
    /**
     * When true, the next updateList with a playlist and a service starts track 0; onCreate resets
     * it to false.
     */
    boolean needsListRefresh;
    
    /**
     * Scroll offset of the track info dialog, saved with the instance state so it can be restored
     * when the dialog is shown again.
     */
    int trackInfoScrollY;
    /**
     * URL that isNewHtml compares against; an equal URL skips the metadata fetch. It is saved
     * under the "LastBad7Html" key, and volatile makes writes from any thread visible to the
     * check.
     */
    volatile String lastBadHtml;
    /**
     * The trackInfo strings are filled by showTrackInfo, displayed by onPrepareDialog for dialog
     * 2, and kept across restarts through the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * Last text passed to setTrackTitle; the receivers compare it against the no_track string to
     * decide whether to blank the title.
     */
    String statusText;
    
    /**
     * Item whose track info is being looked up and its running task; postTrackInfo clears both,
     * and onDestroy cancels the task.
     */
    AudioItem pendingTrackInfoItem;
    LoadTask pendingTrackInfoTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog and null until that dialog is first
     * created.
     */
    private View trackInfoView;

    /**
     * Result of binding the cache service in onStart; onStop unbinds only when it is true.
     */
    boolean cacheBound;
    
    /**
     * Both views are looked up lazily; onStop sets seekBar to null so the next use finds the view
     * again.
     */
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageView backgroundView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Runs the blink runnable while playback is paused; the audio receiver starts and stops it.
     */
    ProgressHelper progressIndicator = new ProgressHelper(new Radio70146BlinkRunnable(this));
    
    /**
     * Posted one second ahead by refreshNowPlaying while the service is playing.
     */
    Runnable timeTicker = new Radio70146ProgressUpdateRunnable(this);

    private ServiceConnection audioServiceConnection = new Radio70146AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio70146CacheServiceConnection(this);

    /*
     * Utility method
     */
    private String buildTrackTitle(AudioItem item) {
        // Builds "Title (artist, album, year)" and leaves out empty parts. Example: title "Song",
        // artist "A", no album, year "1999" gives "Song (A, 1999)". For a current item the name
        // follows after a space. With no title the name is used alone; a null item gives "". The
        // result is wrapped in the listening_to string unless empty.
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist, hasAlbum, hasYear;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (item.isUriVisible()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title = title + item.getUrl();
                }
            } else {
                String name = item.getUrl();
                if (name != null && name.length() > 0) {
                    title = item.getUrl();
                } else {
                    title = "";
                }
            }
        }
        return title.length() == 0 ? "" : getString(R.string.listening_to, title);
    }

    /**
     * Checks, in this order, that external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream, and the device has telephony when the type is a
     * ringtone. Only then does it start SetRingtoneService with the item, playlist folder and
     * type; each failure shows a long toast instead. The type must be one of the three
     * RingtoneManager types, because ringtoneTypeName throws for any other value.
     */
    private void setAsRingtone(int index, int type) {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (mounted) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {                    
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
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
    
    /*
     * Playlist manager service
     */
    
    private void loadPlaylist(long maxAgeMillisecs) {
        // Sends a LOAD request with the playlist file name and the maximum age; the manager
        // answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the playlist receiver
        // handles. onCreate passes 86400000 ms, one day, or 0 when track info is being restored.
        Intent plistIntent = new Intent("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.action.LOAD", null, this, Radio70146_PlaylistManager.class);
        plistIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70146_playlist.json");
        plistIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(plistIntent);
    }
    
    void updateList(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            // The first call creates the PlaylistAdapter; later calls hand the current playlist to
            // the existing adapter, and the cast requires that adapter to be a PlaylistAdapter.
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio70146));
            } else {
                PlaylistAdapter plAdapter = (PlaylistAdapter) getListAdapter();
                if (plAdapter != null) {
                    plAdapter.setPlaylist(playlist);
                }
            }    
            
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Restores the scroll position written by savePosition; with nothing saved, the
                // list goes to row 0 at offset 0. It scrolls getListView() rather than the
                // parameter.
                int lastListIndex = prefs.getInt("listIndex", 0);
                int lastListTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(lastListIndex, lastListTop);
            }
            
            // Starts track 0 when the service is idle, or when it is playing a different playlist.
            // The flag is cleared only when both the playlist and the service are present, so
            // otherwise the request waits for a later call.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isPlaying() && !samePlaylist) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }
    
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The pending markers are cleared first, so a state save from now on no longer records a
        // lookup in progress.
        pendingTrackInfoTask = null;
        pendingTrackInfoItem = null;
        
        if (handler != null) {
            // The TrackLoadRunnable is posted to the main-thread handler rather than run inline,
            // so its work happens after the current callback.
            TrackLoadRunnable detailLoader = new TrackLoadRunnable(this, item, metadata);
            handler.post(detailLoader);
        }
    }
    
    /*
     * Fills the track info fields from the item and, if available, the stream metadata.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The comparison with StreamMetadata.empty() is by identity, so only that exact instance
        // counts as no metadata. Example: item title "Jazz" with song title "Tune" gives "Jazz",
        // two line separators, then "Tune".
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A nonzero status selects the online text; the listener counts, peak, maximum and
            // bitrate follow, each on its own line.
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so dialog 2 hides those rows for any
        // item shown this way.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    
    /*
     * Playlist/Repeat Management
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        // The mode goes to both the activity's playlist and the service's playlist, because the
        // two can be separate objects.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                // commit writes synchronously, so getPlaylistMode sees the new value at once; the
                // options menu passes a null message, which skips the toast.
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    
    
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        // Applies the mode to the service and the playlist, then stores REPEAT_MODE, which the
        // repeat indicator reads to pick the next mode.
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
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
        
    }

    /*
     * General Utilities
     */
    
	void updatePlayButtons(boolean playing) {
        // Pause is shown only when playing is true and the service plays this playlist, and the
        // play and pause buttons always take opposite visibility. Example: playing true while the
        // service plays another playlist shows the play button.
        boolean showingPause = playing && isPlayingThisPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and the file at the
        // cache service's path for it exists.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }
    
    private boolean isNewHtml(String newHtml) {
        // A null URL counts as not new, which sends the caller to the empty-metadata path.
        return newHtml != null && !newHtml.equals(lastBadHtml);
    }
    
    private void playTrack(int trackNumber) {
        // The index is set before the item is read, and getListAdapter must already be set, or the
        // call fails.
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
        if (item != null && audioService != null) {
            // The playlist is handed over and reset before the play intent starts, so the service
            // plays the requested index from this playlist.
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", trackNumber);
            startService(playIntent);
            // Clearing the title view makes refreshNowPlaying call setTrackTitle again, because it
            // sets the title only when this field is null.
            trackTitleView = null;

            // The play intent also serves as the bind intent when no binding exists yet; otherwise
            // the now-playing area is refreshed directly.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
        
    }
    
    /*
     * Hands the new playlist to the audio service, carrying over the current track
     * and state when the service plays a matching playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                // When the service's playlist equals the activity's current playlist, the index
                // search is skipped and only the player state is copied over.
                if (!audioPlaylist.equals(playlist)) {
                    // A service playlist that does not match the new one is left alone, and the
                    // method returns without handing anything over.
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = audioPlaylist.getCurrentIndex();
                    // The service's own index is used only when it points at the item the service
                    // reports as current; otherwise the new playlist is searched, first for the
                    // item and then for its URL.
                    if (index == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Find the track indicated as current by the service and make it current in the new playlist.
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            // First attempt to find the current track itself
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                // Weaker matching criteria using just resource name
                                index = newPlaylist.indexOf(currentTrack.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new playlist leaves that playlist's
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setState(audioService.getPlayerState());
            }
            // The reset follows setPlaylist so the service restarts its state against the new
            // object.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }
    
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created with an empty text once and only its text changes later; null
            // or empty messages are ignored.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    void setTimeText(String timeText) {
        // When the time view is missing from the layout, the call does nothing.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }
    
    private String ringtoneTypeName(int type) {
        String result = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
            case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
            case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
            default:
            // Any type other than the three RingtoneManager types throws, so callers must pass
            // only those.
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }
    
    final void setTrackTitle(String title) {
        // statusText is recorded even when the view is missing, so saved state and the receivers'
        // no_track checks see the latest title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    final void expandPlaylist() {
        Intent plistIntent = new Intent("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio70146_PlaylistManager.class);
        // Builds an empty playlist with the same id and the current shuffle mode.
        // setCurrentPlaylist runs before startService, so the static current playlist is in place
        // when the EXPAND request is sent.
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Radio70146/radio_playlist_295280_130378_70146")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio70146_PlaylistManager.setCurrentPlaylist(newPlaylist);
            // The four resource arrays hold files, titles, descriptions and track types;
            // SAVE_AFTER_EXPANDING asks for the result to be saved too. The answer arrives as
            // PLAYLIST_EXPANDED or as an ERROR broadcast with ERROR_EXPANDING.
            plistIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", R.array.Radio70146_track_files);
            plistIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio70146_track_titles);
            plistIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio70146_track_descriptions);
            plistIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio70146_track_types);
            plistIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70146_playlist.json");
            plistIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(plistIntent);
            
            // The spinner stays on until the playlist receiver calls hideRefreshing.
            showRefreshing();
        } else {
            // If the builder returns null, a toast is shown and the list is redrawn with the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
    
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
        // Order of preference: stored PLAYLIST_MODE, then the activity's playlist, then the
        // service, then SEQUENTIAL. A stored name that is not a PlaylistMode makes valueOf throw.
        String savedMode = (prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null);
        if (savedMode != null) {
            result = PlaylistMode.valueOf(savedMode);
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }
    
    void savePosition() {
        int top = 0;
        // Stores the first visible row and its pixel offset, which updateList reads back; the
        // offset stays 0 when the list has no children.
        int lastListIndex = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        if (item != null) {
            top = item.getTop();
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", lastListIndex);
                ed.putInt("listTop", top);
                // Player state and current index are stored only when a playlist exists.
                if (playlist != null) {
                    ed.putString("playerState", playlist.getState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // False while the service is unbound or no playlist is loaded; otherwise it asks whether
        // the activity's playlist matches the service's.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }
    
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as having telephony, so only a reported PHONE_TYPE_NONE
        // disables ringtones.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    private Intent buildShareIntent() {
        String textToSend = "";
        
        // Prefers the service's now-playing text, skipped when it equals no_track, with the item
        // URL appended after a space when it is visible. Otherwise the current playlist item's
        // title is used, and if both are empty the text names the theme. Example: text "Song" with
        // a visible URL gives listening_to("Song") followed by a space and the URL.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String currentTitle = audioService.getNowPlayingText();
            if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                textToSend = getString(R.string.listening_to, currentTitle);
            }
            
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriVisible()) {
                if (textToSend.length() > 0) {
                    textToSend = textToSend + " ";
                }
                textToSend = textToSend + currentItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            textToSend = buildTrackTitle(playlist.getCurrentItem());
        }
        
        if (textToSend.length() == 0) {
            textToSend = getString(R.string.listening_to, ActivityHelper.getThemeName(this, contextTypeOffset));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
        return shareIntent;
        
    }
    
    private void showRefreshing() {
        // Without the menu item the request is kept in progressWanted, and onCreateOptionsMenu
        // shows the spinner once the item exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWanted = false;
        } else {
            progressWanted = true;
        }
    }
    
    final void hideRefreshing() {
        // Clears both the spinner and any deferred request, so a later menu build does not bring
        // it back.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWanted = false;
    }
    
    final void refreshNowPlaying() {
        if (audioService != null) {
            // Does nothing unless the service plays this playlist. A position of -1 shows "0:00".
            if (isPlayingThisPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    // The title is set only when the view field is null, which happens on first
                    // use and after playTrack or onStop clear it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }            
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying() && timeCurrentView != null) {
                        // Starts the one-second time ticker only while playing, and only once the
                        // time view has been found.
                        timeCurrentView.postDelayed(timeTicker, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }
    
    final void savePlaylist() {
        Intent plistIntent = new Intent("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.action.SAVE", null, this, Radio70146_PlaylistManager.class);
        plistIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70146_playlist.json");
        // The manager's static current playlist is set before the SAVE request so the request has
        // the activity's playlist to save.
        Radio70146_PlaylistManager.setCurrentPlaylist(playlist);
        startService(plistIntent);
    }

    
    /*
     * Lifecycle method overrides
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    public void onBackPressed() {
        // The helper runs before super, while the activity is not yet finishing.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the activity's playlist to the service and starts at its current
                    // index, or 0 without a playlist, with player type 3.
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service when it plays this playlist; otherwise they
                // only move the local playlist's current index and redraw the list.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles from the mode returned by getPlaylistMode, so a stored
                // preference wins over the playlist's own mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                } 
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = RepeatMode.OFF;
                SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
                if (repeatPrefs != null) {
                    // The next repeat mode is derived from the stored REPEAT_MODE, not from the
                    // playlist: OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. A stored
                    // name that is not a RepeatMode makes valueOf throw.
                    repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                }
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        
        // The item id holds the list position that onCreateContextMenu stored, and listOffset
        // turns it into a playlist index; the group id selects the action.
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    // Each enabled flag is checked again here, so a disabled action does nothing
                    // even if its entry reaches this method.
                    if (ringtoneEnabled) { 
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                // The share text is the item's built title, or the theme-name
                                // fallback when that title is empty.
                                String title = buildTrackTitle(item2);
                                String textToSend = title;
                                if (textToSend.length() == 0) {
                                    textToSend = getString(R.string.listening_to, ActivityHelper.getThemeName(this, contextTypeOffset));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) { 
                            item2.getType().isLiveStream();
                            // Records the item and shows progress dialog 3; that dialog's
                            // onPrepareDialog starts the lookup for pendingTrackInfoItem.
                            pendingTrackInfoItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // cache and play when done
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        // Only cacheable items that are not live streams are downloaded. Without a
                        // bound cache service, a DOWNLOAD intent with the AUTOPLAY flag starts the
                        // service instead.
                        if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item2.getUrl());
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // cache without playing
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item2.getUrl());
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // evict from cache
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUrl());
                        }
                    }
                    break;
                case 14: // play item
                    playTrack(position);
                    break;
                case 15: // locate current track
                    playTrack(position);
                    break;
                case 16: // pause if current
                    if (audioService != null && playlist != null) {
                        boolean playlistMatches = playlist.matches(audioService.getPlaylist());
                        // Pause and stop act only when the row is the current track of the
                        // playlist the service plays; autoplay is turned off first.
                        boolean isCurrent = playlistMatches && playlist.isCurrent(position);
                        if (isCurrent) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17: // stop if current
                    if (audioService != null && playlist != null) {
                        boolean playlistMatches = playlist.matches(audioService.getPlaylist());
                        boolean isCurrent = playlistMatches && playlist.isCurrent(position);
                        if (isCurrent) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18: // cache and play
                    if (audioService != null && playlist != null) {
                        boolean playlistMatches = playlist.matches(audioService.getPlaylist());
                        boolean isCurrent = playlistMatches && playlist.isCurrent(position);
                        boolean doIt = false;
                        // For the current track the player is released before the cache size for
                        // that URI is set to 0; either way the list is then redrawn.
                        if (isCurrent) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getUri(position), 0);
                            }
                            doIt = true;
                        } else if (cacheService != null) {
                            cacheService.setSize(playlist.getUri(position), 0);
                            doIt = true;
                        }
                        if (doIt) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // delete cached file
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // Deletes through the bound cache service, or through a DELETE intent
                            // when it is not bound.
                            if (cacheService != null) {
                                cacheService.deleteCache(item2.getUrl());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item2.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to super and return its answer; handled groups always
                    // report true.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // Inflates the radio controls into the stub; if inflation returns null the stub is hidden,
        // otherwise the title text colour is set.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                //Configure the stub
                TextView trackTitleView = (TextView) stubView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Don't bother
                    }
                }
            }
        }
        
        // The buttons are looked up once and wired to onClick; missing buttons are skipped.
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
        
        // The theme id is computed once and then reused by onStart and the share fallback.
        if (contextTypeOffset == -1) {
            contextTypeOffset = ActivityHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, themeStore.shouldUseHomeAsUp(this, "list"));
            ActivityHelper.applyTheme(this, actionBar, contextTypeOffset);
        }

        ListView lv = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7f333333);
        }
        
        //Then reconstitute the state from the saved Bundle
        boolean restoredVisibility = false;
        // State restore: a pending track info item counts as visible track info, which later
        // forces a zero max age on the playlist load.
        if (savedInstanceState != null) {
            restoredVisibility = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                restoredVisibility = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            // A restored status text goes straight back into the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsListRefresh = false;
        // If the manager is idle, an expandable playlist is requested with a one-day max age, or
        // zero when track info is being restored. A plain playlist is built from the resource
        // arrays and shown at once.
        if (!Radio70146_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio70146_track_types, R.array.Radio70146_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                long maxAgeMillisecs = 86400000;
                if (restoredVisibility || showingTrackInfo) {
                    maxAgeMillisecs = 0;
                }
                loadPlaylist(maxAgeMillisecs);
            } else {
                playlist = new PlaylistBuilder(this).setId("Radio70146/radio_playlist_295280_130378_70146")
                    .withResources(this, R.array.Radio70146_track_files,
                        R.array.Radio70146_track_titles, R.array.Radio70146_track_descriptions,
                        R.array.Radio70146_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName()).build();
                updateList(lv);
            }
        } else {
            // While the manager is busy, no new request is sent; the pending result reaches the
            // playlist receiver after onStart. Only a fresh start recomputes the expandable flag,
            // and an expansion in progress shows the spinner.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio70146_track_types, R.array.Radio70146_track_files);
            }

            if (Radio70146_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        AdHelper.init(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The playlist index adds listOffset, while the entries store the raw info.position, which
        // onContextItemSelected offsets again.
        int position = info.position + listOffset;
        
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The track info entry is added only when an item exists; the ringtone entry also
                // requires telephony.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) { 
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
        return;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
        case 0: // about
            result = DialogFactory.create(this);
            break;
            
        case 3: // track info progress
            // Dialog 3 shows an indeterminate progress message while the track info loads, and
            // cancelling it goes to CancelTaskListener.
            ProgressDialog trackInfoProgress = new ProgressDialog(this);
            trackInfoProgress.setMessage(getString(R.string.getting_track_info));
            trackInfoProgress.setIndeterminate(true);
            trackInfoProgress.setOnCancelListener(new CancelTaskListener(this));
            result = trackInfoProgress;
            break;
        case 2: // track info
            LayoutInflater trackInfoInflater = LayoutInflater.from(this);
            // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
            // views.
            trackInfoView = trackInfoInflater.inflate(R.layout.audio_track_info, null);
            
            result = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                .setOnCancelListener(new Radio70146DialogCancelListener(this))
                .create();
            break;
        default:
            result = super.onCreateDialog(id);
            break;
        }
        return result;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // The share item uses the provider with a freshly built intent only when
        // shareProviderEnabled; otherwise it is removed from the menu.
        if (shareProviderEnabled) { 
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when a refresh is possible, and a spinner requested
        // earlier is shown now that the item exists.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWanted) {
                showRefreshing(); 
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
        
        // The pending lookup task is cancelled and the service reference dropped, so later
        // callbacks find null.
        AudioService instanceToDispose = audioService;
        if (pendingTrackInfoTask != null) {
            pendingTrackInfoTask.cancel(true);
            pendingTrackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        
        audioService = null;

        //Release the bitmap
        if (backgroundView != null) {
            // Clears both drawables so the view releases its bitmap.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // A negative playlist index is ignored; the click still reaches super.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so updateList restores it once
                // the expanded playlist arrives.
                savePosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items leave result false, so ActivityHelper and super also receive
                // them.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat menu items are handled only when a playlist exists; otherwise they fall
                // through to ActivityHelper and super.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        
        if (result || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
        
        // Saves the list scroll position and current track each time the activity leaves the
        // foreground.
        savePosition();
        retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            // Each section below is shown with its heading and divider line only when its text is
            // non-empty; otherwise all three are hidden. A missing title shows the
            // track_has_no_title text.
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
                        
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted rather than run now, so the saved
                            // scroll offset is applied on a later pass of the message loop.
                            scrollView.post(new Radio70146ScrollRunnable(this, scrollView));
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
            final AudioItem itemToUse = pendingTrackInfoItem;
            if (itemToUse != null) {
                AudioType type = itemToUse.getType();
                if (type.isLiveStream()) {
                    // Live streams fetch metadata with a MetadataTask unless the URL equals
                    // lastBadHtml, in which case empty metadata is posted directly.
                    if (isNewHtml(itemToUse.getUrl())) {
                        // Fetch the html
                        pendingTrackInfoItem = itemToUse;
                        TrackLoadListener trackLoadListener = new TrackLoadListener(this, itemToUse);
                        MetadataTask task = new MetadataTask(trackLoadListener);
                        pendingTrackInfoTask = task;
                        task.execute(itemToUse.getUrl());
                    } else {
                        postTrackInfo(itemToUse, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = itemToUse;
                    Radio70146TrackInfoListener trackInfoListener = new Radio70146TrackInfoListener(this, itemToUse);
                    // Assets open from the playlist folder when one is set: folder "music" with
                    // URL "a.mp3" opens "music/a.mp3".
                    if (itemToUse.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(trackInfoListener);
                        pendingTrackInfoTask = task;
                        try {
                            String fileName = itemToUse.getUrl();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                fileName = assetFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            task.execute(afd);
                        } catch (IOException e) {
                            // Notify user of problem
                            e.printStackTrace();
                            // When the asset cannot be opened, the pending state is cleared and a
                            // runnable reporting the item is posted instead.
                            pendingTrackInfoTask = null;
                            pendingTrackInfoItem = null;
                            
                            if (handler != null) {
                                Radio70146TrackInfoRunnable detailReporter = new Radio70146TrackInfoRunnable(this, itemToUse);
                                handler.post(detailReporter);
                            }
                        }
                    } else {
                        UrlLoadTask task = new UrlLoadTask(trackInfoListener);
                        pendingTrackInfoTask = task;
                        task.execute(itemToUse.getUrl());
                    }
                }
            } else {
                // Dialog 3 prepared with no pending item, for example after a restore, posts the
                // error runnable.
                if (handler != null) {
                    ShowErrorRunnable errorReporter = new ShowErrorRunnable(this);
                    handler.post(errorReporter);
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        
        return result;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists refresh on restart: an EXPANDED status expands again, SAVED
        // reloads with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            
            PlaylistStatus status = Radio70146_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The restored list state is applied once and then dropped, so later resumes keep the
        // current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The pending item is saved only while a lookup runs, and the scroll offset only while the
        // info dialog shows; the keys match the reads in onCreate.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        
        outState.putBoolean("StartProgressWhenActionReady", progressWanted);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        // The theme is applied again on every start, using the id computed in onCreate.
        ActivityHelper.applyTheme(this, actionBar, contextTypeOffset);
        
        playbackSource = PodcastPreferences.getPlayMode(this);

        // The audio service is bound only if it is neither bound nor binding; the cache service is
        // bound on each start and unbound in onStop.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        cacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is registered only while its field is null; onStop unregisters it and sets
        // the field to null, so each start and stop pair registers once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio70146$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio70146$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio70146$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // Uses whatever service reference is held, and does nothing while it is still null.
        refreshNowPlaying();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        if (playlistExpandable) {
            // The playlist is saved on stop unless the manager is already saving or expanding it.
            if (!Radio70146_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        
        // Both flags are cleared so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheService = null;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // The cached views are dropped so the next start looks them up again and refreshNowPlaying
        // resets the title.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshing();
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
