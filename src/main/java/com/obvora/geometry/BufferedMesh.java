/*
 * Uploads a mesh's interleaved vertices (8 floats each) and 16-bit triangle indices into two GL
 * buffer objects and draws from them. Subclasses supply the data through getVertices and
 * getIndices. onEnable creates and fills the buffers, and onDisable deletes them. A bind method
 * points shader attributes at the vertex buffer and binds the index buffer, setColor or
 * bindTexture sets the colour uniform, and a draw method then uploads matrices and draws. Every
 * method reads fixed slots from a shader location array.
 */
package com.obvora.geometry;

import android.opengl.GLES20;

import com.obvora.engine.graphics.gl.Texture;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class BufferedMesh implements ShadowListener {
	
	public abstract FloatBuffer getVertices();
	public abstract ShortBuffer getIndices();
	
	/**
	 * Single-element arrays because glGenBuffers and glDeleteBuffers pass handles through an int
	 * array; 0 means none has been generated yet.
	 */
	private final int[] vertexBufferHandle = new int[1];
	private final int[] indexBufferHandle = new int[1];
	
	public BufferedMesh() {}
	
	@Override
	public void onResize(final int width, final int height) {}
	
	@Override
	public void onEnable() {
		GLES20.glGenBuffers(1, vertexBufferHandle, 0);
		GLES20.glGenBuffers(1, indexBufferHandle, 0);
		
		// Subclasses fill these buffers with relative puts, which leaves the position at the end,
		// so the rewind below makes glBufferData upload from the first element.
		final FloatBuffer vertices = getVertices();
		((Buffer)vertices).position(0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferHandle[0]);
		// Byte size is the whole capacity times 4 per float; CubeModel and TextMesh allocate
		// exactly their data size.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, vertices, GLES20.GL_STATIC_DRAW);
		
		final ShortBuffer indices = getIndices();
		((Buffer)indices).position(0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferHandle[0]);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.capacity() * 2, indices, GLES20.GL_STATIC_DRAW);
	}
	
	// vertex layout: position (3 floats), normal (3 floats), uv (2 floats) = 32 bytes
	public void bindPositions(final int[] locations) {
		// Stride 32 is 8 floats of 4 bytes. Binding the index buffer last makes it the source that
		// the draw methods' offset-0 glDrawElements calls read from.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferHandle[0]);
		GLES20.glEnableVertexAttribArray(locations[0]);
		GLES20.glVertexAttribPointer(locations[0], 3, GLES20.GL_FLOAT, false, 32, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferHandle[0]);
	}
	
	/**
	 * Slots 0, 1 and 2 read from byte offsets 0, 12 and 24: three floats take 12 bytes, so UVs
	 * start at 12 + 12 = 24.
	 */
	public void bindPositionsNormalsUvs(final int[] locations) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferHandle[0]);
		GLES20.glEnableVertexAttribArray(locations[0]);
		GLES20.glVertexAttribPointer(locations[0], 3, GLES20.GL_FLOAT, false, 32, 0);
		GLES20.glEnableVertexAttribArray(locations[1]);
		GLES20.glVertexAttribPointer(locations[1], 3, GLES20.GL_FLOAT, false, 32, 12);
		GLES20.glEnableVertexAttribArray(locations[2]);
		GLES20.glVertexAttribPointer(locations[2], 2, GLES20.GL_FLOAT, false, 32, 24);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferHandle[0]);
	}
	
	public void bindPositionsAndUvs(final int[] locations) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferHandle[0]);
		GLES20.glEnableVertexAttribArray(locations[0]);
		GLES20.glVertexAttribPointer(locations[0], 3, GLES20.GL_FLOAT, false, 32, 0);
		GLES20.glEnableVertexAttribArray(locations[2]);
		GLES20.glVertexAttribPointer(locations[2], 2, GLES20.GL_FLOAT, false, 32, 24);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferHandle[0]);
	}
	
	/**
	 * Writes an opaque colour (alpha 1) to the slot-8 uniform, the same uniform that bindTexture
	 * sets.
	 */
	public void setColor(final int[] locations, final float r, final float g, final float b) {
		final float[] color = new float[] {r, g, b, 1.0f};
		GLES20.glUniform4fv(locations[8], 1, color, 0);
	}
	
	/**
	 * Uses texture unit 0 and sets the slot-8 colour to all zeros, replacing any earlier setColor
	 * value.
	 */
	public void bindTexture(final int[] locations, final Texture texture) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
		
		final float[] color = new float[] {0f, 0f, 0f, 0f};
		GLES20.glUniform4fv(locations[8], 1, color, 0);
	}
	
	/**
	 * Offset 32 is the mvp matrix in SceneNode's layout. The draw uses every index in the buffer
	 * bound by a bind method, so one must run first.
	 */
	public void drawMvp(final int[] locations, final SceneNode matrices) {
		GLES20.glUniformMatrix4fv(locations[1], 1, false, matrices.matrices, 32);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, getIndices().capacity(), GLES20.GL_UNSIGNED_SHORT, 0);
	}
	
	/**
	 * Sends model (16), mvp (32) and normal (48) matrices to slots 3, 5 and 6.
	 */
	public void drawWithNodeMatrices(final int[] locations, final SceneNode node) {
		GLES20.glUniformMatrix4fv(locations[3], 1, false, node.matrices, 16);
		GLES20.glUniformMatrix4fv(locations[6], 1, false, node.matrices, 48);
		GLES20.glUniformMatrix4fv(locations[5], 1, false, node.matrices, 32);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, getIndices().capacity(), GLES20.GL_UNSIGNED_SHORT, 0);
	}
	
	public void drawMatrix(final int[] locations, final float[] matrix, final int offset) {
		GLES20.glUniformMatrix4fv(locations[3], 1, false, matrix, offset);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, getIndices().capacity(), GLES20.GL_UNSIGNED_SHORT, 0);
	}
	
	@Override
	public void onDisable() {
		// Zero handles are skipped, so disabling a mesh that was never enabled deletes nothing.
		if(vertexBufferHandle[0] != 0) GLES20.glDeleteBuffers(1, vertexBufferHandle, 0);
		if(indexBufferHandle[0] != 0) GLES20.glDeleteBuffers(1, indexBufferHandle, 0);
	}
	
}
