/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent's action string. LOAD reads a file through PlaylistStore and,
 * when it is fresh enough, keeps it as the static current playlist. EXPAND rebuilds that current
 * playlist with PlaylistBuilder from four string-array resources and can then save it, and SAVE
 * writes the current playlist to a file. Each step records a PlaylistStatus in memory and in
 * shared preferences, where the static getStoredStatus and is* helpers read it, and each outcome
 * is announced by a broadcast. CANCEL is acted on in onStartCommand on the main thread, where it
 * flags the running store or builder and stops the service.
 */
package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio70142_PlaylistManager extends IntentService {

    /**
     * Replaced by each load or save. It is volatile because onStartCommand and onDestroy read it
     * on the main thread while the worker thread assigns it.
     */
    private volatile PlaylistStore loader;
    /**
     * Set by each EXPAND and left in place afterwards, so later LOAD requests also check whether
     * this builder was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared here, so for the rest of this
     * service instance later LOAD and EXPAND requests report a cancel.
     */
    private volatile boolean cancelled;

    /**
     * Last status passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED intent read it,
     * so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it is shared by every instance in the process and outlives a destroyed service.
     * EXPAND and SAVE work on whatever was last stored here, such as by a successful LOAD or
     * EXPAND.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Radio70142_PlaylistManager() {
        // The name is handed to IntentService, which uses it for its worker thread.
        super("Radio70142_PlaylistManager");
    }

    /**
     * Returns null whenever no playlist was read: stale, not found, I/O error, or the store
     * reporting cancel or failure. The status written tells which, except for cancel, where the
     * caller's LOADING stays in place.
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeInMilliseconds) {
        loader = new PlaylistStore();
        Playlist playlist = null;
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        if (loader != null) {
            try {
                long lastLoad = 0;
                long ageInMilliseconds = 0;

                // Taken before the load, so the age is measured from when the request started
                // rather than from after the file was read.
                long currentTimeInMilliseconds = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    lastLoad = loader.timestamp;

                    ageInMilliseconds = currentTimeInMilliseconds - lastLoad;

                    // Files older than the maximum age are only reported as stale, not loaded
                    if (maxFileAgeInMilliseconds > 0 && (ageInMilliseconds < 0 || ageInMilliseconds > maxFileAgeInMilliseconds) ) {
                        // A non-positive max age turns the check off. A negative age, meaning a
                        // timestamp later than now, also counts as stale. For example, with now
                        // 1000, timestamp 400 and max 500, the age is 600, which is over 500, so
                        // the file is stale.
                        result = PlaylistStatus.STALE;
                        setStatus(result);
                    } else {
                        // Load the playlist
                        playlist = loader.getPlaylist(this);
                        result = PlaylistStatus.FRESH;
                        setStatus(result);
                    }
                } else if (loader.isFailed()) {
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
     * Reads the status that setStatus wrote, from the same preference file and key, so any
     * component with a context can poll it. It returns UNKNOWN when no status has been stored yet.
     * setStatus stores enum names, which valueOf maps back.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final String PREF_FILE = "com.mivorio.dev130378.app295280.Radio70142.PlaylistManager";
        PlaylistStatus default_status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            result = PlaylistStatus.valueOf(pref.getString("STATUS", default_status.name()));
        }
        return result;
    }


    /**
     * Writes a playlist through a new PlaylistStore. It reports SAVED with a PLAYLIST_SAVED
     * broadcast, or ERROR_SAVING with an error broadcast when the playlist or filename is missing
     * or the write throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {

            setStatus(PlaylistStatus.SAVING);

            // Replaces loader so a CANCEL or onDestroy can reach the store doing the write.
            // onDestroy leaves it alone while the status is SAVING.
            loader = new PlaylistStore(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);

                    // Set before the broadcast so a receiver that polls getStoredStatus already
                    // sees SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast an intent to notify any listeners that playlist has been saved.
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_SAVED");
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

        // Must match the file name in getStoredStatus, or the static readers will not see this
        // status.
        final String PREF_FILE = "com.mivorio.dev130378.app295280.Radio70142.PlaylistManager";

        SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously on the calling thread, so the status is stored
                // before any broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers set the failing status first. The
     * FILENAME and PLAYLIST_ID extras are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast an intent to notify any listeners that a playlist operation has failed.
        Intent i = new Intent();
        i.setAction("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.ERROR");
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
     * EXPANDING counts as both loading and saving in these helpers, so during an expand isLoading
     * and isSaving are both true.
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

        // A store that is writing a save is left alone. Only a load that is running or pending is
        // marked cancelled before the service goes away.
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
            // LOAD reads the FILENAME and MAX_AGE_MILLISECS extras. The default age of 86400000 ms
            // is 24 hours.
            if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.action.LOAD".equals(action)) {
                // Written before any check, so the is* helpers report loading for the whole
                // request, including the failure paths below.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");
                final long max_file_age = intent.getLongExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, max_file_age);

                    // Cancel is checked before the result. The service-wide flag, the store used
                    // for this load and any builder left from an earlier expand all count. Any of
                    // them makes the outcome CANCELLED_LOADING, even if a playlist was read.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Broadcast an intent to notify any listeners that playlist load operation completed successfully.
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before sendBroadcast so a receiver that calls
                            // getCurrentPlaylist gets the new playlist.
                            setCurrentPlaylist(playlist);
                            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        } else {
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylist set, such as STALE,
                            // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
                            // loaded.
                            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS", status.name());
                            i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    }
                }
            } else if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND needs a current playlist from an earlier request and four string-array
                // resource ids in the extras.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);

                } else {
                    String currentPlaylistId = currentPlaylist.getId();

                    // Absent resource ids default to 0. All four must name string arrays, since
                    // each is read with getStringArray below.
                    int files = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types = intent.getIntExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String saveFilename = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME");

                    boolean save = false;
                    // A null filename passes this test, because "".equals(null) is false, and
                    // savePlaylist then rejects it with ERROR_SAVING. Only an empty filename turns
                    // saving off.
                    if (!"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) ) {
                        save = true;
                    }

                    // A CANCEL that arrived before this point skips the build. The later else-if
                    // on !cancelled then keeps a second error broadcast from going out.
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

                                    // The new playlist takes the current one's id, title,
                                    // description, author, image and tracks, and addTracks is
                                    // given the four resource arrays.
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

                    // A builder cancelled during build wins over a built playlist and reports
                    // CANCELLED_EXPANDING with the original id.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, currentPlaylistId);
                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast an intent to notify any listeners that playlist has expanded.
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlist);
                        i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(i);

                        // Saving happens after the EXPANDED broadcast, so listeners see EXPANDED
                        // first and then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, saveFilename);
                        }
                    } else if (!cancelled) {  // error expanding the playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, currentPlaylistId);
                    }
                }

            } else if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the current static playlist to the FILENAME extra. savePlaylist sets
                // SAVING again, or ERROR_SAVING when either one is missing.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
            }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread when an intent arrives, before it is queued for the worker, so a
        // CANCEL can reach a load or expand that is still running. The queued CANCEL itself then
        // does nothing in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stopping the service leads to onDestroy, which cancels a store or builder that
                // is still running or pending.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on so that IntentService queues it.
        return super.onStartCommand(intent,flags,startId);
    }
}
