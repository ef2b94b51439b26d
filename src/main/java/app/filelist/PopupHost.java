package app.filelist;

/** A screen that shows the quick-jump dialog of its list's folders. */
public interface PopupHost {
    void showFolderDialog();
}
