/*
 * Adds a public RewardAnnouncement field to RewardResponse, so the object can be passed on as that
 * base type.
 */
package com.belvilio.kai.corella.responses.reward;

import com.belvilio.kai.corella.models.reward.RewardAnnouncement;

/**
 * Score after a watch, with a reward to announce when one was earned.
 */
public class RewardAnnouncementResponse extends RewardResponse {
    public RewardAnnouncement reward;
}
