package com.drarenor.transitworld.main.gtfs;

import java.text.DecimalFormat;

/**
 * A stop index with its weight.
 */
public class StopWeight {

    private short stopIndex;
    private float weight;

    static {
        new DecimalFormat("##0.#");
    }

    StopWeight(short stopIndex, float weight) {
        this.stopIndex = stopIndex;
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    public short getStopIndex() {
        return stopIndex;
        }


    void setWeight(float weight) {
        this.weight=weight ;
    }

    /**
     * Two weights are equal when they belong to the same stop.
     */
    @Override
    public boolean equals(Object rhs) {
        // Only the stop index is compared and the weight is ignored, so a list lookup finds a stop
        // whatever its current weight.
        return rhs != null && rhs instanceof StopWeight && ((StopWeight) rhs).stopIndex == this.stopIndex;
    }
}
