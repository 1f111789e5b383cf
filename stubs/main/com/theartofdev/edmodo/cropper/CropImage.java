// Working replacement for the image cropper library: starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /**
     * Request code of the crop; apart from the codes the screens use themselves.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 777;

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_RATIO_X = "crop_ratio_x";
    static final String EXTRA_RATIO_Y = "crop_ratio_y";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /**
     * The result a crop hands back through onActivityResult.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private int ratioX = 1;
        private int ratioY = 1;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            ratioX = x;
            ratioY = y;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_RATIO_X, ratioX);
            intent.putExtra(EXTRA_RATIO_Y, ratioY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /**
         * The file of the cropped picture.
         */
        public Uri getUri() {
            return uri;
        }
    }
}
