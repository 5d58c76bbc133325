package com.almenix.mightycall.models.types;

import java.util.List;

/**
 * POJO class for black list item
 * 
 * 
 */
public class BlackList implements MightyCallType {

	/**
	 * Plain int status whose values are not fixed here.
	 */
	private int result;
	/**
	 * No initializer, so phones is null until setPhones is called.
	 */
	private List<String> phones;

	/**
	 * @return the phones
	 */
	public List<String> getPhones() {
		return phones;
	}

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * @param phones
	 *            the phones to set
	 */
	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(int result) {
		this.result = result;
	}

}
