/*
 * Shows image files and folders as rows with a thumbnail, a name, a size or count line and an
 * apply button, reusing the parent's item list, label rows and handler. getView sends labels to
 * the inherited getLabelView and binds every other item through bindImageItemView in any mode.
 * Selection here is single-choice: a button click flips the item's flag, calls deselectExcept to
 * clear the others and recount, then posts message 808 with the button id in arg2 and the chosen
 * path, not the count, in obj.
 */
package app.filelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.ui.LocalIconImageView;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;

import java.util.ArrayList;

public class ImageFileBrowserAdapter extends FileBrowserAdapter {


    /**
     * 构造函数.
     *
     * @param context the context
     * @param handler the handler
     */
    public ImageFileBrowserAdapter(Context context, Handler handler, ArrayList<FileItem> list, int mode) {
        super(context, handler, list, mode);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void bindImageItemView(View convertView, final FileItem item) {
        LocalIconImageView image = (LocalIconImageView) convertView.findViewById(R.id.local_icon);
        final CompoundButton_EX selectButton = (CompoundButton_EX) convertView.findViewById(R.id.defualt_compoundButton);
        TextView title = (TextView) convertView.findViewById(R.id.image_name_t);
        TextView type = (TextView) convertView.findViewById(R.id.image_type);
        title.setText(item.mFileName);

        // file size in KB
        double subType = item.mFile.length() / 1024.0;
        // Folders get the folder drawable and a hidden button, so they cannot be selected. Their
        // text shows mFileSize followed by the item string.
        if (item.isDirectory()) {
            image.setSrcBitmap(R.drawable.file_type_folder);
            selectButton.setVisibility(View.INVISIBLE);
            type.setText(String.format("%d", item.mFileSize) + APP.getString(R.string.item));
        } else {
            // Sizes of 1024 KB or more switch to MB. For example, 512,000 bytes is 500.0 KB and
            // shows as 500.00KB, while 2,621,440 bytes is 2560.0 KB and shows as 2.50MB.
            if (subType < 1024) {
                type.setText(String.format("%.2fKB", subType));
            } else {
                type.setText(String.format("%.2fMB", subType / 1024.0));
            }
            selectButton.setVisibility(View.VISIBLE);
            image.setSrcBitmapPath(item.getFullPath());
            // Rows are recycled, so the checked state and label are redrawn from the item's flag
            // on every bind.
            selectButton.setChecked(item.mSelected);
            if (item.mSelected) {
                selectButton.setText(APP.getResources().getString(R.string.btn_apply_ed));
            } else {
                selectButton.setText(APP.getResources().getString(R.string.btn_apply));
            }
            selectButton.setColorStateList();
            selectButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.default_btn_selector_c));
            selectButton.setFocusable(false);
            selectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    boolean selected = !item.mSelected;
                    item.mSelected = selected;
                    // The clicked button is updated directly because nothing here notifies the
                    // list. Other rows whose flags deselectExcept cleared only change when they
                    // are next bound.
                    selectButton.setChecked(selected);
                    if (item.mSelected) {
                        selectButton.setText(APP.getResources().getString(R.string.btn_apply_ed));
                    } else {
                        selectButton.setText(APP.getResources().getString(R.string.btn_apply));
                    }
                    // Makes selection single-choice by clearing every other selected item;
                    // selectedCount is then 1 for this item, or 0 when it was deselected.
                    deselectExcept(item.getFullPath());
                    if (handler == null) {
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 808;
                    msg.arg2 = R.id.defualt_compoundButton;
                    // obj holds the selected file's path, or an empty string when the click
                    // deselected it.
                    msg.obj = item.mSelected ? item.getFullPath() : "";
                    handler.sendMessage(msg);
                }

            });
        }


    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null || items.size() <= 0 || position >= items.size()) {
            return convertView;
        }
        View retView = null;
        FileItem item = (FileItem) items.get(position);
        if (item.isLabel()) {
            retView = getLabelView(position, convertView, parent);
        } else {
            // Reuse depends on the recycled view containing an icon id. Label views and others
            // without it are replaced by a fresh image row layout.
            if (convertView == null || convertView.findViewById(com.kwad.sdk.R.id.icon) == null) {
                convertView = inflater.inflate(R.layout.file_browser_item_image, null);
            }

            bindImageItemView(convertView, item);
            convertView.setTag(item);

            retView = convertView;
        }
        return retView;
    }
}
