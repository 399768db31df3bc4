/*
 * Holds a named 64-bit integer result: the floating getters widen it, while intValue, shortValue
 * and byteValue narrow it only when it fits the target range and otherwise throw
 * ArithmeticException.
 */
package com.torvatec.cascade.pruefstand.ediabas;

public class EdiabasResultLong extends EdiabasResultValue
{
	private String name;
	private long value;
	
	public EdiabasResultLong(String name, long value )
	{
		super( name );
		this.value = value;
	}
	
	public String stringValue()
	{
		return String.valueOf( value );
	}
	
	public double doubleValue()
	{
		return (double)value;
	}
	
	public float floatValue()
	{
		return (float)value;
	}
	
	public int intValue()
	{
		// For example 300 passes here and in shortValue, but byteValue throws, since 127 is the
		// largest byte.
		if ( (value <= Integer.MAX_VALUE) && (value >= Integer.MIN_VALUE) )
		{
			return (int)value;
		}
		else
		{
			throw new ArithmeticException();
		}
	}
	
	public short shortValue()
	{
		if ( (value <= Short.MAX_VALUE) && (value >= Short.MIN_VALUE) )
		{
			return (short)value;
		}
		else
		{
			throw new ArithmeticException();
		}
	}
	
	public byte byteValue()
	{
		if ( (value <= Byte.MAX_VALUE) && (value >= Byte.MIN_VALUE) )
		{
			return (byte)value;
		}
		else
		{
			throw new ArithmeticException();
		}
	}
}
