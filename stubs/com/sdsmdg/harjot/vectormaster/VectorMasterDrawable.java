/*
 * A stand-in for VectorMaster's VectorMasterDrawable (com.sdsmdg.harjot:vectormaster), which no
 * registry here serves: a drawable made from a <vector> resource whose paths are found by their
 * android:name and recoloured at run time. Own code, with only what the app calls.
 */
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class VectorMasterDrawable extends Drawable {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final List<PathModel> paths = new ArrayList<>();
    private float viewportWidth;
    private float viewportHeight;
    private int width;
    private int height;

    public VectorMasterDrawable(Context context, @DrawableRes int resId) {
        float density = context.getResources().getDisplayMetrics().density;
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                // Only vector and path tags are read, so group transforms and clip paths have no
                // effect here, unlike VectorMaster, which models groups and clip paths.
                if ("vector".equals(parser.getName())) {
                    width = Math.round(dimension(parser.getAttributeValue(ANDROID, "width")) * density);
                    height = Math.round(dimension(parser.getAttributeValue(ANDROID, "height")) * density);
                    viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", width);
                    viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", height);
                } else if ("path".equals(parser.getName())) {
                    // fillAlpha and strokeAlpha are not read, so only the colour's own alpha
                    // applies; VectorMaster also applies these attributes.
                    paths.add(new PathModel(
                            parser.getAttributeValue(ANDROID, "name"),
                            parser.getAttributeValue(ANDROID, "pathData"),
                            parser.getAttributeIntValue(ANDROID, "fillColor", 0),
                            parser.getAttributeIntValue(ANDROID, "strokeColor", 0),
                            parser.getAttributeFloatValue(ANDROID, "strokeWidth", 0f)));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a vector drawable: " + resId, e);
        }
    }

    /** "24dp" or "24.0dip" as the number. */
    private static float dimension(String value) {
        return value == null ? 0f : Float.parseFloat(value.replaceAll("[^0-9.]", ""));
    }

    /** The path with this android:name, or null. */
    @Nullable
    public PathModel getPathModelByName(String name) {
        for (PathModel path : paths) {
            if (name.equals(path.getName())) return path;
        }
        return null;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (PathModel path : paths) {
            path.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
