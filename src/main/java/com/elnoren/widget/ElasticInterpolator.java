/*
 * Maps animation time 0 to 1 to progress using exponentially decaying sine waves. The ends are
 * pinned at 0 and 1.
 */
package com.elnoren.widget;

import android.view.animation.Interpolator;

/** An elastic easing (the panel springs past its end and settles), of that amplitude and period. */
public class ElasticInterpolator implements Interpolator {
	private EasingType.Type type;
	private float amplitude;
	private float period;

	public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	@Override
	public float getInterpolation(float t) {
		if (type == EasingType.Type.IN)
			return in(t);
		if (type == EasingType.Type.OUT)
			return out(t);
		// INOUT runs in over the first half and out over the second, each scaled to half. For
		// example, t=0.25 gives in(0.5)/2.
		return t < 0.5f ? in(t * 2) / 2 : 0.5f + out(t * 2 - 1) / 2;
	}

	private float shift(float a) {
		if (a < 1)
			return period / 4;
		// With amplitude 1, asin(1) is π/2, so the shift equals period/4, the same as the case
		// below 1.
		return (float) (period / (2 * Math.PI) * Math.asin(1 / a));
	}

	private float in(float t) {
		if (t == 0 || t == 1)
			return t;
		// An amplitude below 1 is raised to 1, so the overshoot is never damped below that.
		float a = Math.max(amplitude, 1);
		float s = shift(amplitude);
		t -= 1;
		return (float) (-a * Math.pow(2, 10 * t) * Math.sin((t - s) * (2 * Math.PI) / period));
	}

	private float out(float t) {
		if (t == 0 || t == 1)
			return t;
		float a = Math.max(amplitude, 1);
		float s = shift(amplitude);
		return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / period) + 1);
	}
}
