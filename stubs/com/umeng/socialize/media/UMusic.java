// Stand-in for the Umeng share SDK (not served): a music link to share (audio URL, title,
// description, thumbnail and the page it opens).
package com.umeng.socialize.media;

public class UMusic {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;
    private String targetUrl;

    public UMusic(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return title + " - " + description + " " + url + " (" + targetUrl + ", " + thumb + ")";
    }
}
