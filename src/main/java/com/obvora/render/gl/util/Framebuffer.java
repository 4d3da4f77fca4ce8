/*
 * Creates an off-screen render target whose one attachment is a texture. The constructor only
 * records the size, the filters and the attachment point. create, on the GL thread, makes and
 * sizes the texture, wraps its name in a Texture, then makes the framebuffer and attaches the
 * texture to it. release deletes both and zeroes their names.
 */
package com.obvora.render.gl.util;

import android.opengl.GLES20;

import com.obvora.engine.graphics.gl.Texture;

/**
 * A framebuffer object rendering into one texture: an RGBA colour texture, or with
 * GL_DEPTH_ATTACHMENT a depth texture (GL_OES_depth_texture) and no colour attachment.
 */
public class Framebuffer {
	
	private final int width;
	private final int height;
	private final int minFilter;
	private final int magFilter;
	/**
	 * Any value other than GL_DEPTH_ATTACHMENT gets RGBA storage in create.
	 */
	private final int attachment;
	private final int[] framebufferId = new int[1];
	/**
	 * Null before create and after release; the texture is deleted through this object.
	 */
	private Texture texture;
	
	public Framebuffer(final int width, final int height, final int minFilter, final int magFilter) {
		this(width, height, minFilter, magFilter, GLES20.GL_COLOR_ATTACHMENT0);
	}
	
	public Framebuffer(final int width, final int height, final int minFilter, final int magFilter, final int attachment) {
		this.width = width;
		this.height = height;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.attachment = attachment;
	}
	
	/**
	 * GL thread. Makes the texture and the framebuffer and attaches one to the other; the
	 * framebuffer is left bound.
	 */
	public void create() {
		final int[] textureId = new int[1];
		GLES20.glGenTextures(1, textureId, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		if(attachment == GLES20.GL_DEPTH_ATTACHMENT) {
			// Null data only reserves width x height texels, and their contents stay undefined
			// until something is drawn into them.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_DEPTH_COMPONENT, width, height, 0,
					GLES20.GL_DEPTH_COMPONENT, GLES20.GL_UNSIGNED_INT, null);
		} else {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		}
		texture = new Texture(textureId[0]);
		
		GLES20.glGenFramebuffers(1, framebufferId, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0]);
		// Level 0 of the texture becomes the attachment; completeness is not checked here.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, attachment, GLES20.GL_TEXTURE_2D, textureId[0], 0);
	}
	
	public int getFramebufferId() {
		return framebufferId[0];
	}
	
	public Texture getTexture() {
		return texture;
	}
	
	public void release() {
		if(texture != null) {
			texture.release();
			texture = null;
		}
		// A zero name means there is nothing to delete, so a second release, or one before create,
		// does nothing.
		if(framebufferId[0] != 0) {
			GLES20.glDeleteFramebuffers(1, framebufferId, 0);
			framebufferId[0] = 0;
		}
	}
	
}
