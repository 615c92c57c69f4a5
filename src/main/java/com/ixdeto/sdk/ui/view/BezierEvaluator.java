/*
 * Moves a PointF along a cubic Bézier curve. The two points given at construction are the control
 * points, and the animator's start and end values are the curve's endpoints.
 */
package com.ixdeto.sdk.ui.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

	private PointF pointF1;
	private PointF pointF2;

	public BezierEvaluator(PointF pointF1, PointF pointF2) {
		this.pointF1 = pointF1;
		this.pointF2 = pointF2;
	}

	@Override
	public PointF evaluate(float time, PointF startValue, PointF endValue) {
		// These are the cubic Bernstein weights. At time 0.5 each endpoint weighs 0.125 and each
		// control point weighs 0.375, and the four weights always sum to 1.
		float timeLeft = 1.0f - time;
		PointF point = new PointF();// 结果
		point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
				+ 3 * timeLeft * timeLeft * time * (pointF1.x)
				+ 3 * timeLeft * time * time * (pointF2.x)
				+ time * time * time * (endValue.x);

		point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
				+ 3 * timeLeft * timeLeft * time * (pointF1.y)
				+ 3 * timeLeft * time * time * (pointF2.y)
				+ time * time * time * (endValue.y);
		return point;
	}
}
