/*
 * Checked exception for failed native API calls. It can carry the API's numeric error code and
 * error text alongside the message.
 */
package com.torvatec.cascade.pruefstand.ediabas;

public class ApiCallFailedException extends Exception {
	
	/**
	 * Stays 0, and the text stays null, unless the three-argument constructor is used.
	 */
	int ediabasErrorCode;
	String ediabasErrorMessage;
	
	public ApiCallFailedException() {
		super();
	}
	
	public ApiCallFailedException(String s) {
		super(s);
	}
	
	public ApiCallFailedException(String s, int errorCode, String errorMessage) {
		super(s);
		ediabasErrorCode = errorCode;
		ediabasErrorMessage = errorMessage;
	}
	
	public int getErrorCode() {
		return ediabasErrorCode;
	}
	
	public String getErrorMessage() {
		return ediabasErrorMessage;
	}
}
