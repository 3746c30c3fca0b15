/*
 * Drives the settings activity under Robolectric by tapping rows of its preference list and
 * checking what each opened dialog writes to the activity's SharedPreferences. The tap helper
 * clicks a row, drains the main looper and returns the newest dialog. Each test then acts on that
 * dialog and reads the stored value back. Rows are found by position: 0 opens the background grid,
 * 2 the position list and 3 the colour picker.
 */
package com.belmevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BelmeVanWallpaperSettingsTest {
	private final BelmeVanWallpaperSettings activity = Robolectric.setupActivity(BelmeVanWallpaperSettings.class);
	private final SharedPreferences prefs = activity.getPreferenceManager().getSharedPreferences();

	/** Taps the settings row at position and returns the dialog it opens. */
	private Dialog tap(int position) {
		ListView list = activity.getListView();
		// The row's position serves as both position and id, and the row must already be laid out
		// for getChildAt to find it.
		list.performItemClick(list.getChildAt(position), position, position);
		// Runs any work the click posted before the latest dialog is read.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensWithItsFiveEntries() {
		assertEquals(5, activity.getPreferenceScreen().getPreferenceCount());
		for (String key : new String[] {"bibback", "bibdur", "bibpos", "bibcol", "bibtextsize"}) {
			assertNotNull(key, activity.findPreference(key));
		}
	}

	@Test
	public void backgroundPickStoresItsIdAndCloses() {
		Dialog dialog = tap(0);
		GridView grid = dialog.findViewById(R.id.gridview);
		assertEquals(20, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
		// The stored value is the clicked cell's id, 10001 + 6, and storing it also closes the
		// dialog.
		assertEquals(10007, prefs.getInt("bibback", 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void colourPickerStoresOnOkOnly() {
		((AlertDialog) tap(3)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Cancel must leave the key absent, not merely unchanged.
		assertFalse(prefs.contains("bibcol"));
		((AlertDialog) tap(3)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// With the picker left untouched, OK stores white.
		assertEquals(Color.WHITE, prefs.getInt("bibcol", 0));
	}

	@Test
	public void listPickStoresItsValue() {
		// Before any pick the key already reads middle.
		assertEquals("middle", prefs.getString("bibpos", null));
		((AlertDialog) tap(2)).getListView().performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		// The third list entry stores bottom.
		assertEquals("bottom", prefs.getString("bibpos", null));
	}
}
