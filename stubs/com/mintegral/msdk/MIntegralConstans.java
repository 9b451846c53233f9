// Stand-in for the Mintegral ad SDK (not served): SDK-wide settings.
package com.mintegral.msdk;

public class MIntegralConstans {

    public static boolean DEBUG = false;
}
