package cloud;

public class CloudBookHelper {
}
