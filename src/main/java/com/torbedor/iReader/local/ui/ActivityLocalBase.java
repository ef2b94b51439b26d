/*
 * Base screen for browsing local storage folders and picking files: it holds the current path,
 * prepares a DirectoryScanTask for a folder and fills a FileBrowserAdapter from the messages that
 * tasks post to the shared handler. The scan task is handed progressListener, which posts
 * throttled count (798) and item (799) messages; handleMessage turns these and the other codes
 * into list, path-label and progress-dialog updates. Sorting comes from a custom window menu and
 * is saved as the "fileSortType" preference, which each new task reads. A path tree popup, a
 * folder grid dialog and a format-picker popup let the user jump elsewhere, while subclasses
 * supply loadData and selectTab. initViews needs the layout already set, since it looks views up
 * by id.
 */
package com.torbedor.iReader.local.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.filelist.ScanResultListener;
import app.filelist.PopupHost;
import app.filelist.ProgressListener;
import app.filelist.FileBrowserAdapter;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.WindowMenu;

import tasks.FileLoadTask;
import tasks.ImageSearchTask;
import tasks.ImageTaskRunner;
import tasks.DirectoryScanTask;

import storage.DownloadPathUtil;

import views.ViewBuilder;

import folders.FolderAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import popup.PathPopupWindow;
import popup.LocalMenuHelper;

public abstract class ActivityLocalBase extends ActivityBase implements ScanResultListener, PopupHost
{
    public static final String BOOKSHELF_KEY = "ireader_torbedor_bookShelf";
    /**
     * These values double as the item ids matched in the window menu and as the stored
     * "fileSortType" preference; loadDirectory's literal default 2 equals SORT_BY_DATE.
     */
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_DATE = 2;
    public static final int SORT_BY_TYPE = 3;
    /**
     * Passed to setDialogParam; the default value is applied before list refreshes, reloads and
     * progress posts in this class.
     */
    public static final int DIALOG_PARAM_DEFAULT = 1;
    public static final int DIALOG_PARAM_SECONDARY = 2;
    /**
     * Set from the "openPath" intent extra, then replaced by scan reports (message 807) and by
     * choices in the path popup; loadDirectory itself never changes it.
     */
    public String currentPath = "";
    public LocalListView listView;
    public TextView pathText;
    public TextView backText;
    public FileLoadTask loadTask;
    public DirectoryScanTask scanTask;
    public ProgressDialogHelper progressHelper;
    public ZYDialog folderDialog;
    public ZYDialog moreDialog;
    public LinearLayout headLayout;
    /**
     * True while an image search runs (message 809 with arg1 of 1); while set, message 807 leaves
     * the path label alone and goBack reloads currentPath instead of moving to the parent.
     */
    public boolean searchingImage;
    public FolderAdapter folderAdapter;
    public FileBrowserAdapter adapter;
    public String[] fileFilters;
    public FileItem currentItem;
    /**
     * Uptime in milliseconds of the last forwarded progress call, used to throttle
     * progressListener to one post per 300 ms.
     */
    public long lastUpdateTime;
    //maps absolute file path to current position
    public Map<String, Integer> scrollPositions;
    /**
     * Always false in this class; it is handed to the path popup and to the scan-more menu helper.
     */
    public boolean imageMode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The per-path position map must exist before showFileList reads it.
        scrollPositions = new HashMap<String, Integer>();
        Intent localIntent = getIntent();
        if (localIntent != null)
            currentPath = localIntent.getStringExtra("openPath");
        imageMode = false;
        progressHelper = new ProgressDialogHelper(this);//进度
    }

    /**
     * Cancels the file load task and the directory scan task if they exist; the fields stay
     * assigned after cancel.
     */
    private void clearThreads()
    {
        LOG.I("LOG", "------------clearThread----------------");
        if (loadTask != null)
            loadTask.cancel();
        if (scanTask != null)
            scanTask.cancel();
    }

    public void dismissProgress()
    {
        progressHelper.dismissDialog();
    }

    //刷新列表显示的内容
    public void showFileList(ArrayList<FileItem> items)
    {
        setDialogParam(DIALOG_PARAM_DEFAULT);
        if (adapter != null)
        {
            adapter.setItems(items);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        // Uses the position saved for currentPath and falls back to 0 when the map has no entry
        // for it.
        Integer localInteger = (Integer) this.scrollPositions.get(currentPath);
        selectTab(localInteger == null ? 0 : localInteger.intValue());
    }

    //返回上一级
    public void goBack()
    {
        String backPath = getParentPath();
        // An active image search is left by reloading currentPath itself rather than its parent,
        // and the flag is cleared.
        if (this.searchingImage)
        {
            this.loadDirectory(this.currentPath, this.fileFilters, false);
            this.searchingImage = false;
        }
        else if ((backPath == null) || (backPath.equals("")) || (backPath.equals("/")))
        {
            finish();
        }
        else
        {
            // loadDirectory does not change currentPath; handleMessage updates it on message 807.
            this.loadDirectory(backPath, this.fileFilters, false);
        }
    }

    //初始化标题栏路径视图
    public void initViews()
    {
        headLayout = (LinearLayout) findViewById(R.id.file_local_head_fast);
        pathText = (TextView) findViewById(R.id.local_path);
        pathText.setText(currentPath);
        backText = (TextView) findViewById(R.id.local_back);
        // The text back button and the toolbar navigation both go up one level through goBack,
        // while the hardware back key finishes the activity in onKeyDown.
        backText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });
        pathText.setOnClickListener(pathClickListener);
    }

    /**
     * Inflates the folder grid for showFolderDialog with 5 dp spacing both ways, 7 columns in
     * landscape, 4 in portrait, and the layout's own column count for any other orientation.
     */
    private View buildFolderView(FolderAdapter adapter)
    {
        LayoutInflater inflater = LayoutInflater.from(APP.getAppContext());
        ViewGroup backgroudView = (ViewGroup) inflater.inflate(R.layout.file_grid_fast, null);
        int padding = Util.dipToPixel(this, 5);
        GridView grid = (GridView) backgroudView.findViewById(R.id.gridview_label);
        grid.setVerticalSpacing(padding);
        grid.setHorizontalSpacing(padding);
        grid.setGravity(Gravity.CENTER);
        grid.setVerticalScrollBarEnabled(false);
        grid.setAdapter(adapter);
        if (APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            grid.setNumColumns(7);
        else if (APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            grid.setNumColumns(4);
        ZYDialog.setTagOnZYItemClick(grid);
        return backgroudView;
    }

    //显示对话框
    public void showProgress(String message)
    {
        // Whenever this dialog is dismissed, the listener cancels the load and scan tasks through
        // stopTasks.
        progressHelper.showDialog(message, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ActivityLocalBase.stopTasks(ActivityLocalBase.this);
            }
        });
    }

    //显示进度对话框
    public void showProgressText(CharSequence message)
    {
        // Same as showProgress but takes a CharSequence such as the Spanned counts built in
        // handleMessage; toString drops any HTML styling.
        progressHelper.showDialog(message.toString(), new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ActivityLocalBase.stopTasks(ActivityLocalBase.this);
            }
        });
    }

    public void startImageSearch()
    {
        // Pending 802 messages are dropped before loadTask is replaced with a task over the
        // adapter's current items; the stored sort order, defaulting to date, is handed to it.
        getHandler().removeMessages(802);
        loadTask = null;
        loadTask = new ImageSearchTask(adapter.getItems(), getHandler());
        int sortType = SPHelper.getInstance().getInt("fileSortType", SORT_BY_DATE);
        loadTask.setSortType(sortType);
    }

    public void startImageTasks()
    {
        // Same steps as startImageSearch, but with an ImageTaskRunner.
        getHandler().removeMessages(802);
        loadTask = null;
        loadTask = new ImageTaskRunner(adapter.getItems(), getHandler());
        loadTask.setSortType(SPHelper.getInstance().getInt("fileSortType", SORT_BY_DATE));
    }

    public void reloadCurrent()
    {
        setDialogParam(DIALOG_PARAM_DEFAULT);
        loadDirectory(currentPath, fileFilters, false);
    }

    /**
     * Prepares a DirectoryScanTask for path: pending 799 item messages and 802 messages are
     * removed first so items from an earlier run are not appended to the new list, and the old
     * scan is cancelled.
     */
    public void loadDirectory(String path, String[] filters, boolean preferGlobalScan)
    {
        getHandler().removeMessages(802);
        getHandler().removeMessages(799);
        if (scanTask != null)
            scanTask.cancel();
        File file = new File(path);
        // Missing storage or an absent or unreadable folder only shows a toast; the adapter and
        // currentPath keep their old contents.
        if (!(DownloadPathUtil.isStorageAvailable()) || !(file.exists()) || !(file.canRead()))
        {
            APP.showToast(R.string.file_no_can_read_dir);
            return;
        }
        // The list is emptied and both task fields are cleared before the new scan task is
        // created.
        clearAdapterItems();
        loadTask = null;
        scanTask = null;
        scanTask = new DirectoryScanTask(path, getHandler(), filters, preferGlobalScan);
        // progressListener receives the scan's found items; the sort preference is read fresh,
        // with 2 (SORT_BY_DATE) as default.
        scanTask.setProgressListener(progressListener);
        scanTask.setSortType(SPHelper.getInstance().getInt("fileSortType", 2));
    }

    public abstract void loadData();

    /**
     * Returns null when currentPath has no parent or the parent is missing or unreadable; goBack
     * treats null like the root and finishes.
     */
    public synchronized String getParentPath()
    {
        File parent = new File(currentPath).getParentFile();
        if ((parent == null) || (!parent.exists()) || (!parent.canRead()))
            return null;
        return parent.getAbsolutePath();
    }

    @Override
    public void finish()
    {
        // Drops pending what-3 messages from the shared handler before the activity finishes.
        getHandler().removeMessages(3);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
        paramMenu.add("menu");
        return super.onCreateOptionsMenu(paramMenu);
    }

    @Override
    public void openOptionsMenu()
    {
        super.openOptionsMenu();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back always finishes here, so it never walks up folders the way goBack does.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // mControl sees each key event first; when it consumes one, super is skipped and onKeyDown
        // is never reached.
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        // Returning false keeps the system options panel from showing; the custom window menu from
        // showMenu is used instead.
        showMenu();
        return false;
    }

    public void onPageChanged(int pos)
    {
    }

    /**
     * 显示菜单
     */
    private void showMenu()
    {
        // When mControl refuses a menu it closes the window under the same id that show receives
        // below, then returns; when it cannot open one it just returns.
        if (!mControl.canShowMenu())
        {
            mControl.dissmiss(900000000);
            return;
        }
        if (!mControl.canOpenMenu())
        {
            return;
        }
        WindowMenu menu = new WindowMenu(this.getApplicationContext());
        menu.setCol(4);
        menu.setMenus(IMenu.initLoaclMenu());
        menu.setIWindowMenu(new IWindowMenu()
        {

            @Override
            public void onClickItem(MenuItem item, View v)
            {
                if (item == null)
                    return;
                // Item ids are compared against the SORT_BY_* values, so the list view's sort type
                // and the adapter order change together; other ids do nothing.
                switch (item.mId)
                {
                    case SORT_BY_NAME:
                        listView.setSortType(SORT_BY_NAME);
                        sortFiles(SORT_BY_NAME);
                        break;
                    case SORT_BY_DATE:
                        listView.setSortType(SORT_BY_DATE);
                        sortFiles(SORT_BY_DATE);
                        break;
                    case SORT_BY_TYPE:
                        listView.setSortType(SORT_BY_TYPE);
                        sortFiles(SORT_BY_TYPE);
                        break;
                }
            }

            @Override
            public void onLongClickItem(MenuItem item, View v)
            {

            }
        });
        mControl.show(900000000, menu);
    }

    @Override
    public void assembleToolbar()
    {
        mToolbar.setTitle(R.string.file_title_manager);
        mToolbar.inflateMenu(R.menu.menu_local_image);
    }

    /**
     * Sorts the adapter's list in place and stores sortType as the new preference; name and type
     * sorts also remove the adapter's labels first.
     */
    public synchronized void sortFiles(int sortType)
    {
        if (adapter == null)
        {
            return;
        }
        switch (sortType)
        {
            case SORT_BY_NAME:
                adapter.removeAllLabels();
                ArrayList<FileItem> list = adapter.getItems();
                if (list != null)
                {
                    Collections.sort(list, new FileItem.NameComparator());
                }
                break;

            case SORT_BY_DATE:
                // Date order is taken as already in place when the stored preference is date, so
                // this returns before notifying or saving: stored 2 and request 2 does nothing,
                // stored 1 and request 2 sorts by date and saves 2.
                if (SPHelper.getInstance().getInt("fileSortType", SORT_BY_DATE) == SORT_BY_DATE)
                {
                    return;
                }
                list = adapter.getItems();
                if (list != null)
                {
                    Collections.sort(list, new FileItem.DateComparator());
                }
                break;
            case SORT_BY_TYPE:
                adapter.removeAllLabels();
                list = adapter.getItems();
                if (list != null)
                {
                    Collections.sort(list, new FileItem.TypeComparator());
                }
                break;

            // An unknown sort type leaves the list untouched but is still saved as the preference.
            default:
                break;
        }

        adapter.notifyDataSetChanged();
        SPHelper.getInstance().setInt("fileSortType", sortType);

    }

    @Override
    public void onNavigationClick(View v)
    {
        goBack();
    }

    /**
     * Posted after each item from message 799 so the adapter refresh runs as a separate handler
     * task.
     */
    public Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * A call is forwarded only if more than 300 ms of uptime passed since the last forwarded one;
     * it then posts a 798 count message and, when an adapter exists, a 799 message carrying the
     * item. With lastUpdateTime at 1000, a call at 1200 posts nothing and one at 1301 posts both.
     */
    public ProgressListener progressListener = new ProgressListener()
    {

        @Override
        public void onProgress(FileItem item, int count)
        {

            long cT = SystemClock.uptimeMillis();
            if (cT - lastUpdateTime > 300) // 每隔 0.3 秒刷新一次
            {
                setDialogParam(DIALOG_PARAM_DEFAULT);

                Message msg = getHandler().obtainMessage();
                msg.arg1 = count;
                msg.what = 798;
                getHandler().sendMessage(msg);

                // The timestamp moves only on forwarded calls, so the window is measured from the
                // last post, not the last call.
                lastUpdateTime = cT;
                if (adapter != null)
                {
                    Message m = getHandler().obtainMessage();
                    m.what = 799;
                    m.obj = item;
                    m.arg1 = count;
                    getHandler().sendMessage(m);
                }
            }
        }
    };

    @Override
    public boolean onToolMenuItemClick(android.view.MenuItem item)
    {
        // Rapid repeated taps are swallowed, and every item, handled or not, is reported as
        // consumed.
        if (Util.inQuickClick())
            return true;
        if (item.getItemId() == R.id.menu_local_image_scan_more_id)
            showScanMoreDialog();
        return true;
    }

    /**
     * 显示扫描更多
     */
    private void showScanMoreDialog()
    {

        // A new helper is built on each call, but its view is used only when no dialog exists yet.
        LocalMenuHelper helper = new LocalMenuHelper(this.getApplicationContext(), imageMode);

        helper.setListener(this);

        if (moreDialog == null)
        {
            moreDialog = ZYDialog.newDialog(this).setTheme(R.style.search_Dialog).setWindowFormat(-3).setAnimationId(R.style.pop_top_in_animation).setGravity(Gravity.TOP | Gravity.RIGHT).setTransparent(true).setDimAmount(0.5f).setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setContent(helper.getView()).setOffsetX(Util.dipToPixel2(this, 8)).setOffsetY(getResources().getDimensionPixelSize(R.dimen.general_titlebar_height)).setOnZYKeyCallbackListener(new OnZYKeyListener()
            {
                @Override
                public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event)
                {
                    // Releasing the menu key while the popup is open dismisses it and consumes the
                    // event.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction())
                    {
                        getMoreDialog(ActivityLocalBase.this).dismiss();
                        return true;
                    }
                    return false;
                }
            }).create();
            moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Clearing the field on dismiss makes the next call build a fresh dialog
                    // around a new helper view.
                    setMoreDialog(ActivityLocalBase.this, null);
                }
            });
        }
        moreDialog.show();
    }

    @Override
    public void onFormatsSelected(String[] format)
    {
        if (moreDialog != null && moreDialog.isShowing())
            moreDialog.dismiss();
        // A null or empty selection only closes the popup; otherwise the chosen formats are
        // scanned from the storage root with preferGlobalScan set.
        if (format == null || format.length == 0)
            return;
        loadDirectory(DownloadPathUtil.getRootPath(), format, true);
    }

    /**
     * 点击PathTitleBar路径选择文件夹进行跳转
     */
    public View.OnClickListener pathClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Builds the path tree bottom-up: from currentPath, each existing folder gets a node
            // with a slash-terminated path and a depth that falls by one per level, until the
            // filesystem root, a missing parent, or a path equal to the storage root, whose node
            // is still added.
            final String MAIN_PATH = DownloadPathUtil.getRootPath();
            String path = currentPath;
            boolean hasPath = true;
            int depth = 1;
            int deeStart = 0;
            final PathPopupWindow popupWindow = new PathPopupWindow(ViewBuilder.inflate(getApplicationContext(), R.layout.file_local_path_tree), null, getApplication(), imageMode);
            File dir = new File(path);
            hasPath = dir.exists();
            while (hasPath)
            {
                path = dir.getAbsolutePath();
                if (!(path.endsWith("/")))
                {
                    path = path + "/";
                }
                if (path.equals("/"))
                {
                    break;
                }

                PathPopupWindow.PathNode destNode = new PathPopupWindow.PathNode();
                destNode.expanded = false;
                destNode.name = dir.getName();
                // Post-decrement: the node keeps the old depth and deeStart ends one below the
                // last node added. If the storage root were /sdcard/, opening /sdcard/Books adds
                // Books at 1 and sdcard at 0, leaving deeStart at -1.
                destNode.depth = depth--;
                destNode.path = path;

                popupWindow.addNode(destNode, true);
                deeStart = depth;
                dir = dir.getParentFile();
                hasPath = (dir != null && dir.exists()) ? true : false;
                // This compares the slash-terminated path text, so it stops here only when the
                // root path string has the same form.
                if (path.equals(MAIN_PATH))
                {
                    break;
                }
            }

            popupWindow.setOnPathSelectListener(new PathPopupWindow.PathSelectListener()
            {
                @Override
                public void onPathSelected(PathPopupWindow.PathNode selectedNode)
                {
                    popupWindow.dismiss();
                    File fi = new File(selectedNode.path);
                    String standardPath;
                    // A node whose folder no longer exists falls back to the book directory;
                    // currentPath and the label are set here directly, not through message 807.
                    if (fi.exists())
                    {
                        standardPath = selectedNode.path;
                    }
                    else
                    {
                        standardPath = PATH.getBookDir();
                    }
                    currentPath = standardPath;
                    pathText.setText(standardPath);
                    pathText.invalidate();
                    loadDirectory(standardPath, fileFilters, false);//显示选择文件夹路径下的文件列表
                }
            });

            popupWindow.refresh();

            popupWindow.setStartDepth(deeStart);

            popupWindow.showAsDropDown(headLayout);
        }

    };

    /**
     * Handles the task message codes; every code in the switch is reported as consumed, and
     * anything else goes to the base class.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        boolean succ = false;
        switch (msg.what)
        {
            case 809:
            {
                String searchedPath = (String) msg.obj;
                // arg1 of 1 marks an image search, which gets a fixed tip and sets searchingImage;
                // otherwise the path in obj is shown as the progress text.
                if (msg.arg1 == 1)
                {
                    searchingImage = true;
                    showProgressText(getResources().getString(R.string.tip_serch_image));
                    succ = true;
                    break;
                }
                showProgress(searchedPath);
                succ = true;
            }
            break;
            case 804:

            {
                // Removal relies on the adapter list finding an element equal to a FileItem
                // freshly built from the path in obj.
                FileItem item = new FileItem(new File((String) msg.obj));
                if (this.adapter != null)
                {
                    if (this.adapter.getItems() != null)
                        this.adapter.getItems().remove(item);
                    this.adapter.notifyDataSetChanged();
                }
                succ = true;
            }
            break;
            case 805:
                // arg1 carries the count formatted into the add-to-shelf tip, and the progress
                // dialog is closed after the toast.
                Spanned tipInfo = Html.fromHtml(String.format(APP.getString(R.string.file_tip_add2shelf), msg.arg1));
                APP.showToast(tipInfo);
                progressHelper.dismissDialog();
                succ = true;
                break;
            case 806:
                // Appends the found items of the current loadTask to the list and closes the
                // progress dialog.
                adapter.addItems(loadTask.foundItems);
                adapter.notifyDataSetChanged();
                progressHelper.dismissDialog();
                succ = true;
                break;
            case 807:
                // During an image search the path label and currentPath keep their values.
                if (!searchingImage)
                {
                    currentPath = (String) msg.obj;
                    pathText.setText(currentPath);
                    pathText.invalidate();
                }
                succ = true;
                break;
            case 810:
                adapter.notifyDataSetChanged();

                succ = true;
                break;
            case 813:
                // Consumed with no action.
                succ = true;
                break;

            case 803:
            {
                Object filePath = msg.obj;
                FileItem item = new FileItem(new File((String) filePath));
                // Items added this way start unselected.
                item.mSelected = false;
                if (this.adapter != null)
                {
                    this.adapter.addItem(item);
                    this.adapter.notifyDataSetChanged();
                }
                succ = true;
                break;
            }

            case 799:
            {
                // Unlike 803, this does not check adapter; progressListener posts 799 only when
                // adapter was non-null at send time.
                FileItem fileItem = (FileItem) msg.obj;
                this.adapter.addItem(fileItem);
                this.getHandler().post(this.refreshRunnable);
                succ = true;
                break;
            }

            case 798:
            {
                // Image screens use their own wording for the running count in arg1.
                if (this instanceof ActivityLocalImage)
                {
                    Spanned tipInfo2 = Html.fromHtml(String.format(APP.getString(R.string.file_search_curr_image), msg.arg1));
                    showProgressText(tipInfo2);

                }
                else
                {
                    Spanned tipInfo3 = Html.fromHtml(String.format(APP.getString(R.string.file_search_curr), msg.arg1));
                    showProgressText(tipInfo3);
                }

                succ = true;
                break;
            }
        }
        if (succ)
        {
            return true;
        }
        else
            return super.handleMessage(msg);
    }

    @Override
    public void showFolderDialog()
    {
        // Builds and shows the dialog only when none exists; an existing but hidden instance is
        // left alone. The dismiss listener nulls both fields, so each opening creates a new dialog
        // and adapter bound to the current list.
        if (folderDialog == null || !folderDialog.isShowing())
        {

            if (folderDialog == null)// 只有第一次初始化
            {
                folderAdapter = new FolderAdapter(APP.getAppContext());
                folderAdapter.setSourceAdapter(adapter);
                View view = buildFolderView(folderAdapter);
                folderDialog = ZYDialog.newDialog(this).setBackgroundResource(R.color.transparent).setGravity(Gravity.CENTER).setContent(view).setOnZYItemClickListener(new OnZYItemClickListener()
                {
                    @Override
                    public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id)
                    {
                        // The index is computed before dismiss, whose listener clears
                        // folderAdapter.
                        String folderName = (String) folderAdapter.getItem(position);
                        int pos = folderAdapter.indexOf(folderName);
                        folderDialog.dismiss();
                        selectTab(pos);
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        folderDialog = null;
                        folderAdapter = null;
                    }
                }).setCanceledOnTouchOutside(true).create();
                folderDialog.show();
            }
        }
    }

    public abstract void selectTab(int position);

    public void clearAdapterItems()
    {
        // Setting null items empties the list until showFileList supplies new ones.
        if (adapter != null)
            adapter.setItems(null);
    }

    public void hideProgress()
    {
        progressHelper.dismissDialog();
    }

    /**
     * Static entry used by the progress dialogs' dismiss listeners to reach the private
     * clearThreads.
     */
    public static void stopTasks(ActivityLocalBase activity)
    {
        activity.clearThreads();
    }

    /**
     * Accessors used by the scan-more dialog's key and dismiss listeners; setMoreDialog returns
     * the value it stored.
     */
    public static ZYDialog getMoreDialog(ActivityLocalBase activity)
    {
        return activity.moreDialog;
    }

    public static ZYDialog setMoreDialog(ActivityLocalBase activity, ZYDialog dialog)
    {
        activity.moreDialog = dialog;
        return dialog;
    }
}
