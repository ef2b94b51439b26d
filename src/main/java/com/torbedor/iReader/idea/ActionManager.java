package com.torbedor.iReader.idea;

public class ActionManager {
}
