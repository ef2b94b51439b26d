package com.torbedor.iReader.module.proxy;

public class ProxyFactory {
}
