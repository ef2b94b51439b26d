package com.torbedor.iReader.idea;

public class ActionObservable {
}
