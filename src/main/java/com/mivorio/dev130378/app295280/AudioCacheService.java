/*
 * Keeps an in-memory map of audio items keyed by URI and drives the background work that
 * downloads, deletes, saves and loads them. Commands arrive as start intents or as direct method
 * calls; each job is handed to FileDownloader, AudioCacheSaver, AudioCacheLoader or a background
 * task. Results come back as broadcasts caught by the three receivers registered in onCreate,
 * which update the shared fields currentFile, pendingFile, loadingFile, savingFile and cache. The
 * service re-announces each outcome as its own AudioCache broadcasts, and a switch through
 * requestCache saves the current file before loading the next.
 */
package com.mivorio.dev130378.app295280;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
	/**
	 * Name of the file whose contents are in cache; in this code it is set only when a load
	 * completes, so it stays empty until then.
	 */
	String currentFile = "";
	/**
	 * A file requested while another is current; it is loaded once the save of currentFile reports
	 * back, then reset to "".
	 */
	String pendingFile = "";
	boolean saving;
	boolean loading;
	/**
	 * savingFile and loadingFile name the job in flight: the receivers ignore results for any
	 * other name, and saveCache and loadCache refuse to restart the same name.
	 */
	String savingFile;
	String loadingFile;
	CacheListener listener;
	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent arg0) {
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// NetworkChecker gets the application context here, before download relies on its
		// isAvailable check.
		NetworkChecker.context = getApplicationContext();
		// The cache is replaced only when it is missing or is AudioCacheMap.EMPTY, so a map that
		// already holds entries is kept.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		
		cache.setListener(new ServiceCacheListener(this));
		
		// The null checks keep a receiver from being registered twice; saving and loading state is
		// reset only when its receiver is freshly registered.
		if (downloaderReceiver == null) {
			IntentFilter downloadingFilter = new IntentFilter("com.mivorio.dev130378.app295280.FileDownloader.broadcast.DOWNLOADED");
			downloadingFilter.addAction("com.mivorio.dev130378.app295280.FileDownloader.broadcast.DOWNLOADING");
			downloadingFilter.addAction("com.mivorio.dev130378.app295280.FileDownloader.broadcast.CANCELLED");
			downloadingFilter.addAction("com.mivorio.dev130378.app295280.FileDownloader.broadcast.ERROR");
			downloadingFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, downloadingFilter);
			}
		}

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev130378.app295280.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev130378.app295280.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFile = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev130378.app295280.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev130378.app295280.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}

	}

	/**
	 * From API 33 (TIRAMISU) receivers are registered with RECEIVER_NOT_EXPORTED so broadcasts
	 * from other apps do not reach them; older releases lack that flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered before cache is nulled below, so no late broadcast reaches a
		// receiver that reads service.cache after it is gone.
		if (downloaderReceiver != null) {
			this.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			this.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}

		if (loaderReceiver != null) {
			this.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}

		// Runs while cache is still set, since saveCache does nothing once it is null, and after
		// savingFile was reset so the save is not skipped as a repeat. An empty currentFile skips
		// the save, and its result is no longer heard here because the saver receiver is gone.
		saveCache(currentFile);

		if (cache != null) {
			cache.setListener(null);
		}

		// From here on, every delegating store method returns its default (false, "", NONE or an
		// empty item) instead of touching a map.
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent and its action must be non-null, since both are dereferenced; START and
		// SET_ITEM are accepted but do nothing here.
		final String action = intent.getAction();
		if (action.equals("com.mivorio.dev130378.app295280.AudioCache.action.START")) {
		} else if (action.equals("com.mivorio.dev130378.app295280.AudioCache.action.SAVE_CACHE")) {
			String file = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
			// A missing or empty FILENAME falls back to the default cache file name, for both save
			// and load.
			if (file == null || file.length() == 0)
				file = "com.mivorio.dev130378.app295280_cache.dat";
			saveCache(file);
		} else if (action.equals("com.mivorio.dev130378.app295280.AudioCache.action.LOAD_CACHE")) {
			String file = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
			if (file == null || file.length() == 0)
				file = "com.mivorio.dev130378.app295280_cache.dat";
			// LOAD_CACHE loads directly without first saving currentFile, unlike requestCache.
			loadCache(file);
		} else if (action.equals("com.mivorio.dev130378.app295280.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev130378.app295280.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);

			download(uri, overwrite, autoplay);
		} else if (action.equals("com.mivorio.dev130378.app295280.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FROM_URI");
			deleteCache(uri);
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// redeliver this command.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}

	/**
	 * Starts as a fresh map; onCreate keeps it unless it is null or AudioCacheMap.EMPTY, and
	 * onDestroy nulls it.
	 */
	AudioCacheStore cache = new AudioCacheMap();

	@Override
	public final boolean isKnown(String uri) {
		// Each store method below forwards to cache and falls back to a neutral value once
		// onDestroy has nulled it.
		if (cache != null) {
			return cache.isKnown(uri);
		}
		return false;
	}

	@Override
	public final CacheItem getItem(String uri) {
		if (cache != null) {
			return cache.getItem(uri);
		}
		return CacheItem.empty();
	}

	/**
	 * Returns the cache status for a track, or NONE if there is no cache
	 * 
	 * @param uri
	 *            Track URI
	 * @return Cache status
	 */
	@Override
	public final CacheStatus getStatus(String uri) {
		if (cache != null) {
			return cache.getStatus(uri);
		}

		return CacheStatus.NONE;
	}

	@Override
	public final void setSize(String uri, int size) {
		if (cache != null) {
			cache.setSize(uri, size);
		}
	}

	@Override
	public final void setStatus(String uri, CacheStatus status) {
		if (cache != null) {
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setSizeAndStatus(String uri, int size, CacheStatus status) {
		if (cache != null) {
			cache.setSizeAndStatus(uri, size, status);
		}
	}

	@Override
	public final void setPath(String uri, String path) {
		if (cache != null) {
			cache.setPath(uri, path);
		}
	}

	@Override
	public final void setDownloaded(String uri, boolean downloaded) {
		if (cache != null) {
			cache.setDownloaded(uri, downloaded);
		}
	}

	/**
	 * Returns the file path for a cached uri, or an empty string if there is no cache
	 * 
	 * @param uri
	 *            of item to get path for
	 * @return String representation of path
	 */
	@Override
	public final String getPath(String uri) {
		if (cache != null) {
			return cache.getPath(uri);
		}
		return "";
	}

	@Override
	public final String getTempPath(String uri) {
		if (cache != null) {
			return cache.getTempPath(uri);
		}
		return "";
	}

	@Override
	public final String getNewPath(String uri) {
		if (cache != null) {
			return cache.getNewPath(uri);
		}
		return "";
	}

	@Override
	public final String getDirectory() {
		if (cache != null) {
			return cache.getDirectory();
		}
		return "";
	}

	@Override
	public final boolean isCached(String key) {
		if (cache != null) {
			return cache.isCached(key);
		}
		return false;
	}

	/**
	 * Sends an ERROR broadcast whose FILE extra is empty, so receivers cannot tell which file
	 * failed.
	 */
	final void broadcastError() {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FILE", "");
		this.sendBroadcast(i);
	}

	/**
	 * Uses the same ERROR action as broadcastError but carries the URI in FILE and the text in a
	 * separate ERROR_MESSAGE extra.
	 */
	final void broadcastErrorMessage(String uri, String message) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE", message);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FILE", uri);
		this.sendBroadcast(i);
	}

	/**
	 * The given string goes into FILE; the downloader receiver passes an error message here.
	 */
	final void broadcastFileError(String file) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FILE", file);
		this.sendBroadcast(i);
	}

	final void broadcastDownloading(String uri, String file) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", uri);
		i.putExtra("com.mivorio.dev130378.app295280.extra.TO_PATH", file);
		this.sendBroadcast(i);
	}

	final void broadcastDownloaded(String uri, String path, boolean autoplay) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", uri);
		i.putExtra("com.mivorio.dev130378.app295280.extra.TO_PATH", path);
		i.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", autoplay);
		this.sendBroadcast(i);
	}

	final void broadcastDeleted(String uri, String path) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", uri);
		i.putExtra("com.mivorio.dev130378.app295280.extra.TO_PATH", path);
		this.sendBroadcast(i);

	}

	@Override
	public final void setListener(CacheListener listener) {
		// Stored on the service only; the cache map's own listener is set in onCreate and by the
		// loader receiver.
		this.listener = listener;
	}

	final void loadCache(String file) {
		// Needs a non-empty name and a live cache, and skips the call when this same file is
		// already loading, so a repeat request while that load runs is dropped.
		if (file != null && file.length() > 0 && cache != null && !file.equals(this.loadingFile)) {
			Intent i = new Intent(this, AudioCacheLoader.class);
			i.putExtra("com.mivorio.dev130378.app295280.extra.FILENAME", file);
			// loadingFile is set before the loader starts so the loader receiver can match the
			// result; a later loadCache for another file overwrites it, and the first file's
			// result is then ignored.
			loading = true;
			this.loadingFile = file;

			startService(i);
			// A load started from any caller also clears a matching pending request, so the saver
			// receiver does not start it again.
			if (file.equals(this.pendingFile)) {
				this.pendingFile = "";
			}
		}
	}

	private void saveCache(String file) {
		// Same guard shape as loadCache, keyed on savingFile.
		if (file != null && file.length() > 0 && cache != null && !file.equals(this.savingFile)) {
			Intent i = new Intent(this, AudioCacheSaver.class);

			// The cache is sent to the saver as a parcelable extra, which needs it to be an
			// AudioCacheMap; the cast throws for any other AudioCacheStore.
			i.putExtra("com.mivorio.dev130378.app295280.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			i.putExtra("com.mivorio.dev130378.app295280.extra.FILENAME", file);
			saving = true;
			this.savingFile = file;

			startService(i);
		}
	}

	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * Requests that the specified cache should be loaded into memory.
	 * 
	 * @param file
	 *            File path of cache to be loaded
	 */
	public final void requestCache(String file) {
		if (file == null || file.length() == 0)
			return;
		// With no current file the load starts at once. Otherwise a different file is parked in
		// pendingFile and currentFile is saved first; the saver receiver then loads it. Example:
		// currentFile "a.dat", request "b.dat" gives pendingFile "b.dat" and a save of "a.dat",
		// then loadCache("b.dat") on SAVED. Requesting the current file only drops any pending
		// request.
		if (currentFile == null || currentFile.length() == 0) {
			loadCache(file);
		} else {
			if (!file.equals(currentFile)) {
				pendingFile = file;
				saveCache(currentFile);
			} else {
				pendingFile = "";
			}
		}
	}

	final void broadcastCancelled(String file) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FILENAME", file);
		this.sendBroadcast(i);
	}

	final void broadcastLoaded(String file) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FILENAME", file);
		this.sendBroadcast(i);
	}

	final void broadcastSaved(String file) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FILENAME", file);
		this.sendBroadcast(i);
	}

	final void broadcastStatusChange(String uri, CacheStatus status) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name string in STATUS, with the URI in FILE.
		i.putExtra("com.mivorio.dev130378.app295280.extra.STATUS", status.name());
		i.putExtra("com.mivorio.dev130378.app295280.extra.FILE", uri);
		this.sendBroadcast(i);
	}

	/**
	 * Returns true when the item is already on disk or a download was handed to FileDownloader,
	 * and false for no cache, an empty URI or no network. True does not mean the download
	 * finished; progress comes back through the downloader receiver.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		if (cache == null) {
			return false;
		}
		if (uri == null || uri.length() <= 0) {
			return false;
		}

		// Unless overwrite is set, a cached item whose file still exists is marked READY and
		// reported with ALREADY_IN_CACHE, carrying the autoplay flag, without any network check. A
		// cached entry whose file is gone falls through to a fresh download.
		if (!overwrite) {
			if (cache.isCached(uri)) {
				String path = cache.getPath(uri);
				File file = new File(path);
				if (file.exists()) {
					cache.setStatus(uri, CacheStatus.READY);
					
					Intent i = new Intent();
					i.setAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.ALREADY_IN_CACHE");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", uri);
					i.putExtra("com.mivorio.dev130378.app295280.extra.TO_PATH", path);
					i.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", autoplay);
					sendBroadcast(i);
					
					return true;
				}
			}
		}

		// The network check comes before any state change, so a request made offline leaves the
		// entry's status untouched.
		if (!NetworkChecker.isAvailable()) {
			return false;
		}

		cache.setStatus(uri, CacheStatus.QUEUED);
		
		File dir = new File(cache.getDirectory());
		// Creates the cache directory and any parents before the downloader writes into it.
		dir.mkdirs();
		
		// A new path is assigned for every download, and TO_PATH below is read back from the cache
		// after setPath.
		String path = cache.getNewPath(uri);

		cache.setPath(uri, path);

		Intent i = new Intent(this, FileDownloader.class);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", uri);
		i.putExtra("com.mivorio.dev130378.app295280.extra.TO_PATH", cache.getPath(uri));
		i.putExtra("com.mivorio.dev130378.app295280.extra.ACCEPT_HEADER", "audio/*");
		i.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", autoplay);
		// The downloader always gets OVERWRITE false; the overwrite argument only decides whether
		// the cached-file shortcut above is skipped.
		i.putExtra("com.mivorio.dev130378.app295280.extra.OVERWRITE", false);
		ArrayList<String> unacceptable = new ArrayList<String>();
		unacceptable.add("text/html");
		i.putStringArrayListExtra("com.mivorio.dev130378.app295280.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
		startService(i);
		
		return true;
	}

	public final void cancelDownload(String uri) {
		if (cache == null) {
			return ;
		}
		if (uri == null || uri.length() <= 0) {
			return ;
		}
		// Only a DOWNLOADING item gets a CANCEL command to FileDownloader; QUEUED and any other
		// status are left as they are.
		CacheStatus status = cache.getStatus(uri);
		if (status == CacheStatus.QUEUED) {
		} else if (status == CacheStatus.DOWNLOADING) {
			Intent i = new Intent("com.mivorio.dev130378.app295280.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", uri);
			startService(i);
		}
	}
	
	public final boolean deleteCache(String uri) {
		if (cache == null) {
			return false;
		}
		if (uri == null || uri.length() <= 0) {
			return false;
		}
		
		// Returns false for no cache, an empty URI or an entry that is not cached. An entry with
		// no path returns true with nothing changed, and a missing file only resets the entry to
		// not downloaded and READY.
		if (!cache.isCached(uri)) {
			return false;
		}
		
		String path = cache.getPath(uri);
		if (path == null || path.length() <= 0) {
			return true;
		}
		File file = new File(path);
		if (!file.exists()) {
			cache.setDownloaded(uri, false);
			cache.setStatus(uri, CacheStatus.READY);
			return true;
		}

		// An existing file is deleted on a background task, so true is returned before the file is
		// gone.
		new BackgroundTask(new FileDeleteTask(this, uri, path)).execute(new String[]{path});
		
		return true;
	}

}
