/*
 * Holds one visit entry: a page URL, a title and type, a location, the visiting user's uid and
 * usr, and a start time and stay time that are kept as strings without parsing. Apart from getters
 * and setters, the only behaviour is toString, which lays out every field on one line.
 */
package com.dy.rcp.bean;

public class VistorRecord {
    private String rUrl;
    private String startTime;
    private String stayTime;
    private String rLocation;
    /**
     * A primitive int, so an unset uid reads as 0 instead of null.
     */
    private int uid;
    private String usr;
    private String type;
    private String title;

    @Override
    public String toString() {
        // Quotes the string fields and leaves uid unquoted, so a record with only uid set to 7
        // prints uid=7 among fields that read 'null'.
        return "VistorRecord{" +
                "rUrl='" + rUrl + '\'' +
                ", startTime='" + startTime + '\'' +
                ", stayTime='" + stayTime + '\'' +
                ", rLocation='" + rLocation + '\'' +
                ", uid=" + uid +
                ", usr='" + usr + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRUrl(String rUrl) {
        this.rUrl = rUrl;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStayTime(String stayTime) {
        this.stayTime = stayTime;
    }

    public void setRLocation(String rLocation) {
        this.rLocation = rLocation;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    public String getRUrl() {
        return rUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStayTime() {
        return stayTime;
    }

    public String getRLocation() {
        return rLocation;
    }

    public int getUid() {
        return uid;
    }

    public String getUsr() {
        return usr;
    }
}
