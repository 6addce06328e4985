/*
 * Partially sorts an array so that its k largest elements end up, in ascending order, in the last
 * k slots of the first numItems. partialSort handles one and two items directly. Otherwise it
 * wraps the array in a ComparableArrayHeap and runs heapSelect, which builds a max-heap and then
 * repeatedly swaps the top to the end of the shrinking heap.
 */
package com.ralrobex.spaceplus.cleansdk.util;

import java.util.Arrays;

public class HeapSorter {
    public static <T extends Comparable<? super T>> boolean partialSort(T[] items, int numItems, int k) {
        boolean result;
        if (items != null && numItems > 0 && k > 0) {
            result = true;
            switch (numItems) {
                case 1:
                    break;
                case 2:
                    Arrays.sort(items, 0, 2);
                    break;
                default:
                    // Example for this case: [3,1,4,1,5] with k 2 becomes the heap [5,3,4,1,1].
                    // One extraction gives [4,3,1,1,5], and the sort stops at [1,3,1,4,5] with 4
                    // and 5 in the last two slots.
                    result = heapSelect(new ComparableArrayHeap(items, numItems), k);
            }
        } else {
            result = false;
        }
        return result;
    }

    private static final int parentIndex(int i) {
        // Shift binds more loosely than minus, so this is (i-1)>>1. For i 0 it gives -1, which
        // skips buildHeap's loop for a one-item heap.
        return i - 1 >> 1;
    }

    private static final int leftChild(int i) {
        return (i << 1) + 1;
    }

    private static final int rightChild(int i) {
        return (i << 1) + 2;
    }

    private static boolean buildHeap(SortableHeap heap) {
        for (int i = parentIndex(heap.getSize() - 1); i >= 0; i--) {
            if (!siftDown(heap, i)) {
                return false;
            }
        }

        return true;
    }

    private static boolean siftDown(SortableHeap heap, int i) {
        int heapSize = heap.getSize();

        int largerChildIndex;
        do {
            int left = leftChild(i);
            int right = rightChild(i);
            largerChildIndex = i;
            if (left < heapSize && heap.compare(i, left) < 0) {
                largerChildIndex = left;
            }

            if (right < heapSize && heap.compare(largerChildIndex, right) < 0) {
                largerChildIndex = right;
            }

            if (largerChildIndex == i) {
                break;
            }

            heap.swap(largerChildIndex, i);
            i = largerChildIndex;
        } while (true);

        return true;
    }

    private static boolean extractTop(SortableHeap heap, int k) {
        boolean result = true;

        do {
            // Each pass moves the current maximum just past the live region. When k reaches 0 the
            // loop stops before the size shrinks, because the last extracted item is already in
            // place.
            heap.swap(0, heap.getSize() - 1);
            --k;
            if (k <= 0) {
                break;
            }

            int remaining = heap.decrementSize();
            if (remaining <= 0) {
                break;
            }

            result = siftDown(heap, 0);
        } while (result);

        return result;
    }

    private static boolean heapSelect(SortableHeap heap, int k) {
        boolean result;
        if (heap == null || heap.getSize() < 3 || k == 0) {
            result = false;
        } else if (!buildHeap(heap)) {
            result = false;
        } else {
            result = extractTop(heap, k);
        }

        return result;
    }
}
