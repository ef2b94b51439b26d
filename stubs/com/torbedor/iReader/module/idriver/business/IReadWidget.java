package com.torbedor.iReader.module.idriver.business;

public class IReadWidget {
}
