// Stand-in for the Mintegral ad SDK (not served): a group of campaigns (frame loading is not used).
package com.mintegral.msdk.out;

public class Frame {
}
