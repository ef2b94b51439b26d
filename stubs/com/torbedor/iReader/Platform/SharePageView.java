package com.torbedor.iReader.Platform;

public class SharePageView {
}
