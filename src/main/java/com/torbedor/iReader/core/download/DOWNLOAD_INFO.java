package com.torbedor.iReader.core.download;

import java.io.Serializable;

/** The state of one file download, as it travels in a progress message. */
public class DOWNLOAD_INFO implements Serializable {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_FINISHED = 4;

    /** Where the file is written. */
    public String filePathName;
    public String downloadUrl;
    public long fileTotalSize;
    public long fileCurrSize;
    /** One of the STATUS_ values: 1 while it runs, 4 once the file is complete. */
    public int downloadStatus;

    public DOWNLOAD_INFO() {
    }

    public DOWNLOAD_INFO(String filePathName, String downloadUrl) {
        this.filePathName = filePathName;
        this.downloadUrl = downloadUrl;
    }
}
