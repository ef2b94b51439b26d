package uc;

public class ChapterJumpParam {
}
