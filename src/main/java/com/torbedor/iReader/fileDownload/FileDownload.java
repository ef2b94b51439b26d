package com.torbedor.iReader.fileDownload;

/** A download task of FileDownloadManager: the file it is for. */
public class FileDownload {
    public final FileDownloadInfor mFileInfo;

    public FileDownload(FileDownloadInfor fileInfo) {
        mFileInfo = fileInfo;
    }
}
