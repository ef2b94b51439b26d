package aa;

public class DialogHelper {
}
