/*
 * Robolectric tests of the background chooser, each reached from the menu through the Pasos steps.
 * They cover the tab buttons and the wall number stored for each built-in picture. They also cover
 * photos from a camera or from the device, which go through CropImageActivity and come out at 7 to
 * 10 width to height before the editor opens, and a cancelled pick, which must store nothing. The
 * checks read the default preferences and the temp folder, and each screen change is followed with
 * abre.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.apache.commons.io.FileUtils;

import java.io.File;

public class BackgroundTest extends Pasos {

    private static int color(Activity a, int id) {
        // Compares top-left pixels only, so it tells pictures apart only as long as they differ at
        // that pixel.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static int mipmap(int id) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getPixel(0, 0);
    }

    @Test
    public void tabsSwitchTheThumbnailsAndEachStoresItsWall() {
        WallapaperActivity a = fondos();
        assertEquals(mipmap(R.mipmap.bt_cute_on), color(a, R.id.iv_cute));
        a.findViewById(R.id.iv_wall_2).performClick();
        // Slot 2 on the first tab stores 2, while slot 4 on art stores 14 and slot 1 on smoke
        // stores 21, so the same slot maps to a different wall on each tab.
        assertEquals(2, prefs().getInt("wall", -1));
        // Each wall tap opens the editor at once, so the next case starts again from the menu.
        abre(a, EditingActivity.class);

        a = fondos();
        a.findViewById(R.id.iv_art).performClick();
        assertEquals(mipmap(R.mipmap.bt_art_on), color(a, R.id.iv_art));
        assertEquals(mipmap(R.mipmap.bt_cute_off), color(a, R.id.iv_cute));
        assertEquals(mipmap(R.mipmap.mini_wall_14), color(a, R.id.iv_wall_4));
        a.findViewById(R.id.iv_wall_4).performClick();
        assertEquals(14, prefs().getInt("wall", -1));
        abre(a, EditingActivity.class);

        a = fondos();
        a.findViewById(R.id.iv_smoke).performClick();
        a.findViewById(R.id.iv_wall_1).performClick();
        assertEquals(21, prefs().getInt("wall", -1));
    }

    /** Runs the crop the screen asked for and hands its result back; the cropped picture. */
    private static Bitmap recorta(WallapaperActivity a) {
        IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), pedido.intent.getComponent().getClassName());
        // setup runs the crop with the screen's own request, and its result code and intent are
        // then delivered back as if it had finished.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, pedido.intent).setup().get();
        shadowOf(a).receiveResult(pedido.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Wall 0 marks the cropped photo as the background instead of a built-in picture.
        assertEquals(0, prefs().getInt("wall", -1));
        abre(a, EditingActivity.class);
        return BitmapFactory.decodeFile(prefs().getString("rutaFoto", ""));
    }

    /** The device's media scanner, which Android asks for a content Uri of a camera's file. */
    public static class Escaner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(path).build());
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotoIsCroppedSevenToTenAndOpensTheEditor() throws Exception {
        // A camera app on the device.
        ComponentName camara = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The default category lets an implicit capture intent resolve to the registered camera
        // activity.
        IntentFilter captura = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captura.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camara);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camara, captura);
        Robolectric.setupContentProvider(Escaner.class, MediaStore.AUTHORITY);

        WallapaperActivity a = fondos();
        View popup = a.findViewById(R.id.capa_emergente);
        a.findViewById(R.id.iv_camera).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        a.findViewById(R.id.f_camera).performClick();
        assertEquals(View.GONE, popup.getVisibility());

        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // The photo is written where the screen told the camera to write it, and the result
        // carries no data, as with EXTRA_OUTPUT.
        Uri salida = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        foto(new File(salida.getPath()), Color.RED, 400, 400);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Bitmap recortada = recorta(a);
        // A 400 by 400 photo cropped to 7:10 keeps its height, so the width is 400 × 0.7 = 280.
        assertEquals(280, recortada.getWidth());
        assertEquals(400, recortada.getHeight());

        // The screen was built again while the camera was in front: the photo is still cropped.
        prefs().edit().clear().commit();
        a = fondos();
        // performClick reaches the popup's button even while it is hidden, so the popup is not
        // opened first.
        a.findViewById(R.id.f_camera).performClick();
        camera = shadowOf(a).getNextStartedActivityForResult();
        // The result goes to a new instance, so the output location must outlast the instance that
        // started the camera.
        a = Robolectric.buildActivity(WallapaperActivity.class).setup().get();
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(280, recorta(a).getWidth());
    }

    @Test
    public void devicePhotoIsCopiedToTempAndCropped() throws Exception {
        WallapaperActivity a = fondos();
        a.findViewById(R.id.iv_camera).performClick();
        a.findViewById(R.id.f_device).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File elegida = foto(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg"), Color.BLUE, 500, 200);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegida)));
        // ISO-8859-1 maps each byte to one character, so this string compare checks the copy byte
        // by byte.
        assertEquals(FileUtils.readFileToString(elegida, "ISO-8859-1"),
                FileUtils.readFileToString(new File(carpeta(R.string.carpetaTemp), "Temp.jpg"), "ISO-8859-1"));

        Bitmap recortada = recorta(a);
        // A 500 by 200 picture is limited by its height: 200 × 0.7 = 140.
        assertEquals(140, recortada.getWidth());
        assertEquals(200, recortada.getHeight());

        // A picture the provider won't open as a stream: its file is copied to Temp.jpg and that is cropped.
        prefs().edit().clear().commit();
        // Registers the provider so the MediaStore content Uri below resolves.
        Robolectric.setupContentProvider(Escaner.class, MediaStore.AUTHORITY);
        a = fondos();
        a.findViewById(R.id.f_device).performClick();
        pick = shadowOf(a).getNextStartedActivityForResult();
        elegida = foto(new File(RuntimeEnvironment.getApplication().getFilesDir(), "otra.jpg"), Color.GREEN, 300, 200);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(
                new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(elegida.getAbsolutePath()).build()));
        assertEquals(140, recorta(a).getWidth());
    }

    @Test
    public void cancelledPickHidesTheBlackLayerAndStoresNothing() {
        WallapaperActivity a = fondos();
        a.findViewById(R.id.f_device).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(pick);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // The black layer must be hidden again after a cancelled pick, and neither a wall nor a
        // photo path may be stored.
        assertEquals(View.GONE, a.findViewById(R.id.f_black).getVisibility());
        assertFalse(prefs().contains("wall"));
        assertFalse(prefs().contains("rutaFoto"));
    }
}
