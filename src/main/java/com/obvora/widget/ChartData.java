/*
 * Plain holder for histogram input; copyTo gives the target its own copies of both arrays.
 */
package com.obvora.widget;

public class ChartData {
    public int start;
    public int step;
    public int current;
    public int marks[];
    public float weights[];
    public ChartData() {
        start = 950;
        step = 100;
        marks = new int[] {1000, 1500, 2000};
        weights = new float[11];
        for (int i = 0; i < weights.length; ++i) {
            // Default bucket i is a normal density taken at 1000 + 100i, with mean 1500 and
            // deviation 180, so bucket 5 is the peak.
            weights[i] = (float)(Math.exp(-0.5 * Math.pow((i * 100 + 1000 - 1500.0f) / 180.0f, 2)) /
                (Math.sqrt(2 * Math.PI) * 180));
        }
    }
    public void copyTo(ChartData out) {
        out.start = start;
        out.step = step;
        out.current = current;
        out.marks = new int[marks.length];
        System.arraycopy(marks, 0, out.marks, 0, marks.length);
        out.weights = new float[weights.length];
        System.arraycopy(weights, 0, out.weights, 0, weights.length);
    }
}
