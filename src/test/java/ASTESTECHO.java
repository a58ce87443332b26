import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.VelteraCall;

import java.io.IOException;

/**
 * A program for the application server tests: accepts a line from its client and shows it back.
 */
public class ASTESTECHO implements VelteraCall {
	public Object call(Object[] args) {
		try {
			GuiFactory gf = ScreenUtility.getGuiFactory();
			String line = gf.acceptFromSysIn();
			gf.displayUponSysOut(true, "got " + line, true);
		} catch (IOException e) {
		}
		return null;
	}

	public void perform(int section, int paragraph) {
	}

	public void finalize() {
	}
}
