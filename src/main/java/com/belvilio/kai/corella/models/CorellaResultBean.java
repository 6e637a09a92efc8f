/*
 * Deprecated pairing of a ContentStorage with a CorellaResponse.
 * CorellaResult.fromCorellaResultBean reads the response for the action and reply fields, and the
 * storage's search params for search actions.
 */
package com.belvilio.kai.corella.models;

import com.belvilio.kai.corella.models.contents.ContentStorage;

@Deprecated
public class CorellaResultBean {
    private ContentStorage contentStorage;
    private CorellaResponse corellaResponse;

    public ContentStorage getContentStorage() {
        return this.contentStorage;
    }

    public CorellaResponse getCorellaResponse() {
        return this.corellaResponse;
    }

    public void setContentStorage(ContentStorage contentStorage) {
        this.contentStorage = contentStorage;
    }

    public void setCorellaResponse(CorellaResponse corellaResponse) {
        this.corellaResponse = corellaResponse;
    }
}
