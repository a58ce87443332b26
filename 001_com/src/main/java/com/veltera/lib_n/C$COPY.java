/*
 * Copies one file to another, where each side may be a local path, a path on the display client
 * marked by the "@[DISPLAY]:" prefix, or a file-server path recognised by
 * BaseFile.getFileServerUrl. An 'I' type opens the source through the provider and creates the
 * destination with the same structure, record mode, keys and collating sequence, then copies it
 * record by record. Other types copy blocks of up to BUFFER_SIZE bytes, using sequential CobolFile
 * objects for file-server sides and the RemoteIOProvider for the rest. A 'T' copy between
 * non-file-server paths passes the source line separator to the destination open when the two
 * sides use different ones. The finally block closes whatever each side opened, applies copied
 * attributes and turns close failures into an error code, while inputClient and outputClient, set
 * early in each call, make error() report 2 rather than 1.
 */
package com.veltera.lib_n;

import com.veltera.io.AtEndException;
import com.veltera.io.BaseFile;
import com.veltera.io.CobolFile;
import com.veltera.io.CobolIOException;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RemoteIOProvider;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * C$COPY function implementation
 */
public class C$COPY implements VelteraCall {
	/**
	 * Block size for non-indexed copies, 1048576 bytes: it is both the read request size and the
	 * capacity of the file-server record buffers.
	 */
	private static final int BUFFER_SIZE = 1048576;

	/**
	 * Kept as fields because error() reads them; call() resets them before any path that can
	 * return error().
	 */
	private boolean inputClient = false;
	private boolean outputClient = false;

	// return codes: 0 = copied, 1 = error on local files, 2 = error involving the client, 3 = invalid parameters
	public Object call(Object[] parameters) {
		// Fewer than two parameters returns 3 directly, without going through error() or touching
		// the client flags.
		if (parameters == null || parameters.length < 2) {
			return NumericVar.literal(3.0, false);
		}
		
		// S = sequential, I = indexed, T = text;
		// a second character X also copies the file attributes
        String src = parameters[0].toString().trim();
		String dst = parameters[1].toString().trim();
		// Type defaults to "S" when absent or blank and is upper-cased, so "tx" becomes "TX"; only
		// the first character selects the mode.
		String type = (parameters.length>2) ? parameters[2].toString().trim().toUpperCase() : "S";
		if(type.length()==0) type = "S";
		// When on, client-side paths are resolved against the client's temp directory; the flag
		// reaches getAbsolutePath only for client sides.
		boolean temp = Config.b("veltera.ccopy.client_temp_as_base_dir", false);
        
		// The logger may be null, so every log call below checks it first.
		Logger logger = LoggerFactory.get(8);
        if (logger != null) {
        	logger.info("C$COPY: Input='" + src + "', Output='" + dst + "', Type='" + type + "'");
        }

		// Set to 1 when the path is a file-server URL, which is then handled through CobolFile
		// instead of the provider; client paths always keep 0.
		int srcFileServer = 0;
		int dstFileServer = 0;
		
		String src_name = src;
		inputClient = false;
		// The prefix is matched case-insensitively and stripped, e.g. "@[display]:c:\a.txt" gives
		// the client path "c:\a.txt".
		if (src.toUpperCase().startsWith("@[DISPLAY]:")) {
			inputClient = true;
			src_name = src.substring("@[DISPLAY]:".length());
		} else {
			srcFileServer = BaseFile.getFileServerUrl(src) == null ? 0 : 1;
		}

		String dst_name = dst;
		outputClient = false;
		if (dst.toUpperCase().startsWith("@[DISPLAY]:")) {
			outputClient = true;
			dst_name = dst.substring("@[DISPLAY]:".length());
		} else {
			dstFileServer = BaseFile.getFileServerUrl(dst) == null ? 0 : 1;
		}

		RemoteIOProvider rio = null;
		boolean supportCopyAttributes[] = {false, false};
		String src_separator = null;
		String dst_separator = null;
		String supportCopyAttributesString[] = null;
		CobolFile sfile = null;
		CobolFile dfile = null;
		PicX sdata = null;
		PicX ddata = null;
		
		try {
			// rio.get(true) addresses the client side and rio.get(false) the local side, chosen by
			// the flags above.
			rio = new RemoteIOProvider();
			
			// take the absolute path of the file, if it's not a file server file
			if (srcFileServer == 0) {
				// File-server names are left exactly as given; only provider paths are made
				// absolute.
				src_name = rio.get(inputClient).getAbsolutePath(src_name, inputClient && temp);
			}
			if (dstFileServer == 0) {
				dst_name = rio.get(outputClient).getAbsolutePath(dst_name, outputClient && temp);
			}

            String msgsrc = "C$COPY: source file and dest file are the same file, copy cancelled";
            String msgsse = "C$COPY: unsupported line separator";
            String msgnsle = "C$COPY: unable to retrieve line separator, copy cancelled";
            
            // check src & dst
            if (src_name.equals(dst_name)) {
            	if (!(inputClient ^ outputClient)) {
					if (logger != null) {
						logger.info(msgsrc);
					}
					return error();
            	} else {
            		String dummy1 = rio.get(true).getHostAddress();
            		String dummy2 = rio.get(false).getHostAddress();
            		if (dummy1.equals(dummy2)) {
						if (logger != null) {
							logger.info(msgsrc);
						}
						return error();
            		}
            	}
            }
            
            if ( type.charAt(0) == 'I' ) {
            	boolean useIndexDir=false;
            	// For file-server paths checkISF is first called with the full name and false; if
            	// that returns true, it is called again after the open with the bare file name and
            	// true.
            	if (srcFileServer!=0) {
            		useIndexDir = BaseFile.checkISF(new String[]{src_name},false,"index.");
            	}
            	// optional fourth parameter, 0 when missing or not numeric
				int permission = 0;
				// A missing, null or non-numeric fourth parameter throws, and the empty catch
				// leaves permission at 0; e.g. "644" gives 644, "rw" gives 0.
				try{
					String tmp = parameters[3].toString().trim();
    				permission = Integer.parseInt(tmp);
				}catch(Exception e){}

                String values[] = rio.get(inputClient).openInputFile(src_name,permission);
                
	            if (useIndexDir) {
	                BaseFile.checkISF(new String[]{new File(src_name).getName()},true,"index.");		            	
	            }
	            // A "0" status means the open failed, with values[1] holding the errno and
	            // values[2] the message.
	            if("0".equals(values[0])) {
            		if (logger != null) {
            			logger.info("C$COPY: i/o errno=" + values[1] + ", errmsg='" + values[2] + "'");
            		}
            		return error();                				
            	}
            	// The file structure, record mode and key count come in that order and are handed
            	// unchanged to openOutputFile.
            	int[] general = rio.get(inputClient).getInputFileInfo();
            	int fileStructure = general[0];
            	int recordMode    = general[1];
            	int nkeys         = general[2];
            	byte[] collSeq    = rio.get(inputClient).getInputFileCollatingSequence();
            	// key descriptions, separated by commas
             	ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
            	// Key descriptors are joined with ',', e.g. three keys give "k0,k1,k2"; a key
            	// whose info[0] is not a byte array carries an errno and message instead and
            	// aborts the copy.
            	for (int kn=0; kn<nkeys; kn++) {
            		Object[] info = rio.get(inputClient).getInputFileKeyInfo(kn);
            		if (info[0] instanceof byte[]) {
            			byte[] buf = (byte[])info[0];
            			if (bout.size() > 0) {
            				bout.write(',');
            			}
            			// ByteArrayOutputStream does not throw here; the catch only meets the
            			// checked signature of OutputStream.write(byte[]).
            			try {
							bout.write(buf);
						} catch (IOException e) {
						}
            		} else {
                		if (logger != null) {
                			logger.info("C$COPY: i/o errno=" + info[0] + ", errmsg='" + info[1] + "'");
                		}
                		return error();                				                			
            		}
            	}
            	boolean createIdxDir=false;
            	if (dstFileServer!=0) {
            		createIdxDir = BaseFile.checkISF(new String[]{dst_name},false,"index.");
            	}
            	values = rio.get(outputClient).openOutputFile(dst_name,fileStructure,recordMode,nkeys,bout.toByteArray(),collSeq,permission);
                if(createIdxDir) {
                     BaseFile.checkISF(new String[]{new File(dst_name).getName()},true,"index.");	                	
                }
                
            	if("0".equals(values[0])) {
            		if (logger != null) {
            			logger.info("C$COPY: i/o errno=" + values[1] + ", errmsg='" + values[2] + "'");
            		}
            		return error();                				
            	}
            	// The loop ends on a reported length of 0 or less, and any failed write returns at
            	// once with files closed by the finally block.
            	for (;;) {
                	// read records and write records
                	Object[] record = rio.get(inputClient).readInputFileRecord();
                	byte[] data = (byte[]) record[0];
                	int len = Integer.parseInt(record[1].toString());
                	if (len <= 0) {
                		break;
                	} else {
                		String[] status = rio.get(outputClient).writeOutputFileRecord(data, len);
                		if ("0".equals(status[0])) {
                    		if (logger != null) {
                    			logger.info("C$COPY: i/o errno=" + status[1] + ", errmsg='" + status[2] + "'");
                    		}
                    		return error();                				                			
                		}
                	}
            	}
            } else {
                // Separator lookup and attribute copying only happen when neither side is on a
                // file server.
                if (srcFileServer==0 && dstFileServer==0) {
                	if ( type.charAt(0) == 'T' ) {
                		String line_separator;
                		// The client separator is fetched once for whichever sides are on the
                		// client, and the local one for whichever sides are local; a missing
                		// separator or one longer than two characters aborts the copy.
                		if (inputClient || outputClient) {
                			line_separator = rio.get(true).getSystemProperty("line.separator");
            				if (line_separator == null) {
        						if (logger != null) {
        							logger.info(msgnsle);
        						}
                				return error();
            				}
            				if (line_separator.length() > 2) {
        						if (logger != null) {
        							logger.info(msgsse);
        						}
                				return error();
            				}
            				if (inputClient) {
            					src_separator = line_separator;
            				}
            				if (outputClient) {
            					dst_separator = line_separator;
            				}
                		}
                		if (!inputClient || !outputClient) {
                			line_separator = rio.get(false).getSystemProperty("line.separator");
            				if (line_separator == null) {
        						if (logger != null) {
        							logger.info(msgnsle);
        						}
                				return error();
            				}
            				if (line_separator.length() > 2) {
        						if (logger != null) {
        							logger.info(msgsse);
        						}
                				return error();
            				}
            				if (!inputClient) {
            					src_separator = line_separator;
            				}
            				if (!outputClient) {
            					dst_separator = line_separator;
            				}
                		}
                	}
            		// A second character 'X', as in "SX" or "TX", makes the source attributes get
            		// read after the open and applied to the destination in the finally block.
            		if (type.length() > 1 && type.charAt(1) == 'X') {
            			supportCopyAttributes[0] = true;
            		}
                }
                
                // separator to convert from when writing a text file, null for none
                String convert_separator;
    			// read from the file server or through the provider
            	if (srcFileServer!=0) {
            		convert_separator = null;
            		// sdata is rebuilt over the first item and becomes the record area of INFILE,
            		// so each readNext fills the memory that the loop copies out.
            		sdata = Factory.getVarAlphanum(Factory.getMem(BUFFER_SIZE), 0, BUFFER_SIZE, false, null, null, null, "INFILE", false, false);
            		sdata = Factory.getVarAlphanum(sdata, 0, BUFFER_SIZE, false, null, null, null, "INFILE-BUF", false, false);
					sfile = Factory.getFileSequential("INFILE",BUFFER_SIZE,sdata,0,false);
					try {
						sfile.open(PicX.literal(src_name),1,128);
					} catch(CobolIOException cobolIOException) {
                		if (logger != null) {
                			logger.info("C$COPY: errmsg='" + cobolIOException.getMessage() + "'");
                		}
                		return error();
					}
            	} else {
                    // The provider open returns "1" on success and otherwise a message, which is
                    // logged.
                    String status = rio.get(inputClient).openInputFile(src_name);
            		if (!"1".equals(status)) {
                		if (logger != null) {
                			logger.info("C$COPY: errmsg='" + status + "'");
                		}
                		return error();
            		}
                	if(supportCopyAttributes[0]) {
                    	supportCopyAttributesString = rio.get(inputClient).getInputFileAttributes();
                	}
                	// Conversion is requested only for text copies whose source separator is known
                	// and differs from the destination's, e.g. a "\r\n" source and a "\n"
                	// destination pass "\r\n"; equal separators pass null.
                	convert_separator = type.charAt(0) == 'T' && src_separator != null && !src_separator.equals(dst_separator) ? src_separator : null;
            	}
            	// write to the file server or through the provider
            	if (dstFileServer!=0) {
            		ddata = Factory.getVarAlphanum(Factory.getMem(BUFFER_SIZE), 0, BUFFER_SIZE, false, null, null, null, "OUTFILE", false, false);
            		ddata = Factory.getVarAlphanum(ddata, 0, BUFFER_SIZE, false, null, null, null, "OUTFILE-BUF", false, false);
					dfile = Factory.getFileSequential("OUTFILE",BUFFER_SIZE,ddata,0,false);
					try {
						dfile.open(PicX.literal(dst_name),2,128);
					} catch(CobolIOException cobolIOException) {
                		if (logger != null) {
                			logger.info("C$COPY: errmsg='" + cobolIOException.getMessage() + "'");
                		}
                		return error();
					}
            	} else {
            		String status = rio.get(outputClient).openOutputFile(dst_name, convert_separator);
            		if (!"1".equals(status)) {
                		if (logger != null) {
                			logger.info("C$COPY: errmsg='" + status + "'");
                		}
                		return error();
            		}
            	}
                // Each pass yields a data/length pair; length -1 marks the end of input, and a
                // first element that is not a byte array is an error message.
                for (;;) {
                	// read records and write records
                	Object[] values1;
                	String values2;
                	if (srcFileServer!=0) {
                		try {
                			// The whole buffer is copied out but only read_size bytes get written;
                			// end of file becomes length "-1" and an I/O error a one-element
                			// message array caught by the check below.
                			int read_size = sfile.readNext(1,null);
                			values1 = new Object[]{sdata.getMemory().toByteArray(0,BUFFER_SIZE),Integer.toString(read_size)};
                		} catch(AtEndException atEndException) {
                			values1 = new Object[]{new byte[0],"-1"};
                		} catch(CobolIOException cobolIOException) {
                			values1 = new Object[] {cobolIOException.getMessage()};
                		}
                	} else {
	                	values1 = rio.get(inputClient).readFromInputFile(BUFFER_SIZE);
                	}
                	if(!(values1[0] instanceof byte[])) {
                		if (logger != null) {
                			logger.info("C$COPY: errmsg='" + values1[0] + "'");
                		}
                		return error();
                	}
                	byte[] data = (byte[])values1[0];
                	int max_size = Integer.parseInt(values1[1].toString());
                	if (max_size == -1) {
                		break;
                	} else {
                		if (dstFileServer!=0) {
                			// The chunk goes into the output record area and is written as one
                			// record of max_size bytes; success is mapped to "1" so both write
                			// paths share the status check.
                			ddata.set(data,0,max_size,true);
	                		try {
					 			dfile.write(false,max_size);
					 			values2 = "1";
	                		} catch(CobolIOException cobolIOException) {
	                			values2 = cobolIOException.getMessage();
	                		}
                		} else {
	                		values2 = rio.get(outputClient).writeToOutputFile(data, max_size);
                		}
                		if (!"1".equals(values2)) {
                    		if (logger != null) {
                    			logger.info("C$COPY: errmsg='" + values2 + "'");
                    		}
                    		return error();
                		}
                	}
            	}
            }
		} catch (IOException e) {
			// IOException from any provider call is logged and reported through error().
			if (logger != null) {
				logger.info(e.toString());
			}
			return error();
        } finally {
        	// Runs on every path, early returns included: each side that took part is closed,
        	// client and local separately, and any failure sets closeErr. A return in this block
        	// replaces whatever the try returned, so a close or attribute failure turns a success
        	// into an error code.
        	int closeErr = 0;
        	if (rio != null) {
	        	if ( type.charAt(0) == 'I' ) {
	        		if (inputClient || outputClient) {
	    				closeErr |= closeIndexFiles(rio, logger, true);
	        		}
	        		if (!inputClient || !outputClient) {
	    				closeErr |= closeIndexFiles(rio, logger, false);
	        		}
	        	} else {
	        		if (inputClient || outputClient) {
	    				closeErr |= closeFiles(rio, logger, true);
	        		}
	        		if (!inputClient || !outputClient) {
	    				closeErr |= closeFiles(rio, logger, false);
	        		}
					// Attributes read from the source are applied to the destination only after
					// its files have been closed.
					if(supportCopyAttributesString != null) {
						try {
							String status = rio.get(outputClient).setOutputFileAttributes(supportCopyAttributesString);
							if(!"1".equals(status)) {
								if (logger != null) {
									logger.info("C$COPY: errmsg='" + status + "'");
								}
								return error();
							}
						} catch (IOException e) {
							if (logger != null) {
								logger.info(e.toString());
							}
							return error();        			
						}
					}
	        	}
        	}
        	// CobolFile objects exist only for file-server sides, so these closes are skipped
        	// otherwise.
        	if (sfile != null) {
				try {
					sfile.close();
				} catch(CobolIOException cobolIOException) {
	        		if (logger != null) {
	        			logger.info("C$COPY: errmsg='" + cobolIOException.getMessage() + "'");
	        		}
	        		return error();
				}
        	}
        	if (dfile != null) {
				try {
    				dfile.close();
				} catch(CobolIOException cobolIOException) {
	        		if (logger != null) {
	        			logger.info("C$COPY: errmsg='" + cobolIOException.getMessage() + "'");
	        		}
	        		return error();
				}
        	}
        	if (closeErr != 0) {
        		return error();
        	}
        }

        // Reached only when the copy and every cleanup step succeeded.
        return NumericVar.literal(0.0, false); // success
	}

	public void perform(int section, int call_level) {		
	}

	public void finalize() {	
	}
	
	/**
	 * Gives 2 when either path of the current call was on the client, else 1.
	 */
	private Object error() {
		return NumericVar.literal(inputClient || outputClient ? 2.0 : 1.0, false);
	}
	
	/**
	 * The status array holds two status/errno/message triples, at indexes 0-2 and 3-5; only the
	 * first failing triple is logged, and any failure or IOException yields 1.
	 */
	private int closeIndexFiles(RemoteIOProvider rio, Logger logger, boolean client) {
		int returnCode = 0;
    	try {
			String[] values = rio.get(client).closeIndexFiles();
        	if (!"1".equals(values[0])) {
        		returnCode = 1;
        		if (logger != null) {
        			logger.info("C$COPY: i/o errno=" + values[1] + ", errmsg='" + values[2] + "'");
        		}
        	} else if (!"1".equals(values[3])) {
        		returnCode = 1;
        		if (logger != null) {
        			logger.info("C$COPY: i/o errno=" + values[4] + ", errmsg='" + values[5] + "'");
        		}
        	}
			// call() turns a nonzero return code into a failure.
			return returnCode;
		} catch (IOException e) {
			if (logger != null) {
				logger.info(e.toString());
			}
			return 1;
		}
	}

	/**
	 * The status array holds two entries, each "1" on success or a message; the first non-"1"
	 * entry is logged and the result is 1, as it is on IOException.
	 */
	private int closeFiles(RemoteIOProvider rio, Logger logger, boolean client) {
		int returnCode = 0;
    	try {
			String[] values = rio.get(client).closeFiles();
        	if (!"1".equals(values[0])) {
        		returnCode = 1;
        		if (logger != null) {
        			logger.info("C$COPY: errmsg='" + values[0] + "'");
        		}
        	} else if (!"1".equals(values[1])) {
        		returnCode = 1;
        		if (logger != null) {
        			logger.info("C$COPY: errmsg='" + values[1] + "'");
        		}
        	}
			return returnCode;
		} catch (IOException e) {
			if (logger != null) {
				logger.info(e.toString());
			}
			return 1;
		}
	}
}
