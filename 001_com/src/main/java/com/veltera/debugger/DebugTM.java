package com.veltera.debugger;

import com.veltera.debugger.commands.DebugCommand;
import com.veltera.interfaces.debugger.IDebugTM;
import com.veltera.interfaces.debugger.IDebugTMMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Splits a command line into tokens at DebuggerConstants.COMMAND_DELIMITERS: blanks only
 * separate, the other delimiters are tokens of their own, and a text in double quotes is one
 * token (without the quotes). The first token names the command: its string id or the start of
 * one that no other command shares.
 */
public class DebugTM implements IDebugTM {

	private static class Marker implements IDebugTMMarker {
		final int pos;

		Marker(int pos) {
			this.pos = pos;
		}
	}

	private final List<String> tokens = new ArrayList<String>();
	private int pos;

	public DebugTM(String line) {
		split(line);
	}

	private void split(String line) {
		tokens.clear();
		pos = 0;
		if (line == null)
			return;
		int i = 0, n = line.length();
		while (i < n) {
			char c = line.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"') {
				int e = line.indexOf('"', i + 1);
				if (e < 0)
					e = n;
				tokens.add(line.substring(i + 1, e));
				i = e + 1;
			} else if (DebuggerConstants.COMMAND_DELIMITERS.indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else {
				int s = i;
				while (i < n && !Character.isWhitespace(line.charAt(i))
						&& DebuggerConstants.COMMAND_DELIMITERS.indexOf(line.charAt(i)) < 0)
					i++;
				tokens.add(line.substring(s, i));
			}
		}
	}

	public int getCommand(String commandLine) throws Exception {
		split(commandLine);
		return getCommand();
	}

	/**
	 * The id of the command the next token names; UNKNOWN_COMMAND or AMBIGUOUS_COMMAND as a
	 * DebuggerException when none or more than one start with it, CMD_NULL on an empty line.
	 */
	public int getCommand() throws Exception {
		String word = getToken();
		if (word == null)
			return DebuggerConstants.CMD_NULL;
		int found = DebuggerConstants.CMD_ERROR;
		int count = 0;
		for (Map.Entry<Integer, Class<? extends DebugCommand>> e : DebuggerConstants.commandClasses.entrySet()) {
			DebugCommand cmd = e.getValue().newInstance();
			String id = cmd.getStringId();
			if (id == null || id.length() == 0)
				continue;
			String alias = Settings.getCommandAlias("debugger.commands.alias." + id);
			if (alias == null || alias.length() == 0)
				alias = id;
			if (alias.equalsIgnoreCase(word))
				return e.getKey();
			if (!cmd.isWholeWord() && alias.toLowerCase().startsWith(word.toLowerCase())) {
				found = e.getKey();
				count++;
			}
		}
		if (count == 1)
			return found;
		throw new DebuggerException(count == 0 ? DebuggerConstants.UNKNOWN_COMMAND
				: DebuggerConstants.AMBIGUOUS_COMMAND, word);
	}

	public IDebugTMMarker setMarker() {
		return new Marker(pos);
	}

	public void rewindToMarker(IDebugTMMarker mark) {
		pos = ((Marker) mark).pos;
	}

	/** The next token, commas included; null at the end. */
	public String getAllToken() {
		return pos < tokens.size() ? tokens.get(pos++) : null;
	}

	public void ungetAllToken() {
		if (pos > 0)
			pos--;
	}

	public void ungetToken() {
		ungetAllToken();
		while (pos > 0 && ",".equals(tokens.get(pos)))
			pos--;
	}

	public String getTokenAndComma() {
		return getAllToken();
	}

	public String getToken() {
		String t;
		while ((t = getAllToken()) != null && ",".equals(t))
			;
		return t;
	}

	public int countAllTokens() {
		return tokens.size() - pos;
	}

	public int countTokens() {
		int n = 0;
		for (int i = pos; i < tokens.size(); i++)
			if (!",".equals(tokens.get(i)))
				n++;
		return n;
	}

	/** The rest of the line from the next token on, as typed between the tokens by blanks. */
	public String getRest() {
		StringBuilder b = new StringBuilder();
		String t;
		while ((t = getAllToken()) != null) {
			if (b.length() > 0)
				b.append(' ');
			b.append(t);
		}
		return b.toString();
	}
}
