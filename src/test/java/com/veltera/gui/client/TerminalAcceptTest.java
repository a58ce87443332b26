package com.veltera.gui.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.PicobolTextEvent;
import com.veltera.gui.PicobolTextListener;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A character screen, DISPLAY at line/column and ACCEPT a field on the text terminal.
 */
class TerminalAcceptTest {

	private final List<String> ends = new ArrayList<String>();

	private Terminal screen() {
		Terminal t = new Terminal(null);
		t.init(40, 10, null, 320, 160);
		return t;
	}

	private TerminalAccept field(Terminal t, int col, int line, int len) {
		TerminalAccept ta = new TerminalAccept(null);
		ta.initialize(t, col, line, "", len, null, false);
		ta.addTextListener(new PicobolTextListener() {
			public void textChanged(PicobolTextEvent e) {}
			public void valueIncrementing(PicobolTextEvent e) {}
			public void valueDecrementing(PicobolTextEvent e) {}
			public void inputTerminated(PicobolTextEvent e) { ends.add("auto"); }
			public void inputTerminated(KeyEvent e) { ends.add("key " + e.getKeyCode()); }
			public void iconClicked(PicobolTextEvent e) {}
			public void iconDoubleClicked(PicobolTextEvent e) {}
		});
		ta.focusGained(new CobolFocusEvent(ta, null, 1, false));
		return ta;
	}

	private static void type(TerminalAccept ta, String s) {
		for (char c : s.toCharArray()) {
			ta.processKeyEvent(new KeyEvent(ta, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		}
	}

	private static void press(TerminalAccept ta, int key) {
		ta.processKeyEvent(new KeyEvent(ta, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void displayAtLineColumnThenAcceptAField() {
		Terminal t = screen();
		t.display(2, 1, "NAME:", 5, Color.blue, 0, Color.white, null);
		TerminalAccept name = field(t, 8, 1, 6);
		type(name, "Bob");
		press(name, KeyEvent.VK_ENTER);
		assertEquals("Bob", name.getValue());
		assertEquals("[key 10]", ends.toString());
		name.focusLost(new CobolFocusEvent(name, null, 2, false));
		assertEquals("  NAME: Bob   ", t.acceptFromScreen(2, 1, 14));

		// an empty field ends with nothing typed
		TerminalAccept empty = field(t, 8, 3, 6);
		press(empty, KeyEvent.VK_ENTER);
		assertEquals("", empty.getValue());

		// a field longer than its item keeps only what fits; with AUTO the filled field ends
		TerminalAccept code = field(t, 0, 5, 4);
		type(code, "ABCDEFG");
		assertEquals("ABCD", code.getValue());
		TerminalAccept auto = field(t, 0, 6, 3);
		auto.setAuto(true);
		type(auto, "xyz");
		assertEquals("[key 10, key 10, auto]", ends.toString());
		assertEquals("xyz", t.acceptFromScreen(7, 1, 3));
	}

	@Test
	void editingKeysAndFieldRules() {
		Terminal t = screen();
		TerminalAccept ta = field(t, 0, 0, 5);
		type(ta, "abd");
		press(ta, KeyEvent.VK_LEFT);
		press(ta, KeyEvent.VK_INSERT);
		type(ta, "c");
		assertEquals("abcd", ta.getValue());
		press(ta, KeyEvent.VK_BACK_SPACE);
		press(ta, KeyEvent.VK_HOME);
		press(ta, KeyEvent.VK_DELETE);
		assertEquals("bd", ta.getValue());

		TerminalAccept num = field(t, 0, 1, 4);
		num.setNumeric(true);
		num.setRequired(true);
		assertEquals("required", num.check());
		type(num, "1a2");
		assertEquals("12", num.getValue());
		assertNull(num.check());

		TerminalAccept full = field(t, 0, 2, 3);
		full.setFull(true);
		full.setUpper(true);
		type(full, "ab");
		assertEquals("full", full.check());
		type(full, "c");
		assertEquals("ABC", full.getValue());
		assertNull(full.check());

		// shown justified and zero filled once the field has lost the focus
		num.setZeroFill(true);
		num.focusLost(new CobolFocusEvent(num, null, 2, false));
		assertEquals("0012", t.acceptFromScreen(2, 1, 4));
	}

	@Test
	void screenScrollsAndAreasComeBack() {
		TerminalModel tm = new TerminalModel(4, 2);
		tm.addstr("abcdefgh".toCharArray());
		assertEquals('e', tm.getChar(0, 0));
		assertEquals(' ', tm.getChar(0, 1));
		TerminalModel.Area a = tm.getArea(0, 0, 4, 1);
		tm.box(0, 0, 4, 2, Color.black, 0, Color.white, new String[] {"T", null}, new int[] {2, 2}, false);
		assertEquals('T', tm.getChar(1, 0));
		tm.restoreArea(a, 0, 0, 4, 1);
		assertEquals("efgh", "" + tm.getChar(0, 0) + tm.getChar(1, 0) + tm.getChar(2, 0) + tm.getChar(3, 0));
	}
}
