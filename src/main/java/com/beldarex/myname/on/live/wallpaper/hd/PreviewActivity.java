/*
 * Shows a saved animated or still wallpaper file full screen and lets the user set it as a live
 * wallpaper, share it, or delete it. The file path comes from the "foto" preference. doSet uses
 * the decoded frame sequence to choose a wallpaper service, asks the system picker for it, and
 * writes the effect, file paths and screen size into shared preferences before broadcasting a
 * refresh. WallPaperOld does the same for still images on a worker thread, behind a progress
 * dialog. When the picker returns, onActivityResult shows a confirmation and sends the user to the
 * home screen.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Movie;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.beldarex.myname.on.live.wallpaper.hd.services.NewWallpaperService;
import com.beldarex.myname.on.live.wallpaper.hd.services.OldWallpaperService;
import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class PreviewActivity extends ActivityADpps {
	ImageView wall;
	String rutaFoto;
	SharedPreferences prefs;
	FrameLayout set;
	FrameLayout share;
	FrameLayout delete;
	File mFile;
	String mSFile;
	int mScreenWidth;
	int mScreenHeight;
	LinearLayout capa_emergente;
	FrameLayout emer_no;
	FrameLayout emer_yes;
	String mManufacturer;
	/**
	 * Read once in onCreate; it decides whether delete and back navigation return to the gallery
	 * or to another screen.
	 */
	boolean fromGallery;

	/**
	 * Request code passed to every picker launched with startActivityForResult; onActivityResult
	 * accepts it, along with 100.
	 */
	public static int SET_WALLPAPER = 500;
	int wall_choosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_preview);
		setBanner(R.id.hueco_banner);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mManufacturer = android.os.Build.MANUFACTURER;
	    fromGallery = prefs.getBoolean("fromGallery", false);
	    set = findViewById(R.id.f_set);
	    share = findViewById(R.id.f_share);
	    delete = findViewById(R.id.f_delete);
	    
	    capa_emergente = findViewById(R.id.capa_emergente);
	    // The delete confirmation layer starts hidden; the delete button shows it and the no
	    // button hides it again.
	    capa_emergente.setVisibility(View.GONE);
	    emer_no=findViewById(R.id.f_emer_no);
	    emer_yes=findViewById(R.id.f_emer_yes);
	    
	    wall = findViewById(R.id.iv_wall);
	    
	    set.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            	doSet();	
	        }
	    });
	    
	    share.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {

				  // Shares the current file as a GIF stream through a file Uri, behind a chooser
				  // titled "Share".
				  Intent share = new Intent(Intent.ACTION_SEND);
	        	share.setType("image/gif");
	        	share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
	        	startActivity(Intent.createChooser(share, "Share"));

	        }
	    });
	    
	    delete.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {

	        	capa_emergente.setVisibility(View.VISIBLE);
	        } 
	    });
	    
	    emer_no.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	capa_emergente.setVisibility(View.GONE);
	        }
	    });
	    
	    emer_yes.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	try {
					// forceDelete throws IOException if the file can't be removed; in that case
					// only the stack trace is printed, and the screen stays open with the layer
					// showing.
					FileUtils.forceDelete(mFile);
					// Returns to the gallery if the preview was opened from it, otherwise to the
					// menu, with no transition animation in either case.
					if(fromGallery) {
						Intent intent = new Intent(PreviewActivity.this, GalleryActivity.class);
						startActivity(intent);
						PreviewActivity.this.overridePendingTransition(0,0);
						PreviewActivity.this.finish();
					}else{
						Intent intent = new Intent(PreviewActivity.this, MenuActivity.class);

						startActivity(intent);
						PreviewActivity.this.overridePendingTransition(0,0);
						PreviewActivity.this.finish();						
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

	        }
	    });
	    
	    loadPhoto();
	}

	//Load photo of your wallpaper
	private void loadPhoto() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen size is kept in fields so that doSet and WallPaperOld can later store it as
		// the "w" and "h" preferences.
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;


		mSFile = prefs.getString("foto", "");
		if (mSFile !=null){
		    mFile = new File(mSFile);
	
		    Glide.with(this).load(mFile).into(wall);
		}

	}
	
	//Animated files go to the new wallpaper service; still or undecodable files go to the old one
	public void doSet(){

			// Movie.decodeFile returns null when the file can't be decoded. A duration of 0 means
			// a single still frame, so both cases take the WallPaperOld path.
			Movie movie = Movie.decodeFile(mFile.getAbsolutePath());
		
			if (movie!=null){
				if (movie.duration()==0){
				new WallPaperOld().execute();
				prefs.edit().putInt("entrar", 1).commit();
				
				}else{
					try {
						// Tries three ways to open a picker in turn: the live wallpaper preview
						// for NewWallpaperService, then the generic live wallpaper chooser, then a
						// device-specific change-wallpaper action. "entrar" is set to 1 only after
						// a launch succeeds; if none is found, only a toast appears.
						Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
						intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
								new ComponentName(this, NewWallpaperService.class));
						startActivityForResult(intent, SET_WALLPAPER); 
						prefs.edit().putInt("entrar", 1).commit();
					} catch (ActivityNotFoundException e) {
						try {
							startActivityForResult(
									new Intent(
											WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), SET_WALLPAPER); 
							prefs.edit().putInt("entrar", 1).commit();
						} catch (ActivityNotFoundException e2) {
							try {
								Intent intent = new Intent();
								intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
								startActivity(intent);
								prefs.edit().putInt("entrar", 1).commit();
							} catch (ActivityNotFoundException e3) {
								Toast.makeText(this, "Dont have Wallpaper Picker",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					
					// The companion still image is the file's base name plus .png, inside the
					// carpetaImage folder under external storage; for example, pic-2.gif maps to
					// pic-2.png in that folder.
					File sd = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ getResources().getString(R.string.carpetaImage));
					
					File file_old = new File(sd, FilenameUtils.getBaseName(mFile.getAbsolutePath()) + ".png");
		
					// The effect number is the single character right after the first hyphen in
					// the file name. For "pic-2.gif", indexOf gives 3, substring(4, 5) is "2", and
					// so ef is 2. A non-digit in that position makes parseInt throw
					// NumberFormatException.
					int ef = Integer.parseInt(mFile.getName().substring(mFile.getName().indexOf("-")+1, mFile.getName().indexOf("-")+2));

	
					// Each write uses commit, so the value is stored before doSet goes on to the
					// refresh broadcast.
					prefs.edit().putInt("effect", ef).commit();
					
					prefs.edit().putString("wallpaper", mFile.getAbsolutePath()).commit();
	
					prefs.edit().putString("foto_old", file_old.getAbsolutePath()).commit();
					
	
					prefs.edit().putInt("w", mScreenWidth).commit();
					prefs.edit().putInt("h", mScreenHeight).commit();
					
	
					refreshWallpaper();
				}
				
			}else{
				prefs.edit().putInt("entrar", 1).commit();
				new WallPaperOld().execute();
			}
	}

	//Ask the running wallpaper to reload
	private void refreshWallpaper() {
		// The intent carries no extras, so any receiver gets the new values only through the
		// preferences written just before.
		final Intent refreshIntent = new Intent("com.beldarex.myname.on.live.wallpaper.hd.REFRESH");
        sendBroadcast(refreshIntent);
	}
	
	/**
	 * Still-image version of doSet: it works out the png path and effect number off the UI thread,
	 * then stores the settings and opens the picker for OldWallpaperService.
	 */
	public class WallPaperOld extends AsyncTask<Void, Void, Void> {

		File file_old;
		ProgressDialog dialog;
		int ef;
		// can use UI thread here
		protected void onPreExecute() {
			// Disables the preview and shows a spinner that touches outside it can't dismiss;
			// onPostExecute cancels it.
			wall.setEnabled(false);

			dialog = new ProgressDialog(PreviewActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Loading... ");
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		// automatically done on worker thread (separate from UI thread)
		protected Void doInBackground(final Void... args) {
			File sd = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ getResources().getString(R.string.carpetaImage));
			file_old = new File(sd,
					FilenameUtils.getBaseName(mFile.getAbsolutePath()) + ".png");
			
			// Uses the same hyphen-digit parse as doSet, but here any NumberFormatException is
			// thrown on the worker thread.
			ef = Integer.parseInt(mFile.getName().substring(mFile.getName().indexOf("-")+1, mFile.getName().indexOf("-")+2));
			Log.e("eff", "ef:  " +ef);
			return null;

		}

		protected void onPostExecute(final Void unused) {
			dialog.cancel();
			prefs.edit().putInt("w", mScreenWidth).commit();
			prefs.edit().putInt("h", mScreenHeight).commit();

			
			// Effect 4 stores the original file as "foto_old"; every other effect stores the png
			// companion path, and this code does not check whether that file exists.
			if (ef!=4){
				prefs.edit().putString("foto_old", file_old.getAbsolutePath())
				.commit();
			}else{
				prefs.edit().putString("foto_old", mFile.getAbsolutePath())
				.commit();
			}
			
			prefs.edit().putInt("effect", ef).commit();

			// Same three-step picker fallback as doSet, but aimed at OldWallpaperService, and it
			// does not touch "entrar".
			try {
				Intent intent = new Intent(
						WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(
						WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(PreviewActivity.this,
								OldWallpaperService.class));
				startActivityForResult(intent, SET_WALLPAPER);
				

			} catch (ActivityNotFoundException e) {
				try {
					Intent intent = new Intent(
							WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
					startActivityForResult(intent, SET_WALLPAPER);
					
				} catch (ActivityNotFoundException e2) {
					try {
						Intent intent = new Intent();
						intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
						startActivity(intent);

					} catch (ActivityNotFoundException e3) {
						Toast.makeText(PreviewActivity.this,
								"Dont have Wallpaper Picker",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		 // The refresh is broadcast on every path, including the one where only the toast was
		 // shown.
		 refreshWallpaper();
		}


	}
	

	
	@Override
	public void onBackPressed(){
		// Back follows the same origin rule as delete: the gallery if opened from it, otherwise
		// EffectsActivity.
		if(fromGallery) {
			ADpps.onBackActivity(this,GalleryActivity.class,null);
		}else{
			ADpps.onBackActivity(this,EffectsActivity.class,null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

		// Counts the wallpaper as set when "entrar" equals 2, the picker did not return
		// RESULT_CANCELED, or the lowercase manufacturer string matches one fixed value, and the
		// request code is also 100 or SET_WALLPAPER. For example, a cancelled request 500 on other
		// devices shows nothing here.
		if (((prefs.getInt("entrar", 1)==2)||(resultCode!=RESULT_CANCELED)||(mManufacturer.toLowerCase().equals("xiaomi")))
				&& ((requestCode==100) || (requestCode==SET_WALLPAPER)))
		{
			runOnUiThread(new Runnable() {
	            public void run() {
	            
	            Toast.makeText(getApplicationContext(), "Wallpaper changed",
	                    Toast.LENGTH_SHORT).show();
	    		
	            // After a 500 ms delay, the home screen opens and the preview finishes, so the
	            // toast appears before the switch.
	            final Handler handler = new Handler();
	    	    handler.postDelayed(new Runnable() {
	    	      @Override
	    	      public void run() {
	 				Intent startMain = new Intent(Intent.ACTION_MAIN);
	 		startMain.addCategory(Intent.CATEGORY_HOME);
				startActivity(startMain);
				PreviewActivity.this.overridePendingTransition(0,0);
				PreviewActivity.this.finish();
	    	      }
	    	    }, 500);
	        }
			});
	    
		}
		
    	// Below KitKat, the same toast and jump to the home screen run for every result, whatever
    	// the request or result code; if the first block also matched, both run.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			runOnUiThread(new Runnable() {
	            public void run() {
	            
	            Toast.makeText(getApplicationContext(), "Wallpaper changed",
	                    Toast.LENGTH_SHORT).show();
	            
	            final Handler handler = new Handler();
	    	    handler.postDelayed(new Runnable() {
	    	      @Override
	    	      public void run() {
	 				Intent startMain = new Intent(Intent.ACTION_MAIN);
	 		startMain.addCategory(Intent.CATEGORY_HOME);
				startActivity(startMain);
				PreviewActivity.this.overridePendingTransition(0,0);
				PreviewActivity.this.finish();
	    	      }
	    	    }, 500);  
	    	}});
	 
    	}
   
		}

}
