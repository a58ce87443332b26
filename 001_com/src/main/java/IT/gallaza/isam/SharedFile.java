/*
 * Holds, per canonical path, an OSFile with mode, counter, file lock and record-lock chain.
 */
package IT.gallaza.isam;

class SharedFile {
	final String canonicalPath;
	OSFile fd;
	int mode;
	int cnt;
	FLock fileLock;
	RecordLock lckChain;

	SharedFile(String pathName) {
		canonicalPath = pathName;
	}
}
