/*
 * An empty subclass of the support library FileProvider, so all behaviour is inherited.
 */
package cn.zalretro.adsuyi.adapter.inmobi.provider;

import android.support.v4.content.FileProvider;

public class InmobiFileProvider extends FileProvider {

}
