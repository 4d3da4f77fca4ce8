package com.obvora.geometry;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.obvora.framework.graphics.gl.AssetReader;
import com.obvora.render.gl.util.Framebuffer;

import java.io.IOException;
import java.util.Scanner;
import java.util.Vector;

/**
 * Manages the creation of a Shadow Map for performing Depth Map shadows
 * using a {@link Framebuffer} and two shader programs: one for generating
 * a depth map in a shadow map, and one for using that map to create shadows.
 *
 */
public class ShadowMap extends SceneGroup
{
	/** Whether shadow map is active. */
	private boolean enabled = false;

	/** Last known viewport width */
	private int viewWidth;

	/** Last known viewport height */
	private int viewHeight;

	/** Whether depth textures are available on this platform. */
	private boolean depthTextureSupported = false;

	/** Map listeners */
	private final Vector<ShadowListener> listeners = new Vector<>();

	/** Frame buffer for storing depth data */
	private Framebuffer framebuffer;

	/** Shader for drawing scene with shadows */
	private AssetReader drawProgram;

	/** Shader for drawing depth buffer */
	private AssetReader depthProgram;

	/** Attribute and uniform locations of the draw program, returned by
	 * {@link #beginDrawPass()}.
	 */
	private final int[] drawLocations = new int[11];

	/** Attribute and uniform locations of the depth program, returned by
	 * {@link #beginDepthPass()}.
	 */
	private final int[] depthLocations = new int[2];

	// Name of extension for depth texture
	private static final String GL_OES_depth_texture = "GL_OES_depth_texture";

	// Vertex shader source for depth map creation without GL_OES_depth_texture
	private final String depthRgbaVertexSource;

	// Fragment shader source for depth map creation without GL_OES_depth_texture
	private final String depthRgbaFragmentSource;

	// Vertex shader source for depth map creation using GL_OES_depth_texture
	private final String depthZVertexSource;

	// Fragment shader source for depth map creation using GL_OES_depth_texture
	private final String depthZFragmentSource;

	// Vertex shader source for drawing shadow.
	private final String drawVertexSource;

	// Fragment shader source for drawing shadow without GL_OES_depth_texture
	private final String drawRgbaFragmentSource;

	// Fragment shader source for drawing shadow using GL_OES_depth_texture
	private final String drawZFragmentSource;

	// Light source position
	public final float[] lightPosition = new float[4];

	// Depth renderbuffer handle, used when depth textures are unavailable
	private final int[] depthRenderbuffer = new int[1];

	// Current size of shadow map
	private int shadowSize;

	/**
	 * Constructs the map;
	 * @param context Current {@link Context}
	 * @throws IOException If shader assets couldn't be loaded.
	 */
	public ShadowMap(final Context context) throws IOException
	{
		// Read shaders from assets.
		depthRgbaVertexSource = AssetReader.readAsset(context, "gls/DepthRGBA.vs");
		depthRgbaFragmentSource = AssetReader.readAsset(context, "gls/DepthRGBA.fs");
		depthZVertexSource = AssetReader.readAsset(context, "gls/DepthZ.vs");
		depthZFragmentSource = AssetReader.readAsset(context, "gls/DepthZ.fs");
		drawVertexSource = AssetReader.readAsset(context, "gls/Draw.vs");
		drawRgbaFragmentSource = AssetReader.readAsset(context, "gls/DrawRGBA.fs");
		drawZFragmentSource = AssetReader.readAsset(context, "gls/DrawZ.fs");
	}

	/**
	 * Test for OpenGL extension.
	 * @param extensionName Extension name.
	 * @return True if extension is available.
	 */
	public static boolean supportsExtension(final String extensionName)
	{
		// Needs a current GL context on the calling thread. The extension string is a
		// space-separated list, so only whole tokens match; a name that is only the prefix of a
		// longer extension does not count.
		final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
		final Scanner scanner = new Scanner(extensions);

		try
		{
			while (scanner.hasNext())
			{
				if (scanner.next().equals(extensionName))
				{
					return true;
				}
			}
		}
		finally
		{
			scanner.close();
		}
		return false;
	}

	/**
	 * Determines proper size for shadow map framebuffer.
	 * @param viewWidth The viewport width.
	 * @param viewHeight The viewport height.
	 * @return The size of the shadow map framebuffer.
	 */
	public static int pickShadowSize(final int viewWidth, final int viewHeight)
	{
		// Viewports larger than 1024 on their longest side get a 2048 map, all others 1024. For
		// example, 1920x1080 gives 2048, while 800x480 and exactly 1024x1024 give 1024.
		return Math.max(viewWidth, viewHeight) > 1024 ? 2048 : 1024;
	}

	/**
	 * Computes step size for simple PCF sampling.
	 * @param viewWidth The viewport width.
	 * @param viewHeight The viewport height.
	 * @return The step size.
	 */
	public static float computeStepSize(final int viewWidth, final int viewHeight)
	{
		// Keeps the step at the same number of texels whatever the map size: 0.001 on a 2048 map
		// and 0.002 on a 1024 map, both 2.048 texels.
		return 1.0f / 1000.0f * (2048.0f / pickShadowSize(viewWidth, viewHeight));
	}

	/**
	 * Computes depth value bias. Bias is needed to avoid precision problems.
	 * @param viewWidth The viewport width.
	 * @param viewHeight The viewport height.
	 * @return The bias.
	 */
	public static float computeBias(final int viewWidth, final int viewHeight)
	{
		final int[] range = new int[2];
		final int[] precision = new int[1];
		// GLES20 fills the first array with the log2 range pair and the second with the precision
		// in bits.
		GLES20.glGetShaderPrecisionFormat(GLES20.GL_FRAGMENT_SHADER, GLES20.GL_HIGH_FLOAT, range, 0, precision, 0);

		// A precision of zero means high precision floats are unsupported in fragment shaders
		if (precision[0] == 0)
		{
			GLES20.glGetShaderPrecisionFormat(GLES20.GL_FRAGMENT_SHADER, GLES20.GL_MEDIUM_FLOAT, range, 0, precision, 0);
		}
		// Fewer than 10 bits of fragment float precision doubles the bias.
		final float precisionFactor = precision[0] < 10 ? 2.0f : 1.0f;
		final float baseBias = (supportsExtension(ShadowMap.GL_OES_depth_texture) ? 3.0f : 6.0f) / 1000.0f;
		// Scaled like the step size so it stays constant in texels. Depth texture, 2048 map and 10
		// or more bits gives 0.003. No depth texture, 1024 map and under 10 bits gives 2 * 2 *
		// 0.006 = 0.024.
		return precisionFactor * (2048.0f / pickShadowSize(viewWidth, viewHeight)) * baseBias;
	}

	/**
	 * Sets position of light source.
	 * @param x The x-position.
	 * @param y The y-position.
	 * @param z The z-position.
	 */
	public void setLightPosition(final float x, final float y, final float z)
	{
		lightPosition[0] = x;
		lightPosition[1] = y;
		lightPosition[2] = z;
		// A w of zero makes this a direction, so the transform in beginDrawPass ignores the
		// matrix's translation.
		lightPosition[3] = 0.0f;
	}

	/**
	 * Create or recreate the shadow map.
	 * @param viewWidth Viewport width.
	 * @param viewHeight Viewport height.
	 */
	public void resize(final int viewWidth, final int viewHeight)
	{
		// Step and bias depend on the map size and are baked into the draw shader as constants, so
		// any size change needs the programs rebuilt here.
		shadowSize = pickShadowSize(viewWidth, viewHeight);
		final float simpleStepSize = computeStepSize(viewWidth, viewHeight);
		final float simpleBias = computeBias(viewWidth, viewHeight);

		// Delete old programs (if any)
		if (drawProgram != null)
		{
			drawProgram.release();
			drawProgram = null;
		}

		if (depthProgram != null)
		{
			depthProgram.release();
			depthProgram = null;
		}

		// Delete the old framebuffer (if any); release does nothing once disable has run
		if (framebuffer != null)
		{
			framebuffer.release();
		}

		// Create framebuffer and programs
		if (supportsExtension(ShadowMap.GL_OES_depth_texture) == true)
		{
			// The Z shader pair goes with the GL_DEPTH_ATTACHMENT framebuffer and the RGBA pair
			// with the one below; beginDepthPass branches on depthTextureSupported the same way.
			depthTextureSupported = true;
			framebuffer = new Framebuffer(shadowSize, shadowSize,
					GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_DEPTH_ATTACHMENT);
			framebuffer.create();
			depthProgram = new AssetReader(depthZVertexSource, depthZFragmentSource);
			// The <STEP/> and <BIAS/> markers become constant declarations; the replacement text
			// has no semicolon, so the shader source must supply it.
			drawProgram = new AssetReader(drawVertexSource,
					drawZFragmentSource
					.replace("<STEP/>", "const float STEP = " + simpleStepSize)
					.replace("<BIAS/>", "const float BIAS = " + simpleBias));
		}
		else
		{
			depthTextureSupported = false;
			framebuffer = new Framebuffer(shadowSize, shadowSize, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
			framebuffer.create();

			// Add renderbuffer, in place of the one an earlier resize made
			if (depthRenderbuffer[0] != 0)
			{
				GLES20.glDeleteRenderbuffers(1, depthRenderbuffer, 0);
			}
			GLES20.glGenRenderbuffers(1, depthRenderbuffer, 0);
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthRenderbuffer[0]);
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, shadowSize, shadowSize);
			// This framebuffer is created without GL_DEPTH_ATTACHMENT, so a 16-bit depth
			// renderbuffer the size of the map is attached for depth testing. The framebuffer
			// stays bound afterwards.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthRenderbuffer[0]);

			depthProgram = new AssetReader(depthRgbaVertexSource, depthRgbaFragmentSource);
			drawProgram = new AssetReader(drawVertexSource,
					drawRgbaFragmentSource.replace("<STEP/>", "const float STEP = " + simpleStepSize)
					.replace("<BIAS/>", "const float BIAS = " + simpleBias));
		}
		// Locations are only valid after linking, so both compile calls, which link, must come
		// before the lookups below.
		drawProgram.compile();
		depthProgram.compile();

		// Gather program parameters
		drawLocations[0] = GLES20.glGetAttribLocation(drawProgram.getProgram(), "aPosition");
		drawLocations[1] = GLES20.glGetAttribLocation(drawProgram.getProgram(), "aNormal");
		drawLocations[2] = GLES20.glGetAttribLocation(drawProgram.getProgram(), "aTexture");
		drawLocations[3] = GLES20.glGetUniformLocation(drawProgram.getProgram(), "uModelViewMatrix");
		// The slot numbers are the contract with callers of beginDrawPass, for example 4
		// projection, 5 depth MVP and 6 normal matrix. Names absent from the shader give -1, and
		// GL ignores uploads to that location.
		drawLocations[6] = GLES20.glGetUniformLocation(drawProgram.getProgram(), "uNormalMatrix");
		drawLocations[4] = GLES20.glGetUniformLocation(drawProgram.getProgram(), "uProjectionMatrix");
		drawLocations[5] = GLES20.glGetUniformLocation(drawProgram.getProgram(), "uDepthMVPMatrix");
		drawLocations[7] = GLES20.glGetUniformLocation(drawProgram.getProgram(), "uLightPos");
		drawLocations[8] = GLES20.glGetUniformLocation(drawProgram.getProgram(), "uColor");
		drawLocations[9] = GLES20.glGetUniformLocation(drawProgram.getProgram(), "sTexture");
		drawLocations[10] = GLES20.glGetUniformLocation(drawProgram.getProgram(), "sDepth");

		depthLocations[0] = GLES20.glGetAttribLocation(depthProgram.getProgram(), "aPosition");
		depthLocations[1] = GLES20.glGetUniformLocation(depthProgram.getProgram(), "uMVPMatrix");

		// Stored before listeners run, so a listener added later receives the same sizes through
		// addListener.
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		for (ShadowListener listener: listeners)
		{
			listener.onResize(viewWidth, viewHeight);
		}
	}

	/**
	 * Adds shadow listener. If the shadow map is enabled, the listener is
	 * notified immediately.
	 * @param listener Listener to add.
	 */
	public void addListener(final ShadowListener listener)
	{
		listeners.add(listener);
		if (enabled == true)
		{
			// A listener added while enabled gets onEnable, then onResize with the last stored
			// sizes, which are 0 if resize has not run.
			listener.onEnable();
			listener.onResize(viewWidth, viewHeight);
		}
	}

	/**
	 * Removes shadow listener. If the shadow map is enabled, the listener is
	 * notified immediately that it is disabled.
	 * @param listener Listener to remove.
	 */
	public void removeListener(final ShadowListener listener)
	{
		// While enabled, onDisable is sent even if the listener was never registered. A listener
		// added twice is held twice, and remove drops only one copy.
		listeners.remove(listener);
		if (enabled == true)
		{
			listener.onDisable();
		}
	}

	/**
	 * Meshes and renderers are held as listeners, not as scene nodes; see
	 * {@link #addListener(ShadowListener)}.
	 * @param listener Listener to add.
	 */
	public void addChild(final ShadowListener listener)
	{
		addListener(listener);
	}

	/**
	 * See {@link #removeListener(ShadowListener)}.
	 * @param listener Listener to remove.
	 */
	public void removeChild(final ShadowListener listener)
	{
		removeListener(listener);
	}

	@Override
	/**
	 * Always returns <code>true</code>.
	 */
	public boolean isUpToDate()
	{
		return true;
	}

	/**
	 * Enables the shadow map. Notifies all listeners.
	 */
	public void enable()
	{
		// Enabling creates no GL objects; resize must have run since the last disable before
		// either pass starts.
		enabled = true;

		for (ShadowListener listener: listeners)
		{
			listener.onEnable();
		}
	}

	/**
	 * Disables the shadow map. Notifies all listeners.
	 * Deallocates all temporary storage.
	 */
	public void disable()
	{
		enabled = false;

		// Listeners hear of the disable before the GL objects are released.
		for (ShadowListener listener: listeners)
		{
			listener.onDisable();
		}
		framebuffer.release();

		if (drawProgram != null)
		{
			drawProgram.release();
			drawProgram = null;
		}

		if (depthProgram != null)
		{
			depthProgram.release();
			depthProgram = null;
		}

		// Zero means no renderbuffer, since glGenRenderbuffers never returns 0; only the path
		// without depth textures creates one.
		if (depthRenderbuffer[0] != 0)
		{
			GLES20.glDeleteRenderbuffers(1, depthRenderbuffer, 0);
			depthRenderbuffer[0] = 0;
		}
	}

	/**
	 * Starts depth pass. Updates all matrices.
	 * @return Program locations for use by depth map creation shader.
	 */
	public int[] beginDepthPass()
	{
		updateMatrices();
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClearDepthf(1.0f);
		// Renders at map resolution into the shadow framebuffer; beginDrawPass restores the
		// viewport size and the default framebuffer.
		GLES20.glViewport(0, 0, shadowSize, shadowSize);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
		if (depthTextureSupported == true)
		{
			// Only depth is written here, so colour writes are masked; beginDrawPass turns them
			// back on.
			GLES20.glColorMask(false, false, false, false);
			GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		}
		else
		{
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		}
		GLES20.glUseProgram(depthProgram.getProgram());
		return depthLocations;
	}

	/**
	 * Starts draw pass. Sets shaders to shadow map shader and clears frame buffer.
	 * @return Program locations for use by draw shader to update attributes.
	 */
	public int[] beginDrawPass()
	{
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// Must come before the clear, because glClear obeys the colour mask and the depth pass may
		// have left colour writes off.
		GLES20.glColorMask(true, true, true, true);

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// The map goes to texture unit 1 to match sDepth = 1 below. Unit 1 stays active on return,
		// so callers binding the sTexture image must select unit 0 first.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, framebuffer.getTexture().getTextureId());
		GLES20.glUseProgram(drawProgram.getProgram());
		// The first 16 floats of matrices feed uProjectionMatrix.
		GLES20.glUniformMatrix4fv(drawLocations[4], 1, false, matrices, 0);
		GLES20.glUniform1i(drawLocations[9], 0);
		GLES20.glUniform1i(drawLocations[10], 1);

		final float[] lightPositionEyeSpace = new float[4];
		// Floats 16 to 31 of matrices transform the light; only xyz of the result are sent.
		Matrix.multiplyMV(lightPositionEyeSpace, 0, matrices, 16, lightPosition, 0);
		GLES20.glUniform3fv(drawLocations[7], 1, lightPositionEyeSpace, 0);
		return drawLocations;
	}
}
