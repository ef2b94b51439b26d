package v9;

/** Told how the DRM time check (DRMHelper) ended: the server time, or the error. */
public interface DrmResultCallback {
    void onComplete(String timestamp);

    void onError(String error);
}
