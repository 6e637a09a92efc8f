/*
 * Pairs one announced reward item with the last and total scores.
 */
package com.belvilio.kai.corella.models.reward;

public class RewardAnnouncement {
    public RewardItem announcement;
    public int lastScore;
    public int totalScore;
}
