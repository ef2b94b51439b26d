package com.torbedor.iReader.module.idriver.business;

import android.content.res.Configuration;

/** Stand-in for the business module's reading widget (the pendant over the page), as the reader drives it. */
public interface IReadWidget {
    void initDataManager(String bookId, int chapterPageCount);

    void setBookName(String name);

    void setFileName(String path);

    void onPaging();

    void showReadingPendantView();

    void hideReadingPendantView();

    void closeMenu();

    void onConfigurationChanged(Configuration config);

    void onCustomMultiWindowChanged(boolean inMultiWindow);

    void finish();
}
