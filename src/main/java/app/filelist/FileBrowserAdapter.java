/*
 * Backs an Android list of FileItem entries, mixing label rows with file rows and tracking a
 * check-box selection. getView sends label items to getLabelView and, in mode 1, other items to
 * getEditItemView, which inflates or reuses a row and has bindItemView fill it and attach a click
 * listener. Selection is held in two places that must agree: each item's mSelected flag and the
 * shared selectedCount, which the click listener, removeItem, subtractSelected, clearSelection and
 * deselectExcept keep up to date. After count changes, sendSelectionMessage posts message 808 with
 * the mode and count to the optional handler.
 */
package app.filelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.sdk.R;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserAdapter extends BaseAdapter {

    /**
     * May be null; most readers treat null as empty. setItems replaces it whole, and addItem or
     * addItems create it lazily.
     */
    public ArrayList<FileItem> items;
    /**
     * The selected count.
     */
    public int                 selectedCount = 0;
    /**
     * The context.
     */
    public Context             context;
    /**
     * 显示模式，1 时显示可编辑列表项
     */
    public int                 mode          = 2;
    /**
     * 视图生成器.
     */
    public LayoutInflater      inflater      = null;
    /**
     * The handler notified of selection changes.
     */
    public Handler             handler;


    /**
     * Resets the count to zero, then clears the selection flag of every other selected item.
     * The item whose full path equals apath keeps its flag and is counted if selected.
     */
    public void deselectExcept(String apath) {
        // The count is zeroed first so the loop only has to recount the kept item. With a null
        // apath, equals is always false, so every selected item is cleared and the count stays 0.
        this.selectedCount = 0;
        if (items == null || items.size() <= 0) return;
        int size = items.size();
        FileItem item;
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            if (item.getFullPath().equals(apath)) {
                if (item.mSelected) this.selectedCount++;
                continue;
            }
            if (item.mSelected) {
                item.mSelected = false;
                continue;
            }
        }

    }

    /**
     * 构造函数
     *
     * @param context the context
     * @param handler the handler
     * @param list    the items
     * @param mode    the display mode
     */
    public FileBrowserAdapter(Context context, Handler handler, ArrayList<FileItem> list, int mode) {
        items = list;
        this.mode = mode;
        this.context = context;
        this.handler = handler;
        // The inflater is fetched once here and reused by every row method.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Sets the items.
     *
     * @param list the new items
     */
    public void setItems(ArrayList<FileItem> list) {
        items = list;
        // The whole list was swapped, so the view must redraw every row.
        notifyDataSetChanged();
    }

    /*
     * 取视图
     */
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty list or an out-of-range position returns convertView unchanged, which may be
        // null.
        if (items == null || items.size() <= 0 || position >= items.size()) {
            return convertView;
        }
        View retView = convertView;
        FileItem item = items.get(position);
        // Non-label items in any mode other than 1 match neither branch and return convertView as
        // given.
        if (item.isLabel()) {
            retView = getLabelView(position, convertView, parent);
        } else if (mode == 1)
        {
            retView = getEditItemView(position, convertView, parent);
        }
        return retView;
    }

    /**
     * Gets the file browser item view.
     *
     * @param position    the position
     * @param convertView the convert view
     * @param parent      the parent
     * @return the file browser item view
     */
    @SuppressLint("InflateParams")
    public View getEditItemView(int position, View convertView, ViewGroup parent) {
        FileItem item = (FileItem) getItem(position);
        try {
            // A recycled view without selectBox is a label row, so a fresh edit row is inflated
            // instead of binding into the wrong layout.
            if (null == convertView || convertView.findViewById(com.syhzx.txtFree.R.id.selectBox) == null) {
                convertView = inflater.inflate(com.syhzx.txtFree.R.layout.file_browser_edititem, null);
            }
            // Any exception while binding is logged, and the possibly half-bound view is still
            // returned.
            bindItemView(position, convertView, item);
            // The tag carries the item so code holding only the row view can reach its FileItem.
            convertView.setTag(item);
        } catch (Exception e) {
            LOG.e(e);
        }
        return convertView;
    }


    /*
     * 标签列表
     */
    @SuppressLint("InflateParams")
    public View getLabelView(int position, View convertView, ViewGroup parent) {
        // Positions outside 0 to count minus 1 give a null view.
        if (!(position < getCount() && position >= 0)) return null;
        FileItem item = (FileItem) getItem(position);
        // A recycled view lacking the label text is an item row, so a label layout is inflated in
        // its place.
        if (convertView == null || convertView.findViewById(com.syhzx.txtFree.R.id.file_list_label_text) == null) {
            convertView = inflater.inflate(com.syhzx.txtFree.R.layout.file_browser_label_layout, null);
        }
        TextView tv = (TextView) convertView.findViewById(com.syhzx.txtFree.R.id.file_list_label_text);
        tv.setText(item.mFileName);
        convertView.setTag(item);
        return convertView;
    }


    /*
     * 绑定列表项
     */
    private void bindItemView(int position, View convertView, final FileItem item) {
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView subTitle = (TextView) convertView.findViewById(com.syhzx.txtFree.R.id.item_size);
        CheckBox mSelectedCheckBox = (CheckBox) convertView.findViewById(com.syhzx.txtFree.R.id.selectBox);
        TextView title = (TextView) convertView.findViewById(R.id.text);
        TextView bottomtext = (TextView) convertView.findViewById(com.syhzx.txtFree.R.id.item_type);
        View importView = convertView.findViewById(com.syhzx.txtFree.R.id.tvinclude);

        // Visibility is set only in mode 1. Imported items show importView in place of the check
        // box, and items that cannot be imported hide the type text, the check box and importView.
        if (mode == 1) {
            if (item.canImport()) {
                bottomtext.setVisibility(View.VISIBLE);
                mSelectedCheckBox.setChecked(item.mSelected);
                bottomtext.setText(item.mStrType.toLowerCase());
                if (item.mImport) {
                    importView.setVisibility(View.VISIBLE);
                    mSelectedCheckBox.setVisibility(View.INVISIBLE);
                } else {
                    importView.setVisibility(View.INVISIBLE);
                    mSelectedCheckBox.setVisibility(View.VISIBLE);
                }
            } else {
                importView.setVisibility(View.INVISIBLE);
                bottomtext.setVisibility(View.GONE);
                mSelectedCheckBox.setVisibility(View.INVISIBLE);
            }
        }

        // iconID starts at 0 and cases 4 and 6 leave it there, so setImageResource receives 0. Any
        // type without a case gets the txt drawable.
        int iconID = 0;
        switch (item.mBookType) {
            case 2:
                iconID = com.syhzx.txtFree.R.drawable.file_type_umd;
                break;
            case 12:
                iconID = com.syhzx.txtFree.R.drawable.file_type_pdf;
                break;
            case 3:
                iconID = com.syhzx.txtFree.R.drawable.file_type_chm;
                break;
            case 4:
            case 6:
                break;
            case 5:
                iconID = com.syhzx.txtFree.R.drawable.file_type_epub;
                break;
            case 8:
            case 9:
                iconID = com.syhzx.txtFree.R.drawable.file_type_ebk;
                break;
            case 14:
                iconID = com.syhzx.txtFree.R.drawable.file_type_doc;
                break;
            case 15:
                iconID = com.syhzx.txtFree.R.drawable.file_type_docx;
                break;
            case 16:
                iconID = com.syhzx.txtFree.R.drawable.file_type_wps;
                break;
            case 17:
                iconID = com.syhzx.txtFree.R.drawable.file_type_xls;
                break;
            case 18:
                iconID = com.syhzx.txtFree.R.drawable.file_type_xlsx;
                break;
            case 19:
                iconID = com.syhzx.txtFree.R.drawable.file_type_et;
                break;
            case 20:
                iconID = com.syhzx.txtFree.R.drawable.file_type_ppt;
                break;
            case 21:
                iconID = com.syhzx.txtFree.R.drawable.file_type_pptx;
                break;
            case 22:
                iconID = com.syhzx.txtFree.R.drawable.file_type_dps;
                break;
            default:
                iconID = com.syhzx.txtFree.R.drawable.file_type_txt;
                break;
        }
        icon.setImageResource(iconID);
        title.setText(item.mFileName);
        // A new listener is set on each bind and closes over this item, so a recycled row never
        // toggles the item it showed before. A click flips the flag, moves the count by one and
        // posts the new count.
        if (mSelectedCheckBox != null) {
            mSelectedCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean selected = !item.mSelected;
                    item.mSelected = selected;

                    if (selected)
                        incrementSelectedCount();
                    else
                        decrementSelectedCount();
                    pingSelectionMessage();
                }
            });
        }
    }


    /*
     * 选中数目计数加1
     */
    protected int incrementSelectedCount() {
        // Post-increment returns the count before the change; for example, with the count at 2 it
        // returns 2 and leaves 3. The callers ignore the result.
        return selectedCount++;
    }

    /*
     * 选中数目计数减1
     */
    protected int decrementSelectedCount() {
        // Also returns the old value. Unlike subtractSelected, nothing here stops the count from
        // going below zero.
        return selectedCount--;
    }

    /*
     * 发送显示选中条目的消息到handler
     */
    protected void pingSelectionMessage() {
        this.sendSelectionMessage();
    }


    public ArrayList<FileItem> getItems() {
        return items;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a position at or past the end; negative positions are
        // not checked here, so callers such as getLabelView check them first.
        if (items == null) {
            return null;
        }
        if (!(position < items.size())) {
            return null;
        }
        return items.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    /**
     * Adds the item.
     *
     * @param item the item
     */
    public void addItem(FileItem item) {
        // Neither add method notifies the list, so callers must call notifyDataSetChanged after
        // adding.
        if (items == null) {
            items = new ArrayList<FileItem>();
        }
        items.add(item);
    }

    /**
     * Adds the items; like addItem, it does not notify.
     */
    public void addItems(List<FileItem> list) {
        if (items == null) {
            items = new ArrayList<FileItem>();
        }
        items.addAll(list);
    }

    /**
     * Subtract selected.
     *
     * @param delCount the del count
     */
    public void subtractSelected(int delCount) {
        selectedCount = selectedCount - delCount;
        // Clamped at zero: a count of 3 minus 5 gives -2, which becomes 0 before the message is
        // sent.
        selectedCount = selectedCount <= 0 ? 0 : selectedCount;
        sendSelectionMessage();
    }

    /**
     * Send selection message.
     */
    private void sendSelectionMessage() {
        if (handler == null) {
            return;
        }
        // The message carries what 808, the display mode in obj and the selected count in arg1.
        Message msg = new Message();
        msg.what = 808;
        msg.obj = this.mode;
        msg.arg1 = selectedCount;
        handler.sendMessage(msg);
    }

    /*
     * 清除选择
     */
    public void clearSelection() {
        selectedCount = 0;
        if (items != null && items.size() > 0) {
            int size = items.size();
            FileItem item;
            for (int i = 0; i < size; i++) {
                item = items.get(i);
                if (item.mSelected) {
                    item.mSelected = false;
                }
            }
        }
        sendSelectionMessage();
        // Invalidated rather than changed, after both the flags and the count have been reset and
        // posted.
        notifyDataSetInvalidated();
    }

    /*
        * 清除所有标签项
        */
    public void removeAllLabels() {
        if (items == null) return;

        int i = 0;
        // Removing at i shifts the next element into i, so i only moves on when the item is kept.
        // For example, [L, L, F] loses both labels without skipping the second.
        while (items != null && i < items.size()) {
            FileItem item = items.get(i);
            if (item.isLabel()) {
                items.remove(i);
            } else
                i++;
        }
    }

    /*
     * 找到当前项之前最近的标签项
     */
    public FileItem findPrecedingLabel(FileItem item) {
        if (items == null) {
            return null;
        }
        FileItem result = null;
        // indexOf compares with equals and gives -1 when the item is absent, so the loop never
        // runs and null is returned. The item itself is checked first, so a label returns itself.
        int index = items.indexOf(item);
        FileItem tmp = null;
        while (index >= 0) {
            tmp = items.get(index);
            if (tmp.isLabel()) {
                result = tmp;
                break;
            }
            index--;
        }
        return result;
    }

    /*
     * 删除指定项目
     */
    public void removeItem(FileItem item) {
        if (items != null && items.size() > 0) {
            removeItemCleaningLabels(item);
            // mSelected is read after removal. Only a selected item lowers the count and posts a
            // message, but the list is notified either way.
            if (item.mSelected) {
                selectedCount--;
                sendSelectionMessage();
            }
            notifyDataSetChanged();
        }
    }


    /*
     * 删除项目，并删除因此变空的标签项
     */
    private void removeItemCleaningLabels(FileItem item) {

        // The label right before the item is also removed when the item is last or the next row is
        // a label, so no label is left with an empty section. For example, in [L1, A, L2, B],
        // removing B leaves [L1, A] and removing A leaves [L2, B]. The higher index is removed
        // first so that index minus 1 still points at the label.
        int index = items.indexOf(item);

        if (index == items.size() - 1) {
            if (index - 1 >= 0) {
                FileItem tmp = items.get(index - 1);
                if (tmp.isLabel()) {
                    items.remove(index);
                    items.remove(index - 1);
                } else {
                    items.remove(index);
                }
            } else {
                items.remove(index);
            }
        } else {
            if (index - 1 >= 0 && index + 1 <= items.size() - 1) {
                FileItem prevItem = items.get(index - 1);
                FileItem nextItem = items.get(index + 1);
                if (prevItem.isLabel() && nextItem.isLabel()) {
                    items.remove(index);
                    items.remove(index - 1);
                } else {
                    items.remove(index);
                }
            } else {
                items.remove(index);
            }
        }
    }

    /**
     * 统计未导入的文件个数（不含标签和目录）
     *
     * @return 文件数量
     */
    public int countFiles() {
        if (items == null) {
            return 0;
        }
        int num = 0;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            FileItem item = items.get(i);
            // Only plain files that are not yet imported are counted; labels and directories are
            // skipped.
            if (item.isLabel() || item.isDirectory()) {
                continue;
            } else if (!item.mImport) {
                ++num;
            }
        }
        return num;
    }

    public void updateItemFile(FileItem item, String target) {
        if (items == null || items.size() <= 0) {
            return;
        }
        FileItem ibook = null;
        for (int i = 0; i < items.size(); i++) {
            ibook = items.get(i);
            // On the first entry whose full path matches, the passed item, not the list entry, is
            // pointed at a File for target. The list is notified whether or not a match was found.
            if (item.getFullPath().equals(ibook.getFullPath())) {
                item.setFile(new File(target), null);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
