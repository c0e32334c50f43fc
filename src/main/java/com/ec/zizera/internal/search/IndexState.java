package com.ec.zizera.internal.search;

/**
 * Outcome of indexing a publication file.
 */
public enum IndexState {
    COMPLETED, ERROR
}
