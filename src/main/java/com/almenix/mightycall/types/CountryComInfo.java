/*
 * Plain mutable holder of the balance-deposit permission, verified number, contract text and
 * state, block reason and status, and SMS code. It has no Parcel support.
 */
package com.almenix.mightycall.types;

public class CountryComInfo implements MightyCallType {
	/**
	 * This is a boxed Boolean that defaults to true. The setter accepts null, which the getter
	 * then returns, so callers that unbox it must check for null.
	 */
	private Boolean canDepositToBalance = true;
	private String verifiedNumber;
	private String contract;
	private String contractNote;
	private String blockReason;
	private String smsCode;
	/**
	 * contractState and blockStatus are ints that start at 0 and are stored as given, with no
	 * range check.
	 */
	private int contractState;
	private int blockStatus;

	public Boolean getCanDepositToBalance() {
		return canDepositToBalance;
	}

	public void setCanDepositToBalance(Boolean canDepositToBalance) {
		this.canDepositToBalance = canDepositToBalance;
	}

	public String getVerifiedNumber() {
		return verifiedNumber;
	}

	public void setVerifiedNumber(String verifiedNumber) {
		this.verifiedNumber = verifiedNumber;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getContractNote() {
		return contractNote;
	}

	public void setContractNote(String contractNote) {
		this.contractNote = contractNote;
	}

	public String getBlockReason() {
		return blockReason;
	}

	public void setBlockReason(String blockReason) {
		this.blockReason = blockReason;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public int getContractState() {
		return contractState;
	}

	public void setContractState(int contractState) {
		this.contractState = contractState;
	}

	public int getBlockStatus() {
		return blockStatus;
	}

	public void setBlockStatus(int blockStatus) {
		this.blockStatus = blockStatus;
	}
}
