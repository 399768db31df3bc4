package com.torvatec.cascade.pruefstand.ediabas;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The instances of this class contain the result of the ediabas-jobs.
 * The keys of the Hashtable need to be of type java.lang.String.
 * The values need to be of type EdiabasResultValue. 
 */
public class EdiabasResultSet extends Hashtable
{
	public EdiabasResultSet( int size )
	{
		super( size );
	}

	/**
	 * This method inserts a new value to the EdiabasResultSet.
	 * the value will internally be put() to the Hashtable.
	 * <b>But the name will be taken from ERV.</b>
	 */
	public Object put( EdiabasResultValue erv )
	{
		return this.put( erv.getName(), erv );
	}
	
	// @override
	public Object put( Object key, Object value )
	{
		// This override enforces the String-key and EdiabasResultValue-value contract for every
		// insertion, including the put(erv) overload above.
		if ( !(key instanceof String) )
		{
			throw new IllegalArgumentException( "key is not instance of java.lang.String" );
		}
		if ( !(value instanceof EdiabasResultValue) )
		{
			throw new IllegalArgumentException( "value has to be an instance of EdiabasResultValue" );
		}
		return super.put( key, value );
	}
	
	/**
	 * Unlike Hashtable.get, a missing key throws instead of returning null. A null key leads to a
	 * NullPointerException from containsKey.
	 */
	public EdiabasResultValue get( String key ) throws EdiabasResultNotFoundException
	{
		if ( !containsKey( key ) )
		{
			throw new EdiabasResultNotFoundException( "Result " + key + " not available" );
		}
		return (EdiabasResultValue) super.get( key );
	}
	
	/**
	 * This prints all resultsets in a format similar to the original ediabas DLL format.
	 * @return formatted result for console, file and gui.
	 */
	public String toString()
	{
		StringBuffer ret = new StringBuffer();
		// Order follows the Hashtable's key enumeration, not insertion order.
		Enumeration keys = this.keys();
		while( keys.hasMoreElements() )
		{
			// The Object key resolves to Hashtable.get, so each line is the value's "name: value"
			// form.
			ret.append(this.get(keys.nextElement()));
			ret.append("\n");
		}
		return ret.toString();
	}
}
