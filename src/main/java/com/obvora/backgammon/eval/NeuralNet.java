package com.obvora.backgammon.eval;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NeuralNet {

    // Inter-node weights and node values.
    public final float[] inputs;
    public final float[] inputWeights;
    private final float[] hiddenSums;
    private final float[] hiddenActivations;
    public final float[] outputWeights;
    private final float[] outputSums;
    public final float[] outputs;

    private final float[] hiddenDeltas;
    private final float[] inputDeltas;
    private final float[] outputDeltas;

    // Creates an instance of a neural network.
    //
    // The size of the input layer is deduced from the length of the input
    // weights, which is hiddenNodes * (inputNodes + 1).
    //
    // Likewise, the size of the output layer is deduced from the length of the
    // output weights, which is outputs * (hiddenNodes + 1).
    //
    // The bias weights come first, followed by one block of weights per input.
    //
    public NeuralNet(float inputWeights[], float outputWeights[], int outputNodes) {
        // Example: 194 inputs, 80 hidden nodes and 5 outputs need 80 * 195 = 15600 input weights
        // and 5 * 81 = 405 output weights. Then 405 / 5 - 1 = 80 and 15600 / 80 - 1 = 194. Integer
        // division drops any remainder, so lengths that do not fit go unnoticed.
        final int hiddenNodes = outputWeights.length / outputNodes - 1;
        this.inputs = new float[inputWeights.length / hiddenNodes - 1];
        this.inputWeights = inputWeights;
        this.hiddenSums = new float[hiddenNodes];
        this.hiddenActivations = new float[hiddenNodes];
        this.outputWeights = outputWeights;
        this.outputSums = new float[outputNodes];
        this.outputs = new float[outputNodes];
        this.hiddenDeltas = new float[hiddenNodes];
        this.inputDeltas = new float[inputWeights.length];
        this.outputDeltas = new float[outputWeights.length];
    }


    /**
     * Stream layout, big-endian as DataInputStream reads it: input weight count and floats, then
     * output weight count and floats, then the output node count. A short stream throws
     * EOFException, and the stream is left open.
     */
    public static NeuralNet load(InputStream input) throws IOException {

        DataInputStream str = new DataInputStream(input);

        final int inputWeightsCount = str.readInt();
        final float[] inputWeights = new float[inputWeightsCount];
        for (int i = 0; i < inputWeightsCount; i++)
            inputWeights[i] = str.readFloat();

        final int outputWeightsCount = str.readInt();
        final float[] outputWeights = new float[outputWeightsCount];
        for (int i = 0; i < outputWeightsCount; i++)
            outputWeights[i] = str.readFloat();

        int outputs = str.readInt();
        return new NeuralNet(inputWeights, outputWeights, outputs);
    }

    // Computes the output values based on the current inputs and weights.
    public void forward() {

        // Copy things into local variables for tight inner loop.
        final float[] inputs = this.inputs;
        final float[] inputWeights = this.inputWeights;
        final float[] hiddenSums = this.hiddenSums;
        final float[] hiddenActivations = this.hiddenActivations;
        final float[] outputWeights = this.outputWeights;
        final float[] outputSums = this.outputSums;
        final float[] outputs = this.outputs;

        // Input(bias)->Hidden Sum
        for (int i = 0; i < hiddenActivations.length; i++) {
            hiddenSums[i] = inputWeights[i];
        }

        // Non-bias Layer 1 activations     -> Layer 2 Sum
        for (int i = 0; i < inputs.length; i++) {

            // Skip zero inputs and avoid the multiply for inputs of 1.
            float input = inputs[i];

            // Skipping exact zeros and the multiply for exact ones gives the same sums as the full
            // product.
            if (input != 0) {
                if (input == 1) {
                    // Block i + 1 holds input i's weight to each hidden node, and block 0 holds
                    // the biases.
                    final int range = (i + 1) * hiddenActivations.length;
                    for (int j = 0, k = range; j < hiddenActivations.length; j++, k++)
                        hiddenSums[j] += inputWeights[k];
                } else {
                    final int range = (i + 1) * hiddenActivations.length;
                    for (int j = 0, k = range; j < hiddenActivations.length; j++, k++)
                        hiddenSums[j] += inputWeights[k] * input;
                }
            }
        }

        // Sigmoid non-bias Layer 2 activations
        for (int i = 0; i < hiddenActivations.length; i++)
            hiddenActivations[i] = (float) (1.0 / (1.0 + Math.exp(-hiddenSums[i])));

        // Hidden(bias)->Output Sum.
        for (int i = 0; i < outputs.length; i++)
            outputSums[i] = outputWeights[i];

        // Non-bias Layer 2 activations     -> Layer 3 outputs.
        for (int i = 0; i < hiddenActivations.length; i++) {
            float input = hiddenActivations[i];
            // Output weights use the same layout: the bias block comes first, then one block of
            // outputs.length per hidden node.
            for (int j = 0, k = (i + 1) * outputs.length; j < outputs.length; j++, k++)
                outputSums[j] += outputWeights[k] * input;
        }

        // Sigmoid Layer 3 activations
        for (int i = 0; i < outputs.length; i++)
            outputs[i] = (float) (1.0 / (1.0 + Math.exp(-outputSums[i])));
    }
}
