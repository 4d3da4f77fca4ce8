package com.obvora.engine.graphics.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL texture. The bitmap is kept, because load runs again for every new GL context; a texture
 * made by a Framebuffer wraps an existing texture name and has no bitmap.
 */
public class Texture {
	
	private final Bitmap bitmap;
	private final int minFilter;
	private final int magFilter;
	private final int[] textureId = new int[1];
	
	public Texture(final Bitmap bitmap, final int minFilter, final int magFilter) {
		this.bitmap = bitmap;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
	}
	
	public Texture(final int textureId) {
		this(null, 0, 0);
		this.textureId[0] = textureId;
	}
	
	/**
	 * GL thread. Uploads the bitmap into a new texture name; all texture coordinates stay in 0..1,
	 * so the edges are clamped.
	 */
	public void load() {
		GLES20.glGenTextures(1, textureId, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}
	
	public void release() {
		if(textureId[0] != 0) {
			GLES20.glDeleteTextures(1, textureId, 0);
			textureId[0] = 0;
		}
	}
	
	public int getTextureId() {
		return textureId[0];
	}
	
}
