package com.torbedor.iReader.app;

public interface GlobalObserver {
}
