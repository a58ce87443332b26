/*
 * Copies one file to another and returns 0, 14613 when the source or target is a directory, 14605
 * when the source is missing, or 14629 on an I/O failure. The one-argument and two-argument forms
 * pass null for the missing target and options. With a null target, doWork only checks that the
 * source exists. Bit 0 of the options keeps the source's modification time on the copy.
 */
package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.types_n.CobolVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class implements the external subroutine CBL_COPY_FILE
 */
public class CBL_COPY_FILE extends CBLFileBase {

    @Override
    final long doWork(CobolVar source) {
    	return doWork(source, null);
    }

    @Override
    final long doWork(CobolVar source, CobolVar target) {
    	return doWork(source, target, null);
    }

    @Override
    final long doWork(CobolVar source, CobolVar target, CobolVar options) {
		long status;
		// Only bit 0x1 of the converted options is tested below.
		long flags = (options == null) ? 0L : options.toint();
		String src = source.toString().trim();
		String tgt = (target == null) ? null : target.toString().trim();
		int[] error = new int[1];
		String[] fullPaths;
		fullPaths = BaseFile.getFullPaths(src, error);
		File srcFile = new File(fullPaths[0]);
		if (srcFile.exists()) {
			if (srcFile.isDirectory()) {
				status = 14613; // is a directory
			} else if (tgt == null) {
				status = 0L;
			} else {
				File tgtFile;
				fullPaths = BaseFile.getFullPaths(tgt, error);
				tgtFile = new File(fullPaths[0]);
				if (tgtFile.isDirectory()) {
					status = 14613; // is a directory
				} else if (srcFile.equals(tgtFile)) {
					status = 0L;
				} else {
					FileInputStream srcFis = null;
					FileOutputStream tgtFos = null;
					byte[] buf = new byte[8192]; // 8k
					int length;
					try {
						srcFis = new FileInputStream(srcFile);
						tgtFos = new FileOutputStream(tgtFile);
						// The source time is read before copying so it can be put on the target
						// afterwards.
						long lastTimeMillis = srcFile.lastModified();
						// The loop writes every block read, full or short, until end of file (-1).
						// The check below then writes nothing.
						while ((length = srcFis.read(buf)) != -1) {
							tgtFos.write(buf, 0, length);
						}
						if (length > 0) {
							tgtFos.write(buf, 0, length);
						}
						srcFis.close();
						tgtFos.close();
						// With options 3, bit 0x1 is set and the target takes the source's
						// modification time; with options 2 it keeps the time of the copy.
						if ((flags&0x00000001L) != 0L) {
							tgtFile.setLastModified(lastTimeMillis);
						}
						status = 0L;
					}
					catch (IOException ioe) {
						status = 14629; // cannot be accessed /updated
						if (srcFis != null) {
							try {
								srcFis.close();
							}
							catch (IOException ioe2) {}
						}
						if (tgtFos != null) {
							try {
								tgtFos.close();
							}
							catch (IOException ioe2) {
							}
							finally {
								// The partial target is deleted only after its stream is closed,
								// and only if that stream was opened.
								tgtFile.delete(); // cleanup
							}
						}
					}
				}
			}
		} else {
			status = 14605; // file does not exist
		}
		return status;
    }

}
