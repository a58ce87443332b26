package com.veltera.lib;

import com.veltera.io.AtEndException;
import com.veltera.io.BaseFile;
import com.veltera.io.CobolFile;
import com.veltera.io.CobolIOException;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RemoteIOProvider;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Runtime entry point for the C$COPY library routine; the client flags are instance state because
 * error() reads them to choose return code 2 over 1.
 */
public class C$COPY implements VelteraCall
{
	/**
	 * Reset at the start of each call before the prefix is tested, so a value left by an earlier
	 * call never leaks into error().
	 */
	private boolean inputClient, outputClient;
	/**
	 * Perform a copy of the file
	 * 
	 * <p>
	 * The input and the output file names can be prefixed by the "<i>@[DISPLAY]:</i>" string to indicate that the
	 * file resides in the client-side of the current run-unit.
	 * 
	 * <p>
	 * The copy mode is set by the 3rd parameter <i>type</i> and can be one of the following values:<br>
	 * 
	 * <table border=1>
	 * <tr><th><i>type</i> parameter</th><th>Meaning</th></tr>
	 * <tr><td>"S"</td><td>binary mode</td></tr>
	 * <tr><td>"T"</td><td>line sequential mode</td></tr>
	 * <tr><td>"SX"</td><td>binary mode including file attributes</td></tr>
	 * <tr><td>"TX"</td><td>line sequential mode including file attributes</td></tr>
	 * <tr><td>"I"</td><td>indexed mode to indexed mode</td></tr>
	 * </table>
	 * In "Text" mode the line separators are converted only if neither file is on a file server and the
	 * line.separator property of the source side differs from the one of the destination side.<br>
	 * In "Indexed" mode the organization mode, the max record size, the number of keys, the keys 
	 * description and the collating sequence are retrieved from the source indexed file.
	 * 
	 * <p>
	 * An example of 'C$COPY' with 3 arguments only to copy a binary file
	 * <pre>
	 * 	77 infile pic x any length value "/usr/tmp/data.dat".
	 * 	77 outfile pic x any length value "/usr/tmp/data.copy".
	 * 	...
	 * 		call "C$COPY" using infile, outfile, "S".
	 * </pre>
	 * An example of 'C$COPY' to copy an indexed file 
	 * <pre>
	 * 01 indexed-file-desc.
	 *     05 file-name PIC X(50).
	 *     05 file-open-mode PIC 9 COMP-X VALUE 1.
	 *     05 file-device PIC 9 COMP-X VALUE 0.
	 *     05 file-flags PIC 9 COMP-X VALUE 3.
	 *     05 file-id PIC 9(9) COMP-X VALUE 0.
	 * 77 infile pic x any length value "/usr/tmp/file.idx".
	 * 77 outfile pic x any length value "copy.dat".
	 * ...
	 * 	call "C$COPY" using infile, outfile, "I" file-open-mode.
	 * </pre>
	 * An example of 'C$COPY' to copy an indexed file from/to a file server
	 * <pre>
	 * 01 indexed-file-desc.
	 *     05 file-name PIC X(50).
	 *     05 file-open-mode PIC 9 COMP-X VALUE 1.
	 *     05 file-device PIC 9 COMP-X VALUE 0.
	 *     05 file-flags PIC 9 COMP-X VALUE 3.
	 *     05 file-id PIC 9(9) COMP-X VALUE 0.
	 * 77 infile pic x any length value "http://url:port/dir/file.idx".
	 * 77 outfile pic x any length value "file.idx".
	 * 	...
	 * 	call "C$COPY" using infile, outfile, "I" file-open-mode.
	 * </pre>
	 * 
	 * @param param[1]
	 *            (Input) Pic X: source file name
	 * @param param[2]
	 *            (Input) Pic X: destination file name
	 * @param param[3]
	 *            (Input) Pic X: copy mode 
	 * @param param[4]
	 *            (Input) Pic 9 Comp-x 1: index copy mode
	 *            
	 * @exception COBOL
	 *                returns 0 on success, 3 if less than two parameters are passed, otherwise 1 on failure
	 *                or 2 on failure when a client-side file is involved.
	 */
	public Object call(Object[] params) {
		// Fewer than two arguments cannot name both files, so 3 is returned before any I/O or
		// logging.
		if (params == null || params.length < 2) {
			return NumericVar.literal(3.0, false);
		}
		String inputPath = params[0].toString().trim();
		String outputPath = params[1].toString().trim();
		// A missing or blank mode defaults to binary copy "S"; only the first character, plus the
		// second for the "X" variants, is ever examined.
		String mode = (params.length > 2) ? params[2].toString().trim().toUpperCase()  : "S";
		if (mode.length() == 0) {
			mode = "S";
		}
		boolean clientTempAsBaseDir = Config.b("veltera.ccopy.client_temp_as_base_dir", false);
		
		Logger logger = LoggerFactory.get(8);
		
		if (logger != null) {
			logger.info("C$COPY: Input='" + inputPath + "', Output='" + outputPath + "', Type='" + mode + "'");
		}
		
		String inputSeparator = null;
		String outputSeparator = null;
		String[] attrs = null;
		
		final int MAX_REC_LEN = 1024 * 1024;
		CobolFile inputFile = null;
		CobolFile outputFile = null;
		PicX inputBuffer = null;
		PicX outputBuffer = null;
		RemoteIOProvider provider = null;
		
		try {
			boolean inputFileServer = false;
			boolean outputFileServer = false;
			
			inputClient = false;
			// The "@[DISPLAY]:" prefix is 11 characters long, so substring(11) leaves the bare
			// client-side path; a prefixed path is never treated as a file-server URL.
			if (inputPath.toUpperCase().startsWith("@[DISPLAY]:")) {
				inputClient = true;
				inputPath = inputPath.substring(11);
			} else if (BaseFile.getFileServerUrl(inputPath) != null) {
				inputFileServer = true;
			}

			outputClient = false;
			if (outputPath.toUpperCase().startsWith("@[DISPLAY]:")) {
				outputClient = true;
				outputPath = outputPath.substring(11);
			} else if (BaseFile.getFileServerUrl(outputPath) != null) {
				outputFileServer = true;
			}
			
			provider = new RemoteIOProvider();
			
			// File-server URLs are passed through unchanged; only local or client paths are made
			// absolute, so the equality test below compares resolved paths.
			if (!inputFileServer) {
				inputPath = provider.get(inputClient).getAbsolutePath(inputPath, inputClient && clientTempAsBaseDir);
			}
			if (!outputFileServer) {
				outputPath = provider.get(outputClient).getAbsolutePath(outputPath, outputClient && clientTempAsBaseDir);
			}
			// If input==output fail
			if (inputPath.equals(outputPath)) {
                // Equal paths on the same side name one file. When one side is client and the
                // other server, they are still the same file if both providers report the same
                // host address.
                if (!(inputClient ^ outputClient)) { // both are client or both are server!
                    if (logger != null) {
                        logger.info("C$COPY: source file and dest file are the same file, copy cancelled");
                    }
                    return error();
                }

                if (provider.get(true).getHostAddress().equals(provider.get(false).getHostAddress())) {
                    if (logger != null) {
                        logger.info("C$COPY: source file and dest file are the same file, copy cancelled");
                    }
                    return error();
                }
			}
			if (mode.charAt(0) == 'I') {
				//indexed file
				//open input
				boolean chkIsf = false;
				// checkISF is called once before the open and once after it with the bare file
				// name, bracketing the open of a file-server index file.
				if (inputFileServer) {
					chkIsf = BaseFile.checkISF(new String[] {inputPath}, false, "index.");
				}
				int openMode;
				// The fourth argument is optional; if it is absent or not numeric, the
				// ArrayIndexOutOfBounds or NumberFormatException is caught and open mode 0 is
				// used.
				try {
					openMode = Integer.parseInt(params[3].toString().trim());
				} catch (Exception e) {
					openMode = 0;
				}
				String[] res = provider.get(inputClient).openInputFile(inputPath, openMode);
				if (chkIsf) {
					BaseFile.checkISF(new String[] {new File(inputPath).getName()}, true, "index.");
				}
				// In indexed mode the provider signals failure with "0" in res[0]; any other value
				// means the open succeeded.
				if (!"0".equals(res[0])) {
					//get i/o info
					int[] infoInt = provider.get(inputClient).getInputFileInfo();
					int org = infoInt[0];
					int maxRecordSize = infoInt[1];
					int keyCount = infoInt[2];
					byte[] keyInfo = provider.get(inputClient).getInputFileCollatingSequence();
					//get keys info
					ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
					// Key descriptions are joined with ',' into a single byte array, for example
					// "k1,k2" for two keys. A non-byte[] entry carries an errno and message
					// instead.
					for (int i = 0; i < keyCount; i++) {
						Object[] infoKey = provider.get(inputClient).getInputFileKeyInfo(i);
						if (infoKey[0] instanceof byte[]) {
							if (bout.size() > 0) {
								bout.write(',');
							}
							try {
								bout.write((byte[]) infoKey[0]);
							} catch (IOException e) {}
						} else {
							if (logger != null) {
								logger.info("C$COPY: i/o errno=" + infoKey[0] + ", errmsg='" + infoKey[1] + "'");
							}
							return error();
						}
					}
					//open output
					chkIsf = false;
					if (outputFileServer) {
						chkIsf = BaseFile.checkISF(new String[] {outputPath}, false, "index.");
					}
					// The output is created with the organization, record size, keys and collating
					// sequence read from the source, so the copy has the same structure.
					res = provider.get(outputClient).openOutputFile(outputPath, org, maxRecordSize, keyCount, bout.toByteArray(), keyInfo, openMode);
					if (chkIsf) {
						BaseFile.checkISF(new String[] {new File(outputPath).getName()}, true, "index.");
					}
					if ("0".equals(res[0])) {
						if (logger != null) {
							logger.info("C$COPY: i/o errno=" + res[1] + ", errmsg='" + res[2] + "'");
						}
						return error();
					}
					//process records
					for (;;) {
						Object[] ret = provider.get(inputClient).readInputFileRecord();
						byte[] rec = (byte[]) ret[0];
						int recLen = Integer.parseInt(ret[1].toString());
						if (recLen > 0) {
							//write record
							res = provider.get(outputClient).writeOutputFileRecord(rec, recLen);
							if ("0".equals(res[0])) {
								if (logger != null) {
									logger.info("C$COPY: i/o errno=" + res[1] + ", errmsg='" + res[2] + "'");
								}
								return error();
							}
						} else {
							break;
						}
					}
				} else {
					if (logger != null) {
						logger.info("C$COPY: i/o errno=" + res[1] + ", errmsg='" + res[2] + "'");
					}
					return error();
				}
				//copy done
			} else {
				//sequential/line sequential/binary mode
				boolean includeAttrs = false;
				// Separator conversion and attribute copying apply only when neither side is a
				// file server; otherwise the "T" and "X" suffixes have no effect.
				if (!inputFileServer && !outputFileServer) {
					if (mode.charAt(0) == 'T') {
						//line sequential: get the separator of the client side
						if (inputClient || outputClient) {
							// The client side is queried only when a client file is involved;
							// separators longer than two characters, beyond "\r\n", are rejected.
							String separator = provider.get(true).getSystemProperty("line.separator");
							if (separator == null) {
								if (logger != null) {
									logger.info("C$COPY: unable to retrieve line separator, copy cancelled");
								}
								return error();
							}
							if (separator.length() > 2) {
								if (logger != null) {
									logger.info("C$COPY: unsupported line separator");
								}
								return error();
							}
							if (inputClient) {
								inputSeparator = separator;
							}
							if (outputClient) {
								outputSeparator = separator;
							}
						}
						//get the separator of the server side
						if (!inputClient || !outputClient) {
							String separator = provider.get(false).getSystemProperty("line.separator");
							if (separator == null) {
								if (logger != null) {
									logger.info("C$COPY: unable to retrieve line separator, copy cancelled");
								}
								return error();
							}
							if (separator.length() > 2) {
								if (logger != null) {
									logger.info("C$COPY: unsupported line separator");
								}
								return error();
							}
							if (!inputClient) {
								inputSeparator = separator;
							}
							if (!outputClient) {
								outputSeparator = separator;
							}
						}
					}
					if (mode.length() > 1 && mode.charAt(1) == 'X') {
						//include file attributes
						includeAttrs = true;
					}
				}
				String lineSeparator;
				//open input
				if (inputFileServer) {
					lineSeparator = null;
					// A 1 MB record area, MAX_REC_LEN = 1048576, is wrapped as INFILE-BUF so
					// file-server data can be read through a COBOL sequential file.
					inputBuffer = Factory.getVarAlphanum(Factory.getVarAlphanum(Factory.getMem(MAX_REC_LEN), 0, MAX_REC_LEN, false, null, null, null, "INFILE", false, false), 0, MAX_REC_LEN, false, null, null, null, "INFILE-BUF", false, false);
					inputFile = Factory.getFileSequential("INFILE", MAX_REC_LEN, inputBuffer, 0, false);
					try {
						inputFile.open(PicX.literal(inputPath), 1, 128);
					} catch (CobolIOException e) {
						if (logger != null) {
							logger.info("C$COPY: errmsg='" +  e.getMessage() + "'");
						}
						return error();
					}
				} else {
					String res = provider.get(inputClient).openInputFile(inputPath);
					// The plain-file open routines report success with the string "1"; any other
					// string is an error message that gets logged.
					if (!"1".equals(res)) {
						if (logger != null) {
							logger.info("C$COPY: errmsg='" +  res + "'");
						}
						return error();
					}
					if (includeAttrs) {
						attrs = provider.get(inputClient).getInputFileAttributes();
					}
					// the source separator is passed only when it differs from the destination one
					lineSeparator = mode.charAt(0) == 'T' && inputSeparator != null && !inputSeparator.equals(outputSeparator) ? inputSeparator : null;
				}
				//open output
				if (outputFileServer) {
					outputBuffer = Factory.getVarAlphanum(Factory.getVarAlphanum(Factory.getMem(MAX_REC_LEN), 0, MAX_REC_LEN, false, null, null, null, "OUTFILE", false, false), 0, MAX_REC_LEN, false, null, null, null, "OUTFILE-BUF", false, false);
					outputFile = Factory.getFileSequential("OUTFILE", MAX_REC_LEN, outputBuffer, 0, false);
					try {
						outputFile.open(PicX.literal(outputPath), 2, 128);
					} catch (CobolIOException e) {
						if (logger != null) {
							logger.info("C$COPY: errmsg='" +  e.getMessage() + "'");
						}
						return error();
					}
				} else {
					String res = provider.get(outputClient).openOutputFile(outputPath, lineSeparator);
					if (!"1".equals(res)) {
						if (logger != null) {
							logger.info("C$COPY: errmsg='" +  res + "'");
						}
						return error();
					}
				}
				// Both read paths are normalized to {bytes, length-string}, with "-1" as end of
				// file. A non-byte[] first element holds an error message.
				for (;;) {
					byte[] buff;
					int len;
					String written;
					Object[] obj;
					if (inputFileServer) {
						try {
							int r = inputFile.readNext(1, null);
							obj = new Object[] {inputBuffer.getMemory(), Integer.toString(r)};
						} catch (AtEndException e) {
							obj = new Object[] {inputBuffer.getMemory(), "-1"};
						} catch (CobolIOException e) {
							obj = new Object[] {e.getMessage()};
						}
					} else {
						obj = provider.get(inputClient).readFromInputFile(MAX_REC_LEN);
					}
					if (!(obj[0] instanceof byte[])) {
						if (logger != null) {
							logger.info("C$COPY: errmsg='" +  obj[0] + "'");
						}
						return error();
					}
					buff = (byte[]) obj[0];
					len = Integer.parseInt(obj[1].toString());
					if (len != -1) {
						if (outputFileServer) {
							outputBuffer.set(buff, 0, len, true);
							try {
								outputFile.write(false, len);
								written = "1";
							} catch (CobolIOException e) {
								written = e.getMessage();
							}
						} else {
							written = provider.get(outputClient).writeToOutputFile(buff, len);
						}
						if (!"1".equals(written)) {
							if (logger != null) {
								logger.info("C$COPY: errmsg='" +  written + "'");
							}
							return error();
						}
					} else {
						break;
					}
				}
			}
		} catch (IOException e) {
			if (logger != null) {
				logger.info(e.toString());
			}
			return error();
		} finally {
			// Files are closed on every exit path, including early error returns. Each side in use
			// is closed, so a mixed client/server copy closes both providers.
			int closeErr = 0;
			if (provider != null) {
				if (mode.charAt(0) == 'I') {
					if (inputClient || outputClient) {
						closeErr |= closeIndexFiles(provider, logger, true);
					}
					if (!inputClient || !outputClient) {
						closeErr |= closeIndexFiles(provider, logger, false);
					}
				} else {
					if (inputClient || outputClient) {
						closeErr |= closeFiles(provider, logger, true);
					}
					if (!inputClient || !outputClient) {
						closeErr |= closeFiles(provider, logger, false);
					}
					//check for attributes
					if (attrs != null) {
						try {
							String written = provider.get(outputClient).setOutputFileAttributes(attrs);
							if (!"1".equals(written)) {
								if (logger != null) {
									logger.info("C$COPY: errmsg='" +  written + "'");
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
			// A return from inside finally overrides any value already being returned from the try
			// block.
			if (inputFile != null) {
				try {
					inputFile.close();
				} catch (CobolIOException e) {
					if (logger != null) {
						logger.info("C$COPY: errmsg='" +  e.getMessage() + "'");
					}
					return error();
				}
			}
			if (outputFile != null) {
				try {
					outputFile.close();
				} catch (CobolIOException e) {
					if (logger != null) {
						logger.info("C$COPY: errmsg='" +  e.getMessage() + "'");
					}
					return error();
				}
			}
			if (closeErr != 0) {
				return error();
			}
		}
		return NumericVar.literal(0.0, false);
	}
	
	/**
	 * Returns 1 if either file reports a close failure: cres[0..2] describe the first file and
	 * cres[3..5] the second. The caller treats a nonzero result as a failure.
	 */
	private int closeIndexFiles(RemoteIOProvider p, Logger logger, boolean client) {
		try {
			String[] cres = p.get(client).closeIndexFiles();
			if (!"1".equals(cres[0])) {
				if (logger != null) {
					logger.info("C$COPY: i/o errno=" + cres[1] + ", errmsg='" + cres[2] + "'");
				}
				return 1;
			}	
			if (!"1".equals(cres[3])) {
				if (logger != null) {
					logger.info("C$COPY: i/o errno=" + cres[4] + ", errmsg='" + cres[5] + "'");
				}
				return 1;
			}	
			return 0;
		} catch (IOException e) {
			if (logger != null) {
				logger.info(e.toString());
			}
			return 1;
		}
	}
	private Object error() {
		// A client-side file on either end turns every failure into 2 instead of 1.
		return NumericVar.literal(inputClient || outputClient ? 2.0 : 1.0, false);
	}
	
	/**
	 * Returns 1 if either close result is not "1"; each element is logged as an error message. The
	 * caller treats a nonzero result as a failure.
	 */
	private int closeFiles(RemoteIOProvider p, Logger logger, boolean client) {
		try {
			String[] cres = p.get(client).closeFiles();
			if (!"1".equals(cres[0])) {
				if (logger != null) {
					logger.info("C$COPY: errmsg='" +  cres[0] + "'");
				}
				return 1;
			}	
			if (!"1".equals(cres[1])) {
				if (logger != null) {
					logger.info("C$COPY: errmsg='" +  cres[1] + "'");
				}
				return 1;
			}	
			return 0;
		} catch (IOException e) {
			if (logger != null) {
				logger.info(e.toString());
			}
			return 1;
		}
	}

	public void perform(int n_param, int fl) {
	}

	public void finalize() {
	}
	
}
