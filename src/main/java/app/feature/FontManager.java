package app.feature;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reader's fonts: font files (.ttf, .otf, .ttc) put in the app's fonts folder, and the fonts downloaded
 * through FileDownloadManager. A font is known by its name, the file name without its extension; that name
 * is what the reading settings keep as the font family ("" is the system font).
 */
public class FontManager {
    private static final String[] FONT_EXTENSIONS = {".ttf", ".otf", ".ttc"};
    private static FontManager sInstance;

    public static synchronized FontManager getInstance() {
        if (sInstance == null) {
            sInstance = new FontManager();
        }
        return sInstance;
    }

    /** The folder of the fonts put there, ending with a separator. */
    public String getFontDir() {
        File dir = new File(APP.getAppContext().getFilesDir(), "fonts");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** The names of the fonts there are (the folder's, then the downloaded ones), each once. */
    public List<String> getFontList() {
        List<String> names = new ArrayList<String>(getFontMapping(0).keySet());
        for (FileDownloadInfor info : FileDownloadManager.getInstance().getFilePropertys(FileDownloadInfor.TYPE_FONT)) {
            String path = info.mDownload_INFO.filePathName;
            if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                String name = getFontDisplayName(path);
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /** The name of a font given by its file path (or by its name). */
    public String getFontDisplayName(String font) {
        String name = new File(font).getName();
        for (String extension : FONT_EXTENSIONS) {
            if (name.toLowerCase().endsWith(extension)) {
                return name.substring(0, name.length() - extension.length());
            }
        }
        return name;
    }

    /**
     * The fonts of a kind by name, each with its file path: kind 0 is the fonts put in the fonts folder (the
     * downloaded ones are FileDownloadManager's); any other kind has none.
     */
    public ArrayMap<String, String> getFontMapping(int kind) {
        ArrayMap<String, String> mapping = new ArrayMap<String, String>();
        if (kind != 0) {
            return mapping;
        }
        File[] files = new File(getFontDir()).listFiles();
        if (files == null) {
            return mapping;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = getFontDisplayName(file.getPath());
            if (file.isFile() && !name.equals(file.getName())) {
                mapping.put(name, file.getPath());
            }
        }
        return mapping;
    }
}
