package com.torbedor.iReader.ui.fragment.base;

public class BaseFragment<T> {
}
