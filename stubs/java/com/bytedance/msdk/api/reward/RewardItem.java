package com.bytedance.msdk.api.reward;

/** Stand-in for the GroMore SDK's RewardItem: whether the reward of a rewarded ad was earned. */
public interface RewardItem {

    boolean rewardVerify();
}
