/*
 * Lists the book files of a folder and keeps count of the checked ones on the import button, which
 * puts them on the shelf. Folder loading, the scroll positions saved per path, and the progress
 * and folder dialogs come from ActivityLocalBase. Results arrive through its handler: message 802
 * brings a loaded file list and 808 a new checked count. The toolbar's drop-down switches between
 * browsing currentPath and a scan from the storage root.
 */
package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.filelist.FileBrowserAdapter;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.toolbar.ToolBarPop;

import java.util.ArrayList;

import popup.LocalMenuHelper;
import storage.DownloadPathUtil;

/**
 * Local book import: browses the device's folders for book files, or (the title's mode pop) scans all of the
 * storage for them, and adds the checked ones to the shelf; a tap on one on the shelf opens it in the reader.
 * Extra "openPath": the folder to start in, else the storage root.
 */
public class ActivityLocalBook extends ActivityLocalBase implements ToolBarPop.ToolBarClickListener, AdapterView.OnItemClickListener {
    private TextView mImportView;
    private ToolBarPop mToolBarPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentPath may already hold a start folder when super.onCreate returns; only an empty
        // one falls back to the storage root.
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = DownloadPathUtil.getRootPath();
        }
        // The filter must be set before loadData, since every loadDirectory call passes it.
        fileFilters = LocalMenuHelper.BOOK_FORMATS;
        setContentView(R.layout.file_local);
        listView = (LocalListView) findViewById(R.id.local_list);
        adapter = new FileBrowserAdapter(this, getHandler(), new ArrayList<FileItem>(), 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        mImportView = (TextView) findViewById(R.id.local_import);
        mImportView.setVisibility(View.VISIBLE);
        // The button starts at a count of 0; message 808 updates it later.
        mImportView.setText(getString(R.string.local_import, 0));
        mImportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSelected();
            }
        });
        // initViews runs after listView and adapter are assigned, and loadData comes last, so the
        // first list has both to show in.
        initViews();
        loadData();
    }

    @Override
    public void assembleToolbar() {
        super.assembleToolbar();
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop is made on the first toolbar tap and reused on later taps.
                if (mToolBarPop == null) {
                    mToolBarPop = new ToolBarPop(ActivityLocalBook.this);
                    mToolBarPop.setListener(ActivityLocalBook.this);
                    mToolBarPop.updateButtonStates(true, false);
                }
                mToolBarPop.showAsDropDown(mToolbar);
            }
        });
    }

    @Override
    public void loadData() {
        loadDirectory(currentPath, fileFilters, false);
    }

    @Override
    public void selectTab(int position) {
        listView.setSelection(position);
    }

    @Override
    public void onIntelligentImportClick(View view) {
        mToolBarPop.dismiss();
        // true asks loadDirectory for the scan mode, starting from the root whatever folder is
        // open.
        loadDirectory(DownloadPathUtil.getRootPath(), fileFilters, true);
    }

    @Override
    public void onLocalDirClick(View view) {
        mToolBarPop.dismiss();
        // Goes back to plain browsing of the folder that was open.
        loadDirectory(currentPath, fileFilters, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = (FileItem) adapter.getItem(position);
        if (item.isLabel()) {
            showFolderDialog();
        } else if (item.isDirectory()) {
            // The scroll position of the folder being left is saved under its path before the new
            // folder replaces the list.
            scrollPositions.put(currentPath, listView.getFirstVisiblePosition());
            loadDirectory(item.getFullPath(), fileFilters, false);
        } else if (!item.mImport) {
            // A book not yet on the shelf is toggled by clicking its check box, so a row tap and a
            // box tap work the same way.
            view.findViewById(R.id.selectBox).performClick();
        } else {
            // a book on the shelf opens in the reader
            startActivity(new Intent(this, Activity_BookBrowser_TXT.class).putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, item.getFullPath()));
        }
    }

    /** Puts the checked books on the shelf. */
    private void importSelected() {
        int count = 0;
        for (FileItem item : adapter.getItems()) {
            // Books already on the shelf are skipped even when checked, so a repeated import adds
            // no duplicate rows.
            if (item.mSelected && !item.mImport) {
                DBAdapter.getInstance().insertBook(item.getFullPath(), item.mBookType, "");
                // Marking the item makes a later tap on it open the reader instead of checking it.
                item.mImport = true;
                count++;
            }
        }
        adapter.clearSelection();
        // 805 has no case in handleMessage here, so it reaches the base handler with the number
        // imported in arg1.
        getHandler().obtainMessage(805, count, 0).sendToTarget();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 802:
                // A finished folder load: the list replaces the shown one, then the progress
                // dialog closes.
                showFileList((ArrayList<FileItem>) msg.obj);
                dismissProgress();
                return true;
            case 808:
                mImportView.setText(getString(R.string.local_import, msg.arg1));
                // arg1 is the number checked; at 0 the button is disabled.
                mImportView.setEnabled(msg.arg1 > 0);
                return true;
        }
        return super.handleMessage(msg);
    }
}
