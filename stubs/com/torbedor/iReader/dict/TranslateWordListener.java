package com.torbedor.iReader.dict;

public interface TranslateWordListener {
}
