package com.torbedor.iReader.ui.presenter;

public class FragmentPresenter {
}
