package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

public class FileDownloadConfig {
    /** Where the icon at this address is kept: the cover folder, named by the address's hash. */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCoverDir() + (url == null ? 0 : url.hashCode());
    }
}
