package lc;

public class ReadStyleItem {
}
