package cn.zalretro.adsuyi.adapter.baidu.util;

import com.baidu.mobad.feeds.NativeErrorCode;

/**
 * Maps Baidu native error codes to Chinese descriptions for failure messages.
 */
public class NativeErrorMapper {

    /**
     * Unknown codes are returned as their name.
     */
    public static String getErrorMessage(NativeErrorCode code) {
        if (code == null) return "未知错误";
        if (code == NativeErrorCode.CONFIG_ERROR) return "配置错误，请检查appsid和广告位ID";
        return code.name();
    }
}
