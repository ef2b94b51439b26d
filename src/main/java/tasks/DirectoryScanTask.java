package tasks;

import android.os.Handler;

import app.filelist.ProgressListener;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists a folder: its sub-folders and its files of the formats (807 the path, then 802 the sorted list). A global
 * scan instead looks through the folder and all below it, with a progress dialog (809) and each file as found
 * (through the progress listener), and gives the files sorted, grouped under their folder's label when sorted by
 * date.
 */
public class DirectoryScanTask extends FileLoadTask {
    private final String mPath;
    private final String[] mFilters;
    private final boolean mGlobal;
    private ProgressListener mListener;

    public DirectoryScanTask(String path, Handler handler, String[] filters, boolean preferGlobalScan) {
        super(handler);
        mPath = path;
        mFilters = filters;
        mGlobal = preferGlobalScan;
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        File dir = new File(mPath);
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        if (mGlobal) {
            post(809, 0, mPath);
            collect(dir, mFilters, list, mListener);
            sort(list);
            if (mSortType == 2) {
                list = withLabels(list);
            }
        } else {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].getName().startsWith(".") && (files[i].isDirectory() || matches(files[i], mFilters))) {
                    list.add(newItem(files[i]));
                }
            }
            sort(list);
            post(807, 0, dir.getAbsolutePath());
        }
        post(802, 0, list);
    }

    /** The files under a label per folder, the folders in the order of their first file. */
    private static ArrayList<FileItem> withLabels(ArrayList<FileItem> files) {
        Map<File, ArrayList<FileItem>> groups = new LinkedHashMap<File, ArrayList<FileItem>>();
        for (FileItem item : files) {
            File folder = item.mFile.getParentFile();
            if (!groups.containsKey(folder)) {
                groups.put(folder, new ArrayList<FileItem>());
            }
            groups.get(folder).add(item);
        }
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        for (Map.Entry<File, ArrayList<FileItem>> group : groups.entrySet()) {
            FileItem label = new FileItem(group.getKey());
            label.mLabel = true;
            list.add(label);
            list.addAll(group.getValue());
        }
        return list;
    }
}
