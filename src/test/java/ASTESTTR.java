import com.veltera.gui.ScreenUtility;
import com.veltera.rts.VelteraCall;

import java.io.IOException;

/**
 * A program for the turborun test: shows a line on the console of its client.
 */
public class ASTESTTR implements VelteraCall {
	public Object call(Object[] args) {
		try {
			ScreenUtility.getGuiFactory().displayUponSysOut(true, "hello from the server", true);
		} catch (IOException e) {
		}
		return null;
	}

	public void perform(int section, int paragraph) {
	}

	public void finalize() {
	}
}
