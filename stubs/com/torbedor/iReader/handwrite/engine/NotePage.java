package com.torbedor.iReader.handwrite.engine;

public class NotePage {
}
