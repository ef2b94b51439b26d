package com.torbedor.iReader.app.ui;

public class SystemBarTintManager {
}
