package com.obvora.ui;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU under Robolectric, where GLES20 calls are no-ops: it answers the one
 * queries the renderer reads: the extension list, as a GPU without optional extensions, and the
 * compile and link status of shaders, which such a GPU reports as done.
 */
@Implements(GLES20.class)
public class GpuStandIn {
	@Implementation
	protected static String glGetString(int name) {
		return name == GLES20.GL_EXTENSIONS ? "" : "stand-in";
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
		params[offset] = 1;
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
		params[offset] = 1;
	}
}
