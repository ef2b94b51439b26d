package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/** A file the app downloads for itself (a font, a plugin): what it is, where it comes from and how far it got. */
public class FileDownloadInfor {
    public static final int TYPE_FONT = 1;

    public int mType;
    public String mFileName;
    public String mIconUrl;
    public String mDesc;
    public double mVersion;
    /** The name shown in lists. */
    public String mShowName;
    public boolean mAutoInstall;
    public DOWNLOAD_INFO mDownload_INFO;

    public FileDownloadInfor(int type, String filePathName, String fileName, String downloadUrl, String iconUrl,
            String desc, double version, String showName, boolean autoInstall) {
        mType = type;
        mFileName = fileName;
        mIconUrl = iconUrl;
        mDesc = desc;
        mVersion = version;
        mShowName = showName;
        mAutoInstall = autoInstall;
        mDownload_INFO = new DOWNLOAD_INFO(filePathName, downloadUrl);
    }
}
