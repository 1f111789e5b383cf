// Working replacement for the image cropper library's screen: with no UI, it cuts the largest centred
// area of the asked aspect ratio from the source picture, saves it as a JPEG and returns its Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            Bitmap picture = read(source);
            Bitmap cropped = crop(picture, intent.getIntExtra(CropImage.EXTRA_RATIO_X, 1),
                    intent.getIntExtra(CropImage.EXTRA_RATIO_Y, 1));
            File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            OutputStream os = new FileOutputStream(out);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Opens file and content Uris through the ContentResolver; a bare path, with no scheme, fails.
     */
    private Bitmap read(Uri source) throws IOException {
        if (source == null) {
            throw new IOException("No picture to crop");
        }
        InputStream is = getContentResolver().openInputStream(source);
        try {
            Bitmap picture = BitmapFactory.decodeStream(is);
            if (picture == null) {
                throw new IOException("Not a picture: " + source);
            }
            return picture;
        } finally {
            is.close();
        }
    }

    /**
     * The largest area of ratioX:ratioY that fits the picture, centred on it.
     */
    static Bitmap crop(Bitmap picture, int ratioX, int ratioY) {
        int width = picture.getWidth();
        int height = width * ratioY / ratioX;
        if (height > picture.getHeight()) {
            height = picture.getHeight();
            width = height * ratioX / ratioY;
        }
        return Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                (picture.getHeight() - height) / 2, width, height);
    }
}
