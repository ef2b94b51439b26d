package tasks;

import android.os.Handler;
import android.os.Message;

import app.filelist.ProgressListener;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A search of the files on disk for a local file screen. It starts on its own thread when the screen's handler
 * gets to it, so the sort type set after construction applies, and hands its results to that handler as
 * numbered messages; once cancelled it hands on nothing more.
 */
public abstract class FileLoadTask implements Runnable {
    public ArrayList<FileItem> foundItems = new ArrayList<FileItem>();
    protected final Handler mHandler;
    protected int mSortType = 2;
    protected volatile boolean mCancelled;

    protected FileLoadTask(Handler handler) {
        mHandler = handler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    new Thread(FileLoadTask.this).start();
                }
            }
        });
    }

    public void cancel() {
        mCancelled = true;
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    /** Hands the message to the screen, unless the task is cancelled by the time the screen reads it. */
    protected void post(int what, int arg1, Object obj) {
        final Message msg = Message.obtain(mHandler, what, arg1, 0, obj);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    mHandler.dispatchMessage(msg);
                }
            }
        });
    }

    /** Sorts by the sort type: 1 name, 3 type, else date. */
    protected void sort(ArrayList<FileItem> list) {
        Collections.sort(list, mSortType == 1 ? new FileItem.NameComparator()
                : mSortType == 3 ? new FileItem.TypeComparator() : new FileItem.DateComparator());
    }

    protected static boolean matches(File file, String[] extensions) {
        String name = file.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Adds the files under dir, in all its sub-folders, that have one of the extensions; hidden ones are skipped. */
    protected void collect(File dir, String[] extensions, ArrayList<FileItem> out, ProgressListener listener) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (mCancelled) {
                return;
            }
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, extensions, out, listener);
            } else if (matches(file, extensions)) {
                FileItem item = newItem(file);
                out.add(item);
                if (listener != null) {
                    listener.onProgress(item, out.size());
                }
            }
        }
    }

    /** The file's row, marked when the file is on the shelf. */
    protected static FileItem newItem(File file) {
        FileItem item = new FileItem(file);
        item.mImport = item.canImport() && DBAdapter.getInstance().queryBookUrl(item.getFullPath()) != null;
        return item;
    }
}
