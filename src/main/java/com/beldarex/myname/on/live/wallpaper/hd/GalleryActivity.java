/*
 * Lists saved creations from the images folder on external storage in a three-column grid and
 * opens PreviewActivity for the one tapped. onCreate filters the folder's files by extension and
 * by the digit after the first hyphen in the name, passes the list to Gallery_Adapter and receives
 * taps through onClickCreation. The picked path is stored under the same "foto" and "fromGallery"
 * preference keys that EffectsActivity writes, here with fromGallery set to true.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.beldarex.myname.on.live.wallpaper.hd.Utils.Gallery_Adapter;
import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class GalleryActivity extends ActivityADpps implements Gallery_Adapter.onClickCreationListener{

    SharedPreferences prefs;
    RecyclerView rv;
    private ArrayList<File> mFiles;
    Gallery_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_gallery);

        setBanner(R.id.hueco_banner);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        rv = findViewById(R.id.rv);

        String ruta_images = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + getResources().getString(R.string.carpetaImage);
        File file = new File(ruta_images);

        // If the folder is missing or is not a directory, no adapter is set and the grid stays
        // empty.
        if (file.exists() && file.isDirectory()) {

            File[] files = file.listFiles();
            mFiles = new ArrayList<>();
            // listFiles returns null when the directory cannot be read, which leaves an empty
            // list.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    try {
                        if(files[i].isFile()){
                            if (FilenameUtils.getExtension(files[i].getAbsolutePath()).equals("png")) {
                                // A PNG is listed only when the character right after the first
                                // hyphen parses as 4. With no hyphen, indexOf gives -1 and the
                                // first character of the name is parsed instead.
                                int ind = Integer.parseInt(files[i].getName().substring(files[i].getName().indexOf("-") + 1, files[i].getName().indexOf("-")+2));
                                if (ind == 4) {
                                    mFiles.add(files[i]);
                                }
                            }
                        }
                        // GIF entries are added without the isFile check. The effect digit that
                        // PreviewActivity reads must be there; a name without it throws and is skipped.
                        if (FilenameUtils.getExtension(files[i].getAbsolutePath()).equals("gif")) {
                            Integer.parseInt(files[i].getName().substring(files[i].getName().indexOf("-") + 1, files[i].getName().indexOf("-")+2));
                            mFiles.add(files[i]);
                        }
                    }catch (Exception ignored){}
                }
            }

            adapter = new Gallery_Adapter(this,mFiles);
            adapter.setCreationClickListener(this);

            rv.setAdapter(adapter);
            rv.setHasFixedSize(true);
            // Three columns scrolling vertically.
            GridLayoutManager glm = new GridLayoutManager(this,3, GridLayoutManager.VERTICAL,false);
            rv.setLayoutManager(glm);
            // The 30 is scaled inside SpacesItemDecoration. With doubleHeight set, the top and
            // bottom gaps are twice the side gaps.
            rv.addItemDecoration(new SpacesItemDecoration(this,30,false,false,true,false));
        }
    }

    @Override
    public void onBackPressed() {
        ADpps.onBackActivity(this,MenuActivity.class, null);
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        boolean doubleHeight;
        boolean doubleWidth;
        boolean onlyHeight;
        boolean onlyWidth;

        public SpacesItemDecoration(Context context, int space, boolean doubleWidth, boolean onlyWidth,
                                    boolean doubleHeight, boolean onlyHeight) {

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            float logicalDensity = context.getResources().getDisplayMetrics().density;

            // Converts the screen width to dp and takes space/500 of it. A 1080-pixel-wide screen
            // at density 3 is 360 dp, and 360 * 30 / 500 = 21.6, which truncates to 21 pixels.
            this.space = (int)(metrics.widthPixels / logicalDensity * space/500f);
            this.doubleHeight = doubleHeight;
            this.doubleWidth = doubleWidth;
            this.onlyHeight = onlyHeight;
            this.onlyWidth = onlyWidth;

        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.right = space;
            outRect.left = space;
            outRect.top = space;
            outRect.bottom = space;

            // The flags are applied in order and compound. For example, doubleWidth together with
            // onlyWidth makes left and right four times space, and onlyHeight applied last zeroes
            // left and right again.
            if (doubleWidth) {
                outRect.right = outRect.right * 2;
                outRect.left = outRect.left * 2;
            }
            if (onlyWidth) {
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.right = outRect.right * 2;
                outRect.left = outRect.left * 2;
            }
            if (doubleHeight) {
                outRect.top = outRect.top * 2;
                outRect.bottom = outRect.bottom * 2;
            }
            if (onlyHeight) {
                outRect.right = 0;
                outRect.left = 0;
                outRect.top = outRect.top * 2;
                outRect.bottom = outRect.bottom * 2;
            }
        }
    }

    @Override
    public void onClickCreation(File file) {
        // foto points at the picked file, and fromGallery is set to true, where EffectsActivity
        // stores false.
        prefs.edit().putString("foto", file.getAbsolutePath()).commit();
        prefs.edit().putBoolean("fromGallery", true).commit();
        Intent i = new Intent(this, PreviewActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
}
