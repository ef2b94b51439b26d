package com.torbedor.iReader.Entrance;

public class Plugin {
}
