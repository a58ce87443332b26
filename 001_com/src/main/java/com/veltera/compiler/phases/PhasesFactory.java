/*
 * Builds the Phases implementation by reflection from the fixed StandardPhases class name. It
 * tries this class's loader first, then the thread context loader, checks that the class
 * implements Phases, and prefers an OptionList constructor over a no-argument one. Any failure
 * ends as an Error.
 */
package com.veltera.compiler.phases;

import com.veltera.compiler.OptionList;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class PhasesFactory {
	
	private static final String STANDARD_VERSION_PHASES = 
	   "com.veltera.compiler.StandardPhases";
	
	private PhasesFactory() {
	}
	
	public static Phases create(OptionList options) {
		String phasesClassName = STANDARD_VERSION_PHASES;
		try {
			// The inner try catches only ClassNotFoundException, so any other failure from the
			// first loader goes straight to the outer handlers without trying the context loader.
			try {
				return createPhases(
				   phasesClassName, PhasesFactory.class.getClassLoader(), options);
			} catch (ClassNotFoundException e) {
				ClassLoader loader = 
				   Thread.currentThread().getContextClassLoader();
				if (loader != null) {
					return createPhases(phasesClassName, loader, options);
				}
				// A null context loader leaves nothing to try, so the original exception reaches
				// the outer catch.
				throw e;
			}
		} catch (InvocationTargetException e) {
			// Unwrapping the cause keeps the constructor's own exception rather than the
			// reflection wrapper.
			throw new Error(
			   "Internal Logic error - could not load class " + phasesClassName, e.getCause());
		} catch (Exception e) {
			throw new Error(
			   "Internal Logic error - could not load class " + phasesClassName, e);
		}
	}

	private static Phases createPhases(
	   String className, ClassLoader loader, OptionList options) throws 
	ClassNotFoundException, NoSuchMethodException, InstantiationException, 
	IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Class phasesClass = loader.loadClass(className);
		// This check runs before any constructor lookup, so an unrelated class is never
		// instantiated.
		if (!Phases.class.isAssignableFrom(phasesClass)) {
			throw new InstantiationException("Not a valid class");
		}
		try {
			Constructor constructor = 
			   phasesClass.getConstructor(new Class[] { OptionList.class });
			return (Phases) constructor.newInstance(new Object[] { options });
		} catch (NoSuchMethodException e) {
			// This is reached only without a public OptionList constructor, and the options are
			// then dropped.
			Constructor constructor = phasesClass.getConstructor(new Class[] { });
			return (Phases) constructor.newInstance(new Object[] { });
		}
	}
}
