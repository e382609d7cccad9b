package com.google.firebase.dynamiclinks.internal;

import android.os.IInterface;

/**
 * Stand-in for the binder interface of the Firebase Dynamic Links service. The served
 * firebase-dynamic-links AAR has it only under a shortened internal name, with binder methods
 * the app's copy does not implement. Only what the app's code names: the type itself, an
 * IInterface. Compiled with the main code.
 */
public interface IDynamicLinksService extends IInterface {
}
