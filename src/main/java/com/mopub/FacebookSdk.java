/*
 * Guards a one-time setup call on the application context with a shared atomic flag.
 */
package com.mopub;

import a.c.b.d.i.a_2;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookSdk {

    public static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initialize(Context context) {
        // One atomic check-and-set lets only the first of any concurrent callers run the setup.
        boolean previouslyInitialized = initialized.getAndSet(true);
        if (!previouslyInitialized) {
            //Facebook initialization
            a_2.f( context.getApplicationContext());
        }
    }

    public static boolean isInitialized(){
        return initialized.get();
    }

}
