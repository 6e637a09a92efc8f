/*
 * One reward rank with its score, title, icons and achievement state.
 */
package com.belvilio.kai.corella.models.reward;

public class RewardItem {

    public boolean achieved;
    public String achievedAt;
    public String previewImage;
    public String rankIcon;
    public int rankScore;
    public String rankTitle;
}
