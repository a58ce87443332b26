/*
 * Runs a profiler control request. The first argument picks one of four operations, and each is
 * forwarded to a static method of com.veltera.profiler.Profiler that the static initializer looks
 * up once by reflection. A handle left null by a failed lookup gives status 2 rather than an
 * error, and an invocation that throws also returns 2.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reaches com.veltera.profiler.Profiler through reflection, so this class still loads when that
 * class is absent.
 */
public class C$PROFILER implements VelteraCall {
	/**
	 * Operation codes compared against the integer value of the first argument; any other value
	 * leaves status at 0.
	 */
	private static final int CPROF_SET = 1;
	private static final int CPROF_FLUSH = 2;
	private static final int CPROF_DISABLE = 3;
	private static final int CPROF_ENABLE = 4;
	/**
	 * Each of these handles stays null when the class or that particular method cannot be found.
	 */
	private static final Method enableAll;
	private static final Method disableAll;
	private static final Method setAll;
	private static final Method flushAll;
	static {
		// Locals are used because a static final can be assigned only once. A lookup that throws
		// leaves every later handle null, while handles found before it are kept.
		Method methodEnable = null, methodDisable = null, methodFlush = null, methodSet = null;
		try {
			Class<?> clazz = Class.forName("com.veltera.profiler.Profiler");
			methodEnable = clazz.getMethod("enableAll");
			methodDisable = clazz.getMethod("disableAll");
			methodFlush = clazz.getMethod("flushAll");
			methodSet = clazz.getMethod("setAll", String[].class, File[].class);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		enableAll = methodEnable;
		disableAll = methodDisable;
		flushAll = methodFlush;
		setAll = methodSet;
	}

	@Override
	public void finalize() {
	}

	@Override
	public void perform(int functionID, int numcall) {
	}

	@Override
	public Object call(Object[] arguments) {
		// There must be at least one argument and every argument must be a CobolVar; otherwise
		// status 0 is returned without invoking anything.
		boolean valid = false;
		int status = 0;
		if (arguments != null && arguments.length > 0) {
			valid = true;
			for (Object object : arguments) {
				if (!(object instanceof CobolVar)) {
					valid = false;
					break;
				}
			}
		}
		if (!valid) {
			return Factory.getNumLiteral(status, 1, 0, false);
		} else {
			switch (((CobolVar) arguments[0]).toint()) {
			case CPROF_DISABLE:
				if (disableAll != null) {
					try {
						// The invoked method's result is cast to Integer and unboxed into status.
						status = (Integer) disableAll.invoke(null);
					} catch (Exception e) {
						e.printStackTrace();
						return Factory.getNumLiteral(2, 1, 0, false);
					}
				} else {
					status = 2;
				}
				break;
			case CPROF_ENABLE:
				if (enableAll != null) {
					try {
						status = (Integer) enableAll.invoke(null);
					} catch (Exception e) {
						e.printStackTrace();
						return Factory.getNumLiteral(2, 1, 0, false);
					}
				} else {
					status = 2;
				}
				break;
			case CPROF_FLUSH:
				if (flushAll != null) {
					try {
						status = (Integer) flushAll.invoke(null);
					} catch (Exception e) {
						e.printStackTrace();
						return Factory.getNumLiteral(2, 1, 0, false);
					}
				} else {
					status = 2;
				}
				break;
			case CPROF_SET:
				if (arguments.length > 1) {
					if (setAll != null) {
						List<String> names = new ArrayList<String>();
						List<File> dirs = new ArrayList<File>();
						// Arguments after the opcode are read as name/path pairs, with i stepping
						// by two, so an odd trailing argument is dropped: five arguments give
						// pairs (1,2) and (3,4), and four give only (1,2). A blank path becomes a
						// null File.
						for (int i = 1; i < arguments.length - 1; i++) {
							names.add(arguments[i].toString().trim());
							i++;
							final String path = arguments[i].toString().trim();
							dirs.add((path.length() > 0) ? new File(path) : null);
						}
						try {
							status = (Integer) setAll.invoke(null, names.toArray(new String[names.size()]), dirs.toArray(new File[dirs.size()]));
						} catch (Exception e) {
							e.printStackTrace();
							return Factory.getNumLiteral(2, 1, 0, false);
						}
					} else {
						status = 2;
					}
				} else {
					// Status 3 means SET was called with nothing after the opcode.
					status = 3;
				}
				break;
			}
		}
		return Factory.getNumLiteral(status, 1, 0, false);
	}
}
