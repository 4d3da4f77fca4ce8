/*
 * Keeps a player's match results as two lists: matches recorded locally but not yet confirmed, and
 * completed ones. recordMatch snapshots both players, updates their ratings and experience in
 * place and queues the record; toPacket sends the pending queue, and readMatches takes back
 * confirmed and new records, moves confirmed ones to completed and resets the player's stats from
 * the last completed record. load and save keep both lists and the next id in one private file.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.obvora.display.PlatformAdapter;

public class MatchHistory {
	private final PlatformAdapter host;
	/**
	 * Pending records stay in id order, since recordMatch appends with increasing ids and
	 * readMatches confirms from the front.
	 */
	private Vector<MatchRecord> completed;
	private Vector<MatchRecord> pending;
	/**
	 * Next id for recordMatch; saved with the history so ids keep growing across restarts.
	 */
	private int nextMatchId = 0;
	
	public MatchHistory(PlatformAdapter host) {
		this.host = host;
		completed = new Vector<MatchRecord>();
		pending = new Vector<MatchRecord>();
	}
	
	// Elo-style rating update; the K factor shrinks as experience grows.
	private void applyMatchResult(NamedValue playerStats, NamedValue opponentStats,
			boolean didWin, int rounds) {
		int exp1 = playerStats.count;
		int exp2 = opponentStats.count;
		
		// Example, one round, ratings 1200 and 1000: diff 200 gives s = 10^0.1 ≈ 1.26, e1 ≈ 0.44
		// and e2 ≈ 0.56; more rounds scale the exponent by sqrt(rounds).
		float diff = Math.abs(playerStats.value - opponentStats.value);
		double diffCorrection = Math.sqrt(rounds);
		float s = (float)Math.pow(10, diff*diffCorrection/2000.0);
		float e1 = 1 / (1 + s);
		float e2 = 1 - e1; 
		// K starts near 5 and drops by 0.01 per experience point, reaching its floor of 1 once
		// experience plus rounds reaches 400.
		float k1 = Math.max(1, 5-(exp1+rounds)/100.0f);
		float k2 = Math.max(1, 5-(exp2+rounds)/100.0f);
		
		// e1 is the smaller share when ratings differ: a favourite winning or an underdog losing
		// moves by e1, an upset by e2; with the numbers above and no experience, a favourite's win
		// adds about 4.99 * 4 * 0.44 ≈ 8.8.
		if (playerStats.value>opponentStats.value) {
			if (didWin) {
				playerStats.value += k1 * 4*Math.sqrt(rounds)*e1;
				opponentStats.value -= 4*k2*Math.sqrt(rounds)*e1;
			}
			else {
				playerStats.value -= k1 * 4*Math.sqrt(rounds)*e2;
				opponentStats.value += 4*k2*Math.sqrt(rounds)*e2;			
			}
		}
		else {
			if (didWin) {
				playerStats.value += k1 * 4*Math.sqrt(rounds)*e2;
				opponentStats.value -= 4*k2*Math.sqrt(rounds)*e2;
			}
			else {
				playerStats.value -= k1 * 4*Math.sqrt(rounds)*e1;
				opponentStats.value += 4*k2*Math.sqrt(rounds)*e1;			
			}
		}

		// Experience grows by rounds for both players only after the K values above were taken.
		playerStats.count += rounds;
		opponentStats.count += rounds;
		
		System.out.println(playerStats.name+" Rating: "+playerStats.value+" , Exp: "+playerStats.count);
		System.out.println(opponentStats.name+" Rating: "+opponentStats.value+" , Exp: "+opponentStats.count);
	}
	
	public void recordMatch(NamedValue playerStats, NamedValue opponentStats,
			boolean didWin, int rounds) {
		MatchRecord m = new MatchRecord();
		// Both players are snapshotted before the update; newRating is read after it.
		m.id = nextMatchId++;
		m.ownRating = playerStats.value;
		m.ownExp = playerStats.count;
		m.won = didWin;
		m.expGain = rounds;
		m.name = opponentStats.name;
		m.opponentExp = opponentStats.count;
		m.rating = opponentStats.value;
		applyMatchResult(playerStats, opponentStats, didWin, rounds);
		m.newRating = playerStats.value;
		pending.add(m);
	}
	
	// Records with a non-negative id confirm the oldest pending match; others are new entries.
	public void readMatches(DataInputStream in, NamedValue playerStats) throws IOException {
		// A confirmed record's data are copied into the pending object, so m can be reused; a new
		// record is stored itself, so a fresh object replaces it.
		MatchRecord m = new MatchRecord();
		int n = in.readInt();
		for (int i=0; i<n; ++i) {
			m.readFrom(in);
			if (m.id >= 0) {
				// Confirmations must arrive in pending order: an id other than the oldest pending
				// id aborts with IOException, and records handled before it stay moved.
				MatchRecord pend = pending.firstElement();
				if (pend.id == m.id) {
					pending.remove(0);
					m.copyTo(pend);
					completed.add(pend);
				}
				else {
					throw new IOException("Invalid match id");
				}
			}
			else {
				completed.add(m);
				m = new MatchRecord();
			}
		}
		// Player stats come from the last completed record, with experience as ownExp + expGain,
		// the same sum applyMatchResult makes.
		m = completed.lastElement();
		playerStats.value = m.newRating;
		playerStats.count = m.ownExp + m.expGain;
	}
	
	public boolean hasPending() {
		return pending.size() != 0;
	}
	
	public PacketBuilder toPacket() {
		// Null when nothing is pending.
		if (pending.size() == 0) return null;
		// The header holds the rating and experience from before the first pending match, then the
		// count and each record's id, name, gain and win flag.
		MatchRecord firstMatch = pending.firstElement();
		PacketBuilder packet = new PacketBuilder(GameView.MSG_MATCHES);
		packet.writeFloat(firstMatch.ownRating);
		packet.writeInt(firstMatch.ownExp);
		packet.writeInt(pending.size());
		for (MatchRecord elem : pending) {
			elem.writeToPacket(packet);
		}
		return packet;
	}
	
	/**
	 * Any failure, including a missing file, is swallowed and keeps what was read so far; records
	 * are appended to whatever the lists already hold.
	 */
	public void load() {
		try {
		FileInputStream fin = host.activity.openFileInput("BGmonMatchHistory");
		try {
			DataInputStream dataIn = new DataInputStream(fin);
			int v = dataIn.readInt();
			// Other versions are ignored, and the finally block still closes the file.
			if (v != 1) return;
			nextMatchId = dataIn.readInt();
			int j = dataIn.readInt();
			for (int i=0; i<j; ++i) {
				MatchRecord r = new MatchRecord();
				r.readFrom(dataIn);
				pending.add(r);
			}
			j = dataIn.readInt();
			for (int i=0; i<j; ++i) {
				MatchRecord r = new MatchRecord();
				r.readFrom(dataIn);
				completed.add(r);
			}
			// Nulling fin after a clean close keeps the finally block from closing it twice.
			fin.close();
			fin = null;
		}
		finally {
			if (fin != null) fin.close();
		}
		} catch (Exception e) { ; }
	}

	/**
	 * Errors are swallowed, so callers get no signal when saving fails.
	 */
	public void save() {
		try {
		// Mode 0 is MODE_PRIVATE, which overwrites the whole file. The layout must match load:
		// version 1, next id, pending list, then completed list. It is written beside the history
		// and replaces it only when whole, so a failed write keeps the last saved history.
		FileOutputStream out = host.activity.openFileOutput("BGmonMatchHistory.tmp", 0);
		try {
			DataOutputStream dataOut = new DataOutputStream(out);
			dataOut.writeInt(1);
			dataOut.writeInt(nextMatchId);
			dataOut.writeInt(pending.size());
			for (MatchRecord elem : pending) {
				elem.writeTo(dataOut);
			}
			dataOut.writeInt(completed.size());
			for (MatchRecord elem : completed) {
				elem.writeTo(dataOut);
			}
			out.close();
			out = null;
			host.activity.getFileStreamPath("BGmonMatchHistory.tmp").renameTo(host.activity.getFileStreamPath("BGmonMatchHistory"));
		}
		finally {
			if (out != null) out.close();
		}
		}catch (Exception e) { ; }
	}
}
