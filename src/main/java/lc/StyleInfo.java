package lc;

public class StyleInfo {
}
