/*
 * Robolectric tests that make a creation through the app's screens and then act on it from the
 * preview: show, share, delete and set as wallpaper, plus opening one from the gallery. The
 * screens share state through the preferences that prefs() reads: "foto" is the current creation's
 * path, and setting a wallpaper writes "effect", "foto_old", "w" and "h". Setting the wallpaper
 * also sends the REFRESH broadcast. Each flow also checks which screen opens next and whether the
 * file still exists.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.beldarex.myname.on.live.wallpaper.hd.services.NewWallpaperService;
import com.beldarex.myname.on.live.wallpaper.hd.services.OldWallpaperService;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class WallpaperTest extends Pasos {

    /** A creation made through the screens, with effect 1, 2 or 3 (none), shown in the preview. */
    private static PreviewActivity crea(int efecto) {
        // Effect 3 goes from the effects screen straight to the preview through f_none; effects 1
        // and 2 first click their effect button and then f_done.
        EffectsActivity f = pulsa(ajuste(editor()), R.id.f_done, EffectsActivity.class);
        if (efecto == 3) {
            return pulsa(f, R.id.f_none, PreviewActivity.class);
        }
        f.findViewById(efecto == 1 ? R.id.f_effect1 : R.id.f_effect2).performClick();
        return pulsa(f, R.id.f_done, PreviewActivity.class);
    }

    /**
     * Read afresh on each call, so it gives the creation that the latest crea or gallery click
     * chose.
     */
    private static File foto() {
        return new File(prefs().getString("foto", ""));
    }

    @Test
    public void previewShowsTheCreationAndSharesIt() throws Exception {
        PreviewActivity p = crea(1);
        ImageView wall = p.findViewById(R.id.iv_wall);
        // The drawable arrives after other work, so the loop both sleeps 20 ms of real time and
        // advances 20 ms with espera, for up to 100 rounds (about 2 s) before the assert fails.
        for (int i = 0; i < 100 && wall.getDrawable() == null; i++) {
            Thread.sleep(20);
            espera(20);
        }
        assertNotNull(wall.getDrawable());

        p.findViewById(R.id.f_share).performClick();
        // Sharing starts a chooser for result that wraps an ACTION_SEND intent, whose stream must
        // be the file Uri of the same creation.
        Intent chooser = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(foto()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back from the preview goes to the effects screen, not the menu.
        p.onBackPressed();
        abre(p, EffectsActivity.class);
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndOpensTheMenu() {
        PreviewActivity p = crea(3);
        File creacion = foto();
        p.findViewById(R.id.f_delete).performClick();
        // The first delete only shows the capa_emergente overlay. Answering No keeps the file, and
        // only a second delete answered Yes removes it and opens the menu.
        assertEquals(View.VISIBLE, p.findViewById(R.id.capa_emergente).getVisibility());
        p.findViewById(R.id.f_emer_no).performClick();
        assertTrue(creacion.exists());
        p.findViewById(R.id.f_delete).performClick();
        pulsa(p, R.id.f_emer_yes, MenuActivity.class);
        assertFalse(creacion.exists());
    }

    /**
     * Shared tail of both set tests: the live-wallpaper request gets RESULT_OK back, the toast
     * must read "Wallpaper changed", and after 500 ms of espera a HOME intent must have been
     * started.
     */
    private static void cambiado(PreviewActivity p, IntentForResult pedido) {
        shadowOf(p).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        assertEquals("Wallpaper changed", ShadowToast.getTextOfLatestToast());
        espera(500);
        Intent home = shadowOf(p).getNextStartedActivityForResult().intent;
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void setAnimatedGifAsksForTheGifWallpaper() {
        PreviewActivity p = crea(2);
        String gif = foto().getAbsolutePath();
        p.findViewById(R.id.f_set).performClick();
        IntentForResult pedido = shadowOf(p).getNextStartedActivityForResult();
        // Effect 2 asks for NewWallpaperService. "foto_old" gets the GIF path with .gif replaced
        // by .png (for example ".../a.gif" gives ".../a.png"), and "w"/"h" get the screen size.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, pedido.intent.getAction());
        assertEquals(new ComponentName(p, NewWallpaperService.class),
                pedido.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(2, prefs().getInt("effect", 0));
        assertEquals(gif.replace(".gif", ".png"), prefs().getString("foto_old", ""));
        DisplayMetrics dm = p.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, prefs().getInt("w", 0));
        assertEquals(dm.heightPixels, prefs().getInt("h", 0));
        // Index 0, so the REFRESH must be the first broadcast of the test.
        assertEquals("com.beldarex.myname.on.live.wallpaper.hd.REFRESH",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        cambiado(p, pedido);
    }

    @Test
    public void setStillGoesToTheFrameWallpaper() {
        PreviewActivity p = crea(3);
        p.findViewById(R.id.f_set).performClick();
        // Unlike the GIF case, the request is read only after espera(0).
        espera(0);
        IntentForResult pedido = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(new ComponentName(p, OldWallpaperService.class),
                pedido.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(3, prefs().getInt("effect", 0));
        // For a still, "foto_old" is the creation's own path, unchanged.
        assertEquals(foto().getAbsolutePath(), prefs().getString("foto_old", ""));
        cambiado(p, pedido);
    }

    @Test
    public void galleryListsTheGifsAndTaggedStillsAndOpensThePreview() throws Exception {
        // Four files go in the image folder: two GIFs, a PNG with the same name as the first GIF,
        // and a text file. The list must hold two items, so the PNG and the text file add none.
        File carpeta = carpeta(R.string.carpetaImage);
        File bubble = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bubble.gif");
        FileUtils.copyInputStreamToFile(RuntimeEnvironment.getApplication().getAssets().open("bubble.gif"), bubble);
        FileUtils.copyFile(bubble, new File(carpeta, "MyNameWall1-1.gif"));
        FileUtils.copyFile(bubble, new File(carpeta, "MyNameWall2-2.gif"));
        foto(new File(carpeta, "MyNameWall1-1.png"), 0, 10, 10);
        FileUtils.write(new File(carpeta, "notas.txt"), "x", "UTF-8");

        GalleryActivity g = pulsa(menu(), R.id.f_gallery, GalleryActivity.class);
        RecyclerView rv = g.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Children are clicked only after espera(0), once the adapter already reports two items.
        espera(0);
        rv.getChildAt(0).performClick();
        PreviewActivity p = abre(g, PreviewActivity.class);
        File elegida = foto();
        assertTrue(elegida.getName().endsWith(".gif"));
        // With "fromGallery" set, deleting and answering Yes returns to the gallery instead of the
        // menu as in the delete test above.
        assertTrue(prefs().getBoolean("fromGallery", false));

        p.findViewById(R.id.f_delete).performClick();
        pulsa(p, R.id.f_emer_yes, GalleryActivity.class);
        assertFalse(elegida.exists());
    }
}
