/*
 * Bundles three parts of a content reply: a CorellaResponse, a BlockedTextStorage and a
 * ContentStorage, each set and read on its own. Nothing links them, so any one may be null while
 * the others are filled, and callers should check each part they use.
 */
package com.belvilio.kai.corella.responses;

import com.belvilio.kai.corella.models.CorellaResponse;
import com.belvilio.kai.corella.models.contents.BlockedTextStorage;
import com.belvilio.kai.corella.models.contents.ContentStorage;

public class ContentResponse {
    private CorellaResponse corellaResponse;
    private BlockedTextStorage blockedTextStorage;
    private ContentStorage contentStorage;

    public BlockedTextStorage getBlockedTextStorage() {
        return blockedTextStorage;
    }

    public ContentStorage getContentStorage() {
        return contentStorage;
    }

    public CorellaResponse getCorellaResponse() {
        return corellaResponse;
    }

    public void setBlockedTextStorage(BlockedTextStorage blockedTextStorage) {
        this.blockedTextStorage = blockedTextStorage;
    }

    public void setContentStorage(ContentStorage contentStorage) {
        this.contentStorage = contentStorage;
    }

    public void setCorellaResponse(CorellaResponse corellaResponse) {
        this.corellaResponse = corellaResponse;
    }
}
