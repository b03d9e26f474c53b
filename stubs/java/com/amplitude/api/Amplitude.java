// Stands in for the Amplitude analytics SDK (not in the registries here, and its server can't be reached).
package com.amplitude.api;

public class Amplitude {
    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return INSTANCE;
    }
}
