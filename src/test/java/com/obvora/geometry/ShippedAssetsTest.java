/*
 * Loads the shipped board and dice models and builds the shadow shader programs under Robolectric,
 * with a shadow GLES20 that records shader sources, joins them per program and logs every
 * attribute and uniform lookup. The mesh tests read the interleaved vertex buffers for counts,
 * bounds, unit normals and texture ranges. The shader test resizes the shadow map under two
 * extension strings, then checks each looked-up name against a declaration in that program's
 * source and counts framebuffer and renderbuffer deletions.
 */
package com.obvora.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** The models and shaders in src/main/assets, loaded the way the renderer loads them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShippedAssetsTest.RecordingGLES20.class)
public class ShippedAssetsTest {

	/** Stands in for the GPU: an extension string, and a record of sources and name lookups. */
	@Implements(GLES20.class)
	public static class RecordingGLES20 extends ShadowGLES20 {
		/**
		 * glGetString returns this for any name; the shader test sets it before each resize.
		 */
		static String extensions = "";
		static final Map<Integer, String> shaderSources = new HashMap<>();
		/**
		 * Each program maps to its attached shaders' sources joined in attach order, so one string
		 * holds both stages' declarations.
		 */
		static final Map<Integer, String> programSources = new HashMap<>();
		/**
		 * Each entry is {program, "attribute" or "uniform", name}, the parts of the declaration
		 * regex.
		 */
		static final List<Object[]> lookups = new ArrayList<>();
		static int renderbuffers, deletedFramebuffers, deletedRenderbuffers;

		@Implementation
		protected static String glGetString(int name) {
			return extensions;
		}

		@Implementation
		protected static void glShaderSource(int shader, String source) {
			shaderSources.put(shader, source);
		}

		@Implementation
		protected static void glAttachShader(int program, int shader) {
			programSources.merge(program, shaderSources.get(shader), String::concat);
		}

		@Implementation
		protected static void glGenRenderbuffers(int n, int[] ids, int offset) {
			// Ids count up from 1, so each generated renderbuffer gets a new nonzero id.
			ids[offset] = ++renderbuffers;
		}

		@Implementation
		protected static void glDeleteRenderbuffers(int n, int[] ids, int offset) {
			deletedRenderbuffers++;
		}

		@Implementation
		protected static void glDeleteFramebuffers(int n, int[] ids, int offset) {
			deletedFramebuffers++;
		}

		@Implementation
		protected static int glGetAttribLocation(int program, String name) {
			lookups.add(new Object[] {program, "attribute", name});
			// Every location is 0; only the recorded name matters to the test.
			return 0;
		}

		@Implementation
		protected static int glGetUniformLocation(int program, String name) {
			lookups.add(new Object[] {program, "uniform", name});
			return 0;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	private static float[] bounds(FloatBuffer vertices) {
		// Holds {minX, maxX, minY, maxY, minZ, maxZ}; the ±MAX starts let the first vertex set
		// every entry.
		float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
		// Each vertex is 8 floats: position xyz, normal xyz, then u and v.
		for (int i = 0; i < vertices.capacity(); i += 8) {
			for (int k = 0; k < 3; k++) {
				b[2 * k] = Math.min(b[2 * k], vertices.get(i + k));
				b[2 * k + 1] = Math.max(b[2 * k + 1], vertices.get(i + k));
			}
			// Squared normal length, compared to 1 within 1e-4.
			float n = vertices.get(i + 3) * vertices.get(i + 3) + vertices.get(i + 4) * vertices.get(i + 4) + vertices.get(i + 5) * vertices.get(i + 5);
			assertEquals("unit normal", 1f, n, 1e-4f);
			assertTrue("uv", vertices.get(i + 6) >= 0f && vertices.get(i + 6) <= 1f && vertices.get(i + 7) >= 0f && vertices.get(i + 7) <= 1f);
		}
		return b;
	}

	private static void assertIndices(ShortBuffer indices, int vertexCount, int triangles) {
		// A triangle list: three indices per triangle, each below the vertex count.
		assertEquals(3 * triangles, indices.capacity());
		for (int i = 0; i < indices.capacity(); i++) {
			assertTrue(indices.get(i) >= 0 && indices.get(i) < vertexCount);
		}
	}

	@Test
	public void boardModelLoads() throws Exception {
		BoardMesh board = new BoardMesh(context);
		FloatBuffer vertices = board.getVertices();
		assertEquals(136, vertices.capacity() / 8);
		assertIndices(board.getIndices(), 136, 216);
		// x -28..32, y -24..24, z from the bottom to the frame top at 2.8
		float[] b = bounds(vertices);
		float[] expected = {-28f, 32f, -24f, 24f, 0f, 2.8f};
		for (int k = 0; k < 6; k++) assertEquals(expected[k], b[k], 0f);
		// the checkers stand on the floor of the wells and trays at z 1
		for (int i = 2; i < vertices.capacity(); i += 8) {
			assertTrue(vertices.get(i) == 0f || vertices.get(i) == 1f || vertices.get(i) == 2.8f);
		}
	}

	@Test
	public void cubeModelLoads() throws Exception {
		CubeModel cube = new CubeModel(context);
		FloatBuffer vertices = cube.getVertices();
		// 12 flat triangles with their own vertices, the 24 corners of the chamfer shared
		assertEquals(36 + 24, vertices.capacity() / 8);
		assertIndices(cube.getIndices(), 60, 44);
		float[] b = bounds(vertices);
		// Even k is a minimum and odd k a maximum, so the cube spans exactly -1..1 on every axis.
		for (int k = 0; k < 6; k++) assertEquals(k % 2 == 0 ? -1f : 1f, b[k], 0f);
		// The +z face (die value 1) fills atlas cell (0,0).
		float maxU = 0f, maxV = 0f;
		for (int i = 0; i < vertices.capacity(); i += 8) {
			if (vertices.get(i + 2) == 1f) {
				maxU = Math.max(maxU, vertices.get(i + 6));
				maxV = Math.max(maxV, vertices.get(i + 7));
			}
		}
		// u and v on that face reach 1/3, one third of the texture each way.
		assertEquals(1f / 3f, maxU, 1e-5f);
		assertEquals(1f / 3f, maxV, 1e-5f);
	}

	@Test
	public void shaderProgramsBuild() throws Exception {
		ShadowMap map = new ShadowMap(context);
		ShadowRenderer renderer = new ShadowRenderer(context);
		map.addListener(renderer);
		map.enable();
		// Reset after enable so only deletions made by the resizes below are counted.
		RecordingGLES20.deletedFramebuffers = RecordingGLES20.deletedRenderbuffers = 0;
		for (String extensions : new String[] {"GL_OES_depth_texture", "GL_OES_packed_depth_stencil"}) {
			RecordingGLES20.extensions = extensions;
			RecordingGLES20.programSources.clear();
			RecordingGLES20.lookups.clear();
			map.resize(800, 480);
			// depth and draw programs of the map, the renderer's blend program
			assertEquals(3, RecordingGLES20.programSources.size());
			for (String source : RecordingGLES20.programSources.values()) {
				assertFalse(source, source.contains("/>"));
			}
			assertEquals(2, RecordingGLES20.programSources.values().stream()
					.filter(s -> s.contains("const float STEP = 0.002;") && s.contains("const float BIAS = ")).count());
			// every attribute and uniform the code looks up is declared under that name
			for (Object[] lookup : RecordingGLES20.lookups) {
				String source = RecordingGLES20.programSources.get(lookup[0]);
				// The pattern wants the keyword, one type word, then the name and a semicolon, so
				// a declaration with an extra word such as a precision qualifier would fail.
				assertTrue(lookup[2] + " in " + source, Pattern.compile("\\b" + lookup[1] + "\\s+\\w+\\s+" + lookup[2] + "\\s*;").matcher(source).find());
			}
			// Each resize rebuilds the three programs and makes 24 lookups in all.
			assertEquals(11 + 2 + 11, RecordingGLES20.lookups.size());
		}
		// each resize deletes the framebuffer and the depth renderbuffer of the one before
		assertEquals(1, RecordingGLES20.deletedFramebuffers);
		map.resize(480, 800);
		assertEquals(2, RecordingGLES20.deletedFramebuffers);
		// Three resizes have deleted two framebuffers but only one renderbuffer.
		assertEquals(1, RecordingGLES20.deletedRenderbuffers);
		// the simple program, built once on enable
		RecordingGLES20.programSources.clear();
		RecordingGLES20.lookups.clear();
		renderer.onEnable();
		// Sources were just cleared, so the only program recorded is the one onEnable built.
		String source = RecordingGLES20.programSources.values().iterator().next();
		for (Object[] lookup : RecordingGLES20.lookups) {
			assertTrue(lookup[2] + " in " + source, Pattern.compile("\\b" + lookup[1] + "\\s+\\w+\\s+" + lookup[2] + "\\s*;").matcher(source).find());
		}
		assertEquals(6, RecordingGLES20.lookups.size());
	}
}
