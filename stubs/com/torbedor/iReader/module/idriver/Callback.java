package com.torbedor.iReader.module.idriver;

public interface Callback {
}
