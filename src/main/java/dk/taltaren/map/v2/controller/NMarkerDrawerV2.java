package dk.taltaren.map.v2.controller;

import android.graphics.Bitmap;

/**
 * Draws the image of a cluster of size markers.
 */
public abstract class NMarkerDrawerV2
{
    public abstract Bitmap drawGroupMarker(int size);
}
