package zc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import ic.BookBrowserController;

/**
 * The reader's book and issue helper. For a magazine issue it shows a bar over the page with the
 * magazine's name and whether it is subscribed, and how far a new issue has downloaded; it also opens
 * the book (or issue) again in a new reader.
 */
public class ChapterHelper {
    private Activity mActivity;
    private BookBrowserController mController;
    private LinearLayout mBar;
    /** The magazine's name. */
    public TextView titleView;
    /** Subscribe (or subscribed, or the download's progress). */
    public TextView actionView;
    private boolean mSubscribed;
    private boolean mDownloading;

    public ChapterHelper(Activity activity, LayoutCore core, BookBrowserController controller) {
        mActivity = activity;
        mController = controller;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
        mBar = new LinearLayout(activity);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setPadding(pad, pad, pad, pad);
        mBar.setBackgroundColor(Color.argb(0xE6, 0x22, 0x22, 0x22));
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        mBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actionView = new TextView(activity);
        actionView.setTextColor(Color.WHITE);
        actionView.setPadding(pad, 0, 0, 0);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSubscribed && !mDownloading) {
                    onSubscribed();
                }
            }
        });
        mBar.addView(actionView);
    }

    /** The reader subscribed to the magazine. */
    public void onSubscribed() {
        mSubscribed = true;
        refresh();
    }

    /** Shows the bar as things are now (the magazine's name and subscription). */
    public void refresh() {
        if (mBar == null) {
            return;
        }
        BookItem book = mController == null ? null : mController.getBookItem();
        titleView.setText(book == null ? "" : book.mName);
        if (!mDownloading) {
            actionView.setText(mSubscribed ? R.string.magazine_subscribed : R.string.magazine_subscribe);
        }
        if (mBar.getParent() == null && mActivity != null) {
            ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
            if (content != null) {
                content.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
        }
        mBar.setVisibility(View.VISIBLE);
    }

    /** A new issue downloads (path: the file being written). */
    public void onDownloadProgress(String path) {
        if (mBar == null) {
            return;
        }
        mDownloading = true;
        actionView.setText(R.string.magazine_downloading);
    }

    public void onDownloadFinish() {
        mDownloading = false;
        refresh();
    }

    /** Whether the bar is shown. */
    public boolean v() {
        return mBar != null && mBar.getParent() != null && mBar.getVisibility() == View.VISIBLE;
    }

    /** Hides the bar. */
    public void r() {
        if (mBar != null) {
            mBar.setVisibility(View.GONE);
        }
    }

    public void release() {
        if (mBar != null && mBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBar.getParent()).removeView(mBar);
        }
        mBar = null;
        mActivity = null;
    }

    /** Opens the book of bookUrl (iReaderEpub://book?bookid=N) again in a new reader, in place of this one. */
    public void openBook(Activity activity, BookBrowserController controller, String bookUrl) {
        String bookId = Uri.parse(bookUrl).getQueryParameter("bookid");
        int id = 0;
        if (bookId != null && TextUtils.isDigitsOnly(bookId) && bookId.length() > 0 && bookId.length() < 10) {
            id = Integer.parseInt(bookId);
        }
        open(activity, controller, id);
    }

    /** Opens the book again (after it was bought; source: where it was opened from) in a new reader, in place of this one. */
    public void reopenBook(int bookId, String source) {
        open(mActivity, mController, bookId);
    }

    private static void open(Activity activity, BookBrowserController controller, int bookId) {
        if (activity == null || controller == null || controller.getBookItem() == null) {
            return;
        }
        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, controller.getBookItem().mFile);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_ID, bookId);
        activity.startActivity(intent);
        activity.finish();
    }
}
