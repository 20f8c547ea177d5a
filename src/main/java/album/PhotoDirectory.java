package album;

import java.util.ArrayList;
import java.util.List;

/**
 * One album: a MediaStore bucket, or the "ALL" directory holding every image. The photo list is
 * the directory's own mutable list (pickers insert their camera tile into it); the cover is the
 * newest photo added by the loader.
 */
public class PhotoDirectory {
    private final String id;
    private final String name;
    private final List<MediaItem> photos = new ArrayList<>();
    private String coverPath;

    public PhotoDirectory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    void addPhoto(MediaItem item) {
        if (coverPath == null) coverPath = item.getPath();
        photos.add(item);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() { return name; }

    public String getCoverPath() {
        return coverPath;
    }

    public String getPath() { return coverPath; }

    public List<MediaItem> getPhotos() {
        return photos;
    }

    // Other names the callers use for the same photo list.
    public List<MediaItem> getMediaItems() { return photos; }
    public List<MediaItem> getPhotoList() { return photos; }
    public List<MediaItem> getImages() { return photos; }
    public List<MediaItem> getMediaList() { return photos; }
}
