package com.obvora.framework.graphics.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads assets as text, and holds a GL program built from a vertex and a fragment shader source.
 * The sources are kept from the constructor; compile builds the program on the GL thread.
 */
public class AssetReader {
	
	private final String vertexSource;
	private final String fragmentSource;
	private int program;
	
	/**
	 * Reads the whole asset as UTF-8 text, for example "gls/Draw.vs".
	 */
	public static String readAsset(final Context context, final String path) throws IOException {
		final InputStream in = context.getAssets().open(path);
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int count;
			while((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
	
	public AssetReader(final String vertexSource, final String fragmentSource) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}
	
	/**
	 * GL thread. Compiles both shaders and links them, so attribute and uniform locations can be
	 * looked up as soon as this returns. A shader or program that fails throws with its info log.
	 */
	public void compile() {
		final int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		final int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		// The shaders are only flagged here; GL deletes them with the program.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		final int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if(status[0] == 0) {
			final String log = GLES20.glGetProgramInfoLog(program);
			release();
			throw new RuntimeException("link failed: " + log);
		}
	}
	
	private static int compileShader(final int type, final String source) {
		final int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		final int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if(status[0] == 0) {
			final String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("compile failed: " + log);
		}
		return shader;
	}
	
	/**
	 * The GL program name, 0 until compiled.
	 */
	public int getProgram() {
		return program;
	}
	
	public void release() {
		if(program != 0) {
			GLES20.glDeleteProgram(program);
			program = 0;
		}
	}
	
}
