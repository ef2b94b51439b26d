package com.torbedor.iReader.bookshelf.item;

import java.io.File;
import java.util.Comparator;

/**
 * A row of the local file lists: a folder, a file (with its book type from the extension), or a label, the
 * heading of a folder's files in a scan's results. Two items of the same path are equal.
 */
public class FileItem {
    public File mFile;
    public String mFileName;
    /** The extension, e.g. "txt". */
    public String mStrType;
    public int mBookType;
    /** A file's length; a folder's number of entries that a task counted. */
    public long mFileSize;
    public boolean mSelected;
    /** The file is on the shelf already. */
    public boolean mImport;
    public boolean mLabel;

    public FileItem(File file) {
        setFile(file, null);
    }

    public void setFile(File file, Object extra) {
        mFile = file;
        mFileName = file.getName();
        int dot = mFileName.lastIndexOf('.');
        mStrType = dot < 0 ? "" : mFileName.substring(dot + 1);
        // folders get type 4, which has no type icon
        mBookType = file.isDirectory() ? 4 : bookType(mStrType.toLowerCase());
        mFileSize = file.isDirectory() ? 0 : file.length();
    }

    private static int bookType(String ext) {
        switch (ext) {
            case "umd": return 2;
            case "chm": return 3;
            case "epub": return 5;
            case "ebk2": return 8;
            case "ebk3": return 9;
            case "pdf": return 12;
            case "doc": return 14;
            case "docx": return 15;
            case "wps": return 16;
            case "xls": return 17;
            case "xlsx": return 18;
            case "et": return 19;
            case "ppt": return 20;
            case "pptx": return 21;
            case "dps": return 22;
            default: return 1;
        }
    }

    public boolean isLabel() {
        return mLabel;
    }

    public boolean isDirectory() {
        return !mLabel && mFile.isDirectory();
    }

    /** A file, which can go to the shelf; folders and labels cannot. */
    public boolean canImport() {
        return !mLabel && !mFile.isDirectory();
    }

    public String getFullPath() {
        return mFile.getAbsolutePath();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileItem && getFullPath().equals(((FileItem) o).getFullPath());
    }

    @Override
    public int hashCode() {
        return getFullPath().hashCode();
    }

    /** Folders before files; 0 when both or neither are folders. */
    private static int folderFirst(FileItem a, FileItem b) {
        return Boolean.compare(b.isDirectory(), a.isDirectory());
    }

    public static class NameComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            int c = folderFirst(a, b);
            return c != 0 ? c : a.mFileName.compareToIgnoreCase(b.mFileName);
        }
    }

    /** The newest first. */
    public static class DateComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            int c = folderFirst(a, b);
            return c != 0 ? c : Long.compare(b.mFile.lastModified(), a.mFile.lastModified());
        }
    }

    /** By extension, then by name. */
    public static class TypeComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            int c = folderFirst(a, b);
            if (c == 0) {
                c = a.mStrType.compareToIgnoreCase(b.mStrType);
            }
            return c != 0 ? c : a.mFileName.compareToIgnoreCase(b.mFileName);
        }
    }
}
