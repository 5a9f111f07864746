/*
 * Handles LOAD, EXPAND and SAVE requests for a playlist one after another on the IntentService
 * worker thread, picking the branch from the intent's action. A load goes through PlaylistStore,
 * which rejects files older than a maximum age and keeps a fresh result as the static current
 * playlist. An expand rebuilds that playlist with PlaylistBuilder from string-array resources and
 * may then save it, and a save writes the current playlist to a file. Every step writes a
 * PlaylistStatus to a field and to shared preferences, which the static helpers read, and
 * announces its result by broadcast. A CANCEL is handled as soon as it arrives in onStartCommand,
 * flagging the active store or builder and stopping the service.
 */
package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio70143_PlaylistManager extends IntentService {

    /**
     * Reassigned by every load and save. It is volatile because the main thread reads it in
     * onStartCommand and onDestroy while the worker thread writes it.
     */
    private volatile PlaylistStore loader;
    /**
     * Assigned by each EXPAND and kept afterwards, so a later LOAD also treats a cancelled earlier
     * builder as a cancel.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Only onStartCommand sets this, and nothing here resets it, so once a CANCEL arrives every
     * later LOAD and EXPAND in this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Holds the most recent status. The error and PLAYLIST_NOT_LOADED broadcasts copy it, so it
     * has to be updated before they are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static and so common to all instances in the process, surviving the service's destruction.
     * EXPAND and SAVE read whatever was last put here, for example by a LOAD or EXPAND that
     * succeeded.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Radio70143_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio70143_PlaylistManager");
    }

    /**
     * Gives null for a stale file, a missing file, an I/O error, or a store that reports cancel or
     * failure. The stored status says which; a reported failure gives ERROR_LOADING, and in the
     * cancel case no status is written here and LOADING remains.
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeInMilliseconds) {
        loader = new PlaylistStore();
        Playlist playlist = null;
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        if (loader != null) {
            try {
                long lastLoad = 0;
                long ageInMilliseconds = 0;

                // Read before the load starts, so the age is measured from the start of the
                // request, not from after the file is read.
                long currentTimeInMilliseconds = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    lastLoad = loader.timestamp;

                    ageInMilliseconds = currentTimeInMilliseconds - lastLoad;

                    // Files older than the maximum age are only reported as stale, not loaded
                    if (maxFileAgeInMilliseconds > 0 && (ageInMilliseconds < 0 || ageInMilliseconds > maxFileAgeInMilliseconds) ) {
                        // A max age of zero or less disables the check. A timestamp in the future
                        // gives a negative age and is also stale. With now 5000, timestamp 1000
                        // and max 3000, the age is 4000, so the result is STALE.
                        result = PlaylistStatus.STALE;
                        setStatus(result);
                    } else {
                        // Load the playlist
                        playlist = loader.getPlaylist(this);
                        result = PlaylistStatus.FRESH;
                        setStatus(result);
                    }
                } else if (!loader.isCancelled()) {
                    result = PlaylistStatus.ERROR_LOADING;
                    setStatus(result);
                }
            } catch (FileNotFoundException e) {
                result = PlaylistStatus.NOT_FOUND;
                setStatus(result);
            } catch (IOException e) {
                e.printStackTrace();
                result = PlaylistStatus.ERROR_LOADING;
                setStatus(result);
            }

        }
        return playlist;
    }

    /**
     * Gives the status last saved by setStatus, using the same file name and key, so callers
     * outside the worker thread can check progress. It returns UNKNOWN if no status was ever
     * saved. The saved value is an enum name, which valueOf turns back into the constant.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final String PREF_FILE = "com.mivorio.dev130378.app295280.Radio70143.PlaylistManager";
        PlaylistStatus default_status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            result = PlaylistStatus.valueOf(pref.getString("STATUS", default_status.name()));
        }
        return result;
    }


    /**
     * Saves through a fresh PlaylistStore. Success gives SAVED and a PLAYLIST_SAVED broadcast. A
     * null playlist, a null or empty filename, or an IOException gives ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {

            setStatus(PlaylistStatus.SAVING);

            // Kept in loader so a CANCEL or onDestroy can see the store while it writes. onDestroy
            // does not cancel it while the status is SAVING.
            loader = new PlaylistStore(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);

                    // Updated before broadcasting, so a receiver checking getStoredStatus finds
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast an intent to notify any listeners that playlist has been saved.
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(i);

                } catch (IOException e) {  // Error writing the playlist file.
                    e.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    // Keeps the current status of the "service" in memory and in the shared preferences
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Has to equal the file name used by getStoredStatus, or the static helpers would read a
        // different file.
        final String PREF_FILE = "com.mivorio.dev130378.app295280.Radio70143.PlaylistManager";

        SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit completes the write before returning, so the status is in place before
                // the next broadcast goes out.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the status field at send time, which is why each caller sets
     * the error status first. FILENAME and PLAYLIST_ID are attached only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast an intent to notify any listeners that a playlist operation has failed.
        Intent i = new Intent();
        i.setAction("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(i);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
    }
    /**
     * Both isLoading and isSaving accept EXPANDING, so while an expand runs both return true.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // Skips the store while a save is in progress. A load that is running or pending is marked
        // CANCELLED before the service is torn down.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD takes the FILENAME extra and an optional MAX_AGE_MILLISECS, which defaults to
            // 86400000 ms, or 24 hours.
            if ("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.action.LOAD".equals(action)) {
                // Set first, so the status reads as loading throughout, even when the filename
                // check below fails.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
                final long max_file_age = intent.getLongExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, max_file_age);

                    // Cancel takes priority over the result. The service flag, this load's store,
                    // or a builder left from a previous expand each turn the outcome into
                    // CANCELLED_LOADING, even when a playlist was returned.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Broadcast an intent to notify any listeners that playlist load operation completed successfully.
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers that call getCurrentPlaylist
                            // see the loaded playlist.
                            setCurrentPlaylist(playlist);
                            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        } else {
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, for example STALE, NOT_FOUND
                            // or ERROR_LOADING, which tells receivers why no playlist came back.
                            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
                            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    }
                }
            } else if ("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on the current playlist and on four string-array resource ids given
                // as extras.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);

                } else {
                    String currentPlaylistId = currentPlaylist.getId();

                    // Each missing id defaults to 0. Every one must refer to a string array,
                    // because each is passed to getStringArray.
                    int files = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String saveFilename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");

                    boolean save = false;
                    // A missing filename gives null, which passes this check because
                    // "".equals(null) is false. It then fails in savePlaylist with ERROR_SAVING.
                    // Only an empty string disables the save.
                    if (!"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) ) {
                        save = true;
                    }

                    // If the cancel came in before this point, nothing is built. Because cancelled
                    // is true, the final else-if below does not broadcast a second error.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, currentPlaylist.getId());
                    } else {

                        if (currentPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {

                                expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getTitle());
                                if (expander != null) {

                                    String[] audioFiles = res.getStringArray(files);
                                    String[] audioTitles = res.getStringArray(titles);
                                    String[] audioDescriptions = res.getStringArray(descriptions);
                                    String[] audioTrackTypes = res.getStringArray(track_types);

                                    // The built playlist copies the current one's id, title,
                                    // description, author, image and tracks, and passes the four
                                    // resource arrays to addTracks.
                                    playlist = expander.withDescription(currentPlaylist.getDescription())
                                            .withAuthor(currentPlaylist.getAuthor())
                                            .withImage(currentPlaylist.getImage())
                                            .withTracks(currentPlaylist.getTracks())
                                            .addTracks(audioFiles, audioTitles, audioDescriptions, audioTrackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // A builder cancelled while building takes precedence over any playlist it
                    // returned, and the error carries the original playlist id.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, currentPlaylistId);
                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast an intent to notify any listeners that playlist has expanded.
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlist);
                        i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(i);

                        // The save runs after the EXPANDED broadcast, so listeners get EXPANDED
                        // before SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, saveFilename);
                        }
                    } else if (!cancelled) {  // error expanding the playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, currentPlaylistId);
                    }
                }

            } else if ("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE stores the current static playlist under the FILENAME extra. savePlaylist
                // then sets SAVING again, or ERROR_SAVING when the playlist or filename is
                // missing.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
            }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Called on the main thread as each intent arrives and before it is queued, so a CANCEL
        // can affect work the worker thread is doing now. When the queued CANCEL later reaches
        // onHandleIntent, it does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stopping triggers onDestroy, which cancels any store or builder still running or
                // pending.
                stopSelf();
            }
        }
        // The intent is still handed to IntentService so it is queued, CANCEL included.
        return super.onStartCommand(intent,flags,startId);
    }
}
