package com.torbedor.iReader.local.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.torbedor.iReader.bookshelf.item.FileItem;

import com.torbedor.iReader.online.ui.booklist.BookListTestBase;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The device's storage with a folder tree: Books (a.txt, b.epub, notes.png, Sub/c.txt), Empty, Pictures (p1.png,
 * p2.jpg) and x.txt at the root;
 * the newest file is the last named, the newest folder Empty.
 */
public abstract class LocalTestBase {
    protected File root;
    private long time = 1000000000000L;

    @Before
    public void makeStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        text("Books/a.txt");
        text("Books/b.epub");
        text("Books/Sub/c.txt");
        text("x.txt");
        picture("Pictures/p1.png");
        picture("Pictures/p2.jpg");
        new File(root, "Empty").mkdirs();
        for (String folder : new String[]{"Books/Sub", "Books", "Pictures", "Empty"}) {
            new File(root, folder).setLastModified(time += 60000);
        }
    }

    private File file(String path) {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        return file;
    }

    private void text(String path) throws Exception {
        File file = file(path);
        Files.write(file.toPath(), ("text of " + path).getBytes(UTF_8));
        file.setLastModified(time += 60000);
    }

    private void picture(String path) throws Exception {
        File file = file(path);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(time += 60000);
    }

    /** Lets the main looper and the scans run until the condition holds (at most 10 s). */
    protected static void until(Callable<Boolean> condition) throws Exception {
        BookListTestBase.until(condition);
    }

    /** The names of the list's rows, labels in brackets. */
    protected static ArrayList<String> names(ActivityLocalBase activity) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            FileItem item = (FileItem) activity.adapter.getItem(i);
            names.add(item.isLabel() ? "[" + item.mFileName + "]" : item.mFileName);
        }
        return names;
    }

    /** The row of the named entry, as the list draws it. */
    protected static View row(ActivityLocalBase activity, String name) {
        int position = names(activity).indexOf(name);
        return activity.adapter.getView(position, null, activity.listView);
    }

    /** A tap on the named row of the list. */
    protected static void tap(ActivityLocalBase activity, String name) {
        int position = names(activity).indexOf(name);
        ListView list = activity.listView;
        list.performItemClick(row(activity, name), position, position);
    }
}
