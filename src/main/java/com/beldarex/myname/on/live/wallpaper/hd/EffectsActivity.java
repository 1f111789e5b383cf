/*
 * Lets the user choose one of two animated overlays, or none, for a wallpaper image saved earlier
 * as Temp.png, then renders the result to external storage and opens PreviewActivity. onCreate
 * loads the image and wires four buttons. The two effect buttons only record the choice through
 * setEffect, while done and none also call saveGif, which starts GifThread. GifThread composites
 * each overlay frame onto a scaled wallpaper through getBitmapGif, encodes the frames into a GIF,
 * writes a still through getBitmapNogif and stores the resulting paths in shared preferences.
 * mEffect, mCurrentTm and mBitmapWallRes are shared between the UI thread and the background task.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EffectsActivity extends ActivityADpps {

    private ImageView wall;
    private ImageView f_wall_mini1;
    private ImageView f_wall_mini2;

    SharedPreferences prefs;

    /**
     * Selected effect: 1 is the bubbles overlay (fx_a frames), 2 the stars overlay (fx_b frames)
     * and 3 no overlay. It also becomes the digit after the hyphen in the saved file names.
     */
    int mEffect;
    Bitmap mBitmapWall;
    /**
     * Scaled wallpaper cache used by both getBitmapGif and getBitmapNogif. Whichever of them runs
     * first fixes its size, so after a GIF pass the still is also two thirds of the screen size,
     * and only effect 3 produces a full-screen still.
     */
    Bitmap mBitmapWallRes;
    File mFileLoad;
    File mFileSave;
    File mGifDirectory;
    /**
     * Captured once per activity instance, so the GIF and the still share one stamp, and saving
     * again with the same effect reuses the same file names.
     */
    long mCurrentTm;
    int mScreenWidth;
    int mScreenHeight;

    FrameLayout f_done;
    FrameLayout f_none;
    FrameLayout f_effect1;
    FrameLayout f_effect2;

    ProgressDialog mProgressDialog;
    /**
     * True from GifThread.onPreExecute until its onPostExecute. The done and none buttons check
     * it, so a second render is not started while one is running.
     */
    boolean applying_effect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_effects);

        setBanner(R.id.hueco_banner);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Effect 1 is the default, which matches the bubbles button being drawn in its on state a
        // few lines below.
        mEffect = 1;

        wall = findViewById(R.id.iv_wall);

        f_done = findViewById(R.id.f_done);
        f_none = findViewById(R.id.f_none);
        f_effect1 = findViewById(R.id.f_effect1);
        f_effect2 = findViewById(R.id.f_effect2);
        f_effect1.setBackgroundResource(R.mipmap.bt_bubbles_on);

        f_wall_mini1 = findViewById(R.id.f_wall_mini1);
        f_wall_mini2 = findViewById(R.id.f_wall_mini2);

        mCurrentTm = System.currentTimeMillis();

        // Screen size in pixels is the target size for both the GIF frames and the still.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        f_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // None stores 3, so GifThread skips GIF encoding and saves only the still.
                mEffect = 3;
                setEffect();
                if (!applying_effect) saveGif();
            }
        });
        f_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-applies the current choice so that the preference is committed before
                // rendering starts.
                setEffect();
                if (!applying_effect) saveGif();
            }
        });
        f_effect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEffect = 1;
                setEffect();
            }
        });
        f_effect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEffect = 2;
                setEffect();
            }
        });

        loadData();
        setWall();
    }

    private void loadData() {
        // decodeFile yields null when the file is missing or cannot be decoded. saveGif and
        // setWall both treat a null mBitmapWall as having no image.
        mFileLoad = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaTemp), "Temp.png");
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mBitmapWall = BitmapFactory.decodeFile(mFileLoad.getAbsolutePath(), bmpFactoryOptions);
    }

    private void goPreview() {
        Intent intent = new Intent(this, PreviewActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void saveGif() {
        if (mBitmapWall != null) {
            new GifThread().execute();
        } else {
            // With no wallpaper there is nothing to render, so the user is sent back to
            // EditingActivity.
            Intent i = new Intent(this, EditingActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    private void setEffect() {
        switch (mEffect) {
            case 1:
                f_effect1.setBackgroundResource(R.mipmap.bt_bubbles_on);
                f_effect2.setBackgroundResource(R.mipmap.bt_stars_off);
                break;
            case 2:
                f_effect1.setBackgroundResource(R.mipmap.bt_bubbles_off);
                f_effect2.setBackgroundResource(R.mipmap.bt_stars_on);
                break;
            case 3:
                f_effect1.setBackgroundResource(R.mipmap.bt_bubbles_off);
                f_effect2.setBackgroundResource(R.mipmap.bt_stars_off);
                break;
        }

        // The choice is persisted under "effect" with a synchronous commit. A value outside 1 to 3
        // changes no button, but it is still stored.
        prefs.edit().putInt("effect", mEffect).commit();
    }

    private void setWall() {
        // Both thumbnails show the plain wallpaper; the overlay is applied only when the GIF is
        // rendered.
        if (mBitmapWall != null) {
            f_wall_mini1.setImageBitmap(mBitmapWall);
            f_wall_mini2.setImageBitmap(mBitmapWall);
        }
    }


    @Override
    public void onBackPressed() {
        // Back navigation goes through the ADpps helper with AdjustActivity as the target, instead
        // of the default finish.
        ADpps.onBackActivity(this, AdjustActivity.class, null);
    }

    private void showProgressDialog() {
        // The dialog is built once and reused. It cannot be cancelled, so it stays up until
        // onPostExecute dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading. Please wait...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public class GifThread extends AsyncTask<Void, Void, Void> {

        ArrayList<Bitmap> lista_bitmaps;
        File archivo_old;

        @Override
        protected void onPreExecute() {
            // Filled on the background thread and recycled in onPostExecute.
            lista_bitmaps = new ArrayList<Bitmap>();
            mGifDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaImage));
            showProgressDialog();
            applying_effect = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Frame delay passed to the encoder. It stays 0 for effect 3, where no frames are
            // built.
            int tiempo = 0;

            BitmapFactory.Options options = new BitmapFactory.Options();

            // Each overlay has 14 frames, and each is composited by getBitmapGif. That method
            // returns null on OutOfMemoryError, so the list can hold nulls.
            switch (mEffect) {

                case 1:
                    tiempo = 110;
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_1, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_2, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_3, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_4, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_5, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_6, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_7, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_8, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_9, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_10, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_11, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_12, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_13, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_a_14, options)));
                    break;
                case 2:
                    tiempo = 110;
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_1, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_2, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_3, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_4, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_5, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_6, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_7, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_8, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_9, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_10, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_11, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_12, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_13, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(), R.mipmap.fx_b_14, options)));
                    break;
            }

            // Only effects 1 and 2 produce a GIF.
            if (mEffect < 3) {
                mFileSave = new File(mGifDirectory, generoNombreGif());

                // Same two-thirds size that getBitmapGif scales to, so the frames match the
                // encoder size. For example, a 1080x1920 screen gives 720x1280.
                int width = (int) (mScreenWidth / 1.5f);
                int height = (int) (mScreenHeight / 1.5f);

                GifEncoder gifEncoder = new GifEncoder();
                try {
                    gifEncoder.init(width, height, mFileSave.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                gifEncoder.setDither(true);

                // Null frames from a failed composition are skipped, so the GIF can have fewer
                // than 14 frames, each with the same delay of 110.
                for (Bitmap b : lista_bitmaps) {
                    if (b != null)
                        gifEncoder.encodeFrame(b, tiempo);
                }

                gifEncoder.close();
            }
            // The still is written for every effect, including 3.
            Bitmap bit_no_gif =getBitmapNogif();
            archivo_old = new File(mGifDirectory, generoNombrePng());
            try {
                FileOutputStream out = new FileOutputStream(archivo_old);
                // Encoded as JPEG at quality 80, while generoNombrePng gives the file a .png
                // suffix, which is what GalleryActivity filters on.
                bit_no_gif.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Safe to recycle here because the still is a fresh copy; the cached mBitmapWallRes is
            // left untouched.
            bit_no_gif.recycle();
            return null;
        }

        private String generoNombreGif() {
            // For example, stamp 12345 with effect 2 gives MyNameWall12345-2.gif. GalleryActivity
            // reads the character after the first hyphen.
            return "MyNameWall" + mCurrentTm + "-" + mEffect+".gif";
        }

        private String generoNombrePng(){
            return  "MyNameWall" + mCurrentTm + "-" + mEffect + ".png";
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If the activity is finishing, nothing below runs: the frames are not recycled, no
            // paths are stored and applying_effect stays true.
            if (!isFinishing()) {
                dismissProgressDialog();
                for (Bitmap b : lista_bitmaps) {
                    if (b != null)
                        b.recycle();
                }
                // fromGallery false marks this screen as the source. foto is the file to preview,
                // which is the GIF or, for effect 3, the still. foto_old always holds the still.
                prefs.edit().putBoolean("fromGallery", false).commit();
                if(mEffect==3){
                    prefs.edit().putString("foto",archivo_old.getAbsolutePath()).commit();
                }else {
                    prefs.edit().putString("foto", mFileSave.getAbsolutePath()).commit();
                }
                prefs.edit().putString("foto_old",archivo_old.getAbsolutePath()).commit();
                applying_effect = false;

                Intent intent = new Intent(EffectsActivity.this, PreviewActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }
    /**
     * Composites one overlay frame over the wallpaper. The wallpaper is scaled once to two thirds
     * of the screen and cached. The overlay is stretched to the same size and drawn on top, so its
     * transparent parts show the wallpaper. Returns null if any allocation runs out of memory.
     */
    Bitmap getBitmapGif(Bitmap effect) {
        Bitmap frame = null;
        try {
            if (mBitmapWallRes == null) {
                mBitmapWallRes = Bitmap.createScaledBitmap(mBitmapWall, (int) (mScreenWidth / 1.5f), (int) (mScreenHeight / 1.5f), false);
            }
            frame = Bitmap.createBitmap(mBitmapWallRes.getWidth(), mBitmapWallRes.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            Bitmap efecto = Bitmap.createScaledBitmap(effect, frame.getWidth(), mBitmapWallRes.getHeight(), false);
            canvas.drawBitmap(mBitmapWallRes, 0, 0, null);
            canvas.drawBitmap(efecto, 0, 0, null);
        } catch (OutOfMemoryError ignored) {
            frame = null;
        }
        return frame;
    }
    /**
     * Copies the cached scaled wallpaper into a new bitmap, so the caller can recycle the copy
     * without touching the cache. It scales to the full screen size only when no GIF frame was
     * built first.
     */
    Bitmap getBitmapNogif() {
        if (mBitmapWallRes == null) {
            mBitmapWallRes = Bitmap.createScaledBitmap(mBitmapWall, mScreenWidth, mScreenHeight, false);
        }
        Bitmap still = Bitmap.createBitmap(mBitmapWallRes.getWidth(), mBitmapWallRes.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(still);
        canvas.drawBitmap(mBitmapWallRes, 0, 0, null);
        return still;
    }
}
