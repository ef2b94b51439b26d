package com.torbedor.iReader.dict;

public class DictWrapper {
}
