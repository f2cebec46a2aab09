// Stand-in for the uni-app runtime, which no registry serves: only what this plug-in uses.
package io.dcloud.feature.uniapp.bridge;

/** A page's JavaScript callback, handed to a module method that takes one. */
public interface UniJSCallback {
    /**
     * The real interface also has invokeAndKeepAlive.
     */
    void invoke(Object data);
}
