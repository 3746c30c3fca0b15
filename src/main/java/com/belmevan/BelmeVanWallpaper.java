/*
 * Live wallpaper that paints a horizontally panned background image with a randomly chosen passage
 * and its reference drawn over it. The engine loads passage texts and references from two raw
 * property resources keyed by the same number. It reads display settings from shared preferences
 * at construction and again on every preference change. Two handlers drive it: one carries a
 * repeating redraw while visible, the other a self-reposting timer that picks a new passage number
 * once enough periods have passed. Offset and surface changes redraw at once, and destruction
 * cancels both callbacks.
 */
package com.belmevan;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Random;

public class BelmeVanWallpaper extends WallpaperService {
	/**
	 * Passage numbers are drawn from 1 to MAX_PASSAGES inclusive and looked up as keys "v" and
	 * "vn" followed by that number.
	 */
	private final static int MAX_PASSAGES = 3050;
	
	/**
	 * Both handlers belong to the service and are shared by its engines; one carries periodic
	 * redraws, the other the passage timer.
	 */
	private final Handler mBackHandler = new Handler();
	private final Handler mPsgHandler = new Handler();
	
	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public Engine onCreateEngine() {
		return new BibleEngine();
	}
	
	enum TextPos {Top, Middle, Bottom}
	
	public final static String SHARED_PREFS_NAME="biblesettings";
	
	
	class BibleEngine extends Engine
	implements SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Horizontal wallpaper offset from onOffsetsChanged, used in drawBible to choose which
		 * slice of the wider background is shown.
		 */
		private float xOf = 0; // Offset position
		private int mWidth; // Phone display width
		private int mHeight; // Phone display height
		private Resources mRes = getResources(); // The resources
		/**
		 * Decoded once at construction and replaced by ChangeBackground, which also refreshes
		 * iWidth and iHeight so the crop math stays in step.
		 */
		private Bitmap mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene2); // The background
		private int iWidth = mImg.getWidth(); // The background width
		private int iHeight = mImg.getHeight(); // The background height
		
		
		/*
		 * Bible settings
		 */
		private TextPaint textPaint = new TextPaint(); // Bible text paint
		private Properties vProp = new Properties(); // Bible text hash map
		private Properties vNumProp = new Properties(); // Bible numbers hash map
		private TextPos psgPos = TextPos.Middle; // Position of the text
		private long psgDur = 60000; // Minimum duration 
		/**
		 * Number of psgDur periods per passage for the long durations; 0 means a new passage every
		 * period.
		 */
		private int psgDurMult = 0; // Duration multiplier
		/**
		 * Periods left before the next passage change; mDrawPsg counts it down.
		 */
		private int psgDurTMult = 0; // Duration multiplier counter
		private Random psgRandomGen = new Random(); // Generates random passages
		private int psgNum = 1; // Passage number to be displayed
		private int colour = Color.WHITE;
		
		/*
		 * Current settings
		 */
		private String currDur = " ";
		private String currPos = " ";
		private String currTextSize = " ";
		
		private Rect mDest = new Rect();
		private Rect mSrc = new Rect();
		
		private final Runnable mDrawBible = new Runnable() {
	        public void run() {
	            drawFrame();
	        }
	    };
		 // used to update the passages
		private final Runnable mDrawPsg = new Runnable() {
	        public void run() {
	            // With psgDurMult 0 the counter stays at 0 and every run picks a new passage.
	            // Example for 30 minutes (15 minute period, multiplier 2, counter 3): runs at 0,
	            // 15 and 30 minutes take it 3, 2, 1, 0, so the passage changes at 30 minutes and
	            // the counter resets to 2, giving a change every 30 minutes after that.
	            if (psgDurTMult > 0) {
	            	psgDurTMult--;
            	} 
	            
            	if (psgDurTMult == 0){
	            	psgNum = psgRandomGen.nextInt(MAX_PASSAGES) + 1;
	            	psgDurTMult = psgDurMult;
	            }
	            
	            // Reposts before drawing, so the timer keeps ticking while the wallpaper is
	            // hidden; only the drawing is skipped.
	            mPsgHandler.postDelayed(mDrawPsg, psgDur);
	            
	            if (mVisible){
	            	drawFrame();
	            }
	        }
	    };
		private boolean mVisible;
		private SharedPreferences mPrefs;
	    
		/**
		 * Uses the same preferences file the settings activity writes, and listens for changes
		 * until onDestroy unregisters.
		 */
		BibleEngine (){
			mPrefs = BelmeVanWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mVisible = false;
			
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(30);
			textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
			
			// Try-with-resources closes both streams; a missing or unreadable resource only prints
			// a stack trace, leaving the maps empty or partly filled.
			try (InputStream v = mRes.openRawResource(R.raw.v);
					InputStream vNum = mRes.openRawResource(R.raw.vnum)) {
				vProp.load(v);
				vNumProp.load(vNum);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Applies the stored settings once with a null key; the key is never examined, so
			// every setting is re-read on each change.
			onSharedPreferenceChanged(mPrefs, null);
		}
		
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			String tPref;
			
			
			// Reloads the background on every preference change, whichever key changed; 10001 is
			// the default id.
			ChangeBackground(prefs.getInt("bibback", 10001));		
						
			
			// Only a changed duration restarts the passage timer, so unrelated edits do not reset
			// the countdown.
			tPref = prefs.getString("bibdur", "10 seconds");		
			if (!tPref.equals(currDur)) {
				currDur = tPref;
				ChangeDuration(tPref);
			}
			
			
			tPref = prefs.getString("bibpos", "middle");
			if (!tPref.equals(currPos)){
				ChangePosition(tPref);
			}
			
			colour = prefs.getInt("bibcol", Color.WHITE);
			
			tPref = prefs.getString("bibtextsize", "medium");
			if (!tPref.equals(currTextSize)){
				ChangeTextSize(tPref);
			}
			
			drawFrame();
	    }
	    
	    private void ChangeTextSize(String tPref) {
			if (tPref.equals("very small")){
				textPaint.setTextSize(11);
			} else if (tPref.equals("small")){
				textPaint.setTextSize(16);
			} else if (tPref.equals("medium")){
				textPaint.setTextSize(23);
			} else if (tPref.equals("large")){
				textPaint.setTextSize(30);
			} else if (tPref.equals("very large")){
				textPaint.setTextSize(42);
			} 
		}

		private void ChangePosition(String tPref) {
			if (tPref.equals("top")){
				psgPos = TextPos.Top;
			} else if (tPref.equals("middle")){
				psgPos = TextPos.Middle;
			} else if (tPref.equals("bottom")){
				psgPos = TextPos.Bottom;
			}
		}

		/**
		 * Short choices use the period directly; choices above 15 minutes keep a 15 minute period
		 * and count periods instead, for example 1 week is 672 × 15 minutes = 168 hours. The
		 * counter starts one above the multiplier because the immediate post below uses up one
		 * decrement at once. An unrecognised string keeps the previous timing.
		 */
		private void ChangeDuration(String tPref) {
			if (tPref.equals("10 seconds")){
				psgDur = 10000;
				psgDurMult = 0;
				psgDurTMult = 0;
			} else if (tPref.equals("30 seconds")){
				psgDur = 30000;
				psgDurMult = 0;
				psgDurTMult = 0;
			} else if (tPref.equals("1 minute")){
				psgDur = 60000;
				psgDurMult = 0;
				psgDurTMult = 0;
			} else if (tPref.equals("5 minutes")){
				psgDur = 300000;
				psgDurMult = 0;
				psgDurTMult = 0;
			} else if (tPref.equals("15 minutes")){
				psgDur = 900000;
				psgDurMult = 0;
				psgDurTMult = 0;
			} else if (tPref.equals("30 minutes")){
				psgDur = 900000;
				psgDurMult = 2;
				psgDurTMult = 3;
			} else if (tPref.equals("1 hour")){
				psgDur = 900000;
				psgDurMult = 4;
				psgDurTMult = 5;
			} else if (tPref.equals("6 hours")){
				psgDur = 900000;
				psgDurMult = 24;
				psgDurTMult = 25;
			} else if (tPref.equals("12 hours")){
				psgDur = 900000;
				psgDurMult = 48;
				psgDurTMult = 49;
			} else if (tPref.equals("1 day")){
				psgDur = 900000;
				psgDurMult = 96;
				psgDurTMult = 97;
			} else if (tPref.equals("1 week")){
				psgDur = 900000;
				psgDurMult = 672;
				psgDurTMult = 673;
			}
			
			// Picks a fresh passage and restarts the timer at once; removing the pending run first
			// keeps a single mDrawPsg chain alive.
			psgNum = psgRandomGen.nextInt(MAX_PASSAGES) + 1;
			
			mPsgHandler.removeCallbacks(mDrawPsg);
            mPsgHandler.post(mDrawPsg);
		}

		/**
		 * Recycles the current bitmap before decoding the chosen one; ids 10001 to 10020 each
		 * select one drawable.
		 */
		private void ChangeBackground(int tPref) {
			mImg.recycle();
			
			// Maps the stored background id to its drawable
			if(tPref == 10001){
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene1);
			} else if (tPref == 10002) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene2);
			} else if (tPref == 10003) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene3);
			} else if (tPref == 10004) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene4);
			} else if (tPref == 10005) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene5);
			} else if (tPref == 10006) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene6);
			} else if (tPref == 10007) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene7);
			} else if (tPref == 10008) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene8);
			} else if (tPref == 10009) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene9);
			} else if (tPref == 10010) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene10);
			} else if (tPref == 10011) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene11);
			} else if (tPref == 10012) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene12);
			} else if (tPref == 10013) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene13);
			} else if (tPref == 10014) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene14);
			} else if (tPref == 10015) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene15);
			} else if (tPref == 10016) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene16);
			} else if (tPref == 10017) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene17);
			} else if (tPref == 10018) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene18);
			} else if (tPref == 10019) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene19);
			} else if (tPref == 10020) {
				mImg = BitmapFactory.decodeResource(mRes, R.drawable.serene20);
			} 
			// The cached size feeds the source rectangle in drawBible.
			iWidth = mImg.getWidth();
			iHeight = mImg.getHeight();
		}
		
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Cancels this engine's redraw and passage callbacks and stops listening, so nothing
	        // of this engine stays queued on the shared handlers.
	        mBackHandler.removeCallbacks(mDrawBible);
	        mPsgHandler.removeCallbacks(mDrawPsg);
	        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
	    }
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Showing redraws at once and, through drawFrame, restarts the periodic redraw; hiding
			// cancels only the redraw, while the passage timer keeps running.
			if (visible) {
				drawFrame(); // activate handlers
			} else {
				mBackHandler.removeCallbacks(mDrawBible);
			}
		}
		
		
		
		@Override
	    public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
	            int height) {
	        super.onSurfaceChanged(holder, format, width, height);
	        drawFrame();
	    }

		@Override
	    public void onSurfaceCreated(SurfaceHolder holder) {
	        super.onSurfaceCreated(holder);
	    }

		@Override
	    public void onSurfaceDestroyed(SurfaceHolder holder) {
	        super.onSurfaceDestroyed(holder);
	        mVisible = false;
	        mBackHandler.removeCallbacks(mDrawBible);
	    }
		
		@Override
	    public void onOffsetsChanged(float xOffset, float yOffset,
	            float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	        xOf = xOffset;
	        drawFrame();
	    }
		
		/**
		 * Reads the surface size fresh on each call, unlocks the canvas in finally only when it
		 * was locked, and removes any pending redraw before posting the next one after psgDur, so
		 * at most one stays queued.
		 */
		void drawFrame (){
	        final SurfaceHolder holder = getSurfaceHolder();
	        Rect frame = holder.getSurfaceFrame();
	        mWidth = frame.width();
	        mHeight = frame.height();
	        
	        // Add the colours
	        textPaint.setColor(colour);
	        
	        Canvas c = null;
	        try {
	            c = holder.lockCanvas();
	            if (c != null) {
	                drawBible(c);
	            }
	        } finally {
	            if (c != null) {
	            	holder.unlockCanvasAndPost(c);
	            }
	        }
	        // Schedule the next redraw
	        mBackHandler.removeCallbacks(mDrawBible);
	        if (mVisible) {
	        	mBackHandler.postDelayed(mDrawBible, psgDur);
	        }
	        
			
		}
		void drawBible(Canvas c){
			StaticLayout slP, slB; // for the passage and the reference
			c.save();
			// Crops a screen-wide slice of the background, shifted by the offset, and stretches it
			// over the whole surface. Example: image width 1440, screen width 1080 and offset 0.5
			// give source x from 180 to 1260.
			mSrc.set((int)((iWidth-mWidth)*xOf), 0, (int)(mWidth + (iWidth-mWidth)*xOf), iHeight); 
			mDest.set(0, 0, mWidth, mHeight);
			c.drawBitmap(mImg, mSrc, mDest, null);
			
			/*
				Displays the passage text
			 */
			String psg = vProp.getProperty("v"+psgNum);
			slP = new StaticLayout(psg, textPaint, mWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
			
			/*
				Displays the passage reference
			 */
			psg = vNumProp.getProperty("vn"+psgNum);
			// ALIGN_OPPOSITE puts the reference at the trailing edge, under the centred passage.
			slB = new StaticLayout(psg, textPaint, mWidth, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, false);
			
			
			/*
			 * Draw the text on the canvas
			 */
			if (psgPos == TextPos.Top){ // top of the screen
				c.translate(0, mHeight*0.1f);
			} else if (psgPos == TextPos.Middle){ // middle of the screen
				// Centres the passage alone; the reference hangs below it.
				c.translate(0, mHeight/2.0f - slP.getHeight()/2.0f);
			} else if (psgPos == TextPos.Bottom){ // bottom of the screen
				// Lifts the block off the bottom by 10% of the height, the reference height, one
				// text size and half the passage height.
				c.translate(0, mHeight - slP.getHeight()/2.0f - 0.1f*mHeight - slB.getHeight() - textPaint.getTextSize());
			}
			
			slP.draw(c);
			// Moves down past the passage so the reference starts directly below it.
			c.translate(0, slP.getHeight());
			slB.draw(c);
			
			
			// Undoes the translations made for this frame.
			c.restore();
		}
		
	}
}
