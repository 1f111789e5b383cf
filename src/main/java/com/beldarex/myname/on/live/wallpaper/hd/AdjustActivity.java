/*
 * Places the user's name image as a sticker over the chosen background and saves the combined
 * picture. On start it fills the background from preferences: a photo file path when the wall
 * index is 0, or a numbered mipmap otherwise. It then decodes TempText.png from the temp folder
 * into a StickerView added to the name container; if that image cannot be decoded, it goes to the
 * menu instead. Done captures the background container and writes it as Temp.png before opening
 * EffectsActivity. Cancel, or the sticker's delete control, opens a confirmation layer whose yes
 * button resets the saved name, color and font and goes back.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldarex.myname.on.live.wallpaper.hd.Utils.StickerView;
import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdjustActivity extends ActivityADpps {

    SharedPreferences prefs;
    private ImageView wall;
    Bitmap bname;
    FrameLayout bt_emer_yes,bt_emer_no,cancel,done,capa_contenedor;
    FrameLayout mContentRootView;
    String rutaFoto, rutaFoto_fin;
    View viewToBeCaptured;
    Bitmap fotoCargada;
    private int wall_choosen;
    private ImageView name;
    LinearLayout emergente;

    /**
     * The sticker in edit mode; setName creates the only sticker here, and onEdit can point this
     * at another StickerView passed in by the listener.
     */
    StickerView mCurrentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_adjust);
        setBanner(R.id.hueco_banner);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        Init();
    }

    private void Init() {
        bt_emer_no= findViewById(R.id.f_emer_no);
        bt_emer_yes= findViewById(R.id.f_emer_yes);

        wall= findViewById(R.id.iv_back_choosen);
        capa_contenedor= findViewById(R.id.capa_fondo);
        mContentRootView= findViewById(R.id.contenedorName);
        emergente= findViewById(R.id.capa_emergente);
        // The confirmation layer starts hidden; cancel and the sticker's delete control show it,
        // and both of its buttons hide it again.
        emergente.setVisibility(View.GONE);

        bt_emer_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emergente.setVisibility(View.GONE);

                // Yes removes the sticker, then writes back the same values EditingActivity uses
                // when these keys are missing (empty name, black, font 1), so the editor opens
                // blank.
                mContentRootView.removeView(mCurrentView);
                prefs.edit().putString("name", "").commit();
                prefs.edit().putInt("color_selected", Color.BLACK).commit();
                prefs.edit().putInt("font", 1).commit();

                // Back is posted 200 ms later on the main thread and goes through onBackPressed
                // below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 200);
            }
        });
        bt_emer_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emergente.setVisibility(View.GONE);
            }
        });

        cancel= findViewById(R.id.f_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emergente.setVisibility(View.VISIBLE);
            }
        });

        done= findViewById(R.id.f_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new saveFoto().execute();

            }
        });

        setWall();
        setName();
    }

    private void setWall(){
        // A wall index of 0 means a photo whose path is stored under rutaFoto; any other value,
        // default 1, names a bundled mipmap.
        wall_choosen= prefs.getInt("wall",1);

        if(wall_choosen==0){
            rutaFoto = "";
            rutaFoto = prefs.getString("rutaFoto", "");

            if(!rutaFoto.equals("")) {
                // decodeFile gives null for a missing or unreadable file, which leaves the
                // ImageView empty without showing the toast.
                fotoCargada = BitmapFactory.decodeFile(rutaFoto);
                wall.setImageBitmap(fotoCargada);
            }else{
                Toast.makeText(getApplicationContext(),"\n" +
                        "Error loading photo",Toast.LENGTH_SHORT).show();
            }
        }else{
            try {
                // The index picks the resource by name, e.g. 3 looks up wallapaper_3; an exception
                // here falls back to wallapaper_1.
                wall.setImageResource(getResources().getIdentifier("wallapaper_" + wall_choosen, "mipmap", getPackageName()));
            }catch (Exception e) {
                wall.setImageResource(R.mipmap.wallapaper_1);
            }
        }
    }

    private void setName(){
        bname=null;
        // Same folder EditingActivity writes TempText.png into: the external storage root plus the
        // carpetaTemp string.
        File file= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+getResources().getString(R.string.carpetaTemp));

        try {
            BitmapFactory.Options bmp_options = new BitmapFactory.Options();
            bmp_options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // ARGB_8888 keeps the full color and alpha of the decoded PNG.
            bname = BitmapFactory.decodeFile(new File(file,"TempText.png").getAbsolutePath(),bmp_options);

        }catch (Exception e) {
        }

        // Without the name image there is nothing to place, so the screen reports it and goes to
        // the menu.
        if(bname!=null){
            mCurrentView = new StickerView(AdjustActivity.this);
            loadName();
        }else{
            Toast.makeText(getApplicationContext(),"Error to load bitmap",Toast.LENGTH_SHORT).show();
            goMenu();
        }
    }

    private void goMenu() {
        Intent intent= new Intent(this,MenuActivity.class);
        startActivity(intent);
        // Zero animation ids switch off the transition between the two screens.
        overridePendingTransition(0,0);
        finish();
    }

    private void loadName(){

        mCurrentView.setBitmap(bname);
        mCurrentView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                //Delete
                emergente.setVisibility(View.VISIBLE);
            }
            @Override
            public void onEdit(StickerView stickerView) {
                Log.e("mio", "entro en edit");
                // Moves edit mode to the sticker that asked for it, so at most one sticker is in
                // edit mode.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }
            @Override
            public void onTop(StickerView stickerView) {
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentRootView.addView(mCurrentView, layoutParams);
        // The argument here is mCurrentView itself, so the call turns edit mode off and then on
        // again; the sticker ends in edit mode.
        setCurrentEdit(mCurrentView);
    }

    /**
     * Turns edit mode off on the previous sticker before making the given one current and turning
     * it on.
     */
    private void setCurrentEdit(StickerView stickerView){
        if (mCurrentView != null){
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Draws the view into a new bitmap of its current size; the view must already be laid out,
     * since createBitmap rejects a zero width or height.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        ADpps.onBackActivity(this,EditingActivity.class,null);
    }

    class saveFoto extends AsyncTask<Object, Void, Void> {
        Bitmap b;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Edit mode is turned off before the capture, so the saved image shows the sticker
            // outside edit mode. The capture runs here, on the UI thread, at its on-screen size;
            // doInBackground only writes it. A second tap on the disabled button starts no save.
            mCurrentView.setInEdit(false);
            done.setEnabled(false);
            b = screenShot(capa_contenedor);
        }

        @Override
        protected Void doInBackground(Object... params) {
            // If external storage is not mounted nothing is written, yet onPostExecute still opens
            // EffectsActivity.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Temp.png in the temp folder holds the combined picture; write errors are only
            // logged.
            File file= new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    +getResources().getString(R.string.carpetaTemp),"Temp.png");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            capa_contenedor.setDrawingCacheEnabled(false);
            // Opens EffectsActivity and finishes this screen.
            Intent i= new Intent(AdjustActivity.this, EffectsActivity.class);
            startActivity(i);
            finish();
        }
    }
}
