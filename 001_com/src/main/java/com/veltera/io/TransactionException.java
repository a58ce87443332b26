/*
 * Turns a transaction error number into an exception that carries a two-character status. get
 * passes the number to CobolIOException.get along with a single static DummyDataStream. It catches
 * the resulting CobolIOException and rethrows it as a TransactionException holding the file status
 * left in that stream. Because the stream is shared, getFileStatus, getExtendedStatus and
 * getStatusMessage return whatever the latest get call set, not values fixed when this exception
 * was made.
 */
package com.veltera.io;

import com.veltera.logger.Logger;

public class TransactionException extends CobolIOException {
	private String transStatus;
	
	private static DummyDataStream ds = new DummyDataStream();
	
	/**
	 * Status codes are produced through a shared placeholder stream, and the resulting
	 * CobolIOException is rethrown as a TransactionException with the status mapped.
	 */
	public static void get(int msg,String logicName,int crossRef) {
		try {
			CobolIOException.get(msg, logicName,ds,crossRef);
		} catch (CobolIOException ex) {
			throw new TransactionException(ex,ds.getFileStatus());
		}
	}
	
	public TransactionException(CobolIOException ex,String transStatus) {
		super(ex);
		this.transStatus = transStatus;
	}
	
	public String getTransactionStatus() {
		// Normalizes the status to two characters: "" gives "00", "5" gives "05", and longer
		// values keep their last two, so "3501" gives "01".
		switch (transStatus.length()) {
		case 0:
			return "00";
		case 1:
			return "0"+transStatus;
		case 2:
			return transStatus;
		default:
			return transStatus.substring(transStatus.length() - 2,transStatus.length());
		}
		
	}
	
	public String getFileStatus() {
		return ds != null ? ds.getFileStatus() : EMPTYSTRING;
	}

	public String getExtendedStatus() {
		return ds != null ? ds.getExtendedStatus() : EMPTYSTRING;
	}	
	public String getStatusMessage() {
		return ds != null ? ds.getStatusMessage() : EMPTYSTRING;
	}
		
	/**
	 * Minimal DataStream that only records the three status strings. It keeps no last exception,
	 * has no logger and names itself "Transaction".
	 */
	private static class DummyDataStream implements DataStream {
	    private String fs = "00";
	    private String extFs = "00";
	    private String statusMsg = "";
	    
	    public void setFileStatus(String s)
	    {
	      fs=s;
	    }
	    public String getFileStatus()
	    {
	      return fs;
	    }

	    public void setExtendedStatus(String s)
	    {
	      extFs=s;
	    }
	    public String getExtendedStatus()
	    {
	      return extFs;
	    }
	    public void setStatusMessage(String s) {
	        statusMsg = s;
	    }
	    public String getStatusMessage()
	    {
	      return statusMsg;
	    }
	    
	    public void setLastException(CobolIOException ex) {
	    }
	    public CobolIOException getLastException() {
	    	return null;
	    }
	    public String getLogicName()
	    {
	      return "Transaction";
	    }
	    public String getOsPath()
	    {
	      return EMPTYSTRING;
	    }
	    public Logger getLogger() {
	    	return null;
	    }
	    //finalize special metodo standard in ogni classe java viene chiamato quando 
	    //l' oggetto viene distrutto 
	    public void finalize()
	    {
	    }    
	}
}
