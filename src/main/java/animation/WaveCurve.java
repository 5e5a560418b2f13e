/*
 * Collects timed points, each with a value, wave offset and wave duration, and fits a CurveFit
 * spline over them. It also evaluates periodic wave shapes chosen by waveType. addPoint fills
 * fixed ten-slot arrays. buildSpline then sorts the points by time, keeps one point per distinct
 * time, scales times by 0.01 and builds the spline.
 */
package animation;

import androidx.constraintlayout.core.motion.utils.CurveFit;

import java.text.DecimalFormat;

public abstract class WaveCurve {

    public CurveFit spline;
    /**
     * addPoint keeps the largest type passed, so the shape is the highest type given with any
     * point.
     */
    public int waveType = 0;
    /**
     * Ten slots; addPoint has no bounds check, so an eleventh point throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] pointTimes = new int[10];
    public float[][] pointValues = new float[10][3];
    public int pointCount;
    public float[] defaults = new float[3];
    public long duration;
    public String label;
    public boolean dirty = false;
    public float lastValue = Float.NaN;

    
    /**
     * Gives one cycle per unit of position; type 0 and unlisted types give sine. Type 1 is square:
     * 0.25 gives 1, 0.75 gives -1. Type 2 is a triangle: 0 gives 0, 0.25 gives 1. Types 3 and 4
     * are rising and falling ramps, both 0 at position 0.
     */
    public float waveValue(float position) {
        switch (waveType) {
            case 1:
                return Math.signum(0.5f - position % 1);
            case 2:
                return 1 - Math.abs((position * 4 + 1) % 4 - 2);
            case 3:
                return ((position * 2 + 1) % 2 - 1) ;
            case 4:
                return 1 - ((position * 2 + 1) % 2);
            case 5:
                return (float) Math.cos((float) Math.PI * 2.0f * position);
            case 6:
                // Position 0 and 0.5 give 0, and 0.25 gives 1.
                float x = 1 - (Math.abs(position * 4 % 4 - 2));
                return 1 - x * x;
        }
        return (float) Math.sin((float) Math.PI * 2.0f * position);
    }

    
    public void addPoint(int time, float value, float waveOffset, int waveType, float waveDuration) {

        pointTimes[pointCount] = time;
        pointValues[pointCount][0] = value;
        pointValues[pointCount][1] = waveOffset;
        pointValues[pointCount][2] = waveDuration;
        this.waveType = Math.max(this.waveType, waveType);
        pointCount++;
    }

    // iterative quicksort of the points by time, the values move along
    void sort() {
        // Pairs are pushed high first, so each pop yields low then high. The first pair spans 0 to
        // pointCount-1, and partitioning uses the last time in the range as pivot.
        int[] stack = new int[pointTimes.length + 10];
        stack[0] = pointCount - 1;
        stack[1] = 0;
        int top = 2;

        while (top > 0) {
            int low = stack[--top];
            int high = stack[--top];
            if (low < high) {
                int pivot = pointTimes[high];
                int store = low;
                for (int i = low; i < high; i++) {
                    if (pointTimes[i] <= pivot) {
                        int ptmp = pointTimes[store];
                        pointTimes[store] = pointTimes[i];
                        pointTimes[i] = ptmp;
                        float[] vtmp = pointValues[store];
                        pointValues[store] = pointValues[i];
                        pointValues[i] = vtmp;
                        store++;
                    }
                }
                int ptmp = pointTimes[store];
                pointTimes[store] = pointTimes[high];
                pointTimes[high] = ptmp;
                float[] vtmp = pointValues[store];
                pointValues[store] = pointValues[high];
                pointValues[high] = vtmp;
                // Both sides of the pivot's final index are pushed. Ranges with low not below high
                // are popped and skipped.
                stack[top++] = store - 1;
                stack[top++] = low;
                stack[top++] = high;
                stack[top++] = store + 1;
            }
        }
    }

    
    /**
     * With no points, prints an error and leaves spline as it was.
     */
    public void buildSpline(int period) {
        if (pointCount == 0) {
            System.err.println("Error no points added to " + label);
            return;
        }
        sort();
        // Counts distinct times: sorted times 0, 50, 50, 100 give 3.
        int count = 1;
        for (int i = 1; i < pointCount ; i++) {

            if (pointTimes[i] != pointTimes[i-1]) {
                count++;
            }
        }
        if (count == 0) {
            count = 1;
        }
        double[] timePoint = new double[count];
        double[][] yPoints = new double[count][3];
        int k = 0;
        for (int i = 0; i < pointCount; i++) {
            // Sorting makes equal times adjacent, so only the first of each run is kept.
            if (i > 0 && pointTimes[i] == pointTimes[i - 1]) {
                continue;
            }
            // Times are scaled by 0.01, so a time of 50 becomes 0.5.
            timePoint[k] = pointTimes[i] * 0.01;
            yPoints[k][0] = pointValues[i][0];
            yPoints[k][1] = pointValues[i][1];
            yPoints[k][2] = pointValues[i][2];


            k++;
        }
        spline = CurveFit.get(period, timePoint, yPoints);
    }

    
    @Override
    public String toString() {
        // Label followed by each point as [time , value , offset , duration], formatted with at
        // most two decimals.
        String str = label;
        DecimalFormat df = new DecimalFormat("##.##");
        for (int i = 0; i < pointCount; i++) {
            str += "[" + pointTimes[i] + " , " + df.format(pointValues[i][0]) + " , " + df.format(pointValues[i][1])
                    + " , " + df.format(pointValues[i][2]) + "] ";
        }
        return str;
    }
}
