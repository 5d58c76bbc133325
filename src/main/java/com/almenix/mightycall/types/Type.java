/*
 * Integer codes from 0 to 10 for item kinds, covering email, calls, voicemail, action items,
 * Twitter, Facebook and SMS threads.
 */
package com.almenix.mightycall.types;

public interface Type {
	int EMAILME = 0;
	int CALLME = 1;
	int MISSEDCALL = 2;
	int VOICEMAIL = 3;
	int ACTIONITEM = 4;
	int EMAILFOLLOWUP = 5;
	int TWITTERMENTION = 6;
	int TWITTERDM = 7;
	int FB_CONVERSATION = 8;
	int FB_POST = 9;
	int SMS_THREAD = 10;
}
