/*
 * Drives a radio playlist screen: a playlist of streams is built from resource arrays or loaded
 * through a playlist manager service, shown in a list, and played through a bound playback
 * service, with downloads through an audio cache service. onCreate builds or requests the
 * playlist. onStart binds both services and registers three receivers that write back into the
 * shared fields here (playlist, views, spinner state), and onStop saves, unbinds and unregisters.
 * Most playback controls act only when this playlist matches the service's, as isPlayingPlaylist
 * checks. Track details pass from the context menu through a progress dialog, a loader and
 * postTrackInfo.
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

public class Radio70144 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Playback service; every use here is guarded by a null check, and onDestroy clears it.
     */
    AudioService audioService;
    LoadTask loadTask;
    /**
     * Time label, found lazily by setTimeText and also used by the receivers and
     * refreshPlaybackState.
     */
    TextView timeCurrentView;
    /**
     * Seek bar reference; onStop clears it, and the Stopped state handler finds it again.
     */
    SeekBar seekBar;
    /**
     * Playlist shown in the list. The playlist manager receiver replaces it after a load or
     * expansion, and matches() against the service's playlist decides whether this screen is the
     * one playing.
     */
    Playlist playlist;
    private Radio70144$AudioServiceReceiver audioServiceReceiver;
    private Radio70144$SetRingtoneReceiver ringtoneReceiver;
    private Radio70144$PlaylistManagerReceiver audioReceiver;
    AudioCacheService audioCacheService;
    private ImageView backgroundView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Item whose track info is being fetched. It survives recreation under the "GettingTrackInfo"
     * key, and postTrackInfo and onDestroy clear it.
     */
    AudioItem pendingTrack;
    /**
     * Background loader started by onPrepareDialog for track info; onDestroy cancels it.
     */
    LoadTask pendingLoader;
    /**
     * URL that isNewUrl compares against: a live stream whose URL equals it gets empty metadata at
     * once instead of a new fetch. It is carried across recreation under "LastBad7Html".
     */
    volatile String lastFailedUrl;
    /**
     * True when the playlist goes through the manager service. It chooses the onCreate path and
     * enables re-expansion in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    private MenuItem refreshItem;
    /**
     * Keeps the refresh menu item; onCreate sets it when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * replays that request.
     */
    private boolean progressActive;
    /**
     * ListView state carried from onRestoreInstanceState to onResume, where it is applied once.
     */
    private Parcelable listState;
    /**
     * Track info dialog state, saved and restored with the instance so the dialog can be refilled
     * after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    private Radio70144CacheSyncTask metadataTask;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so it can be
     * saved and compared with no_track.
     */
    String statusText;
    /**
     * When true, the next bindList with a bound service starts the first track once; onCreate
     * resets it to false.
     */
    boolean pendingSelectionRestore;
    /**
     * Added to list positions to get playlist indexes; at its default of 0 the two are equal.
     */
    private int listOffset;
    private boolean configChanging;

    /**
     * -1 means the theme has not been looked up yet; onCreate fills it from ActivityHelper.
     */
    int themeId = -1;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private static boolean sFirstRun = true;
    /**
     * One Toast is reused so quick messages replace each other instead of queuing.
     */
    private Toast toast = null;
    /**
     * serviceBound and serviceBindRequested together stop a second bindService while a bind is
     * pending; onStop clears both only after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Nothing in this class assigns these flags, so the context menu offers track info and share
     * but no ringtone, notification or alarm entries.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareAvailable = false;
    boolean playRequested = false;
    boolean showTimeNext;
    /**
     * Result of bindService for the cache service; onStop unbinds only when it is true.
     */
    boolean cacheBound;

    /**
     * Created during construction on the main thread, so runnables posted from loader callbacks
     * run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
    private int displayRotation = -1;

    /**
     * Builds share text for one item. With a title it gives "Title (artist, album, year)" with
     * only the non-empty parts: title "Song", artist "A" and year "1999" give "Song (A, 1999)".
     * The URI follows after a space when the item allows showing it. Without a title the URI is
     * used whatever its visibility, or "" when there is none. A null item also gives "". The
     * result is wrapped in the listening_to string unless empty.
     */
    private String describeItem(AudioItem audioItem) {
        // A null item skips both branches and returns "" straight away.
        String s = "";
        if (audioItem != null) {
            s = audioItem.getTitle();
            if (s != null && s.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String s2 = s + " (";
                    if (hasArtist) {
                        String s3 = s2 + artist;
                        if (hasAlbum) {
                            s3 = s3 + ", " + album;
                        }
                        if (hasYear) {
                            s3 = s3 + ", " + year;
                        }
                        s = s3;
                    } else if (hasAlbum) {
                        String s4 = s2 + album;
                        if (hasYear) {
                            s4 = s4 + ", " + year;
                        }
                        s = s4;
                    } else if (hasYear) {
                        s = s2 + year;
                    }
                    s += ")";
                }

                if (audioItem.isUriVisible()) {
                    if (s.length() > 0) {
                        s = s + " ";
                    }
                    s = s + audioItem.getUrl();
                }

            } else {
                boolean hasUri = false;

                String uri = audioItem.getUrl();
                if (uri != null && uri.length() > 0) {
                    s = audioItem.getUrl();
                    hasUri = true;
                }
                if (!hasUri) {
                    s = "";
                }
            }
        }
        return s.length() == 0 ? "" : this.getString(R.string.listening_to, s);

    }

    /**
     * Guards run in order: external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream, and a ringtone needs phone hardware. Only after all of them
     * does it start SetRingtoneService with the item, the playlist folder and the type. Each
     * failed guard shows a long toast instead, and ringtoneTypeName throws for a type outside the
     * three RingtoneManager kinds.
     */
    private void setAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem = (this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null);
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream())
                        Toast.makeText(this,
                                this.getString(R.string.unable_to_set_live_stream,
                                        this.ringtoneTypeName(type)),
                                Toast.LENGTH_LONG)
                                .show();
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent intent = new Intent(Radio70144.this, SetRingtoneService.class);

                        // The item travels to the service as a Parcelable extra, so AudioItem must
                        // implement Parcelable or this cast throws.
                        intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", (Parcelable) audioItem);
                        intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER",
                                this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else
            Toast.makeText(this,
                    this.getString(R.string.unable_to_set_no_external_storage,
                            this.ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Spawn an intent to load the playlist.
     */
    private void loadPlaylist(long maxAge) {
        // maxAge travels as MAX_AGE_MILLISECS. onCreate passes 0 when track info was showing or
        // pending and one day otherwise, and onRestart passes one day. The outcome returns as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the receiver registered in onStart.
        Intent intent = new Intent(
                "com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.action.LOAD",
                null, this, Radio70144_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70144_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Fill in the list and restore its scroll position.
     */
    void bindList(ListView listView) {
        if (listView != null) {
            // The adapter is created once. Later calls swap the playlist into the existing
            // adapter, so the list keeps its adapter across reloads.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist,
                        R.layout.audio_list_row_radio70144));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Restores the row index and pixel offset that saveListPosition stored. Both default
            // to 0, which shows the top of the list.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                this.getListView().setSelectionFromTop(index, top);
            }
            if (this.pendingSelectionRestore && this.playlist != null && this.audioService != null) {
                boolean clickedFromPlaylist = this.playlist.matches(this.audioService.getPlaylist());

                // && binds tighter than ||, so the first track starts when the service is idle, or
                // when it is paused on some other playlist.
                if (this.audioService.isIdle() || this.audioService.isPaused() && !clickedFromPlaylist) {
                    this.playTrack(0);
                }
                this.pendingSelectionRestore = false;
            }
        }
    }

    /**
     * Signal to the view that we've got track info.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Pending state is cleared before posting, so a save made after this point does not ask
        // for the same info again.
        this.pendingLoader = null;
        this.pendingTrack = null;
        if (this.uiHandler != null)
            this.uiHandler.post(new Radio70144PlayTrackRunnable(this, item, metadata));
    }

    /**
     * Fill the track info fields from the item and its stream metadata.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The comparison is by reference with the shared empty instance, so only that exact object
        // takes the else branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The stream's current song is added below the item title after two line breaks,
                // for example "Station", blank line, "Song".
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline (any non-zero status counts as online), current
            // and unique listeners, peak listeners, maximum listeners and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections
        // for freshly fetched info.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Hand a new playlist to the service, keeping its current track where
     * possible.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without both a service and a new playlist. If the service has no playlist,
        // the new one is simply handed over and the service reset.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The index work is skipped when the service already holds this screen's playlist
                // by equals; only the player state is copied then.
                if (!servicePlaylist.equals((Object) this.playlist)) {
                    // The service is playing an unrelated list, so it is left alone entirely.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is reused only if it still points at the service's
                    // current item. Otherwise that item is searched in the new list, first as an
                    // item and then by URL; an item found at 5 in the new list sets index 5.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state so rows draw the same playing or paused marker
                // after the swap.
                newPlaylist.setState(this.audioService.getPlayerState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.reset();
        }
    }

    /**
     * Change the shuffle mode and provide user feedback.
     */
    private void setShuffleMode(PlaylistMode playlistMode, String label) {
        // The mode goes on both this list and the service's list, and it is stored by enum name.
        // getPlaybackMode reads it back only when neither list exists.
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist currentPlaylist = (this.audioService != null ? this.audioService.getPlaylist()
                : null);
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = this.getSharedPreferences(
                "com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE",
                        String.valueOf(playlistMode.name()));
                // commit() writes synchronously, so the new mode is on disk before the toast
                // appears.
                prefsEditor.commit();
            }
        }
        if (label != null && label.length() > 0) {
            showToast(label);
        }
    }

    /**
     * Change the repeat mode and provide user feedback.
     */
    private void setRepeatMode(RepeatMode repeatMode, String label) {
        // Repeat goes through the service's own setter rather than its playlist. The stored
        // REPEAT_MODE is what the repeat indicator cycles from.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = this.getSharedPreferences(
                "com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE",
                        String.valueOf(repeatMode.name()));
                prefsEditor.commit();
            }
        }
        if (label != null && label.length() > 0) {
            showToast(label);
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Pause shows only while playing this screen's own playlist; in every other case play
        // shows. Exactly one of the two buttons is visible when both exist.
        boolean playingCurrentPlaylist = (playing && this.isPlayingPlaylist());

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playingCurrentPlaylist)
                this.playButton.setVisibility(View.GONE);
            else
                this.playButton.setVisibility(View.VISIBLE);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playingCurrentPlaylist)
                this.pauseButton.setVisibility(View.VISIBLE);
            else
                this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the file for the given URI has already been downloaded.
     */
    boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is null or empty; otherwise it
        // depends on a file existing at the cache path for the URI.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }

    final void setTrackTitle(String title) {
        // statusText is recorded before the view lookup, so the title survives even when the
        // controls layout has no title view.
        this.statusText = title;
        if (this.trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Whether the URL differs from the last one that failed.
     */
    private boolean isNewUrl(String url) {
        // A null URL never counts as new, so a live stream without a URL gets empty metadata
        // instead of a fetch.
        return (url != null) && !url.equals(this.lastFailedUrl);
    }

    /**
     * Play one of the tracks in the list. Bind the service if necessary.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            // The index is set before the row is read from the adapter. Without a bound service
            // nothing else happens, so the click only moves the playlist cursor.
            this.playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
        if ((item != null) && (this.audioService != null)) {
            // The service gets this playlist and is reset before the start intent, and autoplay is
            // turned off, so playback starts from TRACK_INDEX.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.reset();

            this.audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this,
                    this.audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", position);
            this.startService(serviceIntent);

            // Clearing the cached title view makes refreshPlaybackState, which sets the title only
            // when the view is not cached, show the new track's text.
            trackTitleView = null;
            // While unbound, a bind is requested with the same intent; once bound, the UI is
            // refreshed at once instead.
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                this.bindService(serviceIntent, this.playbackConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackState();
            }
        }
    }

    private void showToast(String text) {
        // Null or empty text is ignored, and the toast is created once with empty text and then
        // relabelled.
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Get a readable name for the type of ringtone.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String result;
        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException with the value in the message.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
        return result;
    }

    void setTimeText(String s) {
        // The label is looked up lazily, and a layout without it leaves the call silent.
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(s);
        }
    }

    /**
     * Ask the playlist manager service to expand the playlist.
     */
    final void expandPlaylist() {
        // A fresh playlist with this screen's id and modes is published as the manager's current
        // playlist before the EXPAND request. PLAYLIST_EXPANDED then reads that same static
        // playlist back, so this order must hold.
        Intent expansionIntent = new Intent(
                "com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio70144_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Radio70144/radio_playlist_295280_130378_70144")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaybackMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();

        if (newPlaylist != null) {
            Radio70144_PlaylistManager.setCurrentPlaylist(newPlaylist);

            // The manager expands from four parallel resource arrays (files, titles, descriptions
            // and types) and saves the result to the same JSON file that loadPlaylist reads.
            expansionIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio70144_track_files);
            expansionIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio70144_track_titles);
            expansionIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio70144_track_descriptions);
            expansionIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio70144_track_types);
            expansionIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME",
                    "Radio70144_playlist.json");
            expansionIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expansionIntent);
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            bindList(this.getListView());
        }
    }

    /**
     * Retrieve the shuffle configuration.
     */
    final PlaylistMode getPlaybackMode() {
        PlaylistMode playlistMode = null;

        if (playlistMode == null) {
            // Looks in order at this list, then the service, then the stored PLAYLIST_MODE, then
            // SEQUENTIAL. valueOf throws if the stored name is not a PlaylistMode constant.
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                SharedPreferences prefs = this.getSharedPreferences(
                        "com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE);
                String stored = (prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null);
                playlistMode = (stored != null ? PlaylistMode.valueOf(stored) : PlaylistMode.SEQUENTIAL);
            }
        }
        return playlistMode;
    }

    /**
     * Save the ListView scroll position to prevent repositioning when the sceen
     * is rotated.
     */
    void saveListPosition() {
        // Stores the first visible row and its top offset in pixels, which is negative when the
        // row is partly scrolled off; row 4 with 20 pixels hidden gives listIndex 4 and listTop
        // -20. bindList reads these back.
        int index = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor pushEditor = prefs.edit();
            if (pushEditor != null) {
                pushEditor.putInt("listIndex", index);
                pushEditor.putInt("listTop", top);
                // With a playlist, the player state name and current index are stored alongside
                // the scroll position.
                if (this.playlist != null) {
                    pushEditor.putString("playerState", this.playlist.getState()
                            .name());
                    pushEditor.putInt("currentTrack",
                            this.playlist.getCurrentIndex());
                }
                pushEditor.commit();
            }
        }
    }

    /**
     * Determine whether the playlist is the one currently being played.
     */
    final boolean isPlayingPlaylist() {
        // matches() on the service's playlist is the test the receivers and controls use to decide
        // whether this screen owns playback.
        return ((this.audioService != null) && (this.playlist != null) && this.playlist
                .matches(this.audioService.getPlaylist()));
    }

    /**
     * Check to see if the device has phone hardware.
     */
    private boolean hasTelephony() {
        TelephonyManager telManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE blocks
        // ringtones.
        return (telManager == null)
                || (telManager
                .getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Construct a sharing intent for the current song.
     */
    private Intent buildShareIntent() {
        String message = "";

        // The message comes from the first source that gives one: the service's now-playing text
        // (not the no_track placeholder), then describeItem on the list's current item when
        // nothing is playing, then the app name. For example, "Song" with a visible URL becomes
        // listening_to("Song") followed by a space and the URL.
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String playingTitle = this.audioService.getNowPlayingText();
            if (playingTitle != null && playingTitle.length() > 0
                    && !playingTitle.equals(this.getString(R.string.no_track))) {
                message = this.getString(R.string.listening_to, playingTitle);
            }
            AudioItem currentStream = this.audioService.getCurrentItem();
            // The stream URL is appended even when no title text was found, and then it forms the
            // whole message.
            if (currentStream != null && currentStream.isUriVisible()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + currentStream.getUrl();
            }
        } else {
            if (this.playlist != null
                    && this.playlist.getCurrentIndex() != -1) {
                message = this.describeItem(this.playlist
                        .getCurrentItem());
            }
        }
        if (message.length() == 0) {
            String appName = ActivityHelper.getThemeName(this,
                    this.themeId);

            message = this.getString(R.string.listening_to, appName);
        }
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return sendIntent;
    }

    /**
     * Set up the ActionBar progress indicator.
     */
    private void showRefreshSpinner() {
        // If the menu item does not exist yet, the request is remembered in progressActive. Once
        // the item is present the flag is cleared, because the spinner is already on.
        if (this.refreshItem != null) {
            this.refreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressActive = false;
        } else {
            this.progressActive = true;
        }
    }

    /**
     * Hide the ActionBar progress indicator.
     */
    final void hideRefreshSpinner() {
        // Clears progressActive too, so a menu built later does not bring back a stale spinner.
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.progressActive = false;
    }

    /**
     * Refresh the UI to reflect the current track's playback state.
     */
    final void refreshPlaybackState() {
        // Only acts while this screen's playlist is the one playing, so another list's progress
        // never shows here.
        if ((this.audioService != null) && this.isPlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is set only when no view is cached; playTrack and onStop clear the
                // cache to force this.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int currentPosition = this.audioService.getPosition();
                // A position of -1 reads as no position and shows 0:00.
                if (currentPosition != -1) {
                    this.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    this.setTimeText("0:00");
                }
                // While playing, the time updater is posted to run once after 1000 ms on the time
                // view.
                if ((this.audioService.isPlaying())
                        && (this.timeCurrentView != null)) {
                    this.timeCurrentView.postDelayed(this.timeUpdater,
                            1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Ask the playlist manager service to save the playlist.
     */
    final void savePlaylist() {
        // Publishes this playlist as the manager's current one before the SAVE request, so the
        // manager saves this list.
        Intent saveIntent = new Intent(
                "com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.action.SAVE",
                null, this, Radio70144_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70144_playlist.json");
        Radio70144_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    /**
     * timeUpdater is posted after one second by refreshPlaybackState while playing.
     * progressUpdater runs the blink runnable: the receivers start it on pause and stop it on
     * play, stop or preparing.
     */
    Runnable timeUpdater = new Radio70144ProgressUpdater(this);
    ProgressHelper progressUpdater = new ProgressHelper(new Radio70144BlinkRunnable(this));

    /**
     * playbackConnection is used for the playback service bind in onStart and playTrack;
     * fallbackConnection is used for the audio cache bind.
     */
    private ServiceConnection playbackConnection = new Radio70144ServiceConnection(this);
    private ServiceConnection fallbackConnection = new Radio70144CacheServiceConnection(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service, resets it and starts at the list's
                // current index, or 0 without a list. The PLAYER_TYPE value matches the one
                // onStart sends when binding.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.reset();
                    Intent serviceIntent = new Intent(
                            this.audioService.getPlayAction(), null, this,
                            this.audioService.getClass());
                    serviceIntent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX",
                            (this.playlist != null ? this.playlist.getCurrentIndex()
                                    : 0));
                    serviceIntent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE",
                            3);
                    this.startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(this.audioService.getPauseAction(),
                            null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only while this list is playing; otherwise
                // they just move the local cursor and redraw the rows to mark the new current
                // item.
                if (this.isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(this.audioService.getPreviousAction(),
                            null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.previous();
                        {
                            BaseAdapter baseAdapter = (BaseAdapter) this
                                    .getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(this.audioService.getNextAction(),
                            null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.advance(AdvanceMode.MANUAL);
                        BaseAdapter baseAdapter = (BaseAdapter) this
                                .getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two modes, starting from getPlaybackMode's view of
                // the current mode.
                if (this.getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                    this.setShuffleMode(
                            PlaylistMode.SHUFFLE,
                            this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(
                            PlaylistMode.SEQUENTIAL,
                            this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. It starts from the
                // stored REPEAT_MODE, not the list's mode, and a missing value counts as OFF.
                SharedPreferences prefs = this.getSharedPreferences(
                        "com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE);
                String stored = (prefs != null ? prefs.getString("REPEAT_MODE", null) : null);
                RepeatMode repeatMode = (stored != null ? RepeatMode.valueOf(stored) : RepeatMode.OFF);
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK,
                                this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS,
                                this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF,
                                this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        // onCreateContextMenu puts the row position in the item id and the action in the group id;
        // an id of -1 or an unknown group falls back to super.
        int position = item.getItemId();
        if (position != -1) {
            result = true;
            position += this.listOffset;
            int group = item.getGroupId();
            switch (group) {
                case 1:
                    if (this.ringtoneEnabled)
                        this.setAsSound(position,
                                RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (this.notificationEnabled)
                        this.setAsSound(position,
                                RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (this.alarmEnabled)
                        this.setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    // Share builds the message for the chosen row with describeItem and falls back
                    // to listening_to with the app name when that is empty.
                    if (this.shareEnabled) {
                        Intent sendIntent = null;
                        if (this.playlist != null) {
                            AudioItem item2 = this.playlist.getItem(position);
                            if (item2 != null) {
                                String message = this.describeItem(item2);
                                if (message.length() == 0) {
                                    String appName = ActivityHelper
                                            .getThemeName(this, this.themeId);

                                    message = this.getString(
                                            R.string.listening_to, appName);
                                }
                                sendIntent = new Intent(
                                        android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent
                                        .putExtra(
                                                android.content.Intent.EXTRA_TEXT,
                                                message);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null)
                            this.startActivity(sendIntent);
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The chosen item is kept as pendingTrack, and the progress dialog's
                            // onPrepareDialog starts the fetch.
                            this.pendingTrack = audioItem;
                            this.showDialog(TRACK_INFO_REQUESTED);
                        }
                    }
                    break;
                case 11:
                    // Downloads skip items that cannot be cached and live streams. A bound cache
                    // service is called directly; otherwise a DOWNLOAD intent starts it. Groups 11
                    // and 12 differ only in the last download argument and the AUTOPLAY extra,
                    // true for 11 and false for 12.
                    if (this.playlist != null) {
                        AudioItem downloadItem = this.playlist
                                .getItem(position);
                        if (downloadItem != null && downloadItem.isCacheable()
                                && !downloadItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(
                                        downloadItem.getUrl(),
                                        false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD",
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra(
                                        "com.mivorio.dev130378.app295280.extra.FROM_URI",
                                        downloadItem.getUrl());
                                cacheIntent.putExtra(
                                        "com.mivorio.dev130378.app295280.extra.AUTOPLAY",
                                        true);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem downloadItem = this.playlist
                                .getItem(position);
                        if (downloadItem != null && downloadItem.isCacheable()
                                && !downloadItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(
                                        downloadItem.getUrl(),
                                        false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD",
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra(
                                        "com.mivorio.dev130378.app295280.extra.FROM_URI",
                                        downloadItem.getUrl());
                                cacheIntent.putExtra(
                                        "com.mivorio.dev130378.app295280.extra.AUTOPLAY",
                                        false);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if ((this.playlist != null)
                            && (this.audioCacheService != null)) {
                        AudioItem cleanupItem = this.playlist
                                .getItem(position);
                        if (cleanupItem != null) {
                            this.audioCacheService
                                    .cancelDownload(cleanupItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(position);
                    break;
                case 15:
                    this.playTrack(position);
                    break;
                case 16:
                    // Pause (16) and stop (17) are sent only when the row is the current track of
                    // the playlist the service is playing.
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean ok = (this.playlist
                                .matches(this.audioService.getPlaylist()) && this.playlist
                                .isCurrent(position));
                        if (ok) {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(
                                    this.audioService.getPauseAction(), null, this,
                                    this.audioService.getClass());
                            this.startService(serviceIntent);
                        }
                    }
                    break;
                case 17:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean ok = (this.playlist
                                .matches(this.audioService.getPlaylist()) && this.playlist
                                .isCurrent(position));
                        if (ok) {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(
                                    this.audioService.getStopAction(), null, this,
                                    this.audioService.getClass());
                            this.startService(serviceIntent);
                        }
                    }
                    break;
                case 18:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean ok = (this.playlist
                                .matches(this.audioService.getPlaylist()) && this.playlist
                                .isCurrent(position));
                        boolean shouldNotifyDataSetChanged = false;
                        // For the current track, the player is released before the cached size is
                        // set to 0. Other rows only get the size set to 0, and that only with a
                        // bound cache service. Rows are redrawn in either case.
                        if (ok) {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releasePlayer();
                            shouldNotifyDataSetChanged = true;
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setSize(
                                        this.playlist.getUri(position),
                                        0);
                            }
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setSize(
                                    this.playlist.getUri(position),
                                    0);
                            shouldNotifyDataSetChanged = true;
                        }
                        if (shouldNotifyDataSetChanged) {
                            BaseAdapter baseAdapter = (BaseAdapter) this
                                    .getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem cacheItem = this.playlist
                                .getItem(position);
                        if (cacheItem != null) {
                            // Deleting the cache calls a bound service directly; otherwise a
                            // DELETE intent starts the service with the URI.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(cacheItem.getUrl());
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev130378.app295280.AudioCache.action.DELETE",
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra(
                                        "com.mivorio.dev130378.app295280.extra.FROM_URI",
                                        cacheItem.getUrl());
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    result = false;
                    break;
            }
        }
        if (!result) {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog.
     */
    private static final int PROGRESS_REQUESTED = 0;
    private static final int TRACK_INFO_REQUESTED = 3;
    private static final int TRACK_INFO_ID = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Becomes true when a track info fetch was pending before recreation; that forces
        // loadPlaylist to use a max age of 0.
        boolean readyPending = false;
        String message;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) this
                .findViewById(R.id.music_controls);

        if (stub != null) {
            // Inflates the radio controls into the stub; setInflatedId(-1) keeps the inflated root
            // without a specific id.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // If the colour string will not parse, the title keeps its layout colour.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // If custom color string is invalid, guess we'll
                        // not use that color.
                    }
                }
            }
        }
        // Each control button sends its clicks to onClick, which tells them apart by view id.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false,
                    homeUpPolicy.shouldUseHomeAsUp(this,
                            "list"));
            ActivityHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView listView = this.getListView();

        this.registerForContextMenu(listView);

        View frostingView = this
                .findViewById(R.id.background_frosting);

        if (frostingView != null) {
            // ARGB colour with alpha 0x7F, about half opacity, over dark grey.
            frostingView.setBackgroundColor(0x7F333333);
        }
        // The keys here mirror the ones written in onSaveInstanceState, so both must change
        // together.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            this.lastFailedUrl = savedInstanceState.getString("LastBad7Html");

            message = "got mLastBad7Html: " + this.lastFailedUrl;

            this.pendingTrack = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (this.pendingTrack != null) {
                readyPending = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.pendingSelectionRestore = false;

        // While the manager is idle, an expandable playlist is loaded through it, with max age 0
        // when track info was showing or pending and one day otherwise. Any other playlist is
        // built directly from the four resource arrays and bound at once.
        if (!Radio70144_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio70144_track_types, R.array.Radio70144_track_files);

            if (this.playlistExpandable) {
                this.needRefreshAction = true;

                loadPlaylist(this.showingTrackInfo || readyPending ? 0
                        : DateUtils.DAY_IN_MILLIS);
            } else {
                this.playlist = new PlaylistBuilder(this)
                        .setId("Radio70144/radio_playlist_295280_130378_70144")
                        .withResources(this, R.array.Radio70144_track_files,
                                R.array.Radio70144_track_titles,
                                R.array.Radio70144_track_descriptions,
                                R.array.Radio70144_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaybackMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName()).build();
                this.bindList(listView);
            }
        } else {
            // While the manager is busy, a fresh start works out expandability itself, while
            // recreation keeps the restored value. The spinner shows if an expansion is running,
            // and the result broadcast fills the list.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio70144_track_types, R.array.Radio70144_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio70144_PlaylistManager.isExpanding(this)) {
                this.showRefreshSpinner();
            }
        }
        // Volume keys then adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this,
                (LinearLayout) this.findViewById(R.id.contentLayout));
        AdHelper.init(this);

        // Remember the display rotation at creation.
        Display display = ((WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are added with the raw list position as their id, the same position
        // onContextItemSelected adds listOffset to.
        AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = menuInfo2.position + this.listOffset;
        if (this.playlist != null) {
            // An invalid position adds no items and no header.
            if (this.playlist.isValidIndex(position)) {
                AudioItem audioItem = this.playlist.getItem(position);

                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(6,
                            menuInfo2.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (this.ringtoneEnabled
                        && this.hasTelephony())
                    menu.add(1, menuInfo2.position, 0,
                            R.string.audio_context_menu_ringtone);
                if (this.notificationEnabled)
                    menu.add(2, menuInfo2.position, 0,
                            R.string.audio_context_menu_notification_sound);
                if (this.alarmEnabled)
                    menu.add(3, menuInfo2.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                if (this.shareEnabled)
                    menu.add(4, menuInfo2.position, 0,
                            R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case PROGRESS_REQUESTED:
                result = DialogFactory.create(this);
                break;
            case TRACK_INFO_ID:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
                // time the dialog is shown.
                this.trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                AlertDialog infoDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                        .setOnCancelListener(new InfoCancelListener(this))
                        .create();

                result = infoDialog;
                break;
            case TRACK_INFO_REQUESTED:
                ProgressDialog progressDialog;
                // Indeterminate progress dialog shown while info loads; cancelling it goes to
                // ProgressCancelListener.
                result = progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this
                        .getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            // While shareAvailable is false the share action is removed; otherwise its provider
            // gets the share intent built now.
            if (this.shareAvailable) {
                if (shareMenuItem != null) {
                    ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem
                            .getActionProvider();

                    if (shareProvider != null) {
                        shareProvider.setShareHistoryFileName("share_history.xml");
                        shareProvider.setShareIntent(this.buildShareIntent());
                    }
                }
            } else {
                menu.removeItem(R.id.share);
            }
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set, and a spinner requested
        // before the menu existed is switched on now.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressActive) {
                this.showRefreshSpinner();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService localPlaybackService = this.audioService;

        // cancel(true) may interrupt the running loader; the references are then dropped with the
        // service.
        if (this.pendingLoader != null) {
            this.pendingLoader.cancel(true);
            this.pendingLoader = null;
        }
        this.pendingTrack = null;
        this.audioService = null;
        // Clears both image and background drawables so the destroyed view no longer holds them.
        if (this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored.
        int trackIndex = position + this.listOffset;
        if (trackIndex >= 0) {
            this.playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass());
                    this.startService(serviceIntent);
                }
                result = true;
                break;
            // The scroll position is saved before expanding, so bindList can restore it when the
            // expanded list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();

                this.startActivity(shareIntent);
                result = true;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists; otherwise they pass
                // to ActivityHelper and then super.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService currentService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                break;
        }
        // Items not handled here go first to ActivityHelper and then to the superclass.
        if (!result) {
            result = ActivityHelper.handleOptionsItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // The scroll position is saved on every pause, which also covers rotation.
        this.saveListPosition();
        this.configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_ID) {
            // Fills the info dialog from the stored strings. Artist, album, year, shoutcast and
            // description each show their heading, separator line and text only when non-empty,
            // and are hidden otherwise.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView
                        .findViewById(R.id.title_text);
                if (titleView != null) {
                    if ((this.trackInfoTitle != null)
                            && (this.trackInfoTitle.length() > 0)) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        // An empty or null title shows the track_has_no_title text.
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistView = (TextView) this.trackInfoView
                        .findViewById(R.id.artist_text);
                if ((this.trackInfoArtist != null)
                        && (this.trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(this.trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView
                        .findViewById(R.id.album_line);
                TextView albumView = (TextView) this.trackInfoView
                        .findViewById(R.id.album_text);
                if ((this.trackInfoAlbum != null)
                        && (this.trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(this.trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView
                        .findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView
                        .findViewById(R.id.year_line);
                TextView yearView = (TextView) this.trackInfoView
                        .findViewById(R.id.year_text);
                if ((this.trackInfoYear != null)
                        && (this.trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(this.trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) this.trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if ((this.trackInfoShoutcast != null)
                        && (this.trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(this.trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionView = (TextView) this.trackInfoView
                        .findViewById(R.id.description_text);
                if ((this.trackInfoDescription != null)
                        && (this.trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(this.trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) this.trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after layout has measured the new
                            // description.
                            scrollView.post(new ScrollToEnd(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_REQUESTED) {
            // Runs each time the progress dialog is shown, including when a restored pendingTrack
            // reopens it after recreation.
            AudioItem item = this.pendingTrack;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // A live stream fetches stream metadata unless its URL equals lastFailedUrl,
                    // which gets empty metadata at once.
                    if (this.isNewUrl(item.getUrl())) {
                        this.pendingTrack = item;
                        UrlCallback callback = new UrlCallback(this,
                                item);
                        MetadataTask metadataLoader = new MetadataTask(callback);
                        this.pendingLoader = metadataLoader;
                        metadataLoader.execute(item.getUrl());
                    } else {
                        this.postTrackInfo(item,
                                StreamMetadata.empty());
                    }
                } else {
                    this.pendingTrack = item;
                    ItemCallback callback = new ItemCallback(this,
                            item);
                    if (item.isAsset()) {
                        AssetLoadTask asset = new AssetLoadTask(
                                callback);
                        this.pendingLoader = asset;
                        try {
                            String uri = item.getUrl();
                            // A packaged asset is opened relative to the playlist folder when
                            // there is one: folder "tracks" and URL "a.mp3" open "tracks/a.mp3".
                            String location = playlist == null ? null : playlist
                                    .getFolder();

                            if ((location != null)
                                    && !"".equals(location)) {
                                uri = location
                                        + "/"
                                        + uri;
                            }
                            AssetManager assets = this
                                    .getAssets();
                            AssetFileDescriptor fd = assets
                                    .openFd(uri);

                            asset.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.pendingLoader = null;
                            this.pendingTrack = null;
                            if (this.uiHandler != null)
                                this.uiHandler.post(new ErrorCallback(
                                        this, item));
                        }
                    } else {
                        // Items that are neither assets nor live streams load by URL.
                        UrlLoadTask url = new UrlLoadTask(callback);

                        this.pendingLoader = url;
                        url.execute(item.getUrl());
                    }
                }
            } else {
                // With no pending item, the no-item callback is posted instead.
                if (this.uiHandler != null)
                    this.uiHandler.post(new NoItemCallback(this));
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
        // On restart an expandable list is re-expanded if the manager reports EXPANDED, or
        // reloaded with a one-day max age if it reports SAVED.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio70144_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        // The list state is applied in onResume, when the list view holds its data, and then
        // cleared so it is applied only once.
        this.listState = savedState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the pause and stop now happening come from a configuration change; onPause
        // sets it back to false.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        // The list state is also kept in the field.
        this.listState = this.getListView().onSaveInstanceState();
        out.putParcelable("listState", this.listState);
        if (this.pendingTrack != null) {
            out.putParcelable("GettingTrackInfo", (Parcelable) this.pendingTrack);
        }
        out.putString("LastBad7Html", this.lastFailedUrl);
        out.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog scroll offset is stored only while the info dialog is showing and its scroll
        // view exists.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                out.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        out.putString("TrackInfoTitle", this.trackInfoTitle);
        out.putString("TrackInfoAlbum", this.trackInfoAlbum);
        out.putString("TrackInfoArtist", this.trackInfoArtist);
        out.putString("TrackInfoYear", this.trackInfoYear);
        out.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        out.putString("TrackInfoDescription", this.trackInfoDescription);
        out.putBoolean("StartProgressWhenActionReady", this.progressActive);
        out.putBoolean("NeedRefreshAction", this.needRefreshAction);
        out.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        out.putString("StatusText", this.statusText);
    }

    /**
     * Bind the playback service and register the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActivityHelper.applyTheme(this, this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayMode(this);
        // The playback service is bound only if it is neither bound nor already requested, so a
        // repeated start while a bind is pending does not bind twice.
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            Intent bindIntent = new Intent(
                    "com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE",
                    3);

            this.bindService(bindIntent, this.playbackConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, and the result decides whether onStop unbinds
        // it.
        this.cacheBound = this.bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class),
                this.fallbackConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is registered only when its field is null; onStop unregisters and nulls
        // all three, so each start and stop pair registers once.
        if (this.audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter(
                    "com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");

            audioFilter.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new Radio70144$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, audioFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");

            ringtoneFilter.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio70144$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter(
                    "com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_LOADED");

            audioFilter.addAction("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            audioFilter.addAction("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_SAVED");
            audioFilter.addAction("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            audioFilter.addAction("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Radio70144$PlaylistManagerReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, audioFilter);
            }
        }

        // Brings the controls in line with the service if it is already connected.
        this.refreshPlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (this.playlistExpandable
                && !Radio70144_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        // Unbinding clears both bind flags so the next onStart binds again.
        if (this.serviceBound) {
            this.unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.fallbackConnection);
            this.cacheBound = false;
            this.audioCacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again and the spinner does not
        // outlive the visible screen.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
