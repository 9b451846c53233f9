// Stand-in for the ad aggregator SDK core (not served): what clicking a native ad does, as button text.
package cn.zalretro.adsuyi.ad.entity;

public class ADSuyiActionType {

    /** 2 downloads an app, 3 opens one; anything else opens a page. */
    public static String getActionText(int actionType) {
        switch (actionType) {
            case 2:
                return "立即下载";
            case 3:
                return "立即打开";
            default:
                return "查看详情";
        }
    }
}
