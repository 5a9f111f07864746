/*
 * Shows a radio playlist in a list with play, pause and stop controls. It drives playback through
 * AudioService and downloads through AudioCacheService. onStart binds both services and registers
 * three receivers that write back into this activity's package-private fields; onStop saves,
 * unbinds and unregisters them. The playlist is either built from resource arrays or, when
 * expandable, loaded from Radio70143_playlist.json or expanded by the playlist manager service,
 * with results arriving as broadcasts. Repeat and playlist modes persist in the AudioActivity
 * preferences, list scroll in the activity's own preferences, and dialog and status state in the
 * instance bundle.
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

public class Radio70143 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sDebugFlag = true;
	private static HomeUpPolicy sActionBarHelper = new HomeUpPolicy();
	/**
	 * -1 means unresolved; onCreate resolves it and onStart reapplies the theme with it.
	 */
	int themeIndex = -1;
	/**
	 * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private ImageView artView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	/**
	 * When true, the next updateListAdapter call that has both a playlist and a bound service may
	 * start track 0 and then clears it; onCreate resets it to false.
	 */
	boolean pendingSync;
	/**
	 * Holds the last text passed to setTrackTitle. It is saved as StatusText and compared with
	 * no_track by the audio receiver to decide whether to blank the title.
	 */
	String statusText;
	/**
	 * Looked up lazily and nulled in onStop, so views found after a restart are used.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private Toast toast = null;
	AudioService audioService;
	/**
	 * Checked together with serviceBindRequested so onStart and playTrack bind at most once;
	 * onStop unbinds and clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * With these false, onCreateContextMenu adds no ringtone, notification or alarm items, and
	 * groups 1 to 3 do nothing in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * False removes the share item from the options menu instead of wiring a ShareActionProvider.
	 */
	private boolean shareActionEnabled = false;
	boolean showTimeNext = false;
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean isRetainingConfig;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item; showRefreshProgress and
	 * hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the menu exists; onCreateOptionsMenu shows it, and
	 * it is saved across recreation.
	 */
	private boolean progressWanted;
	/**
	 * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
	 */
	private boolean refreshNeeded;
	/**
	 * List view state from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Added to every adapter position to get a playlist index; being private and never assigned,
	 * it stays 0, so positions map one to one.
	 */
	private int listOffset;
	private Radio70143$PlaylistManagerReceiver playlistReceiver;
	private Radio70143$AudioServiceReceiver audioReceiver;
	private Radio70143$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Main-thread handler that posts the runnables ending a track info fetch.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Compared with an item's URL in isNewLastHtml and saved under LastBad7Html.
	 */
	volatile String lastHtml;
	/**
	 * Item whose info the getting-info dialog fetches. It is saved as GettingTrackInfo, and when
	 * restored it makes onCreate load the stored playlist regardless of age.
	 */
	AudioItem pendingItem;
	/**
	 * The running fetch task; cancelled in onDestroy and cleared when a fetch ends.
	 */
	LoadTask metadataTask;
	private View trackInfoView;
	/**
	 * Scroll offset read from the track info dialog's scroll view while it shows, and saved with
	 * the instance state.
	 */
	int trackInfoScrollY;
	/**
	 * These track info texts are read by onPrepareDialog, where an empty or null field hides its
	 * rows.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * Null before connection and after onStop; the context menu cache actions fall back to
	 * starting the service with an intent while it is null.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection audioConnection = new RadioServiceConnection(this);
	/**
	 * Result of bindService in onStart, so onStop only unbinds a connection that was accepted.
	 */
	boolean cacheBound;
	LoadTask pendingTask;
	/**
	 * Dialog ids for showDialog, handled in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_INFO = 3;
	private Radio70143CacheSyncTask cacheSyncTask;
	Playlist playlist;
	private ServiceConnection cacheConnection = new Radio70143CacheServiceConnection(this);
	/**
	 * Posted one second ahead from updateNowPlaying while the player is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);
	/**
	 * The audio receiver starts it for the Paused state and stops it for the others.
	 */
	ProgressHelper progressHelper = new ProgressHelper(new Radio70143BlinkRunnable(this));

	/**
	 * The click position plus listOffset is the playlist index; for example, position 3 with
	 * offset 0 plays track 3. A negative index only calls the superclass.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int pos = listOffset + position;
		if (pos < 0) {
			super.onListItemClick(l, v, position, id);
			return;
		}
		playTrack(pos);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, so the cast
	 * assumes the adapter was set here. A null list view skips everything, including the pending
	 * sync.
	 */
	void updateListAdapter(ListView l) {
		if (l == null) {
			return;
		}
		final ListAdapter listAdapter = getListAdapter();
		if (listAdapter == null) {
			final ListAdapter newAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio70143);
			setListAdapter(newAdapter);
		} else {
			final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Get the position, if possible.
		final SharedPreferences prefs = getPreferences(0);
		// This is the scroll position saved by savePlaybackState; with nothing saved both values
		// read 0 and the list goes to the top.
		if (prefs != null) {
			final int firstListItemIndex = prefs.getInt("listIndex", 0);
			final int firstListItemTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(firstListItemIndex, firstListItemTop);
		}
		// pendingSync is cleared only once both a playlist and a service exist; otherwise it waits
		// for a later call.
		if (pendingSync) {
			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				boolean isSameAsPlayer = playlist.matches(currentPlaylist);
				// Precedence makes this isIdle() || (isPlaying() && !isSameAsPlayer): an idle
				// player always starts track 0, a playing one only if it holds another playlist.
				if (audioService.isIdle() || audioService.isPlaying() && !isSameAsPlayer) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Marks the index current, then gives the player this playlist and resets it before the play
	 * intent carries the index in TRACK_INDEX. Nothing is sent when the adapter has no item there
	 * or the service is unbound, though the index is already set.
	 */
	void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem item = (AudioItem) (getListAdapter().getItem(position));
		if (item == null) {
			return;
		}
		if (audioService == null) {
			return;
		}
		audioService.setPlaylist(playlist);
		audioService.reset();
		audioService.setAutoPlay(false);
		final Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		i.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", position);
		startService(i);
		// Nulling the title view makes updateNowPlaying, which writes the title only while this
		// field is null, show the new track's text.
		trackTitleView = null;
		// If no bind has happened yet, the same intent is used to bind instead of refreshing the
		// now-playing display right away.
		if (!serviceBound) {
			serviceBindRequested = true;
			this.bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateNowPlaying();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One Toast is reused, so a new message replaces the shown text rather than queueing; null or
	 * empty text shows nothing.
	 */
	private void showToast(final String s) {
		if (s == null || s.length() <= 0) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(s);
			toast.show();
		}
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and a phone radio for ringtones only; each failure shows a long toast and stops. Otherwise
	 * SetRingtoneService gets the item, the playlist folder and the type. getRingtoneTypeName
	 * throws for any type other than the three that groups 1 to 3 pass.
	 */
	private void setAsRingtone(final int position, final int type) {
		final String mediaPathState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(mediaPathState)) {
			final String s = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = null;
		if (playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
		}
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.getType().isLiveStream()) {
			final String s = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
			return;
		}
		if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(this, SetRingtoneService.class);
		i.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", item);
		i.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		i.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", type);
		startService(i);
	}

	/**
	 * The playlist travels through the manager's static current-playlist slot, set before the
	 * service starts; only the file name goes in the intent.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.action.SAVE", null, this,
				Radio70143_PlaylistManager.class);
		i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70143_playlist.json");
		Radio70143_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Nested checks route by view id: prev, next, shuffle and repeat sit inside the not-pause and
	 * not-stop branches, and stop and pause are handled after them. Play always resets the player
	 * onto this playlist and sends the current index, 0 without a playlist, with player type 3.
	 */
	@Override
	public void onClick(final View v) {
		if (v == null) {
			return;
		}
		final int viewId = v.getId();
		if (viewId == R.id.play) {
			if (audioService == null) {
				return;
			}
			audioService.setPlaylist(playlist);
			audioService.reset();
			final Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			i.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
			startService(i);
			return;
		}
		if (viewId != R.id.pause) {
			if (viewId != R.id.stop) {
				if (viewId != R.id.prev) {
					if (viewId != R.id.next) {
						if (viewId == R.id.indicator_shuffle_box) {
							// Shuffle flips between the two modes from the current playlist mode;
							// anything other than SEQUENTIAL becomes SEQUENTIAL.
							if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
								setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
							} else {
								setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
							}
						} else {
							if (viewId == R.id.indicator_repeat_box) {
								// Toggle repeat mode.
								final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity",
										Context.MODE_PRIVATE).getString("REPEAT_MODE", getDefaultRepeatMode().name()));
								// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
								// starting from the stored REPEAT_MODE or the default OFF. valueOf
								// throws if the stored name is not a RepeatMode.
								switch (repeatMode) {
								case OFF:
									// Switch it to repeat one.
									setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
									break;
								case ONE_TRACK:
									// Switch it to repeat all.
									setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
									break;
								case ALL_TRACKS:
									// Switch it to repeat off.
									setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
									break;
								default:
									// Should not happen.
									break;
								}
							}
						}
						// Shuffle, repeat and unknown ids end here.
						return;
					}
					// When the player holds this playlist the service moves tracks; otherwise only
					// the activity's own index moves and the list is redrawn.
					// isPlayingThisPlaylist being true also guarantees audioService is non-null.
					if (isPlayingThisPlaylist()) {
						final Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(i);
					} else {
						if (playlist != null) {
							playlist.advance(AdvanceMode.MANUAL);
							final BaseAdapter a = (BaseAdapter) getListAdapter();
							if (a != null) {
								a.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					return;
				}
				// Same split as next, using the previous action or Playlist.previous.
				if (isPlayingThisPlaylist()) {
					final Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.previous();
						final BaseAdapter a = (BaseAdapter) getListAdapter();
						if (a != null) {
							a.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
			// Stop and pause need a bound service and are ignored without one.
			if (audioService == null) {
				return;
			}
			Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			startService(i);
			return;
		}
		if (audioService == null) {
			return;
		}
		Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		startService(i);
	}

	/**
	 * The item id carries the adapter position and the group id picks the action;
	 * onCreateContextMenu only adds groups 1, 2, 3, 4 and 6. Id -1 and unknown groups go to the
	 * superclass, and every handled group returns true even when nothing happened.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		final int itemId = menuItem.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(menuItem);
		}
		int position = itemId;
		position += listOffset;
		final int groupId = menuItem.getGroupId();
		switch (groupId) {
		// Share text is formatTrackTitle's result, which is already wrapped in listening_to. When
		// that is empty, it is listening_to with the theme name.
		case 4: {
			Intent i = null;
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else {
				final AudioItem item = playlist.getItem(position);
				if (item == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else {
					final String s = formatTrackTitle(item);
					String extra = s;
					if (s.length() == 0) {
						extra = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeIndex));
					}
					i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, extra);
				}
			}
			if (i != null) {
				startActivity(i);
			}
			return true;
		}
		case 6: {
			if (playlist != null) {
				final AudioItem item = playlist.getItem(position);
				if (item != null) {
					item.getType().isLiveStream();
					// The fetch itself starts in onPrepareDialog for DIALOG_GETTING_INFO, which
					// reads pendingItem.
					pendingItem = item;
					showDialog(DIALOG_GETTING_INFO);
				}
			}
			return true;
		}
		case 1:
			if (ringtoneEnabled) {
				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
			}
			return true;
		case 2:
			if (notificationEnabled) {
				setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			return true;
		case 3:
			if (alarmEnabled) {
				setAsRingtone(position, RingtoneManager.TYPE_ALARM);
			}
			return true;
		// Groups 11 and 12 differ only in the autoplay flag, true and false. Live streams and
		// non-cacheable items are skipped, and without a bound cache service a DOWNLOAD intent
		// carries the URL instead.
		case 11: {
			if (playlist != null) {
				final AudioItem item = playlist.getItem(position);
				if (item != null && item.isCacheable()) {
					if (!item.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUrl(), false, true);
						} else {
							final Intent i = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item.getUrl());
							i.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true);
							startService(i);
						}
					}
				}
			}
			return true;
		}
		case 12: {
			if (playlist != null) {
				final AudioItem item = playlist.getItem(position);
				if (item != null && item.isCacheable()) {
					if (!item.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUrl(), false, false);
						} else {
							final Intent i = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item.getUrl());
							i.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
			}
			return true;
		}
		// Cancelling needs the bound cache service; there is no intent fallback.
		case 13: {
			if (playlist != null && audioCacheService != null) {
				final AudioItem item = playlist.getItem(position);
				if (item != null) {
					audioCacheService.cancelDownload(item.getUrl());
				}
			}
			return true;
		}
		case 14:
			playTrack(position);
			return true;
		case 15:
			playTrack(position);
			return true;
		// Pause and stop act only when this playlist is the player's and the chosen position is
		// its current track; the player is reset with autoplay off before the intent.
		case 16:
			// Pause
			if (audioService == null || playlist == null) {
				return true;
			}
			final Playlist currentPlaylist = audioService.getPlaylist();
			final boolean isSameAsPlayer = playlist.matches(currentPlaylist) && playlist.isCurrent(position);
			if (isSameAsPlayer) {
				audioService.reset();
				audioService.setAutoPlay(false);
				Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(i);
			}
			return true;
		case 17:
			// Stop
			if (audioService == null || playlist == null) {
				return true;
			}
			final Playlist currentPlaylist1 = audioService.getPlaylist();
			final boolean isSameAsPlayer1 = playlist.matches(currentPlaylist1) && playlist.isCurrent(position);

			if (isSameAsPlayer1) {
				audioService.reset();
				audioService.setAutoPlay(false);
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
			return true;
		// Refresh zeroes the cached size for the item's URI. If the item is the one playing, the
		// player is also reset and released first, and that counts as refreshed even without a
		// cache service.
		case 18:
			// Refresh
			if (audioService == null || playlist == null) {
				return true;
			}
			final Playlist currentPlaylist2 = audioService.getPlaylist();
			boolean refreshed = false;
			final boolean isSameAsPlayer2 = playlist.matches(currentPlaylist2) && playlist.isCurrent(position);
			if (isSameAsPlayer2) {
				audioService.reset();
				audioService.setAutoPlay(false);
				audioService.releasePlayer();
				if (audioCacheService != null) {
					audioCacheService.setSize(playlist.getUri(position), 0);
				}
				refreshed = true;
			} else if (audioCacheService != null) {
				audioCacheService.setSize(playlist.getUri(position), 0);
				refreshed = true;
			}
			if (refreshed) {
				final BaseAdapter a = (BaseAdapter) getListAdapter();
				if (a != null) {
					a.notifyDataSetChanged();
				}
			}
			return true;
		// Delete uses the bound cache service, or a DELETE intent with the URL when the service is
		// not bound.
		case 19:
			// Delete file.
			if (playlist == null) {
				return true;
			}
			final AudioItem item = playlist.getItem(position);
			if (item == null) {
				return true;
			}
			if (audioCacheService != null) {
				audioCacheService.deleteCache(item.getUrl());
			} else {
				final Intent i = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item.getUrl());
				startService(i);
			}
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type) {
		String rt = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			rt = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			rt = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			rt = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return rt;
	}

	/**
	 * Inflates the controls into the stub, wires the buttons to onClick and applies the theme. It
	 * then restores the saved bundle and either loads the playlist, builds it, or waits for one
	 * already in progress.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		final ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.radio_controls);
			playerStub.setInflatedId(View.NO_ID); // Get rid of the inflated view ID.
			final View playerView = playerStub.inflate();
			if (playerView == null) {
				// Nothing was inflated, so hide the stub.
				playerStub.setVisibility(View.GONE);
			} else {
				final TextView trackTitleView = (TextView) playerView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iex) {
						// Keep the default text color.
					}
				}
			}
		}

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

		if (themeIndex == -1) {
			themeIndex = ActivityHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActivityHelper.applyTheme(this, actionBar, themeIndex);
		}

		final ListView lv = getListView();
		registerForContextMenu(lv);
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean trackInfoPending = false;
		// The keys read here match those written in onSaveInstanceState; trackInfoPending records
		// that a fetch or the info dialog was active.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			final String s = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSync = false;
		// While the playlist manager is already loading, no new load starts. A fresh launch only
		// recomputes the flags, and a running expansion shows the spinner.
		boolean isExpanding = Radio70143_PlaylistManager.isLoading(this);

		if(!isExpanding) {
			// An expandable playlist is loaded from the stored file, at most one day old
			// (86,400,000 ms = 24 × 60 × 60 × 1000), and the refresh item is kept. Otherwise the
			// playlist is built directly from the resource arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio70143_track_types, R.array.Radio70143_track_files);
			if(playlistExpandable) {
				refreshNeeded = true;
				long maxAgeMillis = 86400000; // 24 hours.
				if(showingTrackInfo || trackInfoPending) {
					// Load the stored playlist regardless of its age.
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				final PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setId("Radio70143/radio_playlist_295280_130378_70143")
				.withResources(this, R.array.Radio70143_track_files, R.array.Radio70143_track_titles, R.array.Radio70143_track_descriptions,
				        R.array.Radio70143_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				updateListAdapter(lv);
			}
		} else {
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio70143_track_types, R.array.Radio70143_track_files);
				refreshNeeded = playlistExpandable;
			}
			if(Radio70143_PlaylistManager.isExpanding(this)) {
				// Start the progress indicator, if there is one.
				showRefreshProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		AdHelper.init(this);
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display d = wm.getDefaultDisplay();
		if (d != null) {
			lastRotation = d.getRotation();
		}
	}

	/**
	 * Item ids are raw adapter positions, and group ids pick the action in onContextItemSelected.
	 * Nothing is added for an invalid index, the info item appears only when the item exists, and
	 * the ringtone item also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu was opened from the registered list view.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhoneRadio()) {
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

	/**
	 * The track info view is kept in a field because onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO: {
			final LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			final AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
			        .setView(trackInfoView)
			        .setPositiveButton(android.R.string.ok, new ClearLoadingOnClick(this))
			        .setOnCancelListener(new ClearLoadingOnCancel(this)).create();

			dialog = dlg;
			break;
		}
		case DIALOG_GETTING_INFO:
			final ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			// Cancelling the progress dialog is handled by Radio70143CancelTaskOnCancel.
			dlg.setOnCancelListener(new Radio70143CancelTaskOnCancel(this));
			dialog = dlg;

			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * The refresh item is kept only when refreshNeeded, and a spinner requested before the menu
	 * existed is shown now. Without shareActionEnabled, the share item is removed before the
	 * default menu is added.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWanted) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running fetch and drops the service and image references; unbinding happens in
	 * onStop, not here.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		final AudioService service = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * The shuffle items leave handled false, so the result also depends on ActivityHelper and the
	 * superclass. The repeat items count as handled only with a playlist, and goto_current_track
	 * always shows no_current_track.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saving the scroll position first lets updateListAdapter restore it after the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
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
				final AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Scroll position, playlist state and current track are saved on every pause.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		savePlaybackState();
		isRetainingConfig = false;
	}

	/**
	 * For track info, each field shows its heading, line and text when non-empty and hides all
	 * three otherwise, and a missing title shows track_has_no_title. For getting info, a fetch is
	 * started for pendingItem; with none, UnableToGetInfoRunnable is posted.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						// The scroll is posted so it runs after the view has been laid out with
						// the new text.
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToRunnable(this, sv));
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
		} else if (id == DIALOG_GETTING_INFO) {
			if (pendingItem != null) {
				final AudioItem itemF = pendingItem;
				// A live stream is queried with MetadataTask on the item's URL unless the URL
				// equals lastHtml; in that case the empty metadata goes straight to
				// fetchTrackMetadata.
				if (itemF.getType().isLiveStream()) {
					final String md5F = itemF.getUrl();
					if (isNewLastHtml(md5F)) {
						pendingItem = itemF;
						final TrackLoadCallback callback = new TrackLoadCallback(this, itemF);
						final MetadataTask mt = new MetadataTask(callback);
						metadataTask = mt;
						mt.execute(md5F);
					} else {
						fetchTrackMetadata(itemF, StreamMetadata.empty());
					}
				} else {
					// Other items are read through InfoResultCallback, either from an asset file
					// descriptor or from the URL.
					String sourceF;
					pendingItem = itemF;
					final InfoResultCallback callback = new InfoResultCallback(this, itemF);
					if (itemF.isAsset()) {
						final AssetLoadTask mt = new AssetLoadTask(callback);
						metadataTask = mt;
						try {
							String assetName = itemF.getUrl();
							// Assets live under the playlist folder when one is set, so folder
							// radio and file a.mp3 open radio/a.mp3.
							final String folderName = playlist.getFolder();
							if (folderName != null && !"".equals(folderName)) {
								assetName = folderName + "/" + assetName;
							}
							mt.execute(getAssets().openFd(assetName));
						} catch (IOException iox) {
							iox.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							final Runnable runnable = new Radio70143ShowTrackRunnable(this, itemF);
							if (handler != null) {
								handler.post(runnable);
							}
						}
					} else {
						final UrlLoadTask mt = new UrlLoadTask(callback);
						metadataTask = mt;
						sourceF = itemF.getUrl();
						mt.execute(sourceF);
					}
				}
			} else {
				final Runnable runnable = new UnableToGetInfoRunnable(this);
				if (handler != null) {
					handler.post(runnable);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists react here. A stored EXPANDED status triggers a new expansion,
	 * SAVED reloads the file with the one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Radio70143_PlaylistManager.getStoredStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				final long maxAgeMillis = 86400000; // 24 hours.
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	/**
	 * The list state is held in a field until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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

	/**
	 * Flags that the activity is going through a configuration change; onPause clears it again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		isRetainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The dialog scroll position is captured and written
	 * only while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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

		outState.putBoolean("StartProgressWhenActionReady", progressWanted);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or a bind is pending, and binds the cache service
	 * on every start, recording whether that succeeded. Each receiver is registered only when its
	 * field is null, matching the unregister and null in onStop. The now-playing display is
	 * refreshed last.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActivityHelper.applyTheme(this, getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayMode(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			final Intent i = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
			// Player type 3 is the same value the play button sends.
			i.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		cacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioReceiver == null) {
			final IntentFilter f = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
			f.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
			f.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
			f.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
			f.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio70143$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, f);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter f = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
			f.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio70143$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, f);
			}
		}
		if(playlistReceiver == null) {
			final IntentFilter f = new IntentFilter("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_LOADED");
			f.addAction("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			f.addAction("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_SAVED");
			f.addAction("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			f.addAction("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.ERROR");
			f.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio70143$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				registerReceiver(playlistReceiver, f);
			}
		}
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, then undoes onStart. It
	 * unbinds, clears the bind flags so the next onStart binds again, unregisters the receivers
	 * and nulls the cached views so they are looked up afresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio70143_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true /* mayInterruptIfRunning */);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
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
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		// The spinner view is dropped and progressWanted cleared, so a later menu starts without
		// it.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	/**
	 * Ends a fetch by clearing the task and pending item, then posts Radio70143PlayTrackRunnable
	 * with the metadata on the main handler.
	 */
	void fetchTrackMetadata(final AudioItem item, final StreamMetadata metadata) {
		metadataTask = null;
		pendingItem = null;
		final Runnable runnable = new Radio70143PlayTrackRunnable(this, item, metadata);
		if (handler != null) {
			handler.post(runnable);
		}
	}

	/**
	 * True only for a non-null URL different from lastHtml; a null URL gives false.
	 */
	boolean isNewLastHtml(final String md5) {
		return md5 != null && !md5.equals(lastHtml);
	}

	/**
	 * Sets the mode on the activity's playlist and on the player's playlist, which may be a
	 * different object. It then stores the mode's name under PLAYLIST_MODE with commit, which
	 * writes synchronously; the toast is optional.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist apl = null;
		if (audioService != null) {
			apl = audioService.getPlaylist();
		}
		if (apl != null) {
			apl.setPlaylistMode(mode);
		}

		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Updates the player, the playlist and the stored REPEAT_MODE that the repeat toggle in
	 * onClick reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Pause shows and play hides only when isPlaying is true and the player holds this playlist;
	 * any other case shows play. Buttons that onCreate did not find are looked up again.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean forThisList = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (forThisList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (forThisList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a share line from the item: the title plus whichever of album, artist and year exist.
	 * Example: title "Song", album "A", year "1999" gives "Song (A, 1999)". Without a title the
	 * URI is used. Unless empty, the result is wrapped in the listening_to string.
	 */
	private String formatTrackTitle(final AudioItem item) {
		// An empty result stays empty and is not wrapped in listening_to.
		String trackTitle = "";
		if (item != null) {
			trackTitle = item.getTitle();
			// Without a title the URL is used on its own, with no album, artist or year.
			if (trackTitle == null || trackTitle.length() <= 0) {
				trackTitle = item.getUrl();
				if (trackTitle == null || trackTitle.length() <= 0) {
					trackTitle = "";
				} else {
					trackTitle = item.getUrl();
				}
			} else {
				// Build the title with the important info.
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					trackTitle = trackTitle + " ";
					// Format:
					// Title (Alb, Art, Yr)
					// Title (Alb, Art)
					// Title (Alb, Yr)
					// Title (Art, Yr)
					// Title (Alb)
					// Title (Art)
					// Title (Yr)
					trackTitle += "(";
					if (hasAlbum) {
						trackTitle += album;
						if (hasArtist) {
							trackTitle += ", " + artist;
						}
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasArtist) {
						trackTitle += artist;
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasYear) {
						trackTitle += year;
					}
					trackTitle += ")";
				}
				// A visible URI is appended after a space, so the documented example becomes Song
				// (A, 1999) followed by the URL.
				if (item.isUriVisible()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUrl();
				}
			}
		}
		final String newTitleString = trackTitle.length() == 0 ? "" : getString(R.string.listening_to, trackTitle);
		return newTitleString;
	}

	/**
	 * Counts the device as having a phone radio unless TelephonyManager reports PHONE_TYPE_NONE; a
	 * missing manager also counts as having one.
	 */
	private boolean hasPhoneRadio() {
		boolean hasPhoneRadio = true;
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			hasPhoneRadio = false;
		}
		return hasPhoneRadio;
	}

	/**
	 * When the player has a current track, the text is its now-playing text (skipping no_track)
	 * plus the URL when visible. Otherwise it is formatTrackTitle of the playlist's current item
	 * when an index is set. If that gives nothing, listening_to with the theme name is shared, and
	 * a bare URL results when the title is no_track but the URI is visible.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, title);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriVisible()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackTitle = formatTrackTitle(playlist.getCurrentItem());
		}

		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeIndex));
		}

		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, trackTitle);

		return i;
	}

	/**
	 * Shows an indeterminate spinner in the refresh item, or sets progressWanted so
	 * onCreateOptionsMenu shows it once the menu exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		} else {
			// The menu has not been created yet. Set a flag so we can show it later.
			progressWanted = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWanted = false;
	}

	/**
	 * True only when both the service and a playlist exist and the service's playlist matches this
	 * one; receivers and button actions depend on it.
	 */
	final boolean isPlayingThisPlaylist() {
		if (audioService == null || playlist == null) {
			return false;
		}
		final Playlist current = audioService.getPlaylist();
		final boolean isPlayingThisPlaylist = playlist.matches(current);
		return isPlayingThisPlaylist;
	}

	/**
	 * Does nothing unless the player holds this playlist. Time shows the player's position, or
	 * 0:00 when there is no track or the position is -1, and while playing progressUpdater is
	 * posted one second ahead. The title is written only when the title view is not cached yet.
	 */
	final void updateNowPlaying() {
		if (audioService == null || !isPlayingThisPlaylist()) {
			return;
		}

		if (audioService.hasCurrentTrack()) {
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			final int position = audioService.getPosition();
			if (position != -1) {
				final String timeString = TimeFormatter.format(position);
				setTimeText(timeString);
			} else {
				setTimeText("0:00");
			}
			if (audioService.isPlaying() && timeCurrentView != null) {
				timeCurrentView.postDelayed(progressUpdater, 1000);
			}
		} else {
			setTimeText("0:00");
		}
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * statusText is updated even if the view is missing, so saved state and the receivers' checks
	 * still see the latest text.
	 */
	final void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setTimeText(final String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	/**
	 * Publishes a playlist built without resource arrays to the manager's slot and sends the
	 * resource ids with SAVE_AFTER_EXPANDING. It then shows the spinner, which the
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides.
	 */
	final void expandPlaylist() {
		final Intent i = new Intent("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio70143_PlaylistManager.class);
		final PlaylistBuilder builder = new PlaylistBuilder(this);
		// Expand the playlist.
		final Playlist p = builder.setId("Radio70143/radio_playlist_295280_130378_70143")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (p != null) {
			Radio70143_PlaylistManager.setCurrentPlaylist(p);
			i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", R.array.Radio70143_track_files);
			i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio70143_track_titles);
			i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio70143_track_descriptions);
			i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio70143_track_types);
			i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70143_playlist.json");
			i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the list is refreshed with the current playlist
			// instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The mode comes from the activity's playlist, then the player, and SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if(audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset. For example, index 5 at -20 pixels is
	 * handed back by updateListAdapter as setSelectionFromTop(5, -20); with no rows shown the top
	 * is 0.
	 */
	void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int listTop = v == null ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					// Playlist state and current index are stored only when there is a playlist.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Asks the manager to load the stored file no older than maxAgeMillis. The playlist receiver
	 * handles PLAYLIST_LOADED and expands on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent i = new Intent("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.action.LOAD", null, this,
				Radio70143_PlaylistManager.class);
		i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70143_playlist.json");
		i.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	// Fills the track info fields shown by the track info dialog.
	void setTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// Empty metadata is recognised by identity with StreamMetadata.empty(). The song title, if
		// any, follows the item title after a blank line, and the status block lists online or
		// offline, listeners, peak, maximum and bitrate, one per line.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are set empty so onPrepareDialog hides their rows; the
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True when a file exists at the cache service's path for the URI; false while the cache
	 * service is unbound or the URI is null or empty.
	 */
	boolean isCached(final String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Hands the given playlist to the player, keeping the player's current track and state.
	void syncPlayerPlaylist(final Playlist newPlaylist) {
		// If the player's playlist differs from the activity's, the method proceeds only when it
		// matches the new one. It keeps the player's index when that slot holds the playing item;
		// otherwise it finds the item in the new list, first by item and then by URL. For example,
		// a player index of 2 with the playing item at 4 in the new list gives 4. Whenever the
		// player has a playlist, its state is copied.
		if (audioService != null && newPlaylist != null) {
			final Playlist current = audioService.getPlaylist();
			if (current != null) {
				if (!current.equals(playlist)) {
					if (!current.matches(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
						final AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOf(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setState(audioService.getPlayerState());
			}
			// The player ends with the new playlist and a reset, including when it had none
			// before.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * These are fixed answers for this activity: no local files, streaming, now-playing text shown
	 * and no audio cache. The receivers call them and ignore the results.
	 */
	static boolean usesLocalFiles() {
		return false;
	}

	static boolean isStreaming() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static boolean usesAudioCache() {
		return false;
	}

	/**
	 * OFF is the repeat mode given to loaded or expanded playlists and the fallback for the repeat
	 * toggle.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}
}
