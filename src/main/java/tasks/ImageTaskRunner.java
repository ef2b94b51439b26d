package tasks;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;

import popup.LocalMenuHelper;

/**
 * Counts the pictures in each folder of the list (all levels down) into its size; a folder without any is taken
 * off the list (804). Then the list is redrawn (810).
 */
public class ImageTaskRunner extends FileLoadTask {
    private final ArrayList<FileItem> mItems;

    public ImageTaskRunner(ArrayList<FileItem> items, Handler handler) {
        super(handler);
        mItems = items == null ? new ArrayList<FileItem>() : new ArrayList<FileItem>(items);
    }

    @Override
    public void run() {
        for (FileItem item : mItems) {
            if (!item.isDirectory()) {
                continue;
            }
            ArrayList<FileItem> pictures = new ArrayList<FileItem>();
            collect(item.mFile, LocalMenuHelper.IMAGE_FORMATS, pictures, null);
            if (pictures.isEmpty()) {
                post(804, 0, item.getFullPath());
            } else {
                item.mFileSize = pictures.size();
            }
        }
        post(810, 0, null);
    }
}
