/*
 * Turns a Mintegral error code string into a readable Chinese message for logs and error reports,
 * through one static lookup with no state.
 */
package cn.zalretro.adsuyi.adapter.mintegral.error;

public class ErrorMessages {

    /**
     * Codes are matched by exact, case-sensitive string equality in a fixed chain. The constant is
     * on the left of equals, so a null code never throws and simply reaches the fallback.
     */
    public static String getErrorMessage(String code){
        String errorMessage;
        // This entry lists several likely causes of no fill rather than a single reason.
        if("EXCEPTION_RETURN_EMPTY".equals(code)){
            errorMessage = "没有广告填充，可能导致的原因：1.您在测试期间所获取的广告均为Mintegral的正式广告，因此会受到算法智能优化的影响，若一段时间内大量加载和展示广告，可能导致一段时间后没有广告填充的现象。2.应用是上架Google Play的，但测试的网络状态是中国大陆网络。3.后台创建没有添加包名。4.后台将黑名单当做白名单，黑名单是选择你不想要投放的广告分类，请勿全选。";
        } else if("EXCEPTION_SIGN_ERROR".equals(code)){
            errorMessage = "appID和appKey不匹配，解决方案：检查APPkey和APPID是否填写正确，APPkey可以在应用设置（APP Setting）模块顶部获取";
        } else if("EXCEPTION_TIMEOUT".equals(code)){
            errorMessage = "请求超时";
        } else if("EXCEPTION_UNIT_NOT_FOUND".equals(code)){
            errorMessage = "该广告位ID不存在/填写错误";
        } else if("EXCEPTION_UNIT_ID_EMPTY".equals(code)){
            errorMessage = "广告位ID为空";
        } else if("EXCEPTION_UNIT_NOT_FOUND_IN_APP".equals(code)){
            errorMessage = "AppID和广告位ID不匹配";
        } else if("EXCEPTION_UNIT_ADTYPE_ERROR".equals(code)){
            errorMessage = "传入的广告位ID和对应的广告类型不符";
        } else if("EXCEPTION_APP_ID_EMPTY".equals(code)){
            errorMessage = "AppId为空";
        } else if("EXCEPTION_APP_NOT_FOUND".equals(code)){
            errorMessage = "AppId不存在/填写错误";
        } else if("EXCEPTION_IV_RECALLNET_INVALIDATE".equals(code)){
            errorMessage = "请求时的网络状态不对，一般是SDK初始化还未完成就去请求导致的";
        } else if("EXCEPTION_SERVICE_REQUEST_OS_VERSION_REQUIRED".equals(code)){
            errorMessage = "无法取得osVersion，一般是GDPR开关导致的";
        } else if("NO_ADS_SOURCE".equals(code)){
            errorMessage = "没有可用的广告源";
        } else if("CURRENT_UNIT_IS_LOADING".equals(code)){
            errorMessage = "当前的load请求没有结束再次点击load";
        } else {
            errorMessage = code;
        }
        return errorMessage;
    }
}
