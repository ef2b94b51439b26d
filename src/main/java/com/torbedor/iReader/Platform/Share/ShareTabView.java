package com.torbedor.iReader.Platform.Share;

public interface ShareTabView {
}
