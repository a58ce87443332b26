/*
 * Uses a program variable as a file's storage. Opening for input (mode 1) reads the variable's
 * current text. Opening for output (mode 2) or extend (mode 6) collects written records in a
 * StringWriter, and closing stores that text back into the variable. In line-sequential mode each
 * written record is followed by the platform line separator and reads split the text at newlines;
 * otherwise each read takes a block of the buffer's length. Rewrite and delete report error 101,
 * and backward reads, keyed reads and start throw runtime error 4.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class StringFile extends BaseFile {
    private static final char []eol = System.getProperty("line.separator","\n").toCharArray();
    /**
     * Variable holding the file's text, set from the constructor's strictLenCondition argument. It
     * is read at open and replaced at close or delete.
     */
    private ICobolVar varString;
    private StringWriter outFile;
    private StringReader inpFile;
    private boolean lineSeq;
    /**
     * Smallest record length kept when trailing spaces are stripped; it is set at open only when
     * stripping is enabled.
     */
    private int minRecSize;
    private int maxRecSize;
    private boolean stripTrailingSpace;
    
    public StringFile(String name, ICobolVar cICobolVar, int maxRecLen,
            boolean unlessAdv, ICobolVar strictLenCondition,
            boolean lineSeq) {
        this(name, 0, cICobolVar, maxRecLen, unlessAdv,
                strictLenCondition, lineSeq);
    }

    public StringFile(String name,
                      int minRecLen,
                      ICobolVar cICobolVar,
                      int maxRecLen,
                      boolean unlessAdv,
                      ICobolVar strictLenCondition,
                      boolean lineSeq) {
        super(name, minRecLen, cICobolVar, maxRecLen, unlessAdv,
                      1);
        this.varString=strictLenCondition;
        this.lineSeq = lineSeq;
    }

    private int calcLen() {
        char[] buf = getBufferAsChars();
        int i = buf.length-1;
        
        // Trailing spaces are trimmed, but not below minRecSize. A 10-char buffer holding "AB" and
        // eight spaces gives 2; an all-space buffer gives 1 when minRecSize is 1 and 0 when it is
        // 0.
        while (i >= minRecSize
               && buf[i] == ' ')
            i--;
        
        return i + 1;
    }
    
    public void peerOpen(String infoFile, int openMode,int numberKeys) {
        // Both settings are read on each open. The minimum defaults to 1, and a negative value is
        // raised to 0.
        stripTrailingSpace = Config.a(".file.strip_trailing_spaces",
                                      ".strip_trailing_spaces",
                                      false);
        if (stripTrailingSpace) {
            minRecSize = Config.a(".file.min_rec_size",
                                  ".min_rec_size",
                                  1);
            if (minRecSize < 0)
                minRecSize = 0;
        }
        
        if (varString==null) {
            CobolIOException.get(130,EMPTYSTRING,this,1);
        }
        switch (openMode) {

        case 1:
            inpFile = new StringReader(varString.toString());
            break;

        // Open modes 2 and 6 both start a new writer; mode 6 first puts the existing content of
        // the variable in it, so what is written follows it.
        case 2:
        case 6:
            outFile = new StringWriter();
            if (openMode == 6)
                outFile.write(varString.toString());
            break;

        // Open mode 3 is refused with error 142, and any other unknown mode throws runtime error
        // 3.
        case 3:
            CobolIOException.get(142,EMPTYSTRING,this,1);
            break;
        default:
            throw new VelteraRuntimeException(
                                              3,
                                              new IllegalArgumentException("OPEN").toString()
                                              );
        }
        setOpenMode(openMode);
    }


    protected void peerClose(int crossRef) {
        // Only one of the reader and writer is open at a time. Closing the writer is what copies
        // the written text into the variable, so records written to a file that is never closed do
        // not reach it.
        if (inpFile!=null) {
            inpFile.close();
            inpFile=null;
        } else if (outFile!=null) {
            try {
                outFile.close();
                varString.set(outFile.toString());
                outFile=null;
            }
            catch (IOException ioe) {
                CobolIOException.get(ioe, this, 2);
            }
        }
        setOpenMode(0);
    }


    public boolean write(boolean unlessAdv,int writeCase)
    {
        super.write(unlessAdv,writeCase);
        try {
            if (stripTrailingSpace) {
                // With stripping on, the length comes from calcLen instead of writeCase.
                outFile.write(getBufferAsChars(), 0, calcLen());
            } else {
                outFile.write(getBufferAsChars(), 0, writeCase);
            }
            if (lineSeq)
                outFile.write(eol);
        }
        catch (IOException ioe) {
            CobolIOException.get(ioe,this,3);
        }
        return false;
    }

    public boolean writeAdvancing(int before,int mnemonic,boolean eop,int wbAfter,int afterNo) {
        return false;
    }
    
    public int readNext(int lockingMode,ICobolVar lenCondition)  {
        int result=0;
        super.readNext(lockingMode,lenCondition);        
        try {
            char rec[]=new char[getBufferLength()];
            byte sbuf[];
            if (lineSeq) {
                int nc = 0, b;
                // Characters are collected until the buffer is full, a newline arrives or the text
                // ends. A carriage return just before the newline is dropped, so "AB\r\n" gives
                // the record "AB".
                while (nc < rec.length) {
                    if ((b = inpFile.read()) < 0) {
                        // End of text is reported only when no character was read, so a last line
                        // without a terminator is still returned.
                        if (nc == 0) {
                            AtEndException.get(this,6);
                            return result;
                        }
                        break;
                    } else if (b == '\n') {
                        if (nc > 0 && rec[nc-1] == '\r') {
                            nc--;
                        }
                        break;
                    } else {
                        rec[nc++] = (char)b;
                    }
                }
                // a full-length record: skip the line terminator that follows it
                if (nc == rec.length) {
                    // mark(2) lets the check look ahead. With a 3-char buffer and text
                    // "ABC\r\nDE", the record is "ABC" and the next read starts at "DE"; a
                    // character that is not a terminator is left for the next read.
                    inpFile.mark(2);
                    switch(b = inpFile.read()) {
                    case -1:
                    case '\n':
                        break;
                    case '\r':
                        if (inpFile.read() != '\n')
                            inpFile.reset();
                        break;
                    default:
                        inpFile.reset();
                    }
                }
                String s = new String(rec, 0, nc);
                sbuf = s.getBytes();
            } else {
                // In record mode, newlines are ordinary data and each read takes up to the
                // buffer's length. An exhausted reader reports at end and returns the read's
                // result.
                int nc = inpFile.read(rec, 0, getBufferLength());
                if (nc <= 0) {
                    AtEndException.get(this,6);
                    return nc;
                }
                // In record mode only the nc characters actually read are converted.
                sbuf = new String(rec, 0, nc).getBytes();
            }
            // The result is the byte count after encoding with the default charset, which can
            // differ from the character count for non-ASCII text.
            result = sbuf.length;
            updateBuffer(sbuf);
            if (lenCondition!=null)
                lenCondition.setUsingMaxLen(sbuf);
        }
        catch (IOException ioe) {
            CobolIOException.get(ioe,this,6);
        }
        return result;
    }


    public void deleteFile(ICobolVar varlen) {
        super.deleteFile(varlen);
        // Deleting the file empties the variable; with no variable, error 203 is reported.
        if (varString==null) {
            CobolIOException.get(203,EMPTYSTRING,this,11);
        } else {
            varString.set("");
        }
    }

    public void rewrite(boolean unlessAdvancing,int reclen)
    {
        // Error 101 carries "01" when the file is open and "02" when it is closed.
        if (getOpenMode()!=0) {
            CobolIOException.get(101,"01",this,4);
        } else {
            CobolIOException.get(101,"02",this,4);
        }
    }
    public void delete()
    {
        if (getOpenMode()!=0) {
            CobolIOException.get(101,"01",this,5);
        } else {
            CobolIOException.get(101,"02",this,5);
        }
    }

    public int  readPrev(boolean unlessAdvancing,ICobolVar lenCondition) {
        throw new VelteraRuntimeException(4,getLogicName());
    }

    public int  readKey(ICobolVar keys[],boolean unlessAdvancing,ICobolVar lenCondition) {
        throw new VelteraRuntimeException(4,getLogicName());
    }
    public void start(ICobolVar keys[],int condition,int len)  {
        throw new VelteraRuntimeException(4,getLogicName());
    }
}
