package com.drarenor.transitworld.main.transit.update;

/** The timetable downloader's answer: the newest version and where to download it. */
public class GtfsUpdateInfo {
    private int version;
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return "GtfsUpdateInfo{version=" + version + ", downloadUrl='" + downloadUrl + "'}";
    }
}
