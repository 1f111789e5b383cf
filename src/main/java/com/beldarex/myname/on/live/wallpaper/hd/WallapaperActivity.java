/*
 * Lets the user pick a wallpaper background, either one of eighteen stock images or a photo from
 * the camera or gallery, and then opens EditingActivity. The four category buttons feed
 * pulsoBotonera, which highlights the chosen button, and carga, which swaps the six thumbnails and
 * records the category in kind_wall. Tapping a thumbnail combines kind_wall and the slot into the
 * "wall" preference. The photo path runs sacarFoto or pulsoDesdeGaleria, then onActivityResult,
 * then a 7:10 crop, whose result is saved as "rutaFoto" with "wall" set to 0. The shared f_temp
 * file links the camera, gallery-copy and crop steps, so it must point at the same path in each.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldarex.myname.on.live.wallpaper.hd.Utils.UtilsImage;
import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Extends ActivityADpps, whose setBanner and back handling are used below.
 */
public class WallapaperActivity extends ActivityADpps implements View.OnClickListener {
    private ImageView wall1, wall2, wall3, wall4, wall5, wall6;
    /**
     * Current thumbnail category, 1 to 3, set by carga and read when a thumbnail is tapped to
     * choose which "wall" number to store.
     */
    private int kind_wall;
    private ImageView bt_cute, bt_art, bt_smoke, bt_camera;
    private FrameLayout bt_device;
    private FrameLayout bt_foto;
    /**
     * Popup holding the camera and device options; the camera category button toggles it and every
     * other button hides it.
     */
    private LinearLayout emergente;
    /**
     * Black overlay shown while a returned photo is processed; it is hidden again only when a
     * result is not RESULT_OK.
     */
    FrameLayout f_black;

    SharedPreferences prefs;

    //variables para las fotos de camara o galería
    private static final int FROM_CAMERA = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, together with
     * the crop library's own request code.
     */
    private static final int FROM_FOLDER = 2;
    private static final int FROM_CROP = 3;
    /**
     * Uri handed to the camera as its output target; it stays null until sacarFoto runs.
     */
    private Uri u_take;
    private String s_imTemp;
    /**
     * Temporary image file on external storage that the camera writes to and that gallery images
     * are copied into.
     */
    private File f_temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // title feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallapaper);

        // Places the banner in the hueco_banner container; the layout must already be set so that
        // id can be found.
        setBanner(R.id.hueco_banner);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Init needs prefs to exist, and it must run before any click can arrive.
        Init();

        //ruta para guardar fotos en la tarjeta

        s_imTemp = "Temp.jpg";
        // The path is the external storage root, then the carpetaTemp string resource, then
        // "Temp.jpg", all joined as plain strings, so the separator must come from the resource.
        f_temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + getResources().getString(R.string.carpetaTemp), s_imTemp);
    }

    /**
     * Looks up every view, registers this activity as their click listener and sets the starting
     * state: popup hidden, category 1 marked as selected.
     */
    private void Init()
    {
        bt_cute = findViewById(R.id.iv_cute);
        bt_cute.setOnClickListener(this);
        bt_art = findViewById(R.id.iv_art);
        bt_art.setOnClickListener(this);
        bt_smoke = findViewById(R.id.iv_smoke);
        bt_smoke.setOnClickListener(this);
        bt_camera = findViewById(R.id.iv_camera);
        bt_camera.setOnClickListener(this);

        wall1 = findViewById(R.id.iv_wall_1);
        wall1.setOnClickListener(this);
        wall2 = findViewById(R.id.iv_wall_2);
        wall2.setOnClickListener(this);
        wall3 = findViewById(R.id.iv_wall_3);
        wall3.setOnClickListener(this);
        wall4 = findViewById(R.id.iv_wall_4);
        wall4.setOnClickListener(this);
        wall5 = findViewById(R.id.iv_wall_5);
        wall5.setOnClickListener(this);
        wall6 = findViewById(R.id.iv_wall_6);
        wall6.setOnClickListener(this);

        emergente = findViewById(R.id.capa_emergente);
        emergente.setVisibility(View.GONE);


        // Only the category state and the highlight are set here; carga is not called, so the
        // thumbnails at start are whatever the layout defines.
        kind_wall = 1;
        bt_cute.setImageResource(R.mipmap.bt_cute_on);

        bt_foto = findViewById(R.id.f_camera);
        bt_foto.setOnClickListener(this);

        bt_device = findViewById(R.id.f_device);
        bt_device.setOnClickListener(this);
        f_black = findViewById(R.id.f_black);
    }

    /**
     * Resets all four category buttons to their off image and then turns on the one numbered bt,
     * from 1 to 4, so only one is ever highlighted.
     */
    private void pulsoBotonera(int bt)
    {
        //si se cazara de pulsar otra tecla de colores y aun la capa emergente estuviera activa
        if ((bt==FROM_CAMERA || bt==FROM_FOLDER || bt==FROM_CROP) && emergente.getVisibility()==View.VISIBLE)
        {
            emergente.setVisibility(View.GONE) ;
        }
        bt_cute.setImageResource(R.mipmap.bt_cute_off);
        bt_art.setImageResource(R.mipmap.bt_art_off);
        bt_smoke.setImageResource(R.mipmap.bt_smoke_off);
        bt_camera.setImageResource(R.mipmap.bt_camera_off);

        switch(bt)
        {
            case 1:
                bt_cute.setImageResource(R.mipmap.bt_cute_on);
                break;
            case 2:
                bt_art.setImageResource(R.mipmap.bt_art_on);
                break;
            case 3:
                bt_smoke.setImageResource(R.mipmap.bt_smoke_on);
                break;
            case 4:
                bt_camera.setImageResource(R.mipmap.bt_camera_on);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Thumbnail taps store "wall" as slot plus an offset from kind_wall: 0 for category 1, 10
        // for 2 and 20 for 3. For example, category 2 and thumbnail 4 store 14.
        switch(v.getId())
        {
            case R.id.iv_cute:
                pulsoBotonera(1);
                carga(1);
                break;

            case R.id.iv_art:
                pulsoBotonera(2);
                carga(2);
                break;

            case R.id.iv_smoke:
                pulsoBotonera(3);
                carga(3);
                break;

            case R.id.iv_camera:
                pulsoBotonera(4);
                // Calling it a second time closes the popup; pulsoBotonera(4) has already
                // highlighted the camera button, and it stays lit either way.
                if (emergente.getVisibility()==View.VISIBLE)
                {
                    emergente.setVisibility(View.GONE);
                }
                else
                {
                    emergente.setVisibility(View.VISIBLE);
                }
                break;

            // The popup is hidden before the camera or gallery is launched, so it is not still
            // open when the user returns.
            case R.id.f_camera:
                emergente.setVisibility(View.GONE) ;
                sacarFoto();
                break;

            case R.id.f_device:
                emergente.setVisibility(View.GONE) ;
                pulsoDesdeGaleria();
                break;

            case R.id.iv_wall_1:
                switch(kind_wall)
                {
                    case 1:
                        // commit() writes synchronously, so the value is on disk before goEditing
                        // finishes this activity.
                        prefs.edit().putInt("wall", 1).commit();
                        break;
                    case 2:
                        prefs.edit().putInt("wall", 11).commit();
                        break;
                    case 3:
                        prefs.edit().putInt("wall", 21).commit();
                        break;
                }
                goEditing();
                break;
            case R.id.iv_wall_2:
                switch(kind_wall)
                {
                    case 1:
                        prefs.edit().putInt("wall", 2).commit();
                        break;
                    case 2:
                        prefs.edit().putInt("wall", 12).commit();
                        break;
                    case 3:
                        prefs.edit().putInt("wall", 22).commit();
                        break;
                }
                goEditing();
                break;

            case R.id.iv_wall_3:
                switch(kind_wall)
                {
                    case 1:
                        prefs.edit().putInt("wall", 3).commit();
                        break;
                    case 2:
                        prefs.edit().putInt("wall", 13).commit();
                        break;
                    case 3:
                        prefs.edit().putInt("wall", 23).commit();
                        break;
                }
                goEditing();
                break;

            case R.id.iv_wall_4:
                switch(kind_wall)
                {
                    case 1:
                        prefs.edit().putInt("wall", 4).commit();
                        break;
                    case 2:
                        prefs.edit().putInt("wall", 14).commit();
                        break;
                    case 3:
                        prefs.edit().putInt("wall", 24).commit();
                        break;
                }
                goEditing();
                break;

            case R.id.iv_wall_5:
                switch(kind_wall)
                {
                    case 1:
                        prefs.edit().putInt("wall", 5).commit();
                        break;
                    case 2:
                        prefs.edit().putInt("wall", 15).commit();
                        break;
                    case 3:
                        prefs.edit().putInt("wall", 25).commit();
                        break;
                }
                goEditing();
                break;

            case R.id.iv_wall_6:
                switch(kind_wall)
                {
                    case 1:
                        prefs.edit().putInt("wall", 6).commit();
                        break;
                    case 2:
                        prefs.edit().putInt("wall", 16).commit();
                        break;
                    case 3:
                        prefs.edit().putInt("wall", 26).commit();
                        break;
                }
                goEditing();
                break;
        }
    }

    /**
     * The intent carries no extras, so the selection reaches EditingActivity only through the
     * preferences written before this call. finish() means Back from the editor does not return
     * here, and overridePendingTransition(0, 0) turns off the switch animation.
     */
    private void goEditing()
    {
        Intent intent = new Intent(WallapaperActivity.this, EditingActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Records the category and loads its six thumbnails: category 1 uses mini_wall_1 to 6, 2 uses
     * 11 to 16 and 3 uses 21 to 26, matching the numbers onClick stores. Any other value changes
     * only kind_wall.
     */
    private void carga(int modo)
    {
        kind_wall = modo;

        switch(modo)
        {
            case 1:
                wall1.setImageResource(R.mipmap.mini_wall_1);
                wall2.setImageResource(R.mipmap.mini_wall_2);
                wall3.setImageResource(R.mipmap.mini_wall_3);
                wall4.setImageResource(R.mipmap.mini_wall_4);
                wall5.setImageResource(R.mipmap.mini_wall_5);
                wall6.setImageResource(R.mipmap.mini_wall_6);
                break;
            case 2:
                wall1.setImageResource(R.mipmap.mini_wall_11);
                wall2.setImageResource(R.mipmap.mini_wall_12);
                wall3.setImageResource(R.mipmap.mini_wall_13);
                wall4.setImageResource(R.mipmap.mini_wall_14);
                wall5.setImageResource(R.mipmap.mini_wall_15);
                wall6.setImageResource(R.mipmap.mini_wall_16);
                break;
            case 3:
                wall1.setImageResource(R.mipmap.mini_wall_21);
                wall2.setImageResource(R.mipmap.mini_wall_22);
                wall3.setImageResource(R.mipmap.mini_wall_23);
                wall4.setImageResource(R.mipmap.mini_wall_24);
                wall5.setImageResource(R.mipmap.mini_wall_25);
                wall6.setImageResource(R.mipmap.mini_wall_26);
                break;
        }
    }

    /**
     * Tries up to four image-picker intents in turn. Each inner attempt runs only if the previous
     * startActivityForResult threw, for example when no app can handle that intent. All of them
     * use FROM_FOLDER, so onActivityResult handles them the same way.
     */
    private void pulsoDesdeGaleria()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, FROM_FOLDER);
        }
        catch (Exception e1) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, FROM_FOLDER);
            }
            catch (Exception e2)
            {
                try {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, FROM_FOLDER);
                }
                catch (Exception e3) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent,FROM_FOLDER);
                }
            }}

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataFoto) {
        // The overlay goes up before any work, so the screen stays covered while a crop is being
        // started.
        f_black.setVisibility(View.VISIBLE);
        // f_temp is rebuilt from the same string resource as in onCreate, so the copy target
        // matches the file the camera was given.
        s_imTemp = "Temp.jpg";
        f_temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + getResources().getString(R.string.carpetaTemp), s_imTemp);

        // A cancelled or failed result, including a cancelled crop, only removes the overlay and
        // leaves the user on this screen.
        if (resultCode != RESULT_OK) {
            f_black.setVisibility(View.GONE);
        }

        else
        {
            switch (requestCode)
            {
                case FROM_CAMERA:
                    try {
                        f_temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + getResources().getString(R.string.carpetaTemp), s_imTemp);
                        // After the camera returns, u_take is null if the activity was rebuilt
                        // while the camera was in front. It is then rebuilt from f_temp, which is
                        // the same file sacarFoto handed to the camera.
                        if (u_take == null) u_take = Uri.fromFile(f_temp);
                        CropImage.activity(u_take)
                                .setAspectRatio(7, 10)
                                .start(this);

                    } catch (Exception e) {
                        // Falls back to cropping whatever Uri is available, rebuilding it from
                        // f_temp when u_take is still null.
                        if (u_take != null) {
                            CropImage.activity(u_take)
                                    .setAspectRatio(7, 10)
                                    .start(this);
                        } else {
                            u_take = Uri.fromFile(f_temp);
                            CropImage.activity(u_take)
                                    .setAspectRatio(7, 10)
                                    .start(this);
                        }
                    }
                    break;

                case FROM_FOLDER:
                    try {
                        f_black.setVisibility(View.VISIBLE);
                        // Try-with-resources closes both streams even if the copy throws, because
                        // copyStream itself closes neither.
                        try (InputStream inputStream = getContentResolver().openInputStream(dataFoto.getData());
                             FileOutputStream fileOutputStream = new
                                FileOutputStream(f_temp.getAbsolutePath())) {
                            copyStream(inputStream, fileOutputStream);
                        }

                        // The crop is started from the gallery Uri itself, not from the copy just
                        // written to f_temp.
                        CropImage.activity(dataFoto.getData())
                                .setAspectRatio(7, 10)
                                .start(this);
                    } catch (Exception e) {
                        // If opening or copying the gallery stream throws, the file path from
                        // UtilsImage.getRealPathFromURI is copied into f_temp and cropped from
                        // there.
                        File temporalPicture = new File(UtilsImage.getRealPathFromURI(this, dataFoto.getData()));
                        try
                        {
                            FileUtils.copyFile(temporalPicture, new File(f_temp.getAbsolutePath()));
                        }
                        catch (Exception e2)
                        {
                            // If that copy also fails, the user is sent to MenuActivity and this
                            // activity finishes without cropping.
                            startActivity(new Intent(this, MenuActivity.class));
                            finish();
                            return;
                        }
                        CropImage.activity(Uri.fromFile(f_temp))
                                .setAspectRatio(7, 10)
                                .start(this);
                    }

                    break;
                // Arrives after the 7:10 crop started from either photo branch. The cropped file's
                // path is stored as "rutaFoto", and "wall" is set to 0 so it cannot be mistaken
                // for a stock value from 1 to 26.
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    CropImage.ActivityResult result = CropImage.getActivityResult(dataFoto);
                    Uri resultUri = result.getUri();
                    f_temp = new File(resultUri.getPath());
                    prefs.edit().putString("rutaFoto", f_temp.getAbsolutePath()).commit();
                    prefs.edit().putInt("wall", 0).commit();
                    goEditing();
                    break;
            }
        }
    }

    /**
     * Copies until read returns -1, writing only the bytes read each time. For example, a
     * 2500-byte stream read in full 1024-byte chunks is written as 1024, 1024 and 452 bytes.
     * Neither stream is closed or flushed here.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void sacarFoto() {
        // u_take is set even when no camera app exists; in that case resolveActivity returns null
        // and nothing is launched.
        u_take = Uri.fromFile(f_temp);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(intent.resolveActivity(getPackageManager()) != null)
        {
            // EXTRA_OUTPUT tells the camera to save the full image into f_temp, which is why the
            // FROM_CAMERA branch reads the file and not the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u_take);
            startActivityForResult(intent, FROM_CAMERA);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to ADpps together with MenuActivity, not to the default behaviour, which
        // would just finish this activity.
        ADpps.onBackActivity(this, MenuActivity.class, null);
    }
}
