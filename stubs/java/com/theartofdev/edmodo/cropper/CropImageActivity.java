// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper): shows
// the source image under a "Crop" button. The button writes the image (the crop is the whole image)
// as a PNG file in the cache dir and answers RESULT_OK with its Uri, or
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error when the source cannot be read. Its view is
// built in code: a vertical LinearLayout holding the Button, then the ImageView.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {
    private Uri source;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // bitmap stays null: crop() answers with the error.
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void crop() {
        Intent data = new Intent();
        try {
            if (bitmap == null) {
                throw new IOException("Cannot read the image " + source);
            }
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }
}
