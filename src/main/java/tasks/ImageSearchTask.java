package tasks;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;

import popup.LocalMenuHelper;
import storage.DownloadPathUtil;

/**
 * Finds the pictures in all of the storage (809 with 1: the search tip), sorted, as foundItems (806), leaving out
 * those the list shows already.
 */
public class ImageSearchTask extends FileLoadTask {
    private final ArrayList<FileItem> mShown;

    public ImageSearchTask(ArrayList<FileItem> items, Handler handler) {
        super(handler);
        mShown = items == null ? new ArrayList<FileItem>() : new ArrayList<FileItem>(items);
    }

    @Override
    public void run() {
        post(809, 1, null);
        collect(new File(DownloadPathUtil.getRootPath()), LocalMenuHelper.IMAGE_FORMATS, foundItems, null);
        foundItems.removeAll(mShown);
        sort(foundItems);
        post(806, 0, null);
    }
}
