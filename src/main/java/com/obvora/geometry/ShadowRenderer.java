/*
 * Holds two GL shader programs: a shadow-mapped scene program and a simple textured program for
 * screen-space drawing. It also sets the GL state each drawing pass needs. The constructor only
 * reads shader sources. onEnable compiles the simple program, and onResize builds the shadow
 * program with STEP and BIAS constants derived from the surface size, choosing the depth-texture
 * or RGBA fragment shader by extension support. Callers wrap scene drawing in
 * beginScenePass/endScenePass and 2D drawing in beginSimplePass, then pass the returned location
 * array to setColor and bindTexture. Both arrays share one slot layout, so either fits those
 * helpers.
 */
package com.obvora.geometry;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.obvora.framework.graphics.gl.AssetReader;
import com.obvora.engine.graphics.gl.Texture;

import java.io.IOException;

public class ShadowRenderer implements ShadowListener {
	private AssetReader shadowProgram, simpleProgram;
	/**
	 * Slots: 0 position, 1 normal, 2 texture coords, 3 model-view, 4 projection, 5 depth MVP, 6
	 * normal matrix, 7 light position, 8 colour, 9 texture sampler, 10 depth sampler.
	 */
	private final int[] shadowLocations = new int[11];
	private final int[] simpleLocations = new int[11];
	/**
	 * Last surface size from onResize; beginSimplePass uses it for the viewport and the
	 * orthographic projection.
	 */
	private int width, height;
	private final String drawVertexSource;
	private final String blendRgbaSource;
	private final String blendZSource;
	private final String simpleVertexSource;
	private final String simpleFragmentSource;
	/**
	 * No GL objects are created here, only source strings, so this can run before a GL context
	 * exists.
	 */
	public ShadowRenderer(Context c) throws IOException {
		this.drawVertexSource = AssetReader.readAsset(c, "gls/Draw.vs");
		this.blendRgbaSource = AssetReader.readAsset(c, "gls/BlendRGBA.fs");
		this.blendZSource = AssetReader.readAsset(c, "gls/BlendZ.fs");
		this.simpleVertexSource = AssetReader.readAsset(c, "gls/Simple.vs");
		this.simpleFragmentSource = AssetReader.readAsset(c, "gls/Simple.fs");
	}
	@Override
	public void onEnable() {
		simpleProgram = new AssetReader(simpleVertexSource, simpleFragmentSource);
		simpleProgram.compile();
		simpleLocations[0] = GLES20.glGetAttribLocation(simpleProgram.getProgram(), "aPosition");
		// -1 marks the slots the simple program has no input for.
		simpleLocations[1] = -1;
		simpleLocations[2] = GLES20.glGetAttribLocation(simpleProgram.getProgram(), "aTexture");
		simpleLocations[3] = GLES20.glGetUniformLocation(simpleProgram.getProgram(), "uModelViewMatrix");
		simpleLocations[4] = GLES20.glGetUniformLocation(simpleProgram.getProgram(), "uProjectionMatrix");
		simpleLocations[5] = -1;
		simpleLocations[6] = -1;
		simpleLocations[7] = -1;
		simpleLocations[8] = GLES20.glGetUniformLocation(simpleProgram.getProgram(), "uColor");
		simpleLocations[9] = GLES20.glGetUniformLocation(simpleProgram.getProgram(), "sTexture");
		simpleLocations[10] = -1;
	}
	@Override
	public void onResize(int width, int height) {
		this.width = width; this.height = height;
		final float STEP = ShadowMap.computeStepSize(width, height),
			BIAS = ShadowMap.computeBias(width, height);
		// The program is rebuilt on every resize because STEP and BIAS are baked into its source.
		if (shadowProgram!=null) {
			shadowProgram.release();
			shadowProgram = null;
		}
		if (ShadowMap.supportsExtension("GL_OES_depth_texture")) {
			// Each tag becomes a GLSL constant line, e.g. "<STEP/>" turns into "const float STEP =
			// " followed by Java's string form of the float.
			shadowProgram = new AssetReader(drawVertexSource,
				blendZSource.replace("<STEP/>", "const float STEP = "+STEP).replace("<BIAS/>", "const float BIAS = "+BIAS));
		} else shadowProgram = new AssetReader(drawVertexSource,
				blendRgbaSource.replace("<STEP/>", "const float STEP = "+STEP).replace("<BIAS/>", "const float BIAS = "+BIAS));
		shadowProgram.compile();
		shadowLocations[0] = GLES20.glGetAttribLocation(shadowProgram.getProgram(), "aPosition");
		shadowLocations[1] = GLES20.glGetAttribLocation(shadowProgram.getProgram(), "aNormal");
		shadowLocations[2] = GLES20.glGetAttribLocation(shadowProgram.getProgram(), "aTexture");
		shadowLocations[3] = GLES20.glGetUniformLocation(shadowProgram.getProgram(), "uModelViewMatrix");
		shadowLocations[6] = GLES20.glGetUniformLocation(shadowProgram.getProgram(), "uNormalMatrix");
		shadowLocations[4] = GLES20.glGetUniformLocation(shadowProgram.getProgram(), "uProjectionMatrix");
		shadowLocations[5] = GLES20.glGetUniformLocation(shadowProgram.getProgram(), "uDepthMVPMatrix");
		shadowLocations[7] = GLES20.glGetUniformLocation(shadowProgram.getProgram(), "uLightPos");
		shadowLocations[8] = GLES20.glGetUniformLocation(shadowProgram.getProgram(), "uColor");
		shadowLocations[9] = GLES20.glGetUniformLocation(shadowProgram.getProgram(), "sTexture");
		shadowLocations[10] = GLES20.glGetUniformLocation(shadowProgram.getProgram(), "sDepth");
	}
	/**
	 * Writes slot 8 of the given array, so the program matching that array must be the one in use.
	 */
	public void setColor(final int[] shaderLocations, float r, float g, float b, float a) {
		float[] buff = new float[] {r, g, b, a};
		GLES20.glUniform4fv(shaderLocations[8], 1, buff, 0);
	}
	/**
	 * Always binds to unit 0, matching the sampler value both passes set; shaderLocations is not
	 * read.
	 */
	public void bindTexture(final int[] shaderLocations, Texture texture) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
	}
	public int[] beginScenePass(ShadowMap shadowMap) {
		// LEQUAL also passes fragments at equal depth; endScenePass restores LESS.
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		// Enable Alpha Blending
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Draw the scene using the shadow shader program
        GLES20.glUseProgram(shadowProgram.getProgram());
        // Set the projection matrix
        GLES20.glUniformMatrix4fv(shadowLocations[4], 1, false, shadowMap.matrices, 0);
        // Set the texture location
        GLES20.glUniform1i(shadowLocations[9], 0);
        // Set the shadow texture location
        GLES20.glUniform1i(shadowLocations[10], 1);
        // Set light position
        float[] lightPosInEyeSpace = new float[4];
        // The light position is multiplied by the matrix at offset 16 of shadowMap.matrices; only
        // its xyz part is sent as a vec3.
        Matrix.multiplyMV(lightPosInEyeSpace, 0, shadowMap.matrices, 16, shadowMap.lightPosition, 0);
        GLES20.glUniform3fv(shadowLocations[7], 1, lightPosInEyeSpace, 0);
        return shadowLocations;
	}
	@Override
	public void onDisable() {
		// The simple program is released only in this branch, that is, when a shadow program
		// exists.
		if (shadowProgram!=null) {
			shadowProgram.release();
			shadowProgram = null;
			simpleProgram.release();
		}
	}
	/**
	 * Undoes the blending and depth function of beginScenePass; face culling stays disabled.
	 */
	public void endScenePass() {
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDepthFunc(GLES20.GL_LESS);
	}
	public int[] beginSimplePass() {
		// Draws into the default framebuffer over the full surface with depth testing off.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glViewport(0, 0, width, height);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glUseProgram(simpleProgram.getProgram());
		float[] projectionMatrix = new float[16];
		// The translate and flip make y grow downward from the top-left: y = 0 maps to the top
		// edge and y = height to the bottom.
		Matrix.orthoM(projectionMatrix, 0, 0, width, 0, height, -1, 1);
		Matrix.translateM(projectionMatrix, 0, 0, height, 0);
		Matrix.scaleM(projectionMatrix, 0, 1, -1, 1);
		GLES20.glUniformMatrix4fv(simpleLocations[4], 1, false, projectionMatrix, 0);
		// Set the texture location
        GLES20.glUniform1i(simpleLocations[9], 0);
		return simpleLocations;
	}
	/**
	 * Only blending is switched off; the depth and culling state are left as they are.
	 */
	public void disableBlend() {
        // Disable alpha blending
        GLES20.glDisable(GLES20.GL_BLEND);
	}
}
