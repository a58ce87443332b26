package com.veltera.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veltera.gui.Events;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.ParamElementInt;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.client.swing.RemoteGrid;
import com.veltera.lib.C$TBAR;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraSystem;
import com.veltera.types.PicX;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the window jobs rest on: what ends an ACCEPT and what the items get back, how a grid
 * cuts its records, how a menu item's text names its exception value.
 */
class WindowRulesTest {

	/** The batches the client got, as "command:handle" and "property=value". */
	private final List<String> sent = new ArrayList<String>();
	private Events events;

	private void client(final String typed) {
		final RemoteContainer peer = (RemoteContainer) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { RemoteContainer.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "sendParams":
						for (ParamVElement pe : (ParamVector) args[0])
							sent.add(pe instanceof ParamElementIntInt
									? pe.getType() + ":" + ((ParamElementIntInt) pe).getValueInt()
									: pe instanceof ParamElementInt
											? pe.getType() + ":" + ((ParamElementInt) pe).getValueInt()
											: ParamsValues.getParamName(pe.getType()) + "="
													+ ((ParamElementString) pe).getValueString());
						return null;
					case "controlgetValue":
						return typed;
					case "getTheObjectId":
						return 7;
					default:
						return m.getReturnType() == boolean.class ? false : null;
					}
				});
		GuiFactory gf = (GuiFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GuiFactory.class }, (proxy, m, args) -> {
					if (m.getName().equals("getFont"))
						return Proxy.newProxyInstance(getClass().getClassLoader(),
								new Class<?>[] { com.veltera.gui.RemoteFontComponent.class },
								(p, fm, fa) -> fm.getName().equals("getTheObjectId") ? 3 : null);
					if (!m.getName().equals("getDisplayWindow"))
						throw new UnsupportedOperationException(m.getName());
					events = (Events) args[0];
					return peer;
				});
		VelteraSystem.set(GuiFactory.class, gf);
	}

	@AfterEach
	void noClient() {
		VelteraSystem.set(GuiFactory.class, null);
		VelteraSystem.set(CobolGUIEnvironment.class, null);
	}

	private void later(RemoteRecordAccept... rs) {
		new Thread(() -> {
			try {
				Thread.sleep(100);
				for (RemoteRecordAccept r : rs)
					events.controlfireevent(0, r);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	/**
	 * Window events (close, timer) do not end an ACCEPT; the push button's exception does, and
	 * the entry field's item then holds what was typed, cut to its size. The ACCEPT focuses the
	 * first input field; a timeout ends it with 99 and the item still takes the field's text.
	 */
	@Test
	void acceptEndsOnTerminationOrException() {
		client("a name longer than the item");
		PicX name = Factory.getVarAlphanum(Factory.getMem(6), 0, 6, false, null, null, null,
				"NAME", false, false);
		name.set("");
		CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
		DisplayWindow w = ScrFactory.getGUIDisplayWindow("STANDARD").setTitle("T").endDisplay();
		assertEquals(7, w.getTheObjectId());
		assertEquals(w, env.getCurrentWindow());
		new CobolGUILabel("L", null, env).setTitle("Name:").display(w);
		BaseGUIControl ef = new CobolGUIEntryField("EF", null, env).setValue(name).setSize(6)
				.display(w);
		new CobolGUIPushButton("PB", null, env).setTitle("OK").setExceptionValue(100).display(w);
		// handle 1 is the window's
		assertEquals("[2001:2, TITLE=Name:, 2002:2, 2001:3, VALUE=, SIZE=6.0, 2002:3, 2001:4, "
				+ "TITLE=OK, EXCEPTION-VALUE=100, 2002:4]", sent.toString());

		sent.clear();
		later(new RemoteRecordAccept(21, 0, 1, false, false, false),
				new RemoteRecordAccept(19, 0, 0, false, false, false),
				new RemoteRecordAccept(4, 100, 1, false, true, false));
		assertEquals(100, w.accept(null, 0));
		assertEquals("a name", name.toString());
		assertEquals("[2003:" + ef.getTheObjectId() + ", 2004:0]", sent.toString());

		name.set("");
		assertEquals(99, w.accept(null, 20));
		assertEquals("a name", name.toString());
	}

	/**
	 * A grid cuts each record at its data columns; with a heading row the first record heads
	 * the columns and row 1 is the heading; a cell outside the rows reads as empty.
	 */
	@Test
	void gridCutsRecordsAtDataColumns() {
		RemoteGrid g = new RemoteGrid(null, null);
		g.setProp(ParamsValues.getParamValue("DATA-COLUMNS"), "(1, 6, 9)", -1);
		g.setProp(ParamsValues.getParamValue("NUM-COL-HEADINGS"), "1", -1);
		for (String r : new String[] { "Name Qt Note", "Pear 12 ripe", "Fig  3" })
			g.setProp(ParamsValues.getParamValue("RECORD-TO-ADD"), r, -1);
		assertEquals("3", g.getProp(ParamsValues.getParamValue("NUM-ROWS")));
		String[][] cells = { { "1", "1", "Name" }, { "3", "2", "ripe" }, { "2", "3", "3" },
				{ "1", "4", "" }, { "4", "2", "" } };
		for (String[] c : cells) {
			g.setProp(ParamsValues.getParamValue("X"), c[0], -1);
			g.setProp(ParamsValues.getParamValue("Y"), c[1], -1);
			assertEquals(c[2], g.getProp(ParamsValues.getParamValue("CELL-DATA")), c[0] + "," + c[1]);
		}
		g.setProp(ParamsValues.getParamValue("Y"), "2", -1);
		assertEquals("Pear 12 ripe", g.getProp(ParamsValues.getParamValue("RECORD-DATA")));
	}

	/** A menu item's text names its exception value: a number, a function key, or nothing. */
	@Test
	void menuItemExceptionValues() {
		float[] v = new float[1];
		assertEquals("", C$TBAR.getExceptionValueStr(" 101 ", v));
		assertEquals(101f, v[0]);
		assertEquals("F3", C$TBAR.getExceptionValueStr("f3", v));
		assertEquals(3f, v[0]);
		assertEquals("F13", C$TBAR.getExceptionValueStr("F13", v));
		assertEquals(0f, v[0]);
	}
}
