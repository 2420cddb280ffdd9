/*
 * Pairs an index with an int value; compareTo negates Integer ordering, so sorted collections of
 * these run from the largest value down.
 */
package ch.velrerio.expomelfapp.data;

public class IntegerPair implements Comparable<IntegerPair>{
        public final int index;
        public final int value;

        public IntegerPair(int index, int value) {
        this.index = index;
        this.value = value;
        }

        @Override
        public int compareTo(IntegerPair other) {
        return -1 * Integer.valueOf(this.value).compareTo(other.value);
        }
}
