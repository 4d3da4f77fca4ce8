import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in: writes res/raw/ai.bin, the two networks AiOpponents reads with NeuralNet.load, first
 * the contact net for BoardFeatureEncoder (220 inputs), then the bear-off net for BoardEncoder
 * (194 inputs). Each has 2 hidden and 5 output nodes, with weights set by hand, not trained.
 * Hidden node 0 is the race: each checker counts its distance travelled (own plus, opponent
 * minus), borne-off checkers the full 25, own checkers on the bar minus. Hidden node 1 is safety
 * in the contact net (shots at own blots and own bar minus, opponent bar plus) and the lead in
 * checkers borne off in the bear-off net.
 *
 * Usage: java tools/GenAiNet.java src/main/res/raw/ai.bin
 */
public class GenAiNet {

	static final int HIDDEN = 2;
	static final int OUTPUTS = 5;
	static final float STEP = 0.01f;

	public static void main(String[] args) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(args[0])))) {
			// BoardFeatureEncoder: own bar 0, own point j at 1 + 5j (the 5th input holds a blot's
			// shots), own off 121, opponent bar 122, opponent point j at 123 + 4j, opponent off 219.
			float[] w = new float[HIDDEN * (220 + 1)];
			for (int j = 0; j < 24; j++) {
				race(w, 1 + 5 * j, STEP * (j + 1));
				race(w, 123 + 4 * j, -STEP * (j + 1));
				set(w, 1 + 5 * j + 4, 1, -4);
			}
			set(w, 121, 0, STEP * 25 * 15);
			set(w, 219, 0, -STEP * 25 * 15);
			set(w, 0, 0, -0.5f);
			set(w, 122, 0, 0.5f);
			set(w, 0, 1, -1);
			set(w, 122, 1, 1);
			write(out, w);

			// BoardEncoder: own point j at 4j, own off 96, opponent point j at 97 + 4j, opponent
			// off 193.
			w = new float[HIDDEN * (194 + 1)];
			for (int j = 0; j < 24; j++) {
				race(w, 4 * j, STEP * (j + 1));
				race(w, 97 + 4 * j, -STEP * (j + 1));
			}
			set(w, 96, 0, STEP * 25 * 15);
			set(w, 193, 0, -STEP * 25 * 15);
			set(w, 96, 1, 4);
			set(w, 193, 1, -4);
			write(out, w);
		}
	}

	// Block 0 holds the hidden biases, block input + 1 the input's weights.
	static void set(float[] w, int input, int hidden, float value) {
		w[(input + 1) * HIDDEN + hidden] = value;
	}

	// A point's count inputs read 1, 1, 1, (n - 3) / 2, so v, v, v, 2v add up to n * v.
	static void race(float[] w, int input, float v) {
		set(w, input, 0, v);
		set(w, input + 1, 0, v);
		set(w, input + 2, 0, v);
		set(w, input + 3, 0, 2 * v);
	}

	// Outputs: backgammon win, gammon win, win, gammon loss, backgammon loss, each the sigmoid of
	// +-(8 h0 + 2 h1 - 5) less an offset for the rarer results.
	static void write(DataOutputStream out, float[] inputWeights) throws IOException {
		final float[] sign = { 1, 1, 1, -1, -1 };
		final float[] offset = { 4, 2, 0, 2, 4 };
		float[] o = new float[OUTPUTS * (HIDDEN + 1)];
		for (int k = 0; k < OUTPUTS; k++) {
			o[k] = -5 * sign[k] - offset[k];
			o[OUTPUTS + k] = 8 * sign[k];
			o[2 * OUTPUTS + k] = 2 * sign[k];
		}
		out.writeInt(inputWeights.length);
		for (float f : inputWeights)
			out.writeFloat(f);
		out.writeInt(o.length);
		for (float f : o)
			out.writeFloat(f);
		out.writeInt(OUTPUTS);
	}
}
