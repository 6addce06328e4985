/*
 * Index-based view of a heap that HeapSorter compares, swaps and shrinks.
 */
package com.ralrobex.spaceplus.cleansdk.util;

interface SortableHeap {
    int getSize();

    int compare(int i, int j);

    int decrementSize();

    void swap(int i, int j);
}
