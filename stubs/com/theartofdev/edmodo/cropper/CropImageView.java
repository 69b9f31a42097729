// Stand-in for the Android Image Cropper library's CropImageView: only its Guidelines option,
// which the app passes to CropImage.activity(..).setGuidelines.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
