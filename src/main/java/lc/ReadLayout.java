package lc;

public class ReadLayout {
}
