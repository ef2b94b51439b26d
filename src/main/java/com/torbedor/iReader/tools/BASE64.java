package com.torbedor.iReader.tools;

public class BASE64 {
}
