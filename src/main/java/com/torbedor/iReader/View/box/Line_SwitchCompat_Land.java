package com.torbedor.iReader.View.box;

public class Line_SwitchCompat_Land {
}
