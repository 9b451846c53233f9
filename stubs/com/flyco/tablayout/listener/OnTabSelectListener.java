// Stand-in for the FlycoTabLayout library (not served in a support-era form): told when the user
// taps a tab of a SegmentTabLayout.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
