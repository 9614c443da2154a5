/*
 * Pairs a step string with the number of times it occurs, as a plain holder with getters and
 * setters.
 */
package com.brirorio.match.analysis;

/**
 * 定式的出现次数统计
 */
public class StartingFormCount
{
    String StepString;
    int count;         //出现次数
    
    public StartingFormCount(String StepString, int count)
    {
    	this.StepString = StepString;
    	this.count = count;
    }

	public String getStepString() {
		return StepString;
	}

	public void setStepString(String stepString) {
		StepString = stepString;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
