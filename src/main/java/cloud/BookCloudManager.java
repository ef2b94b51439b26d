package cloud;

public class BookCloudManager {
}
