package app.filelist;

/** Takes the file formats chosen in the scan dialog. */
public interface ScanResultListener {
    void onFormatsSelected(String[] format);
}
