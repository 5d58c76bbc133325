/*
 * Gson model of the last payment result; both fields are boxed so a field missing from the JSON
 * stays null, and the getters turn null into defaults.
 */
package com.almenix.mightycall.models.types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastPaymentDetails
{
	@Expose
	@SerializedName("beforeSubscriptionCloseDays")
	private Integer beforeSubscriptionCloseDays;
	@Expose
	@SerializedName("isSuccess")
	private Boolean isSuccess;

	public int getBeforeSubscriptionCloseDays()
	{
		// A missing day count reads as 0.
		if (null == beforeSubscriptionCloseDays)
		{
			return 0;
		}
		return beforeSubscriptionCloseDays;
	}

	public boolean isFailed()
	{
		// A missing flag counts as not failed, so isFailed is true only when isSuccess is
		// explicitly false.
		if (null == isSuccess)
		{
			return false;
		}
		return !isSuccess;
	}

	public void setBeforeSubscriptionCloseDays(final Integer beforeSubscriptionCloseDays)
	{
		this.beforeSubscriptionCloseDays = beforeSubscriptionCloseDays;
	}

	public void setSuccess(final Boolean success)
	{
		isSuccess = success;
	}

	@Override
	public String toString()
	{
		return "LastPaymentDetails{" + "isSuccess=" + isSuccess + ", beforeSubscriptionCloseDays=" + getBeforeSubscriptionCloseDays() + '}';
	}
}
