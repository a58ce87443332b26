package com.veltera.invoke;

import com.veltera.rts.ErrorBox;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.WrapperException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The runtime's start: runs the program named by the first argument (from the code prefix,
 * the classpath or the library routines) through its main, with the other arguments as its
 * command line.
 */
public class Isrun {
	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: Isrun PROGRAM [args]");
			System.exit(1);
		}
		String name = Factory.prepareCallName(args[0]);
		Method main;
		try {
			main = Factory.loadCallClass(name).getMethod("main", String[].class);
		} catch (ClassNotFoundException | NoClassDefFoundError | NoSuchMethodException e) {
			ErrorBox.showDirect(new VelteraRuntimeException(2, name));
			return;
		}
		try {
			main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new WrapperException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new WrapperException(e);
		}
	}
}
