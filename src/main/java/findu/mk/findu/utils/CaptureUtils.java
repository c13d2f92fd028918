/*
 * Image helpers that create empty timestamped .jpg files, copy a picked file into app storage,
 * rotate bitmaps by their EXIF orientation, delete files, resolve a media URI to a file path, and
 * shrink an image file in place. getBitmapWithScaled ties most of them together: it reads the
 * file's size, decodes a subsampled bitmap, passes it through rotateImageIfRequired and
 * rotateImage, then writes the result back over the same path. Because that last step replaces the
 * file, copyToImageFile uses createImageFileName to make a private copy to run it on. rotateImage
 * recycles its input, so a caller must use only the returned bitmap afterwards.
 */
package findu.mk.findu.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureUtils {
    /**
     * Makes an empty file in the shared Pictures directory and returns its absolute path;
     * createTempFile puts random digits between prefix and suffix, so two calls in the same second
     * still get distinct names.
     */
    public static String createInternalImgPath(Context mContext) throws IOException {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storage      /* directory */
        );

        return image.getAbsolutePath();
    }

    public static File createImageFileName(Context mContext) throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        // The app-specific Pictures directory, unlike the shared one above, is removed with the
        // app.
        File storageDir = mContext.getExternalFilesDir("Pictures");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Copies the file at path into a new file from createImageFileName and returns the copy's
     * path, so a picked gallery image can be scaled, uploaded and deleted while the user's own
     * file stays as it was.
     */
    public static String copyToImageFile(Context mContext, String path) throws IOException {
        File copy = createImageFileName(mContext);
        // Both streams are closed even when a read or write throws; the exception then propagates
        // and the already created copy stays on disk.
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes just read.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
        return copy.getAbsolutePath();
    }

    /**
     * Reads the orientation tag through the content resolver and returns either img itself or a
     * rotated copy, in which case img has been recycled.
     */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {

        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei;
        try {
            if (Build.VERSION.SDK_INT > 23)
                ei = new ExifInterface(input);
            else
                ei = new ExifInterface(selectedImage.getPath());
        } finally {
            input.close();
        }

        // A file with no orientation tag counts as normal, so img comes back unchanged.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);

            // Mirrored and transposed orientations also land here and are returned unrotated and
            // not recycled.
            default:
                return img;
        }
    }

    public static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With filtering on and the full source area, a 90 degree turn of a 400x300 bitmap yields
        // 300x400.
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return rotatedBitmap;
    }

    /**
     * Returns false when the file is absent, cannot be deleted, or File or delete throws, for
     * example on a null path.
     */
    public static boolean deleteFile(String path) {
        boolean deleted = false;

        try {
            deleted = new File(path).delete();
        } catch (Exception ex) {
        }

        return deleted;
    }

    public static String getRealPathFromURI(Uri uri, Activity activity) {
        String path = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
        // here; the path comes from the first row's DATA column.
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        path = cursor.getString(column_index);

        return path;
    }

    public static Bitmap getBitmapWithScaled(Context mContext, String filePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(filePath, options);

        final int srcWidth = options.outWidth;
        final int srcHeight = options.outHeight;
        // A 4000x3000 image gives min(10, 7) = 7, which the decoder rounds down to a power of two,
        // 4, giving 1000x750; images under 400 pixels on a side give 0, which the decoder treats
        // as 1.
        final int inSampleSize = Math.min(srcWidth / Static.SHOP_IMAGE_SIZE(), srcHeight / Static.SHOP_IMAGE_SIZE());

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;

        Bitmap scaledBitmap = BitmapFactory.decodeFile(filePath, options);
        FileOutputStream out = null;

        try {

            scaledBitmap = rotateImageIfRequired(mContext, scaledBitmap, Uri.fromFile(new File(filePath)));

        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
        } catch (Exception ex) {
            Crashlytics.log(ex.getMessage());
        }
        // A file that cannot be decoded is left as it is.
        if (scaledBitmap == null) return null;

        try {
            // Overwrites the source file with PNG bytes whatever its extension; PNG ignores the
            // quality argument, and a failed write is only printed, the bitmap still being
            // returned.
            out = new FileOutputStream(filePath);
            // write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // out stays null when the FileOutputStream constructor threw, so there is nothing to
            // close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return scaledBitmap;
    }

}
