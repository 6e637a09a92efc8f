package com.belvilio.kai.corella.responses.reward;

/**
 * Base of the reward answers handed to RewardPresenter's listener.
 */
public class RewardResponse {
}
