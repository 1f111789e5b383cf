/*
 * Start screen. On create it sets up a full-screen layout with a banner slot, initialises ADpps
 * with a new Claves and makes two folders under external storage. Each of the three buttons goes
 * through abrir, which opens the next screen and closes this one.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;

import java.io.File;

/**
 * Start screen. It makes the folders the later screens write into and opens the wallpaper
 * chooser, the gallery or the info screen. Back leaves the app.
 */
public class MenuActivity extends ActivityADpps implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu);
        setBanner(R.id.hueco_banner);

        ADpps.init(this, new Claves());

        //carpetas de fotos temporales y de creaciones guardadas
        String raiz = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The resource text is appended straight to the storage root with no separator added.
        // mkdirs does nothing if the folder already exists, and its result is not checked.
        new File(raiz + getResources().getString(R.string.carpetaTemp)).mkdirs();
        new File(raiz + getResources().getString(R.string.carpetaImage)).mkdirs();

        findViewById(R.id.f_create).setOnClickListener(this);
        findViewById(R.id.f_gallery).setOnClickListener(this);
        findViewById(R.id.f_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f_create:
                abrir(WallapaperActivity.class);
                break;
            case R.id.f_gallery:
                abrir(GalleryActivity.class);
                break;
            case R.id.f_info:
                abrir(InfoActivity.class);
                break;
        }
    }

    /**
     * Finishing takes the menu off the back stack, and the zero animation ids suppress the
     * transition.
     */
    private void abrir(Class<?> pantalla) {
        startActivity(new Intent(this, pantalla));
        overridePendingTransition(0, 0);
        finish();
    }
}
