package com.torvatec.cascade.pruefstand.ediabas;

/**
 * This class is used to provide binary information 
 * originating form an ediabas api-call.
 */
public class EdiabasResultBinary extends EdiabasResultValue
{
	private String name;
	private int[] value;
	
	public EdiabasResultBinary(String name, short[] value )
	{
		super( name );
		// The shorts are widened into a new int array, so later changes to the caller's array do
		// not affect this value.
		this.value = new int[value.length];
		for (int i = 0; i < value.length; i++ )
		{
			this.value[i] = value[i];
		}
	}
	
	/**
	 * The Returned value is NOT a copy!
	 */
	public int[] getValue()
	{
		return value;
	}
	
	/**
	 * @return the value expressed as hex-string.
	 */
	public String stringValue()
	{
		StringBuffer ret = new StringBuffer();
		for ( int i = 0; i < value.length; i++ )
		{
			if ( i > 0 )
			{
				ret.append(" ");
			}
			// Each value is padded to two hex digits and then upper-cased, e.g. {10, 255} becomes
			// "0A FF". Values above 255 print more digits.
			if ( value[i] < 16 )
			{
				ret.append("0");
			}
			ret.append( Integer.toHexString( value[i] ));
		}
		return ret.toString().toUpperCase();
	}
	
	/**
	 * Binary data has no numeric form, so every numeric conversion throws.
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
