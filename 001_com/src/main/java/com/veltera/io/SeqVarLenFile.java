/*
 * Stores variable-length records in sequence in one file, each written as a 2-byte length followed
 * by that many record bytes. write appends a record, seeking to the end first in extend mode, and
 * readNext reads a length and then that many bytes into the record buffer. Both remember the
 * length in lastLen. rewrite relies on it: it accepts only a record of the same length as the last
 * one read or written, steps back over that record and calls write again. Delete, backward or
 * keyed reads and any start other than condition 0 raise runtime error 4.
 */
package com.veltera.io;

import IT.gallaza.isam.IsamException;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;

/**
 * SeqVarLenFile: sequential file with variable-length records,
 * each record preceded by its length
 */

public class SeqVarLenFile extends BaseRelative {
    /**
     * Length of the record most recently read or written; rewrite compares against it and uses it
     * to find where that record began.
     */
    private long lastLen;

    public SeqVarLenFile(String logicName, int minRecLen, ICobolVar numrec, int maxRecLen, boolean hasRecSize) {
        super( logicName,minRecLen,numrec,maxRecLen,hasRecSize,1);
    }

    /**
     * Clears lastLen on every open so no record length carries over from an earlier open of the
     * file.
     */
    public void peerOpen(String infoFile,int openMode,int numberKeys) {
        super.peerOpen(infoFile,openMode,numberKeys);
        lastLen=0;
    }

    /** Write the record length as a 2-byte prefix, then the record bytes
     */
    public boolean write(boolean unlessAdvancing,int writeMode) {
        super.write(unlessAdvancing,writeMode);
        try {
            if (getOpenMode()==OPEN_EXTEND)
                theFile.seek(theFile.length());
            theFile.writeChar(writeMode);
            theFile.write(getBufferRO(),0,writeMode);
            lastLen=writeMode;
            return false;
        }
        catch (IsamException ie){
            CobolIOException.get(cobolErrno(ie),EMPTYSTRING,this,2);
            return false;
        }
    }

    /**
     * Advancing writes do nothing here and return false.
     */
    public boolean writeAdvancing(int choice,int mnemonic,boolean eop,int forward,int plus) {
        return false;
    }

    public void rewrite(boolean unlessAdvancing,int newSize) {
        super.rewrite(unlessAdvancing,newSize);
        // A rewrite must keep the record length. After reading an 80-byte record, a rewrite with
        // 80 goes ahead, while 60 raises invalid key 139 and nothing is written.
        if (lastLen!=newSize) {
            InvalidKeyException.get(139,EMPTYSTRING,this,4);
            return;
        }
        try {
            // step back over the last record and its 2-byte length prefix
            theFile.seek(theFile.tell()-newSize-2);
            // write puts the length prefix back and overwrites the record bytes in place, leaving
            // the position just after the record.
            write(unlessAdvancing,newSize);
        } catch (IsamException et) {
            CobolIOException.get(cobolErrno(et),EMPTYSTRING,this,2);
        }
    }

    public void delete() {
        // It is not allowed to delete records in a VAR file
        throw new VelteraRuntimeException(
                                          4,
                                          "DELETE "+getLogicName()
                                          );
    }

    public int readNext(int lockingMode,ICobolVar numrec) {
        int numBytes=0;
        if (lockingMode!=-1) {
            super.readNext(lockingMode&=lockMask,numrec);
        } else {
            super.readNext(lockingMode&=~0,numrec);
        }
        // at end if file is not open
        if (theFile==null) {
            AtEndException.get(this,6);
            return numBytes; 
        }
        try {
            char  newlength;
            // The length read must lie within the minimum and maximum record lengths. With limits
            // 1 to 100, a prefix of 80 reads 80 bytes, while 150 reports error 105 and returns 0.
            if ( (newlength=theFile.readChar())>=getMinRecordLen() && newlength<=getMaxRecordLen() ) {
                byte buf[]=getBufferRO();
                // numBytes is the count the read call returns, not the prefix value.
                lastLen=numBytes=theFile.read(buf,0,newlength);
                updateBuffer(buf);
                if (numrec!=null)
                    numrec.setUsingMaxLen(buf);
            } else {
                CobolIOException.get(105,EMPTYSTRING,this,6);
            }
        }
        catch (IsamException ioe) {
            CobolIOException.get(cobolErrno(ioe),EMPTYSTRING,this,6);
        }
        return numBytes;
    }

    public int  readPrev(int lockingMode,ICobolVar numrec) {
        throw new VelteraRuntimeException(
                                          4,
                                          "READ "+getLogicName()+" PREVIOUS"
                                          );
    }

    public int  readKey(ICobolVar keys[],int numberOfKeys,ICobolVar lenVar) {
        throw new VelteraRuntimeException(
                                          4,
                                          "READ "+getLogicName()
                                          );
    }

    public void start(ICobolVar keys[],int condition,int numspaces) {
        super.start(keys,condition,numspaces);
        // A start on a file that is not open reports invalid key 111.
        if (theFile==null) {
            InvalidKeyException.get(111,EMPTYSTRING,this,9);
            return;
        }
        try {
            // Only condition 0 is handled, by repositioning to the start of the file; every other
            // condition raises runtime error 4.
            switch (condition) {
            case 0:
                theFile.seek(0L);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                throw new VelteraRuntimeException(
                                                  4,
                                                  "START "+getLogicName()
                                                );
            }        
        }
        catch (IsamException ioe) {
            CobolIOException.get(cobolErrno(ioe),EMPTYSTRING,this,2);
        }
    }
}
