package zc;

public class ReadMenuPopup {
}
