/*
 * A holder class for the enum that chooses ElasticInterpolator's formula.
 */
package com.elnoren.widget;

/** Where an easing acts: at the start (IN), at the end (OUT) or at both (INOUT). */
public class EasingType {
	public enum Type {
		IN, OUT, INOUT
	}
}
