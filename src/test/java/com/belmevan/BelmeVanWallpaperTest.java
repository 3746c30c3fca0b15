/*
 * Tests the live wallpaper engine by letting WallpaperStart.host draw it into a 480x800 bitmap and
 * then reading pixels back. Settings go into the same SharedPreferences file the service uses,
 * either before the engine starts or while it runs. The tests check the background colour at the
 * top-left pixel and the rows that hold the passage's text colour. Timed behaviour is driven by
 * idling the Robolectric main looper, and private engine fields are read or replaced by
 * reflection.
 */
package com.belmevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.text.TextPaint;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BelmeVanWallpaperTest {
	/**
	 * Top-left pixel colours expected for backgrounds serene 1, 3 and 5.
	 */
	private static final int SERENE1 = Color.rgb(140, 42, 42);
	private static final int SERENE3 = Color.rgb(140, 101, 42);
	private static final int SERENE5 = Color.rgb(121, 140, 42);

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(BelmeVanWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	/**
	 * Matches the surface size that host gives the engine, so frame rows are surface rows.
	 */
	private final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	private WallpaperService.Engine engine() {
		return Robolectric.setupService(BelmeVanWallpaper.class).onCreateEngine();
	}

	private WallpaperService.Engine shown() {
		WallpaperService.Engine engine = engine();
		WallpaperStart.host(engine, frame);
		return engine;
	}

	/** The rows of the frame that hold a pixel of the colour, as {first, last}, or {-1, -1}. */
	private int[] rowsOf(int colour) {
		int[] rows = {-1, -1};
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (frame.getPixel(x, y) == colour) {
					// Only the first match sets the start row, while every match moves the end
					// row, so the result spans all coloured rows.
					rows[0] = rows[0] < 0 ? y : rows[0];
					rows[1] = y;
				}
			}
		}
		return rows;
	}

	@Test
	public void frameShowsStoredBackgroundAndColouredPassage() {
		prefs.edit().putInt("bibback", 10003).putInt("bibcol", Color.YELLOW).commit();
		shown();
		assertEquals(SERENE3, frame.getPixel(0, 0));
		int[] rows = rowsOf(Color.YELLOW);
		// With no position stored, the passage starts between rows 200 and 400 and runs past row
		// 400.
		assertTrue(rows[0] > 200 && rows[0] < 400 && rows[1] > 400);
	}

	@Test
	public void changedSettingsRedrawAtOnce() {
		shown();
		// Without a stored background the engine draws serene 1.
		assertEquals(SERENE1, frame.getPixel(0, 0));
		prefs.edit().putInt("bibback", 10005).putString("bibpos", "top").putInt("bibcol", Color.YELLOW).commit();
		// No looper idling happens here, so the commit itself must cause the redraw.
		assertEquals(SERENE5, frame.getPixel(0, 0));
		int[] rows = rowsOf(Color.YELLOW);
		// The top setting moves the passage start to rows 80 to 199.
		assertTrue(rows[0] >= 80 && rows[0] < 200);
	}

	@Test
	public void longDurationChangesPassageAfterItsMultiplier() {
		prefs.edit().putString("bibdur", "30 minutes").commit();
		WallpaperService.Engine engine = shown();
		ReflectionHelpers.setField(engine, "psgNum", 7);
		// Every random pick returns 41, so any change shows as a passage number of 42 instead of
		// 7.
		ReflectionHelpers.setField(engine, "psgRandomGen", new Random() {
			@Override
			public int nextInt(int bound) {
				return 41;
			}
		});
		// After half of the 30 minutes the passage is unchanged, and after the full 30 it has
		// changed.
		ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
		assertEquals(7, (int) ReflectionHelpers.getField(engine, "psgNum"));
		ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
		assertEquals(42, (int) ReflectionHelpers.getField(engine, "psgNum"));
	}

	@Test
	public void hiddenEngineDrawsNothingUntilShown() {
		WallpaperService.Engine engine = shown();
		engine.onVisibilityChanged(false);
		frame.eraseColor(Color.BLACK);
		// A minute of idling while hidden leaves the black fill untouched.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals(Color.BLACK, frame.getPixel(0, 0));
		engine.onVisibilityChanged(true);
		// Becoming visible redraws at once, without idling.
		assertEquals(SERENE1, frame.getPixel(0, 0));
	}

	@Test
	public void destroyedEngineNeitherListensNorReposts() {
		WallpaperService.Engine engine = shown();
		engine.onVisibilityChanged(false);
		engine.onDestroy();
		frame.eraseColor(Color.BLACK);
		prefs.edit().putInt("bibback", 10005).commit();
		assertEquals(Color.BLACK, frame.getPixel(0, 0));
		// A zero next-task time means nothing is left queued on the main looper.
		assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
	}

	@Test
	public void storedTextSizeAppliesAtStart() {
		prefs.edit().putString("bibtextsize", "very small").commit();
		TextPaint paint = ReflectionHelpers.getField(engine(), "textPaint");
		// The stored very small setting is applied when the engine is created, which gives a text
		// size of 11.
		assertEquals(11, paint.getTextSize(), 0);
	}
}
