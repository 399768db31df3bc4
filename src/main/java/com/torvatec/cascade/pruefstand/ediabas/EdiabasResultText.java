/*
 * Holds a named text result: stringValue returns the string unchanged, and every numeric getter
 * throws ArithmeticException without trying to parse the text.
 */
package com.torvatec.cascade.pruefstand.ediabas;

/**
 * This class is used to provide String information originating 
 * form an ediabas api-call.
 */
public class EdiabasResultText extends EdiabasResultValue
{
	private String name;
	private String value;
	
	public EdiabasResultText(String name, String value )
	{
		super( name );
		this.value = value;
	}
	
	public String stringValue()
	{
		return value;
	}
	
	/**
	 * Even numeric-looking text such as "42" is not converted; callers need stringValue and their
	 * own parsing.
	 */
	public double doubleValue()
	{
		throw new ArithmeticException();
	}
	
	public float floatValue()
	{
		throw new ArithmeticException();
	}
	
	public int intValue()
	{
		throw new ArithmeticException();
	}
	
	public short shortValue()
	{
		throw new ArithmeticException();
	}
	
	public byte byteValue()
	{
		throw new ArithmeticException();
	}
}
