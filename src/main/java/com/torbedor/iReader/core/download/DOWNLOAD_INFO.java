package com.torbedor.iReader.core.download;

/** The state of one file download: downloadStatus 1 while it runs. */
public class DOWNLOAD_INFO {
    public int downloadStatus;
}
