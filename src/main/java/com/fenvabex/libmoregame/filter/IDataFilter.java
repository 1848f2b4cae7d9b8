/*
 * Contract for pruning a collection in place by removing unwanted elements.
 */
package com.fenvabex.libmoregame.filter;

import java.util.Collection;

public interface IDataFilter<E> {
    void filter(Collection<E> data);
}
