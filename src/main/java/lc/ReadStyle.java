package lc;

public class ReadStyle {
}
