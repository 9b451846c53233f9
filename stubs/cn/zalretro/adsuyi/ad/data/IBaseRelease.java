// Stand-in for the ad aggregator SDK core (not served): anything that frees what it holds.
package cn.zalretro.adsuyi.ad.data;

public interface IBaseRelease {

    void release();
}
