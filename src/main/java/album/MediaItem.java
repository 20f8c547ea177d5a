package album;

/**
 * One image of the device, or a tile made by a caller (id -1 with an empty path is the camera
 * entry; samples carry negative ids).
 */
public class MediaItem {
    private final int id;
    private final String path;
    /** Selection mark kept by the single-selection grids. */
    public boolean selected;

    public MediaItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
