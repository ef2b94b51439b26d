package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch;

/**
 * Stand-in for the search plugin (a separate package that can't be had here): the only search it offers is
 * the book-list search screen, which it opens for any request.
 */
public class PluginFactory {
    public static void launchSearchPlugin(Activity activity, Bundle args, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivityBookListChannelSearch.class), requestCode);
    }
}
