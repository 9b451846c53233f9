// Stand-in for the ad aggregator SDK core (not served): extra init parameters handed to an adapter's initer
// (the app passes none).
package cn.zalretro.adsuyi.ad.adapter;

public class ADSuyiAdapterIniterExtParams {
}
