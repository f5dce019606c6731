/*
 * Extends UserBrief with per-user notification settings: a push switch and alert start and end
 * times, all plain ints.
 */
package com.ixvilia.im.model.beans;

public class UserConfig extends UserBrief{
	/**
	 * No range or unit is enforced on these ints; they hold whatever the setters receive.
	 */
	private int alertStartTime;
	private int alertEndTime;
	private int pushSwitch;
	
	public int getPushSwitch() {
    return pushSwitch;
  }
	public void setPushSwitch(int pushSwitch) {
    this.pushSwitch = pushSwitch;
  }
	public int getAlertStartTime() {
		return alertStartTime;
	}
	public void setAlertStartTime(int alertStartTime) {
		this.alertStartTime = alertStartTime;
	}
	public int getAlertEndTime() {
		return alertEndTime;
	}
	public void setAlertEndTime(int alertEndTime) {
		this.alertEndTime = alertEndTime;
	}
}
