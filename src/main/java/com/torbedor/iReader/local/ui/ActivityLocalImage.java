/*
 * Picks a picture for the page background. At the start it searches the whole storage for images;
 * tapping a folder row browses that folder instead. Clicking a picture row clicks its apply
 * button. The adapter reports that click as message 808 with the path in obj, and a non-empty path
 * is saved as the background and returned before the screen closes. Message 802 brings each loaded
 * list, then the thumbnail tasks start.
 */
package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.filelist.ImageFileBrowserAdapter;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Config.ConfigChanger;

import java.util.ArrayList;

import popup.LocalMenuHelper;
import storage.DownloadPathUtil;

/**
 * The custom background's picture: shows all the pictures of the storage (back: its folders, each with its
 * picture count), and "apply" on one makes it the page's background (the reader's own theme) and returns its
 * path as the result's extra "imagePath".
 */
public class ActivityLocalImage extends ActivityLocalBase implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews and loadData so the base methods called after it run in picture
        // mode.
        imageMode = true;
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = DownloadPathUtil.getRootPath();
        }
        fileFilters = LocalMenuHelper.IMAGE_FORMATS;
        setContentView(R.layout.file_local);
        listView = (LocalListView) findViewById(R.id.local_list);
        adapter = new ImageFileBrowserAdapter(this, getHandler(), new ArrayList<FileItem>(), 2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initViews();
        loadData();
    }

    @Override
    public void loadData() {
        // Unlike the book screen, loading searches for images instead of listing currentPath;
        // currentPath only serves folder browsing.
        startImageSearch();
    }

    @Override
    public void selectTab(int position) {
        listView.setSelection(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = (FileItem) adapter.getItem(position);
        // The scroll position of the folder being left is saved under its path, as on the book
        // screen.
        if (item.isDirectory()) {
            scrollPositions.put(currentPath, listView.getFirstVisiblePosition());
            loadDirectory(item.getFullPath(), fileFilters, false);
        } else if (!item.isLabel()) {
            // Label rows do nothing; a picture row acts as a click on its apply button.
            view.findViewById(R.id.defualt_compoundButton).performClick();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 802:
                showFileList((ArrayList<FileItem>) msg.obj);
                dismissProgress();
                // Thumbnail work starts only once the new list is in the adapter.
                startImageTasks();
                return true;
            case 808:
                // the apply button of a picture: its path, "" when it was un-applied
                if (msg.arg2 == R.id.defualt_compoundButton && !"".equals(msg.obj)) {
                    new ConfigChanger(null).bgImgTo((String) msg.obj);
                    setResult(RESULT_OK, new Intent().putExtra("imagePath", (String) msg.obj));
                    finish();
                }
                return true;
        }
        return super.handleMessage(msg);
    }
}
