/*
 * Robolectric tests, built on the Pasos steps, of the name editor, the screen that places the name
 * on the background, the sticker view and the effects screen that writes the finished creation.
 * The screens share state through the default preferences (name, font, colour, wall, photo paths,
 * effect) and through files in the temp and creations folders. Each test therefore builds what it
 * needs starting from the menu. Pictures are told apart by a single pixel, or by where a pure
 * green bitmap lands.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldarex.myname.on.live.wallpaper.hd.Utils.StickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

public class NameTest extends Pasos {

    private static int fondo(AdjustActivity a) {
        ImageView wall = a.findViewById(R.id.iv_back_choosen);
        // The top-left pixel of the background shown, enough to tell a one-colour photo from a
        // built-in picture.
        return ((BitmapDrawable) wall.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void editorSavesNameFontAndColourAndRestoresThem() {
        EditingActivity e = editor();
        ((EditText) e.findViewById(R.id.et_label)).setText("Ana");
        e.findViewById(R.id.f_f3).performClick();
        e.findViewById(R.id.f_color).performClick();
        assertEquals(View.VISIBLE, e.findViewById(R.id.capa_colors).getVisibility());
        e.findViewById(R.id.element5).performClick();
        pulsa(e, R.id.iv_ok, AdjustActivity.class);

        // Confirming the name leaves TempText.png in the temp folder.
        assertTrue(new File(carpeta(R.string.carpetaTemp), "TempText.png").isFile());
        int color = e.getResources().getColor(R.color.element_color_5);
        assertEquals("Ana", prefs().getString("name", ""));
        assertEquals(3, prefs().getInt("font", 0));
        assertEquals(color, prefs().getInt("color_selected", 0));

        // A fresh editor restores the saved name and colour and sets the text size to a sixth of
        // the screen width.
        EditText label = Robolectric.buildActivity(EditingActivity.class).setup().get().findViewById(R.id.et_label);
        assertEquals("Ana", label.getText().toString());
        assertEquals(color, label.getCurrentTextColor());
        assertEquals(e.getResources().getDisplayMetrics().widthPixels / 6, (int) label.getTextSize());
    }

    @Test
    public void emptyNameAsksForOneAndOpensNothing() {
        EditingActivity e = editor();
        e.findViewById(R.id.iv_ok).performClick();
        // Idles the main looper so posted work runs before the checks.
        espera(0);
        assertEquals("Write name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(e).getNextStartedActivityForResult());
    }

    @Test
    public void adjustShowsTheChosenBackgroundAndSavesTheLayer() {
        WallapaperActivity w = fondos();
        w.findViewById(R.id.iv_art).performClick();
        AdjustActivity a = ajuste(pulsa(w, R.id.iv_wall_4, EditingActivity.class));
        int wall14 = BitmapFactory.decodeResource(a.getResources(), R.mipmap.wallapaper_14).getPixel(0, 0);
        // Slot 4 on the art tab is wall 14, so the adjust screen shows wallapaper_14.
        assertEquals(wall14, fondo(a));

        // The save runs after the tap, while the screen may change: it keeps what the tap saw.
        List<Runnable> fondo = new ArrayList<>();
        // Background tasks are only collected here, so the view can be hidden between the tap and
        // the save.
        ShadowPausedAsyncTask.overrideExecutor(fondo::add);
        a.findViewById(R.id.f_done).performClick();
        a.findViewById(R.id.iv_back_choosen).setVisibility(View.INVISIBLE);
        fondo.forEach(Runnable::run);
        espera(0);
        abre(a, EffectsActivity.class);
        Bitmap saved = BitmapFactory.decodeFile(new File(carpeta(R.string.carpetaTemp), "Temp.png").getAbsolutePath());
        View capa = a.findViewById(R.id.capa_fondo);
        assertEquals(capa.getWidth(), saved.getWidth());
        assertEquals(capa.getHeight(), saved.getHeight());
        // The saved layer matches capa_fondo's size and still shows wall 14, even though the
        // background view was hidden before the save ran, so the picture was taken at the tap.
        assertEquals(wall14, saved.getPixel(0, 0));
    }

    @Test
    public void adjustShowsThePhotoWhenWallIsZero() throws Exception {
        File photo = foto(new File(carpeta(R.string.carpetaTemp), "crop.jpg"), Color.RED, 70, 100);
        EditingActivity e = editor();
        // Set after the editor opens and before the adjust screen is built, which then shows the
        // photo that rutaFoto names.
        prefs().edit().putInt("wall", 0).putString("rutaFoto", photo.getAbsolutePath()).commit();
        assertEquals(BitmapFactory.decodeFile(photo.getAbsolutePath()).getPixel(0, 0), fondo(ajuste(e)));
    }

    @Test
    public void cancelAsksAndYesResetsTheNameAndGoesBackToTheEditor() {
        AdjustActivity a = ajuste(editor());
        View pregunta = a.findViewById(R.id.capa_emergente);
        a.findViewById(R.id.f_cancel).performClick();
        assertEquals(View.VISIBLE, pregunta.getVisibility());
        a.findViewById(R.id.f_emer_no).performClick();
        assertEquals(View.GONE, pregunta.getVisibility());

        a.findViewById(R.id.f_cancel).performClick();
        a.findViewById(R.id.f_emer_yes).performClick();
        espera(200);
        abre(a, EditingActivity.class);
        assertEquals("", prefs().getString("name", null));
        assertEquals(Color.BLACK, prefs().getInt("color_selected", 0));
        assertEquals(1, prefs().getInt("font", 0));
    }

    @Test
    public void adjustWithoutTheNamePictureGoesToTheMenu() {
        // Only the menu runs, so the folders exist but no name picture has been written in this
        // test.
        menu();
        AdjustActivity a = Robolectric.buildActivity(AdjustActivity.class).setup().get();
        assertEquals("Error to load bitmap", ShadowToast.getTextOfLatestToast());
        abre(a, MenuActivity.class);
    }

    /** Where the sticker's picture lies on the view, drawn out of edit. */
    private static Rect caja(StickerView s) {
        // Drawn out of edit so the frame and handles add no pixels; edit is switched back on
        // afterwards.
        s.setInEdit(false);
        Bitmap b = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
        s.draw(new Canvas(b));
        s.setInEdit(true);
        // The box starts inverted so the first green pixels pull left and top in. Right and bottom
        // stop at the last green pixel inclusive, so a 100-pixel-wide bitmap starting at 150 ends
        // at 249.
        Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == Color.GREEN) {
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    private static void toca(View v, int accion, float x, float y) {
        // The arguments are down time, event time, action, x, y and meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
    }

    @Test
    public void stickerMovesScalesDeletesAndAsksForEdit() {
        final List<String> llamadas = new ArrayList<>();
        StickerView s = new StickerView(RuntimeEnvironment.getApplication());
        Bitmap verde = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        verde.eraseColor(Color.GREEN);
        s.setBitmap(verde);
        // Layout gives the view its size, and onSizeChanged then centres the bitmap set before it:
        // (400 − 100) / 2 = 150 and (400 − 40) / 2 = 180.
        s.layout(0, 0, 400, 400);
        s.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() { llamadas.add("delete"); }
            public void onEdit(StickerView v) { llamadas.add("edit"); }
            public void onTop(StickerView v) { }
        });
        s.setInEdit(true);
        assertEquals(new Rect(150, 180, 249, 219), caja(s));

        toca(s, MotionEvent.ACTION_DOWN, 200, 200);
        toca(s, MotionEvent.ACTION_MOVE, 230, 220);
        toca(s, MotionEvent.ACTION_UP, 230, 220);
        // The drag from (200, 200) to (230, 220) shifts the box by (30, 20).
        assertEquals(new Rect(180, 200, 279, 239), caja(s));

        // The scale handle, bottom right, pulled away from the centre along the diagonal.
        toca(s, MotionEvent.ACTION_DOWN, 280, 240);
        toca(s, MotionEvent.ACTION_MOVE, 330, 260);
        toca(s, MotionEvent.ACTION_UP, 330, 260);
        Rect grande = caja(s);
        assertTrue(grande.width() > 190 && grande.height() > 70);
        // Moving and scaling call no listener method.
        assertTrue(llamadas.isEmpty());

        // The box's top-left corner is the delete handle; a tap there only reports to the
        // listener.
        toca(s, MotionEvent.ACTION_DOWN, grande.left, grande.top);
        assertEquals("[delete]", llamadas.toString());

        s.setInEdit(false);
        // Out of edit, a tap on the bitmap calls onEdit.
        toca(s, MotionEvent.ACTION_DOWN, grande.centerX(), grande.centerY());
        assertEquals("[delete, edit]", llamadas.toString());
    }

    private static File[] creaciones() {
        File[] files = carpeta(R.string.carpetaImage).listFiles();
        // Sorting puts the GIF before the still of the same name, since g sorts before p.
        java.util.Arrays.sort(files);
        return files;
    }

    @Test
    public void bubblesWriteAFourteenFrameGifAndAStill() throws Exception {
        EffectsActivity f = pulsa(ajuste(editor()), R.id.f_done, EffectsActivity.class);
        f.findViewById(R.id.f_effect2).performClick();
        // The last effect tapped decides the result, and the file names end in -1.
        f.findViewById(R.id.f_effect1).performClick();
        pulsa(f, R.id.f_done, PreviewActivity.class);

        File[] files = creaciones();
        assertEquals(2, files.length);
        assertTrue(files[0].getName().matches("MyNameWall\\d+-1\\.gif"));
        assertEquals(files[0].getName().replace(".gif", ".png"), files[1].getName());
        assertEquals(files[0].getAbsolutePath(), prefs().getString("foto", ""));
        assertEquals(files[1].getAbsolutePath(), prefs().getString("foto_old", ""));
        assertFalse(prefs().getBoolean("fromGallery", true));

        ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
        gif.setInput(ImageIO.createImageInputStream(files[0]));
        // Each of the 14 frames has a delay of 11, which GIF counts in hundredths of a second.
        assertEquals(14, gif.getNumImages(true));
        for (int i = 0; i < 14; i++) {
            IIOMetadataNode tree = (IIOMetadataNode) gif.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode control = (IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0);
            assertEquals("11", control.getAttribute("delayTime"));
        }
    }

    @Test
    public void noEffectWritesTheStillAlone() {
        EffectsActivity f = pulsa(ajuste(editor()), R.id.f_done, EffectsActivity.class);
        pulsa(f, R.id.f_none, PreviewActivity.class);
        File[] files = creaciones();
        assertEquals(1, files.length);
        // With no effect only a PNG is written, suffixed -3, and effect is stored as 3.
        assertTrue(files[0].getName().matches("MyNameWall\\d+-3\\.png"));
        assertEquals(files[0].getAbsolutePath(), prefs().getString("foto", ""));
        assertEquals(3, prefs().getInt("effect", 0));
    }

    @Test
    public void effectsWithoutTheLayerGoBackToTheEditor() {
        menu();
        EffectsActivity f = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        // With no layer saved by the adjust screen in this test, done goes back to the editor.
        pulsa(f, R.id.f_done, EditingActivity.class);
    }
}
