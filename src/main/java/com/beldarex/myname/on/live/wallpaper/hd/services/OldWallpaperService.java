/*
 * Runs a live wallpaper that shows a photo scaled to the preference sizes w by h, optionally
 * overlaid with a 14-frame effect animation stored as separate mipmap images. loadItems reads the
 * "effect", "foto_old", "w" and "h" preferences, builds the base image and the frame delay, and
 * empties the frame cache. It runs in the constructor and again on each REFRESH broadcast. draw
 * paints the base image, asks getEffect for the frame at pos, advances pos and reposts itself on
 * the Handler while visible. getEffect decodes each frame on first use and keeps it in a bmp_e
 * field, and setBitmapNulls clears those fields.
 */
package com.beldarex.myname.on.live.wallpaper.hd.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.beldarex.myname.on.live.wallpaper.hd.R;

public class OldWallpaperService extends WallpaperService {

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
		return new MyWallpaperEngine();
	}

	/**
	 * The Handler is created with the engine, so drawRunner runs on the Looper of the thread that
	 * constructed it.
	 */
	class MyWallpaperEngine extends Engine {

		String ruta_foto;
		/**
		 * eff selects the overlay: 1 and 2 animate, 3 shows only the photo on a 100 s timer, and 4
		 * and above draw once. delay is the wait in milliseconds between frames. pos is the next
		 * frame number, normally 1 to 14.
		 */
		int w, h, delay, eff, pos;
		BroadcastReceiver receiver;
		/**
		 * Cache of scaled effect frames, where slot n holds frame n of whichever set eff selects.
		 * Both sets share the slots, so they are emptied whenever loadItems runs.
		 */
		Bitmap bmp_e1, bmp_e2, bmp_e3, bmp_e4, bmp_e5, bmp_e6, bmp_e7, bmp_e8,
				bmp_e9, bmp_e10, bmp_e11, bmp_e12, bmp_e13, bmp_e14;

		private final Handler handler = new Handler();

		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();

			}
		};
		
		SharedPreferences prefs;
		
		public Bitmap wallpaper;// imagen principal
		/**
		 * Scaled first frame of the chosen set, built in loadItems. draw takes its overlay frames
		 * from getEffect instead.
		 */
		public Bitmap effect;// capa de efecto
		/**
		 * Starts true, so a draw posted before the first visibility callback still reschedules
		 * itself.
		 */
		private boolean visible = true;

		/**
		 * Preferences are loaded at construction, before onCreate registers the refresh receiver.
		 */
		MyWallpaperEngine() {
			loadItems();
		}
		
		/**
		 * Called from the constructor and from the REFRESH receiver, so preference changes take
		 * effect without creating a new engine.
		 */
		private void loadItems(){
			
			prefs = PreferenceManager.getDefaultSharedPreferences(OldWallpaperService.this);
			eff = prefs.getInt("effect", 1);
			ruta_foto = prefs.getString("foto_old", "");
			w = prefs.getInt("w", 1);
			h = prefs.getInt("h", 1);
			if (eff == 1) {
				Bitmap b = BitmapFactory.decodeResource(getResources(),
						R.mipmap.fx_a_1);
				// Scaled to the stored w and h rather than to the surface size; with the defaults
				// of 1 this gives a 1x1 bitmap.
				effect = Bitmap.createScaledBitmap(b, w, h, false);
				delay = 100;
			} else if (eff == 2) {
				Bitmap b = BitmapFactory.decodeResource(getResources(),
						R.mipmap.fx_b_1);
				effect = Bitmap.createScaledBitmap(b, w, h, false);
				delay = 110;
			} else {
				// Without an animated overlay the loop only needs to repaint rarely; 100000 ms is
				// 100 s between frames.
				delay = 100000;
			}
			
			// An empty or unreadable path makes decodeFile return null and createScaledBitmap
			// throw NullPointerException. The catch then uses the bundled image, which is not
			// scaled to w and h.
			try {
				Bitmap img = BitmapFactory.decodeFile(ruta_foto);
				wallpaper = Bitmap.createScaledBitmap(img, w, h, false);
			} catch (NullPointerException e) {
				wallpaper = BitmapFactory.decodeResource(getResources(),
						R.mipmap.wallapaper_1);
			}
			
			// Restarts the animation at frame 1 and drops cached frames, which may belong to the
			// other set or to an old size.
			pos = 1;
			
			setBitmapNulls();
			
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			IntentFilter filter = new IntentFilter("com.beldarex.myname.on.live.wallpaper.hd.REFRESH"); 
            receiver = new BroadcastReceiver() { 
                @Override 
                public void onReceive(Context context, Intent intent) { 
                    loadItems();
                } 
            };
            registerReceiver(receiver,filter);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Posting without removing first is harmless, because draw removes pending runs
				// before it reposts.
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
			
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			try{
				visible = false;
				// commit writes synchronously. The surrounding try swallows any failure so the
				// surface teardown still finishes.
				prefs.edit().putInt("entrar", 2).commit();
				handler.removeCallbacks(drawRunner);
			}catch(Exception e){
				
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Pairs with the registration in onCreate, so a REFRESH still reaches an engine whose
			// surface was destroyed and created again.
			unregisterReceiver(receiver);
		}

		/**
		 * Runs on the Handler. For eff below 4 it paints and then reposts itself after delay while
		 * visible. For eff 4 and above it paints the photo once and schedules nothing, so only a
		 * new post from onVisibilityChanged repaints.
		 */
		void draw() {
			if (eff < 4) {
				
					Canvas c = null;
					SurfaceHolder holder = getSurfaceHolder();
					try {
						// lockCanvas can return null when the surface is not ready, so both
						// painting and unlocking are guarded.
						c = holder.lockCanvas();
						if (c != null) {
							// Black fills whatever the w-by-h photo does not cover.
							c.drawColor(Color.BLACK);
							c.drawBitmap(wallpaper, 0, 0, null);
							if (eff < 3) {
								// A null frame comes from an OutOfMemoryError in getEffect.
								// Emptying the cache releases the stored frames for later
								// attempts, and this frame is drawn without an overlay.
								Bitmap b = getEffect();
								if (b != null)
									c.drawBitmap(b, 0, 0, null);
								else
									setBitmapNulls();
								// pos may pass 14 here; getEffect wraps it back to 1 on the next
								// call (14, then 15, then frame 1). A full loop takes 14 x 100 ms
								// = 1.4 s for eff 1 and 14 x 110 ms = 1.54 s for eff 2.
								pos++;// mueve al siguiente archivo de efectos
							}
						}
					} finally {
						if (c != null) {
							holder.unlockCanvasAndPost(c);
						}
					}
				
				// Clearing before posting keeps a single pending draw. When the engine is hidden
				// nothing is posted, and the loop waits for visibility to return.
				handler.removeCallbacks(drawRunner);
				if (visible) {
					handler.postDelayed(drawRunner, delay);
				}
			} else {
				Canvas c = null;
				SurfaceHolder holder = getSurfaceHolder();
				try {
					c = holder.lockCanvas();
					if (c != null) {
						c.drawColor(Color.BLACK);
						c.drawBitmap(wallpaper, 0, 0, null);
					}
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		/**
		 * Dropping the references lets the frames be collected and makes getEffect decode them
		 * again for the current set and size.
		 */
		private void setBitmapNulls() {
			bmp_e1 = bmp_e2 = bmp_e3 = bmp_e4 = bmp_e5 = bmp_e6 = bmp_e7 = bmp_e8 = bmp_e9 = bmp_e10 = bmp_e11 = bmp_e12 = bmp_e13 = bmp_e14 = null;
		}

		/**
		 * Returns frame pos of the fx_a set when eff is 1, and of the fx_b set otherwise. It
		 * decodes and scales a frame to w by h on its first request and serves the cached bmp_e
		 * field after that. An OutOfMemoryError leaves that slot empty and returns null.
		 */
		private Bitmap getEffect() {
			Bitmap b = null;
			if (eff == 1) {
				// Wraps the counter that draw advances past the last frame.
				if (pos > 14) {
					pos = 1;
				}
				switch (pos) {
				case 1:
					if (bmp_e1 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_1);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e1 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e1;
					break;
				case 2:
					if (bmp_e2 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_2);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e2 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e2;
					break;
				case 3:
					if (bmp_e3 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_3);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e3 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e3;
					break;
				case 4:
					if (bmp_e4 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_4);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e4 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e4;
					break;
				case 5:
					if (bmp_e5 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_5);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e5 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e5;
					break;
				case 6:
					if (bmp_e6 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_6);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e6 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e6;
					break;
				case 7:
					if (bmp_e7 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_7);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e7 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e7;
					break;
				case 8:
					if (bmp_e8 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_8);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e8 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e8;
					break;
				case 9:
					if (bmp_e9 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_9);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e9 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e9;
					break;
				case 10:
					if (bmp_e10 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_10);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e10 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e10;
					break;
				case 11:
					if (bmp_e11 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_11);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e11 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e11;
					break;
				case 12:
					if (bmp_e12 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_12);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e12 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e12;
					break;
				case 13:
					if (bmp_e13 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_13);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e13 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e13;
					break;
				case 14:
					if (bmp_e14 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_a_14);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e14 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e14;
					break;
				default:
					b = BitmapFactory.decodeResource(getResources(),
							R.mipmap.fx_a_1);
					b = Bitmap.createScaledBitmap(b, w, h, false);
					break;
				}
			} else {
				// From draw this branch is reached for eff 2 or any value below 1, and it uses the
				// fx_b frames in the same cache slots.
				if (pos > 14) {
					pos = 1;
				}
				switch (pos) {
				case 1:
					if (bmp_e1 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_1);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e1 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e1;
					break;
				case 2:
					if (bmp_e2 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_2);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e2 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e2;
					break;
				case 3:
					if (bmp_e3 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_3);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e3 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e3;
					break;
				case 4:
					if (bmp_e4 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_4);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e4 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e4;
					break;
				case 5:
					if (bmp_e5 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_5);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e5 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e5;
					break;
				case 6:
					if (bmp_e6 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_6);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e6 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e6;
					break;
				case 7:
					if (bmp_e7 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_7);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e7 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e7;
					break;
				case 8:
					if (bmp_e8 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_8);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e8 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e8;
					break;
				case 9:
					if (bmp_e9 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_9);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e9 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e9;
					break;
				case 10:
					if (bmp_e10 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_10);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e10 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e10;
					break;
				case 11:
					if (bmp_e11 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_11);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e11 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e11;
					break;
				case 12:
					if (bmp_e12 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_12);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e12 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e12;
					break;
				case 13:
					if (bmp_e13 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_13);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e13 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e13;
					break;
				case 14:
					if (bmp_e14 == null) {
						try {
							b = BitmapFactory.decodeResource(getResources(),
									R.mipmap.fx_b_14);
							b = Bitmap.createScaledBitmap(b, w, h, false);
							bmp_e14 = b;
						} catch (OutOfMemoryError e) {
							b = null;
						}
					} else
						b = bmp_e14;
					break;
				default:
					b = BitmapFactory.decodeResource(getResources(),
							R.mipmap.fx_b_1);
					b = Bitmap.createScaledBitmap(b, w, h, false);

					break;
				}
			}
			return b;
		}

	}

}
