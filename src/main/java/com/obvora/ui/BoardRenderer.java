/*
 * Draws a 3D backgammon board with OpenGL ES 2.0 and turns touches into board points and button
 * codes. The layout methods (updateCheckerPositions, updateDiceNodes, updateCubeNode and the two
 * label updaters) read BoardState and write transforms into SceneNode matrices. onDrawFrame then
 * draws those nodes in four passes: a shadow depth pass, a lit draw pass, a label-and-button pass
 * and a screen-space pass for the menu button. Any caller that sets needsLayout, directly or
 * through requestLayout, startDrag or cancelDrag, makes the next frame rebuild every placement
 * before drawing. Animations are queued on the shared AnimationDriver and are handed this
 * renderer. onSurfaceCreated uploads the textures, and onSurfaceChanged builds the camera and
 * light matrices that screenToBoard relies on.
 */
package com.obvora.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.obvora.backgammon.R;
import com.obvora.display.PlatformAdapter;
import com.obvora.display.Point2;
import com.obvora.display.Rect2;
import com.obvora.display.Size;
import com.obvora.display.Vector3;
import com.obvora.widget.AnimationDriver;
import com.obvora.engine.graphics.gl.Texture;
import com.obvora.geometry.ArrayMath;
import com.obvora.geometry.BoardMesh;
import com.obvora.geometry.CubeModel;
import com.obvora.geometry.QuadMesh;
import com.obvora.geometry.Quaternion;
import com.obvora.geometry.RadialMesh;
import com.obvora.geometry.SceneGroup;
import com.obvora.geometry.SceneNode;
import com.obvora.geometry.ShadowMap;
import com.obvora.geometry.ShadowRenderer;
import com.obvora.geometry.TextMesh;
import com.obvora.geometry.Vec3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BoardRenderer {

	static final Vec3 cameraEye = new Vec3(0f, 4f, 8f);

	// rotation that turns each die face (1 to 6) upwards
	static final Quaternion[] faceRotations = {
		Quaternion.identity(),
		Quaternion.fromAxisAngle((float) Math.toRadians(90), new Vec3(1, 0, 0)),
		Quaternion.fromAxisAngle((float) Math.toRadians(90), new Vec3(0, 1, 0)).multiply(Quaternion.fromAxisAngle((float) Math.toRadians(90), new Vec3(0, 0, 1))),
		Quaternion.fromAxisAngle((float) Math.toRadians(-90), new Vec3(0, 1, 0)),
		Quaternion.fromAxisAngle((float) Math.toRadians(-90), new Vec3(1, 0, 0)).multiply(Quaternion.fromAxisAngle((float) Math.toRadians(-90), new Vec3(0, 0, 1))),
		Quaternion.fromAxisAngle((float) Math.toRadians(180), new Vec3(1, 0, 0)).multiply(Quaternion.fromAxisAngle((float) Math.toRadians(-90), new Vec3(0, 0, 1))),
	};

	static final Vec3 trayOffset = new Vec3(0f, -12f, 4f);
	static final Vec3 lookTarget = new Vec3(0f, 0f, 5f);

	// a dice throw has two phases; the second is sqrt(2) times as long as the first
	// and both together add up to 1
	private static final float shortPhaseRatio = 1 / ((float) Math.sqrt(2) + 1);
	/**
	 * Example: shortPhaseRatio = 1 / (1.4142 + 1) ≈ 0.4142 and longPhaseRatio ≈ 0.5858, so the two
	 * sum to 1. With animateRoll's 500 ms base and the long casts truncating, the phases last 207
	 * ms and 292 ms.
	 */
	private static final float longPhaseRatio = shortPhaseRatio * (float) Math.sqrt(2);
	private static final float inverseLongPhaseRatio = 1 / longPhaseRatio;

	static final float perspectiveDistance = 3.846154f - inverseLongPhaseRatio;

	static final Random random = new Random();

	/**
	 * Holds the DelayedStartTask posted by setShowTotalsWithTimeout, or null when no timeout was
	 * asked for.
	 */
	Runnable pendingCallback;

	private int layoutState;

	public int gameVariant;

	/**
	 * Starting orientation handed to the cube's SpinRotateAnimation by updateCubeSpin. It is
	 * either a face preset or a 60-degree tilt for multiplier 1.
	 */
	Quaternion currentRotation;

	// spinning doubling cube
	SpinRotateAnimation cubeSpinAnimation;

	// turns button 7 while a resignation waits for its answer
	private CenterRotateAnimation resignSpin;

	/**
	 * One of buttonNodes chosen by selectButton, or null. onDrawFrame draws the matching button at
	 * full opacity instead of its buttonAlpha.
	 */
	private SceneNode selectedButton;

	/**
	 * The PulseAnimation made by startButtonPulse. clearButtonPulse only drops this reference and
	 * does not cancel the animation.
	 */
	Animation buttonPulse;

	// moves the held checker smoothly from one point to another
	private CurveMoveAnimation pieceMoveAnimation;

	/**
	 * Set by updateCheckerPositions to the topmost checker node on its excludePoint. animateMove
	 * and animateDrop pass it to BezierPathAnimation as the hit checker to move.
	 */
	private SceneNode hoverNode;

	// metrics for point placement
	public Rect2 boardRect;
	public Rect2 lowerLeftRect;
	public Rect2 centerBarRect;
	public Rect2 lowerRightRect;
	public Rect2 rightBarRect;
	public Rect2 upperLeftRect;
	public Rect2 upperRightRect;
	public Rect2 bearOffRect;
	public Rect2 diceRect;

	/**
	 * Board point (-1..26) stored by setSelectedPoint in phases 7 to 9. onDrawFrame draws the
	 * count label on this point at alpha 1 and the others at 0.5.
	 */
	private int selectedPoint;

	/**
	 * Set true by dragTo once a drag moves the held checker. While idleTask is set and this is
	 * false, onDrawFrame scales the held checker to nothing, which is how the blink is drawn.
	 */
	boolean dragActive;

	/**
	 * Degrees about the x axis applied to the held checker in onDrawFrame. Every method that
	 * places or drags the cursor resets it to 0.
	 */
	float rotationAngle;

	/**
	 * Per-player text meshes: the score or bonus, the pip count, and two fixed "." markers whose
	 * brightness shows which mode showTotals selects. Each mesh is drawn with the node of the same
	 * index in the arrays below.
	 */
	private final TextMesh counterLabels[] = new TextMesh[2];
	private final TextMesh pipLabels[] = new TextMesh[2];
	private final TextMesh markerLabels[] = new TextMesh[2];
	private final SceneNode counterNodes[] = new SceneNode[2];
	private final SceneNode pipNodes[] = new SceneNode[2];
	private final SceneNode markerNodes[] = new SceneNode[2];

	/**
	 * Screen-space model matrix for button 4. It is built once in the constructor and used only in
	 * the last pass of onDrawFrame.
	 */
	final float[] menuButtonMatrix = new float[16];
	final float[] auxMatrix = new float[16];

	// current rotation of each die
	final Quaternion dieRotations[] = new Quaternion[2];
	/**
	 * The two die nodes created in the constructor. These same objects move between spareNodes and
	 * the per-colour dice lists.
	 */
	final SceneNode diceNodes[] = new SceneNode[2];
	// height of each die being rolled
	final float diceHeights[] = new float[2];
	// animation of each die being rolled
	final Animation spinAnimations[] = new Animation[2];

	/**
	 * Kept within 0..1 by setZoom.
	 */
	private float zoomLevel = 1;

	final GameView glView;
	final BoardState gameState;
	private final PlatformAdapter app;
	protected final AnimationDriver animator;
	private final Size viewportSize;

	private boolean inputEnabled;

	/**
	 * Board-space position of the held checker and of the key cursor. Its z is 5.8 while lifted,
	 * the same height dragTo intersects.
	 */
	final Vector3 cursorPoint;

	// set while the player may drag the picked checker
	Runnable idleTask;

	/**
	 * Scratch objects reused by the layout and label code so it does not allocate per frame. Their
	 * contents hold only until the next call that fills them.
	 */
	private final Move scratchMove;
	private final MoveList scratchMoveList;
	private final Vector3 scratchPoint;
	private final CellGrid stackBuffer;

	// the key cursor over the selected point; GameView turns it on while keys are used
	boolean showCursorNode;
	private boolean interactedFlag;

	/**
	 * Checked at the top of onDrawFrame. It starts true so the first frame places every node from
	 * the game state.
	 */
	boolean needsLayout;

	// whether the score labels show the match score or the bonus
	boolean showTotals;

	/**
	 * Built from bitmaps in the constructor. Each is loaded in onSurfaceCreated and released in
	 * releaseTextures.
	 */
	private final Texture boardTexture;
	private final Texture diceWhiteTexture;
	private final Texture diceBlackTexture;
	private final Texture doubleWhiteTexture;
	private final Texture doubleBlackTexture;
	private final Texture digitsTexture;
	private final Texture buttonsTexture;

	/**
	 * Root of the 3D scene. onSurfaceChanged stores the projection at matrices offset 0, the
	 * camera view at 16 and the light view-projection at 32.
	 */
	private final ShadowMap scene;
	private final ShadowRenderer uiRenderer;
	private final BoardMesh boardMesh;
	/**
	 * Parent of every SceneNode. The board mesh draws with this node's matrix directly.
	 */
	private final SceneGroup pieceRoot;
	private final RadialMesh checkerMesh;
	/**
	 * Side-0 checkers go in the bottom list and are drawn light (0.9); side-1 checkers go in the
	 * top list and are drawn dark (0.1). The constructor gives each list 15 nodes.
	 */
	private final ArrayList<SceneNode> bottomCheckerNodes;
	private final ArrayList<SceneNode> topCheckerNodes;
	private final CubeModel cubeModel;
	/**
	 * Pool of die nodes not currently shown. Only nodes moved into whiteDiceNodes or
	 * blackDiceNodes are drawn, each with its owner's dice texture.
	 */
	private final ArrayList<SceneNode> spareNodes;
	private final ArrayList<SceneNode> whiteDiceNodes;
	private final ArrayList<SceneNode> blackDiceNodes;
	/**
	 * The cube lists hold cubeNode at most once because every writer clears both lists first. The
	 * list it is in picks the doubling texture, and leaving both empty hides the cube.
	 */
	final ArrayList<SceneNode> whiteCubeNodes;
	final ArrayList<SceneNode> blackCubeNodes;

	// doubling cube
	final SceneNode cubeNode;

	/**
	 * Key cursor, drawn as a checker in the current player's colour at cursorPoint while
	 * showCursorNode is set.
	 */
	private final SceneNode cursorNode;
	/**
	 * Labels made by updateCountLabels. Entry i is drawn with countNodes[i], and countPoints[i]
	 * records the board point it labels.
	 */
	private final ArrayList<TextMesh> countTexts;
	private final SceneNode countNodes[];
	private int countPoints[];

	/**
	 * The four button arrays share one index per button (0..7). Alpha is 0.5 when shown and 0 when
	 * hidden, a null mesh is skipped when drawing, and the per-button alpha is overridden when the
	 * button is selected.
	 */
	final float buttonAlpha[];
	final boolean buttonVisible[];
	private final QuadMesh buttonMeshes[];
	final SceneNode buttonNodes[];
	/**
	 * Three alternative meshes for button 6; updateButtonStates picks one by opponentType.
	 */
	private final QuadMesh modeButtonMeshes[];

	/**
	 * Loads the bitmaps and builds the whole scene graph once. Texture.load is called only from
	 * onSurfaceCreated, and the starting checker positions set here are replaced by the first
	 * frame, since needsLayout is true.
	 */
	public BoardRenderer(GameView glView, BoardState gameState, PlatformAdapter app, Bitmap bitmap, AnimationDriver animator) throws IOException {
		this.glView = glView;
		this.gameState = gameState;
		this.app = app;
		this.animator = animator;
		viewportSize = new Size(0, 0);
		inputEnabled = true;
		cursorPoint = new Vector3();
		idleTask = null;
		scratchMove = new Move(0, 0, 0, false);
		scratchMoveList = new MoveList(4);
		scratchPoint = new Vector3();
		stackBuffer = new CellGrid(5);
		showCursorNode = false;
		interactedFlag = false;
		// Runs before the surface has a size, so it reads whatever size the view has now;
		// onSurfaceChanged runs it again with the real size.
		initRects();
		needsLayout = true;
		showTotals = true;

		Resources resources = this.app.activity.getResources();
		Activity activity = this.app.activity;
		boardTexture = new Texture(this.app.loadBitmap(resources, R.raw.board2048x2048_2), GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		diceWhiteTexture = new Texture(this.app.loadBitmap(resources, R.raw.dice_w_512x512), GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		diceBlackTexture = new Texture(this.app.loadBitmap(resources, R.raw.dice_b_512x512), GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		doubleWhiteTexture = new Texture(this.app.loadBitmap(resources, R.raw.double_w_512x512), GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		doubleBlackTexture = new Texture(this.app.loadBitmap(resources, R.raw.double_b_512x512), GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		digitsTexture = new Texture(this.app.loadBitmap(resources, R.raw.digits512x512), GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		buttonsTexture = new Texture(this.app.loadBitmap(resources, R.raw.buttons512x512), GLES20.GL_LINEAR, GLES20.GL_LINEAR);

		scene = new ShadowMap(activity);
		// The light position also feeds the light look-at matrix that onSurfaceChanged builds.
		scene.setLightPosition(-40.0f, 50.0f, 100.0f);
		uiRenderer = new ShadowRenderer(activity);
		scene.addChild(uiRenderer);
		boardMesh = new BoardMesh(activity);
		scene.addChild(boardMesh);
		pieceRoot = new SceneGroup();
		scene.addChild(pieceRoot);
		checkerMesh = new RadialMesh(32);
		scene.addChild(checkerMesh);
		bottomCheckerNodes = new ArrayList<>();
		topCheckerNodes = new ArrayList<>();
		cubeModel = new CubeModel(activity);
		scene.addChild(cubeModel);
		spareNodes = new ArrayList<>();
		whiteDiceNodes = new ArrayList<>();
		blackDiceNodes = new ArrayList<>();
		whiteCubeNodes = new ArrayList<>();
		blackCubeNodes = new ArrayList<>();

		// Example: the first call places 5 bottom checkers at x 4, starting at y -20.2 and
		// stepping 3.6, so they sit at -20.2, -16.6, -13.0, -9.4 and -5.8. The eight calls give 15
		// checkers per side.
		addCheckerColumn(bottomCheckerNodes, 4.0f, -20.2f, 3.6f, 5);
		addCheckerColumn(topCheckerNodes, 4.0f, 20.2f, -3.6f, 5);
		addCheckerColumn(bottomCheckerNodes, -8.0f, -20.2f, 3.6f, 3);
		addCheckerColumn(topCheckerNodes, -8.0f, 20.2f, -3.6f, 3);
		addCheckerColumn(bottomCheckerNodes, 24.0f, 20.2f, -3.6f, 2);
		addCheckerColumn(topCheckerNodes, 24.0f, -20.2f, 3.6f, 2);
		addCheckerColumn(bottomCheckerNodes, -24.0f, 20.2f, -3.6f, 5);
		addCheckerColumn(topCheckerNodes, -24.0f, -20.2f, 3.6f, 5);

		// The two spare nodes serve the dice; updateDiceNodes moves them between spareNodes and
		// the per-colour lists.
		for (int i = 0; i < 2; i++) {
			SceneNode node = new SceneNode();
			pieceRoot.addChild(node);
			spareNodes.add(node);
			diceNodes[i] = node;
		}
		cubeNode = new SceneNode();
		pieceRoot.addChild(cubeNode);
		cursorNode = new SceneNode();
		pieceRoot.addChild(cursorNode);

		countTexts = new ArrayList<>();
		// Five label slots: slot 0 for the picked point, then distinct destinations, then the
		// source of the last played move.
		countNodes = new SceneNode[5];
		countPoints = new int[5];
		for (int i = 0; i < countNodes.length; i++) {
			SceneNode node = new SceneNode();
			countNodes[i] = node;
			pieceRoot.addChild(node);
		}
		for (int i = 0; i < counterNodes.length; i++) {
			SceneNode node = new SceneNode();
			counterNodes[i] = node;
			pieceRoot.addChild(node);
			SceneNode pipNode = new SceneNode();
			pipNodes[i] = pipNode;
			pieceRoot.addChild(pipNode);
		}
		for (int i = 0; i < markerNodes.length; i++) {
			SceneNode node = new SceneNode();
			markerNodes[i] = node;
			pieceRoot.addChild(node);
			markerLabels[i] = new TextMesh(".");
			scene.addChild(markerLabels[i]);
			Matrix.setIdentityM(node.matrices, 0);
			// Marker 0 sits at x -14.75 and marker 1 at -13.25, both at y -3.3 just above z 1.01.
			// The final translate centres each by half its text width, measured in glyph units
			// after the scale of 4.
			Matrix.translateM(node.matrices, 0, -14.75f + 1.5f * i, -3.3f, 1.01f);
			Matrix.scaleM(node.matrices, 0, 4.0f, 4.0f, 1.0f);
			Matrix.translateM(node.matrices, 0, -markerLabels[i].getWidth() / 2.0f, 0.0f, 0.0f);
		}

		buttonAlpha = new float[8];
		buttonVisible = new boolean[8];
		buttonMeshes = new QuadMesh[8];
		buttonNodes = new SceneNode[8];
		for (int i = 0; i < buttonNodes.length; i++) {
			buttonNodes[i] = new SceneNode();
			pieceRoot.addChild(buttonNodes[i]);
			// Every button starts at half alpha, but only button 4 is marked visible below.
			buttonAlpha[i] = 0.5f;
		}
		buttonMeshes[0] = new QuadMesh(3, 2, 0);
		scene.addChild(buttonMeshes[0]);
		setButtonScale(0, 2.3f);
		// Button 1 shares button 0's mesh. setButtonScale gives button 0 a negative x scale, so it
		// shows the same image mirrored.
		buttonMeshes[1] = buttonMeshes[0];
		setButtonScale(1, 2.3f);
		buttonMeshes[2] = new QuadMesh(3, 1, 1);
		scene.addChild(buttonMeshes[2]);
		setButtonScale(2, 2.3f);
		buttonMeshes[3] = new QuadMesh(3, 1, 0);
		scene.addChild(buttonMeshes[3]);
		setButtonScale(3, 2.3f);
		buttonMeshes[4] = new QuadMesh(3, 2, 1);
		scene.addChild(buttonMeshes[4]);
		// the menu button is drawn in screen coordinates
		float halfSize = this.app.iconSize.width / 2;
		// menuButtonMatrix maps the unit quad to pixels. It centres the quad at cellSpacing plus half
		// the icon size and scales it by half the icon size, with y negated because screen y grows
		// downward. Example: a 96-pixel icon at spacing (10, 10) is centred at (58, 58) and
		// reaches 48 pixels each way.
		Matrix.setIdentityM(menuButtonMatrix, 0);
		Matrix.translateM(menuButtonMatrix, 0, app.cellSpacing.width + halfSize, app.cellSpacing.height + halfSize, 0.0f);
		Matrix.scaleM(menuButtonMatrix, 0, halfSize, -halfSize, 1.0f);
		buttonVisible[4] = true;
		buttonMeshes[5] = new QuadMesh(3, 2, 2);
		scene.addChild(buttonMeshes[5]);
		setButtonScale(5, 2.3f);
		// updateButtonStates picks button 6's mesh from this array by opponentType, so opponentType
		// must be 0..2. Until then buttonMeshes[6] is null and the draw loop skips it.
		modeButtonMeshes = new QuadMesh[3];
		modeButtonMeshes[0] = new QuadMesh(3, 0, 2);
		modeButtonMeshes[1] = new QuadMesh(3, 0, 1);
		modeButtonMeshes[2] = new QuadMesh(3, 0, 0);
		for (int i = 0; i < modeButtonMeshes.length; i++) {
			scene.addChild(modeButtonMeshes[i]);
		}
		setButtonScale(6, 2.3f);
		buttonMeshes[7] = new QuadMesh(3, 1, 2);
		scene.addChild(buttonMeshes[7]);
		setButtonScale(7, 2.3f);
	}

	private void initRects() {
		viewportSize.width = getSurfaceWidth();
		viewportSize.height = getSurfaceHeight();

		layoutState = 1;

		// Rect2 keeps the width and the height, not the far edges. Because the board y axis
		// points up, the far edges are left + width and top - height. lowerLeftRect spans x
		// -26..-2 and y 22..-22, and the other rects chain from it: the centre bar starts at -2,
		// the lower-right area at 2 and the right bar at 27.
		boardRect = new Rect2(-30, 24, 60, 48);
		lowerLeftRect = new Rect2(-26, 22, 24, 44);
		centerBarRect = new Rect2(lowerLeftRect.left + lowerLeftRect.width, lowerLeftRect.top, 4, 44);
		lowerRightRect = new Rect2(centerBarRect.left + centerBarRect.width, lowerLeftRect.top, 24, 44);
		rightBarRect = new Rect2(lowerRightRect.left + lowerRightRect.width + 1, lowerLeftRect.top, 4, 44);
		upperLeftRect = new Rect2(-26, 25, 24, 50);
		upperRightRect = new Rect2(centerBarRect.left + centerBarRect.width, 25, 24, 50);
		bearOffRect = new Rect2(lowerRightRect.left + lowerRightRect.width, 25, 10, 50);
		// diceRect spans x 4..24 and y 8..-8, which encloses both die centres from
		// computeDieCenter, (11, 0) and (17, 0).
		diceRect = new Rect2(lowerRightRect.left + 2, 8, 20, 16);
	}

	/**
	 * Rebuilds each player's score or bonus label and pip-count label, and positions them on their
	 * nodes. It reads showTotals, the players' records and the goal.
	 */
	private void updateLabels() {
		float fontScale;
		PlayerRecord record;
		float playerDirection;
		String scoreText;

		for (int i = 0; i < 2; i++) {
			record = gameState.getPlayer(i);
			playerDirection = i == 0 ? 1.0f : -1.0f;
			if (showTotals) {
				// showTotals gives text such as "3/7" (score over goal). Otherwise the label shows
				// the bonus when it is above zero, and empty text when it is not.
				scoreText = record.score + "/" + gameState.getGoal();
			} else if (record.bonus > 0) {
				scoreText = String.valueOf(record.bonus);
			} else {
				scoreText = "";
			}
			if (counterLabels[i] == null || !counterLabels[i].equals(scoreText)) {
				if (counterLabels[i] != null) {
					scene.removeChild(counterLabels[i]);
				}
				counterLabels[i] = new TextMesh(scoreText);
				scene.addChild(counterLabels[i]);
				Matrix.setIdentityM(counterNodes[i].matrices, 0);
				// Player 0's score sits at y -0.5 and player 1's at 2.3, both at x -14, scaled by
				// 2 and then centred by half the text width.
				Matrix.translateM(counterNodes[i].matrices, 0, -14.0f, -0.5f + 2.8f * i, 1.01f);
				fontScale = 2f;
				Matrix.scaleM(counterNodes[i].matrices, 0, fontScale, fontScale, fontScale);
				Matrix.translateM(counterNodes[i].matrices, 0, -counterLabels[i].getWidth() / 2f, -0.5f, 0);
				counterNodes[i].invalidate();
			}

			String pipText = String.valueOf(gameState.getPipCount(i));
			if (pipLabels[i] == null || !pipLabels[i].equals(pipText)) {
				if (pipLabels[i] != null) {
					scene.removeChild(pipLabels[i]);
				}
				pipLabels[i] = new TextMesh(pipText);
				scene.addChild(pipLabels[i]);
				Matrix.setIdentityM(pipNodes[i].matrices, 0);
				// playerDirection puts player 0's pip count at y -6.5 and player 1's at +6.5, both
				// at x 29, the centre of the right bar.
				Matrix.translateM(pipNodes[i].matrices, 0, 29f, playerDirection * -6.5f, 2.81f);
				fontScale = 1.6f;
				Matrix.scaleM(pipNodes[i].matrices, 0, fontScale, fontScale, fontScale);
				Matrix.translateM(pipNodes[i].matrices, 0, -pipLabels[i].getWidth() / 2f, -0.5f, 0);
				pipNodes[i].invalidate();
			}
		}
	}

	/**
	 * Rebuilds the pip labels shown while a human player (type 0) holds a checker in phase 8. They
	 * are "0" on the picked point, the summed pips on each distinct destination, and the last
	 * played move's pips on its source.
	 */
	private void updateCountLabels() {
		int phase;
		MoveList moves;
		int totalPips;
		float y;

		// remove all old count labels from the scene
		while (countTexts.size() > 0) {
			TextMesh mesh = countTexts.get(0);
			countTexts.remove(mesh);
			scene.removeChild(mesh);
		}

		phase = gameState.getPhase();
		if (phase == 8 && gameState.getCurrentPlayer().type == 0) {
			int startPoint;

			// pick the list of moves to label
			switch (phase) {
			case 7:
				gameState.generateMoves(selectedPoint, scratchMoveList);
				moves = scratchMoveList;
				startPoint = selectedPoint;
				break;
			case 8:
				moves = gameState.getCandidateMoves();
				startPoint = gameState.getPickedPoint();
				break;
			default:
				return;
			}

			layoutPointArea(startPoint, 0, 1, scratchPoint);
			// labels of upper points go below the board edge, lower ones above
			y = mapPointIndex(startPoint) > 12 ? lowerLeftRect.top - lowerLeftRect.height - 1.0f : lowerLeftRect.top + 1.0f;
			countPoints[0] = startPoint;
			TextMesh mesh = new TextMesh("0");
			countTexts.add(mesh);
			scene.addChild(mesh);
			SceneNode node = countNodes[0];
			Matrix.setIdentityM(node.matrices, 0);
			Matrix.translateM(node.matrices, 0, scratchPoint.x, y, 2.801f);
			Matrix.scaleM(node.matrices, 0, 1.4f, 1.4f, 1.4f);
			Matrix.translateM(node.matrices, 0, -mesh.getWidth() / 2f, -0.5f, 0);
			node.invalidate();

			int countSlot = 1;
			for (int i = 0; i < moves.size(); i++) {
				moves.getMove(i, scratchMove);
				layoutPointArea(scratchMove.to, 0, 1, scratchPoint);
				y = mapPointIndex(scratchMove.to) > 12 ? lowerLeftRect.top - lowerLeftRect.height - 1.0f : lowerLeftRect.top + 1.0f;
				countPoints[countSlot] = scratchMove.to;
				boolean pointDuplicate = false;
				// A destination reached by several candidates keeps only its first label.
				// countSlot advances only for new points, so countNodes stays aligned with
				// countTexts.
				for (int j = 1; j < countSlot; j++) {
					if (countPoints[j] == countPoints[countSlot]) {
						pointDuplicate = true;
						break;
					}
				}
				if (!pointDuplicate) {
					// sum the pips of the chained moves
					totalPips = scratchMove.pips;
					// order indexes the next move of the chain in the same list, and -1 ends the
					// chain. Example: a 3 chained to a 5 labels its destination 8.
					while (scratchMove.order != -1) {
						moves.getMove(scratchMove.order, scratchMove);
						totalPips += scratchMove.pips;
					}

					String text = String.valueOf(totalPips);
					mesh = new TextMesh(text);
					countTexts.add(mesh);
					scene.addChild(mesh);
					node = countNodes[countSlot];
					Matrix.setIdentityM(node.matrices, 0);
					Matrix.translateM(node.matrices, 0, scratchPoint.x, y, 2.801f);
					Matrix.scaleM(node.matrices, 0, 1.4f, 1.4f, 1.4f);
					Matrix.translateM(node.matrices, 0, -mesh.getWidth() / 2f, -0.5f, 0);
					node.invalidate();
					countSlot++;
				}
			}

			// label the point the last played move came from
			moves = gameState.getPlayedMoves();
			if (moves.size() > 0) {
				moves.peekLast(scratchMove);
				// Only when the last played move landed on the picked point does its source point
				// get a label, showing that move's own pips.
				if (scratchMove.to == startPoint) {
					layoutPointArea(scratchMove.from, 0, 1, scratchPoint);
					y = mapPointIndex(scratchMove.from) > 12 ? lowerLeftRect.top - lowerLeftRect.height - 1.0f : lowerLeftRect.top + 1.0f;
					countPoints[countSlot] = scratchMove.from;
					String text = String.valueOf(scratchMove.pips);
					mesh = new TextMesh(text);
					countTexts.add(mesh);
					scene.addChild(mesh);
					node = countNodes[countSlot];
					Matrix.setIdentityM(node.matrices, 0);
					Matrix.translateM(node.matrices, 0, scratchPoint.x, y, 2.801f);
					Matrix.scaleM(node.matrices, 0, 1.4f, 1.4f, 1.4f);
					Matrix.translateM(node.matrices, 0, -mesh.getWidth() / 2f, -0.5f, 0);
					node.invalidate();
					countSlot++;
				}
			}
		}
	}

	/**
	 * Die 0 is centred at x 2 + 24*3/8 = 11 and die 1 at 2 + 24*5/8 = 17, both at y 22 - 44/2 = 0,
	 * the middle of the right half.
	 */
	void computeDieCenter(int index, PointF center) {
		if (index == 0) {
			center.x = lowerRightRect.left + lowerRightRect.width * 3 / 8;
			center.y = lowerRightRect.top - lowerRightRect.height / 2;
		} else {
			center.x = lowerRightRect.left + lowerRightRect.width * 5 / 8;
			center.y = lowerRightRect.top - lowerRightRect.height / 2;
		}
	}

	/**
	 * Outside phase 8 the result is the slot of the top checker (index count-1); in phase 8 it is
	 * the next free slot above it. Example: with 3 checkers, slot 2 versus slot 3.
	 */
	void layoutStack(int point, Vector3 result) {
		int count;

		IntStack stack = gameState.getPoints().getPoint(point);

		if (gameState.getPhase() == 8) {
			count = stack.count();
		} else {
			count = stack.count() - 1;
		}
		layoutPointArea(point, count, count + 1, result);
	}

	private void animateButtonAt(int buttonId, boolean visible, long startTime) {
		animateButtonFor(buttonId, visible, startTime, 150);
	}

	/**
	 * If the button is already in the requested state, the alpha is set at once (0.5 or 0) with no
	 * animation. Otherwise a SlideFlagAnimation is queued that decelerates when showing and
	 * accelerates when hiding; the animator is not started here.
	 */
	private void animateButtonFor(int buttonId, boolean visible, long startTime, int duration) {
		if (buttonVisible[buttonId] == visible) {
			buttonAlpha[buttonId] = visible ? 0.5f : 0;
		} else {
			SlideFlagAnimation anim = new SlideFlagAnimation(this, buttonId, visible);
			anim.setStartTime(startTime);
			anim.setDuration(duration);
			anim.setInterpolator(visible ? new DecelerateInterpolator() : new AccelerateInterpolator());
			animator.addAnimation(anim);
		}
	}

	/**
	 * Adds pieceCount nodes to the list and to pieceRoot at height 1.4, stepping y by stepY
	 * between them.
	 */
	private void addCheckerColumn(ArrayList<SceneNode> array, float x, float y, float stepY, int pieceCount) {
		for (int i = 0; i < pieceCount; i++) {
			SceneNode node = new SceneNode();
			Matrix.translateM(node.matrices, 0, x, y, 1.4f);
			array.add(node);
			pieceRoot.addChild(node);
			y += stepY;
		}
	}

	// whether a board point lies in the rectangle (board y axis points up)
	private boolean isInsideRectF(float x, float y, Rect2 rect) {
		// Left and top edges count as inside; right and bottom do not. Example with lowerLeftRect:
		// x -26 is inside and x -2 is not.
		return rect.left <= x && rect.top >= y
				&& x < rect.left + rect.width
				&& y > rect.top - rect.height;
	}

	/**
	 * Screen-space counterpart: y grows downward, so the rectangle extends to top + height.
	 */
	public static boolean isInsideRect(int screenX, int screenY, Rect2 rect) {
		return rect.left <= screenX && rect.top <= screenY
				&& screenX < rect.left + rect.width
				&& screenY < rect.top + rect.height;
	}

	/**
	 * Walks every point from -1 to 26 and hands out checker nodes in order by owner side. In phase
	 * 8 the current player's node 0 is skipped because onDrawFrame puts it at the cursor. A point
	 * index outside -1..26, such as 100, leaves hoverNode unchanged.
	 */
	private void updateCheckerPositions(int excludePoint) {
		int pointIndex;
		int checkerIndex;
		int checkerCount;
		IntStack point;
		PlayerRecord player;
		SceneNode node;

		int topCheckerIdx = 0;
		int bottomCheckerIdx = 0;

		// while a checker is held, the first node of its colour follows the cursor
		if (gameState.getPhase() == 8) {
			if (gameState.getCurrentPlayer().side == 0) {
				bottomCheckerIdx = 1;
			} else {
				topCheckerIdx = 1;
			}
		}
		for (pointIndex = -1; pointIndex <= 26; pointIndex++) {
			point = gameState.getPoints().getPoint(pointIndex);
			int pointCount = point.count();
			if (gameState.getPhase() == 8 && pointIndex == gameState.getPickedPoint()) {
				checkerCount = pointCount + 1;
			} else {
				checkerCount = pointCount;
			}

			// Points 0 and 25 map to rows -1 and 26, the trays. Their checkers are stood on edge
			// by a 90-degree turn about x, and they never set hoverNode.
			if (pointIndex == 0 || pointIndex == 25) {
				for (checkerIndex = 0; checkerIndex < pointCount; checkerIndex++) {
					layoutPointArea(pointIndex, checkerIndex, checkerCount, scratchPoint);
					player = gameState.getPlayer(point.get(checkerIndex));
					if (player.side == 0) {
						node = bottomCheckerNodes.get(bottomCheckerIdx);
						bottomCheckerIdx++;
					} else {
						node = topCheckerNodes.get(topCheckerIdx);
						topCheckerIdx++;
					}
					Matrix.setIdentityM(node.matrices, 0);
					Matrix.translateM(node.matrices, 0, scratchPoint.x, scratchPoint.y, scratchPoint.z);
					Matrix.rotateM(node.matrices, 0, 90, 1, 0, 0);
					node.invalidate();
				}
			} else {
				checkerIndex = 0;
				while (checkerIndex != pointCount) {
					layoutPointArea(pointIndex, checkerIndex, checkerCount, scratchPoint);
					player = gameState.getPlayer(point.get(checkerIndex));
					if (player.side == 0) {
						node = bottomCheckerNodes.get(bottomCheckerIdx);
						bottomCheckerIdx++;
					} else {
						node = topCheckerNodes.get(topCheckerIdx);
						topCheckerIdx++;
					}
					Matrix.setIdentityM(node.matrices, 0);
					Matrix.translateM(node.matrices, 0, scratchPoint.x, scratchPoint.y, scratchPoint.z);
					node.invalidate();

					// Later checkers overwrite earlier ones, so hoverNode ends on the highest
					// checker of that point.
					if (excludePoint == pointIndex) {
						hoverNode = node;
					}
					checkerIndex++;
				}
			}
		}
	}

	public void startResignSpin() {
		// Only runs while a resignation is pending. The animation is kept in resignSpin so that
		// stopResignSpin can cancel it.
		if (gameState.hasPendingResignation()) {
			CenterRotateAnimation animation = new CenterRotateAnimation(this);
			// The spin starts 150 ms from now and repeats until stopResignSpin cancels it.
			animation.setStartTime(System.currentTimeMillis() + 150L);
			animation.setFillEnabled(false);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(-1);
			animation.setRepeatMode(Animation.RESTART);
			animator.addAnimation(animation);
			resignSpin = animation;
			if (!animator.isRunning()) {
				animator.start();
			}
		}
	}

	public void clearButtonPulse() {
		buttonPulse = null;
	}

	public float setZoom(float zoomLevel) {
		// Example: 1.5 becomes 1 and -0.2 becomes 0.
		this.zoomLevel = Math.max(0, Math.min(zoomLevel, 1));
		return this.zoomLevel;
	}

	public void onReady() {
	}

	/**
	 * Takes a node from spareNodes into the owner's dice list. For value 0 the node keeps whatever
	 * matrix it already has; otherwise it is placed at (x, y) with the face rotation and a size
	 * that reflects how much of the die is left.
	 */
	public void addDie(float x, float y, int value, int remaining, int total, PlayerRecord player) {
		SceneNode node;
		int nodeIndex;

		if (value == 0) {
			// spareNodes holds only two nodes, and updateDiceNodes returns both before calling
			// this, so at most two are shown. remove(0) on an empty list throws.
			node = spareNodes.remove(0);
			if (player.side == 0) {
				whiteDiceNodes.add(node);
			} else {
				blackDiceNodes.add(node);
			}
		} else {
			// used dice are drawn smaller
			int size = remaining == total ? 2 : remaining == 1 ? 1 : 0;

			float[] rotationMatrix = new float[32];
			float pieceSize = 1.3f * (float) Math.pow(0.8f, 2 - size);
			node = spareNodes.remove(0);
			if (player.side == 0) {
				whiteDiceNodes.add(node);
				nodeIndex = whiteDiceNodes.size() - 1;
			} else {
				blackDiceNodes.add(node);
				nodeIndex = blackDiceNodes.size() - 1;
			}

			// The rotation is chosen only when the slot is empty, and stays until startDiceRoll or
			// randomizeDiceRotations replaces it. That keeps repeated layouts from re-rolling the
			// random twist about z.
			if (dieRotations[nodeIndex] == null) {
				dieRotations[nodeIndex] = faceRotations[value - 1].multiply(Quaternion.fromAxisAngle(random.nextFloat() * 360f, new Vec3(0, 0, 1)));
			}
			Matrix.setIdentityM(node.matrices, 0);
			// Lifting the centre by pieceSize above z 1 scales with the die, so smaller dice sit
			// lower.
			Matrix.translateM(node.matrices, 0, x, y, 1.0f + pieceSize);
			dieRotations[nodeIndex].toMatrix(rotationMatrix, 0);
			// The first 16 floats hold the rotation, and the product node × rotation goes to the
			// second 16 before being copied back. The result is translate, rotate, then scale, so
			// the die turns about its own centre.
			Matrix.multiplyMM(rotationMatrix, 16, node.matrices, 0, rotationMatrix, 0);
			System.arraycopy(rotationMatrix, 16, node.matrices, 0, 16);
			Matrix.scaleM(node.matrices, 0, pieceSize, pieceSize, pieceSize);
			node.invalidate();
		}
	}

	public void setSelectedPoint(int point) {
		// Phases 7 and 9 also move cursorPoint onto the point's top checker, lifted to 5.8, and
		// then fall through to store the point. Phase 8 only stores it, and other phases ignore
		// the call.
		switch (gameState.getPhase()) {
		case 7:
		case 9:
			layoutStack(point, cursorPoint);
			cursorPoint.z = 5.7999997f;
			rotationAngle = 0;
		case 8:
			selectedPoint = point;
			break;
		default:
			break;
		}
	}

	/**
	 * Positions each button on the board plane at y 0: 0 at x 5, 1 and 6 at 23, 2 at 29 raised to
	 * z 2.81, 3 and 7 at -23 (7 slightly higher at 1.02), and 5 at 14. Index 4 has no case, keeps
	 * its matrix and is only invalidated.
	 */
	public void setButtonScale(int index, float scale) {
		switch (index) {
		case 0:
			Matrix.setIdentityM(buttonNodes[0].matrices, 0);
			Matrix.translateM(buttonNodes[0].matrices, 0, 5, 0, 1.01f);
			Matrix.scaleM(buttonNodes[0].matrices, 0, -scale, scale, 1);
			break;
		case 1:
			Matrix.setIdentityM(buttonNodes[1].matrices, 0);
			Matrix.translateM(buttonNodes[1].matrices, 0, 23, 0, 1.01f);
			Matrix.scaleM(buttonNodes[1].matrices, 0, scale, scale, 1);
			break;
		case 2:
			Matrix.setIdentityM(buttonNodes[2].matrices, 0);
			Matrix.translateM(buttonNodes[2].matrices, 0, 29, 0, 2.81f);
			Matrix.scaleM(buttonNodes[2].matrices, 0, scale, scale, 1);
			break;
		case 3:
			Matrix.setIdentityM(buttonNodes[3].matrices, 0);
			Matrix.translateM(buttonNodes[3].matrices, 0, -23, 0, 1.01f);
			Matrix.scaleM(buttonNodes[3].matrices, 0, scale, scale, 1);
			break;
		case 5:
			Matrix.setIdentityM(buttonNodes[5].matrices, 0);
			Matrix.translateM(buttonNodes[5].matrices, 0, 14, 0, 1.01f);
			Matrix.scaleM(buttonNodes[5].matrices, 0, scale, scale, 1);
			break;
		case 6:
			Matrix.setIdentityM(buttonNodes[6].matrices, 0);
			Matrix.translateM(buttonNodes[6].matrices, 0, 23, 0, 1.01f);
			Matrix.scaleM(buttonNodes[6].matrices, 0, scale, scale, 1);
			break;
		case 7:
			Matrix.setIdentityM(buttonNodes[7].matrices, 0);
			Matrix.translateM(buttonNodes[7].matrices, 0, -23, 0, 1.02f);
			Matrix.scaleM(buttonNodes[7].matrices, 0, scale, scale, 1);
			break;
		default:
			break;
		}
		buttonNodes[index].invalidate();
	}

	/**
	 * A new touch stops every running animation.
	 */
	public void onInputReset(int x, int y) {
		markInteracted();
		if (animator.isRunning()) {
			animator.cancelAll();
		}
	}

	// intersects the ray through a screen pixel with the plane z = eyeZ
	public void screenToBoard(int screenX, int screenY, float eyeZ, float[] result) {
		// Pixel to normalised device coordinates on the near plane (z -1). Example: on a 1000×800
		// surface, pixel (500, 400) becomes (0, 0).
		float[] source = new float[] {2.0f * screenX / getSurfaceWidth() - 1, 1 - 2.0f * screenY / getSurfaceHeight(), -1, 1};
		float[] viewProjection = new float[16];
		// Projection (offset 0) times view (offset 16). Its inverse carries the near-plane point
		// back to world space, and the division by w undoes the perspective.
		Matrix.multiplyMM(viewProjection, 0, scene.matrices, 0, scene.matrices, 16);
		float[] matrix = new float[16];
		Matrix.invertM(matrix, 0, viewProjection, 0);
		float[] pick = new float[4];
		Matrix.multiplyMV(pick, 0, matrix, 0, source, 0);
		pick[0] /= pick[3];
		pick[1] /= pick[3];
		pick[2] /= pick[3];

		float[] origin = new float[] {0, 0, 0, 1};
		float[] eye = new float[4];
		// The inverse view applied to the origin gives the camera position in world space.
		Matrix.invertM(matrix, 0, scene.matrices, 16);
		Matrix.multiplyMV(eye, 0, matrix, 0, origin, 0);
		eye[0] /= eye[3];
		eye[1] /= eye[3];
		eye[2] /= eye[3];

		float[] planeNormal = new float[] {0, 0, 1, 1};
		float[] planePoint = new float[] {0, 0, eyeZ, 1};
		float[] direction = new float[3];
		float[] toPlane = new float[3];
		ArrayMath.subtract(direction, 0, pick, 0, eye, 0, 3);
		ArrayMath.subtract(toPlane, 0, planePoint, 0, eye, 0, 3);
		// Dotting with (0,0,1) picks the z parts, so t = (eyeZ - eye.z) / direction.z and the
		// result is eye + t·direction.
		ArrayMath.scale(ArrayMath.dot(toPlane, 0, planeNormal, 0, 3) / ArrayMath.dot(direction, 0, planeNormal, 0, 3), direction, 0, 3);
		ArrayMath.add(result, 0, eye, 0, direction, 0, 3);
	}

	/**
	 * Glides the held checker for 150 ms toward the touch. It is kept in pieceMoveAnimation so
	 * dragTo can retarget it and animateDrop can stop it.
	 */
	public void startPieceAnimation(int point, int screenX, int screenY) {
		if (gameState.getPhase() == 8) {
			CurveMoveAnimation animation = new CurveMoveAnimation(this, point, screenX, screenY);
			animation.setStartTime(System.currentTimeMillis());
			animation.setDuration(150);
			animation.setInterpolator(new AccelerateInterpolator());
			animator.addAnimation(animation);
			pieceMoveAnimation = animation;
			if (!animator.isRunning()) {
				animator.start();
			}
		}
	}

	/**
	 * Example: point 1 maps to row 0, so x = 2 + 5*4 + 2 = 24. Its 7th checker (index 6) gets modX
	 * 1 and layer 6/5 = 1, giving y = 22 - 1.8 - 3.6 = 16.6 and z = 0 + 0.8 + 1.4 = 2.2.
	 */
	public void layoutPointArea(int pointIndex, int checkerIndex, int totalCheckers, Vector3 result) {
		int row = mapPointIndex(pointIndex);
		// rows 6 and 19 are the bar, -1 and 26 the trays beside the board
		int columns;
		if (row != 6 && row != 19) {
			columns = 5;
		} else {
			columns = 4;
		}
		float modX = checkerIndex % columns;
		// checkerIndex / columns is integer division, so each full row of 5 (or 4 on the bar)
		// starts a new layer 0.8 higher. Bar checkers also start 1.8 higher.
		result.z = (row != 6 && row != 19 ? 0 : 1.8f) + checkerIndex / columns * 0.8f + 1.0f + 0.4f;
		if (row == 6) {
			result.x = centerBarRect.left + 2;
			// Bar checkers sit at x 0. The row-6 stack starts at y 5.8 and grows upward; row 19
			// starts at -4 and grows downward.
			result.y = centerBarRect.top - 18.0f + 1.8f + modX * 36.0f / 10.0f;
		} else if (row == 19) {
			result.x = centerBarRect.left + 2;
			result.y = centerBarRect.top - centerBarRect.height + 18.0f - modX * 36.0f / 10.0f;
		} else if (row == -1) {
			result.x = rightBarRect.left + 2;
			// Tray checkers at x 29 stack 0.8 apart from y 21.6 downward (row -1) or from -21.6
			// upward (row 26), at a fixed z of 2.8.
			result.y = rightBarRect.top - 0.4f - checkerIndex * 0.8f;
			result.z = 2.8f;
		} else if (row == 26) {
			result.x = rightBarRect.left + 2;
			result.y = rightBarRect.top - rightBarRect.height + 0.4f + checkerIndex * 0.8f;
			result.z = 2.8f;
		} else if (row >= 0 && row <= 5) {
			result.x = lowerRightRect.left + (5 - row) * 4 + 2;
			result.y = lowerRightRect.top - 1.8f - modX * 36.0f / 10.0f;
		} else if (row >= 7 && row <= 12) {
			result.x = lowerLeftRect.left + (12 - row) * 4 + 2;
			result.y = lowerLeftRect.top - 1.8f - modX * 36.0f / 10.0f;
		} else if (row >= 13 && row <= 18) {
			result.x = lowerLeftRect.left + (row - 13) * 4 + 2;
			result.y = lowerLeftRect.top - lowerLeftRect.height + 1.8f + modX * 36.0f / 10.0f;
		} else if (row >= 20 && row <= 25) {
			result.x = lowerRightRect.left + (row - 20) * 4 + 2;
			result.y = lowerRightRect.top - lowerRightRect.height + 1.8f + modX * 36.0f / 10.0f;
		}
	}

	/**
	 * Each die orbits for 207 ms and then bounces for 292 ms to land on face die-1; the second die
	 * starts 200 ms later, so the set runs about 699 ms. The listener hears the whole set, button
	 * 2 hides, and any cube spin is settled.
	 */
	public void animateRoll(int die1, int die2, Animation.AnimationListener listener) {
		long startTime;
		ChainedAnimationSet animSet;
		Animation childAnim;

		startTime = System.currentTimeMillis();
		animSet = new ChainedAnimationSet(this, false);
		for (int i = 0; i < 2; i++) {
			childAnim = new OrbitAnimation(this, i);
			childAnim.setStartOffset(i * 200);
			childAnim.setFillEnabled(true);
			childAnim.setFillBefore(false);
			childAnim.setFillAfter(false);
			childAnim.setInterpolator(new LinearInterpolator());
			childAnim.setDuration((long) (shortPhaseRatio * 500f));
			animSet.addAnimation(childAnim);

			BounceAnimation bounce = new BounceAnimation(this, i, i == 0 ? die1 - 1 : die2 - 1);
			bounce.setStartOffset((long) (i * 200) + (long) (shortPhaseRatio * 500f));
			bounce.setFillEnabled(true);
			bounce.setFillBefore(false);
			// Only the bounce fills after, so each die keeps its landed pose once its animation
			// ends.
			bounce.setFillAfter(true);
			bounce.setInterpolator(new LinearInterpolator());
			bounce.setDuration((long) (longPhaseRatio * 500f));
			animSet.addAnimation(bounce);
		}
		animSet.setStartTime(startTime);
		animSet.setAnimationListener(listener);
		animator.addAnimation(animSet);
		animateButtonNow(2, false);
		stopSpinAnimation();
		if (!animator.isRunning()) {
			animator.start();
		}
	}

	public void animateButtonDelayed(int duration, int id, boolean visible) {
		// Starts now; duration is the fade length in milliseconds.
		animateButtonFor(id, visible, System.currentTimeMillis(), duration);
	}

	public void animateButtonNow(int id, boolean visible) {
		animateButtonFor(id, visible, System.currentTimeMillis(), 150);
	}

	/**
	 * Runs only in phase 8. A 450 ms flip animation runs first; if the move hits, a 250 ms path
	 * carries the hit checker, and the die scaling and button fades begin 300 ms in.
	 */
	public void animateMove(Move move, boolean reverse, Animation.AnimationListener listener) {
		long startTime;
		ChainedAnimationSet animSet;

		if (gameState.getPhase() == 8) {
			startTime = System.currentTimeMillis();
			animSet = new ChainedAnimationSet(this, false);
			FlipAnimation flip = new FlipAnimation(this);
			flip.prepare(move.from, move.to, move.hitsBlot && !reverse);
			flip.setDuration(450);
			flip.setInterpolator(new LinearInterpolator());
			animSet.addAnimation(flip);

			if (move.hitsBlot) {
				updateCheckerPositions(reverse ? gameState.toAbsoluteIndex(26) : move.to);
				BezierPathAnimation path = new BezierPathAnimation(this);
				if (reverse) {
					path.configure(gameState.toAbsoluteIndex(26), move.from, hoverNode, reverse, 0);
				} else {
					path.configure(move.to, gameState.toAbsoluteIndex(26), hoverNode, reverse, 0);
				}
				path.setDuration(250L);
				path.setInterpolator(new LinearInterpolator());
				animSet.addAnimation(path);

				// When undoing, the checker returns from the bar first and the flip waits 100 ms;
				// otherwise the hit checker leaves 300 ms in, once most of the flip is done.
				if (reverse) {
					flip.setStartOffset(100L);
				} else {
					path.setStartOffset(300L);
				}
			}
			if (move.from != move.to) {
				// A copy of the dice shows the state after the move, so ScaleBlendAnimation can
				// blend the dice sizes from the current state to that one.
				Dice tempDice = new Dice();
				gameState.getDice().copyTo(tempDice);
				if (reverse) {
					tempDice.undoMove(move.pips);
				} else {
					tempDice.useMove(move.pips);
				}
				for (int i = 0; i < 2; i++) {
					Animation blend = new ScaleBlendAnimation(this, i, gameState.getDice(), tempDice);
					blend.setStartOffset(300);
					blend.setFillEnabled(false);
					blend.setInterpolator(new LinearInterpolator());
					blend.setDuration(150);
					animSet.addAnimation(blend);
				}
				if (gameState.getCurrentPlayer().type == 0) {
					// If every die still has its full count after the move, buttons 0 and 1 hide,
					// but only when undoing. Otherwise button 0 shows and button 1 hides, and
					// button 1 shows again once the dice are used up with endTurnMode 1.
					if (tempDice.getRemaining(0) == tempDice.getMax(0) && tempDice.getRemaining(1) == tempDice.getMax(1)) {
						if (reverse) {
							animateButtonAt(0, false, 300 + startTime);
							animateButtonAt(1, false, 300 + startTime);
						}
					} else {
						animateButtonAt(0, true, 300 + startTime);
						animateButtonAt(1, false, 300 + startTime);
					}
					if (tempDice.isDone() && glView.getOptions().endTurnMode == 1) {
						animateButtonAt(1, true, 300 + startTime);
					}
				}
			}
			animSet.setStartTime(startTime);
			animSet.setAnimationListener(listener);
			animator.addAnimation(animSet);
			if (!animator.isRunning()) {
				animator.start();
			}
		}
	}

	public void onDrawFrame(GL10 gl) {
		int[] transformMatrices;
		int labelIndex;
		SceneNode temp;
		TextMesh mesh;
		float floatTemp;
		float labelAlpha;

		int phase = gameState.getPhase();
		// Layout runs at most once per frame and only after something has asked for it.
		if (needsLayout) {
			needsLayout = false;
			updateCheckerPositions(100);
			updateDiceNodes();
			updateCubeNode();
			updateCountLabels();
			updateLabels();
		}
		// the held checker follows the cursor
		if (phase == 8) {
			if (gameState.getCurrentPlayer().side == 0) {
				temp = bottomCheckerNodes.get(0);
			} else {
				temp = topCheckerNodes.get(0);
			}
			Matrix.setIdentityM(temp.matrices, 0);
			Matrix.translateM(temp.matrices, 0, cursorPoint.x, cursorPoint.y, cursorPoint.z);
			Matrix.rotateM(temp.matrices, 0, rotationAngle, 1, 0, 0);
			// A checker picked up by key blinks: BlinkTask toggles dragActive while it is idleTask.
			if (idleTask != null && !dragActive) Matrix.scaleM(temp.matrices, 0, 0, 0, 0);
			temp.invalidate();
		}
		if (showCursorNode) {
			temp = cursorNode;
			Matrix.setIdentityM(temp.matrices, 0);
			Matrix.translateM(temp.matrices, 0, cursorPoint.x, cursorPoint.y, 5.7999997f);
			temp.invalidate();
		}

		// shadow pass
		transformMatrices = scene.beginDepthPass();
		checkerMesh.bindPositions(transformMatrices);
		for (int i = 0; i < bottomCheckerNodes.size(); i++) {
			temp = bottomCheckerNodes.get(i);
			checkerMesh.drawMvp(transformMatrices, temp);
		}
		for (int i = 0; i < topCheckerNodes.size(); i++) {
			temp = topCheckerNodes.get(i);
			checkerMesh.drawMvp(transformMatrices, temp);
		}
		if (showCursorNode) {
			checkerMesh.drawMvp(transformMatrices, cursorNode);
		}
		cubeModel.bindPositions(transformMatrices);
		for (int i = 0; i < whiteDiceNodes.size(); i++) {
			temp = whiteDiceNodes.get(i);
			cubeModel.drawMvp(transformMatrices, temp);
		}
		for (int i = 0; i < blackDiceNodes.size(); i++) {
			temp = blackDiceNodes.get(i);
			cubeModel.drawMvp(transformMatrices, temp);
		}
		for (int i = 0; i < whiteCubeNodes.size(); i++) {
			temp = whiteCubeNodes.get(i);
			cubeModel.drawMvp(transformMatrices, temp);
		}
		for (int i = 0; i < blackCubeNodes.size(); i++) {
			temp = blackCubeNodes.get(i);
			cubeModel.drawMvp(transformMatrices, temp);
		}
		boardMesh.bindPositions(transformMatrices);
		boardMesh.drawMvp(transformMatrices, pieceRoot);

		// main draw pass
		transformMatrices = scene.beginDrawPass();
		checkerMesh.bindPositionsNormalsUvs(transformMatrices);
		checkerMesh.setColor(transformMatrices, 0.9f, 0.9f, 0.9f);
		for (int i = 0; i < bottomCheckerNodes.size(); i++) {
			temp = bottomCheckerNodes.get(i);
			checkerMesh.drawWithNodeMatrices(transformMatrices, temp);
		}
		checkerMesh.setColor(transformMatrices, 0.1f, 0.1f, 0.1f);
		for (int i = 0; i < topCheckerNodes.size(); i++) {
			temp = topCheckerNodes.get(i);
			checkerMesh.drawWithNodeMatrices(transformMatrices, temp);
		}
		if (showCursorNode) {
			floatTemp = gameState.getCurrentPlayer().side == 0 ? 0.9f : 0.1f;
			checkerMesh.setColor(transformMatrices, floatTemp, floatTemp, floatTemp);
			checkerMesh.drawWithNodeMatrices(transformMatrices, cursorNode);
		}
		cubeModel.bindPositionsNormalsUvs(transformMatrices);
		cubeModel.bindTexture(transformMatrices, diceWhiteTexture);
		for (int i = 0; i < whiteDiceNodes.size(); i++) {
			temp = whiteDiceNodes.get(i);
			cubeModel.drawWithNodeMatrices(transformMatrices, temp);
		}
		cubeModel.bindTexture(transformMatrices, diceBlackTexture);
		for (int i = 0; i < blackDiceNodes.size(); i++) {
			temp = blackDiceNodes.get(i);
			cubeModel.drawWithNodeMatrices(transformMatrices, temp);
		}
		cubeModel.bindTexture(transformMatrices, doubleWhiteTexture);
		for (int i = 0; i < whiteCubeNodes.size(); i++) {
			temp = whiteCubeNodes.get(i);
			cubeModel.drawWithNodeMatrices(transformMatrices, temp);
		}
		cubeModel.bindTexture(transformMatrices, doubleBlackTexture);
		for (int i = 0; i < blackCubeNodes.size(); i++) {
			temp = blackCubeNodes.get(i);
			cubeModel.drawWithNodeMatrices(transformMatrices, temp);
		}
		boardMesh.bindPositionsNormalsUvs(transformMatrices);
		boardMesh.bindTexture(transformMatrices, boardTexture);
		boardMesh.drawWithNodeMatrices(transformMatrices, pieceRoot);

		// labels and buttons
		transformMatrices = uiRenderer.beginScenePass(scene);
		uiRenderer.bindTexture(transformMatrices, digitsTexture);
		// Count labels are white when the player whose turn it is has side 0, and black otherwise.
		floatTemp = gameState.getPlayer(gameState.getTurn()).side == 0 ? 1f : 0f;
		for (labelIndex = 0; labelIndex < countTexts.size(); labelIndex++) {
			mesh = countTexts.get(labelIndex);
			temp = countNodes[labelIndex];
			uiRenderer.setColor(transformMatrices, floatTemp, floatTemp, floatTemp, countPoints[labelIndex] == selectedPoint ? 1f : 0.5f);
			mesh.bindPositionsNormalsUvs(transformMatrices);
			mesh.drawWithNodeMatrices(transformMatrices, temp);
		}
		for (labelIndex = 0; labelIndex < counterLabels.length; labelIndex++) {
			labelAlpha = gameState.getPlayer(labelIndex).side == 0 ? 1.0f : 0.0f;
			uiRenderer.setColor(transformMatrices, labelAlpha, labelAlpha, labelAlpha, 0.5f);
			counterLabels[labelIndex].bindPositionsNormalsUvs(transformMatrices);
			counterLabels[labelIndex].drawWithNodeMatrices(transformMatrices, counterNodes[labelIndex]);
			pipLabels[labelIndex].bindPositionsNormalsUvs(transformMatrices);
			pipLabels[labelIndex].drawWithNodeMatrices(transformMatrices, pipNodes[labelIndex]);
		}
		for (labelIndex = 0; labelIndex < markerLabels.length; labelIndex++) {
			// Marker 0 is brighter (0.5) when showTotals is set and marker 1 when it is not; the
			// other marker is drawn at 0.25.
			floatTemp = (showTotals ? 0 : 1) == labelIndex ? 0.5f : 0.25f;
			uiRenderer.setColor(transformMatrices, 1.0f, 1.0f, 1.0f, floatTemp);
			markerLabels[labelIndex].bindPositionsNormalsUvs(transformMatrices);
			markerLabels[labelIndex].drawWithNodeMatrices(transformMatrices, markerNodes[labelIndex]);
		}

		uiRenderer.bindTexture(transformMatrices, buttonsTexture);
		uiRenderer.setColor(transformMatrices, 1.0f, 1.0f, 1.0f, 0.5f);
		for (labelIndex = 0; labelIndex < buttonVisible.length; labelIndex++) {
			// Button 4 is skipped here because it is drawn in screen space in the next pass.
			if (buttonMeshes[labelIndex] != null && buttonVisible[labelIndex] && labelIndex != 4) {
				if (selectedButton == buttonNodes[labelIndex]) {
					uiRenderer.setColor(transformMatrices, 1.0f, 1.0f, 1.0f, 1.0f);
				} else {
					uiRenderer.setColor(transformMatrices, 1.0f, 1.0f, 1.0f, buttonAlpha[labelIndex]);
				}
				buttonMeshes[labelIndex].bindPositionsNormalsUvs(transformMatrices);
				buttonMeshes[labelIndex].drawWithNodeMatrices(transformMatrices, buttonNodes[labelIndex]);
			}
		}
		uiRenderer.endScenePass();

		// menu button
		transformMatrices = uiRenderer.beginSimplePass();
		if (selectedButton == buttonNodes[4]) {
			uiRenderer.setColor(transformMatrices, 1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			uiRenderer.setColor(transformMatrices, 1.0f, 1.0f, 1.0f, buttonAlpha[4]);
		}
		QuadMesh menuButton = buttonMeshes[4];
		menuButton.bindPositionsAndUvs(transformMatrices);
		menuButton.drawMatrix(transformMatrices, menuButtonMatrix, 0);
		uiRenderer.disableBlend();
	}

	/**
	 * Order matters: the light view-projection at offset 32 is built from offsets 0 and 16 before
	 * the camera overwrites both.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		initRects();
		GLES20.glViewport(0, 0, width, height);
		requestLayout();
		scene.resize(width, height);
		Matrix.setLookAtM(scene.matrices, 16, scene.lightPosition[0], scene.lightPosition[1], scene.lightPosition[2], 2.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f);
		Matrix.orthoM(scene.matrices, 0, -39.0f, 39.0f, -33.0f, 36.0f, 80.0f, 150.0f);
		Matrix.multiplyMM(scene.matrices, 32, scene.matrices, 0, scene.matrices, 16);
		float viewportRatio = (float) width / height;
		// On narrow screens the camera looks straight down from 83 units. The frustum half-width
		// of 15 at the near plane of 40 covers about 15 × 83 / 40 ≈ 31 units at the board, enough
		// for x -30..30.
		if (viewportRatio <= 1.25f) {
			Matrix.setIdentityM(scene.matrices, 16);
			Matrix.translateM(scene.matrices, 16, -2.0f, 0.0f, -83.0f);
			Matrix.frustumM(scene.matrices, 0, -15.0f, 15.0f, -15.0f / viewportRatio, 15.0f / viewportRatio, 40.0f, 85.0f);
		} else {
			// on wide screens tilt the camera until the board fits in view
			float angle;
			// Tries whole degrees from 1 upward and stops at the first angle where the inequality
			// holds, or at 60.
			for (angle = 1.0f; angle < 60.0f && !((float) ((48.0 * Math.cos(Math.toRadians(angle)) - 60.0f / viewportRatio)
					/ (48.0 * Math.sin(Math.toRadians(angle)))) < 30.0f / (83.0f * viewportRatio)); angle += 1.0f) {
			}
			// Adds atan2(2.8, 48), about 3.3 degrees, to the angle found.
			float tilt = (float) (angle + Math.toDegrees(Math.atan2(2.8f, 48.0)));
			Matrix.setIdentityM(scene.matrices, 16);
			Matrix.translateM(scene.matrices, 16, -2.0f, -30.0f / viewportRatio, -83.0f);
			Matrix.rotateM(scene.matrices, 16, -tilt, 1.0f, 0.0f, 0.0f);
			Matrix.translateM(scene.matrices, 16, 0.0f, 24.0f, 0.0f);
			Matrix.frustumM(scene.matrices, 0, -15.0f, 15.0f, -15.0f / viewportRatio, 15.0f / viewportRatio, 40.0f, 130.0f);
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		boardTexture.load();
		diceWhiteTexture.load();
		diceBlackTexture.load();
		doubleWhiteTexture.load();
		doubleBlackTexture.load();
		digitsTexture.load();
		buttonsTexture.load();
		scene.enable();
	}

	public void setShowTotalsWithTimeout(boolean showTotals, boolean addTimeout) {
		this.showTotals = showTotals;
		// With a timeout, a DelayedStartTask is posted to run 15 s later, and pendingCallback
		// keeps a reference to it.
		if (addTimeout) {
			pendingCallback = new DelayedStartTask(this);
			glView.postDelayed(pendingCallback, 15000L);
		} else {
			pendingCallback = null;
		}
	}

	public boolean hitTestDice(int screenX, int screenY, Point2 touchCoords, int pressMillis) {
		// The dice are picked on the plane z 2.8.
		float[] boardCoords = new float[3];
		screenToBoard(screenX, screenY, 2.8f, boardCoords);
		// The dice rect is tested at height 2.8, and the touch counts only while pressMillis is
		// under 250.
		return isInsideRectF(boardCoords[0], boardCoords[1], diceRect) && pressMillis < 250;
	}

	public boolean requestRedraw(boolean important) {
		inputEnabled = true;
		return true;
	}

	public void onFrameDone() {
	}

	/**
	 * Maps the codes returned by hitTestRegion to button nodes: 50 to 4, 51 to 1, 52 to 0, 53 to
	 * 2, 54 to 3, 56 to 5 and 57 to 6. -1 clears the selection, and any other code, such as 59,
	 * leaves it as it is.
	 */
	public void selectButton(int index) {
		if (index == -1) {
			selectedButton = null;
		} else if (index == 54) {
			selectedButton = buttonNodes[3];
		} else if (index == 50) {
			selectedButton = buttonNodes[4];
		} else if (index == 52) {
			selectedButton = buttonNodes[0];
		} else if (index == 51) {
			selectedButton = buttonNodes[1];
		} else if (index == 53) {
			selectedButton = buttonNodes[2];
		} else if (index == 56) {
			selectedButton = buttonNodes[5];
		} else if (index == 57) {
			selectedButton = buttonNodes[6];
		}
	}

	/**
	 * While the glide from startPieceAnimation still runs, only its end point is moved; after that
	 * the cursor follows directly. Clearing idleTask ends the blink.
	 */
	public void dragTo(int screenX, int screenY) {
		boolean needRedraw = false;

		if (gameState.getPhase() == 8) {
			float[] touchCoords = new float[3];
			screenToBoard(screenX, screenY, 5.7999997f, touchCoords);
			if (pieceMoveAnimation != null && !pieceMoveAnimation.hasEnded()) {
				Vec3 newPosition = new Vec3(touchCoords[0], touchCoords[1], touchCoords[2]);
				pieceMoveAnimation.setEnd(newPosition);
			} else {
				cursorPoint.x = touchCoords[0];
				cursorPoint.y = touchCoords[1];
				needRedraw = true;
			}
			rotationAngle = 0;
			dragActive = true;
			idleTask = null;
		}
		if (needRedraw) {
			requestRender();
		}
	}

	/**
	 * Runs only in phase 8. It drops the held checker with a 150 ms TurnAnimation and sends every
	 * checker hit along the move's chain to the bar, staggered 50 ms apart. It also blends the
	 * dice and updates buttons 0 and 1.
	 */
	public void animateDrop(Move move, boolean reverse, Animation.AnimationListener listener) {
		if (gameState.getPhase() == 8) {
			long startTime = System.currentTimeMillis();
			boolean hitsBlot = move.hitsBlot;
			int endPoint = move.to;
			ChainedAnimationSet animSet = new ChainedAnimationSet(this, false);
			TurnAnimation animation = new TurnAnimation(this);
			animation.prepare(move.to, hitsBlot && !reverse);
			animation.setDuration(150);
			animation.setInterpolator(new LinearInterpolator());
			animSet.addAnimation(animation);

			// checkers hit by the chained moves fly to the bar one after another
			int offsetIndex;
			if (move.order != -1 && !reverse) {
				// The first pass only counts the hits along the chain, so that the stagger offsets
				// are known before any path is queued.
				Move aux = new Move(0, 0, 0, false);
				aux.order = move.order;
				MoveList candidates = gameState.getCandidateMoves();
				offsetIndex = 0;
				while (aux.order != -1) {
					candidates.getMove(aux.order, aux);
					if (aux.hitsBlot) {
						offsetIndex++;
					}
				}

				aux.order = move.order;
				int hitIndex = 1;
				while (aux.order != -1) {
					candidates.getMove(aux.order, aux);
					if (aux.hitsBlot) {
						updateCheckerPositions(aux.to);
						BezierPathAnimation path = new BezierPathAnimation(this);
						// Earlier hits in the chain get larger offsets. Example: with two chained
						// hits, offsetIndex is 2 and their paths start at 50 ms and 0 ms; a hit by
						// the move itself then starts at 100 ms, and the TurnAnimation is also
						// delayed 100 ms.
						path.configure(aux.to, gameState.toAbsoluteIndex(26), hoverNode, false, offsetIndex - hitIndex);
						path.setStartOffset((offsetIndex - hitIndex) * 50);
						path.setDuration(250L);
						path.setInterpolator(new LinearInterpolator());
						animSet.addAnimation(path);
						hitIndex++;
					}
				}
			} else {
				offsetIndex = 0;
			}
			if (hitsBlot) {
				updateCheckerPositions(reverse ? gameState.toAbsoluteIndex(26) : endPoint);
				BezierPathAnimation path = new BezierPathAnimation(this);
				if (reverse) {
					path.configure(gameState.toAbsoluteIndex(26), move.from, hoverNode, reverse, offsetIndex);
				} else {
					path.configure(endPoint, gameState.toAbsoluteIndex(26), hoverNode, reverse, offsetIndex);
				}
				path.setStartOffset(offsetIndex * 50);
				path.setDuration(250L);
				path.setInterpolator(new LinearInterpolator());
				animSet.addAnimation(path);
			}

			if (offsetIndex > 0) {
				animation.setStartOffset(offsetIndex * 50);
			}
			// A held checker still gliding toward the finger is stopped so it does not move during
			// the drop.
			if (pieceMoveAnimation != null && !pieceMoveAnimation.hasEnded()) {
				pieceMoveAnimation.cancel();
				pieceMoveAnimation.reset();
			}

			if (move.from != move.to) {
				Dice tempDice = new Dice();
				gameState.getDice().copyTo(tempDice);
				// A chained drop uses up the dice of every step, not just this move's pips.
				if (move.order != -1 && !reverse) {
					Move aux = new Move(0, 0, 0, false);
					aux.order = move.order;
					MoveList candidates = gameState.getCandidateMoves();
					tempDice.useMove(move.pips);
					while (aux.order != -1) {
						candidates.getMove(aux.order, aux);
						tempDice.useMove(aux.pips);
					}
				} else if (reverse) {
					tempDice.undoMove(move.pips);
				} else {
					tempDice.useMove(move.pips);
				}
				for (int i = 0; i < 2; i++) {
					Animation blend = new ScaleBlendAnimation(this, i, gameState.getDice(), tempDice);
					blend.setFillEnabled(false);
					blend.setInterpolator(new LinearInterpolator());
					blend.setDuration(150);
					animSet.addAnimation(blend);
				}
				// The button fades here start at startTime and do not depend on the player type.
				if (tempDice.getRemaining(0) == tempDice.getMax(0) && tempDice.getRemaining(1) == tempDice.getMax(1)) {
					if (reverse) {
						animateButtonAt(0, false, startTime);
					}
				} else {
					animateButtonAt(0, true, startTime);
				}
				if (tempDice.isDone() && glView.getOptions().endTurnMode == 1) {
					animateButtonAt(1, true, startTime);
				}
			}

			animSet.setStartTime(startTime);
			animSet.setAnimationListener(listener);
			animator.addAnimation(animSet);
			if (!animator.isRunning()) {
				animator.start();
			}
		}
	}

	// maps a board point (-1..26) to its layout row; unmapPointIndex is the inverse
	public int mapPointIndex(int point) {
		if (point < 7) {
			return point == -1 ? 6 : point - 1;
		}
		if (point > 18) {
			return point == 26 ? 19 : point + 1;
		}
		return point;
	}

	/**
	 * Picks the board point under a screen touch on the plane z 2, or returns 100 when none is
	 * hit. Each column is the 4-wide strip around its point's x, and the touch must also reach the
	 * fifth checker's slot minus 5.4 toward the middle.
	 */
	public int hitTestPoint(int screenX, int screenY) {
		Vector3 corner = new Vector3();
		float[] touchCoords = new float[3];
		screenToBoard(screenX, screenY, 2.0f, touchCoords);
		float touchX = touchCoords[0];
		float touchY = touchCoords[1];
		int pointIndex;

		if (isInsideRectF(touchX, touchY, upperLeftRect)) {
			if (touchY > upperLeftRect.top - upperLeftRect.height / 2) {
				for (pointIndex = unmapPointIndex(7); pointIndex <= unmapPointIndex(12); pointIndex++) {
					layoutPointArea(pointIndex, 4, 5, corner);
					corner.x -= 2.0f;
					corner.y -= 5.3999996f;
					// Example: point 12 has row 12, its fifth checker is at x -24, and its strip
					// runs from -26 to -22. That slot is at y 5.8, so touches down to y 0.4 count.
					if (corner.x <= touchX && touchX <= corner.x + 4.0f) {
						return touchY >= corner.y ? pointIndex : 100;
					}
				}
				return 100;
			}
			for (pointIndex = unmapPointIndex(13); pointIndex <= unmapPointIndex(18); pointIndex++) {
				layoutPointArea(pointIndex, 4, 5, corner);
				corner.x -= 2.0f;
				corner.y += 5.3999996f;
				if (corner.x <= touchX && touchX <= corner.x + 4.0f) {
					return touchY <= corner.y ? pointIndex : 100;
				}
			}
			return 100;
		}
		if (isInsideRectF(touchX, touchY, upperRightRect)) {
			if (touchY > upperRightRect.top - upperRightRect.height / 2) {
				for (pointIndex = unmapPointIndex(0); pointIndex <= unmapPointIndex(5); pointIndex++) {
					layoutPointArea(pointIndex, 4, 5, corner);
					corner.x -= 2.0f;
					corner.y -= 5.3999996f;
					if (corner.x <= touchX && touchX <= corner.x + 4.0f) {
						return touchY >= corner.y ? pointIndex : 100;
					}
				}
				return 100;
			}
			for (pointIndex = unmapPointIndex(20); pointIndex <= unmapPointIndex(25); pointIndex++) {
				layoutPointArea(pointIndex, 4, 5, corner);
				corner.x -= 2.0f;
				corner.y += 5.3999996f;
				if (corner.x <= touchX && touchX <= corner.x + 4.0f) {
					return touchY <= corner.y ? pointIndex : 100;
				}
			}
			return 100;
		}
		if (isInsideRectF(touchX, touchY, centerBarRect)) {
			// The bar and the tray each split at their vertical middle, y 0, into the upper and
			// lower stack.
			if (touchY > centerBarRect.top - centerBarRect.height / 2) {
				pointIndex = unmapPointIndex(6);
			} else {
				pointIndex = unmapPointIndex(19);
			}
			return pointIndex;
		}
		if (isInsideRectF(touchX, touchY, bearOffRect)) {
			if (touchY > bearOffRect.top - bearOffRect.height / 2) {
				pointIndex = unmapPointIndex(-1);
			} else {
				pointIndex = unmapPointIndex(26);
			}
			return pointIndex;
		}
		return 100;
	}

	public void onStopped() {
	}

	/**
	 * Inverse of mapPointIndex. Example: row -1 becomes point 0, row 6 becomes -1, row 19 becomes
	 * 26, and row 20 becomes 19.
	 */
	public int unmapPointIndex(int index) {
		if (index < 7) {
			return index == 6 ? -1 : index + 1;
		}
		if (index > 18) {
			return index == 19 ? 26 : index - 1;
		}
		return index;
	}

	/**
	 * Returns a button code for a screen touch, or -1. The menu button is tested in pixels; the
	 * others are tested with 4×4 board rects at y 2..-2, placed to match setButtonScale's
	 * positions and gated by the game phase.
	 */
	public int hitTestRegion(int x, int y) {
		// Button 4 is tested in screen pixels, using the same rectangle that menuButtonMatrix draws it
		// in.
		if (isInsideRect(x, y, new Rect2(app.cellSpacing.width, app.cellSpacing.height, app.iconSize.width, app.iconSize.height))) {
			return 50;
		}

		int phase = gameState.getPhase();
		float[] touchCoords = new float[3];
		screenToBoard(x, y, 1.0f, touchCoords);
		float touchX = touchCoords[0];
		float touchY = touchCoords[1];

		// The rect is moved along x for each button: -25 for button 3, 3 for 0, 21 for 1 or 6, 12
		// for 5, -16 for code 59, and 27 for 2. Each one spans its button's x position ±2.
		Rect2 localRect = new Rect2(-25, 2, 4, 4);
		if (isInsideRectF(touchX, touchY, localRect) && phase != 0 && !gameState.hasPendingResignation()) {
			return 54;
		}

		localRect.left = 3;
		if (isInsideRectF(touchX, touchY, localRect)
				&& (phase == 9 || phase == 7 || phase == 8)
				&& gameState.getCurrentPlayer().type == 0
				&& gameState.getPlayedMoves().size() > 0) {
			return 52;
		}

		localRect.left = 21;
		if (isInsideRectF(touchX, touchY, localRect)) {
			if (phase == 9) {
				return 51;
			}
			if (phase == 0) {
				return 57;
			}
		}

		localRect.left = 12;
		if (isInsideRectF(touchX, touchY, localRect) && phase == 0) {
			return 56;
		}

		localRect.left = -16;
		if (isInsideRectF(touchX, touchY, localRect)) {
			return 59;
		}

		// Button 2 is drawn higher (z 2.81), so it is tested on the plane z 2.8 instead.
		screenToBoard(x, y, 2.8f, touchCoords);
		touchX = touchCoords[0];
		touchY = touchCoords[1];
		localRect.left = 27;
		return isInsideRectF(touchX, touchY, localRect) && glView.canDouble() ? 53 : -1;
	}

	public void releaseTextures() {
		boardTexture.release();
		diceWhiteTexture.release();
		diceBlackTexture.release();
		doubleWhiteTexture.release();
		doubleBlackTexture.release();
		digitsTexture.release();
		buttonsTexture.release();
		scene.disable();
	}

	public int getSurfaceWidth() {
		return glView.getWidth();
	}

	public void startButtonPulse(int buttonId) {
		// With repeatCount 19 the pulse plays 20 times at 600 ms each, 12 s in all. The animator
		// is not started here.
		Animation animation = new PulseAnimation(this, buttonId);
		animation.setStartTime(System.currentTimeMillis());
		animation.setDuration(600L);
		animation.setFillEnabled(false);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(19);
		animation.setRepeatMode(Animation.RESTART);
		buttonPulse = animation;
		animator.addAnimation(animation);
	}

	public int getSurfaceHeight() {
		return glView.getHeight();
	}

	public void requestLayout() {
		needsLayout = true;
	}

	public boolean isShowingTotals() {
		return showTotals;
	}

	public int getSelectedPoint() {
		return selectedPoint;
	}

	/**
	 * Only for a human player in phase 8. It puts the cursor just above the picked stack and
	 * starts BlinkTask as idleTask, so the checker blinks until dragTo is called.
	 */
	public void startDrag() {
		if (gameState.getPhase() == 8 && gameState.getCurrentPlayer().type == 0) {
			layoutStack(gameState.getPickedPoint(), cursorPoint);
			cursorPoint.z = 5.7999997f;
			rotationAngle = 0;
			dragActive = false;
			idleTask = new BlinkTask(this);
			needsLayout = true;
			requestRender();
		}
	}

	/**
	 * Stops the blink and asks for a full re-layout so the checker returns to its stack.
	 */
	public void cancelDrag() {
		if (gameState.getPhase() == 8) {
			idleTask = null;
			needsLayout = true;
			requestRender();
		}
	}

	public void requestRender() {
		glView.requestRender();
	}

	public void requestSwap() {
		glView.requestSwap();
	}

	// places the doubling cube on the bar beside its owner
	public void updateCubeNode() {
		// While the cube spins, the spin animation drives cubeNode, so nothing is placed
		// here.
		if (cubeSpinAnimation == null) {
			whiteCubeNodes.clear();
			blackCubeNodes.clear();
			DoublingCube cube = gameState.getCube();
			int rotationIndex;
			// The multiplier picks the face preset: 2 gives 0, 4 gives 1, and so on up to 64,
			// which gives 5. Any other value returns with both lists empty, so no cube is drawn.
			switch (cube.getMultiplier()) {
			case 2:
				rotationIndex = 0;
				break;
			case 4:
				rotationIndex = 1;
				break;
			case 8:
				rotationIndex = 2;
				break;
			case 16:
				rotationIndex = 3;
				break;
			case 32:
				rotationIndex = 4;
				break;
			case 64:
				rotationIndex = 5;
				break;
			default:
				return;
			}
			SceneNode node = cubeNode;
			int owner = cube.getValue();
			PlayerRecord player = gameState.getPlayer(owner);
			// The cube sits at x 27 + 4/2 = 29, the middle of the right bar, at z 4.1.
			float offsetX = rightBarRect.left + rightBarRect.width / 2;
			float[] temp = new float[32];
			if (player.side == 0) {
				whiteCubeNodes.add(node);
			} else {
				blackCubeNodes.add(node);
			}
			Matrix.setIdentityM(node.matrices, 0);
			Matrix.translateM(node.matrices, 0, offsetX, 0.0f, 4.1f);
			faceRotations[rotationIndex].toMatrix(temp, 0);
			Matrix.multiplyMM(temp, 16, node.matrices, 0, temp, 0);
			System.arraycopy(temp, 16, node.matrices, 0, 16);
			Matrix.scaleM(node.matrices, 0, 1.3f, 1.3f, 1.3f);
			node.invalidate();
		}
	}

	public void updateDiceNodes() {
		// All flying nodes go back to the spare pool first so addDie can take them
		// again. The phases that return early show nothing.
		spareNodes.addAll(whiteDiceNodes);
		spareNodes.addAll(blackDiceNodes);
		whiteDiceNodes.clear();
		blackDiceNodes.clear();

		int phase;
		Dice dice;
		PlayerRecord player;
		PointF screenPoint;

		phase = gameState.getPhase();
		// In phases 0, 10, 11, 5 and 6 no dice are shown.
		if (phase == 0 || phase == 10 || phase == 11 || phase == 5 || phase == 6) {
			return;
		}

		dice = gameState.getDice();
		screenPoint = new PointF();
		switch (phase) {
		// Phase 1 shows two dice with no value, one per player. Phases 2 and 3 show each player's
		// own die. Phase 4 shows two blank dice in the current player's colour. Every other phase
		// shows the current player's rolled values.
		case 1:
			computeDieCenter(0, screenPoint);
			addDie(screenPoint.x, screenPoint.y, 0, 0, 0, gameState.getPlayer(0));
			computeDieCenter(1, screenPoint);
			addDie(screenPoint.x, screenPoint.y, 0, 0, 0, gameState.getPlayer(1));
			break;

		case 2:
		case 3:
			computeDieCenter(0, screenPoint);
			addDie(screenPoint.x, screenPoint.y, dice.getValue(0), dice.getRemaining(0), dice.getMax(0), gameState.getPlayer(0));
			computeDieCenter(1, screenPoint);
			addDie(screenPoint.x, screenPoint.y, dice.getValue(1), dice.getRemaining(1), dice.getMax(1), gameState.getPlayer(1));
			break;

		case 4:
			player = gameState.getCurrentPlayer();
			computeDieCenter(0, screenPoint);
			addDie(screenPoint.x, screenPoint.y, 0, 0, 0, player);
			computeDieCenter(1, screenPoint);
			addDie(screenPoint.x, screenPoint.y, 0, 0, 0, player);
			break;

		default:
			player = gameState.getCurrentPlayer();
			computeDieCenter(0, screenPoint);
			addDie(screenPoint.x, screenPoint.y, dice.getValue(0), dice.getRemaining(0), dice.getMax(0), player);
			computeDieCenter(1, screenPoint);
			addDie(screenPoint.x, screenPoint.y, dice.getValue(1), dice.getRemaining(1), dice.getMax(1), player);
			break;
		}
	}

	public void randomizeDiceRotations() {
		// A fresh random twist about z for each die. Both values must be 1..6 to index
		// faceRotations.
		Dice dice = gameState.getDice();
		dieRotations[0] = faceRotations[dice.getValue(0) - 1].multiply(Quaternion.fromAxisAngle(random.nextFloat() * 360f, new Vec3(0, 0, 1)));
		dieRotations[1] = faceRotations[dice.getValue(1) - 1].multiply(Quaternion.fromAxisAngle(random.nextFloat() * 360f, new Vec3(0, 0, 1)));
	}

	public void updateButtonStates() {
		int phase = gameState.getPhase();

		// Button 0 shows for a human player who has played at least one move in phases 7, 8, 9 or
		// 12. Button 1 additionally needs phase 9 or 12 and endTurnMode 1.
		if ((phase == 9 || phase == 7 || phase == 8 || phase == 12)
				&& gameState.getCurrentPlayer().type == 0 && gameState.getPlayedMoves().size() > 0) {
			animateButtonNow(0, true);
		} else {
			animateButtonNow(0, false);
		}

		if ((phase == 9 || phase == 12)
				&& gameState.getCurrentPlayer().type == 0 && gameState.getPlayedMoves().size() > 0
				&& glView.getOptions().endTurnMode == 1) {
			animateButtonNow(1, true);
		} else {
			animateButtonNow(1, false);
		}

		if (glView.canDouble() && gameState.getPhase() != 5) {
			animateButtonNow(2, true);
		} else {
			animateButtonNow(2, false);
		}

		// Outside phase 0, buttons 3 and 7 swap on hasPendingResignation; in phase 0 only buttons 5 and 6
		// show.
		if (phase != 0) {
			animateButtonNow(3, !gameState.hasPendingResignation());
			animateButtonNow(7, gameState.hasPendingResignation());
			animateButtonNow(5, false);
			animateButtonNow(6, false);
		} else {
			animateButtonNow(3, false);
			animateButtonNow(7, false);
			animateButtonNow(5, true);
			animateButtonNow(6, true);
		}

		// opponentType must be 0..2 here, since it indexes modeButtonMeshes.
		buttonMeshes[6] = modeButtonMeshes[glView.getOptions().opponentType];
		if (!animator.isRunning()) {
			animator.start();
		}
	}

	public boolean isAnimating() {
		// True only while the driver runs and reports a tracking animation.
		return animator.isRunning() && animator.hasTrackingAnimation();
	}

	public final void stopAnimations() {
		// Cancels repeatedly until the driver reports it has stopped.
		while (animator.isRunning()) {
			animator.cancelAll();
		}
		// Dropping the reference lets updateCubeNode place the cube again and lets
		// updateCubeSpin start a new spin.
		cubeSpinAnimation = null;
	}

	public final void cancelAnimations() {
		// Unlike stopAnimations, this resets the driver once rather than cancelling until it
		// stops.
		if (animator.isRunning()) {
			animator.reset();
		}
		cubeSpinAnimation = null;
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	public void markInteracted() {
		interactedFlag = true;
	}

	public void startDiceRoll() {
		// The two dice start from different tilts, 60 degrees about x and 30 about y, so they do
		// not tumble in step. The spins repeat until updateCubeSpin cancels them in phase 5.
		dieRotations[0] = Quaternion.fromAxisAngle((float) Math.toRadians(60), new Vec3(1, 0, 0));
		dieRotations[1] = Quaternion.fromAxisAngle((float) Math.toRadians(30), new Vec3(0, 1, 0));
		// Both dice start at height 6.
		diceHeights[0] = 6.0f;
		diceHeights[1] = 6.0f;
		long startTime = System.currentTimeMillis();
		for (int i = 0; i < 2; i++) {
			Animation animation = new SpinAnimation(this, i, dieRotations[i]);
			animation.setStartTime(startTime);
			animation.setFillEnabled(false);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(-1);
			animation.setRepeatMode(Animation.RESTART);
			spinAnimations[i] = animation;
			animator.addAnimation(animation);
		}
		if (glView.canDouble()) {
			animateButtonNow(2, true);
		}
		updateCubeSpin();
		if (!animator.isRunning()) {
			animator.start();
		}
	}

	public void updateCubeSpin() {
		// Multiplier 8 keeps this preset index 2, matching updateCubeNode. A multiplier outside
		// 2..64 gets a spin only in phase 5, and a multiplier of 1 then starts from a 60-degree
		// tilt instead of a face.
		int rotationIndex = 2;
		if (glView.canDouble()) {
			// Phase 5 hides button 2, stops the die spins and clears their slots, rebuilds the
			// dice, and gives the cube the current player's colour.
			if (gameState.getPhase() == 5) {
				animateButtonNow(2, false);
				for (int i = 0; i < 2; i++) {
					if (spinAnimations[i] != null) {
						spinAnimations[i].cancel();
						spinAnimations[i].reset();
						spinAnimations[i] = null;
					}
				}
				updateDiceNodes();
				whiteCubeNodes.clear();
				blackCubeNodes.clear();
				if (gameState.getCurrentPlayer().side == 0) {
					whiteCubeNodes.add(cubeNode);
				} else {
					blackCubeNodes.add(cubeNode);
				}
			}
			if (cubeSpinAnimation == null) {
				DoublingCube cube = gameState.getCube();
				switch (cube.getMultiplier()) {
				case 2:
					rotationIndex = 0;
					break;
				case 4:
					rotationIndex = 1;
					break;
				case 8:
					break;
				case 16:
					rotationIndex = 3;
					break;
				case 32:
					rotationIndex = 4;
					break;
				case 64:
					rotationIndex = 5;
					break;
				default:
					if (gameState.getPhase() == 5) {
						rotationIndex = 0;
						break;
					}
					return;
				}

				if (cube.getMultiplier() == 1) {
					currentRotation = Quaternion.fromAxisAngle((float) Math.toRadians(60), new Vec3(1, 0, 0));
				} else {
					currentRotation = faceRotations[rotationIndex];
				}
				SpinRotateAnimation animation = new SpinRotateAnimation(this, currentRotation);
				animation.setStartTime(System.currentTimeMillis());
				animation.setFillEnabled(false);
				animation.setInterpolator(new LinearInterpolator());
				animation.setRepeatCount(-1);
				animation.setRepeatMode(Animation.RESTART);
				cubeSpinAnimation = animation;
				animator.addAnimation(animation);
				if (!animator.isRunning()) {
					animator.start();
				}
			}
		}
	}

	/**
	 * With multiplier 1 the cube is hidden and its spin is cancelled and cleared. Otherwise a 500
	 * ms MoveToAnimation is queued and cubeSpinAnimation stays set, so updateCubeNode keeps
	 * leaving cubeNode to the animations.
	 */
	public void stopSpinAnimation() {
		if (cubeSpinAnimation != null) {
			if (gameState.getCube().getMultiplier() == 1) {
				whiteCubeNodes.clear();
				blackCubeNodes.clear();
				if (cubeSpinAnimation != null) {
					cubeSpinAnimation.cancel();
					cubeSpinAnimation.reset();
					cubeSpinAnimation = null;
				}
			} else {
				MoveToAnimation animation = new MoveToAnimation(this);
				animation.setStartTime(System.currentTimeMillis());
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(500L);
				animator.addAnimation(animation);
			}
		}
	}

	public void stopResignSpin() {
		// Cancels and resets the spin started by startResignSpin, then drops the reference so a
		// later call can start a new one.
		if (resignSpin != null) {
			resignSpin.cancel();
			resignSpin.reset();
			resignSpin = null;
		}
	}
}
