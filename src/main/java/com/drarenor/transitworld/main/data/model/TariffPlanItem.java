package com.drarenor.transitworld.main.data.model;

/** A tariff document: an asset file (fileType pdf or an image) or, with an empty fileName, agencyUrl's page. */
public class TariffPlanItem {
    public String displayName, agencyUrl, fileName, fileType;

    public TariffPlanItem(String displayName, String agencyUrl, String fileName, String fileType) {
        this.displayName = displayName;
        this.agencyUrl = agencyUrl;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    // The list's ArrayAdapter shows this text.
    @Override
    public String toString() {
        return displayName;
    }
}
