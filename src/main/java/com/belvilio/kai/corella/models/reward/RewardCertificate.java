/*
 * Pairs one certificate reward item with the last and total scores.
 */
package com.belvilio.kai.corella.models.reward;

public class RewardCertificate {
    public RewardItem certificate;
    public int lastScore;
    public int totalScore;
}
