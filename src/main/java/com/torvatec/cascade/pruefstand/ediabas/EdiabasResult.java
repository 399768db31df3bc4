package com.torvatec.cascade.pruefstand.ediabas;

import java.util.ResourceBundle;

/**
 * This class can be used to represent the ediabas result.
 * This is necessary to allow different numbers of result sets.
 */
public class EdiabasResult
{
	//This localisation is used by toString()
	public static ResourceBundle bundle = ResourceBundle.getBundle("com.torvatec.cascade.pruefstand.ediabas.Ediabas");
	
	/**
	 * This is never null: the constructor rejects null, and an empty array means zero result sets.
	 */
	private EdiabasResultSet[] resultSets = new EdiabasResultSet[0];
	
	public EdiabasResult(EdiabasResultSet[] erss)
	{
		if ( erss == null )
		{
			throw new IllegalArgumentException( "No null-Reference allowed" );
		}
		this.resultSets = erss;
	}
	
	/**
	 * @return the results of the Ediabas job organized as EdiabasResultSet.
	 */
	public EdiabasResultSet[] getResultSets()
	{
		return resultSets;
	}
	
	/**
	 * @return the number of resultsets held in this class.
	 */
	public int getNumberOfResultSets()
	{
		return resultSets.length;
	}
	
	/**
	 * This prints all resultsets in a format similar to the original ediabas DLL format.
	 * @return formatted result for console, file and gui.
	 */
	public String toString()
	{
		StringBuffer ret = new StringBuffer();
		for ( int i = 0; i < resultSets.length; i++ )
		{
			// Sets are numbered from 0 in the output, each followed by the platform line
			// separator.
			ret.append(bundle.getString("EdiabasResult.label.set")+": "+i);
			ret.append(System.getProperty("line.separator"));
			ret.append( resultSets[i].toString() );
			ret.append(System.getProperty("line.separator"));
		}
		return ret.toString();
	}
}
