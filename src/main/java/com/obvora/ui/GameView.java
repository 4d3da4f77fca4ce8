package com.obvora.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvora.backgammon.Launcher;
import com.obvora.backgammon.R;
import com.obvora.backgammon.eval.MoveSearcher;
import com.obvora.display.PlatformAdapter;
import com.obvora.widget.AnimationDriver;
import com.obvora.widget.BorderedFrame;
import com.obvora.widget.ButtonStateDrawable;
import com.obvora.widget.DrawerLayout;
import com.obvora.widget.ItemCallback;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view and controller: a GL surface whose renderer is the BoardRenderer, the touch
 * handler, and the state machine that every animation and decision ends in (handleState).
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer, ItemCallback, PacketListener {
	// Version of the saved game file; Statistics and AiOpponents read their layout by it.
	static final int SAVE_VERSION = 13;
	static final String SAVE_FILE = "BGmonGameState";

	public final PlatformAdapter app;
	final DrawerLayout themeLayout;
	final PlayerSettings options;
	final BoardState board;
	final Statistics statistics;
	final AiOpponents aiOpponents;
	final MatchHistory matchHistory;
	final SoundPlayer soundPlayer;
	final AnimationDriver animator;
	final BoardRenderer renderer;
	SocketClient connection;

	// the computer opponent's searcher, asked by DialogShowTask whether to resign, double or roll
	MoveSearcher computerPlayer;

	final Move tempMove = new Move(0, 0, 0, false);
	final MoveList moveBuffer = new MoveList(4);
	final ActionQueue remoteMoves = new ActionQueue();
	final LinkedList<Runnable> pendingActions = new LinkedList<Runnable>();
	final ArrayList<MotionEvent> touchEvents = new ArrayList<MotionEvent>();
	final int[] pendingDice = new int[2];
	boolean pendingMove;
	boolean moveSelected;
	boolean connectRequested;
	Runnable aiMoveTask;
	Dialog dialog;
	Dialog currentDialog;
	private DoublingDialog resignDialog;

	// the board region pressed by the last ACTION_DOWN, -1 for none
	private int pressedRegion = -1;
	private final Runnable frameTask = this::updateFrame;

	public GameView(Launcher activity, PlatformAdapter app, DrawerLayout themeLayout, Bitmap logo, Bundle savedState) throws IOException {
		super(activity);
		this.app = app;
		this.themeLayout = themeLayout;
		options = new PlayerSettings();
		board = new BoardState();
		statistics = new Statistics();
		aiOpponents = new AiOpponents(app);
		matchHistory = new MatchHistory(app);
		matchHistory.load();
		loadState();
		soundPlayer = new SoundPlayer(activity, options);
		animator = new AnimationDriver(this);
		animator.setListener(new GameEventHandler(this));
		renderer = new BoardRenderer(this, board, app, logo, animator);
		// the dice start turned to the faces they show, so a throw has an orientation to start from
		renderer.randomizeDiceRotations();
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		setFocusable(true);
		setFocusableInTouchMode(true);
		renderer.updateButtonStates();
		handleState();
		post(new RefreshRunner(this));
	}

	/** Reads the saved game; a missing or short file leaves a fresh game. */
	private void loadState() {
		try {
			FileInputStream in = app.activity.openFileInput(SAVE_FILE);
			try {
				DataInputStream reader = new DataInputStream(in);
				int version = reader.readInt();
				options.readFrom(reader);
				statistics.readVersioned(reader, version, options.difficulty);
				aiOpponents.loadState(reader, version);
				board.readState(reader, false);
				// an online game can't go on without the server's pairing
				if (board.getPlayer(1).type == 2) board.reset();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			board.reset();
		}
		options.applyToBoard(this);
		if (aiOpponents.getSelected() != null)
			computerPlayer = aiOpponents.getCurrentPlayer();
	}

	/** Writes options, statistics, the computer opponents and the board to the saved game. */
	void saveBoardState() {
		try {
			FileOutputStream out = app.activity.openFileOutput(SAVE_FILE, 0);
			try {
				DataOutputStream writer = new DataOutputStream(out);
				writer.writeInt(SAVE_VERSION);
				options.writeTo(writer);
				statistics.write(writer);
				aiOpponents.saveState(writer);
				board.writeState(writer);
			} finally {
				out.close();
			}
		} catch (IOException e) {}
	}

	public void attachToFrame() {
		// The splash stays as child 1 until RemoveViewTask runs after the board is in place.
		themeLayout.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		requestFocus();
		post(new RemoveViewTask(this));
		if (!app.activity.getPreferences(Context.MODE_PRIVATE).getBoolean(EULA_ACCEPTED, false)) post(new EulaDialogTask(this));
	}

	/**
	 * A quick-invite link (http(s)://www.vendor.example/invite/CODE) was opened: the game switches
	 * to online play, as the options do, and joins the inviter's match by its code.
	 */
	public void setInviteCode(Uri uri) {
		inviteCode = uri.getLastPathSegment();
		saveSavedState();
		options.opponentType = 2;
		connectRequested = true;
		post(new ConditionalRefresh(this));
	}

	// GLSurfaceView.Renderer: the board is drawn by BoardRenderer

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		renderer.onSurfaceCreated(gl, config);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		renderer.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		renderer.showCursorNode = keyMode && keyRegion == -1 && board.getPhase() == 7 && board.getCurrentPlayer().type == 0
				&& !moveSelected && !renderer.isAnimating();
		renderer.onDrawFrame(gl);
	}

	/**
	 * The AnimationDriver asks for redraws through postInvalidate; each one steps the animations
	 * on the UI thread and requests a frame.
	 */
	@Override
	public void postInvalidateDelayed(long delayMilliseconds) {
		postDelayed(frameTask, delayMilliseconds);
	}

	private void updateFrame() {
		animator.update();
		requestRender();
	}

	void requestSwap() {
		requestRender();
	}

	AnimationDriver getAnimator() {
		return animator;
	}

	PlayerSettings getOptions() {
		return options;
	}

	Statistics getStatistics() {
		return statistics;
	}

	void processTouchQueue() {
		post(new TouchReplayTask(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that arrive while a move animates are replayed when it ends.
		if (renderer.isAnimating()) {
			touchEvents.add(MotionEvent.obtain(event));
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		int phase = board.getPhase();
		boolean local = board.getCurrentPlayer().type == 0;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			keyMode = false;
			keyRegion = -1;
			pressedRegion = renderer.hitTestRegion(x, y);
			renderer.selectButton(pressedRegion);
			if (pressedRegion == -1 && phase == 7 && local && !moveSelected) {
				int point = renderer.hitTestPoint(x, y);
				if (point != 100) {
					board.pickUp(point);
					if (board.getPhase() == 8) {
						renderer.requestLayout();
						renderer.startPieceAnimation(point, x, y);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (phase == 8 && local)
				renderer.dragTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			renderer.selectButton(-1);
			if (phase == 8 && local) {
				dropHeldChecker(renderer.hitTestPoint(x, y), false);
			} else if (pressedRegion != -1 && renderer.hitTestRegion(x, y) == pressedRegion) {
				pressButton(pressedRegion);
			} else if ((phase == 1 || phase == 4) && local && !board.hasPendingResignation()
					&& renderer.hitTestDice(x, y, null, (int) (event.getEventTime() - event.getDownTime()))) {
				rollDice();
			}
			pressedRegion = -1;
			break;
		}
		requestRender();
		return true;
	}

	/**
	 * Drops the held checker on target. A combined target is played step by step through
	 * AnimEndListener: moveBuffer holds the steps still to come, the last at the bottom.
	 */
	private void dropHeldChecker(int target, boolean byKey) {
		MoveList candidates = board.getCandidateMoves();
		int found = -1;
		for (int i = 0; i < candidates.size() && found < 0; i++) {
			candidates.getMove(i, tempMove);
			if (tempMove.to == target) found = i;
		}
		if (found < 0) {
			board.dropAt(target);
			renderer.requestLayout();
			handleState();
			return;
		}
		moveSelected = true;
		if (tempMove.order >= 0) {
			moveBuffer.clear();
			moveBuffer.push(tempMove);
			while (tempMove.order >= 0) {
				candidates.getMove(tempMove.order, tempMove);
				moveBuffer.push(tempMove);
			}
			moveBuffer.pop(tempMove);
			renderer.animateMove(tempMove, false, new AnimEndListener(this, board.getPickedPoint()));
			return;
		}
		// a checker held by key flies from where it blinks; one under the finger settles
		if (byKey) renderer.animateMove(tempMove, false, new DialogAnimationEndListener(this));
		else renderer.animateDrop(tempMove, false, new BoardAnimationEndListener(this));
	}

	/** Acts on a board button released inside the region it was pressed in. */
	private void pressButton(int region) {
		switch (region) {
		case 50:
			showMenu();
			break;
		case 51:
			advanceTurn();
			break;
		case 52:
			undoMove();
			break;
		case 53:
			board.offerDouble();
			if (connection != null && board.getPhase() == 5 && board.getCurrentPlayer().type == 2) connection.send(new PacketBuilder(MSG_DOUBLE).toBytes());
			handleState();
			break;
		case 54:
			if (board.getCurrentPlayer().type == 0) post(new FinishTask(this));
			break;
		case 56:
			startMatch();
			break;
		case 57:
			// the mode button opens the options with the game list shown at once
			showMenu();
			if (menu.getCurrentView() instanceof OptionsView) ((OptionsView) menu.getCurrentView()).showGameSelection();
			break;
		case 59:
			renderer.setShowTotalsWithTimeout(!renderer.isShowingTotals(), renderer.isShowingTotals());
			renderer.requestLayout();
			break;
		}
	}

	/** Takes the last played move back: the checker flies from its target to its origin. */
	private void undoMove() {
		if (board.getPlayedMoves().size() == 0 || moveSelected) return;
		Move last = new Move(0, 0, 0, false);
		board.getPlayedMoves().peekLast(last);
		board.pickUp(last.to);
		if (board.getPhase() != 8) return;
		tempMove.from = last.to;
		tempMove.to = last.from;
		tempMove.pips = last.pips;
		tempMove.hitsBlot = last.hitsBlot;
		tempMove.order = -1;
		moveSelected = true;
		renderer.requestLayout();
		renderer.animateMove(tempMove, true, new DialogAnimationEndListener(this));
	}

	/** Starts a new match in the mode the options choose. */
	void startMatch() {
		// online, the match starts when the server pairs the player (dispatch, MSG_PAIRED)
		if (options.opponentType == 2) {
			connectRequested = true;
			post(new ConditionalRefresh(this));
			return;
		}
		board.reset();
		options.applyToBoard(this);
		if (board.getPlayer(1).type == 1) {
			aiOpponents.selectOpponent(options.difficulty, options.profile.value);
			computerPlayer = aiOpponents.getCurrentPlayer();
		}
		statistics.clearUpdated();
		board.startGame();
		soundPlayer.playStart();
		renderer.stopAnimations();
		renderer.requestLayout();
		handleState();
	}

	/**
	 * Rolls the dice: the server's values when online play set them, else two random dice. In
	 * the opening roll (phase 1) each side throws one die.
	 */
	void rollDice() {
		// online, the server rolls: the player's dice come back as SetPositionAction (state 10)
		// or, in the opening roll, SetPositionWhenIdle (state 11), which roll them here
		if (connection != null && pendingDice[0] == 0) {
			if (connection.getRollState() == 5) {
				connection.setRollState(board.getPhase() == 1 ? 11 : 10);
				PacketBuilder roll = new PacketBuilder(MSG_ROLL);
				roll.writeInt(board.getPhase());
				connection.send(roll.toBytes());
			}
			return;
		}
		int die1 = Dice.roll();
		int die2 = Dice.roll();
		if (pendingDice[0] != 0) {
			die1 = pendingDice[0];
			die2 = pendingDice[1];
			pendingDice[0] = 0;
			pendingDice[1] = 0;
		}
		board.applyRoll(die1, die2);
		soundPlayer.playRoll();
		if (options.vibrate && !app.television) {
			Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) vibrator.vibrate(50);
		}
		renderer.animateRoll(board.getDice().getValue(0), board.getDice().getValue(1), new PageCompleteListener(this));
	}

	/** The computer's turn: after a pause DialogShowTask decides to resign, double or roll. */
	void startComputerTurn() {
		postDelayed(new DialogShowTask(this), 300);
	}

	/**
	 * DialogShowTask's other branch: the computer offers a double where the cube lets it, else
	 * it rolls.
	 */
	void doubleOrRoll() {
		board.offerDouble();
		if (board.getPhase() == 5) {
			handleState();
		} else rollDice();
	}

	/** The computer plays its roll: the search runs on the board's snapshot on the Timer. */
	void playMoves() {
		if (remoteMoves.getQueue().size() > 0) {
			replayRemoteMove(0);
			return;
		}
		board.saveSnapshot();
		app.timer.schedule(new DelayedAnimTask(this, computerPlayer, board.getSnapshot(), System.currentTimeMillis()), 0);
	}

	/** Plays entry index of the computer's best moves; ChainAnimListener chains the rest. */
	static void animateSequence(GameView g, MoveList frame, int index) {
		Move m = new Move(0, 0, 0, false);
		frame.getMove(index, m);
		g.board.pickUp(m.from);
		g.renderer.requestLayout();
		g.renderer.animateMove(m, false, new ChainAnimListener(g, m.to, frame, index));
	}

	/** Replays entry index of the remote player's moves; SequenceAnimListener chains the rest. */
	void replayRemoteMove(int index) {
		Move m = new Move(0, 0, 0, false);
		remoteMoves.getQueue().getMove(index, m);
		board.pickUp(m.from);
		// the moves carry only their points: the pips and the hit come from the board's single steps
		Move step = new Move(0, 0, 0, false);
		for (int i = 0; i < board.getCandidateMoves().size(); i++) {
			board.getCandidateMoves().getMove(i, step);
			if (step.to == m.to && step.order < 0) step.copyTo(m);
		}
		renderer.requestLayout();
		renderer.animateMove(m, false, new SequenceAnimListener(this, m.to, remoteMoves.getQueue(), index));
	}

	/** The online opponent moves: its moves arrive through dispatch (MoveAnimator), nothing to do until then. */
	void awaitRemoteMoves() {
	}

	void selectMovePiece() {
		renderer.startDrag();
		// startDrag leaves a BlinkTask in idleTask, which re-posts itself only once it has run
		if (renderer.idleTask != null) post(renderer.idleTask);
	}

	/** The first point, from the player's back, that has a legal move; 100 for none. */
	int findBestPoint() {
		int point = findMovablePoint(this, 0, 25, 1);
		return point == 100 ? findMovablePoint(this, -1, 0, 1) : point;
	}

	/** Walks relative points from start to end by step; the first one with moves, or 100. */
	static int findMovablePoint(GameView g, int start, int end, int step) {
		MoveList moves = new MoveList(4);
		for (int i = start; i != end; i += step) {
			int point = g.board.toAbsoluteIndex(i);
			g.board.generateMoves(point, moves);
			if (moves.size() > 0) return point;
		}
		return 100;
	}

	/**
	 * Whether the doubling cube may be turned now: a double is being answered, or the local
	 * player waits to roll with the cube centred or their own and below 64.
	 */
	boolean canDouble() {
		int phase = board.getPhase();
		if (phase == 5) return true;
		DoublingCube cube = board.getCube();
		return phase == 4 && board.getCurrentPlayer().type == 0 && !board.hasPendingResignation()
				&& (cube.getValue() < 0 || cube.getValue() == board.getTurn()) && cube.getMultiplier() < 64;
	}

	int popupTheme() {
		return (app.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? R.style.Theme_Popup : R.style.Theme_Popup_Fullscreen;
	}

	/** A message over the board that reports -1 to onItemChanged when it closes. */
	private ResultDialog createSignal(String text) {
		ResultDialog signal = new ResultDialog(getContext(), popupTheme(), this);
		signal.setTitle(text);
		signal.setDefaultResult(-1);
		return signal;
	}

	private String getString(int id) {
		return getResources().getString(id);
	}

	/**
	 * The state machine's one continue call after every animation and decision: refreshes the
	 * board and starts what the phase and the player to move call for.
	 */
	void handleState() {
		// a combined move ends here still selected, its checker dropped and the cursor placed by AnimEndListener
		boolean combinedMoveEnded = moveSelected;
		moveSelected = false;
		renderer.updateButtonStates();
		renderer.requestLayout();
		requestRender();
		// online: the action that ran is done, the next held message follows
		if (runningAction != null && pendingActions.remove(runningAction) && !pendingActions.isEmpty()) post(pendingActions.removeFirst());
		runningAction = null;
		if (board.hasPendingResignation()) return;
		PlayerRecord player = board.getCurrentPlayer();
		// online, the bear-off that ends a game sends the turn's moves here, the others go in advanceTurn
		if (connection != null && board.getPhase() >= 10 && board.getPhase() <= 11 && player.type == 0) sendMoves();
		switch (board.getPhase()) {
		case 0:
			post(new AnimationStarter(this));
			break;
		case 1:
			if (player.type == 0) post(new StateCheckTask(this));
			else if (player.type == 1) postDelayed(this::rollDice, 500);
			break;
		case 4:
			if (player.type == 0) post(new StateCheckTask(this));
			else scheduleAiStep();
			break;
		case 2:
		case 3:
			postDelayed(this::advanceTurn, 1000);
			break;
		case 5:
			if (player.type == 1) {
				if (computerPlayer.shouldTake(board)) board.takeDouble();
				else board.dropDouble();
				postDelayed(this::handleState, 500);
			} else if (player.type == 0) {
				showQuestion(new BackKeyDialog(this, getContext(), popupTheme(), app.window.getDecorView().getSystemUiVisibility()),
						getString(R.string.msg_double_offered).replace("\u0001", board.getOpponent().name)
								.replace("\u0002", String.valueOf(board.getCube().getMultiplier() * 2)),
						getString(R.string.cmd_take), 60, getString(R.string.cmd_drop), 62, true);
			}
			break;
		case 7:
			if (player.type != 0) scheduleAiStep();
			else if (!combinedMoveEnded) renderer.setSelectedPoint(findBestPoint());
			break;
		case 9:
			if (player.type != 0 || options.endTurnMode != 1) postDelayed(this::advanceTurn, 300);
			break;
		case 12:
			if (board.getPlayedMoves().size() > 0) advanceTurn();
			else post(new ShowSignalDelayedTask(this, createSignal(getString(R.string.msg_no_moves))));
			break;
		case 10:
			post(new ShowSignalLongTask(this, createSignal(getString(R.string.msg_game_over).replace("\u0001", board.getCurrentPlayer().name)
					.replace("\u0002", String.valueOf(board.getGamePoints())))));
			break;
		case 11:
			recordMatch();
			post(new ShowSignalNowTask(this, createSignal(getString(R.string.msg_match_over).replace("\u0001", board.getCurrentPlayer().name))));
			break;
		}
	}

	private void advanceTurn() {
		if (connection != null && board.getPhase() == 9 && board.getCurrentPlayer().type == 0) sendMoves();
		board.advanceTurn();
		handleState();
	}

	private void scheduleAiStep() {
		if (aiMoveTask != null) return;
		aiMoveTask = new StateUpdateTask(this);
		postDelayed(aiMoveTask, 300);
	}

	/**
	 * The resign dialog for the player to move: the options below the least that the position
	 * would lose are disabled, as BoardState.dropAt scores a finished game.
	 */
	void showResignDialog() {
		int turn = board.getTurn();
		BoardPoints points = board.getPoints();
		int level = 1;
		if (points.getPoint(BoardState.toPlayerPoint(25, turn)).count() == 0) {
			level = 2;
			for (int i = 0; i <= 6; i++) {
				IntStack stack = points.getPoint(BoardState.toPlayerPoint(i, turn));
				if (stack.count() > 0 && stack.peek() == turn) level = 3;
			}
		}
		resignDialog = new DoublingDialog(getContext(), app, this);
		resignDialog.updateCounts(level);
		resignDialog.show();
	}

	/** The dialog in which the player accepts or refuses the points the other side resigns. */
	Dialog createResignDialog(String playerName, int points) {
		KeyBackDialog question = new KeyBackDialog(this, getContext(), popupTheme(), app.window.getDecorView().getSystemUiVisibility());
		showQuestion(question, getString(R.string.msg_resigns).replace("\u0001", playerName).replace("\u0002", String.valueOf(points)),
				getString(R.string.cmd_accept), 0, getString(R.string.cmd_refuse), 4, false);
		return question;
	}

	/**
	 * Fills a pop-up with a message and two buttons; ButtonClickListener reports ids 60 and 62,
	 * DialogCloseClickListener ids 0 and 4.
	 */
	private void showQuestion(Dialog question, String text, String yes, int yesId, String no, int noId, boolean show) {
		showQuestion(question, (yesId == 60) ? new ButtonClickListener(this, question) : new DialogCloseClickListener(this, question), text, yes, yesId, no, noId, show);
	}

	/** The same pop-up with the buttons' listener given. */
	private void showQuestion(Dialog question, View.OnClickListener listener, String text, String yes, int yesId, String no, int noId, boolean show) {
		Context context = getContext();
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.textSize);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(app.paddingSize.width, app.paddingSize.height, app.paddingSize.width, app.paddingSize.height);
		content.addView(textView);
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(createButton(context, yes, null, null, yesId, yesId, listener, Gravity.CENTER), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(createButton(context, no, null, null, noId, yesId, listener, Gravity.CENTER), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		content.addView(buttons);
		BorderedFrame frame = (yesId == 60) ? new TouchConsumingPanel(this, context, app) : new TouchIgnoreView(this, context, app);
		frame.addView(content);
		LinearLayout root = (yesId == 60) ? new FullscreenLayout(this, context, question) : new FullscreenDialogLayout(this, context, question);
		root.setGravity(Gravity.CENTER);
		root.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		question.setContentView(root);
		if (show) {
			currentDialog = question;
			question.show();
		}
	}

	// Update check: RefreshRunner -> checkForUpdate -> UpdateCheckTask on its own thread ->
	// UpdateDialogTask (posted) -> createUpdateDialog, whose buttons DialogLinkListener handles.

	/** Starts the update check off the UI thread when the next check is due or an update is stored. */
	void checkForUpdate() {
		SharedPreferences prefs = app.activity.getPreferences(Activity.MODE_PRIVATE);
		if (System.currentTimeMillis() >= prefs.getLong("updateCheckTime", 0) || prefs.getBoolean("updateAvailable", false))
			new Thread(new UpdateCheckTask(this)).start();
	}

	/** The installed package's version code, 0 if it can't be read. */
	int getVersionCode() {
		try {
			return app.activity.getPackageManager().getPackageInfo(app.activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The update pop-up: update (2) and later (1); a mandatory update offers update and quit (3)
	 * instead, and Back and outside taps don't dismiss it.
	 */
	Dialog createUpdateDialog(String version, boolean mandatory, String url) {
		DismissableDialog update = new DismissableDialog(this, getContext(), popupTheme(), app.window.getDecorView().getSystemUiVisibility(), mandatory);
		showQuestion(update, new DialogLinkListener(this, update, url, mandatory), getString(R.string.msg_update_available).replace("\u0001", version),
				getString(R.string.cmd_update_now), 2, getString(mandatory ? R.string.cmd_update_quit : R.string.cmd_update_later), mandatory ? 3 : 1, false);
		return update;
	}

	/**
	 * A button cell: a full-size Button with the given id and listener, showing the label, or the
	 * icon bitmaps (normal and pressed) behind it.
	 */
	ViewGroup createButton(Context context, String label, Bitmap icon, Bitmap iconPressed, int id, int firstId, View.OnClickListener listener, int gravity) {
		ChoiceCell cell = new ChoiceCell(context);
		int inset = app.scaleValue(4);
		cell.setPadding(inset, inset, inset, inset);
		Button button = cell.button;
		button.setId(id);
		button.setOnClickListener(listener);
		button.setFocusable(true);
		button.setGravity(gravity);
		button.setBackground(icon != null ? new ButtonStateDrawable(app, icon, iconPressed, iconPressed) : new ButtonStateDrawable(app, 0x3fffffff, 0x5fffffff, Integer.MAX_VALUE));
		if (label != null) {
			button.setText(label);
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.textSize);
		}
		cell.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return cell;
	}

	/**
	 * The computer answers a resignation: it accepts the whole match, or at least the level (single
	 * game, gammon, backgammon) its searcher expects to win, judged for the side not on roll.
	 */
	private void answerResignation() {
		resignationAnswered(resignDialog.getChoice() == 4 || resignDialog.getChoice() >= computerPlayer.getCubeValue(board));
	}

	/** The other side accepts the pending resignation, or refuses it and play goes on. */
	private void resignationAnswered(boolean accepted) {
		if (accepted) {
			board.applyResignation(board.getOpponent());
		} else {
			board.clearResignation();
			post(new ShowSignalDelayedTask(this, createSignal(getString(R.string.msg_resign_refused))));
		}
		renderer.stopResignSpin();
		handleState();
	}

	/** The points a pending resignation gives: the level times the cube, or what is left of the match. */
	private int resignedPoints(int choice) {
		return choice == 4 ? board.getGoal() - board.getOpponent().score : choice * board.getCube().getMultiplier();
	}

	/**
	 * The end of a match against the computer or online counts in the statistics and the ratings;
	 * online, the server rates it and its answer (212) goes to readMatches.
	 */
	private void recordMatch() {
		if (board.getPlayer(1).type == 0) return;
		boolean won = board.getPlayer(0).score >= board.getGoal();
		if (won) statistics.recordWin();
		else statistics.recordLoss();
		matchHistory.recordMatch(options.profile, board.getPlayer(1).type == 2 ? remoteStats : aiOpponents.getSelected(), won, board.getGoal());
		matchHistory.save();
		if (connection != null) connection.send(matchHistory.toPacket().toBytes());
		options.applyToBoard(this);
		saveBoardState();
	}

	/** Continues after a signal (-1) or a button of a GameView pop-up. */
	public void onItemChanged(int id, View v) {
		currentDialog = null;
		// while the EULA is open, the confirm dialog's 60/62 and the EULA's back button 62500 answer it
		if (dialog != null && (id == 60 || id == 62 || id == 62500)) {
			answerEula(id == 60);
			return;
		}
		switch (id) {
		case 401:
			// Back and the close button: help goes back a page first
			if (menu.getCurrentView() instanceof HelpDialog && ((HelpDialog) menu.getCurrentView()).handleBack()) break;
			if (menu.isDismissable()) menu.dismiss();
			break;
		case 403:
		case 406:
		case 407:
		case 409:
			showMenuPage(id);
			break;
		case 201:
			// the options screen closed and wrote its values into options
			options.applyToBoard(this);
			if (board.getPlayedMoves().size() == 0 && board.getPhase() != 8) saveBoardState();
			renderer.updateButtonStates();
			renderer.requestLayout();
			requestRender();
			break;
		case 60:
			board.takeDouble();
			sendAnswer(MSG_TAKE, true);
			handleState();
			break;
		case 62:
			board.dropDouble();
			sendAnswer(MSG_TAKE, false);
			handleState();
			break;
		case 0:
			board.applyResignation(board.getOpponent());
			sendAnswer(MSG_RESIGN_ANSWER, true);
			handleState();
			break;
		case 4:
			board.clearResignation();
			sendAnswer(MSG_RESIGN_ANSWER, false);
			handleState();
			break;
		case 81:
			// the invite dialog closed: the wait for an opponent ends
			closeConnection();
			break;
		case 501:
			board.setPendingResignation(resignDialog.getChoice());
			renderer.updateButtonStates();
			renderer.startResignSpin();
			if (board.getOpponent().type == 1) postDelayed(this::answerResignation, 1000);
			else if (board.getOpponent().type == 2) {
				PacketBuilder resign = new PacketBuilder(MSG_RESIGN);
				resign.writeInt(resignDialog.getChoice());
				connection.send(resign.toBytes());
			} else createResignDialog(board.getCurrentPlayer().name, resignedPoints(resignDialog.getChoice())).show();
			break;
		case -1:
			switch (board.getPhase()) {
			case 12:
				advanceTurn();
				break;
			case 10:
				board.startGame();
				renderer.stopAnimations();
				handleState();
				break;
			case 11:
				board.reset();
				options.applyToBoard(this);
				saveBoardState();
				handleState();
				break;
			}
			break;
		}
	}

	// Play by keys: a D-pad, a TV remote or a keyboard. On the board RIGHT and LEFT move
	// the cursor forward and back along the player's way over the points that have moves, or over
	// the held checker's targets; UP or DOWN goes to the board's buttons, where LEFT and RIGHT
	// choose one, and back; centre rolls, picks up, drops or presses; Back puts a held checker
	// back. Keys act on release, as the dialogs and DrawerLayout do. DrawerLayout would open its
	// drawer on an unused DOWN, but no drawer is set, so the board keeps DOWN.

	// the board's buttons as they lie on the screen, from left to right
	private static final int[] KEY_REGIONS = {50, 54, 52, 56, 51, 57, 53};
	// the button chosen by key, -1 while the cursor is on the board
	int keyRegion = -1;
	// set by a key and cleared by a touch: the point cursor shows only while keys are used
	private boolean keyMode;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return handlesKey(keyCode) || super.onKeyDown(keyCode, event);
	}

	/** The keys the board takes now; onKeyUp acts on them with actOnKey. */
	private boolean handlesKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return true;
		case KeyEvent.KEYCODE_BACK:
			return keyRegion != -1 || holdingByKey();
		}
		return false;
	}

	private void actOnKey(int keyCode) {
		keyMode = true;
		// a chosen button that can no longer be pressed leaves centre to the board
		int chosen = keyRegion;
		if (keyRegion != -1 && !keyButtonEnabled(keyRegion)) selectKeyButton(-1);
		int phase = board.getPhase();
		// the points and the dice answer the local player only, and not while a move animates
		boolean onBoard = keyRegion == -1 && board.getCurrentPlayer().type == 0 && !moveSelected && !renderer.isAnimating();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			int step = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1;
			if (chosen != -1) stepKeyButton(chosen, step);
			else if (onBoard && phase == 7) renderer.setSelectedPoint(nextKeyPoint(step));
			else if (onBoard && holdingByKey()) renderer.setSelectedPoint(nextKeyTarget(step));
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// from the board to the rightmost button, where the next action mostly lies
			if (chosen != -1) selectKeyButton(-1);
			else if (!holdingByKey()) stepKeyButton(-1, -1);
			break;
		case KeyEvent.KEYCODE_BACK:
			if (chosen != -1) selectKeyButton(-1);
			else if (holdingByKey()) putBackByKey();
			break;
		default:
			if (keyRegion != -1) pressButton(keyRegion);
			else if (onBoard && (phase == 1 || phase == 4) && !board.hasPendingResignation()) rollDice();
			else if (onBoard && phase == 7) pickUpByKey();
			else if (onBoard && holdingByKey()) {
				if (renderer.getSelectedPoint() == board.getPickedPoint()) putBackByKey();
				else dropHeldChecker(renderer.getSelectedPoint(), true);
			}
		}
		requestRender();
	}

	/** A checker is held by key: picked up by centre, blinking, not yet dropped. */
	private boolean holdingByKey() {
		return board.getPhase() == 8 && renderer.idleTask != null && !moveSelected;
	}

	/** The next point with moves forward (step 1) or back (-1) from the cursor, wrapping round. */
	private int nextKeyPoint(int step) {
		int end = step > 0 ? 25 : -1;
		int from = board.toCurrentIndex(renderer.getSelectedPoint());
		int point = from < 0 || from > 24 ? 100 : findMovablePoint(this, from + step, end, step);
		return point != 100 ? point : findMovablePoint(this, step > 0 ? 0 : 24, end, step);
	}

	/** The held checker's next target forward (step 1) or back (-1) from the chosen one, wrapping round. */
	private int nextKeyTarget(int step) {
		int chosen = renderer.getSelectedPoint();
		int from = board.toCurrentIndex(chosen);
		int next = chosen, nextDistance = 0, wrap = chosen, wrapDistance = 0;
		MoveList candidates = board.getCandidateMoves();
		Move move = new Move(0, 0, 0, false);
		for (int i = 0; i < candidates.size(); i++) {
			candidates.getMove(i, move);
			int distance = (board.toCurrentIndex(move.to) - from) * step;
			if (distance > 0 && (nextDistance == 0 || distance < nextDistance)) {
				next = move.to;
				nextDistance = distance;
			} else if (distance < wrapDistance) {
				wrap = move.to;
				wrapDistance = distance;
			}
		}
		return nextDistance > 0 ? next : wrap;
	}

	/** Picks up the checker under the cursor: it blinks, and its first target is chosen. */
	private void pickUpByKey() {
		int point = renderer.getSelectedPoint();
		board.pickUp(point);
		if (board.getPhase() != 8) return;
		selectMovePiece();
		MoveList candidates = board.getCandidateMoves();
		Move move = new Move(0, 0, 0, false);
		if (candidates.size() > 0) candidates.getMove(0, move);
		renderer.setSelectedPoint(candidates.size() > 0 ? move.to : point);
	}

	/** The held checker goes back to its point, where the cursor stays. */
	private void putBackByKey() {
		int point = board.getPickedPoint();
		renderer.cancelDrag();
		board.dropAt(point);
		handleState();
		renderer.setSelectedPoint(point);
	}

	/** Whether a board button may be pressed now, as hitTestRegion lets a touch press it. */
	private boolean keyButtonEnabled(int region) {
		int phase = board.getPhase();
		switch (region) {
		case 51:
			return phase == 9 && renderer.buttonVisible[1];
		case 52:
			return (phase == 7 || phase == 9) && board.getCurrentPlayer().type == 0 && board.getPlayedMoves().size() > 0;
		case 53:
			return canDouble() && phase != 5;
		case 54:
			return phase != 0 && !board.hasPendingResignation();
		case 56:
		case 57:
			return phase == 0;
		}
		return true;
	}

	/**
	 * Chooses the next button after region (-1 for the board) that may be pressed, to the right
	 * (1) or left (-1), wrapping round.
	 */
	private void stepKeyButton(int region, int right) {
		int i = 0;
		while (i < KEY_REGIONS.length && KEY_REGIONS[i] != region) i++;
		// from the board RIGHT starts at the left end and LEFT at the right end
		if (i == KEY_REGIONS.length) i = right > 0 ? -1 : 0;
		for (int n = 0; n < KEY_REGIONS.length; n++) {
			i = (i + right + KEY_REGIONS.length) % KEY_REGIONS.length;
			if (keyButtonEnabled(KEY_REGIONS[i])) {
				selectKeyButton(KEY_REGIONS[i]);
				return;
			}
		}
	}

	private void selectKeyButton(int region) {
		keyRegion = region;
		renderer.selectButton(region);
	}

	// The menu, the options' saved game of each mode and the EULA
	static final String EULA_ACCEPTED = "eulaAccepted";
	static final String MODE_SAVE_FILE = "BGmonSavedGame";
	AnimatedDialog menu;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}
		if (handlesKey(keyCode)) {
			actOnKey(keyCode);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Opens the menu on its options page. During the computer's turn it opens when the turn is
	 * over, so that no move of the computer lands in the game of another mode.
	 */
	void showMenu() {
		if (menu != null && menu.isShowing()) return;
		int phase = board.getPhase();
		if ((phase > 0 && phase < 10 || phase == 12) && board.getCurrentPlayer().type == 1) {
			postDelayed(this::showMenu, 250);
			return;
		}
		menu = new AnimatedDialog(getContext(), app, this);
		menu.show();
		showMenuPage(406);
	}

	/** The menu's pages: 406 options, 407 statistics, 409 help; 403 asks to reset the statistics. */
	private void showMenuPage(int id) {
		Context context = getContext();
		if (id == 403) {
			if (!(menu.getCurrentView() instanceof StatisticsView)) menu.showView(new StatisticsView(context, this), id);
			if (menu.getCurrentView() instanceof StatisticsView) ((StatisticsView) menu.getCurrentView()).getResetDialog().show();
		} else menu.showView(id == 406 ? new OptionsView(context, this) : id == 407 ? new StatisticsView(context, this) : new HelpDialog(this, context), id);
	}

	/**
	 * Keeps the running game of the current mode in that mode's file, in the layout that
	 * BoardState.readState(r, true) reads: phase, the two scores, then the board. A turn in
	 * progress is kept as at its roll: the held checker and the moves played go back.
	 */
	void saveSavedState() {
		String name = MODE_SAVE_FILE + options.opponentType;
		if (board.getPhase() == 8) board.dropAt(board.getPickedPoint());
		Move last = new Move(0, 0, 0, false);
		while (board.getPlayedMoves().size() > 0) {
			board.getPlayedMoves().peekLast(last);
			board.pickUp(last.to);
			if (board.getPhase() != 8) break;
			board.dropAt(last.from);
		}
		if (board.getPhase() == 0 || board.getPhase() == 11) {
			app.activity.deleteFile(name);
			return;
		}
		try {
			FileOutputStream out = app.activity.openFileOutput(name, 0);
			try {
				DataOutputStream writer = new DataOutputStream(out);
				writer.writeInt(board.getPhase());
				writer.writeInt(board.getPlayer(0).score);
				writer.writeInt(board.getPlayer(1).score);
				writer.writeInt(board.getTurn());
				board.getPoints().write(writer);
				board.getDice().write(writer);
				board.getCube().write(writer);
				writer.writeInt(board.getGoal());
				writer.writeInt(board.getRoll());
			} finally {
				out.close();
			}
		} catch (IOException e) {}
	}

	/**
	 * Loads the saved game of the mode now chosen over the reset board; without one the board
	 * stays in phase 0. OptionsView passes 0 and spins the dice itself for a local roll.
	 */
	void loadGame(int flags) {
		try {
			FileInputStream in = app.activity.openFileInput(MODE_SAVE_FILE + options.opponentType);
			try {
				board.readState(new DataInputStream(in), true);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			board.reset();
			options.applyToBoard(this);
		}
		int phase = board.getPhase();
		if (board.getCurrentPlayer().type != 0 || (phase != 1 && phase != 4)) handleState();
	}

	Dialog getEULADialog() {
		return new EulaDialog(this, getContext());
	}

	/** Asks whether the licence is accepted: 60 accepts it, 62 declines it. */
	Dialog getEULAConfirmDialog() {
		BackKeyDialog question = new BackKeyDialog(this, getContext(), popupTheme(), app.window.getDecorView().getSystemUiVisibility());
		showQuestion(question, getString(R.string.msg_eula_confirm), getString(R.string.cmd_accept), 60, getString(R.string.cmd_decline), 62, false);
		return question;
	}

	/** An accepted EULA is remembered and not shown again; a declined one ends the app. */
	private void answerEula(boolean accepted) {
		dialog.dismiss();
		dialog = null;
		if (accepted) app.activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(EULA_ACCEPTED, true).commit();
		else app.activity.finish();
	}

	// Online play. The message codes of the client, the same in stubs/GameServer.java:
	// 30 to 33 wait behind pendingActions (DeferredMessage), 212 is MatchHistory's packet.
	static final int MSG_HELLO = 10;         // server: connected, the client logs in
	static final int MSG_WAITING = 11;       // server: UTF invite code; no opponent yet
	static final int MSG_PAIRED = 12;        // server: UTF name, UTF id, float rating, int experience, int match points
	static final int MSG_REFUSED = 13;       // server: UTF reason
	static final int MSG_LEFT = 14;          // server: the opponent left the match
	static final int MSG_LOGIN = 20;         // client: UTF name, UTF id, int min points, int max points, UTF invite code or "", float rating, int experience
	static final int MSG_ROLL = 21;          // client: int phase; asks for dice
	static final int MSG_DICE = 30;          // server: int die1, int die2, int phase: the dice the player asked for
	static final int MSG_OTHER_DICE = 31;    // server: int die1, int die2, int phase: the opponent's dice, or the player's opening die
	static final int MSG_MOVES = 32;         // int count, then count pairs of int from, int to, in the mover's point numbering
	static final int MSG_DOUBLE = 33;        // the player to move doubles
	static final int MSG_TAKE = 34;          // boolean: the double is taken, else dropped
	static final int MSG_RESIGN = 35;        // int level, DoublingDialog's choice 1 to 4
	static final int MSG_RESIGN_ANSWER = 36; // boolean: the resignation is accepted
	static final int MSG_MATCHES = 212;      // client: MatchHistory.toPacket; server: int count, then MatchRecords for readMatches
	static final int MSG_RATINGS = 213;      // server: int count, then UTF uuid, float rating, int experience
	// how long a held message waits for the board to reach the phase the server expects
	static final int SYNC_TIMEOUT = 10000;

	String inviteCode;
	NamedValue remoteStats;
	private Runnable runningAction;
	private SyncWaiter waiter;
	private InviteDialog inviteDialog;

	public void onMessage(int messageId, byte[] payload) {
		post(new DeferredMessage(this, messageId, payload));
	}

	public void onError(Exception ex, SocketClient client) {
		post(new ErrorReporter(this, ex, client));
	}

	/** Connects to the game server that the setting backgammon.server (else R.string.server_url) names. */
	void connectOnline() {
		closeConnection();
		connectRequested = true;
		connection = new SocketClient(this);
		connection.setRollState(5);
		connection.connect(System.getProperty("backgammon.server", getString(R.string.server_url)));
	}

	private void closeConnection() {
		if (connection != null) connection.close();
		connection = null;
		connectRequested = false;
		pendingActions.clear();
		runningAction = null;
		remoteMoves.clear();
		removeCallbacks(waiter);
		if (inviteDialog != null) inviteDialog.dismiss();
	}

	/** Ends the online game with a message (ButtonDialog, 80) and goes back to phase 0; a stale client is ignored. */
	void onConnectionClosed(Exception ex, SocketClient client) {
		if (client == null || client != connection) return;
		closeConnection();
		board.reset();
		options.applyToBoard(this);
		renderer.stopAnimations();
		new ButtonDialog(this, getContext(), popupTheme(), getString(R.string.msg_online_ended).replace("\u0001", String.valueOf(ex.getMessage()))).show();
		handleState();
	}

	/** One server message on the UI thread; 30 to 33 become actions that run one at a time. */
	void dispatch(int messageCode, byte[] payload) {
		if (connection == null) return;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
		UiTask task = null;
		int phase = 0;
		try {
			switch (messageCode) {
			case MSG_HELLO:
				if (options.playerId.length() == 0) options.playerId = UUID.randomUUID().toString();
				PacketBuilder login = new PacketBuilder(MSG_LOGIN);
				login.writeString(options.playerName);
				login.writeString(options.playerId);
				login.writeInt(options.minMatchPoints);
				login.writeInt(options.maxMatchPoints);
				login.writeString(inviteCode == null ? "" : inviteCode);
				login.writeFloat(options.profile.value);
				login.writeInt(options.profile.count);
				connection.send(login.toBytes());
				inviteCode = null;
				if (matchHistory.hasPending()) connection.send(matchHistory.toPacket().toBytes());
				break;
			case MSG_WAITING:
				showInviteDialog(getString(R.string.invite_link).replace("\u0001", in.readUTF()));
				break;
			case MSG_PAIRED:
				if (inviteDialog != null) inviteDialog.dismiss();
				String name = in.readUTF();
				remoteStats = new NamedValue();
				remoteStats.name = in.readUTF();
				remoteStats.value = in.readFloat();
				remoteStats.count = in.readInt();
				connectRequested = false;
				board.reset();
				options.applyToBoard(this);
				board.setGoal(in.readInt());
				if (name.length() > 0) board.getPlayer(1).name = name;
				statistics.clearUpdated();
				board.startGame();
				soundPlayer.playStart();
				renderer.stopAnimations();
				handleState();
				break;
			case MSG_REFUSED:
				onConnectionClosed(new IOException(in.readUTF()), connection);
				break;
			case MSG_LEFT:
				onConnectionClosed(new IOException(getString(R.string.msg_opponent_left)), connection);
				break;
			case MSG_DICE:
				task = new SetPositionAction(this, in.readInt(), in.readInt());
				phase = in.readInt();
				break;
			case MSG_OTHER_DICE:
				task = new SetPositionWhenIdle(this, in.readInt(), in.readInt());
				phase = in.readInt();
				break;
			case MSG_MOVES:
				int count = in.readInt();
				int[] from = new int[count];
				int[] to = new int[count];
				for (int i = 0; i < count; i++) {
					from[i] = in.readInt();
					to[i] = in.readInt();
				}
				task = new MoveAnimator(this, count, from, to);
				phase = 7;
				break;
			case MSG_DOUBLE:
				task = new QueueDrainer(this);
				phase = 4;
				break;
			case MSG_TAKE:
				if (in.readBoolean()) board.takeDouble();
				else board.dropDouble();
				handleState();
				break;
			case MSG_RESIGN:
				int level = in.readInt();
				board.setPendingResignation(level);
				currentDialog = createResignDialog(board.getCurrentPlayer().name, resignedPoints(level));
				currentDialog.show();
				break;
			case MSG_RESIGN_ANSWER:
				resignationAnswered(in.readBoolean());
				break;
			case MSG_RATINGS:
				for (int n = in.readInt(); n > 0; n--)
					aiOpponents.updateRating(in.readUTF(), in.readFloat(), in.readInt());
				break;
			case MSG_MATCHES:
				matchHistory.readMatches(in, options.profile);
				matchHistory.save();
				options.applyToBoard(this);
				saveBoardState();
				// after an online match its rating was the last thing to wait for
				if (remoteStats != null && (board.getPhase() == 11 || board.getPhase() == 0)) closeConnection();
				break;
			}
		} catch (IOException e) {
			onError(e, connection);
			return;
		}
		if (task != null) {
			// the action runs once the board has reached the phase the server expects; until it
			// is done (handleState), later held messages wait behind it
			final UiTask action = task;
			pendingActions.addFirst(action);
			waiter = new SyncWaiter(this, phase, SYNC_TIMEOUT, System.currentTimeMillis(), () -> {
				runningAction = action;
				action.run();
			});
			post(waiter);
		}
	}

	/** The local player's moves of this turn go to the opponent, in the mover's point numbering. */
	private void sendMoves() {
		MoveList played = board.getPlayedMoves();
		if (played.size() == 0) return;
		PacketBuilder moves = new PacketBuilder(MSG_MOVES);
		moves.writeInt(played.size());
		Move m = new Move(0, 0, 0, false);
		for (int i = 0; i < played.size(); i++) {
			played.getMove(i, m);
			moves.writeInt(board.toCurrentIndex(m.from));
			moves.writeInt(board.toCurrentIndex(m.to));
		}
		connection.send(moves.toBytes());
		// sent once: a later handleState in the same phase sends nothing
		played.clear();
	}

	private void sendAnswer(int messageCode, boolean yes) {
		if (connection == null) return;
		PacketBuilder answer = new PacketBuilder(messageCode);
		answer.writeBoolean(yes);
		connection.send(answer.toBytes());
	}

	/** The template with the marker replaced by the value. */
	static String replacePlaceholder(String template, String marker, String value) {
		return template.replace(marker, value);
	}

	/** The quick invite while the server looks for an opponent: the link, shared through a chooser (0x1C); closing reports 81. */
	private void showInviteDialog(String link) {
		Context context = getContext();
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.textSize);
		text.setText(getString(R.string.msg_quick_invite).replace("\u0001", link));
		text.setGravity(Gravity.CENTER);
		text.setPadding(app.paddingSize.width, app.paddingSize.height, app.paddingSize.width, app.paddingSize.height);
		inviteDialog = new InviteDialog(this, context, popupTheme(), app.window.getDecorView().getSystemUiVisibility(), text);
		InviteShareListener listener = new InviteShareListener(this, inviteDialog, link);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(text);
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(createButton(context, getString(R.string.cmd_share), null, null, 0x1C, 0x1C, listener, Gravity.CENTER), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(createButton(context, getString(R.string.cmd_cancel), null, null, 0, 0x1C, listener, Gravity.CENTER), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		content.addView(buttons);
		BorderedFrame frame = new BorderedFrame(context, app);
		frame.addView(content);
		LinearLayout root = new FullscreenDialogLayout(this, context, inviteDialog);
		root.setGravity(Gravity.CENTER);
		root.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inviteDialog.setContentView(root);
		inviteDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		renderer.requestLayout();
		requestRender();
	}

	/** Called when the activity pauses: the game is stored as at its last roll. */
	public void onStop() {
		if (board.getPlayedMoves().size() == 0 && board.getPhase() != 8) saveBoardState();
		super.onPause();
	}

	/** Called just before the process ends: everything is stored, nothing runs after it. */
	public void onPause(boolean finishing) {
		onStop();
		if (connection != null) connection.close();
		matchHistory.save();
		soundPlayer.release();
	}
}
