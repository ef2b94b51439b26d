package com.torbedor.iReader.free;

public class FreeControl {
}
