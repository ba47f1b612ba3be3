// Stands in for VectorMaster's PathModel (com.sdsmdg.harjot:vectormaster), which no registry here serves.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.PathParser;

public class PathModel {

    private final Drawable owner;
    private final String name;
    private final String pathData;
    private int fillColor;
    private int strokeColor;
    private final float strokeWidth;
    private Path path;

    public PathModel(Drawable owner, String name, String pathData, int fillColor, int strokeColor, float strokeWidth) {
        this.owner = owner;
        this.name = name;
        this.pathData = pathData;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    /** Sets the fill colour. */
    public void setFillColor(int color) {
        fillColor = color;
        owner.invalidateSelf();
    }

    /** Sets the stroke colour. */
    public void setStrokeColor(int color) {
        strokeColor = color;
        owner.invalidateSelf();
    }

    public String getName() {
        return name;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** The path in viewport units, built on first use. */
    public Path getPath() {
        if (path == null) path = PathParser.createPathFromPathData(pathData);
        return path;
    }
}
