package com.torbedor.iReader.guide;

public class DictHighlightLinearLayout {
}
