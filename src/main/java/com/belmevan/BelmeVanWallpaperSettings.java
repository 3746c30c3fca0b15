/*
 * Settings screen that edits the wallpaper's shared preferences file, so the running engine's
 * listener picks up each change. Colour and background are written by hand from dialogs: a colour
 * picker seeded with the current colour, and an image selector whose clicked view's id becomes the
 * stored background value.
 */
package com.belmevan;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class BelmeVanWallpaperSettings extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, AmbilWarnaDialog.OnAmbilWarnaListener, AdapterView.OnItemClickListener  {

	 ImageSelectorDialog iSD = null;
	 
	 @Override
	    protected void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        
	        // Must come before addPreferencesFromResource so the declared preferences read and
	        // write the wallpaper's file rather than the default one.
	        getPreferenceManager().setSharedPreferencesName(BelmeVanWallpaper.SHARED_PREFS_NAME );
	        addPreferencesFromResource(R.xml.biblepref);
	        
	        getPreferenceManager().getSharedPreferences()
	                .registerOnSharedPreferenceChangeListener(this);
	        
	        // These two keys open dialogs instead of the usual preference editors.
	        findPreference("bibcol").setOnPreferenceClickListener(this);
	        
	        findPreference("bibback").setOnPreferenceClickListener(this);
	        
	        	        
	    }
	 
	    @Override
	    protected void onResume() {
	        super.onResume();
	    }

	    @Override
	    protected void onDestroy() {
	        getPreferenceManager().getSharedPreferences()
	                .unregisterOnSharedPreferenceChangeListener(this);
	        super.onDestroy();
	    }

	    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	            String key) {
	    }

		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (preference.getKey().equals("bibcol")){
				int tCol = getPreferenceManager().getSharedPreferences().getInt("bibcol", Color.WHITE);
				new AmbilWarnaDialog(this, tCol, this).show();
			} else if (preference.getKey().equals("bibback")){
				// Kept in a field so onItemClick can dismiss it once a choice is made.
				iSD = new ImageSelectorDialog(this, this);
				iSD.show();
			}
			// Returning false reports the click as not handled here.
			return false;
		}
		
		@Override
		public void onCancel(AmbilWarnaDialog dialog) {
			// do nothing
			
		}

		@Override
		public void onOk(AmbilWarnaDialog dialog, int color) {
			// commit writes at once, and the engine's listener then reapplies every setting.
			getPreferenceManager().getSharedPreferences().edit().putInt("bibcol", color).commit();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The clicked view's id is saved as the background id, which the engine maps from
			// 10001 to 10020.
			getPreferenceManager().getSharedPreferences().edit().putInt("bibback", v.getId()).commit();
			if (iSD != null){
				iSD.dismiss();
			}
		}
		
		
}
