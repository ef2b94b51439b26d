package com.torbedor.iReader.chaprec;

public class ChapterRec {
}
