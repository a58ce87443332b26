import com.veltera.gui.AppFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;

/**
 * A program for the application server tests: after a while, greets the client of its session.
 */
public class ASTESTENV implements VelteraCall {
	public Object call(Object[] args) {
		try {
			Thread.sleep(500);
			((AppFactory) VelteraSystem.get(AppFactory.class)).exit("hello");
		} catch (InterruptedException | IOException e) {
		}
		return null;
	}

	public void perform(int section, int paragraph) {
	}

	public void finalize() {
	}
}
