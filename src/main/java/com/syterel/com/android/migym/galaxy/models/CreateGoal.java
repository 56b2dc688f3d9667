package com.syterel.com.android.migym.galaxy.models;

import java.io.Serializable;

/**
 * Payload for a new goal. The fields feed the form of the new-goal request: name, goalType,
 * iterationCount (how many periods the goal runs, "1" to "4") and targetAmount (minutes for a
 * Time goal).
 */
public class CreateGoal implements Serializable {

    private static final long serialVersionUID = 1L;
    public String name;
    public String goalType;
    public String iterationCount;
    public String targetAmount;

    public CreateGoal(String name, String goalType, String iterationCount, String targetAmount) {
        this.name = name;
        this.goalType = goalType;
        this.iterationCount = iterationCount;
        this.targetAmount = targetAmount;
    }
}
