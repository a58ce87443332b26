import com.veltera.rts.VelteraCall;

/**
 * A program for the application server tests: runs until it is stopped.
 */
public class ASTESTWAIT implements VelteraCall {
	public Object call(Object[] args) {
		try {
			for (;;) {
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void perform(int section, int paragraph) {
	}

	public void finalize() {
	}
}
