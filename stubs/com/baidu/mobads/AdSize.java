// Stand-in for the Baidu ad SDK (not served): the kind of ad an AdView shows.
package com.baidu.mobads;

public enum AdSize {
    Banner
}
