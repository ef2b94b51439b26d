package com.torbedor.iReader.freebook.bean;

public class FreeBookDbBean {
}
