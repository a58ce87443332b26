/*
 * Writes printer records to a z/OS dataset that is allocated to the job under a DD name, using
 * JZOS ZFile in record mode. open builds the blank padding, opens "//DD:" plus the name, and
 * decides between ASA and machine carriage control from the record format and the mode bit 0x8000.
 * The write methods only append text to the shared buffer. writeAdvancing puts a control character
 * in front of the data, and realWrite pads the buffer to maxRecSize, sends it to outStream as one
 * record and clears it. cobErrno holds the last error code, and codOper labels the current
 * operation in the log.
 */
package com.veltera.io;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Config;
import com.veltera.rts.DynamicOutput;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicN;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.types.CobolVar;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/*
 * This file holds the dynamic handling of print output
 * connected to the sysout of a job
 */
public class DynamicMVSPrint extends DeviceFile.Output
    implements DynamicOutput, RuntimeErrorsNumbers, Cloneable {

    /**
     * Kinds of output target; each constructor stores one of them in type.
     */
    private static final int CLOSED = 0;
    private static final int REMOTE = 1;
    private static final int WRITER = 2;
    private static final int STREAM = 3;
    private int type;
    /**
     * Byte length of each record that realWrite emits; fillBuff is one space longer than this.
     */
    protected int maxRecSize;
    protected int minRecSize;
    protected boolean binary;
    protected boolean lineSequential;
    /**
     * Set by open; selects the control characters in writeAdvancing and the table in getIntChnl.
     */
    protected boolean asa;
    /**
     * Cleared by the first writeAdvancing call, so the leading '0' record for ASA output is
     * written at most once.
     */
    protected boolean firstTime = true;
    protected SpoolPrinterInterface remWriter;
    protected Writer outWriter;
    protected OutputStream outStream;
    protected ZFile f;
    /**
     * open presets it to 202 and keeps that value when the open fails with errno 122; other
     * failures overwrite it with the mapped code.
     */
    protected int cobErrno = 0;
    private String errMsg = "";
    private String fileName = "";
    private int errno;
    private int errCode;
    private Exception errio;
    /**
     * Short label of the operation in progress, shown in the info log and in logTrace messages.
     */
    private String codOper = "";
    /**
     * Every use checks for null first, so a factory that returns null simply turns the logging
     * off.
     */
    private static Logger log = LoggerFactory.get(8);
    /**
     * Filled on the first getIntChnl call and then kept, so a later change to asa does not switch
     * tables.
     */
    private int[] chnls;
    /**
     * Record under construction; the write methods append to it, and realWrite emits it and
     * empties it only after a successful write.
     */
    private String buffer = "";
    /**
     * Spaces built in open; realWrite appends them so that every padded record reaches maxRecSize.
     */
    private String fillBuff = "";

/*
** This variable declare the Intial value to the Channel to pass to the SysOut destination
 */
 	private static int[] channels 		=  {0x69,0x6A,0x72,0x7E,0x7A,0xA3,0xBE,0x41,0x49,0x4A,0x52,0xF7,0x21};
	/**
	 * The channel tables have 13 entries each and are indexed by channel number minus one, so
	 * channel 1 in ASA mode yields '1'. channelsMAft serves channel skips (kind 5) in machine
	 * mode.
	 */
	private static int[] channelsAsa 	=  {'1','2','3','4','5','6','7','8','9','A','B','C','!'};
	private static int[] channelsMAft 	=  {'\u00BB','\u006C','\u00BA','\u0074','\u00BF','\u00B7','\u00A8','C','\u00F4','L','\u00FB','T','!'}; 

	/**
	 * Connected to a spool printer.
	 * @param writer spool printer for write operations
	 * @param ds dataStream used for error reporting
	 * @param binary true if in binary mode
	 */
	public DynamicMVSPrint (SpoolPrinterInterface writer, DataStream ds, boolean binary) {
        this.binary = binary;
        this.remWriter = writer;
        type = REMOTE;
        // When the config flag ".printer.dialog.always" is set, the printer is set up during
        // construction. A false result is reported as error 142, and an IOException is reported
        // with its mapped error.
        if (Config.b(".printer.dialog.always", false)) {
            try {
                if (!remWriter.setup()) {
                    CobolIOException.get(142, "", ds, 1);
                }
            } catch (IOException e) {
                CobolIOException.get(JavaToVelteraError.map(e), "", ds, 1);
            }
        }
    }

	/**
	 * No stream is attached here; open later sets outStream and f.
	 */
	public DynamicMVSPrint () {
        type = CLOSED;
        setMVSPrint();
    }

	public DynamicMVSPrint (OutputStream stream, boolean binary) {
        this.binary = binary;
        // Binary mode keeps the raw stream in outStream. Text mode wraps it in a writer that uses
        // the platform default charset.
        if (binary) {
            outStream = stream;
            type = STREAM;
        } else {
            outWriter = new OutputStreamWriter(stream);
            type = WRITER;
        }
    }

	/**
	 * This single-argument form always uses binary mode.
	 */
	public DynamicMVSPrint (OutputStream stream) {
        this.binary = true;
        this.outStream = stream;
        type = STREAM;
    }

    public int getCobErrno() {
        return cobErrno;
    }

    /**
     * Returns 1 on success. It returns 0 when the ZFile cannot be opened, and cobErrno then holds
     * the reason.
     */
    public int open(String name, int mode, int maxRecSize, int minRecSize,
                    boolean optional, boolean append, boolean lineSequential,
                    boolean stripTrailingSpaces, boolean remapFilename) {
        int result=1; // Return code

        // The name is looked up as a config key made of a dot and the lowercased name, falling
        // back to the name itself; for example, "PRINT1" is looked up as ".print1".
        if (remapFilename) {
            name = Config.a("." + name.toLowerCase(), name);
        }
        
        fileName = name;
        if (log != null) {
            codOper = "O";
            log.info( "In DynamicMVSPrint codOper ="+codOper);
        }
        this.lineSequential = lineSequential;
        this.maxRecSize = maxRecSize;
        this.minRecSize = minRecSize;
// Prepare the Blank string which is used to fill the filler
        for(int i=0; i <= maxRecSize ; i++) fillBuff = fillBuff + " ";
// Open the selected File
        cobErrno = 202;
        // The for loop above appends maxRecSize+1 spaces to fillBuff. Because that loop appends,
        // calling open twice makes fillBuff longer.
        try {
        	
            // Record mode means each write on the returned stream produces one record of the
            // dataset.
            ZFile file = new ZFile("//DD:"+name, "wb,type=record,noseek"); // forcing no seek

        	outStream = file.getOutputStream();
            f = file;
            String recfm = file.getRecfm();
            // ASA is chosen when the record format contains 'A' or when mode has bit 0x8000 clear.
            // For example, "VBA" gives ASA, while "VB" with mode 0x8000 gives machine codes.
            if (recfm.contains("A") || (mode & 0x8000) == 0) asa = true;
            else asa = false;
            
// Reopen an FB dataset forcing the FBA or FBM record format
            if (recfm.equals("FB")) {
            	// Only a record format of exactly "FB" is reopened. The first handle is closed
            	// first so the same DD can be opened again with FBA or FBM. A failure here is only
            	// logged and does not change result.
            	try {
            		file.close();
            		ZFile f2 ;
            		if (asa) {
            			f2 = new ZFile("//DD:"+name, "wb,type=record,recfm=FBA,noseek");
            		}
            		else {
            			f2 = new ZFile("//DD:"+name, "wb,type=record,recfm=FBM,noseek");
            		}  
            		if (log != null) {
            			if (asa) log.info( "In DynamicMVSPrint "+fileName+ " forced FBA");
            			else log.info( "In DynamicMVSPrint "+fileName+ " forced FBM");
            		}
            		outStream = f2.getOutputStream();
            		f = f2;
            	} catch(ZFileException f2) { 
            		if (log != null) {
            			log.info( "In DynamicMVSPrint "+fileName+" excepion forcing FBA/FBM asa="+asa+"["+f2.getErrnoMsg());
            		}
            	} 
            }
            if (log != null) log.info( "In DynamicMVSPrint "+fileName+" asa="+asa+","+(mode & 0x8000));
            
        } catch (ZFileException e) {
            // errno 122 keeps the preset 202, and other errnos are mapped. Either way open returns
            // 0.
            switch(e.getErrno()) {
                case  122 :
                	break;
                default:
                    cobErrno = mapError(e);
             }
        	result = 0; // if any there is an Error => Finish
        }
     
       return result;
    }
 
    /**
     * f holds the ZFile opened by open; close and flush act on it.
     * With f null, flush throws NullPointerException.
     */
    public int close() {
    	// Close errors are ignored and the result is always 1, so callers cannot see a failed
    	// close.
    	try {
    		if (f != null)
    			f.close();
    	} catch (ZFileException e0) {

    	}
        return 1;
    }

    public int flush() {
        try {
            // On failure, the ZFile error is mapped into cobErrno and 0 is returned.
            f.flush();
        } catch (ZFileException e) {
            cobErrno = mapError(e);
            return 0;
        }
        return 1;
    }
	
    public void setMinRecSize(int minRecSize) {
        this.minRecSize = minRecSize;
    }
//
// Length of the data without trailing spaces, at least minRecSize but not beyond dim
//
    private int tailTrim(char[] charData, int dim) {
        // Example: dim 10 with "AB" followed by 8 spaces gives len 2. With minRecSize 4, len
        // becomes 4, and with minRecSize 12 it is capped at 10. All spaces give 0 before the
        // minimum is applied.
        int i = dim-1;
        for (;i >= 0; i--) if (charData[i] != ' ') break;
        int len = i + 1;
        if (len < minRecSize) {
            len = minRecSize;
            if (len > dim) len = dim;
        }
        return len;
    }    
//
// Length of the data without trailing spaces, at least minRecSize but not beyond dim
//
    private int tailTrim(byte[] byteData, int dim) {
        // Each byte is compared with the character value of ' ' (32), so a space in any other code
        // page is not trimmed.
        int i = dim-1;
        for (;i >= 0; i--) if (byteData[i] != ' ') break;
        int len = i + 1;
        if (len < minRecSize) {
            len = minRecSize;
            if (len > dim) len = dim;
        }
        return len;
    }
//
// Length without the trailing spaces counted as characters in the COBOL encoding
//
    private int tailTrimBytes(byte[] byteData, int dim) {

        // Decodes the bytes with CobolVar.encoding, counts the trailing space characters and
        // subtracts that count from the byte length. For example, dim 6 that decodes to "AB" plus
        // 4 spaces gives 2. Unlike tailTrim, raising the result to minRecSize is not capped at
        // dim.
        int i = dim;
        int so = 0;
        try {
    		String str = new String(byteData, 0, dim, CobolVar.encoding);
    		i = str.length()-1;
    		for (;i >= 0; i--){
   		    	if (str.charAt(i) != ' ') break;
   		    	so++;
    		}
    		i = dim-so;
            } catch (UnsupportedEncodingException e) {}
            // If the encoding is unsupported, i stays at dim, so only this minimum applies.
            if (i < minRecSize) {
    	    	i = minRecSize;
    		}
    	        return i;
        } 
//
// Write a line (usually from the Printer) with kind instruction (ASA charater)
//
    public int writeAdvancing(int kind, int lines, ICobolVar var, int maxChars, int flags) {
        boolean ic = ((flags & 1) == 0);
        int res = 1;
        // Any variable that is not an IPicN is treated as byte data.
        boolean byteMode = !(var instanceof IPicN);
        // lines is used up by the kind 1 and 7 loops, so the original count is kept for the lines
        // that kind 2 adds after the data.
        int saveLines = lines;
        if (log != null) {
            log.info( "In DynamicMVSPrint writeAdvancing kind="+kind+" lines="+lines+" len="+maxChars+"opts="+flags);
        }
        int clear;
        int simple;
        int next2;
        int next3;
        int skipTo;
        boolean kpChars;
        
        // ASA uses '+' to overprint, a blank for one line, '0' for two, '-' for three and '1' for
        // a new page. Machine mode uses numeric codes.
        if (asa) {
            codOper = "WAA";
            clear = '+';
            simple  = 32;
            next2   = '0';
            next3   = '-';
            skipTo  = '1';
            // In ASA mode kpChars comes from config. In machine mode it is true when flags bit 1
            // is clear. It controls trailing-space trimming of the data and the newline added
            // after it.
            kpChars =  Config.b(".file.asa.strip_trailing_spaces", false);
        } else {
            codOper = "WAM";
            clear = 1;
            simple  = 141;
            next2   = 17;
            next3   = 25;
            skipTo  = 13;
            kpChars = ((flags & 2) == 0);
        }
        if (log != null) {
            log.info( "In DynamicMVSPrint codOper ="+codOper);
        }
        // The first ASA call with kind 0, 1 or 7 first emits a record made of '0' followed by
        // blanks.
        if (firstTime && asa) {
            if (kind == 0 || kind == 7 || kind == 1) {
                write((char)next2, byteMode);
                realWrite();
            }
        }
        firstTime = false;
        // Worked example for kind 1 in ASA mode with lines=7: two '-' records of blanks are
        // written (7 becomes 4, then 1), and the data line gets a blank prefix. Machine mode
        // instead writes separate code-only records and then prefixes the data with the clear
        // code.
        switch (kind) {
            case 1:    // ASA and MF
        case 7:
                if (asa) {
                    while (lines > 3) {
                        write((char)next3, byteMode);
                        for (int i = 0; i <= maxRecSize ; i++)
                            write(' ', byteMode);
                        realWrite();
                        lines -= 3;
                    }

                    // The remainder is between 0 and 3 here. Only a count of 1 or a negative count
                    // reaches the default.
                    switch (lines) {
                        case 0: 
                            write((char)clear,byteMode);
                            break;
                        case 2: 
                            write((char)next2,byteMode); 
                            break;
                        case 3: 
                            write((char)next3,byteMode);   
                            break;
                        default: 
                            write((char)simple, byteMode);
                   }
                } else { // MF 
                    while (lines > 3) {
                        write((char)0x8F, byteMode);
                        realWrite();
                        lines -= 3;
                    }
                    switch (lines) {
                        case 0: 
                            write((char)0x03, byteMode);
                            res = realWrite();
                            break;
                        case 1: 
                            write((char)0x0B, byteMode);
                            res = realWrite();
                            break;
                        case 2: 
                            write((char)0x13, byteMode);
                            res = realWrite();
                            break;
                        case 3: 
                            write((char)0x8F, byteMode);
                            res = realWrite();
                            break;
                        default: 
                            break; 
                    }
                    write((char)clear, byteMode);
                }
                break;
            case 2:
                // Counts above 3 still use next3 here; the lines beyond 3 are emitted after the
                // data record.
                switch (lines) {
                    case 0: 
                        write((char)clear, byteMode);
                        break;
                    case 1: 
                        write((char)simple, byteMode); 
                        break;
                    case 2: 
                        write((char)next2, byteMode); 
                        break;
                    default:
                        write((char)next3, byteMode);
                }
                break;
            case 3:
            case 8:
                if (asa) {
                    write((char)skipTo, byteMode);
                } else {
                    // In machine mode a page skip is written as its own record. realWrite writes
                    // only 1 byte for it because the buffer starts with 0xBB.
                    write((char)0xBB, byteMode);
                    res = realWrite();
                    write((char)clear, byteMode);
                }
                break;
            case 4:
                // The same value is written in both modes; it equals the first entry of the
                // channels table.
                write((char)0x69, byteMode);
                break;
            case 5:
                if (asa) {
                    write((char)getIntChnl(lines), byteMode);
                } else {
                    // lines is a channel number from 1 to 13, used as a 1-based index into
                    // channelsMAft.
                    write((char)channelsMAft[lines-1], byteMode);
                    res = realWrite();
                    write((char)clear, byteMode);
                }
                break;
            case 6:
                // Unlike kind 5, this kind uses getIntChnl in both modes, so machine mode reads
                // the channels table.
                write((char)getIntChnl(lines), byteMode);
                break;
            default: 
                write((char)clear, byteMode);
        }
        // Kinds 7 and 8 write no variable data. They add a newline or maxChars blanks to the
        // control prefix already in the buffer.
        if (kind != 7 && kind != 8) {
            res = write(var, maxChars, kpChars, byteMode);
            if (kpChars) {
                write('\n', byteMode);
            }  
        } else {
            if (kpChars) {
                res = write('\n', byteMode);
            } else {
                int i = 0;
                while (i < maxChars && ((res =  write(' ', byteMode)) != 0)) {
                    i++; 
                }
            }
        }
        

        // For kinds 7 and 8 the record is not emitted, so the buffer carries over into the next
        // write.
        if (!(kind == 8 || kind == 7)) {
             res = realWrite();
        }
        // The extra lines after the data are written with the control codes of the file's mode.
        // Example with machine codes: 8 lines give one 0x8F record, then 0x13 for the last 2.
        if (kind == 2 && saveLines > 3) {
            // ASA example with lines=5: the data line gets '-', lines becomes 2, the loop is
            // skipped, and one '0' record follows.
            lines = saveLines - 3;
            while (lines > 2) {
                write((char)(asa ? next3 : 0x8F), byteMode);
                realWrite();
                lines -= 3;
            }
            if (lines == 1) 
               write((char)(asa ? simple : 0x0b), byteMode);
            else if (lines == 2) 
               write((char)(asa ? next2 : 0x13), byteMode);
            realWrite();
        }
        return res;
    }

    public int write(ICobolVar var, int maxChars, boolean keepSpaces) {
        if (log != null) {
            codOper = "WR ";
            log.info( "In DynamicMVSPrint codOper ="+codOper);
        }
        return write(var, maxChars, keepSpaces, !(var instanceof IPicN));
    }

    protected int write(ICobolVar var, int maxChars, boolean keepSpaces, boolean byteMode) {
        if (log != null) {
            codOper = "WR1";
            log.info( "In DynamicMVSPrint codOper ="+codOper);
        }
        // The bytes are decoded with the platform default charset. len is the smaller of maxChars
        // and the data length.
        byte[] byteData = var.getBytes();
        int len = maxChars < byteData.length ? maxChars : byteData.length;
		if (keepSpaces) {
			buffer = buffer + new String(byteData).substring(0,tailTrim(byteData,len));
		} else {
			buffer = buffer + new String(byteData).substring(0,len);
		}
        return 1;
    }

	/**
	 * Goes through the char path; the byteMode argument there does not change what is appended.
	 */
	public int write (int c) {
        
        if (log != null) {
            codOper = "WR2";
            log.info( "In DynamicMVSPrint codOper ="+codOper);
        }
        return write((char) c, false);
    }

    protected int write (char c, boolean byteMode) {

        if (log != null) {
            codOper = "WR3";
            log.info( "In DynamicMVSPrint codOper ="+codOper+"["+(int)c+"]["+buffer+c+"]");
        }
        // Nothing reaches the dataset until realWrite runs.
        buffer = buffer + c;
        return 1;
    }
	
	public int remove(File f) {

    	if (log != null) {
    		codOper = "RM ";
            log.info( "In DynamicMVSPrint codOper ="+codOper);
    	}
	
        // A failed delete sets cobErrno to 203.
        if (!f.delete()) {
            cobErrno = 203;
            return 0;
        }
        return 1;
    }  	
	
    /**
     * errno is logged before remapping, so the trace shows the raw ZFile value. Errnos 37, 47, 57
     * and 113 become 130, 114, 125 and 131, and any other value is returned unchanged.
     */
    protected int mapError(ZFileException e) {
        errno  = e.getErrno();
        this.errio = e;
        errCode = e.getErrorCode();
        logTrace(e);
        
        switch (e.getErrno()) {
            case 0:
                errno = 0;
                break;
            case 37:
                errno = 130;
                break;
            case 47:
              errno = 114;
              break;
            case 57:
              errno = 125;
              break;
            case 113:
              errno = 131;
              break;
        }
        return errno;
    }
    
    protected void logTrace(ZFileException e) {
        String methodName = "DynamicMVSPrint";
        // The file name follows the method name with no separator, giving for example
        // "DynamicMVSPrintPRINT1, oper=WAA, RETCODE=37, …".
        StringBuffer msgBuf = new StringBuffer(methodName);
        msgBuf.append(fileName);
        msgBuf.append(", oper=");
        msgBuf.append(codOper);
        msgBuf.append(", RETCODE=");
        msgBuf.append(errno);
        msgBuf.append(", ");
        msgBuf.append(errCode);
        msgBuf.append(", ");
        msgBuf.append(e.getErrnoMsg());
        if (log != null)
        	log.info(msgBuf.toString());
    }    	
	
	public int realWrite() {
        if (log != null) {
            codOper = "REALWRITE";
            log.info( "In DynamicMVSPrint codOper ="+codOper+"["+buffer+"]"+buffer.length());
        }
		try {
            // Example with maxRecSize 133 and buffer "0TITLE": 134 blanks are appended and exactly
            // 133 bytes are written, so longer content is cut. An empty buffer writes 0 bytes.
            int min = (maxRecSize < buffer.length() ? maxRecSize : buffer.length());
            if (buffer.length() > 0) {
                if (buffer.charAt(0) != 0xBB) {
                   buffer = buffer+fillBuff;
                   min = maxRecSize;
                }
            }
			outStream.write(buffer.getBytes(), 0, min);
		} catch(Exception ex) {
            if (log != null) {
                log.info( "In DynamicMVSPrint codOper ="+codOper+"ex["+ex+"]");
                ex.printStackTrace();
            }
            // The buffer is left as it was, so the same record text is still pending for the next
            // realWrite.
            cobErrno = JavaToVelteraError.map(ex);
            return 0;
        }
        buffer = "";
        return 1;
	}

   /* 
    ** Channel code for the given channel number, taken from the ASA or M conversion table
    */
    private int getIntChnl(int idx) {
        // idx is a channel number from 1 to 13. The table is chosen once from asa and then cached
        // in chnls.
        if (chnls == null) {
           if (asa) {
             chnls = channelsAsa;
           } else {
        	 chnls = channels;
           }
           if (log != null) {
               log.info( "In DynamicMVSPrint getIntChnl asa="+asa+" channels="+chnls[0]+","+chnls[1]+","+chnls[2]+","+chnls[3]+","+chnls[4]+","+chnls[5]+","+chnls[6]+","+chnls[7]+","+chnls[8]+","+chnls[9]+","+chnls[10]+","+chnls[11]+","+chnls[12]);
         }
        }
        if (log != null) {
            log.info( "In DynamicMVSPrint return channel ="+chnls[idx-1]);
        }
        return chnls[idx-1];
    }
}
