/*
 * Builds flat textured quads spelling a string of digits, '/' and '.', laid left to right along x,
 * for BufferedMesh to draw. appendGlyph picks each glyph's cell in a four-column, three-row atlas
 * and returns the pen position for the next glyph; the final position is the width. Any other
 * character throws IllegalArgumentException.
 */
package com.obvora.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

public class TextMesh extends BufferedMesh {
	
	private final float width;
	private final FloatBuffer vertexBuffer;
	private final ShortBuffer indexBuffer;
	
	public TextMesh(final String text) {
		final Vector vertex_data = new Vector<>();
		final Vector vertex_ids = new Vector<>();
		
		float pos = 0.0f;
		// Empty text gives zero-length buffers and width 0.
		for(int i = 0; i < text.length(); i++) {
			pos = appendGlyph(text.charAt(i), vertex_data, vertex_ids, pos);
		}
		width = pos;
		
		vertexBuffer = ByteBuffer.allocateDirect(vertex_data.size() * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for(int i = 0; i < vertex_data.size(); i++) {
			vertexBuffer.put(((Float)vertex_data.get(i)).floatValue());
		}
		
		indexBuffer = ByteBuffer.allocateDirect(vertex_ids.size() * Short.SIZE / 8).order(ByteOrder.nativeOrder()).asShortBuffer();
		for(int i = 0; i < vertex_ids.size(); i++) {
			indexBuffer.put(((Short)vertex_ids.get(i)).shortValue());
		}
	}
	
	/**
	 * Each quad is 0.75 wide and 1 high at z = 0, facing +z, but the pen advances only by size, so
	 * '/' and '.' overlap the next quad; for example, "1.5" ends at 0.75 + 0.375 + 0.75 = 1.875.
	 */
	private float appendGlyph(final char c, final Vector outVertices, final Vector outVertexIds, final float offset) {
		float u;
		float v;
		float size;
		if(c == '/') {
			u = 0.5f;
			v = 1.0f;
			size = 0.34f;
		} else if(c == '.') {
			u = 0.75f;
			v = 1.0f;
			size = 0.375f;
		} else if(Character.isDigit(c)) {
			final int digit = c - '0';
			// Four digits per row: '6' gives u 0.5 and v (1 + 1) / 3 = 0.667, the bottom edge of
			// the second row.
			u = (digit % 4) / 4.0f;
			v = (digit / 4 + 1.0f) / 3.0f;
			size = 0.75f;
		} else {
			throw new IllegalArgumentException();
		}
		
		// Index of the next vertex, at 8 floats per vertex; 0,1,2 and 0,2,3 are the quad's two
		// triangles.
		final int boxVertexIndex = outVertices.size() / 8;
		outVertexIds.add(Short.valueOf((short)(boxVertexIndex + 0)));
		outVertexIds.add(Short.valueOf((short)(boxVertexIndex + 1)));
		outVertexIds.add(Short.valueOf((short)(boxVertexIndex + 2)));
		outVertexIds.add(Short.valueOf((short)(boxVertexIndex + 0)));
		outVertexIds.add(Short.valueOf((short)(boxVertexIndex + 2)));
		outVertexIds.add(Short.valueOf((short)(boxVertexIndex + 3)));
		
		// bottom left
		outVertices.add(Float.valueOf(offset));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(1.0f));
		outVertices.add(Float.valueOf(u));
		outVertices.add(Float.valueOf(v));
		
		// bottom right
		outVertices.add(Float.valueOf(offset + 0.75f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(1.0f));
		outVertices.add(Float.valueOf(u + 0.25f));
		outVertices.add(Float.valueOf(v));
		
		// top right
		outVertices.add(Float.valueOf(0.75f + offset));
		outVertices.add(Float.valueOf(1.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(1.0f));
		outVertices.add(Float.valueOf(u + 0.25f));
		// Top vertices take v one row (1/3) less, so the glyph's bottom edge maps to the larger v.
		outVertices.add(Float.valueOf(v - 0.333333333f));
		
		// top left
		outVertices.add(Float.valueOf(offset));
		outVertices.add(Float.valueOf(1.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(0.0f));
		outVertices.add(Float.valueOf(1.0f));
		outVertices.add(Float.valueOf(u));
		outVertices.add(Float.valueOf(v - 0.333333333f));
		
		return size + offset;
	}
	
	@Override
	public FloatBuffer getVertices() {
		return vertexBuffer;
	}
	
	@Override
	public ShortBuffer getIndices() {
		return indexBuffer;
	}
	
	public float getWidth() {
		return width;
	}
	
}
