package uc;

/** Told when a jump to a chapter is done. */
public interface ChapterJumpParam {
    void onComplete();
}
