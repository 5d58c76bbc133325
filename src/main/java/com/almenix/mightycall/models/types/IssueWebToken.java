/*
 * Gson model holding a single web token string, mapped from the JSON field "webtoken".
 */
package com.almenix.mightycall.models.types;

import com.google.gson.annotations.SerializedName;

public class IssueWebToken
{
	@SerializedName("webtoken")
	private String webToken;

	public String getWebToken()
	{
		return webToken;
	}

	public void setWebToken(final String webToken)
	{
		this.webToken = webToken;
	}
}
