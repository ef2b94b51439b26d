package cloud;

public class CloudSyncManager {
}
