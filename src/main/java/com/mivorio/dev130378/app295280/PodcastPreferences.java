/*
 * Shows the podcast settings screen, keeps each list setting's summary showing its chosen entry,
 * and offers a static reader for the default play mode. The DEFAULT_PLAY_MODE summary is filled in
 * on resume, and later edits are picked up by the change listener registered at the same point.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	private ListPreference listPreference;

	/**
	 * Reads DEFAULT_PLAY_MODE from the default preferences and falls back to STREAM; the stored
	 * string must be a PlaybackMode constant name, or valueOf throws IllegalArgumentException.
	 */
	public static PlaybackMode getPlayMode(Context context)
	{
		PlaybackMode result = PlaybackMode.STREAM;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		if (settings != null)
		    result = PlaybackMode.valueOf(settings.getString("DEFAULT_PLAY_MODE", PlaybackMode.STREAM.name()));	
		return result;		    
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.podcast_prefs);

        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {   
        	ActivityHelper.setupActionBar(bar, true, false);
        	ActivityHelper.setTitle(bar, getString(R.string.app_name));
			bar.setHomeButtonEnabled(false);
        }        
        
        listPreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");   
    }

	@Override
	protected void onResume() 
	{
		super.onResume();

		// getEntry gives the display label matching the stored value, not the value itself.
		listPreference.setSummary(listPreference.getEntry().toString());
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings != null)
            settings.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		Preference pref = findPreference(key);

		// Only list preferences get their summary refreshed; changes to any other key are ignored
		// here.
		if(pref instanceof ListPreference) 
		{
			ListPreference listPref = (ListPreference)pref; 
			listPref.setSummary(listPref.getEntry()); 
		}		
	}
	
	@Override
    protected void onStart() 
    {
		super.onStart();		
    }
	
	@Override
	protected void onStop()
	{
		super.onStop();

		LifecycleHelper.onStop(this);
	}

}
