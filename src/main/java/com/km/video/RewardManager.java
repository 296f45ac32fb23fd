/*
 * Keeps one RewardEntity in a lazily created single instance. setReward stores it, and hasReward
 * reports whether a non-null one is stored.
 */
package com.km.video;

import com.km.video.entity.ConfigData;

/**
 * 福利管理
 *
 */
public class RewardManager {
	//福利实体
	private ConfigData.InfoEntity.RewardEntity reward;
	
	private RewardManager() {}
	
	//单例
	private static RewardManager instance = null;
	public static RewardManager getInstance() {
		if (instance == null) {
			instance = new RewardManager();
		}
		return instance;
	}
	
	public ConfigData.InfoEntity.RewardEntity getReward() {
		return reward;
	}

	public void setReward(ConfigData.InfoEntity.RewardEntity reward) {
		this.reward = reward;
	}
	
	/**
	 * Passing null to setReward makes this return false again.
	 */
	public boolean hasReward() {
		boolean has = false;
		if (reward != null) {
			has = true;
		}
		return has;
	}
}
