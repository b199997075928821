package com.umeng.socialize.media;

/** STAND-IN for the Umeng share SDK (see {@link com.umeng.socialize.UMShareAPI}): a web page to share. */
public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** url, title, description and thumbnail, as the stand-in logs them. */
    @Override
    public String toString() {
        return url + " " + title + " " + description + " " + thumb;
    }
}
