/*
 * A RequestCallback that only stores the member register fragment it was created with.
 */
package app.ui;

import app.http.RequestCallback;

public final class MemberRegisterCallback implements RequestCallback {
    public final MemberRegisterFragment fragment;

    public MemberRegisterCallback(MemberRegisterFragment fragment) {
        this.fragment = fragment;
    }
}
