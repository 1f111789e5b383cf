/*
 * Runs a live wallpaper that draws an animated GIF, chosen by the "effect" preference, stretched
 * over the whole surface and on top of an optional photo whose path is stored in "foto_old".
 * onCreateEngine reads the preferences once and decodes the GIF for a new GIFWallpaperEngine. The
 * engine then redraws on its Handler about every 150 ms while it is visible. A REFRESH broadcast
 * makes the engine read the preferences again through cargaMovie and drop its scaled photo, so the
 * next draw rebuilds the photo at the canvas size. Drawing starts only when onVisibilityChanged
 * reports true, and it stops when that reports false or the engine is destroyed.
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
import android.graphics.Movie;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class NewWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Stays null when effect is neither 1 nor 2, or when the asset cannot be read.
        Movie movie=null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NewWallpaperService.this);
        String ruta_foto = pref.getString("foto_old", "");
        int effect = pref.getInt("effect", 1);
        // w and h are read and handed to the engine, but draw scales by the canvas size instead.
        int w=pref.getInt("w", 1);
        int h=pref.getInt("h", 1);
        
        try {
			InputStream gif = null;
			// Effect 1 picks bubble.gif and effect 2 picks stars.gif. The stream is assigned
			// inside the call so it can be closed once decoding has read it.
			switch(effect){
			case 1:
			movie = Movie.decodeStream(gif = getResources().getAssets().open("bubble.gif"));
			break;
			case 2:
			movie = Movie.decodeStream(gif = getResources().getAssets().open("stars.gif"));
			break;
			}
			if (gif != null) gif.close();
        
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset leaves the engine without a movie rather than failing engine
            // creation.
            movie = null;
        }
        
        return new GIFWallpaperEngine(movie, w, h, ruta_foto);
    }

    class GIFWallpaperEngine extends Engine {

    	Bitmap wallpaper;
        private Movie movie;
        private Handler handler;
        private int w;
        private int h;
        /**
         * Delay in milliseconds between redraws, which is about 6.7 redraws per second. The GIF's
         * own frame timing comes from the clock in draw, not from this value.
         */
        private final int frameDuration = 150;
        private SurfaceHolder holder;
        String ruta_foto;
        BroadcastReceiver receiver;
        int effect;
        private boolean visible;

        public GIFWallpaperEngine(Movie movie, int w, int h, String ruta_foto) {
        	
            super();
            this.movie = movie;
            handler = new Handler();
            this.w=w;
            this.h=h;
            this.ruta_foto=ruta_foto;
            // No scaled photo exists yet; draw decodes it from ruta_foto on the first visible
            // frame.
            wallpaper=null;
            
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
            
            // Each engine registers its own receiver, so every running engine hears the same
            // refresh. onDestroy unregisters it.
            IntentFilter filter = new IntentFilter("com.beldarex.myname.on.live.wallpaper.hd.REFRESH"); 
            receiver = new BroadcastReceiver() { 
                @Override 
                public void onReceive(Context context, Intent intent) { 
                    cargaMovie();
                } 
            };
            registerReceiver(receiver,filter);
        }
        
        /**
         * Re-reads the same preferences as onCreateEngine. With an effect other than 1 or 2 the
         * previous movie stays in use. Clearing wallpaper makes draw decode the photo again from
         * the possibly changed path.
         */
        private void cargaMovie(){
        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NewWallpaperService.this);
        	ruta_foto = pref.getString("foto_old", "");
        	effect = pref.getInt("effect", 1);
        	w=pref.getInt("w", 1);
            h=pref.getInt("h", 1);

            
            try {
    			InputStream gif = null;
    			switch(effect){
    			case 1:
    			movie = Movie.decodeStream(gif = getResources().getAssets().open("bubble.gif"));
    			break;
    			case 2:
    			movie = Movie.decodeStream(gif = getResources().getAssets().open("stars.gif"));
    			break;
    			}
    			if (gif != null) gif.close();
            
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            wallpaper=null;
        }

        private Runnable drawGIF = new Runnable() {
            public void run() {
                draw();
            }
        };

        /**
         * Paints one frame: the photo at the origin, then the GIF scaled to fill the canvas, then
         * it advances the movie time and schedules the next call. Nothing is drawn or scheduled
         * while the engine is hidden or before onCreate has stored the holder.
         */
        private void draw() {
            if (visible && holder != null) {
            	Canvas canvas = null;
            	try{
                canvas = holder.lockCanvas();
                if(wallpaper!=null)canvas.drawBitmap(wallpaper, 0, 0, null);
                canvas.save();
                // Each axis is scaled on its own, so the GIF is stretched to the canvas. For
                // example, a 360x640 GIF on a 1080x1920 canvas gives 3.0 and 3.0.
                float scaleX = (float) canvas.getWidth() / movie.width();
                float scaleY = (float) canvas.getHeight() / movie.height();
                canvas.scale(scaleX, scaleY);
                movie.draw(canvas, 0, 0);
                canvas.restore();
                // The photo is built after the first GIF frame is drawn, so it appears from the
                // following frame on. It is scaled once to the canvas size and then reused.
                if(wallpaper==null){
                	// decodeFile gives null for an empty or unreadable path; the GIF then shows alone.
                	Bitmap foto = BitmapFactory.decodeFile(ruta_foto);
                	if(foto!=null)
            		wallpaper = Bitmap.createScaledBitmap(foto, canvas.getWidth(), canvas.getHeight(), false);
                }
                
                if (movie.duration() > 0) {
                    // The time is the wall clock modulo the GIF length. For example, a 2000 ms GIF
                    // at 123456789 ms gives 789 ms, and this time is shown on the next draw. A
                    // zero duration leaves the time unchanged.
                    movie.setTime((int) (System.currentTimeMillis() % movie.duration()));
                }
            	}catch(Exception e){
            		e.printStackTrace();
            	}finally{
            		// The canvas is posted and the next frame asked for even after an error, so the
            		// wallpaper never stays locked or stops.
            		if(canvas!=null)holder.unlockCanvasAndPost(canvas);
                    // Removing first keeps at most one pending draw, even when onVisibilityChanged
                    // has just posted another.
                    handler.removeCallbacks(drawGIF);
                    handler.postDelayed(drawGIF, frameDuration);
            	}
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawGIF);
            NewWallpaperService.this.unregisterReceiver(receiver);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Starts the chain at once; draw then keeps reposting itself.
                handler.post(drawGIF);
            } else {
                handler.removeCallbacks(drawGIF);
            }
        }
    }
}
