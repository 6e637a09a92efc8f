/*
 * Lists certificate reward items alongside a single total score.
 */
package com.belvilio.kai.corella.models.reward;

import java.util.List;

public class RewardCertificateList {
    public List<RewardItem> certificates;
    public int totalScore;
}
