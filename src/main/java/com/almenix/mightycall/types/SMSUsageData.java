package com.almenix.mightycall.types;

public class SMSUsageData implements MightyCallType {

	private int smsLimit;
	private int smsCount;
	private int smsInCount;
	private int smsOutCount;

	public int getSmsLimit() {
		return smsLimit;
	}

	public void setSmsLimit(int smsLimit) {
		this.smsLimit = smsLimit;
	}

	public int getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(int smsCount) {
		this.smsCount = smsCount;
	}

	public void setSmsInCount(int smsInCount) {
		this.smsInCount = smsInCount;
	}

	public void setSmsOutCount(int smsOutCount) {
		this.smsOutCount = smsOutCount;
	}
}
