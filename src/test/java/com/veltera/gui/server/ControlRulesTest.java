package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraSystem;
import com.veltera.types.NumericVar;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the control jobs rest on: when a property goes with the creation of a control and
 * when to its peer, what a kind keeps of its own, what a handle that holds no control does, when
 * the keys W$KEYBUF types reach the window.
 */
class ControlRulesTest {

	/** What the client got: batches, property changes and key buffer calls. */
	private final List<String> sent = new ArrayList<String>();
	private DisplayWindow w;
	private CobolGUIEnvironment env;

	@BeforeEach
	void client() {
		final RemoteContainer peer = (RemoteContainer) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { RemoteContainer.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "sendParams":
						for (ParamVElement pe : (ParamVector) args[0])
							sent.add(pe instanceof ParamElementIntInt
									? pe.getType() + ":" + ((ParamElementIntInt) pe).getValuePar1()
									: !(pe instanceof ParamElementString) ? String.valueOf(pe.getType())
											: ParamsValues.getParamName(pe.getType()) + "="
													+ ((ParamElementString) pe).getValueString());
						return null;
					case "controlsetProp":
						sent.add("set " + ParamsValues.getParamName(Integer.parseInt((String) args[1]))
								+ "=" + args[2]);
						return "1";
					case "controlsetValue":
						sent.add("value " + args[1]);
						return "1";
					case "getTheObjectId":
						return 7;
					default:
						return m.getReturnType() == boolean.class ? false : null;
					}
				});
		GuiFactory gf = (GuiFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GuiFactory.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getDisplayWindow":
						return peer;
					case "keybuf":
						sent.add("keys " + Arrays.asList((String[]) args[1]));
						return "1";
					default:
						throw new java.io.IOException("no " + m.getName());
					}
				});
		VelteraSystem.set(GuiFactory.class, gf);
		env = ScrFactory.getGUIEnviroment();
		w = ScrFactory.getGUIDisplayWindow("STANDARD").endDisplay();
	}

	@AfterEach
	void noClient() {
		VelteraSystem.set(GuiFactory.class, null);
		VelteraSystem.set(CobolGUIEnvironment.class, null);
	}

	/**
	 * Properties and styles given before the display travel with the control's creation, in the
	 * order given (a style name the kind has not is dropped); afterwards each change goes to the
	 * peer, except the slider's own values when they do not change. INQUIRE answers the slider's
	 * values from what it sent (MAX-VAL 100 before any), other properties from what was given.
	 */
	@Test
	void propertiesGoWithTheCreationThenToThePeer() {
		CobolGUISlider s = new CobolGUISlider(null);
		s.setProp("MIN-VAL", "1").setProp("MAX-VAL", "10").setStyle("HORIZONTAL");
		s.setStyle("NO-SUCH-STYLE");
		assertEquals("100", new CobolGUISlider(null).getProp("MAX-VAL"));
		s.setTitle("speed").display(w);
		assertEquals("[2001:21, MIN-VAL=1, MAX-VAL=10, TITLE=speed, STYLE=1, 2002:21]",
				sent.toString());
		sent.clear();
		s.setProp("MAX-VAL", "10").setProp("MAX-VAL", "20").setProp("TITLE", "rate");
		assertEquals("[set MAX-VAL=20, set TITLE=rate]", sent.toString());
		assertEquals("20", s.getProp("MAX-VAL"));
		assertEquals("rate", s.getProp("TITLE"));
	}

	/**
	 * MODIFY and INQUIRE of a handle that holds no control (zero, another object, a destroyed
	 * control) reach a null window, which changes and answers nothing; DESTROY sets the item to
	 * zero. A property the kind has not reads empty.
	 */
	@Test
	void handleOfNoControl() {
		NumericVar h = Factory.getVarBinary(Factory.getMem(4), 0, 4, false, null, null, null, "H",
				false, 9, 0, false, false, false);
		BaseGUIControl pb = new CobolGUIPushButton(null).setTitle("OK").setHandle(h).display(w);
		assertEquals(pb, env.getHandleControl(h));
		assertEquals("", env.inquireControl(h).getProp("MAX-VAL"));
		env.destroy(h);
		assertEquals(0, h.toint());
		assertTrue(pb.isDestroyed());
		assertTrue(env.modifyControl(h) instanceof NullWindow);
		h.setId("not a control");
		sent.clear();
		env.modifyControl(h).modifyTitle(Factory.getStrLiteral("x")).endModify();
		assertEquals("[]", sent.toString());
	}

	/**
	 * W$KEYBUF's keys wait for the window's next ACCEPT and are typed once it has started; keys
	 * typed while an ACCEPT runs go at once.
	 */
	@Test
	void keysWaitForTheNextAccept() throws Exception {
		new CobolGUIEntryField(null).display(w);
		sent.clear();
		assertEquals(1, w.typeKeys("abc"));
		assertEquals("[]", sent.toString());
		new Thread(() -> {
			try {
				Thread.sleep(200);
				w.typeKeys("d");
				w.fireevent(new RemoteRecordAccept(3, 13, 0, true, false, false));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}).start();
		assertEquals(13, w.accept(null, 500));
		assertEquals("[2003, keys [7, abc], keys [7, d], 2004]", sent.toString());
	}

	/**
	 * A tab the user chooses (the client's value event) goes to the tab control: the control
	 * shows it, the ACCEPT ends with the event key 96, and the item takes the tab.
	 */
	@Test
	void tabChosenByTheUser() {
		NumericVar tab = Factory.getVarDisplayAcu(Factory.getMem(1), 0, 1, false, null, null,
				null, "TAB", false, 1, 0, false, false, false);
		tab.set(1);
		final BaseGUIControl t = new CobolGUITab(null).setProp("TAB-TO-ADD", "One")
				.setProp("TAB-TO-ADD", "Two").setValue(tab).display(w);
		sent.clear();
		new Thread(() -> {
			try {
				Thread.sleep(200);
				w.controlfireevent(t.getTheObjectId(), new RemoteRecordAccept(16, 17, (short) 2));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}).start();
		assertEquals(96, w.accept(null, 500));
		assertEquals(2, tab.toint());
		assertTrue(sent.contains("value 2"), sent.toString());
	}

	/** MODIFY HIGHLIGHT of a displayed control that was given no COLOR reaches its peer. */
	@Test
	void highlightWithoutColorGoesToThePeer() {
		BaseGUIControl pb = new CobolGUIPushButton(null).setTitle("OK").display(w);
		sent.clear();
		pb.modifyHighlight(true);
		assertEquals("[set COLOR=4096]", sent.toString());
	}
}
