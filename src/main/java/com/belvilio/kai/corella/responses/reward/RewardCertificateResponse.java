/*
 * Extends RewardResponse with one public RewardCertificate field, read and written directly with
 * no accessor.
 */
package com.belvilio.kai.corella.responses.reward;

import com.belvilio.kai.corella.models.reward.RewardCertificate;

/**
 * A certificate the child earned, with the score.
 */
public class RewardCertificateResponse extends RewardResponse {
    public RewardCertificate reward;
}
