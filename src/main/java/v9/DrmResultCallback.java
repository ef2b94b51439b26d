package v9;

public interface DrmResultCallback {
}
