/*
 * Eases an animation along a cubic Bezier curve from (0,0) to (1,1) with control points (0, 1.06)
 * and (0.73, 1). getInterpolation treats the input time as a target x, solves x(t) = time by
 * Newton's method, then returns y at that t. The coefficient fields are scratch state rewritten on
 * every call.
 */
package com.app.core.util;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public final class CubicBezierInterpolator implements Interpolator {
    protected PointF cubicCoefficient = new PointF();
    protected PointF endPoint;
    protected PointF linearCoefficient = new PointF();
    protected PointF quadraticCoefficient = new PointF();
    protected PointF startPoint;

    private CubicBezierInterpolator() {
        this(new PointF(0.0F, 1.06F), new PointF(0.73F, 1.0F));
    }

    /**
     * The byte argument is ignored. This is the only public constructor, and it always uses the
     * default control points.
     */
    public CubicBezierInterpolator(byte ignored) {
        this();
    }

    private CubicBezierInterpolator(PointF startPoint, PointF endPoint) throws IllegalArgumentException {
        // Control x values must lie in [0, 1], which keeps x(t) monotone on [0, 1] so each time
        // maps to a single t. The y values are not checked.
        if (startPoint.x >= 0.0F && startPoint.x <= 1.0F) {
            if (endPoint.x >= 0.0F && endPoint.x <= 1.0F) {
                this.startPoint = startPoint;
                this.endPoint = endPoint;
            } else {
                throw new IllegalArgumentException("endX value must be in the range [0, 1]");
            }
        } else {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
    }

    @Override
    public final float getInterpolation(float time) {
        float t = time;
        byte iteration = 1;

        // Newton's method: find the curve parameter whose x matches the given time
        while(true) {
            // After 13 Newton steps the current t is used even if it is not within tolerance.
            if (iteration >= 14) {
                this.linearCoefficient.y = this.startPoint.y * 3.0F;
                this.quadraticCoefficient.y = (this.endPoint.y - this.startPoint.y) * 3.0F - this.linearCoefficient.y;
                this.cubicCoefficient.y = 1.0F - this.linearCoefficient.y - this.quadraticCoefficient.y;
                return ((this.cubicCoefficient.y * t + this.quadraticCoefficient.y) * t + this.linearCoefficient.y) * t;
            }

            // The coefficients follow the Bezier form with fixed ends: c = 3*x1, b = 3*(x2 - x1) -
            // c, a = 1 - c - b. For the default points c = 0, b = 2.19 and a = -1.19.
            this.linearCoefficient.x = this.startPoint.x * 3.0F;
            this.quadraticCoefficient.x = (this.endPoint.x - this.startPoint.x) * 3.0F - this.linearCoefficient.x;
            this.cubicCoefficient.x = 1.0F - this.linearCoefficient.x - this.quadraticCoefficient.x;
            float error = ((this.cubicCoefficient.x * t + this.quadraticCoefficient.x) * t + this.linearCoefficient.x) * t - time;
            if (Math.abs(error) < 0.001) {
                // With y1 = 1.06 and y2 = 1, c = 3.18, b = -3.36 and a = 1.18. At time 1, t = 1
                // gives an x error of 0 and y = 1.
                this.linearCoefficient.y = this.startPoint.y * 3.0F;
                this.quadraticCoefficient.y = (this.endPoint.y - this.startPoint.y) * 3.0F - this.linearCoefficient.y;
                this.cubicCoefficient.y = 1.0F - this.linearCoefficient.y - this.quadraticCoefficient.y;
                return ((this.cubicCoefficient.y * t + this.quadraticCoefficient.y) * t + this.linearCoefficient.y) * t;
            }

            // The slope is dx/dt for the Newton step. At time 0 the error check returns 0 before
            // this division, where the default slope would be 0.
            float slope = (3.0F * this.cubicCoefficient.x * t + 2.0F * this.quadraticCoefficient.x) * t + this.linearCoefficient.x;
            t -= error / slope;

            ++iteration;
        }
    }
}
