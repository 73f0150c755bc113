package app.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photos that ImageLoader saved in the app's private files, read back by file name.
 */
public class PhotoCache {

    /** The cached photo, or null when it was never saved. */
    public Bitmap loadPhoto(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // decodeFile can still give null for a file that is not an image.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** The cached photo's bytes as saved (what the car head unit gets), or null when never saved. */
    public InputStream load(Context context, String fileName) {
        try {
            File file = new File(context.getFilesDir(), fileName);
            // isFile makes a directory of that name give null too. The caller must close the
            // stream.
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
