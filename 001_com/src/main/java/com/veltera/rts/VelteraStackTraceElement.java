package com.veltera.rts;

/**
 * A frame of a COBOL stack trace: program or class, paragraph or entry, source file and line.
 */
public class VelteraStackTraceElement {
	public final String declaringClass;
	public final String methodName;
	public final String fileName;
	public final int lineNumber;
	public final Class  clazz;
	public final String name;

	public VelteraStackTraceElement(String declaringClass,
			String methodName,
			String fileName,
			int lineNumber,
			Class clazz) {
		this (declaringClass, methodName, fileName, lineNumber, clazz, clazz.getName());
	}

	public VelteraStackTraceElement(String declaringClass,
			String methodName,
			String fileName,
			int lineNumber,
			Class clazz,
			String name) {
		this.declaringClass = declaringClass;
		this.methodName = methodName;
		this.fileName = fileName;
		this.lineNumber = lineNumber;
		this.clazz = clazz;
		this.name= name;
	}


	public String toString() {
		// For classes, a name like "Class$x$method$n" is shown as the class and the method
		// between the second and third '$'.
		StringBuffer result = new StringBuffer();
		// Programs print their class name as is. Anything else is treated as a class method
		// encoded in the Java class name.
		if (VelteraCall.class.isAssignableFrom(clazz)) {
			result.append("program ");
			result.append(declaringClass);
		}
		else {
			result.append("class ");

			int endClass = declaringClass.indexOf('$');
			int startMth = declaringClass.indexOf('$', endClass+1);
			int endMth   = declaringClass.indexOf('$', startMth+1);

			// Example: "Inv$x$calc$1" gives "class Inv, method calc". A name without a second
			// '$' is printed whole.
			if (endClass > 0 && startMth > endClass) {
				result.append(declaringClass.substring(0, endClass));
				result.append(", method ");
				if (endMth > startMth) {
					result.append(declaringClass.substring(startMth+1, endMth));
				}
				else {
					result.append(declaringClass.substring(startMth+1));
				}
			}
			else {
				result.append(declaringClass);
			}
		}
		if (methodName.startsWith("_entry_Point$")) {
			result.append(", entry ");
			// 13 is the length of "_entry_Point$". A method named "_entry_Point$START" is
			// shown as "entry START".
			result.append(methodName.substring(13));
		}
		else {
			result.append(", paragraph ");
			result.append(methodName);
		}
		// A line of 0 or less means no source mapping, so the file and line are left out.
		if (lineNumber > 0) {
			result.append(" (");
			result.append(fileName);
			result.append(":");
			result.append(lineNumber);
			result.append(")");
		}
		return result.toString();

	}

}
