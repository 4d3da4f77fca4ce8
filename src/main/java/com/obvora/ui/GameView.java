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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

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
	MoveSearcher scores;

	final Move tempMove = new Move(0, 0, 0, false);
	final MoveList moveBuffer = new MoveList(4);
	final ActionQueue moveHistory = new ActionQueue();
	final LinkedList<Runnable> pendingActions = new LinkedList<Runnable>();
	final ArrayList<MotionEvent> touchEvents = new ArrayList<MotionEvent>();
	final int[] pendingPoints = new int[2];
	boolean pendingMove;
	boolean moveSelected;
	boolean connectRequested;
	Runnable aiMoveTask;
	Dialog dialog;
	Dialog currentDialog;
	private DoublingDialog doublingDialog;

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
				statistics.readVersioned(reader, version, options.timeLimit);
				aiOpponents.loadState(reader, version);
				board.readState(reader, false);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			board.reset();
		}
		options.applyToBoard(this);
		if (aiOpponents.getSelected() != null)
			scores = aiOpponents.getCurrentPlayer();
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

	public void setPendingName(Uri uri) {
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

	AnimationDriver getAnimationSequence() {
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
				renderer.onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_UP:
			renderer.selectButton(-1);
			if (phase == 8 && local) {
				dropHeldChecker(renderer.hitTestPoint(x, y));
			} else if (pressedRegion != -1 && renderer.hitTestRegion(x, y) == pressedRegion) {
				pressButton(pressedRegion);
			} else if ((phase == 1 || phase == 4) && local && !board.hasPendingMove()
					&& renderer.hitTestButton(x, y, null, (int) (event.getEventTime() - event.getDownTime()))) {
				rollDice();
			}
			pressedRegion = -1;
			break;
		}
		requestRender();
		return true;
	}

	/**
	 * Drops the held checker on target. A combined target plays its single steps on the board
	 * first, so that the last step is animated and dropped like a single move.
	 */
	private void dropHeldChecker(int target) {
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
		if (tempMove.order >= 0) {
			MoveList steps = new MoveList(4);
			Move step = new Move(0, 0, 0, false);
			candidates.getMove(found, step);
			steps.push(step);
			while (step.order >= 0) {
				candidates.getMove(step.order, step);
				steps.push(step);
			}
			// steps holds the chain from its last step back to its first
			for (int i = steps.size() - 1; i > 0; i--) {
				steps.getMove(i, step);
				board.dropAt(step.to);
				board.pickUp(step.to);
			}
			steps.getMove(0, step);
			for (int i = 0; i < board.getCandidateMoves().size(); i++) {
				board.getCandidateMoves().getMove(i, tempMove);
				if (tempMove.to == step.to && tempMove.order < 0) break;
			}
			renderer.requestLayout();
		}
		moveSelected = true;
		renderer.animateCapture(tempMove, false, new BoardAnimationEndListener(this));
	}

	/** Acts on a board button released inside the region it was pressed in. */
	private void pressButton(int region) {
		switch (region) {
		case 50:
			showMenu();
			break;
		case 51:
			board.advanceTurn();
			handleState();
			break;
		case 52:
			undoMove();
			break;
		case 53:
			board.beginDrag();
			handleState();
			break;
		case 54:
			if (board.getCurrentPlayer().type == 0) post(new FinishTask(this));
			break;
		case 56:
		case 57:
			startMatch();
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
		board.reset();
		options.applyToBoard(this);
		if (board.getPlayer(1).type == 1) {
			aiOpponents.selectOpponent(options.timeLimit, options.profile.value);
			scores = aiOpponents.getCurrentPlayer();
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
		int die1 = Dice.roll();
		int die2 = Dice.roll();
		if (pendingPoints[0] != 0) {
			die1 = pendingPoints[0];
			die2 = pendingPoints[1];
			pendingPoints[0] = 0;
			pendingPoints[1] = 0;
		}
		board.applyMove(die1, die2);
		soundPlayer.playRoll();
		if (options.autoRoll && !app.layoutReady) {
			Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) vibrator.vibrate(50);
		}
		renderer.runMoveAnimation(board.getDice().getValue(0), board.getDice().getValue(1), new PageCompleteListener(this));
	}

	/** The computer's turn: after a pause DialogShowTask decides to resign, double or roll. */
	void runDelayed() {
		postDelayed(new DialogShowTask(this), 300);
	}

	/**
	 * DialogShowTask's other branch: the computer offers a double where the cube lets it, else
	 * it rolls.
	 */
	void refreshState() {
		board.beginDrag();
		if (board.getPhase() == 5) {
			handleState();
		} else rollDice();
	}

	/** The computer plays its roll: the search runs on the board's snapshot on the Timer. */
	void rollAndVibrate() {
		if (moveHistory.getQueue().size() > 0) {
			animateToPoint(0);
			return;
		}
		board.saveSnapshot();
		app.timer.schedule(new DelayedAnimTask(this, scores, board.getSnapshot(), System.currentTimeMillis()), 0);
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
	void animateToPoint(int index) {
		Move m = new Move(0, 0, 0, false);
		moveHistory.getQueue().getMove(index, m);
		board.pickUp(m.from);
		renderer.requestLayout();
		renderer.animateMove(m, false, new SequenceAnimListener(this, m.to, moveHistory.getQueue(), index));
	}

	void scheduleNextFrame() {
	}

	void selectMovePiece() {
		renderer.startDrag();
	}

	/** The first point, from the player's back, that has a legal move; 100 for none. */
	int findBestPoint() {
		int point = wrapIndex(this, 0, 25, 1);
		return point == 100 ? wrapIndex(this, -1, 0, 1) : point;
	}

	/** Walks relative points from start to end by step; the first one with moves, or 100. */
	static int wrapIndex(GameView g, int start, int end, int step) {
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
	boolean canUndo() {
		int phase = board.getPhase();
		if (phase == 5) return true;
		DoublingCube cube = board.getHistory();
		return phase == 4 && board.getCurrentPlayer().type == 0 && !board.hasPendingMove()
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
		renderer.updateButtonStates();
		renderer.requestLayout();
		requestRender();
		if (board.hasPendingMove()) return;
		PlayerRecord player = board.getCurrentPlayer();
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
				if (scores.shouldTake(board)) board.endDrag();
				else board.finishDrag();
				postDelayed(this::handleState, 500);
			} else if (player.type == 0) {
				showQuestion(new BackKeyDialog(this, getContext(), popupTheme(), app.window.getDecorView().getSystemUiVisibility()),
						getString(R.string.msg_double_offered).replace("\u0001", board.getOpponent().name)
								.replace("\u0002", String.valueOf(board.getHistory().getMultiplier() * 2)),
						getString(R.string.cmd_take), 60, getString(R.string.cmd_drop), 62, true);
			}
			break;
		case 7:
			if (player.type == 0) renderer.setSelectedPoint(findBestPoint());
			else scheduleAiStep();
			break;
		case 9:
			if (player.type != 0 || options.pointsWon != 1) postDelayed(this::advanceTurn, 300);
			break;
		case 12:
			if (board.getPlayedMoves().size() > 0) advanceTurn();
			else post(new ShowSignalDelayedTask(this, createSignal(getString(R.string.msg_no_moves))));
			break;
		case 10:
			post(new ShowSignalLongTask(this, createSignal(getString(R.string.msg_game_over).replace("\u0001", board.getCurrentPlayer().name)
					.replace("\u0002", String.valueOf(board.getPipsMoved())))));
			break;
		case 11:
			recordMatch();
			post(new ShowSignalNowTask(this, createSignal(getString(R.string.msg_match_over).replace("\u0001", board.getCurrentPlayer().name))));
			break;
		}
	}

	private void advanceTurn() {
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
	void showDoubleDialog() {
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
		doublingDialog = new DoublingDialog(getContext(), app, this);
		doublingDialog.updateCounts(level);
		doublingDialog.show();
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
	 * The computer answers a resignation: it accepts the whole match, or at least the level its
	 * searcher would resign at in the resigning side's place.
	 */
	private void answerResignation() {
		int level = scores.getCubeOwner(board);
		if (doublingDialog.getChoice() == 4 || (level > 0 && doublingDialog.getChoice() >= level)) {
			board.applyPendingMove(board.getOpponent());
		} else {
			board.clearPendingMove();
			post(new ShowSignalDelayedTask(this, createSignal(getString(R.string.msg_resign_refused))));
		}
		renderer.stopPulseAnimation();
		handleState();
	}

	/** The points a pending resignation gives: the level times the cube, or what is left of the match. */
	private int resignedPoints() {
		int choice = doublingDialog.getChoice();
		return choice == 4 ? board.getGoal() - board.getOpponent().score : choice * board.getHistory().getMultiplier();
	}

	/** The end of a match against the computer counts in the statistics and the ratings. */
	private void recordMatch() {
		if (board.getPlayer(1).type != 1) return;
		boolean won = board.getPlayer(0).score >= board.getGoal();
		if (won) statistics.recordWin();
		else statistics.recordLoss();
		matchHistory.recordMatch(options.profile, aiOpponents.getSelected(), won, board.getGoal());
		matchHistory.save();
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
			board.endDrag();
			handleState();
			break;
		case 62:
			board.finishDrag();
			handleState();
			break;
		case 0:
			board.applyPendingMove(board.getOpponent());
			handleState();
			break;
		case 4:
			board.clearPendingMove();
			handleState();
			break;
		case 501:
			board.setPendingMove(doublingDialog.getChoice());
			renderer.updateButtonStates();
			renderer.startPulse();
			if (board.getOpponent().type == 1) postDelayed(this::answerResignation, 1000);
			else createResignDialog(board.getCurrentPlayer().name, resignedPoints()).show();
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

	// The menu, the options' saved game of each mode and the EULA (issue 8)
	static final String EULA_ACCEPTED = "eulaAccepted";
	static final String MODE_SAVE_FILE = "BGmonSavedGame";
	AnimatedDialog menu;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Opens the menu on its options page. */
	void showMenu() {
		if (menu == null) menu = new AnimatedDialog(getContext(), app, this);
		if (menu.isShowing()) return;
		menu.reset();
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
	 * BoardState.readState(r, true) reads: phase, the two scores, then the board.
	 */
	void saveSavedState() {
		String name = MODE_SAVE_FILE + options.opponentType;
		if (board.getPhase() == 8) board.dropAt(board.getPickedPoint());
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
				board.getHistory().write(writer);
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

	public void onMessage(int messageId, byte[] payload) {
	}

	public void onError(Exception ex, SocketClient client) {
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
		matchHistory.save();
		soundPlayer.release();
	}
}
