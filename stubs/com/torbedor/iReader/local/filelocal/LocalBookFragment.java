package com.torbedor.iReader.local.filelocal;

/** Stand-in for the WiFi book transfer plugin's page; only its name is used to reach it. */
public class LocalBookFragment {
}
