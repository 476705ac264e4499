/*
 * Draws one pattern-grid node as three concentric ovals around a centre point, plus an optional
 * filled triangle that points along an angle. The constructor sizes the ovals and the arrow radii
 * from the node radius. setAngle rebuilds the arrow path, and draw paints the ovals and then the
 * arrow, but only while the angle is not NaN. setState recolours the outer ring and the arrow from
 * the palette, and state 0 hides the arrow. Alpha and colour filters reach the ovals only, not the
 * arrow paint.
 */
package com.velletix.internal.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.velletix.internal.Point2;

public class PatternArrowDrawable extends Drawable {
    /**
     * Diameter of each oval as a fraction of the node radius; index 1 also sets the arrow radii in
     * layoutDots.
     */
    public static final float[] sizeRatios = new float[] {0.7f, 0.68f, 0.2f};
    /**
     * Indexed by state in setState; index 5 is the default base colour.
     */
    public static final int[] palette = new int[] {0xffffffff, 0xff00cc00, 0xff00cccc,
            0xff1111ff, 0xffdd1111, 0xffffffff};
    /**
     * Starting colour of each oval; the middle one is fully transparent.
     */
    public static final int[] dotColors = new int[] {palette[0], 0x00000000, 0xffffffff};
    /**
     * Order in which the ovals are painted, so later entries appear on top.
     */
    public static final int[] drawOrder = new int[] {0, 1, 2};

    protected Point2 center;
    protected float radius;
    protected float angle;
    protected int state;

    protected ShapeDrawable[] dots = new ShapeDrawable[3];
    protected float innerRadius;
    protected float outerRadius;
    protected float arrowWidth;
    protected Path arrowPath;
    protected Paint paint;
    protected int baseColor;

    public PatternArrowDrawable(float radius, Point2 center) {
        this.center = center;
        this.radius = radius;
        state = 0;
        // NaN keeps draw from touching arrowPath, which stays null until setAngle gets a real
        // angle.
        angle = Float.NaN;
        setBaseColor(palette[5]);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        layoutDots(radius, center);
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < 3; i++) {
            dots[drawOrder[i]].draw(canvas);
        }
        if (!Float.isNaN(angle)) {
            canvas.drawPath(arrowPath, paint);
        }
    }

    private void layoutDots(float radius, Point2 center) {
        for (int i = 0; i < 3; i++) {
            dots[i] = new ShapeDrawable(new OvalShape());
            Paint paint = dots[i].getPaint();
            paint.setColor(dotColors[i]);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            if (i == 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
            }
            // Half the oval's side, truncated to int: radius 100 and ratio 0.7 give 35, so the
            // bounds are 70 pixels wide.
            int sideLength = (int) (sizeRatios[i] * radius / 2.0f);
            dots[i].setBounds(center.x - sideLength, center.y - sideLength, center.x + sideLength,
                    center.y + sideLength);
        }
        // With radius 100: baseRadius 68, outerRadius 30.6, innerRadius 20.4, arrowWidth 10.2.
        float baseRadius = sizeRatios[1] * radius;
        outerRadius = baseRadius / 2.0f * 0.9f;
        innerRadius = baseRadius / 2.0f * 0.6f;
        arrowWidth = baseRadius / 2.0f * 0.3f;
    }

    /**
     * The state indexes palette, so it must be 0 to 4; state 5 uses baseColor instead, which
     * setBaseColor may have changed from palette[5].
     */
    public void setState(int state) {
        int color = baseColor;
        if (state != 5) {
            color = palette[state];
        }
        dots[0].getPaint().setColor(color);
        paint.setColor(color);
        if (state == 0) {
            setAngle(Float.NaN);
        }
        this.state = state;
    }

    /**
     * The tip lies outerRadius from the centre, opposite the (cos, sin) direction. The tail
     * corners lie innerRadius out, shifted by arrowWidth either way at right angles. For angle 0
     * the tip is at (cx - outer, cy) and the corners at (cx - inner, cy ∓ width). NaN keeps the
     * old path but hides it.
     */
    public void setAngle(float angle) {
        if (!Float.isNaN(angle)) {
            float tipX = center.x - (float) Math.cos(angle) * outerRadius;
            float tipY = center.y - (float) Math.sin(angle) * outerRadius;
            float arrowTailCenterX = center.x - (float) Math.cos(angle) * innerRadius;
            float arrowTailCenterY = center.y - (float) Math.sin(angle) * innerRadius;
            float arrowTailLeftX = arrowTailCenterX
                    - arrowWidth * (float) Math.cos(angle + Math.PI / 2.0);
            float arrowTailLeftY = arrowTailCenterY
                    - arrowWidth * (float) Math.sin(angle + Math.PI / 2.0);
            float arrowTailRightX = arrowTailCenterX
                    - arrowWidth * (float) Math.cos(angle - Math.PI / 2.0);
            float arrowTailRightY = arrowTailCenterY
                    - arrowWidth * (float) Math.sin(angle - Math.PI / 2.0);
            // A fresh closed triangle replaces the field, and the FILL style of paint fills it.
            Path arrowPath = new Path();
            arrowPath.moveTo(tipX, tipY);
            arrowPath.lineTo(arrowTailLeftX, arrowTailLeftY);
            arrowPath.lineTo(arrowTailRightX, arrowTailRightY);
            arrowPath.lineTo(tipX, tipY);
            this.arrowPath = arrowPath;
        }
        this.angle = angle;
    }

    public Point2 getCenter() {
        return center;
    }

    public void setBaseColor(int color) {
        this.baseColor = color;
    }

    /**
     * Only the outer ring's opacity is reported.
     */
    @Override
    public int getOpacity() {
        return dots[0].getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        for (int i = 0; i < 3; i++) {
            dots[i].setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        for (int i = 0; i < 3; i++) {
            dots[i].setColorFilter(cf);
        }
    }
}
