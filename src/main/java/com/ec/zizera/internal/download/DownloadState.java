package com.ec.zizera.internal.download;

/**
 * State of a download. Parcels carry it by ordinal, so the order must not change.
 */
public enum DownloadState {
    INITIALISED, QUEUED, COMPLETED, FAILED
}
