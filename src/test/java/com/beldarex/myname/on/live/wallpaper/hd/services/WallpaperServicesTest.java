/*
 * Tests that drive both wallpaper engines directly, with Lienzo as the surface they draw on.
 * prefs(foto, effect) writes the preferences the engines read: "foto_old", "effect", and 50×80 as
 * "w"/"h". foto(color) makes a 100×100 single-colour PNG, and refresh sends the REFRESH broadcast
 * to make a live engine reload. The tests check drawn pixels and frame counts, that each locked
 * canvas is posted back, and the frame engine's fields, some reached by reflection.
 */
package com.beldarex.myname.on.live.wallpaper.hd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.beldarex.myname.on.live.wallpaper.hd.Pasos;
import com.beldarex.myname.on.live.wallpaper.hd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class WallpaperServicesTest extends Pasos {

    /** The wallpaper host's part: a surface that draws into a bitmap. */
    static class Lienzo implements SurfaceHolder {
        /**
         * The size matches getSurfaceFrame. pintados counts every lockCanvas and abiertos counts
         * those not yet posted, so abiertos is 0 only when each lock was paired with
         * unlockCanvasAndPost.
         */
        final Bitmap bitmap = Bitmap.createBitmap(140, 200, Bitmap.Config.ARGB_8888);
        int pintados, abiertos;
        public Canvas lockCanvas() { pintados++; abiertos++; return new Canvas(bitmap); }
        /**
         * A dirty-rect lock counts like a full one and still gives the whole bitmap.
         */
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { abiertos--; }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 140, 200); }
        public Surface getSurface() { return null; }
    }

    private static void prefs(String foto, int effect) {
        // commit writes synchronously, so an engine created right after sees the values. 50×80 is
        // the size the frame engine's wallpaper is later asserted to have.
        prefs().edit().putString("foto_old", foto).putInt("effect", effect).putInt("w", 50).putInt("h", 80).commit();
    }

    private static String foto(int color) throws Exception {
        // The file is named after the colour int, so Color.RED (0xFFFF0000, which is -65536) gives
        // "-65536.png". Each colour has its own file, and calling it again for the same colour
        // overwrites that file.
        return foto(new File(RuntimeEnvironment.getApplication().getFilesDir(), color + ".png"), color, 100, 100).getAbsolutePath();
    }

    private static void refresh(long ms) {
        // Sends the same action that the preview broadcasts, then espera(ms) gives the engines
        // that long to react.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.beldarex.myname.on.live.wallpaper.hd.REFRESH"));
        espera(ms);
    }

    /**
     * Stops at the first match; the match is exact ARGB, alpha included.
     */
    private static boolean tiene(Bitmap b, int color) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void gifWallpaperDrawsThePhotoWithTheEffectAndReloadsOnRefresh() throws Exception {
        prefs(foto(Color.RED), 1);
        WallpaperService.Engine engine = Robolectric.setupService(NewWallpaperService.class).onCreateEngine();
        Lienzo lienzo = new Lienzo();
        engine.onCreate(lienzo);
        engine.onVisibilityChanged(true);
        espera(150);
        // The photo's colour must be at the corner. With effect 1 the test also expects a pixel of
        // exactly 0xFF4DD0E1, and after the switch to effect 2 one of 0xFFFFEB3B.
        assertEquals(Color.RED, lienzo.bitmap.getPixel(0, 0));
        assertTrue(tiene(lienzo.bitmap, 0xFF4DD0E1));

        prefs(foto(Color.BLUE), 2);
        // The same engine and Lienzo are reused, so the blue photo and effect 2 must come from the
        // refresh alone, within 300 ms.
        refresh(300);
        assertEquals(Color.BLUE, lienzo.bitmap.getPixel(0, 0));
        assertTrue(tiene(lienzo.bitmap, 0xFFFFEB3B));
    }

    /** Frames drawn in 300 ms by a new GIF wallpaper, each canvas handed back. */
    private static int cuadros(String foto, int effect) {
        prefs(foto, effect);
        WallpaperService.Engine engine = Robolectric.setupService(NewWallpaperService.class).onCreateEngine();
        Lienzo lienzo = new Lienzo();
        engine.onCreate(lienzo);
        engine.onVisibilityChanged(true);
        espera(300);
        // Every canvas locked in the 300 ms must have been posted back before the frames are
        // counted.
        assertEquals(0, lienzo.abiertos);
        return lienzo.pintados;
    }

    @Test
    public void gifWallpaperKeepsDrawingWithoutThePhotoOrTheGif() throws Exception {
        // An empty photo path still has to give more than one frame in 300 ms.
        assertTrue(cuadros("", 1) > 1);
        // Effect 3 has no GIF.
        assertTrue(cuadros(foto(Color.RED), 3) > 1);
    }

    private static Bitmap efecto(OldWallpaperService.MyWallpaperEngine engine, int pos) {
        // pos is set first because getEffect works from it, and may change it; the test below
        // shows it wrapping.
        engine.pos = pos;
        return ReflectionHelpers.callInstanceMethod(engine, "getEffect");
    }

    private static Bitmap mipmap(int id) {
        // Scaled to 50×80 with no filtering, the same size the prefs give, so sameAs compares
        // bitmaps of equal size.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id), 50, 80, false);
    }

    @Test
    public void frameWallpaperReadsThePrefsAndCyclesFourteenFrames() throws Exception {
        prefs(foto(Color.RED), 2);
        OldWallpaperService.MyWallpaperEngine engine =
                (OldWallpaperService.MyWallpaperEngine) Robolectric.setupService(OldWallpaperService.class).onCreateEngine();
        // Effect 2 gives a 110 ms delay; after the refresh with effect 3 below it becomes 100000.
        assertEquals(110, engine.delay);
        assertEquals(50, engine.wallpaper.getWidth());
        assertEquals(80, engine.wallpaper.getHeight());
        assertEquals(Color.RED, engine.wallpaper.getPixel(0, 0));

        assertTrue(efecto(engine, 8).sameAs(mipmap(R.mipmap.fx_b_8)));
        // With fourteen frames, pos 15 is past the end, so getEffect returns frame 1 and leaves
        // pos at 1.
        assertTrue(efecto(engine, 15).sameAs(mipmap(R.mipmap.fx_b_1)));
        assertEquals(1, engine.pos);

        // The engine gets a surface before the refresh that follows.
        engine.onCreate(new Lienzo());
        prefs("/no/such/photo.png", 3);
        refresh(0);
        assertEquals(100000, engine.delay);
        // A photo path that does not exist falls back to the wallapaper_1 resource, compared as
        // decoded, without scaling to 50×80.
        assertTrue(engine.wallpaper.sameAs(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.mipmap.wallapaper_1)));
    }
}
