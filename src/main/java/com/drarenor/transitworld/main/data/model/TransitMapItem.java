package com.drarenor.transitworld.main.data.model;

/**
 * A transit map of the maps list: an asset file (fileType pdf or an image) or, with an empty
 * fileName, a web page. The list row shows displayName, subtitle and the thumbnailPath asset.
 */
public class TransitMapItem {
    public String displayName, subtitle, agencyUrl, fileName, fileType, webUrl, thumbnailPath;

    public TransitMapItem(String displayName, String subtitle, String agencyUrl, String fileName, String fileType, String webUrl, String thumbnailPath) {
        this.displayName = displayName;
        this.subtitle = subtitle;
        this.agencyUrl = agencyUrl;
        this.fileName = fileName;
        this.fileType = fileType;
        this.webUrl = webUrl;
        this.thumbnailPath = thumbnailPath;
    }
}
