package mitarex.rtg;

/**
 * Outcome of the last call into the ctree library: the error number and the two internal error numbers read from
 * the native side, or a fixed code set by CtreeEnv itself (0 ok, 2 bad handle, 97/98 init, 99 not
 * connected).
 */
public class CtreeStatus {
	public short errno;
	public long int_errno;
	public long int2_errno;
	public String message;

	public void setStatus(short errno) {
		setStatus(errno, 0, 0, null);
	}

	public void setStatus(short errno, long int_errno, long int2_errno, String message) {
		this.errno = errno;
		this.int_errno = int_errno;
		this.int2_errno = int2_errno;
		this.message = message;
	}
}
