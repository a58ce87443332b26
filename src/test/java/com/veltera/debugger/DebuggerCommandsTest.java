package com.veltera.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.veltera.debugger.commands.ClearBreakpointCommand;
import com.veltera.debugger.commands.ContinueCommand;
import com.veltera.debugger.commands.LetCommand;
import com.veltera.debugger.commands.SetBreakpointCommand;
import com.veltera.debugger.commands.StepIntoCommand;
import com.veltera.debugger.commands.StepOverCommand;

/**
 * The lines typed at the debugger's prompt as the invoker reads them: command words, their
 * arguments and the errors of a wrong line.
 */
class DebuggerCommandsTest {

	private final DebuggerInvoker invoker = new DebuggerInvoker(null);

	private String error(String line) {
		return assertThrows(DebuggerException.class, () -> invoker.parseCommand(line)).getMessage();
	}

	@Test
	void aCommandIsNamedByAnyStartOnlyItHas() throws Exception {
		assertTrue(invoker.parseCommand("cont") instanceof ContinueCommand);
		assertTrue(invoker.parseCommand("NEXT") instanceof StepOverCommand);
		// ston and stoff are taken only as whole words, so s is step; b is break or b0
		assertTrue(invoker.parseCommand("s") instanceof StepIntoCommand);
		assertEquals("- ambiguous command b", error("b"));
		assertEquals("- unknown command jumpy", error("jumpy"));
		assertEquals(null, invoker.parseCommand("   "));
	}

	@Test
	void breakpointArguments() throws Exception {
		SetBreakpointCommand b = (SetBreakpointCommand) invoker.parseCommand("break 12 \"sub dir/prog.cbl\" -fi 2");
		assertEquals(12, b.getLineNumber());
		assertEquals("sub dir/prog.cbl", b.getFilename());
		assertEquals(2, b.getFileIndex());
		b = (SetBreakpointCommand) invoker.parseCommand("break main-para");
		assertEquals("main-para", b.getParagraph());
		assertTrue(((ClearBreakpointCommand) invoker.parseCommand("clear -a")).isClearAll());
		assertTrue(error("break").startsWith("- Syntax error"));
		assertTrue(error("break 1 -fi x").startsWith("- Syntax error"));
	}

	@Test
	void letNamesAQualifiedSubscriptedItem() throws Exception {
		LetCommand l = (LetCommand) invoker.parseCommand("let WS-A of WS-G(2, 3) = HELLO WORLD");
		VarName n = l.getVarName();
		assertEquals("WS-A OF WS-G", n.getFullName());
		assertEquals(2, n.getNSubscripts());
		assertEquals("3", n.getSubscript(1).toString());
		assertEquals("HELLO WORLD", l.getNewValue());
		l = (LetCommand) invoker.parseCommand("let -x WS-A(1:2) = 4142");
		assertTrue(l.acceptAsHex());
		assertTrue(l.getVarName().hasSubvalue());
		assertTrue(error("let WS-A 5").startsWith("- Syntax error"));
		assertTrue(error("display").startsWith("- Syntax error"));
	}
}
