package com.torbedor.iReader.task;

public class ReadDuration {
}
