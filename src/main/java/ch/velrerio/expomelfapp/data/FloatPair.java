/*
 * Pairs an index with a float value; compareTo negates the natural float order, so sorting puts
 * the largest value first.
 */
package ch.velrerio.expomelfapp.data;

public class FloatPair implements Comparable<FloatPair>{
    public final int index;
    public final float value;

    public FloatPair(int index, float value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public int compareTo(FloatPair other) {
        return -1 * Float.valueOf(this.value).compareTo(other.value);
    }
}
