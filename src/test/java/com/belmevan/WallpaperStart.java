package com.belmevan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric is the phone, and this runner does what its wallpaper host does. It
 * starts the wallpaper, draws its frame into target/wallpaper.png, then opens the settings screen
 * into target/settings.png. It asserts nothing. Run: mvn -q test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WallpaperStart {
	/**
	 * Gives the engine a 480x800 surface whose canvas draws into frame, then makes the host's
	 * calls and runs the engine's Handlers.
	 */
	static void host(WallpaperService.Engine engine, final Bitmap frame) {
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		holder.setSurfaceFrameSize(480, 800);
		holder.mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(frame);
			}

			@Override
			public void unlockCanvasAndPost(Canvas c) {
			}
		};
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 240, 0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void start() throws Exception {
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		host(Robolectric.setupService(BelmeVanWallpaper.class).onCreateEngine(), frame);
		frame.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/wallpaper.png"));

		BelmeVanWallpaperSettings settings = Robolectric.setupActivity(BelmeVanWallpaperSettings.class);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		settings.getWindow().getDecorView().draw(new Canvas(screen));
		screen.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/settings.png"));
	}
}
