package com.obvora.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

/**
 * Creates a quad mesh using the OpenGL buffer system.
 *
 */
public class QuadMesh extends BufferedMesh
{
	/** Buffer object holding mesh's vertices. */
	private final FloatBuffer vertexBuffer;

	/** Buffer object holding mesh's triangle indices. */
	private final ShortBuffer indexBuffer;

	/**
	 * Constructs quad mesh.
	 * @param grid Number of divisions.
	 * @param row Row position in mesh.
	 * @param col Column position in mesh.
	 */
	public QuadMesh(final int grid, final int row, final int col)
	{
		// Each vertex is 8 floats: position, normal and texture coordinate. All four lie at z = 0
		// facing +z.
		final Vector vertex = new Vector();
		final Vector index = new Vector();

		// Specify triangles in index list
		index.add((short) 0);
		index.add((short) 1);
		index.add((short) 2);

		index.add((short) 0);
		index.add((short) 2);
		index.add((short) 3);

		// Specify vertex information in vertex list
		final float h = 1.0f / grid;
		final float y1 = -1.0f;
		final float y2 = 1.0f;
		final float x1 = -1.0f;
		final float x2 = 1.0f;

		// Picks tile (row, col) of a grid-by-grid texture. Grid 4, row 1, col 2 gives s from 0.5
		// to 0.75 and t from 0.25 to 0.5.
		final float s = col * h;
		final float tTop = (row + 1) * h;
		final float tBottom = tTop - h;

		vertex.add(x1);
		vertex.add(y1);
		vertex.add(0.0f);

		vertex.add(0.0f);
		vertex.add(0.0f);
		vertex.add(1.0f);

		vertex.add(s);
		// The bottom edge (y = -1) takes the larger t, so the tile is flipped vertically in t.
		vertex.add(tTop);

		vertex.add(x2);
		vertex.add(y1);
		vertex.add(0.0f);

		vertex.add(0.0f);
		vertex.add(0.0f);
		vertex.add(1.0f);

		vertex.add(s + h);
		vertex.add(tTop);

		vertex.add(x2);
		vertex.add(y2);
		vertex.add(0.0f);

		vertex.add(0.0f);
		vertex.add(0.0f);
		vertex.add(1.0f);

		vertex.add(s + h);
		vertex.add(tBottom);

		vertex.add(x1);
		vertex.add(y2);
		vertex.add(0.0f);

		vertex.add(0.0f);
		vertex.add(0.0f);
		vertex.add(1.0f);

		vertex.add(s);
		vertex.add(tBottom);

		vertexBuffer = ByteBuffer.allocateDirect(vertex.size() * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < vertex.size(); i++)
		{
			vertexBuffer.put((Float) vertex.get(i));
		}

		indexBuffer = ByteBuffer.allocateDirect(index.size() * Short.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0; i < index.size(); i++)
		{
			indexBuffer.put((Short) index.get(i));
		}
	}

	@Override
	public FloatBuffer getVertices()
	{
		return vertexBuffer;
	}

	@Override
	public ShortBuffer getIndices()
	{
		return indexBuffer;
	}
}
