/*
 * A reading screen that hands user input to a LayoutCore instance. Key presses, taps, flings,
 * scrolls, long presses and raw touch events become integer coordinates or JNI codes for
 * layoutCore, and when the core does not consume an event, normal GestureDetector handling runs
 * instead. A nested handler updates an idea list, its footer and a tip text after each page load.
 * Download-cancel callbacks either stop the chapter download or leave the screen. A reflection
 * helper writes buttonBrightness only after loadField has found that field.
 */
package com.torbedor.iReader.read.ui;
import android.content.res.Resources;
import android.os.Build;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import presenter.BookBrowserPresenter;

import listener.FragmentListener;

import ideamodel.IdeaBean;
import idea.IdeaMarkController;
import download.ChapDownloadManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {
    public View rootView;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public BookView bookView;
    public MotionEvent lastTouchEvent = null;
    public boolean isVerticalLayout;
    public LayoutCore layoutCore;
    public JNINavigationCallback navigationCallback;
    public boolean chapterFeeFlag;
    public boolean isLoading;
    public int touchSlop;
    public int chapRetryCount;
    public boolean bookEnded;
    public int pageIndex;

    /**
     * Handles the result of loading one page of the idea list.
     */
    public class ListLoadHandler implements IdeaMarkController.IdeaLoadListener {
        /**
         * onLoadResult calls listener.onDataLoaded with no null check, so set this before a first
         * page with data can arrive.
         */
        public FooterRetryCallback listener;
        public boolean reload;
        /**
         * Weak references keep the handler from holding the views after the screen is gone;
         * onLoadResult quits early if the list, tip or resources were collected, but the footer is
         * not checked.
         */
        public WeakReference<ListView> listRef;
        public WeakReference<TextView> tipRef;
        public WeakReference<Resources> resourcesRef;
        public WeakReference<View> footerRef;

        public void setListener(FooterRetryCallback listener) {
            this.listener = listener;
        }


        /**
         * reload is kept so it can be passed to getIdeaListAdapter on every result.
         */
        public ListLoadHandler(ListView list, TextView tip, Resources resources, View footerView, boolean reload) {
            listRef = new WeakReference<ListView>(list);
            tipRef = new WeakReference<TextView>(tip);
            resourcesRef = new WeakReference<Resources>(resources);
            footerRef = new WeakReference<View>(footerView);
            this.reload = reload;
        }

        @Override
        public void onLoadResult(boolean result, ArrayList<IdeaBean> data, int page, int total, boolean bLastPage) {
            // All three guards must pass before any view is touched; a late result for a closed
            // screen is simply dropped.
            if (listRef == null || listRef.get() == null) return;
            if (tipRef == null || tipRef.get() == null) return;
            if (resourcesRef == null || resourcesRef.get() == null) return;
            if (result) {
                IdeaListAdapter adapter = getIdeaListAdapter(BookBrowserFragment.this, listRef.get(), reload);
                if (adapter != null && data != null && data.size() > 0) {
                    // The empty check is taken before updateIdeas so the listener fires only when
                    // the first page fills an empty adapter: count 0, page 1, five items calls
                    // onDataLoaded; the same data on page 2 does not.
                    boolean bOriginalEmpty = (adapter.getCount() == 0);
                    adapter.updateIdeas(data, page);
                    if (bOriginalEmpty && page == 1) {
                        listener.onDataLoaded(listRef.get(), data);
                    }
                }
                // Only a first page that is not also the last page gets refreshListItem with the
                // footer.
                if (!bLastPage && page == 1) {
                    refreshListItem(BookBrowserFragment.this, listRef.get(), footerRef.get());
                }


                // On the last page the scroll listener is removed so scrolling no longer triggers
                // anything here; the footer then shows the end text if the adapter has at least 15
                // items, otherwise it is removed, e.g. 20 items keep a footer and 12 lose it.
                if (bLastPage) {
                    setTtsRelationShown(BookBrowserFragment.this, true);
                    listRef.get().setOnScrollListener(null);
                    // no more pages
                    if (adapter.getCount() >= 15) {
                        // Show a full page with no more loading
                        bindListItem(BookBrowserFragment.this, listRef.get(), footerRef.get(), APP.getResources().getString(com.syhzx.txtFree.R.string.idea_loading_end));
                    } else {
                        // Removal is attempted only while the list still has a footer, and if it
                        // throws, the footer is hidden instead.
                        if (listRef.get().getFooterViewsCount() > 0) {
                            try {
                                listRef.get().removeFooterView(footerRef.get());
                            } catch (Throwable exception) {
                                // the footer could not be removed, so just hide it
                                if (footerRef.get() != null) {
                                    footerRef.get().setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    setTtsRelationShown(BookBrowserFragment.this, false);
                }

                // The delete-all message and a hidden list appear only when nothing arrived, this
                // was page 1 or below, and the adapter is still empty; any other success clears
                // the tip.
                if ((data == null || data.size() == 0) && page <= 1 && adapter.getCount() == 0) {
                    listRef.get().setVisibility(View.INVISIBLE);
                    tipRef.get().setText(resourcesRef.get().getString(com.syhzx.txtFree.R.string.idea_delete_all));
                } else {
                    tipRef.get().setText("");
                }
                // On success the tip is always disabled; it is enabled only on the failure path
                // while showing the load-error text.
                tipRef.get().setEnabled(false);

            } else {
                setTtsRelationShown(BookBrowserFragment.this, true);
                // On failure the footer is rebound with the retry callback, but only if the list
                // still has a footer.
                if (listRef.get().getFooterViewsCount() > 0) {
                    bindListWithCallback(BookBrowserFragment.this, listRef.get(), footerRef.get(), listener);
                }
                // First page, show error instead of loading as we have no
                // datas at all.
                if (page <= 1) {
                    // A failed first page keeps items already in the list and clears the tip; with
                    // an empty list it shows the error text and enables the tip.
                    if (listRef.get().getAdapter().getCount() > 0) {
                        tipRef.get().setEnabled(false);
                        tipRef.get().setText("");
                    } else {
                        tipRef.get().setEnabled(true);
                        tipRef.get().setText(resourcesRef.get().getString(com.syhzx.txtFree.R.string.idea_loading_error));
                    }
                }
            }

        }
    }

    public class CancelDownloadListener implements APP.DownloadCancelCallback {

        @Override
        public void onCancel(Object obj) {
            // obj must be the String key the download was started with, since it is cast directly;
            // the core is then told to stop auto scroll and that the chapter download did not
            // finish.
            ChapDownloadManager.getInstance().cancelDownload((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    public class ExitOnCancelListener implements APP.DownloadCancelCallback {

        @Override
        public void onCancel(Object obj) {
            // The layout mode is applied before finishing the activity, so it is set even though
            // the screen closes.
            applyLayoutMode(BookBrowserFragment.this, 2);
            getActivity().finish();
        }
    }

    public class BookKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // While mControl reports a shown window, volume keys return false and are left
            // unhandled here; every other key goes to the core as JNI key and action codes.
            if (mControl.hasShowWindow() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return false;
            }

            int key = Util.getJNIKeyEventCode(event);
            int action = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(key, action);
        }
    }

    public class ReadGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }
            // Coordinates are cut to int; a true result from the core consumes the tap, otherwise
            // the default listener decides.
            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) return false;
            boolean unProcessed = false;
            try {
                // An exception from the core is logged and treated as a false result; a true
                // result returns true without calling super.
                unProcessed = layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY);

            } catch (Throwable e) {
                LOG.e(e);
            }
            if (unProcessed) return true;
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) return false;
            boolean unProcessed = false;
            try {
                // Same rule as onFling: a true result from the core returns true, and a thrown
                // error counts as false.
                unProcessed = layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY);

            } catch (Throwable e) {
                LOG.e(e);
            }
            if (unProcessed) return true;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (e == null) {
                return;
            }
            // Long presses are ignored entirely while isPendingB2 reports true.
            if (isPendingB2(BookBrowserFragment.this)) {
                return;
            }
            // The default long-press handling runs only when the core returns false.
            if (!layoutCore.onLongPress((int) e.getX(), (int) e.getY())) {
                super.onLongPress(e);
            }
        }

    }

    public class ReadGestureDetector extends GestureDetector {

        public ReadGestureDetector(OnGestureListener listener) {
            // getActivity() is read at construction, so build this only while the fragment is
            // attached.
            super(getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event == null) {
                return false;
            }
            // A showing guide swallows the touch: it is dismissed and the event never reaches the
            // core or the detector.
            if (guideOf(BookBrowserFragment.this) != null && guideOf(BookBrowserFragment.this).isShowing()) {
                guideOf(BookBrowserFragment.this).dismiss();
                return true;
            }
            // UI_EVENT
            int type = Util.getJNIMotionEventAction(event);

            // UI_XY
            int fx = 0;

            int fy = 0;
            int x = (int) event.getX();
            int y = (int) event.getY();
            // On ICE_CREAM_SANDWICH and later, fx and fy add the per-axis measureViewRatio value
            // to the raw point, e.g. x 100 with 20 gives fx 120; on older releases fx and fy equal
            // x and y.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fx = (int) (x + measureViewRatio(BookBrowserFragment.this, bookView, true));
                fy = (int) (y + measureViewRatio(BookBrowserFragment.this, bookView, false));
            } else {
                fx = x;
                fy = y;
            }
            // The core gets the first look; true stops the event before gesture detection.
            boolean log = layoutCore.onTouchEventBeforeGST(x, y, fx, fy, type);
            if (log) {
                return true;
            }
            boolean onloadLog = false;
            try {
                // Errors thrown during gesture detection are logged and treated as not handled.
                onloadLog = super.onTouchEvent(event);
            } catch (Exception e) {
                LOG.e(e);
            }
            if (onloadLog) {
                return true;
            }
            // This after-callback runs only when neither the core nor the detector consumed the
            // event, and the event is then reported as unhandled.
            layoutCore.onTouchEventAfterGST(x, y, fx, fy, type);
            return false;
        }
    }

    public class EnableRunnable implements Runnable {
        @Override
        public void run() {
            // Each run marks a refresh as pending; nothing here clears the flag.
            setPendingRefresh(BookBrowserFragment.this, true);
        }
    }

    public interface FooterRetryCallback {
        /**
         * ListLoadHandler calls this only when a first page of data fills an empty adapter.
         */
        void onDataLoaded(ListView listView, ArrayList<IdeaBean> idea);

        void onDataStart();
    }

    /**
     * Sets WindowManager.LayoutParams.buttonBrightness through reflection.
     */
    public static class ButtonBrightnessHelper {
        /**
         * Static cache shared by all callers; it stays null until a lookup succeeds.
         */
        public static Field buttonBrightnessField = null;

        /**
         * A cached field returns true at once; otherwise the public field is looked up by name,
         * and a missing class or field is logged and returns false, leaving the cache null so a
         * later call tries again.
         */
        public static boolean loadField() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                Class<?> layoutClass = Class.forName("android.view.WindowManager$LayoutParams");
                buttonBrightnessField = layoutClass.getField("buttonBrightness");
                return true;
            } catch (final ClassNotFoundException e) {
                LOG.e(e);
            } catch (final NoSuchFieldException e) {
                LOG.e(e);
            }
            return false;
        }

        public static void setButtonBrightness(WindowManager.LayoutParams params, float value) {
            // Does nothing until loadField has succeeded, so call loadField first.
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                // Reflection errors are logged and params is left unchanged.
                buttonBrightnessField.setFloat(params, value);
            } catch (final IllegalArgumentException e) {
                LOG.e(e);
            } catch (final IllegalAccessException e) {
                LOG.e(e);
            }
        }

    }
}
