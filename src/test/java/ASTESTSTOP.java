import com.veltera.rts.StopRunException;
import com.veltera.rts.VelteraCall;

/**
 * A program for the application server tests: ends with STOP RUN 3.
 */
public class ASTESTSTOP implements VelteraCall {
	public Object call(Object[] args) {
		throw new StopRunException(3);
	}

	public void perform(int section, int paragraph) {
	}

	public void finalize() {
	}
}
