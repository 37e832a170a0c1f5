/*
 * A stand-in for VectorMaster's PathModel (com.sdsmdg.harjot:vectormaster), which no registry here
 * serves: one named path of a VectorMasterDrawable, drawn with its fill and stroke colours.
 */
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.PathParser;

public class PathModel {
    private final String name;
    private final Path path;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathModel(String name, String pathData, int fillColor, int strokeColor, float strokeWidth) {
        this.name = name;
        this.path = PathParser.createPathFromPathData(pathData);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        // The stroke keeps Paint's default cap, join and miter limit; VectorMaster's PathModel
        // takes them from the path's strokeLineCap, strokeLineJoin and strokeMiterLimit.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public String getName() {
        return name;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }

    public void draw(Canvas canvas) {
        if (fillPaint.getColor() != 0) canvas.drawPath(path, fillPaint);
        if (strokePaint.getColor() != 0 && strokePaint.getStrokeWidth() > 0) canvas.drawPath(path, strokePaint);
    }
}
