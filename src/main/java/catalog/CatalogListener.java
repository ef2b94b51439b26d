package catalog;

/** Taps on the catalogue's rows: the row's item (chapter, bookmark or note), the tab it is in and its position. */
public interface CatalogListener {
    void onItemClick(Object data, Object tab, int position);

    void onItemLongClick(Object data, Object tab, int position);
}
