package com.torbedor.report.report;

/** The fields trouble reports are filed under. */
public class ReportField {
    public static final String OPEN_BOOK = "open_book";
}
