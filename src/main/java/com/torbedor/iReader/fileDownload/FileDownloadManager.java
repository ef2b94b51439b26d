package com.torbedor.iReader.fileDownload;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The app's own file downloads (fonts, plugins), one task per target file path, kept in the order they came. */
public class FileDownloadManager {
    private static FileDownloadManager sInstance;
    private final LinkedHashMap<String, FileDownload> mTasks = new LinkedHashMap<>();

    public static synchronized FileDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloadManager();
        }
        return sInstance;
    }

    /** The task of the file, null when the file was never downloaded. */
    public synchronized FileDownload getTask(String filePath) {
        return mTasks.get(filePath);
    }

    public synchronized void removeTask(String filePath) {
        mTasks.remove(filePath);
    }

    /** The files of one type (FileDownloadInfor.TYPE_FONT, ...). */
    public synchronized ArrayList<FileDownloadInfor> getFilePropertys(int type) {
        ArrayList<FileDownloadInfor> list = new ArrayList<>();
        for (FileDownload task : mTasks.values()) {
            if (task.mFileInfo.mType == type) {
                list.add(task.mFileInfo);
            }
        }
        return list;
    }

    /** A recommended book was opened: its download stops being a recommendation of the list. */
    public synchronized void removeRecommedDb(String bookPath, int bookType, int bookId) {
        mTasks.remove(bookPath);
    }
}
