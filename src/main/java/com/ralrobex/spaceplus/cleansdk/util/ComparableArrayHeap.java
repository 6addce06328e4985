/*
 * Presents a Comparable array as a SortableHeap whose live region is the first size slots. compare
 * uses compareTo and swap exchanges elements in place, so HeapSorter's reordering lands in the
 * caller's array.
 */
package com.ralrobex.spaceplus.cleansdk.util;

class ComparableArrayHeap implements SortableHeap {
    private int size = 0;
    private final Comparable[] items;

    public ComparableArrayHeap(Comparable[] items, int size) {
        this.items = items;
        this.size = size;
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public int compare(int i, int j) {
        return this.items[i].compareTo(this.items[j]);
    }

    @Override
    public int decrementSize() {
        return --this.size;
    }

    @Override
    public void swap(int i, int j) {
        Comparable tmp = this.items[i];
        this.items[i] = this.items[j];
        this.items[j] = tmp;
    }
}
