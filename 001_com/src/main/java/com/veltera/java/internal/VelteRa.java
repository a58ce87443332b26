package com.veltera.java.internal;

import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IObjectVar;
import com.veltera.rts.StopRunException;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;
import com.veltera.types.ObjectVar;

/**
 * The call of a COBOL program from Java behind com.veltera.java.VelteRa and the servlet bridge
 * (com.veltera.web.VelteraServletCall).
 */
public class VelteRa {

	private VelteRa() {
	}

	/**
	 * Calls the program name with args (the items by reference, strings and numbers as values, other
	 * Java objects as object references) in the run unit of the current thread; gives its
	 * RETURN-CODE.
	 *
	 * @param exists
	 *            the program already loaded in the run unit is called as it is; else it is
	 *            called in its initial state
	 * @param declarative
	 *            not used by the call itself
	 * @param caller
	 *            the program the call is made from, or null
	 * @throws StopRunException
	 *             the program ran STOP RUN: the run unit is ended
	 */
	public static int _call(String name, Object[] args, boolean exists, Object[] declarative, Object caller) {
		// a program of the second memory model (compiled with -xms or -cp) is called through its
		// factory (rts_n), with its items; one whose class is not here, by the model of the items
		Boolean model = isSecondModel(name);
		boolean n = model != null && model.booleanValue();
		for (int i = 0; model == null && args != null && i < args.length; i++)
			n |= args[i] instanceof com.veltera.types_n.CobolVar;
		// a Java object reaches the program as an object reference: the handle of the object;
		// strings and numbers are values (the command line of a main program, CHAINING)
		Object[] argv = args == null ? null : args.clone();
		for (int i = 0; argv != null && i < argv.length; i++) {
			if (argv[i] != null && !(argv[i] instanceof CobolVar || argv[i] instanceof com.veltera.types_n.CobolVar
					|| argv[i] instanceof String || argv[i] instanceof Number)) {
				int id = UserHandles.ssetId(argv[i]);
				if (n) {
					com.veltera.types_n.ObjectVar ref = new com.veltera.types_n.ObjectVar(
							new com.veltera.types_n.MemoryFast(4), 0, null, null, "ARG-" + (i + 1));
					ref.set(id);
					argv[i] = ref;
				} else {
					ObjectVar ref = new ObjectVar(new byte[4], 0, null, null, "ARG-" + (i + 1));
					ref.set(id);
					argv[i] = ref;
				}
			}
		}
		ICobolVar ret;
		try {
			ret = n ? com.veltera.rts_n.Factory.call(name, caller, argv, !exists) : Factory.call(name, caller, argv, !exists);
		} catch (StopRunException e) {
			Factory.stopRun(e.getExitCode(), false);
			throw e;
		} finally {
			for (int i = 0; argv != null && i < argv.length; i++) {
				if (argv[i] != args[i])
					((IObjectVar) argv[i]).free();
			}
		}
		return ret == null ? 0 : ret.toint();
	}

	/**
	 * Whether the program's class (of the code prefix or the classpath) was compiled with -xms;
	 * null when it is not there (a library routine, a program of the application server) or gives
	 * no compile flags.
	 */
	private static Boolean isSecondModel(String name) {
		name = Factory.prepareCallName(name);
		try {
			com.veltera.rts.CallLoader loader = Factory.getLoader();
			Class c = loader != null ? loader.loadClass(name) : Factory.classForName(name);
			return Boolean.valueOf(java.util.Arrays.asList((String[]) c.getField("$comp_flags$").get(null))
					.contains("-xms"));
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}
}
