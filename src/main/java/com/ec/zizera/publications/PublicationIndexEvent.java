/*
 * Carries one indexing result: the publication id, the page file that was indexed, and whether
 * indexing completed or ended in error. The fields are set only in the constructor.
 */
package com.ec.zizera.publications;

import com.ec.zizera.internal.search.IndexState;

/**
 * Result of indexing one page file of a publication.
 */
public class PublicationIndexEvent {

    private String mId;
    private String mFileToIndex;
    private IndexState mState;

    public PublicationIndexEvent(String id, String fileToIndex, IndexState state) {
        mId = id;
        mFileToIndex = fileToIndex;
        mState = state;
    }

    public String getId() {
        return mId;
    }

    public String getFileToIndex() {
        return mFileToIndex;
    }

    public IndexState getState() {
        return mState;
    }
}
