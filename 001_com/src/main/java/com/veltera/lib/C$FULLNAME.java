/*
 * Resolves a file name to a full path and writes it into the second argument, returning 0 when
 * found and 1 otherwise. findFile tries each expanded candidate in turn. A path on a file server
 * is accepted if it opens as a sequential file and comes back as a String. A local path comes back
 * as a java.io.File if it exists, and only that case can fill the optional info record.
 */
package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.io.CobolFile;
import com.veltera.io.CobolIOException;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class C$FULLNAME implements VelteraCall{
	private static Object findFile(String src) {		
		int flags[] = new int[1];
		String[] fullpaths = BaseFile.getFullPaths(src, flags);
		// Only the low four bits of the flag word are checked. Any nonzero value there skips every
		// candidate and yields null.
		int partialResult = flags[0] & 0xf;
		if(partialResult==0){
			for (int i=0;i<fullpaths.length; i++)
			{
				if (BaseFile.getFileServerUrl(fullpaths[i]) != null)
				{
					CobolFile sequentialFile = Factory.getFileSequential(
							"INFILE",
							1,
							Factory.getVarAlphanum(
									Factory.getVarAlphanum(
											Factory.getMem(1), 0, 1, false, null, null, null,
											"INFILE", false, false),
									0, 1, false, null, null, null,
									"INFILE-BUF", false, false),
							0, false);
					//do open
						try
						{
							sequentialFile.open(
									PicX.literal(fullpaths[i]), // file name
									1, //openMode
									128);
							// Returning inside the try still runs the finally, so the probe file
							// is closed after a successful open as well as a failed one.
							return fullpaths[i];									
						} catch(CobolIOException e)
						{
							
						}
						finally
						{
							try
							{
								sequentialFile.close();
							} catch(CobolIOException e)
							{}
						}
				
				} else	// normal path
				{
					File file = new File(fullpaths[i]);
					if (file.exists()) 
						return file;
				}
			}
		}
		return null;
	}

	@Override
	public Object call(Object[] args) 
	{
		// Both a name and a result field are required; otherwise the status is 1.
		if(args == null || args.length <= 1)
			return Factory.getNumLiteral(1L, 1,0,false);

		CobolVar fileNameVar = (CobolVar)args[0];
		CobolVar newFileName = (CobolVar)args[1];
		
		Object file = findFile(fileNameVar.toString());
		if(file != null)
		{
			if(file instanceof java.lang.String)
			{
				// is from file server
				newFileName.set((String)file);
			}
			else									// is a file
			{
				java.io.File innerFile = (File)file;
				newFileName.set(innerFile.getAbsolutePath());
				if(args.length > 2)
				{
					// This 16-byte layout is linked to the third argument, so the writes below
					// land in the caller's buffer: size at bytes 0-7, date at 8-11 and time at
					// 12-15.
					PicX fi = Factory.getVarAlphanum(
							(byte[])null, 0, 
							16, 
							false, 
							null, null, null, "FILE-INFO", false, false);
					NumericVar compx = (NumericVar) Factory.getVarCompX(
							fi, 0, 
							8, 
							false,
							null, null, null, 
							"FILE-SIZE", false, 8, 0, false, false, false);
					NumericVar compy = (NumericVar) Factory.getVarCompX(
							fi, 8, 
							4, 
							false,
							null, null, null, 
							"FILE-DATE", false, 8, 0, false, false, false);
					NumericVar compz = (NumericVar)Factory.getVarCompX(
							fi, 12, 
							4, 
							false,
							null, null, null, 
							"FILE-TIME", false, 8, 0, false, false, false);		
					fi.link((CobolVar)args[2]);
					compx.set(innerFile.length());
					GregorianCalendar d = new GregorianCalendar();
					d.setTime(new java.util.Date(innerFile.lastModified()));
					// The date is packed as YYYYMMDD. MONTH is zero-based, hence the +1, so month
					// index 2 and day 5 give year*10000 + 300 + 5.
					long combinedDate = (long)d.get(Calendar.YEAR) * 10000 + (long)(d.get(Calendar.MONTH)+1) * 100 + (long)d.get(Calendar.DAY_OF_MONTH);
					compy.set(combinedDate);
					// The time is packed as HHMMSSCC, with milliseconds cut to hundredths. For
					// example, 14:07:09.456 gives 14000000 + 70000 + 900 + 45 = 14070945.
					long combinedTime = (long)d.get(Calendar.HOUR_OF_DAY) * 1000000 + 
					(long)d.get(Calendar.MINUTE) * 10000 + 
					(long)d.get(Calendar.SECOND) * 100 + 
					(long)d.get(Calendar.MILLISECOND) / 10;
					compz.set(combinedTime);
				}
			}
			return Factory.getNumLiteral(0L, 1,0,false);	// ok
		}
		return Factory.getNumLiteral(1L, 1,0,false);	//not done
	}

	@Override
	public void finalize() {}

	@Override
	public void perform(int par1, int sectionNumber) {}
}
