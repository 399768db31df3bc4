package com.torvatec.cascade.pruefstand.ediabas;

/**
 * Abstract class for presentation of the ediabas
 * result-values.<br>
 * Subclasses have to implement the conversion methods.
 */
public abstract class EdiabasResultValue
{
	private String name;
	/**
	 * The name is the key under which EdiabasResultSet.put(EdiabasResultValue) stores this value,
	 * so it should be a non-null String.
	 */
	public EdiabasResultValue( String argName )
	{
		this.name = argName;
	}
	
	/**
	 * @return name under which the result was returned from the ediabas_api.
	 */
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * @return the value of the result as String.
	 */
	abstract public String stringValue();
	
	
	/**
	 * @return the value of the result as double.
	 * @exception java.lang.ArithmeticException if convertiation is not possible
	 */
	abstract public double doubleValue();
	
	/**
	 * @return the value of the result as float.
	 * @exception java.lang.ArithmeticException if convertiation is not possible
	 */
	abstract public float floatValue();
	
	/**
	 * @return the value of the result as int.
	 * @exception java.lang.ArithmeticException if convertiation is not possible
	 */
	abstract public int intValue();
	
	/**
	 * @return the value of the result as short.
	 * @exception java.lang.ArithmeticException if convertiation is not possible
	 */
	abstract public short shortValue();
	
	/**
	 * @return the value of the result as byte.<br>
	 * @exception java.lang.ArithmeticException if convertiation is not possible
	 */
	abstract public byte byteValue();
	
	/**
	 * Gives "name: value" lines, e.g. "STATUS: 12". These are the lines EdiabasResultSet.toString
	 * joins.
	 */
	public String toString()
	{
		return this.getName() + ": " + this.stringValue();
	}
}
