/*
 * Builds a cube mesh with rounded edges from an OBJ asset, for BufferedMesh to upload. The
 * constructor parses positions and triangle faces, then sorts each triangle. A triangle lying
 * wholly on a plane x, y or z = ±1 gets three new vertices, with an axis normal and UVs in its own
 * third-by-third cell of the texture. Any other triangle shares one vertex per OBJ position, with
 * a normal pointing out from an inner core.
 */
package com.obvora.geometry;

import android.content.Context;

import com.obvora.framework.graphics.gl.AssetReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

public class CubeModel extends BufferedMesh {
	
	private final FloatBuffer vertexBuffer;
	private final ShortBuffer indexBuffer;
	
	public CubeModel(final Context context) throws IOException {		
		final Vector obj_positions = new Vector<>();
		final Vector obj_normals = new Vector<>();
		final Vector obj_faces = new Vector<>();
		final HashMap vertex_indices = new HashMap<>();
		final Vector vertex_data = new Vector<>();
		final Vector index_data = new Vector<>();
		final String file = AssetReader.readAsset(context, "model/cube2x2.obj");
		final Scanner scanner = new Scanner(file);
		try {			
			while(scanner.hasNext()) {
				final String type = scanner.next();
				// Comment tokens drop the rest of their line; the final else skips unknown
				// keywords the same way.
				if(type.startsWith("#")) {
					scanner.nextLine();
				} else if(type.equals("v")) {
					obj_positions.add(new float[] {Float.parseFloat(scanner.next()), Float.parseFloat(scanner.next()), Float.parseFloat(scanner.next())});
					scanner.nextLine();
				} else if(type.equals("vn")) {
					obj_normals.add(new float[] {Float.parseFloat(scanner.next()), Float.parseFloat(scanner.next()), Float.parseFloat(scanner.next())});
					scanner.nextLine();
				} else if(type.equals("f")) {
					// Reads exactly three tokens, so an f line with more vertices keeps only its
					// first triangle. Each token needs a '/': the text before the first slash is
					// the position index and the text after the last slash is the normal index,
					// both made 0-based; for example, 5/2/3 gives {4, 2}.
					for(int i = 0; i < 3; i++) {
						final String face = scanner.next();
						obj_faces.add(new short[] {(short)(Short.parseShort(face.substring(0, face.indexOf('/'))) - 1), (short)(Short.parseShort(face.substring(face.lastIndexOf('/') + 1)) - 1)});
					}
					scanner.nextLine();
				} else {
					scanner.nextLine();
				}
			}
		} finally {
			scanner.close();
		}
		
		// obj_faces has three entries per triangle, so i steps by 3.
		for(int i = 0; i < obj_faces.size(); i += 3) {
			final short[] vertexIndices = new short[3];
			final float[][] positions = new float[3][];
			for(int j = 0; j < 3; j++) {
				vertexIndices[j] = ((short[])obj_faces.get(i + j))[0];
				positions[j] = (float[])obj_positions.get(vertexIndices[j]);
			}
			
			// Exact == matches only coordinates parsed as exactly 1.0 or -1.0, and a triangle
			// counts as flat only when all three of its vertices share that value.
			if(positions[0][2] == 1.0f && positions[1][2] == 1.0f && positions[2][2] == 1.0f) {
				for(int j = 0; j < 3; j++) {
					// The next index is vertex_data.size() / 8 because each vertex is 8 floats.
					// Flat vertices are never shared, so they keep their axis normal even where an
					// edge triangle uses the same position.
					index_data.add(Short.valueOf((short)(vertex_data.size() / 8)));
					// On +z, u comes from x and v from y, in the cell u 0..1/3, v 0..1/3; for
					// example, (-0.8, -0.8, 1) gives u 0 and v 0.333.
					appendFaceVertex(vertex_data, positions[j], 0, 1, 1.0f, 0.0f, 0.333333333f);
				}
			} else if(positions[0][2] == -1.0f && positions[1][2] == -1.0f && positions[2][2] == -1.0f) {
				for(int j = 0; j < 3; j++) {
					index_data.add(Short.valueOf((short)(vertex_data.size() / 8)));
					appendFaceVertex(vertex_data, positions[j], 1, 0, -1.0f, 0.666666667f, 0.666666667f);
				}
			} else if(positions[0][0] == 1.0f && positions[1][0] == 1.0f && positions[2][0] == 1.0f) {
				for(int j = 0; j < 3; j++) {
					index_data.add(Short.valueOf((short)(vertex_data.size() / 8)));
					appendFaceVertex(vertex_data, positions[j], 1, 2, 1.0f, 0.666666667f, 0.333333333f);
				}
			} else if(positions[0][0] == -1.0f && positions[1][0] == -1.0f && positions[2][0] == -1.0f) {
				for(int j = 0; j < 3; j++) {
					index_data.add(Short.valueOf((short)(vertex_data.size() / 8)));
					appendFaceVertex(vertex_data, positions[j], 2, 1, -1.0f, 0.0f, 0.666666667f);
				}
			} else if(positions[0][1] == 1.0f && positions[1][1] == 1.0f && positions[2][1] == 1.0f) {
				for(int j = 0; j < 3; j++) {
					index_data.add(Short.valueOf((short)(vertex_data.size() / 8)));
					appendFaceVertex(vertex_data, positions[j], 2, 0, 1.0f, 0.333333333f, 0.666666667f);
				}
			} else if(positions[0][1] == -1.0f && positions[1][1] == -1.0f && positions[2][1] == -1.0f) {
				for(int j = 0; j < 3; j++) {
					index_data.add(Short.valueOf((short)(vertex_data.size() / 8)));
					appendFaceVertex(vertex_data, positions[j], 0, 2, -1.0f, 0.333333333f, 0.333333333f);
				}
			} else {
				// rounded edge: shared vertices with normals pointing away from the inner core
				for(int j = 0; j < 3; j++) {
					// vertex_indices maps an OBJ position index to its output vertex, so edge
					// triangles that meet there share one vertex and one normal.
					Short vertexIndex = (Short)vertex_indices.get(vertexIndices[j]);
					if(vertexIndex == null) {
						vertexIndex = (short)(vertex_data.size() / 8);
						vertex_indices.put(vertexIndices[j], vertexIndex);
						final float[] offset = new float[3];
						for(int k = 0; k < 3; k++) {
							// Subtracts 0.8 from positive coordinates and adds it to negative
							// ones, then normalizes; for example, (1.0, 0.8, 0.8) gives (0.2, 0,
							// 0) and normal (1, 0, 0).
							offset[k] = positions[j][k] < 0.0f ? positions[j][k] + 0.8f : positions[j][k] - 0.8f;
						}
						final float offsetLength = (float)Math.sqrt(offset[0] * offset[0] + offset[1] * offset[1] + offset[2] * offset[2]);
						for(int k = 0; k < 3; k++) {
							offset[k] /= offsetLength;
						}

						for(int k = 0; k < 3; k++) vertex_data.add(Float.valueOf(positions[j][k]));
						for(int k = 0; k < 3; k++) vertex_data.add(Float.valueOf(offset[k]));
						vertex_data.add(Float.valueOf(0.0f));
						vertex_data.add(Float.valueOf(0.0f));
					}
					index_data.add(vertexIndex);
				}
			}
		}
		
		// Direct native-order buffers at 4 bytes per float; the puts leave the position at the end
		// for onEnable to rewind.
		vertexBuffer = ByteBuffer.allocateDirect(vertex_data.size() * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for(int i = 0; i < vertex_data.size(); i++) {
			vertexBuffer.put(((Float)vertex_data.get(i)).floatValue());
		}
		
		indexBuffer = ByteBuffer.allocateDirect(index_data.size() * Short.SIZE / 8).order(ByteOrder.nativeOrder()).asShortBuffer();
		for(int i = 0; i < index_data.size(); i++) {
			indexBuffer.put(((Short)index_data.get(i)).shortValue());
		}
	}
	
	/**
	 * Appends one 8-float vertex. The two axes must differ, so normalAxis is the remaining one; for
	 * example, 0 and 1 give 2. Coordinates in -0.8..0.8 map to 0..1/3 of the atlas and are offset
	 * by outU. V is flipped: with outV = 0.333, y = 0.8 gives v = 0.
	 */
	private void appendFaceVertex(final Vector outVertices, final float[] pos, final int uAxis, final int vAxis, final float normal, final float outU, final float outV) {
		final int normalAxis = 3 - (uAxis + vAxis);
		for(int i = 0; i < 3; i++) outVertices.add(Float.valueOf(pos[i]));
		for(int i = 0; i < 3; i++) outVertices.add(Float.valueOf(i == normalAxis ? normal : 0.0f));
		outVertices.add(Float.valueOf((pos[uAxis] / 1.6f + 0.5f) / 3.0f + outU));
		outVertices.add(Float.valueOf(outV - (pos[vAxis] / 1.6f + 0.5f) / 3.0f));
	}
	
	@Override
	public FloatBuffer getVertices() {
		return vertexBuffer;
	}
	
	@Override
	public ShortBuffer getIndices() {
		return indexBuffer;
	}
	
}
