package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch;

import bc.PluginInstaller;
import dict.DictPlugin;
import dict.NewDictPlugin;
import plugins.PluginBase;

/**
 * Stand-in for the plugin host (plugins are separate packages that can't be had here). The only search it
 * offers is the book-list search screen, which it opens for any request; the only plugins it makes are the
 * built-in dictionary stand-ins, any other plugin is one that is not installed.
 */
public class PluginFactory {
    public static void launchSearchPlugin(Activity activity, Bundle args, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivityBookListChannelSearch.class), requestCode);
    }

    /** The plugin of the name; the second dictionary comes as the reader holds it (NewDictPlugin). */
    public static PluginBase createPlugin(String name) {
        if (NewDictPlugin.NAME.equals(name)) {
            return new NewDictPlugin();
        } else if (DictPlugin.NAME.equals(name)) {
            return new DictPlugin();
        }
        return new PluginInstaller(name);
    }
}
