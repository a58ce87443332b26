/*
 * Resolves a file name to a full path and copies it into the caller's second argument, returning 0
 * when a path is found and 1 otherwise. findFile expands the name into candidate paths and tries
 * them in order. A path with a file server URL is checked by opening it as a sequential file and
 * is returned as a String. Any other path is returned as a File when it exists locally. For local
 * files only, an optional third argument receives size, date and time.
 */
package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.io.CobolFile;
import com.veltera.io.CobolIOException;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class C$FULLNAME implements VelteraCall {

	private static Object findFile(String filename) {
		int[] err = new int[1];
		String[] path_names = null;

		path_names = BaseFile.getFullPaths(filename, err);
		// Any of the low four error bits set means the name could not be expanded, so no candidate
		// is tried.
		if ((err[0] & 0x0f) != 0) { // error bits set
			return null;
		}

		for (int i = 0; i < path_names.length; i++) {
			if (BaseFile.getFileServerUrl(path_names[i]) != null) {
				// Verify if the file exists
				CobolFile file = Factory
						.getFileSequential(
								"INFILE",
								1,
								Factory.getVarAlphanum(Factory
														.getVarAlphanum(
																Factory.getMem(1),
																0 /*idx*/, 1 /*length*/, 
																false, 
																null, null, null, "INFILE",false,false),
												0/*inner var idx*/, 1 /*inner var length*/,
												false, 
												null, null, null, "INFILE-BUF",false, false),
										0,
										false);
				try {
					// A failed open is swallowed and the loop moves on to the next candidate,
					// while finally closes the probe file on both outcomes.
					file.open(PicX.literal(path_names[i]), 1, 128);
					return path_names[i];
				} catch (CobolIOException e) {
				} finally {
					try {
						file.close();
					} catch (CobolIOException e) {
					}
				}
			} else {
				File file = new File(path_names[i]);
				if (file.exists()){
					return file;
				}
			}
		}

		return null;
	}

	public Object call(Object args[]) {
		CobolVar infile;
		CobolVar outfile;
		Object result = null;
		if (args != null && args.length > 1) {
			infile = (CobolVar) args[0];
			outfile = (CobolVar) args[1];

			result = findFile(infile.toString());
			if (result != null) {
				// A String result means a remote path, so only the name is returned and no file
				// information is filled in.
				if (result instanceof String) {
					outfile.set((String) result);
				} else {
					File f = (File) result;

					outfile.set(f.getAbsolutePath());
          if (args.length > 2) {
          	// The 16-byte record holds an 8-byte size at offset 0, a 4-byte date at offset 8 and a
          	// 4-byte time at offset 12.
          	PicX info = (PicX) Factory.getVarAlphanum((Memory) null, 0, 16,
              false, 
							null, null, null, "FILE-INFO",false, false);
						NumericVar fsize = (NumericVar) Factory.getVarCompX(info,
							0 /*idx*/, 8 /*length*/, 
							false, 
							null, null, null, "FILE-SIZE",
							false, 8, 0, false /*isSigned*/, false,
							false);
						NumericVar fdate = (NumericVar) Factory
							.getVarCompX(info, 8 /*idx*/,
								4 /*length*/,
								false, 
								null, null, null,
								"FILE-DATE",false, 8,
								0, false /*isSigned*/, false, false);
						NumericVar ftime = (NumericVar) Factory
							.getVarCompX(info, 12 /*idx*/,
								4 /*length*/,
								false, 
								null, null, null,
								"FILE-TIME",false, 8,
								0, false /*isSigned*/, false, false);
						// link overlays the record onto the caller's third argument, so the three
						// sets below write straight into it.
						info.link((CobolVar) args[2]);
						fsize.set(f.length());
						GregorianCalendar gc = new GregorianCalendar();
						gc.setTime(new Date(f.lastModified()));
						// Calendar.MONTH counts from zero, hence the added 1; the date packs as
						// year*10000 + month*100 + day.
						fdate.set((gc.get(Calendar.YEAR) * 10000L
							+ (1 + gc.get(Calendar.MONTH)) * 100 + gc
							.get(Calendar.DATE)));
						// The time is HHMMSS followed by hundredths, for example 14:05:09.237
						// gives 14000000 + 50000 + 900 + 23 = 14050923.
						ftime.set(gc.get(Calendar.HOUR_OF_DAY) * 1000000L
							+ gc.get(Calendar.MINUTE) * 10000L
							+ gc.get(Calendar.SECOND) * 100L + gc
							.get(Calendar.MILLISECOND) / 10);
					}
				}
				return Factory.getNumLiteral(0L, 1, 0, false /* unsigned */);
			}
		}
		return Factory.getNumLiteral(1L, 1, 0, false /* unsigned */);
	}

	public void finalize() {
	}

	@Override
	public void perform(int parNum, int exitAfter) {

	}
}
