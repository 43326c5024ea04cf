/*
 * Binds SessionManager to the preferences of the view's application when start is called; start
 * must run before the screen reads or writes any session value.
 */
package com.ralvotro.picsdreamsdk.presenter;

import com.ralvotro.picsdreamsdk.util.SessionManager;
import com.ralvotro.picsdreamsdk.view.ContextView;

/**
 * Binds the session store to the screen's application, so that the session values the SDK keeps
 * are read and written there.
 */
public class DataSyncPresenter {

    private final ContextView view;

    public DataSyncPresenter(ContextView view) {
        this.view = view;
    }

    public void start() {
        SessionManager.init(view.getContext());
    }
}
