// Stands in for the Facebook Audience Network AdSettings (no registry here serves it, and no ad is ever served
// here, so the data-processing options have no ad request to go with).
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
    }
}
