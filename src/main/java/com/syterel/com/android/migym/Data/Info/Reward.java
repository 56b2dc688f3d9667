/*
 * Serializable holder for one member's rewards answer, filled field by field through setters.
 * Point values are kept as Strings, so no arithmetic or parsing happens here. The two lists are
 * stored and returned by reference: a caller that later changes a list it passed in, or one it got
 * back, changes this object too.
 */
package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A member's rewards as the rewards service reports them (RewardDAO): points, points still needed
 * for the next reward, and the issued rewards. The id and verification-code lists are index-aligned;
 * the state and type fields describe the last issued reward.
 */
public class Reward implements Serializable {

    /**
     * Null until set. A caller that needs a number parses it and handles text that is not numeric.
     */
    private String points;
    private String pointsToNextReward;
    private String rewardStateId;
    private String state;
    private String rewardTypeId;
    private String rewardType;
    /**
     * Index i here pairs with index i of rewardVerificationCode. For example, ids [12, 15] with
     * codes [c0, c1] give reward 15 the code c1.
     */
    private ArrayList<Integer> rewardsIdList;
    private ArrayList<String> rewardVerificationCode;
    /**
     * Set on its own and never derived from the lists here, so it can differ from
     * rewardsIdList.size() unless the caller keeps the two equal.
     */
    private int arrayListRewardLength;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPointsToNextReward() {
        return pointsToNextReward;
    }

    public void setPointsToNextReward(String pointsToNextReward) {
        this.pointsToNextReward = pointsToNextReward;
    }

    public void setRewardStateId(String rewardStateId) {
        this.rewardStateId = rewardStateId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setRewardTypeId(String rewardTypeId) {
        this.rewardTypeId = rewardTypeId;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public ArrayList<Integer> getRewardsIdList() {
        return rewardsIdList;
    }

    public void setRewardsIdList(ArrayList<Integer> rewardsIdList) {
        this.rewardsIdList = rewardsIdList;
    }

    public ArrayList<String> getRewardVerificationCode() {
        return rewardVerificationCode;
    }

    public void setRewardVerificationCode(ArrayList<String> rewardVerificationCode) {
        this.rewardVerificationCode = rewardVerificationCode;
    }

    public void setArrayListRewardLength(int arrayListRewardLength) {
        this.arrayListRewardLength = arrayListRewardLength;
    }
}
