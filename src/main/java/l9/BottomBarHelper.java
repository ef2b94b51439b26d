package l9;

public class BottomBarHelper {
}
