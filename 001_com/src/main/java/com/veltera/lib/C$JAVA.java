/*
 * Lets COBOL programs create, call and share Java objects and arrays through integer handles kept
 * in UserHandles. The call entry point reads an opcode from the first parameter and passes the
 * whole parameter list to one handler. Each handler returns an int that is either a status (zero
 * or a negative CJAVA_ code) or, for the creation opcodes, the handle of the new object, and that
 * int becomes the COBOL return value. Constructor and method calls go through ClassesAndObjects,
 * which parses a JNI-style signature string and at the same time converts the COBOL parameters
 * after it into Java values; a result is written back by getFromObject when a spare parameter
 * follows the arguments. Array operations map COBOL 1-based indexes or table occurrences onto Java
 * arrays, choosing the element conversion from the tag that getArrayType derives from the array's
 * runtime class.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.IObjectVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * C$JAVA is a program to manage java objects via number handles, as:
 *   - create/delete java objects without instance
 *   - call java methods using COBOL data types
 *   - manage java arrays via COBOL to make easier sharing between COBOL & JAVA
 *     data.
 * 
 * This program id is C$JAVA
 * Parameters list are : (from COBOL example)
 * 
 *    call "C$JAVA" using JAVA-FUNCTION,
 *                        ARGUMENTS..
 *       on exception
 *          .....
 *    end-call
 *    call "C$JAVA" using JAVA-CALL
 *    end-call
 *    if return-code not equal 0
 *        display "error on java" upon syserr
 *    end-if
 */
public class C$JAVA implements VelteraCall
{
	/**
	 * Opcodes read from pnmbrs[0] by call; values that have no case in its switch, such as
	 * CJAVA_LOGMESSAGE, CJAVA_LOADCLASS or CJAVA_DBCONNECT, reach the default branch and yield
	 * CJAVA_INVALIDARG.
	 */
	private static final int CJAVA_NEW            = 1;
	private static final int CJAVA_DELETE         = 2;
	private static final int CJAVA_CREATE         = 3;
	private static final int CJAVA_DESTROY        = 4;
	private static final int CJAVA_INVOKE         = 7;
	private static final int CJAVA_CALL           = 8;
	private static final int CJAVA_CALLNONVIRTUAL = 9;
	private static final int CJAVA_CALLSTATIC     = 10;
	private static final int CJAVA_NEWARRAY       = 11;
	private static final int CJAVA_DESTROYARRAY   = 12;
	private static final int CJAVA_SETARRAYELEMENT = 13;
	private static final int CJAVA_GETARRAYELEMENT = 14;
	private static final int CJAVA_CLEARARRAY     = 15;
	private static final int CJAVA_CONVERTARRAYTOTABLE = 16;
	private static final int CJAVA_LOGMESSAGE     = 17;
	private static final int CJAVA_CREATEARRAY     = 18;
	private static final int CJAVA_CONVERTTABLETOARRAY     = 19;
	private static final int CJAVA_LOADCLASS       = 20;
	private static final int CJAVA_DBCONNECT       = 21;
	private static final int CJAVA_DBQUERY         = 22;
	private static final int CJAVA_NEWREMOTEOBJECT = 23;
	private static final int CJAVA_STARTREMOTESERVER = 24;
	private static final int CJAVA_SETARRAYREGION    = 25;
	private static final int CJAVA_GETARRAYREGION    = 26;
	private static final int CJAVA_GETEXCEPTIONOBJECT = 27;
	private static final int CJAVA_SETSYSTEMPROPERTY = 28;
	private static final int CJAVA_CALLJAVAMAIN = 29;

	/**
	 * Element-type codes passed as the second parameter of CJAVA_NEWARRAY or CJAVA_CREATEARRAY;
	 * newArray maps each one to a Java array class, and any other value gives CJAVA_INVALIDARG.
	 */
	private static final int CJAVA_OBJECTARRAY     = 300;
	private static final int CJAVA_BOOLEANARRAY    = 301;
	private static final int CJAVA_BYTEARRAY       = 302;
	private static final int CJAVA_CHARARRAY       = 303;
	private static final int CJAVA_SHORTARRAY      = 304;
	private static final int CJAVA_INTARRAY        = 305;
	private static final int CJAVA_LONGARRAY       = 306;
	private static final int CJAVA_FLOATARRAY      = 307;
	private static final int CJAVA_DOUBLEARRAY     = 308;
	private static final int CJAVA_STRINGARRAY     = 309;

	/**
	 * Status codes handed back to COBOL: zero means success and each failure code is negative.
	 */
	private static final int CJAVA_SUCCESS           = 0;
	private static final int CJAVA_INVALIDARG        = -1;
	private static final int CJAVA_INVALIDSIGNATURE  = -2;
	private static final int CJAVA_CLASSNOTFOUND     = -3;
	private static final int CJAVA_METHODNOTFOUND    = -4;
	private static final int CJAVA_INVALIDPARAMTYPE  = -5;
	private static final int CJAVA_JAVALIBNOTLOADED  = -6;
	private static final int CJAVA_MEMNOTALLOC       = -7;
	private static final int CJAVA_INVALIDOPCODE     = -8;
	private static final int CJAVA_NOMEMORY          = -9;
	private static final int CJAVA_METHODFAILED    = -10;
	private static final int CJAVA_MISSINGPARAM    = -11;
	private static final int CJAVA_INVALIDINDEX    = -12;
	private static final int CJAVA_EXCEPTIONOCCURRED    = -13;
	
	/**
	 * Internal tags produced by getArrayType from an array's runtime class and consumed by
	 * getArrayElem, setArrayElem and clearArray; T_ARRAY_NO is what a non-array object gets, and
	 * it makes those helpers return CJAVA_INVALIDARG.
	 */
	private static final int T_ARRAY_NO         = 0;
	private static final int T_ARRAY_BOOLEAN    = 1;
	private static final int T_ARRAY_BYTE       = 2;
	private static final int T_ARRAY_CHAR       = 3;
	private static final int T_ARRAY_SHORT      = 4;
	private static final int T_ARRAY_INT        = 5;
	private static final int T_ARRAY_LONG       = 6;
	private static final int T_ARRAY_FLOAT      = 7;
	private static final int T_ARRAY_DOUBLE     = 8;
	private static final int T_ARRAY_STRING     = 9;
	private static final int T_ARRAY_OBJECT     = 10;

	public C$JAVA() 
	{
	}

	public  void finalize()
	{
	}

	public  void perform( int a, int b) 
	{
	} 

	/**
	 * Java implementation of the subprogram. 
	 */
	public Object call(Object[] pnmbrs) 
	{
		// Bridge for callers that pass a plain Object[]: every element must be an ICobolVar or the
		// cast throws ClassCastException, and the int from the typed overload is wrapped as a
		// numeric literal through Factory so it can travel back as an Object.
		ICobolVar[] arr = new ICobolVar[pnmbrs.length];
		for (int i = pnmbrs.length - 1; i >= 0; i--)
            arr[i] = (ICobolVar) pnmbrs[i];
            return Factory.getNumLiteral(call(arr), 18, 0, false);
	}

	/**
	 * pnmbrs[0] holds the opcode and at least one more parameter is required, which is why every
	 * handler may read pnmbrs[1] without checking the length; a lone opcode gives
	 * CJAVA_MISSINGPARAM. Opcode pairs such as CJAVA_NEW and CJAVA_CREATE share one handler.
	 */
	public int call(ICobolVar[] pnmbrs)
	{
		int result = 0;
		
		if(pnmbrs.length > 1)
		{
			switch(pnmbrs[0].toint())
			{
			case CJAVA_NEW:
			case CJAVA_CREATE:
				result = newObject(pnmbrs);
				break;
			case CJAVA_DELETE:
			case CJAVA_DESTROY:
			case CJAVA_DESTROYARRAY:
				// pnmbrs[1] is the handle; it is released only while UserHandles still maps it to
				// an object, so a handle that was already freed or never issued returns
				// CJAVA_INVALIDARG instead of being freed again. Arrays go through the same branch
				// because newArray registers them as ordinary handles.
				int handle = pnmbrs[1].toint();
				if(UserHandles.getId(handle) != null)
				{
					UserHandles.free(handle);
				}
				else
				{
					result = CJAVA_INVALIDARG;
				}
				break;
			case CJAVA_INVOKE:
			case CJAVA_CALLSTATIC:
				result = callStaticMethod(pnmbrs);
				break;
			case CJAVA_CALL:
			case CJAVA_CALLNONVIRTUAL:
				result = callMethod(pnmbrs);
				break;
			case CJAVA_NEWARRAY:
			case CJAVA_CREATEARRAY:
				result = newArray(pnmbrs);
				break;
			case CJAVA_SETARRAYELEMENT:
				result = setArrayElement(pnmbrs);
				break;
			case CJAVA_GETARRAYELEMENT:
				result = getArrayElement(pnmbrs);
				break;
			case CJAVA_CLEARARRAY:
				result = clearArray(pnmbrs);
				break;
			case CJAVA_CONVERTTABLETOARRAY:
				result = convertTableToArray(pnmbrs);
				break;
			case CJAVA_CONVERTARRAYTOTABLE:
				result = convertArrayToTable(pnmbrs);
				break;
			case CJAVA_SETSYSTEMPROPERTY:
				result = setSystemProperty(pnmbrs);
				break;	
			case CJAVA_CALLJAVAMAIN:
				result = callJavaMain(pnmbrs);
				break;				
			default:
				result = CJAVA_INVALIDARG;
				break;
			}
		}
		else
		{
			result = CJAVA_MISSINGPARAM;
		}

		return result;
	}

	/**
	 * Parameters are [1] the class name, [2] an optional signature and [3..] the constructor
	 * arguments. On success the result is the handle from UserHandles.ssetId, so the COBOL return
	 * code carries the new handle. Every exception, including an unknown class or a constructor
	 * that throws, collapses into CJAVA_EXCEPTIONOCCURRED, whereas the method-call handlers report
	 * distinct codes.
	 */
	private int newObject(ICobolVar[] pnmbrs)
	{
		int result = 0;

		try
		{
			// The class name is trimmed because the text of a fixed-length COBOL field carries
			// trailing blanks that Class.forName would not accept.
			Class cls = Class.forName(pnmbrs[1].toString().trim());

			if(pnmbrs.length > 2)
			{
				// Parses the signature in pnmbrs[2] and converts arguments starting at pnmbrs[3]
				// in the same pass; null classes means the signature did not start with '(' or ran
				// past its end or past the last parameter.
				ClassesAndObjects classesAndObjects = new ClassesAndObjects(pnmbrs[2].toString(), pnmbrs, 3);
				if(classesAndObjects.classes != null)
				{
					// getConstructor finds only public constructors whose parameter types match
					// exactly, so "(I)V" selects a constructor taking int but not one taking
					// Integer or long.
					Constructor constr = cls.getConstructor(classesAndObjects.classes);
					result = UserHandles.ssetId(constr.newInstance(classesAndObjects.objects));
				}
				else
				{
					result = CJAVA_INVALIDARG;
				}
			}
			else
			{
				// Without a signature the public no-argument constructor is used through
				// Class.newInstance.
				result = UserHandles.ssetId(cls.newInstance());
			}
		}
		catch(InstantiationException ie)
		{
			result = CJAVA_EXCEPTIONOCCURRED;
		}
		catch(IllegalAccessException iae)
		{
			result = CJAVA_EXCEPTIONOCCURRED;
		}
		catch(Exception e)
		{
		    result = CJAVA_EXCEPTIONOCCURRED;           
		}

		return result;
	}
	
	/**
	 * Parameters are [1] the class name, [2] the method name, [3] the signature and [4..] the
	 * arguments, optionally followed by one receiver for the result; fewer than four parameters
	 * give CJAVA_INVALIDARG.
	 */
	private int callStaticMethod(ICobolVar[] pnmbrs)
	{
		int result = 0;
		if(pnmbrs.length > 3)
		{
			try
			{
				Class cls = Class.forName(pnmbrs[1].toString().trim());

				ClassesAndObjects classesAndObjects = new ClassesAndObjects(pnmbrs[3].toString(), pnmbrs, 4);
				if(classesAndObjects.classes != null)
				{
					Method mthd = cls.getMethod(pnmbrs[2].toString().trim(), classesAndObjects.classes);

					// Index of the optional result receiver, just past the arguments. Example:
					// CALLSTATIC, "java.lang.Math", "max", "(II)I", a, b, res gives pnmbrs[0..6];
					// two parsed classes make ret 4 + 2 = 6, which is res.
					int ret = 4 + classesAndObjects.classes.length;
					/* check if the return value has to be set */
					Object obj = mthd.invoke(null, classesAndObjects.objects);
					// The result is written only when the caller supplied a parameter after the
					// arguments; otherwise it is dropped and the status stays 0. The invoke above
					// uses a null target because the method is static, and a primitive result
					// comes back boxed.
					if(pnmbrs.length > ret)
					{
						if(obj != null)
						{
							result = getFromObject(pnmbrs[ret], obj);
						}
						else
						{
							// A null result, as from a void method or a null reference,
							// reinitialises the receiver through initialize instead of leaving its
							// old value.
							pnmbrs[ret].initialize(null, null, true);
						}
					}
				}
				else
				{
					result = CJAVA_INVALIDARG;
				}
			}
			catch(ClassNotFoundException cnf)
			{
				// ClassNotFoundException can come from Class.forName or from an 'L' type in the
				// signature; InvocationTargetException wraps whatever the called method threw and
				// is reported as CJAVA_METHODFAILED.
				result = CJAVA_CLASSNOTFOUND;
			}
			catch(NoSuchMethodException nsme)
			{
				result = CJAVA_METHODNOTFOUND;
			}
			catch(IllegalAccessException iae)
			{
				result = CJAVA_METHODFAILED;
			}
			catch(InvocationTargetException ite)
			{
				result = CJAVA_METHODFAILED;
			}
			catch(IllegalArgumentException iae)
			{
				result = CJAVA_INVALIDARG;
			}
		}
		else
		{
			result = CJAVA_INVALIDARG;
		}

		return result;
	}

	/**
	 * Parameters are [1] a numeric var holding the target object's handle, [3] the method name,
	 * [4] the signature and [5..] the arguments, optionally followed by a result receiver; at
	 * least five parameters are needed. CJAVA_CALL and CJAVA_CALLNONVIRTUAL both arrive here.
	 */
	private int callMethod(ICobolVar[] pnmbrs)
	{
		int result = 0;
		if(pnmbrs.length > 4)
		{
			/* works if 1st parameter is an object var */
			Object obj;
			// The target is found by resolving the handle through UserHandles; a non-numeric
			// parameter or a handle with no object gives CJAVA_INVALIDARG.
			if((pnmbrs[1] instanceof INumericVar) && 
			   (obj = UserHandles.getId(((INumericVar)pnmbrs[1]).toint())) != null)
			{
				try
				{
					// The lookup uses the object's runtime class, so getMethod finds public
					// methods it declares or inherits.
					Class cls = obj.getClass();

					ClassesAndObjects classesAndObjects = new ClassesAndObjects(pnmbrs[4].toString(), pnmbrs, 5);
					if(classesAndObjects.classes != null)
					{
						Method mthd = cls.getMethod(pnmbrs[3].toString().trim(), classesAndObjects.classes);

						// Receiver index past the arguments: for signature "(X)I" with one
						// argument in pnmbrs[5], the result goes to pnmbrs[6].
						int ret = 5 + classesAndObjects.classes.length;
						
						/* check if the return value has to be set */
						obj = mthd.invoke(obj, classesAndObjects.objects);
						if(pnmbrs.length > ret)
						{
							if(obj != null)
							{
								result = getFromObject(pnmbrs[ret], obj);
							}
							else
							{
								pnmbrs[ret].initialize(null, null, true);
							}
						}
					}
					else
					{
						result = CJAVA_INVALIDARG;
					}
				}
				catch(ClassNotFoundException cnf)
				{
					result = CJAVA_CLASSNOTFOUND;
				}
				catch(NoSuchMethodException nsme)
				{
					result = CJAVA_METHODNOTFOUND;
				}
				catch(IllegalAccessException iae)
				{
					result = CJAVA_METHODFAILED;
				}
				catch(InvocationTargetException ite)
				{
					result = CJAVA_METHODFAILED;
				}
				catch(IllegalArgumentException iae)
				{
					result = CJAVA_INVALIDARG;
				}
			}
			else
			{
				result = CJAVA_INVALIDARG;
			}
		}
		else
		{
			result = CJAVA_INVALIDARG;
		}

		return result;
	}
	
	/**
	 * Parameters are [1] one of the CJAVA_*ARRAY type codes and [2] the size. Example: 305 and 10
	 * create a zero-filled int[10], and its handle is returned as the status. A code outside
	 * 300..309 leaves arr null and gives CJAVA_INVALIDARG.
	 */
	private int newArray(ICobolVar[] pnmbrs)
	{
		int result = 0;

		if (pnmbrs.length > 2) 
		{
			/* get the size */
			Object arr;
	        int size = pnmbrs[2].toint();

	        switch (pnmbrs[1].toint()) 
	        {
	        case CJAVA_BOOLEANARRAY:
	            arr = new boolean[size];
	            break;
	        case CJAVA_BYTEARRAY:
	            arr = new byte[size];
	            break;
	        case CJAVA_CHARARRAY:
	            arr = new char[size];
	            break;
	        case CJAVA_SHORTARRAY:
	            arr = new short[size];
	            break;
	        case CJAVA_INTARRAY:
	            arr = new int[size];
	            break;
	        case CJAVA_LONGARRAY:
	            arr = new long[size];
	            break;
	        case CJAVA_FLOATARRAY:
	            arr = new float[size];
	            break;
	        case CJAVA_DOUBLEARRAY:
	            arr = new double[size];
	            break;	
	        case CJAVA_OBJECTARRAY:
	            arr = new Object[size];
	            break;
	        case CJAVA_STRINGARRAY:
	        	arr = new String[size];
	        	break;	        	
	        default:
	            arr = null;
	            break;
	        }

	        if (arr != null) 
	        {
	        	result = UserHandles.ssetId(arr);
	        }
	        else 
	        {
	            result = CJAVA_INVALIDARG;
	        }
		} 
		else 
		{
	        /* not enough parameters */
	        result = CJAVA_MISSINGPARAM;
		}

		return result;
	}
	
	/**
	 * pnmbrs[1] must be a numeric var whose getId yields the array; every element is reset to its
	 * type's default by the overload below. No length check is needed because call already
	 * requires a second parameter.
	 */
	private int clearArray(ICobolVar[] pnmbrs)
	{
		int result = 0;

		if (pnmbrs[1] instanceof INumericVar) 
		{
			/* check the object */
			Object arr = ((INumericVar) pnmbrs[1]).getId();
			if (arr != null)
			{
				result = clearArray(getArrayType(arr), arr);
			} 
			else 
			{
	            result = CJAVA_INVALIDARG;
			}
		} 
		else 
		{
			/* not a cobol object */
			result = CJAVA_INVALIDARG;
		}

		return result;
	}
	
	/**
	 * Writes pnmbrs[3] into the array held by pnmbrs[1] at the 1-based position in pnmbrs[2]; "6"
	 * becomes Java index 5, and values of 0 or below are rejected with CJAVA_INVALIDARG.
	 */
	private int setArrayElement(ICobolVar[] pnmbrs)
	{
		int result = 0;

		/*set element at index:
		 * call "C$JAVA" using CHNGELEM,
                profiles-obj,          pos=2 - id object
		        "6",                 pos=3 - index of the position
		        firstname.       pos=4 - var to set
		*/
		if ((pnmbrs.length > 3) && 
		        (pnmbrs[1] instanceof INumericVar)) 
		{
			/* check the object */
			Object arr = ((INumericVar) pnmbrs[1]).getId();
			/* COBOL starts from 1! */
			int index = pnmbrs[2].toint() - 1;
			if ((arr != null) && (index >= 0)) 
			{
			    // The element conversion follows the array's own type, so the same COBOL value can
			    // be stored as an int, a String or, for object arrays, the object behind a handle.
			    result = setArrayElem(getArrayType(arr), pnmbrs[3], arr, index);
			} 
			else 
			{
			    result = CJAVA_INVALIDARG;
			}
		}
		else 
		{
			/* wrong number of params */
			result = CJAVA_MISSINGPARAM;
		}

		return result;
	}

	/**
	 * Mirror of setArrayElement: reads the element at the 1-based position into pnmbrs[3], with
	 * object elements handed back as a handle.
	 */
	private int getArrayElement(ICobolVar[] pnmbrs)
	{
		int result = 0;

		/* get element at index:
		 * call "C$JAVA" using GETELEM,
		        profiles-obj,          - id object
		        "6",                 - index of the position
		        firstname.       - var to set
		*/

		if ((pnmbrs.length > 3) && 
		        (pnmbrs[1] instanceof INumericVar)) 
		{
			/* check the object */
			Object arr = ((INumericVar) pnmbrs[1]).getId();
			/* COBOL starts from 1! */
			int index = pnmbrs[2].toint() - 1;
			
			if ((arr != null) && (index >= 0)) 
			{
				result = getArrayElem(getArrayType(arr), pnmbrs[3], arr, index);
			} 
			else 
			{
	            result = CJAVA_INVALIDARG;
			}
		} 
		else 
		{
			/* wrong number of params */
			result = CJAVA_MISSINGPARAM;
		}

		return result;
	}

	/**
	 * Copies num occurrences of a one-dimensional COBOL table into an existing Java array whose
	 * handle is in pnmbrs[4]. startidx is used as a 0-based Java index as it stands, unlike the
	 * single-element calls, which subtract one.
	 */
	private int convertTableToArray(ICobolVar[] pnmbrs)
	{
		int result = 0;
		
		/* convert table to array:
		 * call "C$JAVA" using CT2A,               - function
		        input-Table,        - the table to convert
		                  "4",               - number of elements
		                  ntable,            - starting index in the array
		                  array.             - handle to the created array
		               	    
		*/
		if ((pnmbrs.length>4) && 
		        (pnmbrs[4] instanceof INumericVar)) 
		{
			/* check the object, it has already been created */
			Object arr = UserHandles.getId(((INumericVar) pnmbrs[4]).toint());
			int num = pnmbrs[2].toint();
			int startidx = pnmbrs[3].toint();
			
			
			/* also we need to get the offset, there's no way to
			 * recover original index otherwise 
			 */
			int dims[] = pnmbrs[1].getDimensions();
			// For a subscripted item such as input-Table(3), the offset is that of occurrence 3,
			// which is how the starting occurrence is recovered.
			int off = pnmbrs[1].getOffset();
			
			if (dims.length == 1) 
			{
			    /* we have index */
			    int indx, tot;
			    // tot is the occurrence count of the table's single dimension; the loop below asks
			    // intIAt for occurrences 1..tot and stops at the one whose offset equals off,
			    // leaving indx at that 1-based position.
			    tot = dims[dims.length - 1];
			    /* find the table element at the given offset */
			    for (indx = 1; indx <= tot; indx++) 
			    {
			        ICobolVar var;
			        if ((var = pnmbrs[1].intIAt(indx)).getOffset() == off) 
			        {
			            break;
			        }
			    }
			    /* valid indx found, let's convert */
			    /* check what kind of array we have */
			    int arrtyp = getArrayType(arr);
			    
			    // Example: off matches occurrence 3, num is 4 and startidx is 0, so occurrences 3,
			    // 4, 5 and 6 go to arr[0..3]. The loop stops at the first non-zero status, and a
			    // num of zero or less copies nothing and returns 0.
			    for(result = 0; (result == 0) && (num > 0); num--, indx++, startidx++) 
			    {
			        result = setArrayElem(arrtyp, pnmbrs[1].intIAt(indx), arr, startidx);
			    }
			} 
			else 
			{
				/* not a table */
				result = CJAVA_INVALIDARG;
			}
		} 
		else 
		{
			result = CJAVA_MISSINGPARAM;
		}

		return result;    
	}

	/**
	 * Mirror of convertTableToArray: the array handle is in pnmbrs[1] and the target table item in
	 * pnmbrs[4], whose offset picks the first occurrence to fill.
	 */
	private int convertArrayToTable(ICobolVar[] pnmbrs)
	{
	    int result = 0;
	    
	    /* convert array to table:
		
		call "C$JAVA" using CA2T,               - function
                  array,              - handle to the array
		                "1",                 - number of elements
		                ntable,              - starting index in the array
		                output-Table.        - table to set
	    */

	    if ((pnmbrs.length > 4) && 
	            (pnmbrs[1] instanceof INumericVar)) 
	    {
	        /* check the object, it has already been created */
	        Object arr = 
	            UserHandles.getId(((INumericVar) pnmbrs[1]).toint());
	        int num = pnmbrs[2].toint();
	        int startidx = pnmbrs[3].toint();
		
		/* also we need to get the offset, there's no way to
		 * recover original index otherwise 
		 */
		int dims[] = pnmbrs[4].getDimensions();
		int off = pnmbrs[4].getOffset();

		if (dims.length == 1) {
		    /* we have index */
		    int indx, tot;
		    tot = dims[dims.length - 1];
		    /* find the table element at the given offset */
		    for (indx = 1; indx <= tot; indx++) {
			ICobolVar var;
			if ((var = pnmbrs[4].intIAt(indx)).getOffset() == off) {
			    break;
			}
		    }
		    /* valid indx found, let's convert */
		    /* check what kind of array we have */
		    int arrtyp = getArrayType(arr);
		    // Same stepping as the copy into the array: Java element startidx goes to occurrence
		    // indx, both advancing together until num runs out or a conversion fails.
		    for(result = 0; (result == 0) && (num > 0); num--, indx++, startidx++) {
			result = getArrayElem(arrtyp, pnmbrs[4].intIAt(indx), arr, startidx);
		    }
		} else {
		    /* not a table */
		    result = CJAVA_INVALIDARG;
		}
            } else {
		result = CJAVA_MISSINGPARAM;
            }
	    
            return result;
	}
	
	/**
	 * Sets a property of the whole JVM from pnmbrs[1] and pnmbrs[2], both trimmed of surrounding
	 * blanks, and returns 0; with fewer than three parameters it returns CJAVA_INVALIDARG.
	 */
	private int setSystemProperty(ICobolVar[] pnmbrs)
	{
	    int result = 0;
	    
/* set system property:
		
			call "C$JAVA" using SETPROPERTY,        - function
		                            "propname",         - property name
		                            "propvalue".        - new value

*/
	    if(pnmbrs.length > 2)
	    {
	    	System.setProperty(pnmbrs[1].toString().trim(), pnmbrs[2].toString().trim());
	    }
	    else
	    {
	    	result = CJAVA_INVALIDARG;
	    }
	    
	    return result;
	}
	
	/**
	 * Runs a class's static main: pnmbrs[1] is the class name (trimmed) and every later parameter
	 * becomes one argv entry through toString, untrimmed. With only the class name, argv is empty.
	 */
	private int callJavaMain(ICobolVar[] pnmbrs)
	{
		int result = CJAVA_SUCCESS;
		String argv[] = null;
		
		try
		{
			Class cls = Class.forName(pnmbrs[1].toString().trim());
			
			argv = new String[pnmbrs.length - 2];
			
			for(int i = 2, j = 0; i < pnmbrs.length; i++, j++)
			{
				argv[j] = pnmbrs[i].toString();
			}
			
			// argv.getClass() is String[].class, so this finds the public main(String[]) method.
			Method mthd = cls.getMethod("main", new Class[] { argv.getClass() });

			// argv is wrapped in an Object[] so it is passed as the single argument rather than
			// being spread over invoke's variable arguments; main's return value is ignored and
			// anything main throws becomes CJAVA_METHODFAILED.
			mthd.invoke(null, new Object[] { argv });
		}
		catch(ClassNotFoundException cnf)
		{
			result = CJAVA_CLASSNOTFOUND;
		}
		catch(NoSuchMethodException nsme)
		{
			result = CJAVA_METHODNOTFOUND;
		}
		catch(IllegalAccessException iae)
		{
			result = CJAVA_METHODFAILED;
		}
		catch(InvocationTargetException ite)
		{
			result = CJAVA_METHODFAILED;
		}
		catch(IllegalArgumentException iae)
		{
			result = CJAVA_INVALIDARG;
		}		
		
		return result;
	}

	/**
	 * Parses a signature of the form "(args)ret" and converts the COBOL parameters for each
	 * argument as it goes. Codes Z C B S I J F D are the JVM primitive codes, V is void, X and
	 * "LString;" mean String, "Lpkg/Name;" names a class, and a single '[' prefix makes an array.
	 * classes and objects are parallel, and all three fields are null when the signature is
	 * unusable.
	 */
	private static class ClassesAndObjects
	{
		final Class[] classes;
		final Object[] objects;
		final Class returnClass;
		
		ClassesAndObjects(String argsign, ICobolVar[] pnmbrs, int offset) throws ClassNotFoundException
		{
			if(argsign.charAt(0) == '(')
			{
				/* initialize to the signature length: it should always be larger than the 
				 * number of parameters
				 */
				int len = argsign.length();
				// A one-element array lets getJNIClass advance a cursor shared across calls; it
				// starts at 1, just past '('.
				int pos[] = new int[] { 1 };
				
				int i = 0;
				
				// The signature length is an upper bound on the argument count because each parsed
				// type consumes at least one character.
				Class argsVec[] = new Class[len];
				Object objectsVec[] = new Object[len];
				
				// charAt past the end of the signature, or an index past the last COBOL parameter,
				// throws an IndexOutOfBoundsException subclass caught below; the fields are then
				// all null and callers report CJAVA_INVALIDARG.
				try
				{
					// Trace for "(I[X)V" with offset 4: 'I' gives int.class and boxes pnmbrs[4];
					// "[X" gives String[].class from pnmbrs[5]; ')' returns null and ends the loop
					// with i = 2, and the return type read next is void.class.
					for(; pos[0] < len && (argsVec[i] = getJNIClass(argsign, pos, pnmbrs, offset + i, objectsVec, i)) != null;)
					{
						i++;
					}
				}
				catch(IndexOutOfBoundsException ioobe)
				{
					/* invalid string */
					classes = null;
		            objects = null;
		            returnClass = null;
		            return;
				}
				
				/* get return type */
				returnClass = getJNIClass(argsign, pos, null, 0, null, 0);
				
				/* now copy the local array into the classes array */
				classes = new Class[i];
				// The local arrays are trimmed to the i parsed entries; the return type was read
				// with null pnmbrs, so it converts no value.
				objects = new Object[i];
				for(int j = 0; j < i; j++)
				{
					classes[j] = argsVec[j];
					objects[j] = objectsVec[j];
				}
			}
			else
			{
				classes = null;
	            objects = null;
	            returnClass = null;
			}
		}
		
		/**
		 * Reads one type at pos[0], moves pos[0] past it and, when pnmbrs is not null, converts
		 * pnmbrs[i] into objectsVec[j]. Returns null at ')' after stepping over it, and throws
		 * ClassNotFoundException with the rest of the signature for an unknown code.
		 */
		private static final Class getJNIClass(String argsign, int[] pos, ICobolVar[] pnmbrs, int i, Object[] objectsVec, int j) throws ClassNotFoundException
		{
			int isArray = 0;
			
			Class cls = null;
			
			char c = argsign.charAt(pos[0]);
			
	        // Only one '[' is consumed, so "[[I" reaches the default branch on its second '[' and
	        // throws.
	        if(c == '[')
	        {
	            isArray = 1;
	            c = argsign.charAt(++pos[0]);
	        }

	        switch(c)
	        {
	        // A null cls ends the caller's loop, and stepping past ')' leaves pos at the return
	        // type.
	        case ')':
	            /* end of the parameters */
	            pos[0]++;
	            break;
	        // Array parameters follow one pattern for every type code. A numeric var is taken as a
	        // handle, and its object is used only if it has exactly the expected array type;
	        // otherwise the slot stays null. Any other var is treated as a group whose deepest
	        // first child supplies a new array filled from occurrences 1..len.
	        case 'Z':
	            if(isArray != 0)
	            {
	                cls = boolean[].class;
	                if(pnmbrs != null)
	                {
	                	if(pnmbrs[i] instanceof INumericVar)
	            		{
	            			Object id = ((INumericVar) pnmbrs[i]).getId();
	            			if(id instanceof boolean[])
	            			{
	            				objectsVec[j] = (boolean[])id;
	            			}
	            		}
	            		else
	            		{
	            			ICobolVar child = getChild(pnmbrs[i]);
	            			if(child != null)
	            			{
	            				int[] dims = child.getDimensions();
	            				if(dims != null)
	            				{
	            					// len is the child's last dimension; for a child with OCCURS 5
	            					// this builds boolean[5] from occurrences 1 to 5.
	            					int len = dims[dims.length - 1];
	            					boolean[] booleanarray = new boolean[len];
	            					objectsVec[j] = booleanarray;
	            					for(int k = 0; k < len; k++)
	            					{
	            						booleanarray[k] = child.intIAt(k + 1).toboolean();
	            					}
	            				}
	            			}
	            		}
	                }
	            }
	            else
	            {
	                cls = boolean.class;
	                if(pnmbrs != null)
	                {
	                	// Scalars are boxed to fit the Object[] handed to invoke or newInstance,
	                	// which unbox them to match the primitive parameter type.
	                	objectsVec[j] =  new Boolean(pnmbrs[i].toboolean());
	                }
	            }
	            pos[0]++;
	            break;
	        case 'C':
	            if(isArray != 0)
	            {
	                cls = char[].class;
	                if(pnmbrs != null)
	                {
	                	if(pnmbrs[i] instanceof INumericVar)
	            		{
	            			Object id = ((INumericVar) pnmbrs[i]).getId();
	            			if(id instanceof char[])
	            			{
	            				objectsVec[j] = (char[])id;
	            			}
	            		}
	            		else
	            		{
	            			ICobolVar child = getChild(pnmbrs[i]);
	            			if(child != null)
	            			{
	            				int[] dims = child.getDimensions();
	            				if(dims != null)
	            				{
	            					int len = dims[dims.length - 1];
	            					char[] chararray = new char[len];
	            					objectsVec[j] = chararray;
	            					for(int k = 0; k < len; k++)
	            					{
	            						chararray[k] = child.intIAt(k + 1).tochar();
	            					}
	            				}
	            			}
	            		}
	                }
	            }
	            else
	            {
	                cls = char.class;
	                if(pnmbrs != null)
	                {
	                	objectsVec[j] =  new Character(pnmbrs[i].tochar());
	                }
	            }
	            pos[0]++;
	            break;
	        case 'B':
	            if(isArray != 0)
	            {
	                cls = byte[].class;
	                if(pnmbrs != null)
	                {
	                	if(pnmbrs[i] instanceof INumericVar)
	            		{
	            			Object id = ((INumericVar) pnmbrs[i]).getId();
	            			if(id instanceof byte[])
	            			{
	            				objectsVec[j] = (byte[])id;
	            			}
	            		}
	            		else
	            		{
	            			ICobolVar child = getChild(pnmbrs[i]);
	            			if(child != null)
	            			{
	            				int[] dims = child.getDimensions();
	            				if(dims != null)
	            				{
	            					int len = dims[dims.length - 1];
	            					byte[] bytearray = new byte[len];
	            					objectsVec[j] = bytearray;
	            					for(int k = 0; k < len; k++)
	            					{
	            						bytearray[k] = child.intIAt(k + 1).tobyte();
	            					}
	            				}
	            			}
	            		}
	                }
	            }
	            else
	            {
	                cls = byte.class;
	                if(pnmbrs != null)
	                {
	                	objectsVec[j] =  new Byte(pnmbrs[i].tobyte());
	                }
	            }
	            pos[0]++;
	            break;
	        case 'S':
	            if(isArray != 0)
	            {
	                cls = short[].class;
	                if(pnmbrs != null)
	                {
	                	if(pnmbrs[i] instanceof INumericVar)
	            		{
	            			Object id = ((INumericVar) pnmbrs[i]).getId();
	            			if(id instanceof short[])
	            			{
	            				objectsVec[j] = (short[])id;
	            			}
	            		}
	            		else
	            		{
	            			ICobolVar child = getChild(pnmbrs[i]);
	            			if(child != null)
	            			{
	            				int[] dims = child.getDimensions();
	            				if(dims != null)
	            				{
	            					int len = dims[dims.length - 1];
	            					short[] shortarray = new short[len];
	            					objectsVec[j] = shortarray;
	            					for(int k = 0; k < len; k++)
	            					{
	            						shortarray[k] = child.intIAt(k + 1).toshort();
	            					}
	            				}
	            			}
	            		}
	                }
	            }
	            else
	            {
	                cls = short.class;
	                if(pnmbrs != null)
	                {
	                	objectsVec[j] =  new Short(pnmbrs[i].toshort());
	                }
	            }
	            pos[0]++;
	            break;
	        case 'I':
	            if(isArray != 0)
	            {
	                cls = int[].class;
	                if(pnmbrs != null)
	                {
	                	if(pnmbrs[i] instanceof INumericVar)
	            		{
	            			Object id = ((INumericVar) pnmbrs[i]).getId();
	            			if(id instanceof int[])
	            			{
	            				objectsVec[j] = (int[])id;
	            			}
	            		}
	            		else
	            		{
	            			ICobolVar child = getChild(pnmbrs[i]);
	            			if(child != null)
	            			{
	            				int[] dims = child.getDimensions();
	            				if(dims != null)
	            				{
	            					int len = dims[dims.length - 1];
	            					int[] intarray = new int[len];
	            					objectsVec[j] = intarray;
	            					for(int k = 0; k < len; k++)
	            					{
	            						intarray[k] = child.intIAt(k + 1).toint();
	            					}
	            				}
	            			}
	            		}
	                }
	            }
	            else
	            {
	                cls = int.class;
	                if(pnmbrs != null)
	                {
	                	objectsVec[j] =  new Integer(pnmbrs[i].toint());
	                }
	            }
	            pos[0]++;
	            break;
	        case 'J':
	            if(isArray != 0)
	            {
	                cls = long[].class;
	                if(pnmbrs != null)
	                {
	                	if(pnmbrs[i] instanceof INumericVar)
	            		{
	            			Object id = ((INumericVar) pnmbrs[i]).getId();
	            			if(id instanceof long[])
	            			{
	            				objectsVec[j] = (long[])id;
	            			}
	            		}
	            		else
	            		{
	            			ICobolVar child = getChild(pnmbrs[i]);
	            			if(child != null)
	            			{
	            				int[] dims = child.getDimensions();
	            				if(dims != null)
	            				{
	            					int len = dims[dims.length - 1];
	            					long[] longarray = new long[len];
	            					objectsVec[j] = longarray;
	            					for(int k = 0; k < len; k++)
	            					{
	            						longarray[k] = child.intIAt(k + 1).tolong();
	            					}
	            				}
	            			}
	            		}
	                }
	            }
	            else
	            {
	                cls = long.class;
	                if(pnmbrs != null)
	                {
	                	objectsVec[j] =  new Long(pnmbrs[i].tolong());
	                }
	            }
	            pos[0]++;
	            break;
	        case 'F':
	            if(isArray != 0)
	            {
	                cls = float[].class;
	                if(pnmbrs != null)
	                {
	                	if(pnmbrs[i] instanceof INumericVar)
	            		{
	            			Object id = ((INumericVar) pnmbrs[i]).getId();
	            			if(id instanceof float[])
	            			{
	            				objectsVec[j] = (float[])id;
	            			}
	            		}
	            		else
	            		{
	            			ICobolVar child = getChild(pnmbrs[i]);
	            			if(child != null)
	            			{
	            				int[] dims = child.getDimensions();
	            				if(dims != null)
	            				{
	            					int len = dims[dims.length - 1];
	            					float[] floatarray = new float[len];
	            					objectsVec[j] = floatarray;
	            					for(int k = 0; k < len; k++)
	            					{
	            						floatarray[k] = child.intIAt(k + 1).tofloat();
	            					}
	            				}
	            			}
	            		}
	                }
	            }
	            else
	            {
	                cls = float.class;
	                if(pnmbrs != null)
	                {
	                	objectsVec[j] =  new Float(pnmbrs[i].tofloat());
	                }
	            }
	            pos[0]++;
	            break;
	        case 'D':
	            if(isArray != 0)
	            {
	                cls = double[].class;
	                if(pnmbrs != null)
	                {
	                	if(pnmbrs[i] instanceof INumericVar)
	            		{
	            			Object id = ((INumericVar) pnmbrs[i]).getId();
	            			if(id instanceof double[])
	            			{
	            				objectsVec[j] = (double[])id;
	            			}
	            		}
	            		else
	            		{
	            			ICobolVar child = getChild(pnmbrs[i]);
	            			if(child != null)
	            			{
	            				int[] dims = child.getDimensions();
	            				if(dims != null)
	            				{
	            					int len = dims[dims.length - 1];
	            					double[] doublearray = new double[len];
	            					objectsVec[j] = doublearray;
	            					for(int k = 0; k < len; k++)
	            					{
	            						doublearray[k] = child.intIAt(k + 1).todouble();
	            					}
	            				}
	            			}
	            		}
	                }
	            }
	            else
	            {
	                cls = double.class;
	                if(pnmbrs != null)
	                {
	                	objectsVec[j] =  new Double(pnmbrs[i].todouble());
	                }
	            }
	            pos[0]++;
	            break;
	        // void.class is useful only as the return type read after ')'; no value is converted
	        // for it.
	        case 'V':
	            cls = void.class;
	            pos[0]++;
	            break;
	        // X is a shorthand for String; a scalar passes the var's text through toString without
	        // trimming.
	        case 'X':
	            if(isArray != 0)
	            {
	                cls = String[].class;
	                if(pnmbrs != null)
	                {
	                	if(pnmbrs[i] instanceof INumericVar)
	            		{
	            			Object id = ((INumericVar) pnmbrs[i]).getId();
	            			if(id instanceof String[])
	            			{
	            				objectsVec[j] = (String[])id;
	            			}
	            		}
	            		else
	            		{
	            			ICobolVar child = getChild(pnmbrs[i]);
	            			if(child != null)
	            			{
	            				int[] dims = child.getDimensions();
	            				if(dims != null)
	            				{
	            					int len = dims[dims.length - 1];
	            					String[] strarray = new String[len];
	            					objectsVec[j] = strarray;
	            					for(int k = 0; k < len; k++)
	            					{
	            						strarray[k] = child.intIAt(k + 1).toString();
	            					}
	            				}
	            			}
	            		}
	                }
	            }
	            else
	            {
	                cls = String.class;
	                if(pnmbrs != null)
	                {
	                	objectsVec[j] =  pnmbrs[i].toString();
	                }
	            }
	            pos[0]++;
	            break;
	        case 'L':
	        	// begin sits on the 'L' and end on the next ';', so the text between them names
	        	// the class.
	        	int begin = pos[0];
	        	
	        	int end = argsign.indexOf(';', pos[0]);
	        	if(end > 0)
	        	{
	        		// Only the short form "LString;" is matched here; "Ljava/lang/String;" takes
	        		// the Class.forName path below and is handled as a String there.
	        		if("LString".equals(argsign.substring(begin, end)))
	        		{
	        			if(isArray != 0)
	                    {
	        				cls = String[].class;
		                    if(pnmbrs != null)
		                    {
		                    	if(pnmbrs[i] instanceof INumericVar)
		                		{
		                			Object id = ((INumericVar) pnmbrs[i]).getId();
		                			if(id instanceof String[])
		                			{
		                				objectsVec[j] = (String[])id;
		                			}
		                		}
		                		else
		                		{
		                			ICobolVar child = getChild(pnmbrs[i]);
		                			if(child != null)
		                			{
		                				int[] dims = child.getDimensions();
		                				if(dims != null)
		                				{
		                					int len = dims[dims.length - 1];
		                					String[] strarray = new String[len];
		                					objectsVec[j] = strarray;
		                					for(int k = 0; k < len; k++)
		                					{
		                						strarray[k] = child.intIAt(k + 1).toString();
		                					}
		                				}
		                			}
		                		}
		                    }
	                    }
	                    else
	                    {
	                        cls = String.class;
	                        if(pnmbrs != null)
	                        {
	                        	objectsVec[j] =  pnmbrs[i].toString();
	                        }
	                    }
	        		}
	        		else
	        		{
	        			String s;
		        		// For "[Ljava/lang/Integer;" pos steps back onto '[' and keeps the ';',
		        		// giving "[Ljava.lang.Integer;" after the replace, the array class name
		        		// that Class.forName accepts; for "Ljava/lang/Integer;" it skips the 'L'
		        		// and drops the ';', giving "java.lang.Integer".
		        		if(isArray != 0)
		        		{
		        			pos[0]--;
		        			s = argsign.substring(pos[0], end + 1);
		        		}
		        		else
		        		{
		        			pos[0]++;
		        			s = argsign.substring(pos[0], end);
		        		}
		        		cls = Class.forName(s.replace('/', '.'));
		        		if (isArray != 0) 
		        		{
		        		      if (pnmbrs != null) 
		        		      {
		        		    	  // Object arrays come either from a handle var whose object is
		        		    	  // any Object[] or from a group whose deepest first child is
		        		    	  // numeric, in which case each occurrence's value is resolved as
		        		    	  // a handle.
		        		    	  if(pnmbrs[i] instanceof INumericVar)
		        		    	  {
		        		    		  Object id = ((INumericVar) pnmbrs[i]).getId();
		        		    		  if(id instanceof Object[])
		        		    		  {
		        		    			  objectsVec[j] = (Object[])id;
		        		    		  }
		        		    	  }
		        		    	  else
		        		    	  {
		        		    		  ICobolVar child = getChild(pnmbrs[i]);
		        		    		  if((child != null) && (child instanceof INumericVar))
		        		    		  {
		        		    			  int[] dims = child.getDimensions();
		        		    			  if(dims != null)
		        		    			  {
		        		    				  int len = dims[dims.length - 1];
		        		    				  Object[] objarray = new Object[len];
		        		    				  objectsVec[j] = objarray;
		        		    				  for(int k = 0; k < len; k++)
		        		    				  {
		            							  objarray[k] = UserHandles.getId(child.intIAt(k + 1).toint());
			            					  }
		        		    			  }
		        		    		  }
		        		    	  }
		        		      }
		        		} 
		        		else if(pnmbrs != null)
		        		{
			        		// A String class takes the var's text, a numeric var is resolved as a
			        		// handle, and any other var leaves the slot null.
			        		if(cls == String.class)
			        		{
			        			objectsVec[j] = pnmbrs[i].toString();
			        		}
			        		else if(pnmbrs[i] instanceof INumericVar)
			        		{
			        			objectsVec[j] =  UserHandles.getId(pnmbrs[i].toint());
			        		}
		        		}
	        		}
	        		// Moves past the ';' so the next call starts at the following type.
	        		pos[0] = end;
	        		pos[0]++;
	        		break;
	        	}
	        // When no ';' follows an 'L', indexOf returns -1, the break is skipped and control
	        // falls into default, which throws.
	        default:
	        	throw new ClassNotFoundException(argsign.substring(pos[0]));
	        }
	        return cls;
		}
		
		/**
		 * Follows the first child at each level down to a leaf and returns it; it returns null
		 * when pnmbr itself has no children. For a group TBL holding ITEM OCCURS 5, the result is
		 * ITEM, whose dimensions give the array length.
		 */
		private static final ICobolVar getChild(ICobolVar pnmbr)
		{
			ICobolVar ret;
			Enumeration en = pnmbr.getChildren();
			if(en.hasMoreElements())
			{
				ret = (ICobolVar)en.nextElement();
				ICobolVar child = getChild(ret);
				if(child != null)
				{
					ret = child;
				}
			}
			else
			{
				ret = null;
			}
			return ret;
		}
	}
	
	/**
	 * Type-only counterpart of ClassesAndObjects: returns the parameter classes of a "(args)ret"
	 * signature, or null when it does not start with '('. The loop ends at ')' because getJNIClass
	 * returns null there without advancing, so the return type is not read.
	 */
	private static final Class[] getArgs(String argsign) throws ClassNotFoundException
	{
		Class[] ret;
		if(argsign.charAt(0) == '(')
		{
			/* initialize to the signature length: it should always be larger than the 
			 * number of parameters
			 */
			int len = argsign.length();
			int pos[] = new int[] { 1 };
			
			int i = 0;
			
			Class vec[] = new Class[len];
			
			for(; pos[0] < len && (vec[i] = getJNIClass(argsign, pos)) != null; i++)
			{
			}
			
			/* now copy the local array into the returned array */
			ret = new Class[i];
			for(int j = 0; j < i; j++)
			{
				ret[j] = vec[j];
			}
		}
		else
		{
			ret = null;
		}

		return ret;
	}

	/**
	 * Same type codes as the nested parser, but it converts no values, and at ')' it leaves pos[0]
	 * unchanged.
	 */
	private static final Class getJNIClass(String arg, int[] pos) throws ClassNotFoundException
	{
		boolean isArray = false;
		Class cls = null;
		char c = arg.charAt(pos[0]);
		
		if(c == '[')
		{
			isArray = true;
			c = arg.charAt(++pos[0]);
		}
		
		switch(c)
		{
		case 'Z':
			cls = isArray ? boolean[].class : boolean.class;
			pos[0]++;
			break;
		case 'C':
			cls = isArray ? char[].class : char.class;
			pos[0]++;
			break;
		case 'B':
			cls = isArray ? byte[].class : byte.class;
			pos[0]++;
			break;
		case 'S':
			cls = isArray ? short[].class : short.class;
			pos[0]++;
			break;
		case 'I':
			cls = isArray ? int[].class : int.class;
			pos[0]++;
			break;
		case 'J':
			cls = isArray ? long[].class : long.class;
			pos[0]++;
			break;
		case 'F':
			cls = isArray ? float[].class : float.class;
			pos[0]++;
			break;
		case 'D':
			cls = isArray ? double[].class : double.class;
			pos[0]++;
			break;
		case 'V':
			cls = void.class;
			pos[0]++;
			break;
		case 'X':
			cls = isArray ? String[].class : String.class;
			pos[0]++;
			break;
		case 'L':
			int begin = pos[0];
			
			int end = arg.indexOf(';', pos[0]);

			// Here an 'L' with no ';' after it throws directly.
			if(end > 0)
			{
				if("LString".equals(arg.substring(begin, end)))
				{
					cls = isArray ? String[].class : String.class;
				}
				else
				{
					String s;
					if(isArray)
					{
						pos[0]--;
						s = arg.substring(pos[0], end + 1);
					}
					else
					{
						pos[0]++;
						s = arg.substring(pos[0], end);
					}
					cls = Class.forName(s.replace('/', '.'));
				}
				
				pos[0] = end;
				pos[0]++;
			}
			else
			{
				throw new ClassNotFoundException(arg.substring(pos[0]));
			}
			break;
		case ')':
			/* it is the end */
			break;
		default:
			throw new ClassNotFoundException(arg.substring(pos[0]));
		}
		
		return cls;
	}

	/**
	 * Writes a method result into a COBOL var. Arrays are tested first, so a String[] or int[]
	 * becomes a handle stored in a numeric var rather than being converted. Boxed primitives and
	 * String are set by value, other objects become a handle in a numeric var, and anything else
	 * gives CJAVA_INVALIDARG.
	 */
	private static int getFromObject(ICobolVar pnmbr, Object obj)
	{
		int result = 0;
		
		if(obj.getClass().isArray())
		{
			if(pnmbr instanceof INumericVar)
			{
				pnmbr.set(UserHandles.ssetId(obj));
			}
			else
			{
				result = CJAVA_INVALIDARG;
			}
		}
		else if(obj instanceof Boolean)
		{
			pnmbr.set(((Boolean)obj).booleanValue());
		}
		else if(obj instanceof Byte)
		{
			pnmbr.set(((Byte)obj).byteValue());
		}
		else if(obj instanceof Character)
		{
			pnmbr.set(((Character)obj).charValue());
		}
		else if(obj instanceof Short)
		{
			pnmbr.set(((Short)obj).shortValue());
		}
		else if(obj instanceof Integer)
		{
			pnmbr.set(((Integer)obj).intValue());
		}
		else if(obj instanceof Long)
		{
			pnmbr.set(((Long)obj).longValue());
		}
		else if(obj instanceof Float)
		{
			pnmbr.set(((Float)obj).floatValue());
		}
		else if(obj instanceof Double)
		{
			pnmbr.set(((Double)obj).doubleValue());
		}
		else if(obj instanceof String)
		{
			pnmbr.set((String)obj);
		}
		else if(pnmbr instanceof INumericVar)
		{
			pnmbr.set(UserHandles.ssetId(obj));
		}
		else
		{
			result = CJAVA_INVALIDARG;
		}
		
		return result;
	}

	/**
	 * index is already 0-based; the element is converted by the tag from getArrayType and written
	 * into pnmbr.
	 */
	private static int getArrayElem(int arrtyp, ICobolVar pnmbr, Object arr, int index) 
	{
	    int ret = 0;
	    
	    switch (arrtyp) {
	    case T_ARRAY_STRING:
	    	pnmbr.set(((String[])arr)[index]);
	        break;
	    case T_ARRAY_INT:
	    	pnmbr.set(((int[])arr)[index]);
	        break;
	    case T_ARRAY_DOUBLE:
	    	pnmbr.set(((double[])arr)[index]);
	        break;
	    case T_ARRAY_FLOAT:
	    	pnmbr.set(((float[])arr)[index]);
	        break;
	    case T_ARRAY_CHAR:
	    	pnmbr.set(((char[])arr)[index]);
	        break;
	    case T_ARRAY_BOOLEAN:
	    	pnmbr.set(((boolean[])arr)[index]);
	        break;
	    case T_ARRAY_BYTE:
	    	pnmbr.set(((byte[])arr)[index]);
	        break;
	    case T_ARRAY_LONG:
	    	pnmbr.set(((long[])arr)[index]);
	        break;
	    case T_ARRAY_SHORT:
	    	pnmbr.set(((short[])arr)[index]);
	        break;
	    case T_ARRAY_OBJECT:
	        // Object elements are returned as a handle from UserHandles.ssetId, and only into an
	        // IObjectVar.
	        if(pnmbr instanceof IObjectVar)
	        {
	        	pnmbr.set(UserHandles.ssetId(((Object[])arr)[index]));
	        }
	        else
	        {
	        	ret = CJAVA_INVALIDARG;
	        }
	        break;
	    default:
	        /* invalid type */
	        ret = CJAVA_INVALIDARG;
	    }
	    
	    return ret;
	} 

	/**
	 * Inverse of getArrayElem: converts pnmbr according to the tag and stores it at the 0-based
	 * index.
	 */
	private static int setArrayElem(int arrtyp, ICobolVar pnmbr, Object arr, int index) 
	{
	    int ret = 0;
	    
	    switch (arrtyp) {
	    case T_ARRAY_STRING:
	            ((String[])arr)[index] = pnmbr.toString();
	        break;
	    case T_ARRAY_INT:
	        ((int[])arr)[index] = pnmbr.toint();
	        break;
	    case T_ARRAY_DOUBLE:
	        ((double[])arr)[index] = pnmbr.todouble();
	        break;
	    case T_ARRAY_FLOAT:
	        ((float[])arr)[index] = pnmbr.tofloat();
	        break;
	    case T_ARRAY_CHAR:
	        ((char[])arr)[index] = pnmbr.tochar();
	        break;
	    case T_ARRAY_BOOLEAN:
	        ((boolean[])arr)[index] = pnmbr.toboolean();
	        break;
	    case T_ARRAY_BYTE:
	        ((byte[])arr)[index] = pnmbr.tobyte();
	        break;
	    case T_ARRAY_LONG:
	        ((long[])arr)[index] = pnmbr.tolong();
	        break;
	    case T_ARRAY_SHORT:
	        ((short[])arr)[index] = pnmbr.toshort();
	        break;
	    case T_ARRAY_OBJECT:
	    	// For object arrays the var's int value is a handle, and the object UserHandles maps
	    	// it to is stored in the array.
	    	if(pnmbr instanceof IObjectVar)
	    	{
	    		((Object[])arr)[index] = UserHandles.getId(pnmbr.toint());
	    	}
	    	else
	    	{
	    		ret = CJAVA_INVALIDARG;
	    	}
	        break;
	    default:
	        /* invalid type */
	        ret = CJAVA_INVALIDARG;
	    }
	    
	    return ret;    
	}
	
	/**
	 * Only a non-array gets 0 (T_ARRAY_NO): every primitive array has its own test, and any
	 * reference array falls through to the Object[] test at the end.
	 */
	private static int getArrayType(Object arr) 
	{
	    int ret = 0;
	    
	    if (arr.getClass().isArray()) 
	    {
	    	if(arr instanceof boolean[])
	    	{
	    		ret = T_ARRAY_BOOLEAN;
	    	}
	    	else if(arr instanceof byte[])
	    	{
	    		ret = T_ARRAY_BYTE;
	    	}
	    	else if(arr instanceof char[])
	    	{
	    		ret = T_ARRAY_CHAR;
	    	}
	    	else if(arr instanceof short[])
	    	{
	    		ret = T_ARRAY_SHORT;
	    	}
	    	else if(arr instanceof int[])
	    	{
	    		ret = T_ARRAY_INT;
	    	}
	    	else if(arr instanceof long[])
	    	{
	    		ret = T_ARRAY_LONG;
	    	}
	    	else if(arr instanceof float[])
	    	{
	    		ret = T_ARRAY_FLOAT;
	    	}
	    	else if(arr instanceof double[])
	    	{
	    		ret = T_ARRAY_DOUBLE;
	    	}
	    	else if(arr instanceof String[])
	    	{
	    		// String[] must be tested before Object[], because a String[] is also an Object[]
	    		// and would otherwise be tagged T_ARRAY_OBJECT.
	    		ret = T_ARRAY_STRING;
	    	}
	    	else if(arr instanceof Object[])
	    	{
	    		// Every other reference array lands here, including arrays of wrappers such as
	    		// Integer[] and multi-dimensional arrays such as int[][], which are Object[] too.
	    		ret = T_ARRAY_OBJECT;
	    	}
		}
	    
	    return ret;    
	};

	/**
	 * Resets each element to the type's default (null, zero, '\0' or false) in place, keeping the
	 * length; a T_ARRAY_NO tag gives CJAVA_INVALIDARG.
	 */
	private static int clearArray(int arrtyp, Object arr) 
	{
	    int ret = 0;
	    
	    switch (arrtyp) 
	    {
	    case T_ARRAY_STRING:
	        for (int i = ((String[])arr).length - 1; i >= 0; i--) 
	        {
	        	((String[])arr)[i] = null;
	        }
	        break;
	    case T_ARRAY_INT:
	        for (int i = ((int[])arr).length - 1; i >= 0; i--) 
	        {
	        	((int[])arr)[i] = 0;
	        }
	        break;
	    case T_ARRAY_DOUBLE:
	        for (int i = ((double[])arr).length - 1; i >= 0; i--) 
	        {
	        	((double[])arr)[i] = 0.0D;
	        }
	        break;
	    case T_ARRAY_FLOAT:
	        for (int i = ((float[])arr).length - 1; i >= 0; i--) 
	        {
	        	((float[])arr)[i] = 0.0F;
	        }
	        break;
	    case T_ARRAY_CHAR:
	        for (int i = ((char[])arr).length - 1; i >= 0; i--) 
	        {
	        	((char[])arr)[i] = '\0';
	        }
	        break;
	    case T_ARRAY_BOOLEAN:
	        for (int i = ((boolean[])arr).length - 1; i >= 0; i--) 
	        {
	        	((boolean[])arr)[i] = false;
	        }
	        break;
	    case T_ARRAY_BYTE:
	        for (int i = ((byte[])arr).length - 1; i >= 0; i--) 
	        {
	        	((byte[])arr)[i] = (byte)0;
	        }
	        break;
	    case T_ARRAY_LONG:
	        for (int i = ((long[])arr).length - 1; i >= 0; i--) 
	        {
	        	((long[])arr)[i] = 0L;
	        }
	        break;
	    case T_ARRAY_SHORT:
	        for (int i = ((short[])arr).length - 1; i >= 0; i--) 
	        {
	        	((short[])arr)[i] = (short)0;
	        }
	        break;
	    case T_ARRAY_OBJECT:
	        for (int i = ((Object[])arr).length - 1; i >= 0; i--) 
	        {
	        	((Object[])arr)[i] = null;
	        }
	        break;
	    default:
	        ret = CJAVA_INVALIDARG;
	    }
	    
	    return ret;
	}
}
