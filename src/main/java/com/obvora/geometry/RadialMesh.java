package com.obvora.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

/**
 * Creates a radial mesh using the OpenGL buffer system.
 *
 */
public class RadialMesh
	extends BufferedMesh
{
	/** Buffer object holding mesh's vertices. */
	private final FloatBuffer vertexBuffer;

	/** Buffer object holding mesh's triangle indices. */
	private final ShortBuffer indexBuffer;

	/**
	 * Constructs a new radial mesh object.
	 * @param numPoints Number of segments around the center.
	 */
	public RadialMesh(final int numPoints)
	{
		// One segment would join its edge to itself. The vertex count 2 + 10 * numPoints must stay
		// within 65535 (numPoints up to 6553); beyond that the short cast loses high bits.
		if (numPoints < 2)
		{
			throw new IllegalArgumentException();
		}
		// Each vertex is 8 floats: position, unit normal and texture coordinate, with texture
		// coordinates always zero.
		final Vector vertex = new Vector();
		final Vector index = new Vector();

		// Add end caps
		addVertex(vertex, 0.0f, 0.0f, 0.2f);
		addNormal(vertex, 0.0f, 0.0f, 1.0f);
		addTexCoord(vertex, 0.0f, 0.0f);

		addVertex(vertex, 0.0f, 0.0f, -0.2f);
		addNormal(vertex, 0.0f, 0.0f, -1.0f);
		addTexCoord(vertex, 0.0f, 0.0f);

		// Vertices 0 and 1 are the cap centres. Segment i owns vertices 10i + 2 to 10i + 11,
		// tracing the profile from the inner front edge round the outer rim to the inner back
		// edge.
		for (int i = 0; i < numPoints; i++)
		{
			final float x = (float) Math.cos(i * 2 * Math.PI / numPoints);
			final float y = (float) Math.sin(i * 2 * Math.PI / numPoints);
			addVertex(vertex, 0.9f * x, 0.8f * y, 0.2f);
			addNormal(vertex, 0.0f, 0.0f, 1.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			addVertex(vertex, 1.0f * x, 0.9f * y, 0.3f);
			addNormal(vertex, -x, -y, 0.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			addVertex(vertex, 1.1f * x, 1.0f * y, 0.4f);
			addNormal(vertex, 0.0f, 0.0f, 1.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			addVertex(vertex, 1.7f * x, 1.7f * y, 0.4f);
			addNormal(vertex, 0.0f, 0.0f, 1.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			addVertex(vertex, 1.8f * x, 1.8f * y, 0.3f);
			addNormal(vertex, x, y, 0.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			addVertex(vertex, 1.8f * x, 1.8f * y, -0.3f);
			addNormal(vertex, x, y, 0.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			addVertex(vertex, 1.7f * x, 1.7f * y, -0.4f);
			addNormal(vertex, 0.0f, 0.0f, -1.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			addVertex(vertex, 1.1f * x, 1.0f * y, -0.4f);
			addNormal(vertex, 0.0f, 0.0f, -1.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			addVertex(vertex, 1.0f * x, 0.9f * y, -0.3f);
			addNormal(vertex, -x, -y, 0.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			addVertex(vertex, 0.9f * x, 0.8f * y, -0.2f);
			addNormal(vertex, 0.0f, 0.0f, -1.0f);
			addTexCoord(vertex, 0.0f, 0.0f);

			// Adding 2 skips the cap centres, so segment 3 starts at vertex 32.
			final int offset = i * 10;

			// Connect end caps
			index.add((short) 0);
			index.add((short) (offset + 2));
			index.add((short) (((i + 1) % numPoints) * 10 + 2));

			// The back cap lists its centre second, reversing the winding of the front cap so it
			// faces -z.
			index.add((short) (offset + 11));
			index.add((short) 1);
			index.add((short) (((i + 1) % numPoints) * 10 + 11));

			// Nine strips join the ten profile vertices to the next segment; the last profile
			// vertex is not joined back to the first.
			for (int j = 2; j < 11; j++)
			{
				addSideIndices(index, offset + j, numPoints);
			}
		}
		vertexBuffer = ByteBuffer.allocateDirect(vertex.size()
			* Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
			.asFloatBuffer();

		for (int i = 0; i < vertex.size(); i++)
		{
			vertexBuffer.put((Float) vertex.get(i));
		}
		indexBuffer = ByteBuffer.allocateDirect(index.size()
			* Short.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
			.asShortBuffer();

		for (int i = 0; i < index.size(); i++)
		{
			indexBuffer.put((Short) index.get(i));
		}
	}

	/**
	 * Adds texture coordinates to vector.
	 * @param vertex Vector to update.
	 * @param sCoord X-coordinate of the texture.
	 * @param tCoord Y-coordinate of the texture.
	 */
	private static void addTexCoord(final Vector vertex,
		final float sCoord, final float tCoord)
	{
		vertex.add(sCoord);
		vertex.add(tCoord);
	}

	/**
	 * Adds vertex to vector.
	 * @param vertex Vector to update.
	 * @param xPos X-coordinate of the vertex.
	 * @param yPos Y-coordinate of the vertex.
	 * @param zPos Z-coordinate of the vertex.
	 */
	private static void addVertex(final Vector vertex,
		final float xPos, final float yPos, final float zPos)
	{
		vertex.add(xPos);
		vertex.add(yPos);
		vertex.add(zPos);
	}

	/**
	 * Add normalized normal to vector.
	 * @param vertex Vector to update.
	 * @param xDir X-component of normal.
	 * @param yDir Y-component of normal.
	 * @param zDir Z-component of normal.
	 */
	private static void addNormal(final Vector vertex,
		final float xDir, final float yDir, final float zDir)
	{
		// A zero vector would give NaN components; every call here passes a non-zero direction.
		final float length = (float) Math.sqrt(xDir * xDir
			+ yDir * yDir + zDir * zDir);
		addVertex(vertex, xDir / length, yDir / length, zDir / length);
	}

	/**
	 * Adds two triangles to index connecting the ith and (i+1)th vertex to
	 * the matching vertices of the next segment.
	 * @param index Index vector to update.
	 * @param i Index of the first vertex to connect.
	 * @param numPoints Number of points.
	 */
	private static void addSideIndices(final Vector index,
		final int i, final int numPoints)
	{
		// Same profile vertex in the next segment (i + 10), wrapping to segment 0 after the last.
		// With numPoints 3, i = 22 gives 30 % 30 + 2 = 2.
		final int j = (i + 8) % (numPoints * 10) + 2;
		index.add((short) i);
		index.add((short) (i + 1));
		index.add((short) j);

		index.add((short) (i + 1));
		index.add((short) (j + 1));
		index.add((short) j);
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
