/*
 * Holds a named double result: stringValue and the floating getters return it directly or rounded
 * to float. The integer getters truncate toward zero after a range check that throws
 * ArithmeticException when the value lies outside the target type.
 */
package com.torvatec.cascade.pruefstand.ediabas;

/**
 * This class is used to provide real information originating form an ediabas api-call.
 */
public class EdiabasResultReal extends EdiabasResultValue
{
	private String name;
	private double value;
	
	public EdiabasResultReal(String name, double value )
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
		return value;
	}
	
	public float floatValue()
	{
		return (float)value;
	}
	
	public int intValue()
	{
		// Written as negated comparisons, so NaN passes both and the cast turns it into 0; 3.9
		// passes and becomes 3.
		if (
			!(value > Integer.MAX_VALUE) &&
			!(value < Integer.MIN_VALUE) )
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
		if (
			!(value > Short.MAX_VALUE) &&
			!(value < Short.MIN_VALUE) )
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
		if (
			!(value > Byte.MAX_VALUE) &&
			!(value < Byte.MIN_VALUE) )
		{
			return (byte)value;
		}
		else
		{
			throw new ArithmeticException();
		}
	}
}
