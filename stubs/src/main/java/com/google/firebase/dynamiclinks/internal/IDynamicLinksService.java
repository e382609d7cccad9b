package com.google.firebase.dynamiclinks.internal;

import android.os.IInterface;

/**
 * Stand-in for the binder interface of the Firebase Dynamic Links service
 * (firebase-dynamic-links, which no registry serves). Only what the app's code names:
 * the type itself, an IInterface. Compiled with the main code.
 */
public interface IDynamicLinksService extends IInterface {
}
