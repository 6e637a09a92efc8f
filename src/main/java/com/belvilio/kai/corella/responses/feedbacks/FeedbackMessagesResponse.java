/*
 * Read-only pairing of a FeedbackMessage list with a SearchParams. Both getters return the stored
 * references rather than copies, so changes a caller makes show through to this object.
 */
package com.belvilio.kai.corella.responses.feedbacks;

import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.feedbacks.FeedbackMessage;

import java.util.List;

/**
 * A page of feedback messages and the search params that fetch the next page.
 */
public class FeedbackMessagesResponse {
    private List<FeedbackMessage> messages;
    private SearchParams searchParams;

    public List<FeedbackMessage> getMessages() {
        return messages;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }
}
