package com.torbedor.iReader.ui.presenter;

/** The logic behind one fragment (its view). */
public class FragmentPresenter<V> {
    public V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }
}
