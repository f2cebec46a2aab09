// Stand-in for the uni-app runtime, which no registry serves: only what this plug-in uses.
package io.dcloud.feature.uniapp;

import android.content.Context;

/** The page instance that hosts a module; its context is the hosting Activity. */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
