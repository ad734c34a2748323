/*
 * Declares one sort operation on a Vector, with no result returned.
 */
package com.jalnetec.cache.internal;

import java.util.Vector;

public interface Sorter
{

    public abstract void sort( Vector data );

}
