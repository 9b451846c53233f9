// Stand-in for the GalleryPick library (not served in a support-era form): the settings of one
// pick, read by GalleryPick.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

import java.util.List;

public class GalleryConfig {
    IHandlerCallBack callback;
    String provider;
    boolean multiSelect;
    int maxSize = 9;
    boolean crop;
    int aspectX = 1;
    int aspectY = 1;
    int outputX = 500;
    int outputY = 500;
    boolean showCamera;
    String filePath = "/Gallery/Pictures";

    public static class Builder {
        private final GalleryConfig config = new GalleryConfig();

        // The system picker draws its own thumbnails, so the stand-in has nothing to load.
        public Builder imageLoader(ImageLoader imageLoader) {
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack callback) {
            config.callback = callback;
            return this;
        }

        // FileProvider authority for the camera photo's URI.
        public Builder provider(String provider) {
            config.provider = provider;
            return this;
        }

        // Already-selected photos; the system picker starts with none selected.
        public Builder pathList(List<String> pathList) {
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder maxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder crop(boolean crop) {
            config.crop = crop;
            return this;
        }

        public Builder crop(boolean crop, int aspectX, int aspectY, int outputX, int outputY) {
            config.crop = crop;
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public Builder isShowCamera(boolean showCamera) {
            config.showCamera = showCamera;
            return this;
        }

        // Folder under external storage where camera photos are saved.
        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
