/*
 * Formats a byte count with binary units and two decimals, for example 1536 / 1024 = 1.5 gives
 * "1.50 KB". Counts under 1024 stay whole and get the 字节 label.
 */
package com.elravia.util;

import java.text.DecimalFormat;

public class SizeUtil {
    public static String getDataSize(long size) {
        DecimalFormat df = new DecimalFormat("####.00");
        String desc;
        if (size < 1024) {
            desc = size + "字节";
        } else if (size < 1048576) {
            desc = df.format(size / 1024f) + " KB";
        } else if (size < 1073741824) {
            desc = df.format(size / 1024f / 1024f) + " MB";
        } else {
            desc = df.format(size / 1024f / 1024f / 1024f) + " GB";
        }
        return desc;
    }
}
