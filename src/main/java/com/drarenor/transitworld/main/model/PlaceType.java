/*
 * The two roles a saved place can take: home or work.
 */
package com.drarenor.transitworld.main.model;

public enum PlaceType {
    HOME, WORK
}
