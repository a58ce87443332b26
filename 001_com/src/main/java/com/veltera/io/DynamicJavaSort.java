/*
 * Sorts records in memory and spills sorted runs to temporary SortFile objects when the buffer
 * fills, merging runs into one file. initSort sizes the buffer from the record length, reads
 * optional input files through releaseRecord and then calls endInput. endInput sorts what remains,
 * merges any spilled runs into finalFile, and either writes every sorted record to the first
 * giving file or leaves them for returnRecord. Each record is copied into a byte array of maximum
 * record length plus four, with its real length stored big-endian in the last four bytes. Errors
 * are kept in cobErrno with 0 or -1 returned, and 110 marks the end of the data.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicSort;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.SortKey;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * In-memory sort that spills sorted runs to temporary files and merges them.
 */
public class DynamicJavaSort implements DynamicSort, RuntimeErrorsNumbers
{
    /**
     * BUFFERSIZE caps the bytes held in memory per run; NMERGE caps run files before they are
     * merged into one.
     */
    public final static int BUFFERSIZE = Config.a(".sort.memsize", 1024*1024); // 1Mb
    public final static int NMERGE = Config.a(".sort.maxfiles", 16); // 16
                                                                         
    /**
     * array holds the current in-memory run; files holds run files written to disk.
     */
    private Vector array = new Vector(); // of ItemToSort
    private Vector files = new Vector(); // of SortFile
    
    private int maxRecSize; // buffer length
    private int intSize; // internal buffer length
    /**
     * totElem counts every released record; readElem is returnRecord's position in array when no
     * run file exists.
     */
    private int totElem;
    private int maxElem;
    private int readElem;
    private int cobErrno;
    private SortKey key;
    private String path;
    private CobolFile[] giving;
    private ICobolVar[] gNames;
    private ICobolVar record;
    private SortFile finalFile;
    
    public int initSort(
			String path,
			ICobolVar record,
			SortKey key,
			CobolFile[] files,
			ICobolVar[] fNames,
			CobolFile[] giving,
			ICobolVar[] gNames
			)
    {
    this.path = path;
    this.record = record;
    this.key = key;
    this.giving = giving;
    this.gNames = gNames;
    
    cobErrno = 0;
    maxRecSize = record.getMaxLength();
    
    // record plus 4 bytes for its length
    intSize = maxRecSize+4;
    // Example: 1048576 bytes and a 96-byte record give intSize 100 and 10485 records per run.
    maxElem = BUFFERSIZE/intSize;
    
    int retVal = 1;
    
   	// if we have a list of files open it
   	// and read it
    if (files != null && files.length > 0)
    {
        // Each input is opened, read until readNext throws AtEndException or releaseRecord fails,
        // then closed. A failure leaves retVal at 0, so later inputs are opened and closed but not
        // read.
        for (int i = 0; i < files.length; ++i)
        {
        	try 
        	{
                files[i].open(fNames[i],1,1);
        		while (retVal == 1) // 1 is the success indicator
        		{
            		retVal = releaseRecord(files[i].readNext(false, record));
            	}
        	}
        	catch (AtEndException e)
        	{
        	}
        	files[i].close();
        }
    	if (retVal == 1)
    		retVal = endInput(); // 1 is the success indicator
    }
    return retVal;
    }   

    /**
     * Merging uses the same path as sorting, so the inputs are sorted again rather than merged as
     * ordered streams.
     */
    public int initMerge(String path,
			ICobolVar record,
			SortKey key,
			CobolFile[] files,
			ICobolVar[] fNames,
			CobolFile[] giving,
			ICobolVar[] gNames)
    {
    	return initSort(path, record, key, files, fNames, giving, gNames);
    }
	
    private static int getRecLen(byte[] mem)
    {
        // Example: length 300 is stored as bytes 0, 0, 1, 44 and read back as 300.
        int pos = mem.length-4;
        return (0xff & mem[pos++]) << 24 | (0xff & mem[pos++]) << 16
        	| (0xff & mem[pos++]) << 8 | (0xff & mem[pos]);
    } 
    
    private static void putRecLen(byte[] buff, int recLen)
    {
        int pos = buff.length-4;
        buff[pos++] = (byte)(recLen >>> 24);
        buff[pos++] = (byte)(recLen >>> 16);
        buff[pos++] = (byte)(recLen >>> 8);
        buff[pos] = (byte)recLen;
    }    

    public int releaseRecord(int recLen)
    {
        // The run is sorted and spilled before a new record is added, so array never holds more
        // than maxElem records.
        if (array.size() == maxElem)
        {
            // A run may hold records from several merge inputs, so runs are always sorted.
            if (array.size() > 1)
                Collections.sort(array);
			try {
				writeBuffer();
			} catch (IOException e) {
				cobErrno = JavaToVelteraError.map(e);
				return 0; // error
			}
		}
        byte[] mem = new byte[intSize];
        // Only recLen bytes are copied; the rest of the record area stays zero.
        System.arraycopy(record.getBytes(), 0, mem, 0, recLen);
        putRecLen(mem,recLen);
        array.addElement(new ItemToSort(key.keyArray,mem));
        ++totElem;
    	return 1; // success
    }

    public int endInput()
    {
        if (array.size() > 1)
            Collections.sort(array);
        
        // When runs were spilled, merge folds the remaining array into a single run file, which is
        // then read in order as finalFile.
        if (files.size() > 0)
        {
            try
			{
				merge();
				finalFile = (SortFile)files.elementAt(0);
				finalFile.openRead();
			}
			catch (IOException e)
			{
				cobErrno = JavaToVelteraError.map(e);
				return 0; // error
			}
        }
        
        
        if (giving != null && giving.length > 0)
        {
        	try 
        	{
                // Each record from returnRecord is copied into the file's buffer and written until
                // returnRecord returns -1.
                giving[0].open(gNames[0],2,1);
                int len;
                while ((len = returnRecord()) >= 0)
                {
                    giving[0].updateBuffer(record.getBytes());
                	// an empty record (an empty line) is written whole: -1, no length; 0 gives 44
                	giving[0].write(false, len > 0 ? len : -1);
                }
                // anything but end of file is an error
                if (cobErrno != 110)
                	return 0; // error
        	}
        	catch (CobolIOException e)
        	{
                	cobErrno = e.getErrNum();
                	return 0; // error
        	}

        	finally
        	{
                	// Closing the output and discarding temporary data happens whether writing
                	// succeeded or not.
                	giving[0].close();
                	finalize();
        	}
        }
        
    	return 1;
    }

    /**
     * Returns the next record's length after copying it into record, or -1 with cobErrno 110 at
     * the end of the data.
     */
    public int returnRecord()
    {
        int retVal = -1;
        byte[] rec = null;
        if (finalFile == null)
        {
            if (readElem == array.size())
            {
            	cobErrno = 110;
                return retVal; // end
            }
            ItemToSort item = (ItemToSort)array.elementAt(readElem++);
            rec = item.memory;
            retVal = getRecLen(rec);
        }
        else
        {
            try
			{
				finalFile.read();
			}
			catch (IOException e)
			{
				cobErrno = JavaToVelteraError.map(e);
	            return retVal; // error
			}
            if (finalFile.isAtEnd())
            {
            	cobErrno = 110;
                return retVal;
            }
            rec = finalFile.buffer.memory;
            retVal = getRecLen(rec);
            
        }
        record.set(rec,0,retVal,true);
        
        return retVal;
    }
    
    /**
     * Discards temporary run files and the in-memory run.
     */
    public int endOutput()
    {
    	finalize();
    	return 1; // success
    }
    

    
    private void writeBuffer() throws IOException
    {
        // When NMERGE run files exist, merge folds them and the current array into one instead of
        // creating another file.
        if (files.size() == NMERGE)
            merge();
        else
        {
            SortFile f = new SortFile(intSize, key.keyArray);
            f.create();
            files.addElement(f);
            for (Enumeration ele = array.elements(); ele.hasMoreElements();)
            {
                ItemToSort item = (ItemToSort)ele.nextElement();    
                f.write(item);
            }
            f.close();
            array.removeAllElements();
        }
    }

    /**
     * Returns early when there is nothing to combine: no files, or an empty array with only one
     * file.
     */
    private void merge()  throws IOException
    {
        if (array.size() == 0 && files.size() < 2 || files.size() < 1)
            return;

        
        ItemToSort minItem = null;
        SortFile minF = null;
        int idx = 0;
        SortFile newFile = new SortFile(intSize, key.keyArray);
        newFile.create();
        
        for (Enumeration e = files.elements(); e.hasMoreElements();)
            {
                SortFile f = (SortFile)e.nextElement();
                f.openRead();
                f.read();
            }
        
        // Each pass takes the smallest head among the files, then the next array record only if it
        // is strictly smaller, so among equal keys the earlier file wins. Exhausted files are
        // finalized and removed during the scan; the loop ends when no file or array record is
        // left.
        do
        {
            minItem = null;
            minF = null;
            for (Iterator it = files.iterator(); it.hasNext();)
            {
                SortFile f = (SortFile)it.next();
                if (f.isAtEnd())
                {
                    f.finalize();
                    it.remove();
                }
                else if (minItem != null)
                {
                    if (minItem.compareTo(f.buffer) > 0)
                    {
                        minItem = f.buffer;
                        minF = f;
                    }
                }
                else
                {
                	minItem = f.buffer;
                	minF = f;
                }
            }
            ItemToSort ii = null;
            if (idx < array.size())
                {
                    ii = (ItemToSort)array.elementAt(idx);  
                    if (minItem == null || minItem != null && minItem.compareTo(ii) > 0)
                    {
                        minItem = ii;
                        minF = null;
                    }
                }
                    
                if (minItem != null)
                {
                    newFile.write(minItem);
                    if (minF != null)
                    {
                        minF.read();
                    }
                    else
                        ++idx;
                }
        } while (minItem != null);
        if (files.size() == 1)
        {
            SortFile f = (SortFile)files.elementAt(0);
            f.finalize();
            files.remove(0);
        }

        // The merged result becomes a run file, and the array is cleared because its records are
        // now in it.
        files.addElement(newFile);
        newFile.close();
        
        array.removeAllElements();      
    }
    
    /**
     * Finalizes every run file, empties the array and resets readElem.
     */
    public void finalize()
    {
        //close tempfiles
        for (Enumeration e = files.elements(); e.hasMoreElements();)
            ((SortFile)e.nextElement()).finalize();
        array.clear();
        readElem = 0;
    }

	public int getCobErrno() {
		return cobErrno;
	}
}
