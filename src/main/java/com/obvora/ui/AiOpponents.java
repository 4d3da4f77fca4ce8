/*
 * Builds a fixed pool of 26 computer opponents with ratings, picks one whose rating lies near the
 * player's, and hands out one of two shared move searchers set up for that pick. The constructor
 * seeds the pool and loads two networks for the evaluator. selectOpponent or loadState must set
 * the selection before getCurrentPlayer is called. Ratings and experience change through
 * updateRating and persist through saveState and loadState, which share one layout: a count, each
 * entry, then the selected index or -1.
 */
package com.obvora.ui;

import com.obvora.backgammon.R;
import com.obvora.backgammon.eval.BoardEncoder;
import com.obvora.backgammon.eval.BoardFeatureEncoder;
import com.obvora.backgammon.eval.HitEvaluator;
import com.obvora.backgammon.eval.HybridEvaluator;
import com.obvora.backgammon.eval.MoveSearcher;
import com.obvora.backgammon.eval.NeuralNet;
import com.obvora.display.PlatformAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds 26 computer opponents, the one currently matched, and two move searchers that serve them
 * all. Entries with skill level 3 play through the networks with an error tolerance; other levels use
 * the basic searcher at that skill level.
 */
public class AiOpponents {
	/**
	 * Static and shared by all instances; it picks uniformly among the opponents inside the final
	 * window.
	 */
	private static final Random random = new Random();
	
	private WeightedEntry selected;
	/**
	 * Entries 0 to 19 and 23 to 25 play through the networks; entries 20, 21 and 22 use the basic
	 * searcher at skill 2, 1 and 0.
	 */
	private WeightedEntry opponents[] = new WeightedEntry[26];
	private MoveSearcher netPlayer;
	private MoveSearcher basicPlayer;
	
	public AiOpponents(PlatformAdapter app)
	{
		for(int i=0; i < opponents.length; ++i) {
			opponents[i] = new WeightedEntry(this);
			opponents[i].skillLevel = 3;
			// Weight grows by 0.02 per index and lowers the rating, so index 10 gets weight 0.2
			// and rating 2000 - 600 = 1400.
			opponents[i].weight = i * 0.02f;
			opponents[i].value = 2000 - 3000 * opponents[i].weight;
			opponents[i].name = "urn://vendor.example/backgammon/1/" +
					String.valueOf(i);
			opponents[i].count = 1000;
		}
		
		opponents[20].skillLevel = 2;
		opponents[20].weight = 0;
		opponents[20].value = 1500;

		opponents[21].skillLevel = 1;
		opponents[21].weight = 0;
		opponents[21].value = 1100;
		
		opponents[22].skillLevel = 0;
		opponents[22].weight = 0;
		opponents[22].value = 800;
		
		// These three continue the sequence where index 19 stopped (weight 0.38, rating 860):
		// weights 0.40, 0.42 and 0.44 give ratings 800, 740 and 680.
		for(int i=23; i < opponents.length; ++i) {
			opponents[i].weight = (i - 3) * 0.02f;
			opponents[i].value = 2000 - 3000 * opponents[i].weight;
		}

		HybridEvaluator eval = null;
		try {
			// The raw resource holds the contact network followed by the bear-off network, so both
			// loads must stay in this order on the same stream.
			InputStream ios = app.activity.getResources().openRawResource(R.raw.ai);
			NeuralNet contactNet = NeuralNet.load(ios);
			NeuralNet bearOffNet = NeuralNet.load(ios);
			ios.close();
			
			BoardFeatureEncoder featureEncoder = new BoardFeatureEncoder();
			BoardEncoder boardEncoder = new BoardEncoder();
			HitEvaluator contactEvaluator = new HitEvaluator(featureEncoder, contactNet);
			HitEvaluator bearOffEvaluator = new HitEvaluator(boardEncoder, bearOffNet);
			eval = new HybridEvaluator(contactEvaluator, bearOffEvaluator);
		}
		catch(Exception e) {}
		// If anything in the try block threw, the exception was swallowed and eval is still null,
		// and the net searcher is built with that null.
		netPlayer = new MoveSearcher(eval);
		basicPlayer = new MoveSearcher();
	}
	
	public MoveSearcher getCurrentPlayer()
	{
		MoveSearcher player = null;
		// Both searchers are shared, so each call reconfigures the one it returns; selected must
		// already be set.
		if(selected.skillLevel == 3) {
			netPlayer.setTolerance(selected.weight);
			player = netPlayer;
		}
		else {
			basicPlayer.setSkillLevel(selected.skillLevel);
			player = basicPlayer;
		}
		return player;
	}
	
	/**
	 * The window starts at the rating and widens on every pass until some rating falls
	 * inside it. Level 0 widens mostly downward, level 2 mostly upward, and level 1 evenly. Only
	 * levels 0 to 2 widen it at all.
	 */
	public void selectOpponent(int level, float rating)
	{
		float min = 0;
		float max = 0;
		ArrayList<WeightedEntry> tmp = new ArrayList<WeightedEntry>();

		min = rating;
		max = rating;
		// Each pass widens the window before testing. With rating 1000 at level 1, the first pass
		// checks 900 to 1100 and the second checks 800 to 1200.
		while(tmp.size() == 0) {
			switch(level) {
			case 0:
				min += -100 - 90;
				max += 10;
				break;
			case 1:
				min += -100;
				max += 100;
				break;
			case 2:
				min += -10;
				max += 100 + 90;
				break;
			}
			
			for(int i=0; i < opponents.length; ++i)
				if((min <= opponents[i].value) &&
						(opponents[i].value <= max))
					tmp.add(opponents[i]);
		}
		// Every entry in the final window has the same chance.
		selected = tmp.get(random.nextInt(tmp.size()));
		if(selected.skillLevel == 3)
			System.out.println("AI Player matched! "
					+ "Rating: " + selected.value + " , " 
					+ "Exp: " + selected.count + ", " 
					+ "Error: " + selected.weight + ", " 
					+ "uuid: " + selected.name);	
		else
			System.out.println("AI Player matched! "
					+ "Rating: " + selected.value + " , " 
					+ "Exp: " + selected.count + ", " 
					+ "Type: " +  (selected.skillLevel == 1 ? "NORMAL" : "HARD") + ", " 
					+ "uuid: " + selected.name);	
	}

	public void loadState(DataInputStream ios, int version) throws IOException {
		// Streams older than version 12 hold 22 entries and no count; entries past those keep
		// their constructor values.
		int size = 22;
		if(version >= 12)
			size = ios.readInt();

		for(int i=0; i < size; ++i)
			opponents[i].read(ios);
		
		// An index of -1 means nothing was selected and leaves selected as it was.
		int idx = ios.readInt();
		if(idx >= 0) {
			selected = opponents[idx];
			
			if(selected.skillLevel == 3)
				System.out.println("AI Player loaded! "
						+ "Rating: " + selected.value + " , " 
						+ "Exp: " + selected.count + ", " 
						+ "Error: " + selected.weight + ", " 
						+ "uuid: " + selected.name);	
			else
				System.out.println("AI Player loaded! "
						+ "Rating: " + selected.value + " , " 
						+ "Exp: " + selected.count + ", " 
						+ "Type: " +  (selected.skillLevel == 1 ? "NORMAL" : "HARD") + ", " 
						+ "uuid: " + selected.name);	
		}
	}
	
	public void saveState(DataOutputStream ios) throws IOException {
		ios.writeInt(opponents.length);
		for(int i=0; i < opponents.length; ++i)
			opponents[i].write(ios);
		// The index is found by comparing each entry with equals and is written directly after the
		// entries.
		if(selected != null) {
			for(int x = 0; x < opponents.length; ++x)
				if(opponents[x].equals(selected))
				{
					ios.writeInt(x);
					break;
				}
		}
		else
			ios.writeInt(-1);
	}
	
	public void updateRating(String uuid, float rating, int experience)
	{
		// update matching  
		for(int i=0; i < opponents.length; ++i)
			if(opponents[i].name.equals(uuid)) {
				opponents[i].value = rating;
				opponents[i].count = experience;
				break;
			}
	}

	public MoveSearcher getDefaultPlayer() {
		// Resets the shared net searcher to zero tolerance; a later getCurrentPlayer call sets the
		// tolerance again.
		netPlayer.setTolerance(0);
		return netPlayer;
	}

	public NamedValue getSelected() {
		// Null until selectOpponent has run, or loadState has read a non-negative index.
		return selected;
	}

	public String[] getUuids() {
		// Names come in array order, so index i names opponent i.
		String[] uuids = new String[opponents.length];
		for(int i=0; i < uuids.length; ++i)
			uuids[i] = opponents[i].name;
		return uuids;
	}
}
