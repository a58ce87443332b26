import com.veltera.gui.server.CobolGUIEntryField;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.CobolGUILabel;
import com.veltera.gui.server.CobolGUIPushButton;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.PicX;

/**
 * A program for the thin client tests: a window with a label, an entry field and a push button
 * (exception value 100); ACCEPT on it, then DISPLAY of what came back.
 */
public class ASTESTWIN implements VelteraCall {
	public Object call(Object[] args) {
		PicX name = Factory.getVarAlphanum(Factory.getMem(20), 0, 20, false, null, null, null, "WS-NAME", false, false);
		name.set("");
		CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
		DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("On the server").setLines(10)
				.setSize(40).endDisplay();
		new CobolGUILabel("LABEL", null, env).setTitle("Name:").setLine(2).setColumn(2).display(w);
		new CobolGUIEntryField("EF-NAME", null, env).setValue(name).setLine(2).setColumn(10).setSize(20).display(w);
		new CobolGUIPushButton("PB-OK", null, env).setTitle("OK").setExceptionValue(100).setLine(4).setColumn(10)
				.setSize(10).display(w);
		int key = w.accept(null, 0);
		env.display(null, 0, false, "KEY=" + key + " NAME=[" + name + "]");
		w.destroy();
		return null;
	}

	public void perform(int section, int paragraph) {
	}

	public void finalize() {
	}
}
