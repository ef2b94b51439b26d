package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.Map;

/** A dialog listing entries; a tap closes it and hands on the entry with its key as the id. */
public class ListDialogHelper {
    private final ArrayList<Integer> mKeys;
    private final ArrayList<String> mNames;
    private ListView mListView;

    public ListDialogHelper(Activity activity, Map<Integer, String> entries) {
        mKeys = new ArrayList<Integer>(entries.keySet());
        mNames = new ArrayList<String>(entries.values());
    }

    /** Marks the entry at the position as the chosen one. */
    public void updateView(int position) {
        mListView.setItemChecked(position, true);
    }

    public ZYDialog buildDialogSys(Activity activity, OnZYItemClickListener listener) {
        return buildDialogSys(activity, listener, null);
    }

    /** dismissListener: told when the dialog goes, whether an entry was chosen or not. */
    public ZYDialog buildDialogSys(Activity activity, final OnZYItemClickListener listener,
                                   DialogInterface.OnDismissListener dismissListener) {
        final ZYDialog dialog = new ZYDialog(activity);
        mListView = new ListView(activity);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, mNames));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.onItemClick(dialog, parent, view, position, mKeys.get(position));
            }
        });
        dialog.setContentView(mListView);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }
}
