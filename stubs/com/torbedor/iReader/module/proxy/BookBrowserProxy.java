package com.torbedor.iReader.module.proxy;

/** Stand-in for the module SDK's proxy of the reader screen: it forwards nothing here. */
public class BookBrowserProxy extends Proxy {
}
