package com.jalnetec.util;

import java.util.Vector;

/**
 * Perform heap sort operations.
 *
 */
public class HeapSort {

	/**
	 * Sorts in place into ascending order. Equal elements may change their relative order.
	 */
	private Comparator comp;
	private IRandomAccess entries;
	private int size;
	
	private HeapSort(IRandomAccess entries, Comparator comp) {
		this.entries = entries;
		this.comp = comp;
		this.size = entries.size();
	}
	
	/**
	 * size / 2 - 1 is the last node with a child: for 10 elements, node 4 with child 9.
	 */
	private void buildHeap() {
		for (int i = size / 2 - 1; i >= 0; i--)
			downHeap(i);
	}

	private void downHeap(int i) {
		for (int j = 2 * i + 1; j < size; j = 2 * j + 1) {
			// Is right larger?
			if (j+1 < size && comp.compare(entries.objectAt(j+1), entries.objectAt(j)) == 1) {
				j++;
			}

			// Check if we're done. Largest element is at root.
			int k = comp.compare(entries.objectAt(i), entries.objectAt(j));
			if (k == 0 || k == 1)
				break;

			exchange(i, j);
			i = j; // Next round with j as root.
		}
	}

	private void exchange(int i, int j) {
		Object tmp = entries.objectAt(i);
		entries.setObjectAt(entries.objectAt(j), i);
		entries.setObjectAt(tmp, j);
	}
	
	private void sort() {
		buildHeap();

		// size shrinks each round, so downHeap leaves the sorted tail alone.
		while (size > 1) {
	    	// Move current max to end
	    	size--;
    		exchange(0, size);
    		// Re-heapify
	    	downHeap(0);
		}		
	}
	
	/**
	 * Sort given vector according to given comparator.
	 * 
	 * @param v Items to be sorted.
	 * @param comparator Use this comparator to determine relationship of elements.
	 */
	public static void sort(Vector v, Comparator comparator) {
		new HeapSort(new VectorRandomAccess(v), comparator).sort();
	}

	/**
	 * Sort given array according to given comparator.
	 * 
	 * @param array Items to be sorted.
	 * @param size Only sort first size elements.
	 * @param comparator Use this comparator to determine relationship of elements.
	 */
	public static void sort(Object[] array, int size, Comparator comparator) {
		new HeapSort(new ArrayRandomAccess(array, size), comparator).sort();
	}

	/**
	 * Sort given array according to given comparator.
	 * 
	 * @param array Items to be sorted.
	 * @param comparator Use this comparator to determine relationship of elements.
	 */
	public static void sort(Object[] array, Comparator comparator) {
		sort(array, array.length, comparator);
	}	
}
