package com.norneno.presentation.base.adapter.diff;

/** A list item a diff can follow: the same diffId is the same item, a new hash is new content. */
public interface DiffItem {
    int getDiffId();

    int getHash();
}
