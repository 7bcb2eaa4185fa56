// Stand-in for the Android-Image-Cropper library's CropImage: no crop screen, it opens the system image picker.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new CropImageView.CropResult(data.getData());
    }

    public static final class ActivityBuilder {
        // Options are kept but not used: the picker returns the image uncropped.
        CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        CharSequence cropMenuCropButtonTitle;
        int borderCornerColor;
        boolean allowRotation = true;
        int minCropResultWidth, minCropResultHeight;
        int maxCropResultWidth = 99999, maxCropResultHeight = 99999;

        ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            this.cropMenuCropButtonTitle = title;
            return this;
        }

        public ActivityBuilder setBorderCornerColor(int color) {
            this.borderCornerColor = color;
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            this.allowRotation = allowRotation;
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int width, int height) {
            this.minCropResultWidth = width;
            this.minCropResultHeight = height;
            return this;
        }

        public ActivityBuilder setMaxCropResultSize(int width, int height) {
            this.maxCropResultWidth = width;
            this.maxCropResultHeight = height;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
