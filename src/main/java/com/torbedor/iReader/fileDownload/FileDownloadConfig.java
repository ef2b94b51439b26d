package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

import storage.DownloadPathUtil;

/** Where the app's own downloads are kept. */
public class FileDownloadConfig {
    /** Where the icon at this address is kept: the cover folder, named by the address's hash. */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCoverDir() + (url == null ? 0 : url.hashCode());
    }

    /** Where a downloaded plugin or font of this name is kept. */
    public static String getDownloadFullPath(String name) {
        return DownloadPathUtil.getDownloadDir() + name;
    }
}
