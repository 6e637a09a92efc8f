/*
 * Exposes a single public RewardCertificateList field with no accessor; callers read, and can
 * replace, it directly.
 */
package com.belvilio.kai.corella.responses.reward;

import com.belvilio.kai.corella.models.reward.RewardCertificateList;

/**
 * Every certificate of the child, achieved or not, with the total score.
 */
public class AllCertificateResponse {
    public RewardCertificateList reward;
}
