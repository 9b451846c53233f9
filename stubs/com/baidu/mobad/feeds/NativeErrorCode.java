// Stand-in for the Baidu ad SDK (not served): why a native request failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    /** The SDK is not set up with an app id, or the request has no ad place id. */
    CONFIG_ERROR
}
