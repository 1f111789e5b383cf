/*
 * Robolectric tests of the app's entry screens. They check that the launcher entry for this
 * package resolves to MenuActivity and that both folders are directories once the menu is up. They
 * also check that each menu button opens its screen, and that Info goes back to the menu by its OK
 * button and by back while Info finishes.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends Pasos {

    @Test
    public void launcherOpensTheMenuWhichMakesTheFoldersAndOpensEachScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // resolveActivity matches the manifest's MAIN/LAUNCHER filter, and setPackage limits the
        // match to this app, so a launcher of another package can't pass the check.
        assertEquals(MenuActivity.class.getName(), launcher.activityInfo.name);

        MenuActivity menu = menu();
        // Both folders are checked straight after menu() returns, so they must exist once
        // MenuActivity is created, before any button is pressed.
        assertTrue(carpeta(R.string.carpetaTemp).isDirectory());
        assertTrue(carpeta(R.string.carpetaImage).isDirectory());

        menu.findViewById(R.id.f_create).performClick();
        abre(menu, WallapaperActivity.class);
        menu.findViewById(R.id.f_gallery).performClick();
        abre(menu, GalleryActivity.class);
        menu.findViewById(R.id.f_info).performClick();
        abre(menu, InfoActivity.class);
        // The same menu instance takes all three clicks, and finishing is checked only after the
        // last one, so this passes whichever click closed the menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void infoReturnsToTheMenuByOkAndByBack() {
        MenuActivity menu = menu();
        menu.findViewById(R.id.f_info).performClick();
        InfoActivity info = abre(menu, InfoActivity.class);
        info.findViewById(R.id.iv_ok).performClick();
        abre(info, MenuActivity.class);
        assertTrue(info.isFinishing());

        // A fresh menu for the back path, so it starts from the same state as the OK path above.
        menu = menu();
        menu.findViewById(R.id.f_info).performClick();
        info = abre(menu, InfoActivity.class);
        info.onBackPressed();
        abre(info, MenuActivity.class);
        assertTrue(info.isFinishing());
    }
}
