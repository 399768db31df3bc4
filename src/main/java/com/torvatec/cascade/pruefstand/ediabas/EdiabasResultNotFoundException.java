package com.torvatec.cascade.pruefstand.ediabas;

/**
 * This Exception class should be used if a not existing result is queried
 */
public class EdiabasResultNotFoundException extends java.lang.Exception
{
	/**
	 * Thrown by EdiabasResultSet.get when the key is absent.
	 */
	public EdiabasResultNotFoundException()
	{
		super();
	}
	
	public EdiabasResultNotFoundException( String message )
	{
		super( message );
	}
}
