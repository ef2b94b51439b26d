package gd;

public class AdChapterBuilder {
}
