/*
 * Builds a CountryComInfo from a server reply, and logs the raw JSON at debug level first. The
 * reply's "data" object supplies the CanDepositToBalance flag directly. Its nested
 * "CountryComInfo" object supplies the verified number, contract, note, block reason, SMS code,
 * contract state and block status. Each field is copied only when its key exists and its value is
 * not JSON null, and absent keys leave the object as its constructor made it.
 */
package com.almenix.mightycall.parsers.json;

import android.util.Log;

import com.almenix.mightycall.types.CountryComInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryComInfoParser extends AbstractParser<CountryComInfo> {

	private static final String NULL_VALUE = "null";

	public static final String CONTRACT = "Contract";
	private static final String VERIFIED_NUMBER = "VerifiedNumber";
	private static final String CONTRACT_NOTE = "ContractNote";
	private static final String BLOCK_REASON = "BlockReason";
	private static final String SMS_CODE = "SmsCode";
	private static final String CONTRACT_STATE = "ContractState";
	private static final String BLOCK_STATUS = "BlockStatus";
	private static final String CAN_DEPOSIT_TO_BALANCE = "CanDepositToBalance";
	private static final String COUNTRY_COM_INFO = "CountryComInfo";

	@Override
	public CountryComInfo parse(JSONObject jsonObject) throws JSONException {
		Log.d("JSON", jsonObject.toString());
		// This object is returned even when "data" is missing, so callers get an empty object
		// rather than null; a "data" or "CountryComInfo" value that is not an object makes
		// getJSONObject throw JSONException.
		CountryComInfo countryComInfo = new CountryComInfo();
		if (jsonObject.has("data")) {
			JSONObject jsonData = jsonObject.getJSONObject("data");
			if (jsonData.has(CAN_DEPOSIT_TO_BALANCE)) {
				// getString turns a JSON null into the text "null", so this compare filters out
				// nulls (and a literal "null" string) before the typed read below.
				if (!jsonData.getString(CAN_DEPOSIT_TO_BALANCE).equals(NULL_VALUE)) {
					Boolean canDepositToBalance = jsonData.getBoolean(CAN_DEPOSIT_TO_BALANCE);
					countryComInfo.setCanDepositToBalance(canDepositToBalance);
				}
			}
			if (jsonData.has(COUNTRY_COM_INFO)) {
				JSONObject countryObject = jsonData.getJSONObject(COUNTRY_COM_INFO);
				if (countryObject.has(VERIFIED_NUMBER)) {
					if (!countryObject.getString(VERIFIED_NUMBER).equals(NULL_VALUE)) {
						countryComInfo.setVerifiedNumber(countryObject.getString(VERIFIED_NUMBER));
					}
				}
				if (countryObject.has(CONTRACT)) {
					if (!countryObject.getString(CONTRACT).equals(NULL_VALUE)) {
						countryComInfo.setContract(countryObject.getString(CONTRACT));
					}
				}
				if(countryObject.has(CONTRACT_NOTE)){
					if(!countryObject.getString(CONTRACT_NOTE).equals(NULL_VALUE)){
						countryComInfo.setContractNote(countryObject.getString(CONTRACT_NOTE));
					}
				}
				if(countryObject.has(CONTRACT_NOTE)){
					if(!countryObject.getString(CONTRACT_NOTE).equals(NULL_VALUE)){
						countryComInfo.setContractNote(countryObject.getString(CONTRACT_NOTE));
					}
				}
				if(countryObject.has(BLOCK_REASON)){
					if(!countryObject.getString(BLOCK_REASON).equals(NULL_VALUE)){
						countryComInfo.setBlockReason(countryObject.getString(BLOCK_REASON));
					}
				}
				if(countryObject.has(SMS_CODE)){
					if(!countryObject.getString(SMS_CODE).equals(NULL_VALUE)){
						countryComInfo.setSmsCode(countryObject.getString(SMS_CODE));
					}
				}
				if(countryObject.has(CONTRACT_STATE)){
					if(!countryObject.getString(CONTRACT_STATE).equals(NULL_VALUE)){
						// getString serves only as the null test; the value is then read as an
						// int, so 2 or "2" both set 2, while null leaves the state unset.
						countryComInfo.setContractState(countryObject.getInt(CONTRACT_STATE));
					}
				}
				if(countryObject.has(BLOCK_STATUS)){
					if(!countryObject.getString(BLOCK_STATUS).equals(NULL_VALUE)){
						countryComInfo.setBlockStatus(countryObject.getInt(BLOCK_STATUS));
					}
				}
			}
		}

		return countryComInfo;
	}
}
