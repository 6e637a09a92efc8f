/*
 * Wraps one FeedbackMessage, returned as the stored reference, and null if the field was never
 * set.
 */
package com.belvilio.kai.corella.responses.feedbacks;

import com.belvilio.kai.corella.models.feedbacks.FeedbackMessage;

/**
 * The feedback message as the server stored it.
 */
public class SendFeedbackResponse {
    private FeedbackMessage message;

    public FeedbackMessage getMessage() {
        return message;
    }
}
