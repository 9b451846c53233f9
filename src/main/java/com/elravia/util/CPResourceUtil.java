/*
 * Resolves a mipmap resource by its string name at run time, via Resources.getIdentifier in the
 * calling context's own package.
 */
package com.elravia.util;

import android.content.Context;

public class CPResourceUtil {

    /**
     * 按名字取 mipmap 资源 id, 没有时为 0
     */
    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
