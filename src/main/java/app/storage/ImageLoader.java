/*
 * Configured through setters, then runs a single download on a new thread. The background thread
 * fetches and decodes the bitmap, optionally writes it to the app's files, then posts to the main
 * looper, where the ImageView and listener are updated. The fields the setters fill are read when
 * the thread runs, so they are set before start or load is called; each start spawns a fresh
 * thread and download.
 */
package app.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image off the main thread. load() shows it in the ImageView given to into();
 * start() with source type 0 saves it under the file name for PhotoCache. The listener hears the
 * result on the main thread.
 */
public class ImageLoader {

    public interface Listener {
        void onImageLoaded(int position, Bitmap bitmap);
    }

    private final Context context;
    private final String url;
    private ImageView imageView;
    /**
     * Zero for placeholder or error means none; sourceType starts at -1, so nothing is saved
     * unless it is set to 0.
     */
    private int placeholder, error, sourceType = -1, position;
    private String fileName;
    private Listener listener;

    public ImageLoader(Context context, String url) {
        // Only the application context is kept, so the running thread holds no reference to the
        // caller's Activity.
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public void into(ImageView imageView) { this.imageView = imageView; }

    public void placeholder(int resId) { this.placeholder = resId; }

    public void error(int resId) { this.error = resId; }

    public void setSourceType(int sourceType) { this.sourceType = sourceType; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setListener(Listener listener) { this.listener = listener; }

    public void setPosition(int position) { this.position = position; }

    public void load() {
        // The placeholder is shown at once on the calling thread; calling start alone skips it.
        if (imageView != null && placeholder > 0) imageView.setImageResource(placeholder);
        start();
    }

    public void start() {
        // Created on the calling thread but bound to the main looper, so results reach the UI
        // thread wherever start was called from.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download();
                // Saving happens before the post, so the file already exists when the listener
                // runs.
                if (bitmap != null && sourceType == 0 && fileName != null) save(bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null) {
                            // On failure an error drawable replaces the placeholder only when one
                            // was set; otherwise the placeholder stays.
                            if (bitmap != null) imageView.setImageBitmap(bitmap);
                            else if (error > 0) imageView.setImageResource(error);
                        }
                        // The listener is called even on failure, with a null bitmap, and receives
                        // the position given to setPosition.
                        if (listener != null) listener.onImageLoaded(position, bitmap);
                    }
                });
            }
        }).start();
    }

    private Bitmap download() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Twenty seconds (20000 ms) to connect.
            connection.setConnectTimeout(20000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for bytes that are not a decodable image.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, from a bad URL to an HTTP error, becomes null, the same result as an
            // undecodable image.
            return null;
        }
    }

    private void save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            // PNG is lossless, so the quality value of 100 has no effect; the saved file is a PNG
            // whatever format was downloaded.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ignored) {
        }
    }
}
