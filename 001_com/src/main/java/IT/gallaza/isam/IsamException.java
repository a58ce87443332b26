package IT.gallaza.isam;

/**
 * An IS-AM error: iserrno holds the IS-AM error number (100 duplicate, 107 record locked, 110 end
 * of file, 111 no record, 113 file locked, 130 file not found, 133 i/o error ...), iserrio the
 * Java exception that caused it, if any.
 */
public class IsamException extends Exception {
	private final int iserrno;
	private final Exception iserrio;

	public IsamException(int iserrno) {
		this(iserrno, (String) null);
	}

	public IsamException(int iserrno, String message) {
		super(message != null ? message : "isam error " + iserrno);
		this.iserrno = iserrno;
		this.iserrio = null;
	}

	public IsamException(int iserrno, Throwable cause) {
		super("isam error " + iserrno + ": " + cause, cause);
		this.iserrno = iserrno;
		this.iserrio = cause instanceof Exception ? (Exception) cause : this;
	}

	/** An i/o failure of the operating system: error 133. */
	public IsamException(Throwable cause) {
		this(133, cause);
	}

	public int getIserrno() {
		return iserrno;
	}

	/** The exception behind the error, or this one when there is none. */
	public Exception getIserrio() {
		return iserrio != null ? iserrio : this;
	}
}
