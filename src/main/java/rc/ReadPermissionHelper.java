package rc;

public class ReadPermissionHelper {
}
