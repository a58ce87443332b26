package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.types.CobolVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CBL_COPY_FILE extends CBLFileBase {

	@Override
	final long doWork(CobolVar entryname_from) {
		return doWork(entryname_from,null);
	}

	@Override
	final long doWork(CobolVar entryname_from, CobolVar entryname_to) {
		return doWork(entryname_from,entryname_to,null);
	}

	@Override
	final long doWork(CobolVar entryname_from, CobolVar entryname_to, CobolVar copy_flags) {
		// Missing flags count as 0, which means the destination does not keep the source time
		// stamp.
		int flags = copy_flags == null ? 0 : copy_flags.toint();
		int[] erroff = new int[1];
		String pathfrom = entryname_from.toString().trim();
		String pathto = entryname_to == null? null : entryname_to.toString().trim();
		String pathfrom_complete[] = BaseFile.getFullPaths(pathfrom,erroff);
		File fileFrom = new File (pathfrom_complete[0]);
		if (fileFrom.exists()) {
			if (fileFrom.isDirectory()) {
				return 14613L;
			} else {
				// No destination given: nothing to copy
				if (pathto == null) {
					return 0L;
				}
				String[] pathto_complete = BaseFile.getFullPaths(pathto, erroff);
				File fileTo = new File (pathto_complete[0]);
				if (fileTo.isDirectory()) {
					return 14613L;
				}
				//Verify that source and destination are not identical
				if (fileFrom.equals(fileTo)) {
					return 0L;
				}
				//ALL OK Now copy the file
				byte iobuf[] = new byte[8192];
				FileInputStream fis = null;
				FileOutputStream fos = null;

				try {
					fis = new FileInputStream (fileFrom);
					fos = new FileOutputStream (fileTo);

					// The time stamp is read before any bytes are copied and is applied only after
					// the output is closed, so that closing cannot overwrite it.
					long lastModifiedTime = fileFrom.lastModified();

					int len;
					// The loop runs until end of file (-1), writing every chunk read, full or
					// partial; end of file writes nothing.
					while ((len = fis.read (iobuf)) != -1) {
						fos.write (iobuf, 0, len);
					}
					if (len > 0) {
						fos.write(iobuf, 0, len);
					}
					fis.close();
					fos.close();

					// bit 0 of the flags: keep the source time stamp
					if ((flags & 1) != 0) {
						fileTo.setLastModified(lastModifiedTime);
					}
				} catch (IOException ioe) {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException ioe1) { }
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ioe1) { } finally {
							fileTo.delete();
						}
					}
					return 14629L;
				}

			}
			return 0L;
		} else {
			return 14605L;
		}
	}
}
