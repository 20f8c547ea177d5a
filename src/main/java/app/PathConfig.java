/*
 * Each storage path is a string chained from rootDir, so every constant is its parent plus one
 * directory name and a trailing slash, and a file name can be appended directly. The palettes are
 * plain arrays of hex colors, each led by the PALETTE marker cell.
 */
package app;

/**
 * Storage directories under the app's files directory (each ends with "/"), and the color
 * palettes of the color pickers; "PALETTE" is the custom color cell that opens the picker.
 */
public class PathConfig {
    /**
     * Evaluated when the class first initializes, so BaseApplication.onCreate must already have
     * set the instance; before that, getInstance returns null and this initializer throws.
     */
    public static final String rootDir = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
    public static final String designDir = rootDir + "design/";
    public static final String editDir = designDir + "edit/";
    public static final String worksDir = designDir + "works/";
    public static final String designCacheDir = designDir + "cache/";
    public static final String localDesignDir = designDir + "local/";
    public static final String tempDesignDir = designDir + "temp/";
    public static final String tempDesignZipDir = tempDesignDir + "zip/";
    public static final String saveFailedDesignDir = designDir + "failed/";
    public static final String aiDir = rootDir + "ai/";
    public static final String paintingDir = aiDir + "painting/";
    public static final String photo2cartoonDir = aiDir + "photo2cartoon/";
    public static final String cacheRoot = rootDir + "cache/";
    public static final String jsonDir = cacheRoot + "json/";
    public static final String filesDir = cacheRoot + "files/";
    public static final String textTemplateDir = cacheRoot + "text_template/";
    public static final String cropTempDir = cacheRoot + "crop/";
    public static final String zipDir = rootDir + "album/zip/";
    public static final String imagesDir = rootDir + "album/images/";
    public static final String videosDir = rootDir + "videos/";
    public static final String localVideosDir = videosDir + "local/";

    /**
     * Upper-case aliases of the paths above; DEFAULT_ROOT_PATH and LOCAL_WORKS_DIR are both
     * editDir, files dir + "/design/edit/".
     */
    public static final String DEFAULT_ROOT_PATH = editDir;
    public static final String TEMP_DESIGN_DIR = tempDesignDir;
    public static final String TEXT_TEMPLATE_DIR = textTemplateDir;
    public static final String LOCAL_WORKS_DIR = editDir;
    public static final String CLOUD_WORKS_DIR = worksDir;

    /**
     * Index 0 is the PALETTE cell, so colors start at index 1: 31 here, 20 in lightPalette and 9
     * in compactPalette.
     */
    public static final String[] defaultPalette = {"PALETTE", "#FFFFFF", "#000000", "#7F7F7F", "#C3C3C3", "#FF0000",
            "#FF7F27", "#FFF200", "#22B14C", "#00A2E8", "#3F48CC", "#A349A4", "#880015", "#B97A57", "#FFAEC9", "#FFC90E",
            "#EFE4B0", "#B5E61D", "#99D9EA", "#7092BE", "#C8BFE7", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2196F3", "#00BCD4", "#009688", "#4CAF50", "#FFC107", "#795548"};
    /**
     * Same array object as defaultPalette, so both names see the same contents.
     */
    public static final String[] DEFAULT_PALETTE = defaultPalette;
    public static final String[] lightPalette = {"PALETTE", "#FFFFFF", "#F5F5F5", "#FFEBEE", "#FCE4EC", "#F3E5F5",
            "#EDE7F6", "#E8EAF6", "#E3F2FD", "#E1F5FE", "#E0F7FA", "#E0F2F1", "#E8F5E9", "#F1F8E9", "#F9FBE7", "#FFFDE7",
            "#FFF8E1", "#FFF3E0", "#FBE9E7", "#EFEBE9", "#ECEFF1"};
    public static final String[] compactPalette = {"PALETTE", "#FFFFFF", "#000000", "#FF0000", "#FF7F27", "#FFF200",
            "#22B14C", "#00A2E8", "#3F48CC", "#A349A4"};
}
