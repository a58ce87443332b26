import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraClass;

/**
 * A program for the profiler tests, shaped as the compiler writes one: its paragraphs are
 * upper-case methods.
 */
public class PROFTEST implements VelteraCall, VelteraClass {
	int n;

	public int velteraVersion() {
		return 300;
	}

	public int velteraRequired() {
		return 0;
	}

	public Object call(Object[] args) {
		MAIN();
		return null;
	}

	public void perform(int section, int paragraph) {
	}

	public void finalize() {
	}

	void MAIN() {
		for (int i = 0; i < 3; i++) {
			COUNT_UP();
		}
		SLOW();
	}

	void COUNT_UP() {
		n++;
	}

	void SLOW() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
	}

	public static void main(String[] args) {
		new PROFTEST().call(null);
	}
}
