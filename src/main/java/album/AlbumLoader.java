package album;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from MediaStore on a worker thread and groups them into albums: the
 * "ALL" directory (id and name "ALL") first, then one directory per bucket, each newest first.
 * The result is delivered on the main thread.
 */
public final class AlbumLoader {
    public static final String ALL = "ALL";

    public interface LoadListener {
        void onAlbumsLoaded(List<PhotoDirectory> albums);
    }

    /** args: extra load arguments; none are read yet, callers pass null. */
    public static void load(FragmentActivity activity, Bundle args, LoadListener listener) {
        new Thread(() -> {
            List<PhotoDirectory> directories = new ArrayList<>();
            PhotoDirectory all = new PhotoDirectory(ALL, ALL);
            directories.add(all);
            Map<String, PhotoDirectory> buckets = new LinkedHashMap<>();
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.SIZE + " > 0", null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    MediaItem item = new MediaItem(cursor.getInt(0), cursor.getString(1));
                    PhotoDirectory directory = buckets.get(cursor.getString(2));
                    if (directory == null) {
                        directory = new PhotoDirectory(cursor.getString(2), cursor.getString(3));
                        buckets.put(directory.getId(), directory);
                    }
                    directory.addPhoto(item);
                    all.addPhoto(item);
                }
            }
            directories.addAll(buckets.values());
            activity.runOnUiThread(() -> listener.onAlbumsLoaded(directories));
        }).start();
    }

    // Other names the callers use for the same load.
    public static void loadAlbums(FragmentActivity activity, Bundle args, LoadListener listener) { load(activity, args, listener); }
    public static void loadPhotoDirectories(FragmentActivity activity, Bundle args, LoadListener listener) { load(activity, args, listener); }
}
