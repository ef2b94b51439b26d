package com.torbedor.iReader.module.proxy;

public class Proxy {
}
