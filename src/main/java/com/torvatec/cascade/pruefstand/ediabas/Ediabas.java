/*
 * Java front end to a native API that the static block loads from a system library. Its static
 * native methods start and end a session, run a named job on a named SGBD, and read that job's
 * results, which come as numbered sets of named values. The wrapper methods rely on a fixed order
 * of calls: apiInit, then apiJob or apiJobData, then the apiResult readers, then apiEnd. The
 * readers take only a result name and a set number, so they read whatever the last job produced.
 * getResult copies every set into EdiabasResultSet objects, while getDiagResultValue fetches one
 * value as trimmed text, picking the reader by the format the API reports.
 */
package com.torvatec.cascade.pruefstand.ediabas;

public class Ediabas {
            	
    /**
     * Codes returned by apiResultFormat; getResult and getDiagResultValue switch on them to choose
     * which typed reader to call.
     */
    public final static int APIFORMAT_CHAR= 0;				/* 8 bit sign result */
    public final static int APIFORMAT_BYTE= 1;				/* 8 bit unsign result */
    public final static int APIFORMAT_INTEGER= 2;			/* 16 bit sign result */
    public final static int APIFORMAT_WORD= 3;				/* 16 bit unsign result */
    public final static int APIFORMAT_LONG= 4;				/* 32 bit sign result */
    public final static int APIFORMAT_DWORD= 5;				/* 32 bit unsign result */
    public final static int APIFORMAT_TEXT= 6;				/* text result */
    public final static int APIFORMAT_BINARY= 7;			/* binary result */
    public final static int APIFORMAT_REAL= 8;				/* real result */

    /**
     * Codes in the form apiState returns them; none of the wrapper methods here consult them.
     */
    public final static int APISTATE_BUSY= 0;				/* ediabas job running */
    public final static int APISTATE_READY= 1;				/* ediabas job ready (ok) */
    public final static int APISTATE_BREAK= 2;				/* ediabas job break */
    public final static int APISTATE_ERROR= 3;				/* ediabas job error */
  	

  	// native EDIABAS API methods
  	public static native void apiInit() throws ApiCallFailedException;
  	public static native void apiEnd(); 

  	public static native void apiJob(String sgbd, String name, String par, String result);
  	public static native void apiJobData(String sgbd, String name, short[] data, String result) throws ApiCallFailedException; 	  	  	  	  	 
  	/**
  	 * The unsigned formats come back one Java type wider (byte as short, word as int, dword as
  	 * long), because Java has no unsigned types of those widths.
  	 */
  	public static native short apiResultByte(String name, int set) throws ApiCallFailedException;
  	public static native short[] apiResultBinary(String name, int set) throws ApiCallFailedException;  	 
  	public static native char apiResultChar(String name, int set) throws ApiCallFailedException;
  	public static native long apiResultDWord(String name, int set) throws ApiCallFailedException;
  	public static native int apiResultFormat(String name, int set) throws ApiCallFailedException;
  	public static native short apiResultInt(String name, int set) throws ApiCallFailedException;
  	public static native int apiResultLong(String name, int set) throws ApiCallFailedException;
  	public static native String apiResultName(int index, int set) throws ApiCallFailedException;
  	public static native int apiResultNumber(int set) throws ApiCallFailedException;
  	public static native double apiResultReal(String name, int set) throws ApiCallFailedException;
  	public static native int apiResultSets() throws ApiCallFailedException;
  	public static native String apiResultText(String name, int set, String format) throws ApiCallFailedException;
  	public static native String apiResultVar() throws ApiCallFailedException;
  	public static native int apiResultWord(String name, int set) throws ApiCallFailedException;

  	public static native void apiSetConfig(String par, String value) throws ApiCallFailedException;
  	  	
  	public static native int apiState();  
  	public static native void apiBreak();
  	      		
  	public static native int apiJobInfo(String par);
  	public static native int apiErrorCode(); 
  	public static native String apiErrorText(); 
  	public static native String apiGetConfig(String par) throws ApiCallFailedException; 

    static {
    	// Runs when the class is first used, so the natives are linked before any call. If the
    	// library cannot be loaded, the Error from loadLibrary stops class initialisation and no
    	// method of the class can be used.
    	System.loadLibrary("apijav32");
    }
  
  	
  	// more convenient/high level Ediabas/EDIABAS methods
  	
	// this returns an EdiabasResult  Object
	public static EdiabasResult getResult() throws ApiCallFailedException {
		// apiResultSets yields the highest set index, and sets are numbered from 0. For example, a
		// value of 3 means sets 0, 1, 2 and 3, so the array needs 4 slots.
		int anzsaetze = apiResultSets();
		EdiabasResultSet[] resultsaetze = new EdiabasResultSet[anzsaetze+1];
		for(int i=0;i<=anzsaetze;i++) {
			int elements = apiResultNumber(i);
			resultsaetze[i] = new EdiabasResultSet(elements);
			// Result names within a set are numbered from 1 up to apiResultNumber, inclusive.
			for(int j=1;j<=elements;j++) {
				String name = apiResultName(j, i);
			
				// All six integer formats end up in EdiabasResultLong, so a caller sees one
				// numeric type whatever the native width.
				switch( apiResultFormat(name, i) ) {						
			
					case APIFORMAT_CHAR: 	 						
						resultsaetze[i].put(new EdiabasResultLong(name, apiResultChar(name, i)));						
						break;
						
					case APIFORMAT_BYTE: 	 						
						resultsaetze[i].put(new EdiabasResultLong(name, apiResultByte(name, i)));
						break;
						
					case APIFORMAT_INTEGER:  						
						resultsaetze[i].put(new EdiabasResultLong(name, apiResultInt(name, i)));
						break;
						
					case APIFORMAT_WORD:	 						
						resultsaetze[i].put(new EdiabasResultLong(name, apiResultWord(name, i)));
						break;
						
					case APIFORMAT_LONG: 	 						
						resultsaetze[i].put(new EdiabasResultLong(name, apiResultLong(name, i)));
						break;																	

					case APIFORMAT_DWORD:						
						resultsaetze[i].put(new EdiabasResultLong(name, apiResultDWord(name, i)));	 						
						break;
					
					case APIFORMAT_TEXT: 						
						resultsaetze[i].put(new EdiabasResultText(name, apiResultText(name, i, "")));
						break;
					
					case APIFORMAT_BINARY:						
						resultsaetze[i].put(new EdiabasResultBinary(name, apiResultBinary(name, i)));
						break;
					
					case APIFORMAT_REAL:						
						resultsaetze[i].put(new EdiabasResultReal(name, apiResultReal(name, i)));
						break;
					
					default: 					
					
						// One unrecognised format aborts the whole read, and no partly filled
						// EdiabasResult is returned.
						throw new ApiCallFailedException("Unknown API_FORMAT");
				}
			}
		}
		return new EdiabasResult(resultsaetze);
	}	
	
  	
  	public static String executeDiagJob(String sgbdName, String jobName, String jobparameter, String jobresults) 
  		throws ApiCallFailedException, EdiabasResultNotFoundException {
  		
  		// A result list longer than 240 characters is not passed on; the job is called with an
  		// empty string in its place.
  		if(jobresults.length() > 240) {
  			jobresults = "";
  		}

  		apiJob(sgbdName, jobName, jobparameter, jobresults);
  	
  		// JOB_STATUS is read from the highest set index. For example, with sets 0 to 2 it comes
  		// from set 2.
  		return getDiagResultValue(apiResultSets(), "JOB_STATUS");
	}

	public static String executeDiagJobData(String sgbdName, String jobName, short[] immediateData, String jobresults) 
  		throws ApiCallFailedException, EdiabasResultNotFoundException {

  		// Unlike executeDiagJob, the result list is passed on unchanged whatever its length.
  		apiJobData(sgbdName, jobName, immediateData, jobresults);
  	
  		return getDiagResultValue(apiResultSets(), "JOB_STATUS");		
	}

  	
  	public static int getDiagJobSaetze() throws ApiCallFailedException {
  		// Counts the sets including set 0. Callers loop j from 1 while j is below this value,
  		// which visits sets 1 to apiResultSets() and skips set 0.
  		return apiResultSets()+1;
  	}
  	
  	public static String getDiagResultValue(String resultName) throws ApiCallFailedException, EdiabasResultNotFoundException {
  		// Reads from set 1, the first set after set 0.
  		return getDiagResultValue(1, resultName);
  	}
  	
  	public static String getDiagResultValue(int set, String resultName) throws ApiCallFailedException, EdiabasResultNotFoundException {
  		String resultValue = "";
  				
  		// Same format-to-reader mapping as getResult, but the value is turned into text with
  		// stringValue and trimmed instead of being kept.
  		switch( apiResultFormat(resultName, set) ) {						
			
			case APIFORMAT_CHAR: 	 						
				resultValue = new EdiabasResultLong(resultName, apiResultChar(resultName, set)).stringValue().trim();						
				break;
						
			case APIFORMAT_BYTE: 	 						
				resultValue = new EdiabasResultLong(resultName, apiResultByte(resultName, set)).stringValue().trim();
				break;
						
			case APIFORMAT_INTEGER:  						
				resultValue = new EdiabasResultLong(resultName, apiResultInt(resultName, set)).stringValue().trim();
				break;
						
			case APIFORMAT_WORD:	 						
				resultValue = new EdiabasResultLong(resultName, apiResultWord(resultName, set)).stringValue().trim();
				break;
						
			case APIFORMAT_LONG: 	 						
				resultValue = new EdiabasResultLong(resultName, apiResultLong(resultName, set)).stringValue().trim();
				break;																	

			case APIFORMAT_DWORD:						
				resultValue = new EdiabasResultLong(resultName, apiResultDWord(resultName, set)).stringValue().trim();	 						
				break;
					
			case APIFORMAT_TEXT: 						
				resultValue = new EdiabasResultText(resultName, apiResultText(resultName, set, "")).stringValue().trim();
				break;
					
			case APIFORMAT_BINARY:						
				resultValue = new EdiabasResultBinary(resultName, apiResultBinary(resultName, set)).stringValue().trim();
				break;
					
			case APIFORMAT_REAL:						
				resultValue = new EdiabasResultReal(resultName, apiResultReal(resultName, set)).stringValue().trim();
				break;
					
			default: 					
					
				// The format is queried a second time here, only to put its number into the
				// message.
				throw new ApiCallFailedException("Unknown API_FORMAT: " + apiResultFormat(resultName, set));
		}
		
  		return resultValue;
  	}
  	
  	/**
  	 * Runs five rounds of init, one fixed job, a full result read and end, printing how long each
  	 * step takes in milliseconds.
  	 */
  	public static void main(String[] args)
  	{
  		try {
	  		for(int i=0;i<5;i++) {
	  			long t =System.currentTimeMillis();
	   	 			Ediabas.apiInit();
	   	 		long s =System.currentTimeMillis();
	   	 		System.out.println("Time for apiInit(): " + (s-t) + " ms");
   	 		
				t =System.currentTimeMillis();
	   	 			Ediabas.apiJob("MUST_E65", "fs_lesen_detail", "17", "f_ready_nr");
	   	 		s =System.currentTimeMillis();
	   	 		System.out.println("Time for apiJob(): " + (s-t) + " ms");
	   	 		
				t =System.currentTimeMillis();
				EdiabasResult res = Ediabas.getResult();
				s =System.currentTimeMillis();
				System.out.println(res); 
				System.out.println("Time for getting the complete result: " + (s-t) + " ms");
	   	 		
	   	 		t =System.currentTimeMillis();
   	 				Ediabas.apiEnd();
   	 			s =System.currentTimeMillis();   							   	 		
				System.out.println("Time for apiEnd(): " + (s-t) + " ms");
	  		}
  		}
  		catch(ApiCallFailedException e) {
  			// The first failure ends all remaining rounds; the exception is only printed.
  			System.out.println(e); 
  		}
  	}
  	
  }
