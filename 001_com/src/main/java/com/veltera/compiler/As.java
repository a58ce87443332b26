package com.veltera.compiler;

/**
 *  La classe As è utilizzata per validare la classe di appartenenza di una
 *  istanza.<br>
 *
 *  Quando si cerca di usare su un oggetto una operazione non ammessa (ad esempio
 *  un comando MOVE da un tipo primitivo  ad un oggetto), si ricorre alla istruzione
 *  AS per effettuare una conversione di tipo (type cast in java), per rendere
 *  compatibili gli operandi.<br>
 *
 *  Sono previsti i seguenti tipi: <br>
 *  <ul>
 *      <li> STRING (java.lang.String) </li>
 *      <li> BOOLEAN (boolean) </li>
 *      <li> BYTE (byte) </li>
 *      <li> CHAR (char) </li>
 *      <li> SHORT (short) </li>
 *      <li> INT (int) </li>
 *      <li> LONG (long) </li>
 *      <li> FLOAT (float) </li>
 *      <li> DOUBLE (double) </li>
 *      <li> BYTES (byte[]) </li>
 *      <li> un nome di classe, come letterale o come classe dichiarata</li>
 *  </ul>
 *
 *  @see Token
 */
public class As extends Verb implements CobolToken, ErrorsNumbers {
	static final int NULL=0;
	static final int STRING=1;
	static final int BOOLEAN=2;
	static final int BYTE=3;
	static final int CHAR=4;
	static final int SHORT=5;
	static final int INT=6;
	static final int LONG=7;
	static final int FLOAT=8;
	static final int DOUBLE=9;
	static final int OBJECT=10;
	static final int BYTE_ARRAY=11;
	static final int COBOLVAR=12;
	/**
	 * Indexed by the type constants above, so the order here must match their values.
	 */
	static final String DESC []={
			"null",
			"java.lang.String",
			"boolean",
			"byte",
			"char",
			"short",
			"int",
			"long",
			"float",
			"double",
			"java.lang.Object",
			"byte[]",
			"com.veltera.types.CobolVar"
		};
    int asType;
    String as;
	
	/**
	 *  Parses the type following AS: a primitive type keyword (or its
	 *  Java name as a literal), BYTES, a class name literal or a class
	 *  declared in the program.
	 */
	public As (Token ki,Block parent,Pcc pcc, TokenManager tm,Errors error,GenericObject nameObj)
			throws GeneralErrorException, EndOfProgramException
	{
		super (ki, parent, pcc, tm, error);
		this.nameObj = nameObj;
		Token tk;
		String w;
		// Each type is accepted either as a keyword, in any case, or as a quoted literal of its
		// exact Java name, for example "int" in quotes.
		if (((w = (tk = tm.getToken ()).getWord ()).equalsIgnoreCase ("STRING"))||
				(w.equals ("\""+DESC [STRING]+"\"")))
			as=DESC [asType=STRING];
		else if (((w.equalsIgnoreCase ("BOOLEAN"))) ||
				(w.equals ("\""+DESC [BOOLEAN]+"\"")))
			as=DESC [asType=BOOLEAN];
		else if ((w.equalsIgnoreCase ("BYTE")) ||
				(w.equals ("\""+DESC [BYTE]+"\"")))
			as=DESC [asType=BYTE];
		else if ((w.equalsIgnoreCase ("CHAR")) ||
				(w.equals ("\""+DESC [CHAR]+"\"")))
			as=DESC [asType=CHAR];
		else if ((w.equalsIgnoreCase ("SHORT")) ||
				(w.equals ("\""+DESC [SHORT]+"\"")))
			as=DESC [asType=SHORT];
		else if ((w.equalsIgnoreCase ("INT")) ||
				(w.equals ("\""+DESC [INT]+"\"")))
			as=DESC [asType=INT];
		else if ((w.equalsIgnoreCase ("LONG")) ||
				(w.equals ("\""+DESC [LONG]+"\"")))
			as=DESC [asType=LONG];
		else if ((w.equalsIgnoreCase ("FLOAT")) ||
				(w.equals ("\""+DESC [FLOAT]+"\"")))
			as=DESC [asType=FLOAT];
		else if ((w.equalsIgnoreCase ("DOUBLE")) ||
				(w.equals ("\""+DESC [DOUBLE]+"\"")))
			as=DESC [asType=DOUBLE];
		else if (w.equalsIgnoreCase ("BYTES"))
			as=DESC [asType=BYTE_ARRAY];
		else {
			// A literal that matches no primitive name is taken as a class name.
			if (tk.getToknum () == 10001) {
				// class name given as a literal: strip the quotes
				as = tk.getWord ().substring (1, tk.getWord ().length () - 1);
				asType = OBJECT;
			} else {
				tm.ungetToken ();
				VariableName v = VariableName.getObject (tm, error, parent, pc);
				// Only a variable declared with isFactory is accepted as a class; anything else is
				// reported as a missing class.
				if (v != null && v.getVarDecl ().isFactory ) {
					as=v.getVarDecl ().getTypeName ();
					asType = OBJECT;
				} else throw new MissingClassException (tk.getWord (), tk, error);
			}
		}

	}


	MyClass getType () {
		switch (asType) {
		case STRING:
			return MyClass.getInstance (String.class);
		case BOOLEAN:
			return MyClass.getInstance (boolean.class);
		case BYTE:
			return MyClass.getInstance (byte.class);
		case CHAR:
			return MyClass.getInstance (char.class);
		case SHORT:
			return MyClass.getInstance (short.class);
		case INT:
			return MyClass.getInstance (int.class);
		case LONG:
			return MyClass.getInstance (long.class);
		case FLOAT:
			return MyClass.getInstance (float.class);
		case DOUBLE:
			return MyClass.getInstance (double.class);
		// OBJECT has no fixed class and is resolved through the class name in as, below.
		case OBJECT:
			break;
		case BYTE_ARRAY:
			return MyClass.getInstance (byte[].class);
		// COBOLVAR also sets as, so getCode then produces the CobolVar cast.
		case COBOLVAR:
			as = Pcc.TYPES_PACKAGE + ".CobolVar";
			break;
		default:
			return null;
		}
		// Any class that cannot be loaded gives null rather than an exception.
		try { if (as != null)
				return pc.existsClass (as);
		else
			return MyClass.getInstance (Pcc.TYPES_PACKAGE + ".CobolVar");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	
	/** this is the OO object associated with this AS */
	GenericObject nameObj;
	/**
	 *  The function checks the validity of the used AS: the class of the
	 *  associated object and the AS class must be assignable one to the other.
	 *
	 *  @throws GeneralErrorException if the classes are not compatible or the
	 *  AS class does not exist.
	 */
	public void check () throws GeneralErrorException {
		// Without an associated object there is nothing to compare, so the AS is accepted as is.
		if (nameObj==null)
			return;
		nameObj.check ();
		try {
			MyClass cType=nameObj.getCType ();
			MyClass cas = pc.existsClass (as); 
			// Either direction of assignability is enough, so both upcasts and downcasts are
			// accepted.
			if ((cas.isAssignableTo (cType, false))||
					(cType.isAssignableTo (cas, false))) 
				return;
			throw new GeneralErrorException (80, 4, keyWord, keyWord.getWord (), error);
		}  catch (ClassNotFoundException e) {
			throw new MissingClassException (e.getMessage (), keyWord, error);
		}
	}
	

	/**
	 * STRING counts together with the primitives; BYTES and class names do not.
	 */
	boolean isPrimitiveOrString() {
		switch (asType) {
		case STRING:
		case BOOLEAN:
		case BYTE:
		case CHAR:
		case SHORT:
		case INT:
		case LONG:
		case FLOAT:
		case DOUBLE:
			return true;
		default:
			return false;
		}
	}
	
	
	/**
	 *  Returns the Java cast to the AS type.
	 *
	 *  @return the cast of the class.  */
	public String getCode () {
		// For example, AS INT gives "(int)" and AS STRING gives "(java.lang.String)".
		return "("+as+")";
	}
}
