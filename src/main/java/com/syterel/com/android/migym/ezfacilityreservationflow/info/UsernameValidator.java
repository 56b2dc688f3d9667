package com.syterel.com.android.migym.ezfacilityreservationflow.info;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsernameValidator {


	private Pattern pattern;
	private Matcher matcher;

	/**
	 * Accepts 1 to 100 letters, digits, underscores, dots, spaces, at signs or hyphens; an empty
	 * string never matches.
	 */
	private static final String USERNAME_PATTERN = "^[a-zA-Z0-9_. @-]{1,100}$";
	
	

	public UsernameValidator(){
		pattern = Pattern.compile(USERNAME_PATTERN);
	}

	/**
	 * Validate username with regular expression
	 * 
	 * @param username username for validation
	 * @return true valid username, false invalid username
	 */
	public boolean validate(final String username){

		matcher = pattern.matcher(username);
		return matcher.matches();

	}
}
