package com.veltera.compiler;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Reads ahead through the source of a class and collects its methods (METHOD-ID names), so that
 * calls between methods of the class can be checked before the methods are compiled. The caller
 * puts the token stream back where it was.
 */
public class FindAllMethods implements CobolToken {
	private MyMethod[] methods;

	public FindAllMethods(Pcc pc) {
		ArrayList<MyMethod> l = new ArrayList<MyMethod>();
		MyClass self = MyClass.getInstance(pc, 0);
		boolean factory = false;
		TokenManager tm = pc.getTokenManager();
		try {
			Token t;
			while ((t = tm.getToken()) != null) {
				if (t.getToknum() == TOK_FACTORY) {
					factory = true;
				} else if (t.getToknum() == TOK_OBJECT) {
					factory = false;
				} else if (t.getToknum() == TOK_METHOD_ID) {
					Token n = tm.getToken();
					if (n.getToknum() == TOK_DOT)
						n = tm.getToken();
					String name = n.getToknum() == TOK_LITERAL ? VariableDeclaration.unquote(n.getWord())
							: Pcc.isValidMethodName(n.getWord());
					if (name != null)
						l.add(new MyMethod(self, false, name, MyClass.getInstance(Object.class),
								new MyClass[0], Modifier.PUBLIC | (factory ? Modifier.STATIC : 0),
								null));
				}
			}
		} catch (EndOfProgramException e) {
			// end of the source: the scan is complete
		} catch (GeneralErrorException e) {
			// a scan error is reported again by the real parse
		}
		methods = l.toArray(new MyMethod[l.size()]);
	}

	public MyMethod[] getMyMethods() {
		return methods;
	}

	/** Fields are collected later, from the data divisions of the class (see Pcc). */
	public MyField[] getMyFields() {
		return null;
	}
}
