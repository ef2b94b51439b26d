package com.torbedor.iReader.ui.view;

public class VIPBookToastView {
}
