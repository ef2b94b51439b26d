package com.torbedor.iReader.read.Config;

/** Changes the reading settings. */
public class ConfigChanger {
}
