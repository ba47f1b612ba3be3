// Stands in for VectorMaster's VectorMasterDrawable (com.sdsmdg.harjot:vectormaster), which no registry here
// serves. A plain renderer: it reads the vector resource's size and <path>s, draws the paths scaled to its
// bounds and lets callers recolour a path by its android:name.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VectorMasterDrawable extends Drawable {

    private static final int[] VECTOR_ATTRS = sorted(android.R.attr.width, android.R.attr.height,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight);
    private static final int[] PATH_ATTRS = sorted(android.R.attr.name, android.R.attr.pathData,
            android.R.attr.fillColor, android.R.attr.strokeColor, android.R.attr.strokeWidth);

    private final List<PathModel> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private float viewportWidth;
    private float viewportHeight;

    public VectorMasterDrawable(Context context, int resId) {
        Resources res = context.getResources();
        try (XmlResourceParser parser = res.getXml(resId)) {
            AttributeSet set = Xml.asAttributeSet(parser);
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event != XmlResourceParser.START_TAG) continue;
                if ("vector".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(set, VECTOR_ATTRS);
                    width = a.getDimensionPixelSize(index(VECTOR_ATTRS, android.R.attr.width), 0);
                    height = a.getDimensionPixelSize(index(VECTOR_ATTRS, android.R.attr.height), 0);
                    viewportWidth = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportWidth), width);
                    viewportHeight = a.getFloat(index(VECTOR_ATTRS, android.R.attr.viewportHeight), height);
                    a.recycle();
                } else if ("path".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(set, PATH_ATTRS);
                    paths.add(new PathModel(this,
                            a.getString(index(PATH_ATTRS, android.R.attr.name)),
                            a.getString(index(PATH_ATTRS, android.R.attr.pathData)),
                            a.getColor(index(PATH_ATTRS, android.R.attr.fillColor), 0),
                            a.getColor(index(PATH_ATTRS, android.R.attr.strokeColor), 0),
                            a.getFloat(index(PATH_ATTRS, android.R.attr.strokeWidth), 0f)));
                    a.recycle();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read vector resource " + resId, e);
        }
    }

    /** The model of the path with this android:name, or null when the vector has none. */
    public PathModel getPathModelByName(String name) {
        for (PathModel path : paths) {
            if (name.equals(path.getName())) return path;
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (viewportWidth <= 0 || viewportHeight <= 0) return;
        int save = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(getBounds().width() / viewportWidth, getBounds().height() / viewportHeight);
        for (PathModel path : paths) {
            if (path.getFillColor() != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(path.getFillColor());
                canvas.drawPath(path.getPath(), paint);
            }
            if (path.getStrokeColor() != 0 && path.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(path.getStrokeWidth());
                paint.setColor(path.getStrokeColor());
                canvas.drawPath(path.getPath(), paint);
            }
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
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static int[] sorted(int... ids) {
        Arrays.sort(ids);
        return ids;
    }

    private static int index(int[] ids, int id) {
        return Arrays.binarySearch(ids, id);
    }
}
