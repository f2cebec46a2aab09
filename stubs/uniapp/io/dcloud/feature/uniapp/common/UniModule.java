// Stand-in for the uni-app runtime, which no registry serves: only what this plug-in uses.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** Base class of a native module; the runtime sets its instance before a page calls it. */
public class UniModule {
    /**
     * The real class also has Activity hooks such as onActivityResult.
     */
    public UniSDKInstance mUniSDKInstance;
}
