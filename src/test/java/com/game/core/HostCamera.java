/*
 * Robolectric shadow for graphics.Camera that keeps only the summed y rotation and reports it as a
 * horizontal scale.
 */
package com.game.core;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's graphics.Camera: Robolectric's runtime gives it no 3D transform, so Picture's mirror
 * (a half turn about the y axis) came out empty. This host side turns about y as the device does
 * seen head on, which is exact for the half turn that Picture uses.
 */
@Implements(Camera.class)
public class HostCamera {
	private float degreesY;

	/**
	 * Empty so that the shadowed constructor does nothing.
	 */
	@Implementation
	protected void __constructor__() {
	}

	@Implementation
	protected void rotateY(float degrees) {
		degreesY += degrees;
	}

	@Implementation
	protected void getMatrix(Matrix matrix) {
		// cos(180°) is -1, so a half turn flips x in place. A quarter turn would give 0 and
		// collapse the width.
		matrix.setScale((float) Math.cos(Math.toRadians(degreesY)), 1f);
	}
}
