/*
 * Builds the reader's catalogue window and carries out what it asks for. show() must run first: it
 * makes the three tabs, loads them, hands their pages to a WindowUIChapList and shows it under a
 * fixed id. It also stores the controller and window control that update(), release() and the
 * click handlers use. A note or bookmark change is saved through the BookBrowserController or
 * IdeaDbManager; then the page is redrawn through an app message and the tab reloads. A finished
 * download reports through the shared TaskCallback, which reloads the chapter tab on the UI
 * thread.
 */
package banner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bulkdownload.BulkDownloadManager;
import catalog.BookMarkTab;
import catalog.CatalogListener;
import catalog.ChapterTab;
import catalog.NoteTab;
import cc.PluginNavigator;
import chaplist.OnBottomClickListener;
import cloud.CloudBookHelper;
import database.IdeaDbManager;
import ic.BookBrowserController;
import idea.IdeaDialog;
import idea.IdeaMarkController;
import task.TaskCallback;
import task.TaskResult;

/**
 * The reader's catalogue: builds the WindowUIChapList drawer with its chapter, note and bookmark pages, in the
 * reading colours, and does what its rows and bottom button ask for (delete a bookmark or note on a long press,
 * download the ordered chapters, export the notes to a text file, open the book's page).
 */
public class BannerController implements OnBottomClickListener {
    /**
     * Fixed id under which the window is shown and dismissed. onConfigurationChanged and bottom
     * button 3 close the window by this id.
     */
    private static final int WINDOW_ID = 900000001;
    /**
     * Plugin page that bottom button 3 opens, with the book id passed as "bookid".
     */
    private static final String BOOK_DETAIL_PAGE = "plugin://pluginwebdiff_bookdetail/BookDetailFragment";

    /**
     * Hosts the tabs and dialogs, runs the chapter reload on its UI thread, and owns the files
     * folder the notes are exported to.
     */
    private final Activity mActivity;
    /**
     * May be null; note edits and deletions then skip updating the idea marks.
     */
    private IdeaMarkController mIdeaManager;
    /**
     * Read only by show(), which passes it to the window at that point. A later set does not reach
     * a catalogue that is already open.
     */
    private ListenerWindowStatus mWindowStatusListener;
    /**
     * Handed to the three tabs when show() creates them, so it must be set before show().
     */
    private CatalogListener mCatalogListener;
    /**
     * Set by show(). The long-press and bottom-click handlers use it and mController, so they rely
     * on show() having run.
     */
    private WindowControl mControl;
    private BookBrowserController mController;
    /**
     * Non-null from show() until release(). update() and onConfigurationChanged test it to know
     * whether a catalogue is open.
     */
    private WindowUIChapList mWindow;
    private ChapterTab mChapterTab;
    private NoteTab mNoteTab;
    private BookMarkTab mBookMarkTab;
    /** Told by the cloud download when chapters change: the chapter page loads again. */
    private final CloudBookHelper.ChapterStyle mChapterStyle = new CloudBookHelper.ChapterStyle() {
        @Override
        public void onCatalogChanged() {
            // Posted to the UI thread so the callback can arrive on any thread. The tab is tested
            // when the runnable runs, because release() may have cleared it by then.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mChapterTab != null) {
                        mChapterTab.refresh();
                    }
                }
            });
        }
    };

    /** Told when a download for the book ends: on success the chapter page loads again. */
    private final TaskCallback mTaskCallback = new TaskCallback() {
        @Override
        public void onResult(TaskResult result, boolean success, Object data) {
            // A failed download leaves the chapter tab unchanged.
            if (success) {
                mChapterStyle.onCatalogChanged();
            }
        }
    };

    public BannerController(Activity activity) {
        mActivity = activity;
    }

    public void setIdeaManager(IdeaMarkController ideaManager) {
        mIdeaManager = ideaManager;
    }

    public void setWindowStatusListener(ListenerWindowStatus listener) {
        mWindowStatusListener = listener;
    }

    public void setCatalogListener(CatalogListener listener) {
        mCatalogListener = listener;
    }

    /**
     * Returns the same object on every call, for as long as this controller lives.
     */
    public CloudBookHelper.ChapterStyle getChapterStyle() {
        return mChapterStyle;
    }

    public TaskCallback getTaskCallback() {
        return mTaskCallback;
    }

    /** Opens the catalogue over a page of the given size (0: the screen's), in the page's colours. */
    public void show(WindowControl control, BookBrowserController controller, LayoutCore core, RenderConfig renderConfig,
                     int width, int height) {
        mControl = control;
        mController = controller;
        // The tabs and the window take the render config's text colour, so the catalogue matches
        // the reading page.
        int fontColor = renderConfig.getFontColor();
        mChapterTab = new ChapterTab(mActivity, fontColor, mCatalogListener, controller, core);
        mNoteTab = new NoteTab(mActivity, fontColor, mCatalogListener, controller);
        mBookMarkTab = new BookMarkTab(mActivity, fontColor, mCatalogListener, controller);
        // Each tab loads its rows before the window receives the tab's page.
        mChapterTab.refresh();
        mNoteTab.refresh();
        mBookMarkTab.refresh();

        mWindow = new WindowUIChapList(mActivity, controller, width, height);
        // The background image path is passed only when the reading page uses one; otherwise it is
        // null and the background colour is used alone.
        String bgPath = renderConfig.isUseBgImg() ? renderConfig.getBgImgPath() : null;
        mWindow.initShowInfor(renderConfig.getBgColor(), fontColor, bgPath);
        mWindow.setBookName(controller.getBookItem().mName);
        // The pages are in the order WindowUIChapList expects: chapters (0), notes (1, with "export"), bookmarks (2).
        mWindow.intTab(new int[]{R.string.catalog_tab_chapter, R.string.catalog_tab_note, R.string.catalog_tab_bookmark});
        mWindow.setPagers(Arrays.asList(mChapterTab.getPage(), mNoteTab.getPage(), mBookMarkTab.getPage()));
        mWindow.setListenerWindowStatus(mWindowStatusListener);
        control.show(WINDOW_ID, mWindow);
        mWindow.setOnBottomClickListener(this, null);
    }

    /** The book's catalogue changed (it was loaded anew): the open catalogue shows it. */
    public void update(WindowControl control, BookBrowserController controller, LayoutCore core, RenderConfig renderConfig,
                       int width, int height) {
        // With no catalogue open there is nothing to reload.
        if (mWindow == null) {
            return;
        }
        mChapterTab.refresh();
        mNoteTab.refresh();
        mBookMarkTab.refresh();
        // The three tabs reload their data first; then the window is told to redraw its pages.
        mWindow.notifyDataSetChanged();
    }

    /** The window's size changed (multi-window): the catalogue, laid out for the old size, closes. */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mWindow != null) {
            // This only dismisses the window. The tab fields stay set until release() clears them.
            mControl.dissmiss(WINDOW_ID);
        }
    }

    /** The catalogue closed: the note and bookmark pages keep their places for the next opening. */
    public void release() {
        // show() sets all three tabs together, so mNoteTab being set means mBookMarkTab is set
        // too. Calling release() before show() only clears fields that are already null.
        if (mNoteTab != null) {
            mNoteTab.savePosition();
            mBookMarkTab.savePosition();
        }
        // Clearing mWindow marks the catalogue as closed for update() and
        // onConfigurationChanged().
        mWindow = null;
        mChapterTab = null;
        mNoteTab = null;
        mBookMarkTab = null;
    }

    /** Asks whether to delete the bookmark, and deletes it. */
    public void onBookMarkLongClick(Activity activity, final Object data) {
        confirm(activity, R.string.catalog_delete_bookmark, new Runnable() {
            @Override
            public void run() {
                // deleteBookMarks takes a list, so the single bookmark is wrapped in one.
                ArrayList<BookMark> marks = new ArrayList<BookMark>();
                marks.add((BookMark) data);
                // The toast and message 309 are sent only when the delete succeeds. The tab
                // reloads either way, so it shows what is actually stored.
                if (mController.deleteBookMarks(marks)) {
                    APP.showToast(R.string.toast_read_del_mark_success);
                    // The reader's page marks follow the stored bookmarks.
                    APP.sendEmptyMessage(309);
                }
                // The catalogue may have closed while the dialog was open, so the tab is tested
                // before it reloads.
                if (mBookMarkTab != null) {
                    mBookMarkTab.refresh();
                }
            }
        });
    }

    /** Offers to edit the note (a highlight or a page note) or to delete it. */
    public void onNoteLongClick(final Activity activity, final Object data, int position) {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{activity.getString(R.string.catalog_edit_note), activity.getString(R.string.catalog_remove_note)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is edit and item 1 is remove, following the order of the
                                // array above.
                                if (which == 0) {
                                    editNote(activity, data);
                                } else {
                                    deleteNote(activity, data);
                                }
                            }
                        })
                .show();
    }

    /** The note's text in the note editor; what is written there replaces it. */
    private void editNote(Activity activity, final Object data) {
        final LocalIdeaBean note = (LocalIdeaBean) data;
        // The last argument is true only when the book has a positive server id.
        Bundle args = IdeaDialog.createArguments(note.summary, note.remark, note.isPrivate(), mController.getBookItem().mBookID > 0);
        new IdeaDialog(activity, new IdeaDialog.IdeaEditCallback() {
            @Override
            public void onSubmit(String remark, String summary, boolean isPrivate) {
                // A BookHighLight is saved through the controller and the idea marks. Any other
                // note is cast to PercentIdeaBean and saved by IdeaDbManager.
                if (note instanceof BookHighLight) {
                    BookHighLight highLight = (BookHighLight) note;
                    if (highLight.mIdea != null) {
                        // A private note gets noteType 1 and any other gets 2. On a highlight this
                        // is set only when an idea is attached.
                        highLight.mIdea.noteType = isPrivate ? 1 : 2;
                    }
                    mController.updateRemark(highLight, remark);
                    if (mIdeaManager != null) {
                        mIdeaManager.updateHighlight(highLight);
                    }
                } else {
                    PercentIdeaBean idea = (PercentIdeaBean) note;
                    idea.remark = remark;
                    idea.noteType = isPrivate ? 1 : 2;
                    IdeaDbManager.getInstance().update(idea);
                    if (mIdeaManager != null) {
                        mIdeaManager.refreshIdea(idea, false);
                    }
                }
                // The page drawn again with the note as it is now.
                APP.sendEmptyMessage(300);
                if (mNoteTab != null) {
                    mNoteTab.refresh();
                }
            }
        }, args).show();
    }

    /** Asks whether to delete the note, and deletes it. */
    private void deleteNote(Activity activity, final Object data) {
        confirm(activity, R.string.catalog_delete_note, new Runnable() {
            @Override
            public void run() {
                // Deletion follows the same split as editing: highlights go through the controller
                // and the idea marks, while page notes are removed from IdeaDbManager.
                if (data instanceof BookHighLight) {
                    mController.deleteHighlight((BookHighLight) data);
                    if (mIdeaManager != null) {
                        mIdeaManager.removeIdea((BookHighLight) data);
                    }
                } else {
                    IdeaDbManager.getInstance().delete((PercentIdeaBean) data);
                }
                // The page drawn again without the note.
                APP.sendEmptyMessage(300);
                if (mNoteTab != null) {
                    mNoteTab.refresh();
                }
            }
        });
    }

    /**
     * Runs the action only when OK is pressed; Cancel just closes the dialog.
     */
    private static void confirm(Activity activity, int messageId, final Runnable action) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    @Override
    public void onBottomClick(int type) {
        // Type 1 bulk-downloads from the controller's chapter index with its chapter count, type 2
        // exports the notes, type 3 opens the book page; any other type does nothing.
        BookItem book = mController.getBookItem();
        switch (type) {
            case 1:
                BulkDownloadManager.getInstance().download(book, mController.getChapterIndex(), mController.getChapterCount());
                break;
            case 2:
                exportNotes(book);
                break;
            case 3:
                Bundle bundle = new Bundle();
                bundle.putString("bookid", String.valueOf(book.mBookID));
                // The catalogue is dismissed before the book page opens over the reader.
                mControl.dissmiss(WINDOW_ID);
                PluginNavigator.startPage(mActivity, BOOK_DETAIL_PAGE, bundle, -1, true);
                break;
            default:
                break;
        }
    }

    /** Writes the book's notes to notes/<book>.txt in the app's files and says where. */
    private void exportNotes(BookItem book) {
        // With no note tab, because show() has not run or release() has cleared it, the list is
        // empty and only the "no notes" toast shows.
        List<?> notes = mNoteTab != null ? mNoteTab.getNotes() : new ArrayList<Object>();
        if (notes.isEmpty()) {
            APP.showToast(R.string.catalog_empty_note);
            return;
        }
        // The file starts with the book name inside 《》 marks, followed by a blank line.
        StringBuilder text = new StringBuilder("《").append(book.mName).append("》\n\n");
        for (Object note : notes) {
            if (note instanceof BookHighLight) {
                BookHighLight highLight = (BookHighLight) note;
                // A highlight writes its summary, then its remark indented by two spaces if it has
                // one. For example, summary "abc" with remark "ok" gives "abc\n  ok\n" and then a
                // blank line.
                text.append(highLight.summary).append('\n');
                if (highLight.remark != null && highLight.remark.length() > 0) {
                    text.append("  ").append(highLight.remark).append('\n');
                }
            } else {
                PercentIdeaBean idea = (PercentIdeaBean) note;
                // A page note writes its chapter name, then its remark indented by two spaces.
                text.append(idea.chapterName).append('\n').append("  ").append(idea.remark).append('\n');
            }
            text.append('\n');
        }
        File dir = new File(mActivity.getFilesDir(), "notes");
        dir.mkdirs();
        // Each of \ / : * ? " < > | in the book name becomes "_", so a book named "A/B?" is saved
        // as "A_B_.txt". A file with that name is overwritten.
        File file = new File(dir, book.mName.replaceAll("[\\\\/:*?\"<>|]", "_") + ".txt");
        Writer writer = null;
        try {
            // Written as UTF-8, so the 《》 marks and the text do not depend on the platform's
            // default charset.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(text.toString());
            // The writer is closed here so that a failed flush counts as an export failure before
            // the success toast. Closing it again in finally then has no effect.
            writer.close();
            APP.showToast(String.format(APP.getString(R.string.catalog_export_done), file.getPath()));
        } catch (Exception e) {
            LOG.e(e);
            APP.showToast(R.string.catalog_export_fail);
        } finally {
            // This closes the writer when the write or the first close threw; an error at this
            // point is only logged.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
    }
}
