/*
 * Draws a filled, outlined circle with a marker icon above its center, sized to stand for an area
 * on a Google map. setRadius turns a radius in meters into a pixel diameter using the map's camera
 * target and projection. getRadius turns the view's on-screen width back into meters.
 * onSizeChanged sizes the marker from the view's smaller side, and onDraw uses that size to place
 * the icon. The reused array, int buffer and Point keep getRadius free of per-call allocation.
 */
package com.velrobex.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrobex.soundcontrol.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class MapCircleIndicator extends View {

    private final Paint paint;
    private final VectorDrawableCompat marker;
    private final float strokeWidth;
    /**
     * One-element output buffer for Location.distanceBetween.
     */
    private final float[] distanceResult = new float[1];
    private final int[] screenLocation = new int[2];
    private final Point screenPoint = new Point();
    private int fillColor;
    private int strokeColor;
    private float markerSize;

    public MapCircleIndicator(Context context) {
        this(context, null);
    }

    public MapCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        marker = VectorDrawableCompat.create(getResources(), R.drawable.maps_marker, null);
        // A 2 dp stroke in pixels, e.g. 4 px at density 2.
        strokeWidth = 2.f * getResources().getDisplayMetrics().density;

        paint.setStrokeWidth(strokeWidth);
        strokeColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.location_border);
        fillColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.location_fill);
    }

    /**
     * Finds the ground length of half a degree of longitude at the camera target and scales it
     * linearly to get the longitude span for the given meters. It then projects both ends to
     * screen and returns their horizontal pixel gap. For example, if 0.5° measures 55,000 m, then
     * 1,100 m gives deltaLong 0.01°.
     */
    private int metersToPixels(GoogleMap map, float meters) {
        Projection proj;
        LatLng center;
        LatLng c1;
        LatLng c2;
        double deltaLong;
        Point p1;
        Point p2;
        Location centerLoc;
        Location coord2;

        center = map.getCameraPosition().target;
        centerLoc = new Location("");
        centerLoc.setLatitude(center.latitude);
        centerLoc.setLongitude(center.longitude);

        coord2 = new Location("");
        coord2.setLatitude(center.latitude);
        coord2.setLongitude(center.longitude + 0.5);

        // longitude delta that corresponds to the given distance in meters
        deltaLong = (0.5 / centerLoc.distanceTo(coord2)) * meters;

        proj = map.getProjection();
        c1 = center;
        c2 = new LatLng(center.latitude, center.longitude + deltaLong);
        p1 = proj.toScreenLocation(c1);
        p2 = proj.toScreenLocation(c2);

        // abs keeps the result positive whichever way the projected points are ordered.
        return Math.abs(p2.x - p1.x);
    }

    /**
     * Takes the view's top-left and top-right screen corners, maps both to coordinates through the
     * projection, and returns half the ground distance between them, i.e. the radius in meters.
     */
    public float getRadius(GoogleMap map) {
        LatLng left;
        LatLng right;

        // compute meters
        getLocationOnScreen(this.screenLocation);
        this.screenPoint.set(this.screenLocation[0], this.screenLocation[1]);
        left = map.getProjection().fromScreenLocation(this.screenPoint);

        this.screenPoint.set(this.screenLocation[0] + getMeasuredWidth(), this.screenLocation[1]);
        right = map.getProjection().fromScreenLocation(this.screenPoint);

        Location.distanceBetween(left.latitude, left.longitude, right.latitude, right.longitude, this.distanceResult);
        return this.distanceResult[0] / 2;
    }

    public void setRadius(GoogleMap map, float radiusMeters) {
        // Diameter is twice the pixel radius, e.g. 100 m at 0.5 px per meter gives 50 px and a 100
        // × 100 view. The view must already have layout params.
        int pixels = metersToPixels(map, radiusMeters) * 2;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = pixels;
        params.height = pixels;
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX;
        float centerY;
        float radius;

        centerX = getWidth() / 2.f;
        centerY = getHeight() / 2.f;
        // The smaller side sets the radius so the circle fits inside a non-square view.
        radius = Math.min(getWidth(), getHeight()) / 2.f;

        // draw circle filling
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.fillColor);
        canvas.drawCircle(centerX, centerY, radius, this.paint);

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.strokeColor);
        // The outline is inset by the stroke width so the stroke, centered on its path, stays
        // inside the view.
        canvas.drawCircle(centerX, centerY, radius - this.strokeWidth, this.paint);

        // draw marker in center of circle
        centerX -= markerSize / 2f;
        centerY -= markerSize;
        canvas.translate(centerX, centerY);
        marker.draw(canvas);
        canvas.translate(-centerX, -centerY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The marker is a fixed fraction of the smaller side, e.g. 180 px gives 40 px. Until the
        // first size change markerSize is 0 and the marker draws at zero size.
        markerSize = Math.min(getWidth(), getHeight()) / 4.5f;
        marker.setBounds(0, 0, (int) markerSize, (int) markerSize);
    }
}
