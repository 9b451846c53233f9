// Stand-in for the ad aggregator SDK core (not served): an ad failure: a code and its text.
package cn.zalretro.adsuyi.ad.error;

public class ADSuyiError {

    private final int code;
    private final String error;

    public ADSuyiError(int code, String error) {
        this.code = code;
        this.error = error;
    }

    /** An error whose text names the platform and its position. */
    public static ADSuyiError createErrorDesc(String platform, String platformPosId, int code, String msg) {
        return new ADSuyiError(code, "平台：" + platform + "，平台广告位：" + platformPosId + "，错误信息：" + msg);
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ADSuyiError{" + code + ", " + error + "}";
    }
}
