/*
 * Moves a point along a quadratic Bezier curve from the start value to the end value, bent toward
 * controlPoint.
 */
package app.device;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class PointFEvaluator implements TypeEvaluator<PointF> {
    public PointF controlPoint;

    public PointFEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        PointF point = new PointF();
        // With start (0,0), control (50,100), end (100,0) and t = 0.5, the end weights are 0.25
        // and the control weight is 0.5, giving (50,50).
        point.x = (startValue.x * (1 - t) * (1 - t) + controlPoint.x * 2 * t * (1 - t) + endValue.x * t * t);
        point.y = startValue.y * (1 - t) * (1 - t) + controlPoint.y * 2 * t * (1 - t) + endValue.y * t * t;
        return point;
    }
}
