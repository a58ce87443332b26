package com.veltera.lib_n;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

/**
 * Sets runtime configuration properties. Each argument but the last is a "key = value" line;
 * the key's blank-separated words are joined with dots, prefixed with "veltera" and lowercased.
 */
public class C$GUICFG implements VelteraCall {

	/**
	 * Unused by call, which returns literal 2 and stores 0 directly.
	 */
	public final long SUCCESS = 0L;
	public final long INVALID_PARAMETERS = 2L;

	static void setProperty(String line) {
		int iEqual = line.indexOf('=');
		// Lines without '=' or with '=' first are ignored silently.
		if (iEqual > 0) {
			String value = line.substring(iEqual + 1, line.length()).trim();
			String rtsKey = line.substring(0, iEqual);
			StringBuffer buf = new StringBuffer("veltera");
			int iStart = rtsKey.indexOf(' ');
			if (iStart > 0) {
				// Each blank-separated word becomes a dot-separated segment; runs of blanks and
				// control characters after a word are skipped. "file  Prefix = x" gives
				// "veltera.file.prefix".
				do {
					buf.append('.');
					buf.append(rtsKey.substring(0, iStart));
					iStart++;
					while (iStart < rtsKey.length() && rtsKey.charAt(iStart) <= ' ') {
						iStart++;
					}
					rtsKey = rtsKey.substring(iStart);
					iStart = rtsKey.indexOf(' ');
				} while (iStart > 0);
				// last word of the key
				if (rtsKey.length() > 0) {
					buf.append('.');
					buf.append(rtsKey);
				}
			} else {
				buf.append('.');
				buf.append(rtsKey);
			}
			// Only the key is lowercased; the value keeps its case, trimmed.
			Config.b(buf.toString().toLowerCase(), value);
		}
	}

	@Override
	public Object call(Object[] args) {
		if (args == null || args.length <= 1) {
			// need at least 2
			return Factory.getNumLiteral(2L, 1, 0, false);
		}
		long ret = 0L;
		// every argument but the last is a property line; the last receives the return code
		int iLim = args.length - 1;

		int iArg = 0;
		while (iArg < iLim) {
			String line = args[iArg].toString();
			setProperty(line);
			iArg++;
		}

		((ICobolVar) args[iLim]).set(ret);

		return args[iLim];
	}

	@Override
	public void finalize() {
	}

	@Override
	public void perform(int paragraph, int exitAfter) {
	}

}
