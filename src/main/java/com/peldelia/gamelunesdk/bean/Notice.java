/*
 * A plain holder for one notice's title, time, image address and link. Each field starts null, is
 * filled only through its setter and read through its getter, and nothing checks the values given.
 */
package com.peldelia.gamelunesdk.bean;

/**
 * One entry of the notice list; time is in seconds since the epoch.
 */
public class Notice {
    private String title;
    /**
     * Kept as text, not as a number, so a caller must parse it before comparing or formatting
     * times.
     */
    private String time;
    private String img;
    private String url;

    public Notice() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
