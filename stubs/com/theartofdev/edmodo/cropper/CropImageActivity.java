// Stand-in for the Android Image Cropper library's crop screen: no UI, it cuts the largest
// centred region with the requested aspect ratio, saves it to the cache folder and returns its
// Uri (or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE).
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
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        int ratioX = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
        int ratioY = intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);

        try {
            Uri output = crop(source, ratioX, ratioY);
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, output));
        } catch (Exception e) {
            // On failure the library returns the exception inside its result, readable through
            // ActivityResult.getError(); this stub sends an empty Intent, so
            // CropImage.getActivityResult gives a result whose getUri() is null and carries no
            // error.
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent());
        }
        finish();
    }

    private Uri crop(Uri source, int ratioX, int ratioY) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        Bitmap picture;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            picture = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (picture == null) {
            throw new IOException("Cannot decode " + source);
        }

        int width = picture.getWidth();
        int height = picture.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            // Widest region with the ratio that fits, then as tall as the ratio allows.
            int cropHeight = (int) ((long) width * ratioY / ratioX);
            if (cropHeight <= height) {
                height = Math.max(1, cropHeight);
            } else {
                width = Math.max(1, (int) ((long) height * ratioX / ratioY));
            }
        }
        int x = (picture.getWidth() - width) / 2;
        int y = (picture.getHeight() - height) / 2;
        Bitmap cropped = Bitmap.createBitmap(picture, x, y, width, height);

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
