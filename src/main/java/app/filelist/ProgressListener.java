package app.filelist;

import com.torbedor.iReader.bookshelf.item.FileItem;

/** Told of each file a scan finds, with the number found so far; called on the scan's thread. */
public interface ProgressListener {
    void onProgress(FileItem item, int count);
}
