/*
 * Lists a radio playlist and controls playback through a separate audio service, which it binds in
 * onStart, drives with start-service intents and unbinds in onStop. The playlist comes either
 * straight from resource arrays or, when expandable, from Radio70147_PlaylistManager. The manager
 * takes load, expand and save requests, and the receivers registered in onStart feed its
 * broadcasts back into mPlaylist. Those receivers and the helper runnables share this activity's
 * package-visible fields, chiefly mPlaylist and audioService. A context menu sets ringtones,
 * shares, manages the download cache and opens a track-info dialog whose data survives recreation
 * through the saved instance state.
 */
package com.mivorio.dev130378.app295280;

import android.app.AlarmManager;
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

/**
 * Also the click listener for the transport, shuffle and repeat views; onClick tells them apart by
 * view id.
 */
public class Radio70147 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean retainingConfig;
	private static boolean sEnabled = true;
	/**
	 * Shared by all instances; in onCreate it decides whether the action bar shows home-as-up for
	 * the list screen.
	 */
	private static HomeUpPolicy sTheme = new HomeUpPolicy();
	/**
	 * A value of -1 means not yet resolved. onCreate fills it once, and it then selects the action
	 * bar theme and the theme name used as share fallback text.
	 */
	int themeId = -1;
	/**
	 * While this is false, onCreateOptionsMenu removes the share item instead of giving it a share
	 * provider.
	 */
	private boolean mShareVisible = false;
	Playlist mPlaylist;
	/**
	 * Remembers a progress request made before the refresh menu item existed. onCreateOptionsMenu
	 * replays it, and it is saved as StartProgressWhenActionReady.
	 */
	private boolean mShowProgress;
	/**
	 * List scroll state taken from the restored bundle and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int mListOffset;
	/**
	 * When true, the next populateList with a known service may start track 0 and then clears the
	 * flag; onCreate sets it false.
	 */
	boolean mNeedsInitialSync;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean mNeedRefreshAction;
	private boolean mPlaylistExpandable;
	/**
	 * Read again from the podcast preferences at every onStart.
	 */
	private PlaybackMode mPlayerType = PlaybackMode.STREAM;
	/**
	 * One toast is reused by showToast, so a new message replaces the text of the last one.
	 */
	private Toast toast = null;
	TextView mTimeView;
	SeekBar seekBar;
	private int mDisplayRotation = -1;

	/**
	 * The refresh menu item, null before the menu is built or when refresh was removed; progress
	 * is shown as its action view.
	 */
	private MenuItem myRefreshItem;
	/**
	 * Cached title view. Nulling it in onStop and playTrack forces a fresh lookup and lets
	 * refreshNowPlaying write the service's text again.
	 */
	private TextView myTrackView;
	/**
	 * Timer behind the time-text blink used while paused; startTimeBlink starts it and
	 * stopTimeBlink stops it.
	 */
	ProgressHelper myRefreshTimer = new ProgressHelper(new Radio70147BlinkRunnable(this));
	/**
	 * Posted one second after refreshNowPlaying whenever the service is playing.
	 */
	Runnable myProgressTicker = new Radio70147ProgressUpdateRunnable(this);
	/**
	 * Last text given to setTrackTitle. It is kept even with no view, so it can be saved as
	 * StatusText and compared with no_track by the service receiver.
	 */
	String myNowPlaying;
	
	private Radio70147$AudioServiceReceiver myServiceReceiver;
	private Radio70147$PlaylistManagerReceiver myPlaylistReceiver;
	private Radio70147$SetRingtoneReceiver myRingtoneReceiver;
	private ImageView backgroundFrosting;
	private ImageButton play;
	private ImageButton pause;
	private ImageButton stop;
	/**
	 * Bound cache service, null while unbound; the cache context actions then fall back to
	 * start-service intents.
	 */
	AudioCacheService mCacheService;
	boolean mCacheBound;
	LoadTask mLoadTask;

	private ServiceConnection mAudioConnection = new Radio70147AudioServiceConnection(this);
	private ServiceConnection mCacheConnection = new Radio70147CacheServiceConnection(this);
	/**
	 * These three flags gate both the ringtone, notification and alarm context-menu entries and
	 * their handlers; while a flag is false, its entry is not added and its action does nothing.
	 */
	private boolean mAlarmEnabled = false;
	private boolean mNotificationEnabled = false;
	private boolean mRingtoneEnabled = false;
	/**
	 * Set while an audio bind request is outstanding so onStart does not bind twice; onStop clears
	 * it together with mAudioBound.
	 */
	private boolean bindPending = false;
	boolean mAudioBound = false;
	private boolean mShareEnabled = true;
	boolean showTimeNext = false;
	/**
	 * Created on the thread that constructs the activity, and used to post track-info work back to
	 * it.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Builds the share and track text as "Title (Album, Artist, Year)" and leaves out any empty
	 * part. For example, title "Song", no album, artist "A" and year "1999" give "Song (A, 1999)".
	 * A display name is appended after a space. With no title, the item name is used alone. The
	 * result is wrapped in the listening_to string unless empty, and a null item yields "".
	 */
	private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			result = item.getTitle();
			if (result != null && result.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					result += " (";
					if (hasAlbum) {
						result += album;
						if (hasArtist) {
							result += ", " + artist;
						}
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasArtist) {
						result += artist;
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasYear) {
						result += year;
					} 
					result += ")";
				}
				// What gets appended is item.getUrl(), and only when isUriVisible is true. A
				// separating space is added only if text is already there.
				if (item.isUriVisible()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUrl();
				}
			} else {
				// Without a title the URL stands alone and no visibility check applies; a null or
				// empty URL leaves the result empty.
				String name = item.getUrl();
				if (name != null && name.length() > 0) {
					result = item.getUrl();
				} else {
					result = "";
				}
			}
		}
		// An empty result stays empty rather than being wrapped, which lets buildShareIntent and
		// the share menu case substitute the theme name.
		result = result.length() == 0 ? "" : getString(R.string.listening_to, result);
		return result;
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException. setAsRingtone is the only caller here, and it receives one of
	 * those three types from the context menu.
	 */
	private String getTypeLabel(int type) {
		String result;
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Only a reported PHONE_TYPE_NONE counts as no telephony; when TelephonyManager is
	 * unavailable, the device is treated as having it. The result hides the ringtone entry and
	 * blocks setting a phone ringtone.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int phoneType = tm.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears the spinner and also any deferred request, so a later onCreateOptionsMenu does not
	 * bring it back.
	 */
	final void hideProgressIndicator() {
		if (myRefreshItem != null) {
			myRefreshItem.setActionView(null);
		}
		mShowProgress = false;
	}

	@Override
	public void onBackPressed() {
		// The helper runs before super, which may finish the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play points the service at this playlist and resets it. It then asks the service to
			// play the current index, or 0 with no playlist, using the same PLAYER_TYPE value 3
			// that onStart binds with.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(mPlaylist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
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
				// While the service holds this playlist, previous and next go to the service.
				// Otherwise they only move the local cursor and redraw, without starting playback.
				// isPlaylistPlaying also guarantees that audioService is non-null here.
				if (isPlaylistPlaying()) { 
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (mPlaylist != null) {
						mPlaylist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (mPlaylist != null) {
						mPlaylist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL turns shuffle off.
				if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
					setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode comes from the preference that setRepeatMode writes, default
				// OFF, and cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A stored value
				// that is not a RepeatMode name makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Item ids carry the list position set by onCreateContextMenu, and group ids choose the
	 * action; adding mListOffset gives the playlist index. Known groups report handled even when
	 * their feature flag blocks the action. An id of -1 or an unknown group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			index += mListOffset;
			int id = item.getGroupId();
			switch (id) {
			case 1:
				if (mRingtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (mNotificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (mAlarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (mShareEnabled) {
					Intent shareIntent = null;
					if (mPlaylist != null) {
						AudioItem audioItem = mPlaylist.getItem(index);
						if (audioItem != null) {
							// When an item describes to empty text, the theme name is used
							// instead, as in buildShareIntent.
							String nowPlaying = describeItem(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
				handled = true;
				break;
			case 6:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// The item is parked in pendingItem for onPrepareDialog, which starts the
						// metadata or file lookup when dialog 3 is shown.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 11:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(index);
					// Only cacheable, non-live items are downloaded, either through the bound
					// cache service or, when unbound, with a DOWNLOAD intent carrying the URL.
					// Cases 11 and 12 differ only in the last download argument and the AUTOPLAY
					// extra, which are true for 11 and false for 12.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (mCacheService != null) {
							mCacheService.download(audioItem.getUrl(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioItem.getUrl());
							intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (mCacheService != null) {
							mCacheService.download(audioItem.getUrl(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioItem.getUrl());
							intent.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling needs the bound cache service; while it is unbound this does nothing.
				if (mPlaylist != null && mCacheService != null) {
					AudioItem audioItem = mPlaylist.getItem(index);
					if (audioItem != null) {
						mCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				handled = true;
				break;
			case 14:
				// Groups 14 and 15 both simply play the chosen track.
				playTrack(index);
				handled = true;
				break;
			case 15:
				playTrack(index);
				handled = true;
				break;
			case 16:
				// Pause and stop act only when the service holds this playlist and the chosen
				// index is its current track. Autoplay is turned off before the pause or stop
				// request is sent.
				if (audioService != null && mPlaylist != null) {
					boolean sameTrack = mPlaylist.matches(audioService.getPlaylist());
					boolean isCurrentTrack = mPlaylist.isCurrent(index);
					if (sameTrack && isCurrentTrack) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && mPlaylist != null) {
					boolean sameTrack = mPlaylist.matches(audioService.getPlaylist());
					boolean isCurrentTrack = mPlaylist.isCurrent(index);
					if (sameTrack && isCurrentTrack) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			case 18:
				if (audioService != null && mPlaylist != null) {
					boolean sameTrack = mPlaylist.matches(audioService.getPlaylist());
					boolean isCurrentTrack = mPlaylist.isCurrent(index);
					// For the current track, the player is released before its cache size is set
					// to 0. For any other track, only the size is reset, and only while the cache
					// is bound. The list redraws whenever either branch ran, including the
					// current-track path with the cache unbound.
					boolean changes = false;
					if (sameTrack && isCurrentTrack) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (mCacheService != null) {
							String uri = mPlaylist.getUri(index);
							mCacheService.setSize(uri, 0);
						}
						changes = true;
					} else if (mCacheService != null) {
						String uri = mPlaylist.getUri(index);
						mCacheService.setSize(uri, 0);
						changes = true;
					}
					if (changes) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(index);
					if (audioItem != null) {
						// Deletes through the bound cache service, or sends a DELETE intent with
						// the URL while unbound.
						if (mCacheService != null) {
							mCacheService.deleteCache(audioItem.getUrl());
						} else {
							Intent intent = new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", audioItem.getUrl());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the controls and action bar and restores the saved dialog and title state. It then
	 * either asks the manager for the playlist or builds the playlist from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub mediaControlsSkeleton = (ViewStub)findViewById(R.id.music_controls);
		if (mediaControlsSkeleton != null) {
			mediaControlsSkeleton.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated controls layout's own id instead of giving it the stub's.
			mediaControlsSkeleton.setInflatedId(ViewStub.NO_ID);
			View mediaControls = mediaControlsSkeleton.inflate();
			if (mediaControls != null) {
				TextView trackView = (TextView)mediaControls.findViewById(R.id.track_title);
				if (trackView != null) {
					try {
						trackView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			} else {
				mediaControlsSkeleton.setVisibility(View.GONE);
			}
		}
		// Button lookups are cached; updatePlayButtons repeats the same lazy lookup.
		if (play == null) {
			play = (ImageButton)findViewById(R.id.play);
		}
		if (play != null) {
			play.setOnClickListener(this);
		}
		if (pause == null) {
			pause = (ImageButton)findViewById(R.id.pause);
		}
		if (pause != null) {
			pause.setOnClickListener(this);
		}
		if (stop == null) {
			stop = (ImageButton)findViewById(R.id.stop);
		}
		if (stop != null) {
			stop.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			boolean backEnabled = sTheme.shouldUseHomeAsUp(this, "list");
			ActivityHelper.setupActionBar(ab, false, backEnabled);
			ActivityHelper.applyTheme(this, ab, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View backgroundLayer = findViewById(R.id.background_frosting);
		if (backgroundLayer != null) {
			int frostingColor = 0x7f333333;
			backgroundLayer.setBackgroundColor(frostingColor);
		}
		boolean showingTrackInfo = false;
		// Restores the track-info dialog data. A saved pendingItem means a lookup was running, so
		// it counts as showing track info when the playlist load below picks its maximum age.
		if (savedInstanceState != null) {
			showingTrackInfo = mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			showingTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// The saved title is put back at once, before the service reports anything.
			myNowPlaying = savedInstanceState.getString("StatusText");
			if (myNowPlaying != null) {
				setTrackTitle(myNowPlaying);
			}

			mShowProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		mNeedsInitialSync = false;
		// No new request is started while the manager is already loading or expanding. An
		// expandable playlist is loaded through the manager with a maximum age of
		// AlarmManager.INTERVAL_DAY, one day in milliseconds, or 0 while track info is being
		// restored. Otherwise the playlist is built directly from the four resource arrays and
		// shown.
		if (!Radio70147_PlaylistManager.isLoadingOrExpanding(this)) {
			mPlaylistExpandable = Playlist.isExpandable(this, R.array.Radio70147_track_types, R.array.Radio70147_track_files);
			if (mPlaylistExpandable) {
				mNeedRefreshAction = true;
				loadPlaylist(!mShowingTrackInfo && !showingTrackInfo ? AlarmManager.INTERVAL_DAY : 0L);
			} else {
				mPlaylist = new PlaylistBuilder(this).setId("Radio70147/radio_playlist_295280_130378_70147")
					.withResources(this, R.array.Radio70147_track_files, R.array.Radio70147_track_titles, R.array.Radio70147_track_descriptions, R.array.Radio70147_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				populateList(listView);
			}
		} else {
			// While the manager is busy, a fresh start still works out whether the playlist is
			// expandable. An expansion in progress shows the spinner, deferred if the menu is not
			// built yet.
			if (savedInstanceState == null) {
				mPlaylistExpandable = Playlist.isExpandable(this, R.array.Radio70147_track_types, R.array.Radio70147_track_files);
				mNeedRefreshAction = mPlaylistExpandable;
			}
			boolean expanding = Radio70147_PlaylistManager.isExpanding(this);
			if (expanding) {
				showProgressIndicator();
			}
		}
		// Volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		AdHelper.init(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			mDisplayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Entries use the raw list position as their item id, so onContextItemSelected adds
		// mListOffset again. Nothing is added for an index outside the playlist.
		int index = info.position + mListOffset;
		AudioItem audioItem = null;
		if (mPlaylist != null && mPlaylist.isValidIndex(index)) {
			audioItem = mPlaylist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
	        	
	        	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, unlike notification and alarm sounds.
			if (mRingtoneEnabled && hasTelephony()) {
	        	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (mNotificationEnabled) {
	        	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (mAlarmEnabled) {
	        	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (mShareEnabled) {
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 0 comes from DialogFactory. Dialog 2 inflates the track-info view once and keeps it
	 * in trackInfoView, so onPrepareDialog can fill it each time it is shown. Dialog 3 is the
	 * indeterminate progress shown while track info loads, and cancelling it cancels the load
	 * task.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
        case 0: {
        	result = DialogFactory.create(this);
        	break;
        }
        	
        case 2: {
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        	result = new AlertDialog.Builder(this)
    		.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok,
    			new ClearPlayingOnClick(this)).setOnCancelListener(new ClearPlayingOnCancel(this)).create();
        	break;
        }
        	
        case 3: {
        	ProgressDialog progress = new ProgressDialog(this);
        	result = progress;
        	progress.setMessage(getString(R.string.getting_track_info));
        	progress.setIndeterminate(true);
        	progress.setOnCancelListener(new CancelTaskOnCancel(this));
        	break;
        }
        
        default: {
        	result = super.onCreateDialog(id);
        	break;
        }
        }
		return result;
	}
	/**
	 * The share provider gets an intent built now, so its text reflects the state at menu
	 * creation. The refresh item survives only when mNeedRefreshAction is set, and a progress
	 * request deferred earlier is shown once that item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (mShareVisible) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
		        ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
		        if (provider != null) {
			        provider.setShareHistoryFileName("share_history.xml");
			        Intent shareIntent = buildShareIntent();
			        provider.setShareIntent(shareIntent);
		        }
	        }
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (mNeedRefreshAction) {
			myRefreshItem = menu.findItem(R.id.refresh);
			if (mShowProgress) {
				showProgressIndicator();
			}
		} else {
			myRefreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a pending track-info load and drops the references to the service and the frosting
	 * image.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService as = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only non-negative playlist indices start playback; the click still reaches super.
		int adjustedPosition = position + mListOffset;
		if (adjustedPosition >= 0) {
			playTrack(adjustedPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		// The scroll position is saved first so populateList can restore it when the receiver
		// applies the expanded playlist.
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share: {
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		}
		// The shuffle items leave handled false, so after the order changes the item still goes on
		// to ActivityHelper and super.
		case R.id.shuffle_mode_on:
			handled = false;
			setPlaylistOrder(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			handled = false;
			setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
			break;
		// The repeat items count as handled only with a playlist loaded; without one, the mode is
		// left unchanged and the item passes on.
		case R.id.repeat_mode_off:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (mPlaylist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Unhandled items try ActivityHelper first and then super.
		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Stores the list position and the playlist state in preferences each time the activity
		// pauses.
		savePosition();
		retainingConfig = false;
	}

	/**
	 * Item whose track info is being fetched for dialog 3. It is saved as GettingTrackInfo and
	 * cleared once the info is shown or the activity is destroyed.
	 */
	AudioItem pendingItem;
	private View trackInfoView;
	/**
	 * URI that last failed to load, compared by differsFromLastBad; it is volatile so a write from
	 * another thread is seen here.
	 */
	volatile String lastBadHtml;
	/**
	 * Gates both filling dialog 2 in onPrepareDialog and saving its scroll offset.
	 */
	boolean mShowingTrackInfo;
	/**
	 * Texts for the track-info dialog; a null or empty value hides that section's heading, line
	 * and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view, restored after the description is laid out.
	 */
	int trackInfoScrollY;
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 shows the title, or track_has_no_title when it is empty. Artist, album, year,
		// stream status and description each appear only when their text is non-empty.
		if (id == 2) {
			if (mShowingTrackInfo && trackInfoView != null) {
	        	TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
	        	if (textView != null) {
	        		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        			textView.setText(trackInfoTitle);
	        		} else {
	        			textView.setText(getString(R.string.track_has_no_title));
	        		}
	        	}
	        	
	        	View headingView = trackInfoView.findViewById(R.id.artist_heading);
	        	View lineView = trackInfoView.findViewById(R.id.artist_line);
	        	TextView infoTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        	if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setVisibility(View.GONE);
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setText(trackInfoArtist);
	                	infoTextView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	headingView = trackInfoView.findViewById(R.id.album_heading);
	        	lineView = trackInfoView.findViewById(R.id.album_line);
	        	infoTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
	        	if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setVisibility(View.GONE);
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setText(trackInfoAlbum);
	                	infoTextView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	headingView = trackInfoView.findViewById(R.id.year_heading);
	        	lineView = trackInfoView.findViewById(R.id.year_line);
	        	infoTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
	        	if (trackInfoYear == null || trackInfoYear.length() == 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setVisibility(View.GONE);
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setText(trackInfoYear);
	                	infoTextView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	lineView = trackInfoView.findViewById(R.id.shoutcast_line);
	        	infoTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        	if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setVisibility(View.GONE);
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setText(trackInfoShoutcast);
	                	infoTextView.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	headingView = trackInfoView.findViewById(R.id.description_heading);
	        	lineView = trackInfoView.findViewById(R.id.description_line);
	        	infoTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
	        	if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setVisibility(View.GONE);
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (infoTextView != null) {
	        			infoTextView.setText(trackInfoDescription);
	                	infoTextView.setVisibility(View.VISIBLE);
	                	ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                	if (scrollView != null) {
	                		// The scroll position is restored in a posted runnable, after the new
	                		// text has been laid out.
	                		scrollView.post(new ScrollToPositionRunnable(this, scrollView));
	                	}
	        		}
	        	}
	        	
			}
		} else if (id == 3) {
			// Dialog 3 starts the lookup for pendingItem. Live streams fetch stream metadata
			// unless their URL last failed, in which case empty metadata is shown at once. Assets
			// are read through a file descriptor, and other items load by URL. Each task is kept
			// in pendingTask so it can be cancelled.
			AudioItem item = pendingItem;
			if (item != null) {
				boolean isStream = item.getType().isLiveStream();
				if (isStream) {
					if (differsFromLastBad(item.getUrl())) {
						pendingItem = item;
						RadioErrorListener callback = new RadioErrorListener(this, item);
						MetadataTask task = new MetadataTask(callback);
						pendingTask = task;
						task.execute(item.getUrl());
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						pendingTask = task;
						try {
		                    String uri = item.getUrl();
							String folder = mPlaylist.getFolder();
							// An asset path gets the playlist folder as a prefix when one is set,
							// so folder "music" and URL "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
		                    AssetManager manager = getAssets();
		                    AssetFileDescriptor descriptor = manager.openFd(uri);
		                    task.execute(descriptor);
		                } catch (IOException ex) {
		                	// When the asset cannot be opened, the pending state is cleared and
		                	// the dialog for the item is still shown, posted through the handler.
		                	ex.printStackTrace();
		                	pendingTask = null;
		    				pendingItem = null;
		    				if (handler != null) {
		    					handler.post(new ShowTrackRunnable(this, item));
		    				}
		                }
					} else {
						UrlLoadTask task = new UrlLoadTask(callback);
						pendingTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				// With no pending item, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new ShowTrackErrorRunnable(this));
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
		// Only expandable playlists resync on restart. An EXPANDED status runs expansion again,
		// SAVED reloads with a one-day maximum age, and any other status leaves things as they
		// are.
		if (mPlaylistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus result = Radio70147_PlaylistManager.readStatus(this);
			if (result == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (result == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept for onResume, which applies it to the list once and then clears it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is keeping the instance; onPause clears the mark.
		retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back. The scroll offset is written only
        // while the dialog is showing, and onCreate defaults it to 0.
        listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		if (mShowingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", mShowProgress);
		outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
		outState.putString("StatusText", myNowPlaying);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityHelper.applyTheme(this, getSupportActionBar(), themeId);
		mPlayerType = PodcastPreferences.getPlayMode(this);
		// The audio service is bound at most once per start, with bindPending guarding against a
		// second request. The cache service is bound on every start, and mCacheBound records
		// whether that bind succeeded. Each receiver is registered only if its field is null, and
		// onStop unregisters and nulls it, so registrations stay paired.
		if (!mAudioBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev130378.app295280.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
			bindService(intent, mAudioConnection, Context.BIND_AUTO_CREATE);
		}
		mCacheBound = bindService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, this, AudioCacheService.class), mCacheConnection, Context.BIND_AUTO_CREATE);
		IntentFilter filter;
		if (myServiceReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app295280.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			myServiceReceiver = new Radio70147$AudioServiceReceiver(this);
			if (myServiceReceiver != null) {
				registerReceiver(myServiceReceiver, filter);
			}
		}
		if (myRingtoneReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			myRingtoneReceiver = new Radio70147$SetRingtoneReceiver(this);
			if (myRingtoneReceiver != null) {
				registerReceiver(myRingtoneReceiver, filter);
			}
		}
		if (myPlaylistReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			myPlaylistReceiver = new Radio70147$PlaylistManagerReceiver(this);
			if (myPlaylistReceiver != null) {
				registerReceiver(myPlaylistReceiver, filter);
			}
		}
		// Runs last so the title, time and buttons reflect the service's current state each time
		// the activity starts.
		refreshNowPlaying();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on stop only when it is expandable and the manager is not already
		// saving or expanding.
		if (mPlaylistExpandable && !Radio70147_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		// Unbinding also resets bindPending, so the next onStart binds again.
		if (mAudioBound) {
			unbindService(mAudioConnection);
			mAudioBound = false;
			bindPending = false;
		}
		if (mCacheBound) {
			unbindService(mCacheConnection);
			mCacheBound = false;
			mCacheService = null;
		}
		if (myServiceReceiver != null) {
			unregisterReceiver(myServiceReceiver);
			myServiceReceiver = null;
		}
		if (myRingtoneReceiver != null) {
			unregisterReceiver(myRingtoneReceiver);
			myRingtoneReceiver = null;
		}
		if (myPlaylistReceiver != null) {
			unregisterReceiver(myPlaylistReceiver);
			myPlaylistReceiver = null;
		}
		// Dropped views are looked up again on next use, and the spinner is hidden together with
		// any deferred request.
		myTrackView = null;
		seekBar = null;
		hideProgressIndicator();
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Asks the manager to load the playlist file if it is no older than maxAgeMillis. The playlist
	 * receiver handles the LOADED and NOT_LOADED broadcasts and expands the playlist on the
	 * latter.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.action.LOAD", null, this, Radio70147_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70147_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
	 * position that savePosition stored. With mNeedsInitialSync set and the service known, track 0
	 * starts when the service is idle or is playing a different playlist, and the flag is cleared
	 * either way.
	 */
	void populateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_radio70147);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(mPlaylist);
				}
			}
        	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        	if (preferences != null) {
        		int position = preferences.getInt("listIndex", 0);
        		int offset = preferences.getInt("listTop", 0);
        		getListView().setSelectionFromTop(position, offset);
        	}
			if (mNeedsInitialSync && mPlaylist != null && audioService != null) {
				boolean match = mPlaylist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPlaying() && !match)) {
					playTrack(0);
				}
				mNeedsInitialSync = false;
			}
		}
	}

	/**
	 * Requires mounted external storage; in every other storage state only the no-storage message
	 * appears. Live streams are refused with a message, and so are phone ringtones without
	 * telephony. Otherwise the item, its playlist folder and the type go to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		boolean isExternallyMounted = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternallyMounted = true;
			if (mPlaylist != null) {
				AudioItem audioItem = mPlaylist.isValidIndex(position) ? mPlaylist.getItem(position) : null;
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		if (!isExternallyMounted) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Applies the order to both the local and the service playlist and stores it as PLAYLIST_MODE.
	 * A null or empty message, as passed from the menu, shows no toast.
	 */
	private void setPlaylistOrder(PlaylistMode order, String message) {
		if (mPlaylist != null) {
			mPlaylist.setPlaylistMode(order);
		}
		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(order);
		}
    	SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
    	if (preferences != null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null) {
	    		editor.putString("PLAYLIST_MODE", order.name());
	    		editor.commit();
    		}
    	}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the mode to the service and the local playlist and stores it as REPEAT_MODE, which
	 * the repeat button reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(mode);
		}
    	SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app295280.AudioActivity", MODE_PRIVATE);
    	if (preferences != null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null) {
	    		editor.putString("REPEAT_MODE", mode.name());
	    		editor.commit();
    		}
    	}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	// A different uri than the one that last failed to load.
	boolean differsFromLastBad(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * True only with the cache bound, a non-empty URI and an existing file at the cache path the
	 * service gives for that URI.
	 */
	boolean isCachedLocally(String uri) {
		return mCacheService != null && uri != null && uri.length() > 0 && new File(mCacheService.getPath(uri)).exists();
	}

	/**
	 * Shows the spinner at once when the refresh item exists; otherwise it records the request for
	 * onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
	    if (myRefreshItem != null) {
	    	myRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	mShowProgress = false;
	    } else {
	    	mShowProgress = true;
	    }
	}

	/**
	 * When the service has a current track, uses its now-playing text, skipping no_track, and
	 * appends the URL when it is visible. Otherwise it describes the local current item. Any empty
	 * result becomes the listening_to text with the theme name.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlaying);
			} else {
				nowPlaying = "";
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriVisible()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUrl();
			}
		} else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
			AudioItem item = mPlaylist.getCurrentItem();
			nowPlaying = describeItem(item);
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActivityHelper.getThemeName(this, themeId));
		}
		
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}
	
	/**
	 * Looks up the time view on first use; without one the text is dropped.
	 */
	void setTimeText(String value) {
		if (mTimeView == null) {
			mTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (mTimeView != null) {
			mTimeView.setText(value);
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Writes 0:00 even when no seek bar exists.
		setTimeText("0:00");
	}

	void stopTimeBlink() {
		// Stops the blink only when the time view exists, and leaves the time text visible.
		if (myRefreshTimer != null && mTimeView != null) {
			myRefreshTimer.stop();
			mTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (myRefreshTimer != null) {
			myRefreshTimer.start();
		}
	}
	
	/**
	 * Does nothing unless the service holds this playlist. The title is rewritten only after
	 * myTrackView was cleared. A position of -1 shows 0:00, and while playing, the progress ticker
	 * is scheduled one second ahead.
	 */
	final void refreshNowPlaying() {
		if (audioService != null && isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				if (myTrackView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (mTimeView != null) {
						mTimeView.postDelayed(myProgressTicker, 1000L);
					}
				}
				
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	void updatePlayButtons(boolean isPlaying) {
		// Forced to not-playing when the service holds another playlist. Play and pause are shown
		// alternately, never both, and the stop button is left alone.
		isPlaying = isPlaying && isPlaylistPlaying();
		if (play == null) {
			play = (ImageButton)findViewById(R.id.play);
		}
		if (play != null) {
			if (isPlaying) {
				play.setVisibility(View.GONE);
			} else {
				play.setVisibility(View.VISIBLE);
			}
		}
		if (pause == null) {
			pause = (ImageButton)findViewById(R.id.pause);
		}
		if (pause != null) {
			if (isPlaying) {
				pause.setVisibility(View.VISIBLE);
			} else {
				pause.setVisibility(View.GONE);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.action.SAVE", null, this, Radio70147_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70147_playlist.json");
		// The playlist is handed over through the manager's static slot before the SAVE request is
		// started.
		Radio70147_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(intent);
	}

	final boolean isPlaylistPlaying() {
		// True whenever the service holds a playlist that matches this one, whether it is playing,
		// paused or stopped.
		return audioService != null && mPlaylist != null && mPlaylist.matches(audioService.getPlaylist());
	}

	/**
	 * Gives the service the new playlist while keeping its place. If the service holds a playlist
	 * not equal to mPlaylist, that playlist must match the new one, or nothing changes. The
	 * current index normally comes from the service playlist. When that index is -1 or no longer
	 * points at the service's current item, the new playlist is searched for that item, then for
	 * its URL. For example, if the item now sits at 4, index 4 is set. The player state is copied
	 * before the handover and reset.
	 */
	void syncPlaylistToService(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.equals((Object)mPlaylist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					int currentTrack = servicePlaylist.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							currentTrack = playlist.indexOf(serviceItem);
							if (currentTrack == -1) {
								currentTrack = playlist.indexOf(serviceItem.getUrl());
							}
						} else {
							currentTrack = -1;
						}
					}
					if (playlist.isValidIndex(currentTrack)) {
						playlist.setCurrentIndex(currentTrack);
					}
				}
				playlist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(playlist);
			audioService.reset();
		}
	}
	
	/**
	 * Builds a playlist with the same id and settings but without the resource arrays and
	 * publishes it through the manager's static slot. The manager is then asked to expand it from
	 * the four arrays and save it under the same file name. The spinner stays up until an EXPANDED
	 * or ERROR_EXPANDING broadcast hides it. If building fails, a message appears and the list is
	 * filled again from mPlaylist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.action.EXPAND", null, getApplicationContext(),
			Radio70147_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setId("Radio70147/radio_playlist_295280_130378_70147").setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio70147_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILES_RES_ID", R.array.Radio70147_track_files);
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio70147_track_titles);
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio70147_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio70147_track_types);
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.FILENAME", "Radio70147_playlist.json");
			intent.putExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			populateList(listView);
		}
	}

	/**
	 * Prefers the local playlist's mode, then the service's, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistOrder() {
		PlaylistMode result = null;
		if (result == null) {
			if (mPlaylist != null) {
				result = mPlaylist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	AudioService audioService;
	/**
	 * The text is stored even without a view, so it can be saved and restored.
	 */
	final void setTrackTitle(String value) {
		myNowPlaying = value;
		if (myTrackView == null) {
			myTrackView = (TextView)findViewById(R.id.track_title);
		}
		if (myTrackView != null) {
			myTrackView.setText(myNowPlaying);
		}
	}

	void savePosition() {
		// Saves the first visible row and the pixel top of its view; row 5 scrolled 12 pixels up
		// stores listIndex 5 and listTop -12. The playlist's state and current index are saved
		// along with them.
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int offset = view == null ? 0 : view.getTop();
    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    	if (preferences != null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", offset);
				if (mPlaylist != null) {
					editor.putString("playerState", mPlaylist.getState().name());
					editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
				}
    			editor.commit();
    		}
    	}
	}

	/**
	 * The item comes from the adapter, so populateList must have set one first. The service gets
	 * this playlist, a reset and autoplay off, then a play request with the index. Clearing
	 * myTrackView lets refreshNowPlaying rewrite the title. When not yet bound, the activity binds
	 * with the same intent instead of refreshing.
	 */
	void playTrack(int indexToPlay) {
		if (mPlaylist != null) {
			mPlaylist.setCurrentIndex(indexToPlay);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(indexToPlay);
		if (item != null && audioService != null) {
			audioService.setPlaylist(mPlaylist);
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Radio70147.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", indexToPlay);
			startService(intent);
			myTrackView = null;
			if (!mAudioBound) {
				bindPending = true;
				bindService(intent, mAudioConnection, BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}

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
	
	void showTrackInfo(AudioItem item, StreamMetadata info) {
		// Clears the pending state first so onSaveInstanceState no longer records a lookup in
		// progress, then posts the dialog work to the handler.
		pendingTask = null;
		pendingItem = null;
		
		// Show the dialog from the main thread.
		if (handler != null) {
			handler.post(new Radio70147TrackLoadRunnable(this, item, info));
		}
	}

	/**
	 * Real metadata, told apart from the empty sentinel by identity, adds the song title after a
	 * blank line. It also builds the stream text: online when status is non-zero, then current and
	 * unique listeners, peak, maximum and bitrate, one per line. Artist, album and year are always
	 * cleared, so the dialog hides those sections; the description comes from the item.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata info) {
		if (info != null && info != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners()))).append(newline)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners()))).append(newline)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(info.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask backgroundTask;
	/**
	 * The running track-info load; it is cancelled in onDestroy and cleared when the info is
	 * shown.
	 */
	LoadTask pendingTask;
	
}
