/*
 * Resizes a person's picture. A caller builds an instance with a Context and a callback, then
 * calls processImage for each new picture, and a background task rotates, crops, scales and
 * JPEG-encodes the image into the Person. The context, callback, uri and person sit in static
 * fields, so the constructor must run before processImage, and a second instance replaces the
 * context and callback that tasks still running for the first will use. Uri and person are a
 * hand-off: processImage writes them, and the task copies them when it is created. Results reach
 * the callback through onPostExecute, and a failed read delivers null.
 */
package com.renmerix.android.cakeday.utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.renmerix.android.cakeday.R;
import com.renmerix.android.cakeday.models.Person;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Objects;

import static com.renmerix.android.cakeday.utilities.AppConstantsUtility.HDPI_RESOLUTION;
import static com.renmerix.android.cakeday.utilities.AppConstantsUtility.MDPI_RESOLUTION;
import static com.renmerix.android.cakeday.utilities.AppConstantsUtility.SOURCE_FACEBOOK;
import static com.renmerix.android.cakeday.utilities.AppConstantsUtility.XHDPI_RESOLUTION;
import static com.renmerix.android.cakeday.utilities.AppConstantsUtility.XXHDPI_RESOLUTION;
import static com.renmerix.android.cakeday.utilities.AppConstantsUtility.XXXHDPI_RESOLUTION;

/**
 * Builds a square, density-sized JPEG for a Person off the main thread and returns the resized
 * bitmap through the callback. The static fields are shared by every instance; each task keeps
 * the uri and person it was started with.
 */
public class BitmapUtility {
    /**
     * Read when each task finishes, not when it starts, so results go to the callback of the most
     * recently built BitmapUtility.
     */
    private static CallbackUtility callbackUtility;
    /**
     * Held weakly so this class does not keep the Context alive; every use goes through get().
     */
    private static WeakReference<Context> context;
    private static Uri uri;
    private static Person tempPerson;
    /**
     * One per instance, so cancelImageProcessing reaches only the last task this instance started.
     */
    private ProcessImage processImage;

    public BitmapUtility(Context context, CallbackUtility callback){
        BitmapUtility.context = new WeakReference<>(context);
        callbackUtility = callback;
    }

    /**
     * uri and person are stored before the previous task is cancelled, then a new task starts
     * with its own copy of both. A non-null bitmap is used as given; otherwise the image is
     * decoded from uri.
     */
    public void processImage(Uri uri, Person person, Bitmap bitmap){
        BitmapUtility.uri = uri;
        BitmapUtility.tempPerson = person;
        // cancel(true) makes onCancelled run in place of onPostExecute, so the old task's bitmap
        // never reaches loadImage.
        cancelImageProcessing();
        processImage = new ProcessImage();
        processImage.execute(bitmap);
    }

    public void cancelImageProcessing(){
        // Objects.equals(null, x) is true only when x is null, so this does nothing before the
        // first processImage call.
        if(!Objects.equals(null, processImage)){
            processImage.cancel(true);
        }
    }

    /**
     * Asks the content resolver for the image's ORIENTATION column and returns the first row's
     * value, for example 90, which doInBackground passes to postRotate. It returns 0 when the
     * query gives no cursor or no rows, or when it throws. The finally block closes the cursor on
     * each path, the early return included.
     */
    private static float getOrientation(Uri uriParam){
        float orientation = 0;
        Cursor cursor = null;
        try{
            String[] fileOrientationColumn = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = context.get().getContentResolver().query(uriParam, fileOrientationColumn, null, null, null);
            if(cursor == null){
                return orientation;
            }
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(fileOrientationColumn[1]);
                orientation = cursor.getInt(index);
            }
        }catch(Exception e){
            // Do nothing
        }finally{
            if(cursor != null) cursor.close();
        }

        return orientation;
    }

    /**
     * A static nested class, so it holds no reference to a BitmapUtility and reaches shared state
     * only through the outer statics.
     */
    private static class ProcessImage extends AsyncTask<Bitmap, Void, Bitmap> {
        // Taken when the task is made, so a later processImage call does not change this one's.
        private final Uri uri = BitmapUtility.uri;
        private final Person tempPerson = BitmapUtility.tempPerson;
        Bitmap originalImageBitmap;
        /**
         * The streams are fields rather than locals so that onCancelled can close them as well as
         * the finally block.
         */
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        ProcessImage(){
            originalImageBitmap = null;
        }

        @Override
        protected Bitmap doInBackground(Bitmap...bitmap) {
            Bitmap imageBitmap;

            try {
                Matrix matrix = new Matrix();

                // A bitmap passed in skips decoding and rotation. The matrix stays the identity,
                // so that bitmap is only cropped and scaled.
                if(bitmap[0] != null){
                    originalImageBitmap = bitmap[0];
                }else{
                    inputStream = context.get().getContentResolver().openInputStream(uri);
                    originalImageBitmap = BitmapFactory.decodeStream(inputStream);
                    // Content that is not an image decodes to null and is refused like unreadable
                    // content.
                    if(originalImageBitmap == null) throw new IOException("Not an image: " + uri);
                    matrix.postRotate(getOrientation(uri));
                }

                // With filter set to true, the rotation is smoothed. After a 90 or 270 degree
                // turn, width and height swap, which is why the sizes below are read from
                // rotatedBitmap.
                Bitmap rotatedBitmap = Bitmap.createBitmap(originalImageBitmap, 0, 0, originalImageBitmap.getWidth(), originalImageBitmap.getHeight(), matrix, true);

                Bitmap trimmedBitmap;
                int height = rotatedBitmap.getHeight();
                int width = rotatedBitmap.getWidth();

                // Crops to a centred square of the shorter side. For example, 300 wide by 500 high
                // gives a top offset of 250 − 150 = 100 and a 300 by 300 square from rows 100 to
                // 399.
                if(height > width){
                    trimmedBitmap = Bitmap.createBitmap(rotatedBitmap,0, (height/2) - (width/2), width, width);
                }else if(width > height){
                    trimmedBitmap = Bitmap.createBitmap(rotatedBitmap,(width/2) - (height/2), 0, height, height);
                }else{
                    trimmedBitmap = Bitmap.createBitmap(rotatedBitmap,0, 0, width, height);
                }

                // densityDpi is sorted into a bucket by the platform thresholds 160, 240, 320 and
                // 480; for example, 420 dpi falls under DENSITY_XXHIGH and gives 192 pixels. Only
                // the width is compared because the crop is square. A smaller image is copied at
                // its own size and never enlarged, so 150 by 150 stays 150 by 150.
                int density = context.get().getResources().getDisplayMetrics().densityDpi;

                if(density <= DisplayMetrics.DENSITY_MEDIUM){
                    if(trimmedBitmap.getWidth() > MDPI_RESOLUTION) {
                        imageBitmap = Bitmap.createScaledBitmap(trimmedBitmap, MDPI_RESOLUTION, MDPI_RESOLUTION, true);
                    }else{
                        imageBitmap = Bitmap.createBitmap(trimmedBitmap,0, 0, trimmedBitmap.getWidth(), trimmedBitmap.getHeight());
                    }
                }else if(density <= DisplayMetrics.DENSITY_HIGH){
                    if(trimmedBitmap.getWidth() > HDPI_RESOLUTION) {
                        imageBitmap = Bitmap.createScaledBitmap(trimmedBitmap, HDPI_RESOLUTION, HDPI_RESOLUTION, true);
                    }else{
                        imageBitmap = Bitmap.createBitmap(trimmedBitmap,0, 0, trimmedBitmap.getWidth(), trimmedBitmap.getHeight());
                    }
                }else if(density <= DisplayMetrics.DENSITY_XHIGH){
                    if(trimmedBitmap.getWidth() > XHDPI_RESOLUTION) {
                        imageBitmap = Bitmap.createScaledBitmap(trimmedBitmap, XHDPI_RESOLUTION, XHDPI_RESOLUTION, true);
                    }else{
                        imageBitmap = Bitmap.createBitmap(trimmedBitmap,0, 0, trimmedBitmap.getWidth(), trimmedBitmap.getHeight());
                    }
                }else if(density <= DisplayMetrics.DENSITY_XXHIGH){
                    if(trimmedBitmap.getWidth() > XXHDPI_RESOLUTION) {
                        imageBitmap = Bitmap.createScaledBitmap(trimmedBitmap, XXHDPI_RESOLUTION, XXHDPI_RESOLUTION, true);
                    }else{
                        imageBitmap = Bitmap.createBitmap(trimmedBitmap,0, 0, trimmedBitmap.getWidth(), trimmedBitmap.getHeight());
                    }
                }else{
                    if(trimmedBitmap.getWidth() > XXXHDPI_RESOLUTION) {
                        imageBitmap = Bitmap.createScaledBitmap(trimmedBitmap, XXXHDPI_RESOLUTION, XXXHDPI_RESOLUTION, true);
                    }else{
                        imageBitmap = Bitmap.createBitmap(trimmedBitmap,0, 0, trimmedBitmap.getWidth(), trimmedBitmap.getHeight());
                    }
                }

                // The picture is encoded as JPEG at quality 100 and set on the task's own Person
                // on the background thread, before the callback sees the bitmap.
                byteArrayOutputStream = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                tempPerson.setPicture(byteArrayOutputStream.toByteArray());

                // Only a Person whose source is SOURCE_FACEBOOK is marked altered; getSource()
                // must return a non-null value here.
                if(tempPerson.getSource().equals(SOURCE_FACEBOOK)){
                    tempPerson.setAltered(true);
                }
                return imageBitmap;
            }catch(IOException exception){
                callbackUtility.showToast(context.get().getString(R.string.no_read_permission));
                return null;
            }finally {
                // Runs on every path, success or failure, and ignores errors from close.
                try {
                    if(inputStream != null)
                        inputStream.close();
                    if(byteArrayOutputStream != null)
                        byteArrayOutputStream.close();
                }catch(IOException exception){
                    // Do nothing
                }
            }
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
            try {
                if(inputStream != null)
                    inputStream.close();
                if(byteArrayOutputStream != null)
                    byteArrayOutputStream.close();
            }catch(IOException exception){
                // Do nothing
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap){
            super.onPostExecute(bitmap);
            // bitmap is null when reading failed, so loadImage must accept null.
            callbackUtility.loadImage(bitmap);
        }
    }
}
