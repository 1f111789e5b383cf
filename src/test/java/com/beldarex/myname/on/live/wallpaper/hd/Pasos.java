package com.beldarex.myname.on.live.wallpaper.hd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Steps the tests share: the device's part (mounted storage, background work run in turn) and
 * following the app from one screen to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Pasos {

    @Before
    public void dispositivo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The next screen the app opened, as Android would start it. */
    protected static <T extends Activity> T abre(Activity desde, Class<T> pantalla) {
        Intent next = shadowOf(desde).getNextStartedActivityForResult().intent;
        assertEquals(pantalla.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, next).setup().get();
    }

    /** Taps a button and follows the app to the screen it opens. */
    protected static <T extends Activity> T pulsa(Activity a, int boton, Class<T> pantalla) {
        a.findViewById(boton).performClick();
        espera(0);
        return abre(a, pantalla);
    }

    /** The app as a launcher starts it: the menu. */
    protected static MenuActivity menu() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Menu, then the background chooser. */
    protected static WallapaperActivity fondos() {
        return pulsa(menu(), R.id.f_create, WallapaperActivity.class);
    }

    /** The editor, after the first built-in background. */
    protected static EditingActivity editor() {
        return pulsa(fondos(), R.id.iv_wall_1, EditingActivity.class);
    }

    /** Writes a name in the editor and goes on to place it. */
    protected static AdjustActivity ajuste(EditingActivity e) {
        ((EditText) e.findViewById(R.id.et_label)).setText("Ana");
        return pulsa(e, R.id.iv_ok, AdjustActivity.class);
    }

    protected static void espera(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static File carpeta(int nombre) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + RuntimeEnvironment.getApplication().getString(nombre));
    }

    protected static File foto(File file, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        b.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }
}
