/*
 * Keeps shared empty int and Object arrays and a binary search over the first size elements of an
 * ascending int array.
 */
package app.arrays;

public abstract class ArrayUtils {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    public static final int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // Avoid overflow when computing the middle index.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else {
                if (midVal <= value) {
                    return mid;
                }
                hi = mid - 1;
            }
        }
        // Not found: returns the bitwise complement of the insertion point, which is always
        // negative, so searching {1, 3, 5} for 4 ends with lo 2 and returns -3.
        return ~lo;
    }
}
