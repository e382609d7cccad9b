package app.ui;

import app.http.RequestCallback;

/**
 * Holds the register fragment; it declares no methods of its own.
 */
public final class AccountCallbacks implements RequestCallback {
    public final MemberRegisterFragment fragment;

    public AccountCallbacks(MemberRegisterFragment fragment) {
        this.fragment = fragment;
    }
}
