/*
 * Checks that HeapSorter.partialSort moves the largest items of an array's leading range to the
 * end of that range in ascending order. It also checks that partialSort refuses a null array and
 * non-positive counts by returning false.
 */
package com.ralrobex.spaceplus.cleansdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HeapSorterTest {

    @Test
    public void movesTheLargestToTheEndInOrder() {
        Integer[] items = {5, 1, 9, 3, 7, 2, 8, 100};
        // Only the first 7 items take part. Their 3 largest (7, 8, 9) land sorted at indices 4 to
        // 6, the other four stay in 0 to 3 in any order, and 100 at index 7 is never touched.
        assertTrue(HeapSorter.partialSort(items, 7, 3));
        assertArrayEquals(new Integer[]{7, 8, 9}, Arrays.copyOfRange(items, 4, 7));
        assertArrayEquals(new Integer[]{1, 2, 3, 5}, sorted(Arrays.copyOfRange(items, 0, 4)));
        assertTrue(items[7] == 100);

        Integer[] two = {4, 2};
        // With a length of 2 and one largest item, 4 goes last and the result is {2, 4}.
        assertTrue(HeapSorter.partialSort(two, 2, 1));
        assertArrayEquals(new Integer[]{2, 4}, two);
    }

    @Test
    public void refusesNullOrNonPositiveArguments() {
        assertFalse(HeapSorter.partialSort((Integer[]) null, 3, 1));
        assertFalse(HeapSorter.partialSort(new Integer[]{1, 2, 3}, 0, 1));
        assertFalse(HeapSorter.partialSort(new Integer[]{1, 2, 3}, 3, -1));
    }

    private static Integer[] sorted(Integer[] a) {
        Arrays.sort(a);
        return a;
    }
}
