/*
 * Stand-in for the online game server that the game's SocketClient talks to (the real one can't
 * be had); it runs only on this machine, for the start command and the tests.
 *
 *   java -cp target/classes stubs/GameServer.java [PORT] [--bot SECONDS] [--bot-invite CODE]
 *
 * PORT defaults to 4141 (0 takes a free port). It speaks the client's frames (a 2-byte
 * little-endian length, a 2-byte little-endian message id, then big-endian fields) with the
 * message codes written down in GameView (MSG_*), kept the same here. It greets each client (10),
 * reads its login (20), and pairs two players whose match ranges overlap, or a player who opens
 * an invite link with the inviter (12); else the player waits with an invite code (11), and an
 * unknown invite code is refused (13). It rolls the dice that players ask for (21 -> 30 for the
 * roller, 31 for the opponent; in the opening roll one die each), relays moves, doubles, answers
 * and resignations (32-36), and tells the other player when one leaves a match that no one has
 * reported yet (14). Reported matches (212) are rated with an Elo rule on the server's own table
 * (a player starts from the rating of the login, an opponent it doesn't know from 1500); the
 * answer is the opponents' ratings (213) and the confirmed records (212).
 *
 * --bot SECONDS seats a stand-in remote player opposite anyone who waited that long; --bot-invite
 * CODE seats one that waits as the inviter of CODE. It plays with the project's own rules
 * (BoardState, MoveSearcher, from target/classes on the class path): the moves MoveSearcher
 * chooses, a double when MoveSearcher advises it, takes or drops as it advises, and it accepts
 * every resignation. The first line on stdout names the address to set as backgammon.server.
 */

import com.obvora.backgammon.eval.MoveSearcher;
import com.obvora.ui.BoardState;
import com.obvora.ui.Move;
import com.obvora.ui.MoveList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class GameServer {
	static final int HELLO = 10, WAITING = 11, PAIRED = 12, REFUSED = 13, LEFT = 14, LOGIN = 20, ROLL = 21;
	static final int DICE = 30, OTHER_DICE = 31, MOVES = 32, DOUBLE = 33, TAKE = 34, RESIGN = 35, RESIGN_ANSWER = 36;
	static final int MATCHES = 212, RATINGS = 213;

	static final Random random = new Random();
	static final Timer timer = new Timer(true);
	static final List<Player> waiting = new ArrayList<>();
	// rating and experience by player id or computer uuid
	static final Map<String, float[]> ratings = new HashMap<>();
	static final Map<String, Integer> confirmed = new HashMap<>();
	static final Set<String> playerIds = new HashSet<>();
	static int botDelay = -1;
	static int nextCode = 1;

	public static void main(String[] args) throws IOException {
		int port = 4141;
		String botInvite = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--bot")) botDelay = Integer.parseInt(args[++i]);
			else if (args[i].equals("--bot-invite")) botInvite = args[++i];
			else port = Integer.parseInt(args[i]);
		}
		if (botInvite != null) waiting.add(new Bot(botInvite));
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("game server at tcp://127.0.0.1:" + server.getLocalPort());
		System.out.flush();
		while (true) new Thread(new Client(server.accept())).start();
	}

	/** One seat at a match: a client on a socket or the stand-in player. */
	abstract static class Player {
		String name = "", id = "", code;
		int min, max, openingDie;
		Player opponent;
		// a match is finished for the server once one of its players reported it
		boolean reported;

		abstract void send(int code, byte[] body);
	}

	static class Client extends Player implements Runnable {
		final Socket socket;
		OutputStream out;

		Client(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(int code, byte[] body) {
			byte[] frame = new byte[body.length + 4];
			frame[0] = (byte) (body.length + 2);
			frame[1] = (byte) ((body.length + 2) >> 8);
			frame[2] = (byte) code;
			frame[3] = (byte) (code >> 8);
			System.arraycopy(body, 0, frame, 4, body.length);
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				System.out.println(id + ": " + e);
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				send(HELLO, new byte[0]);
				while (true) {
					int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
					byte[] payload = new byte[length];
					in.readFully(payload);
					int code = (payload[0] & 0xFF) | (payload[1] & 0xFF) << 8;
					handle(this, code, java.util.Arrays.copyOfRange(payload, 2, length));
				}
			} catch (IOException e) {
				leave(this);
			}
		}
	}

	static byte[] body(Object... fields) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (Object f : fields) {
				if (f instanceof String) out.writeUTF((String) f);
				else if (f instanceof Integer) out.writeInt((Integer) f);
				else if (f instanceof Float) out.writeFloat((Float) f);
				else if (f instanceof Boolean) out.writeBoolean((Boolean) f);
				else out.write((byte[]) f);
			}
		} catch (IOException e) {}
		return bytes.toByteArray();
	}

	static int die() {
		return 1 + random.nextInt(6);
	}

	static synchronized void handle(Player p, int code, byte[] payload) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
		Player o = p.opponent;
		System.out.println((p.id.isEmpty() ? "a new client" : p.id) + " -> " + code + " (" + payload.length + " bytes)");
		switch (code) {
		case LOGIN:
			p.name = in.readUTF();
			p.id = in.readUTF();
			p.min = in.readInt();
			p.max = in.readInt();
			String invite = in.readUTF();
			float[] own = {in.readFloat(), in.readInt()};
			ratings.putIfAbsent(p.id, own);
			playerIds.add(p.id);
			if (!invite.isEmpty()) {
				Player inviter = null;
				for (Player w : waiting) if (invite.equals(w.code)) inviter = w;
				if (inviter == null) {
					p.send(REFUSED, body("no one waits with the invitation " + invite));
					break;
				}
				if (inviter instanceof Bot) waiting.add(new Bot(invite));
				pair(inviter, p);
				break;
			}
			for (Player w : waiting)
				if (Math.max(w.min, p.min) <= Math.min(w.max, p.max)) {
					pair(w, p);
					return;
				}
			p.code = String.valueOf(nextCode++);
			waiting.add(p);
			p.send(WAITING, body(p.code));
			if (botDelay >= 0) timer.schedule(new TimerTask() {
				public void run() {
					synchronized (GameServer.class) {
						if (waiting.contains(p)) pair(p, new Bot(null));
					}
				}
			}, botDelay * 1000L);
			break;
		case ROLL:
			if (o == null) break;
			if (in.readInt() == 1) {
				// the opening roll: each side throws one die, and sees the other's after its own
				p.openingDie = die();
				p.send(OTHER_DICE, body(p.openingDie, p.openingDie, 1));
				if (o.openingDie != 0) {
					p.send(OTHER_DICE, body(o.openingDie, o.openingDie, 1));
					o.send(OTHER_DICE, body(p.openingDie, p.openingDie, 1));
					p.openingDie = o.openingDie = 0;
				}
			} else {
				int d1 = die(), d2 = die();
				o.send(OTHER_DICE, body(d1, d2, 4));
				p.send(DICE, body(d1, d2, 4));
			}
			break;
		case MOVES:
		case DOUBLE:
		case TAKE:
		case RESIGN:
		case RESIGN_ANSWER:
			if (o != null) o.send(code, payload);
			break;
		case MATCHES:
			rate(p, in);
			break;
		}
	}

	static void pair(Player a, Player b) {
		waiting.remove(a);
		waiting.remove(b);
		a.opponent = b;
		b.opponent = a;
		a.reported = b.reported = false;
		a.openingDie = b.openingDie = 0;
		// the shortest match both ranges allow; an invitee without a common range plays its own minimum
		int lo = Math.max(a.min, b.min), hi = Math.min(a.max, b.max);
		int points = lo <= hi ? lo : b.min;
		System.out.println("pairs " + a.id + " and " + b.id + " for " + points + " points");
		a.send(PAIRED, body(b.name, b.id, ratings.get(b.id)[0], (int) ratings.get(b.id)[1], points));
		b.send(PAIRED, body(a.name, a.id, ratings.get(a.id)[0], (int) ratings.get(a.id)[1], points));
	}

	static synchronized void leave(Player p) {
		System.out.println(p.id + " left");
		waiting.remove(p);
		Player o = p.opponent;
		if (o != null && o.opponent == p) {
			o.opponent = null;
			if (!p.reported) o.send(LEFT, new byte[0]);
		}
	}

	/**
	 * Rates the reported matches not yet confirmed, Elo-style: the expected result from the rating
	 * gap times the square root of the match points over 2000, the change 8 times that root times
	 * the result less the expected one.
	 */
	static void rate(Player p, DataInputStream in) throws IOException {
		// the client's own rating and experience: the server keeps its own from the login
		in.readFloat();
		in.readInt();
		float[] own = ratings.get(p.id);
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		List<Object> opponents = new ArrayList<>();
		int confirmedCount = 0;
		for (int n = in.readInt(); n > 0; n--) {
			int id = in.readInt();
			String name = in.readUTF();
			int rounds = in.readInt();
			boolean won = in.readBoolean();
			if (id <= confirmed.getOrDefault(p.id, -1)) continue;
			confirmed.put(p.id, id);
			float[] opp = ratings.computeIfAbsent(name, k -> new float[] {1500, 0});
			double expected = 1 / (1 + Math.pow(10, (opp[0] - own[0]) * Math.sqrt(rounds) / 2000));
			float change = (float) (8 * Math.sqrt(rounds) * ((won ? 1 : 0) - expected));
			records.write(body(id, name, (int) opp[1], opp[0], rounds, won, (int) own[1], own[0], own[0] + change));
			confirmedCount++;
			own[0] += change;
			own[1] += rounds;
			// a computer opponent (or one that never logged in) is rated here too; players rate themselves
			if (!playerIds.contains(name)) {
				opp[0] -= change;
				opp[1] += rounds;
			}
			opponents.add(name);
			opponents.add(opp[0]);
			opponents.add((int) opp[1]);
			if (p.opponent != null && name.equals(p.opponent.id)) p.reported = p.opponent.reported = true;
		}
		if (confirmedCount == 0) return;
		p.send(RATINGS, body(opponents.size() / 3, body(opponents.toArray())));
		p.send(MATCHES, body(confirmedCount, records.toByteArray()));
	}

	/**
	 * The stand-in remote player: it keeps its own board with itself as player 0, as a client
	 * does, and acts on it with the project's rules from its own thread.
	 */
	static class Bot extends Player implements Runnable {
		static int count;
		final BoardState board = new BoardState();
		final MoveSearcher searcher = new MoveSearcher();
		final LinkedBlockingQueue<Object[]> inbox = new LinkedBlockingQueue<>();

		Bot(String inviteCode) {
			name = "Stand-in";
			id = "stand-in-" + (++count);
			code = inviteCode;
			// one that waits as an inviter has no range, so only its invite pairs it
			min = inviteCode != null ? 0 : 1;
			max = inviteCode != null ? 0 : 99;
			ratings.put(id, new float[] {1500, 0});
			Thread thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}

		void send(int code, byte[] body) {
			inbox.add(new Object[] {code, body});
		}

		public void run() {
			while (true) {
				try {
					Object[] message = inbox.take();
					Thread.sleep(50);
					react((Integer) message[0], new DataInputStream(new ByteArrayInputStream((byte[]) message[1])));
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
		}

		void act(int code, Object... fields) throws IOException {
			handle(this, code, body(fields));
		}

		void react(int code, DataInputStream in) throws IOException {
			switch (code) {
			case PAIRED:
				in.readUTF();
				in.readUTF();
				in.readFloat();
				in.readInt();
				board.reset();
				board.setGoal(in.readInt());
				board.startGame();
				break;
			case DICE:
			case OTHER_DICE:
				board.applyRoll(in.readInt(), in.readInt());
				break;
			case MOVES:
				// the opponent is player 1 here; its points come in its own numbering
				for (int n = in.readInt(); n > 0; n--) {
					board.pickUp(BoardState.toPlayerPoint(in.readInt(), 1));
					board.dropAt(BoardState.toPlayerPoint(in.readInt(), 1));
				}
				break;
			case DOUBLE:
				board.offerDouble();
				boolean take = searcher.shouldTake(board);
				if (take) board.takeDouble();
				else board.dropDouble();
				act(TAKE, take);
				break;
			case TAKE:
				if (in.readBoolean()) board.takeDouble();
				else board.dropDouble();
				break;
			case RESIGN:
				board.setPendingResignation(in.readInt());
				board.applyResignation(board.getOpponent());
				act(RESIGN_ANSWER, true);
				break;
			case LEFT:
				board.reset();
				return;
			default:
				return;
			}
			proceed();
		}

		/** Plays on where the stand-in is to act: rolls, doubles, moves and passes the turn. */
		void proceed() throws IOException {
			while (true) {
				boolean own = board.getTurn() == 0;
				switch (board.getPhase()) {
				case 1:
					if (own) act(ROLL, 1);
					return;
				case 4:
					if (!own) return;
					int owner = board.getCube().getValue();
					if ((owner < 0 || owner == 0) && board.getCube().getMultiplier() < 64 && searcher.shouldDouble(board)) {
						board.offerDouble();
						act(DOUBLE);
					} else act(ROLL, 4);
					return;
				case 7:
					if (!own) return;
					play();
					continue;
				case 2:
				case 3:
				case 9:
				case 12:
					board.advanceTurn();
					continue;
				case 10:
					board.startGame();
					continue;
				default:
					return;
				}
			}
		}

		/** The roll as MoveSearcher plays it, on the board and sent in its own numbering. */
		void play() throws IOException {
			board.saveSnapshot();
			MoveList best = searcher.findBestMoves(board.getSnapshot(), new float[5]);
			Move m = new Move(0, 0, 0, false);
			ByteArrayOutputStream moves = new ByteArrayOutputStream();
			for (int i = 0; i < best.size(); i++) {
				best.getMove(i, m);
				moves.write(body(BoardState.toBoardPoint(m.from, 0), BoardState.toBoardPoint(m.to, 0)));
				board.pickUp(m.from);
				board.dropAt(m.to);
			}
			act(MOVES, best.size(), moves.toByteArray());
		}
	}
}
