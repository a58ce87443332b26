/*
 * Lets a COBOL program drive Java by reflection through one entry point. call reads an opcode from
 * the first argument and does one of these: creates objects or arrays, calls static, instance or
 * main methods, copies values between Java arrays and COBOL tables, frees handles or sets a system
 * property. It returns a status code or a new handle. Java objects reach COBOL only as integer ids
 * registered with UserHandles, which later opcodes resolve back to objects. Parameters are
 * described by a JNI-style signature such as "(ILString;)V", which ClassesAndObjects parses while
 * converting the matching COBOL arguments into Java values.
 */
package com.veltera.lib_n;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.IObjectVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

public class C$JAVA implements VelteraCall
{
	// CJAVA Opcodes...
	private static final int CJAVA_NEW = 1;
	private static final int CJAVA_DELETE = 2;
	private static final int CJAVA_CREATE = 3;
	private static final int CJAVA_DESTROY = 4;
	private static final int CJAVA_INVOKE = 7;
	private static final int CJAVA_CALL = 8;
	private static final int CJAVA_CALLNONVIRTUAL = 9;
	private static final int CJAVA_CALLSTATIC = 10;
	private static final int CJAVA_NEWARRAY = 11;
	private static final int CJAVA_DESTROYARRAY = 12;
	private static final int CJAVA_SETARRAYELEMENT = 13;
	private static final int CJAVA_GETARRAYELEMENT = 14;
	private static final int CJAVA_CLEARARRAY = 15;
	private static final int CJAVA_CONVERTARRAYTOTABLE = 16;
	private static final int CJAVA_LOGMESSAGE = 17;
	private static final int CJAVA_CREATEARRAY = 18;
	private static final int CJAVA_CONVERTTABLETOARRAY = 19;
	private static final int CJAVA_LOADCLASS = 20;
	private static final int CJAVA_DBCONNECT = 21;
	private static final int CJAVA_DBQUERY = 22;
	private static final int CJAVA_NEWREMOTEOBJECT = 23;
	private static final int CJAVA_STARTREMOTESERVER = 24;
	private static final int CJAVA_SETARRAYREGION = 25;
	private static final int CJAVA_GETARRAYREGION = 26;
	private static final int CJAVA_GETEXCEPTIONOBJECT = 27;
	private static final int CJAVA_SETSYSTEMPROPERTY = 28;
	private static final int CJAVA_CALLJAVAMAIN = 29;

	// CJAVA Array types
	private static final int CJAVA_OBJECTARRAY = 300;
	private static final int CJAVA_BOOLEANARRAY = 301;
	private static final int CJAVA_BYTEARRAY = 302;
	private static final int CJAVA_CHARARRAY = 303;
	private static final int CJAVA_SHORTARRAY = 304;
	private static final int CJAVA_INTARRAY = 305;
	private static final int CJAVA_LONGARRAY = 306;
	private static final int CJAVA_FLOATARRAY = 307;
	private static final int CJAVA_DOUBLEARRAY = 308;
	private static final int CJAVA_STRINGARRAY = 309;

	// Error codes...
	private static final int CJAVA_SUCCESS = 0;
	private static final int CJAVA_INVALIDARG = -1;
	private static final int CJAVA_INVALIDSIGNATURE = -2;
	private static final int CJAVA_CLASSNOTFOUND = -3;
	private static final int CJAVA_METHODNOTFOUND = -4;
	private static final int CJAVA_INVALIDPARAMTYPE = -5;
	private static final int CJAVA_JAVALIBNOTLOADED = -6;
	private static final int CJAVA_MEMNOTALLOC = -7;
	private static final int CJAVA_INVALIDOPCODE = -8;
	private static final int CJAVA_NOMEMORY = -9;
	private static final int CJAVA_METHODFAILED = -10;
	private static final int CJAVA_MISSINGPARAM = -11;
	private static final int CJAVA_INVALIDINDEX = -12;
	private static final int CJAVA_EXCEPTIONOCCURRED = -13;


	/**
	 * Internal element tags produced by getArrayType, separate from the 300-series codes callers
	 * pass. T_ARRAY_NO marks a non-array, and every switch on these tags sends it to
	 * CJAVA_INVALIDARG.
	 */
	private static final int T_ARRAY_NO      = 0;
	private static final int T_ARRAY_BOOLEAN = 1;
	private static final int T_ARRAY_BYTE    = 2;
	private static final int T_ARRAY_CHAR    = 3;
	private static final int T_ARRAY_SHORT   = 4;
	private static final int T_ARRAY_INT     = 5;
	private static final int T_ARRAY_LONG    = 6;
	private static final int T_ARRAY_FLOAT   = 7;
	private static final int T_ARRAY_DOUBLE  = 8;
	private static final int T_ARRAY_STRING  = 9;
	private static final int T_ARRAY_OBJECT  = 10;


	/**
	 * Adapter for callers that pass plain Objects. Every argument must be an ICobolVar or the cast
	 * throws ClassCastException. The int status or handle from the overload below is returned
	 * wrapped by Factory.getNumLiteral.
	 */
	public Object call(Object[] args)
	{
		ICobolVar []vars = new ICobolVar[args.length];
		for (int i = args.length - 1; i >= 0; i--)
			vars[i] = (ICobolVar)args[i];
		return Factory.getNumLiteral(call(vars),18, 0, false);
	}

	/**
	 * Dispatches on vars[0].toint(), with vars[1] onward as the opcode's operands. The result is
	 * either a CJAVA_ status or, for the creating opcodes, the id UserHandles.ssetId returns for
	 * the new object. Only the exceptions each case catches are mapped to codes; anything else
	 * propagates to the caller.
	 */
	public int call(ICobolVar[] vars)
	{
		int ret;
		int pos;
		// Every opcode needs at least one operand, so a lone opcode is reported as a missing
		// parameter before dispatch.
		if (vars.length <= 1)
			ret=CJAVA_MISSINGPARAM;
		else
		{
			switch (vars[0].toint())
			{
				// Layout: vars[1] is the class name, optional vars[2] the signature, and
				// constructor arguments start at vars[3]. For example, java.lang.StringBuilder
				// with "(LString;)V" and text in vars[3] looks up StringBuilder(String) and
				// registers the new instance.
				case CJAVA_NEW:
				case CJAVA_CREATE:
					try
					{
						Class cls=Class.forName(vars[1].toString().trim());
						if (vars.length > 2)
						{
							// The signature is passed untrimmed. It leaves classes null if it does
							// not start with '(' or if there are fewer operands than parameters.
							ClassesAndObjects co = new ClassesAndObjects(vars[2].toString(),vars,3);
							if (co.classes==null)
							{
								ret=CJAVA_INVALIDARG;
								break;
							}

							Constructor ctor=cls.getConstructor(co.classes);
							Object o = ctor.newInstance(co.objects);
							ret=UserHandles.ssetId(o);
						}
						else
						{
							// With no signature, the class needs a public no-argument constructor.
							Object o = cls.newInstance();
							ret=UserHandles.ssetId(o);
						}
					}
					catch (InstantiationException ee)
					{
						ret=CJAVA_EXCEPTIONOCCURRED;
					}
					catch (IllegalAccessException ee)
					{
						ret=CJAVA_EXCEPTIONOCCURRED;
					}
					catch (Exception ee)
					{
						// Every failure in this case, including a missing class or constructor or
						// a signature parse error, becomes CJAVA_EXCEPTIONOCCURRED rather than the
						// finer codes the other opcodes return.
						ret=CJAVA_EXCEPTIONOCCURRED;
					}
					break;

				case CJAVA_DELETE :
				case CJAVA_DESTROY :
				case CJAVA_DESTROYARRAY :
					{
						// vars[1] is the handle. Freeing is attempted only while it still resolves
						// to an object; otherwise CJAVA_INVALIDARG is returned. Arrays and objects
						// share this path.
						int handle=vars[1].toint();
						Object o=UserHandles.getId(handle);
						if (o!=null)
						{
							UserHandles.free(handle);
							ret=CJAVA_SUCCESS;
						}
						else
						{
							ret=CJAVA_INVALIDARG;
						}
					}
					break;

				case CJAVA_INVOKE:
				case CJAVA_CALLSTATIC:
					// Layout: vars[1] class, vars[2] method name, vars[3] signature, arguments
					// from vars[4], and an optional result variable right after the last argument.
					// With "(II)I" and seven vars, vars[4] and vars[5] are the arguments and
					// vars[6] receives the result.
					if (vars.length > 3)
					{
						try
						{
							Class cls=Class.forName(vars[1].toString().trim());
							ClassesAndObjects co = new ClassesAndObjects(vars[3].toString(),vars,4);
							if (co.classes==null)
							{
								ret=CJAVA_INVALIDARG;
								break;
							}

							Method mtd=cls.getMethod(vars[2].toString().trim(),co.classes);
							// The receiver is null, so only a static method can be invoked this
							// way.
							Object o = mtd.invoke(null,co.objects);
							pos=4+co.classes.length;
							if (vars.length > pos)
							{
								if (o != null)
								{
									int err=getFromObject(vars[pos],o);
									ret=err;
								}
								else
								{
									// A null or void result calls initialize on the result
									// variable rather than leaving its old value in place.
									vars[pos].initialize(null,null,true);
									ret=CJAVA_SUCCESS;
								}
							}
							else
							{
								ret=CJAVA_SUCCESS;
							}
						}
						catch (ClassNotFoundException ee)
						{
							// Also raised by the signature parser when a type letter or L name is
							// not recognised.
							ret=CJAVA_CLASSNOTFOUND;
						}
						catch (NoSuchMethodException ee)
						{
							ret=CJAVA_METHODNOTFOUND;
						}
						catch (IllegalAccessException ee)
						{
							ret=CJAVA_METHODFAILED;
						}
						catch (InvocationTargetException ee)
						{
							ret=CJAVA_METHODFAILED;
						}
						catch (IllegalArgumentException ee)
						{
							ret=CJAVA_INVALIDARG;
						}
					}
					else
					{
						ret=CJAVA_INVALIDARG;
					}
					break;

				case CJAVA_CALL:
				case CJAVA_CALLNONVIRTUAL:
					{
						Object o;
						// Layout: vars[1] a numeric handle to the target object, vars[3] method
						// name, vars[4] signature, arguments from vars[5], and an optional result
						// after them. A non-numeric vars[1] or an unknown handle gives
						// CJAVA_INVALIDARG. CALLNONVIRTUAL takes this same path, so Method.invoke
						// dispatches virtually on the object's runtime class.
						if ( (vars.length>4) &&
							  (vars[1] instanceof INumericVar) &&
							  (o=UserHandles.getId(((INumericVar)vars[1]).toint()))!=null )
						{
							try
							{
								Class cls=o.getClass();
								ClassesAndObjects co = new ClassesAndObjects(vars[4].toString(),vars,5);
								if (co.classes==null)
								{
									ret=CJAVA_INVALIDARG;
									break;
								}
								// getMethod searches the object's runtime class for a public
								// method, inherited ones included.
								Method mtd=cls.getMethod(vars[3].toString().trim(),co.classes);
								// o is reused for the return value, which reaches the result
								// variable through getFromObject.
								o = mtd.invoke(o,co.objects);
								pos=5+co.classes.length;
								if (vars.length > pos)
								{
									if (o != null)
									{
										int err=getFromObject(vars[pos],o);
										ret=err;
									}
									else
									{
										vars[pos].initialize(null,null,true);
										ret=CJAVA_SUCCESS;
									}
								}
								else
								{
									ret=CJAVA_SUCCESS;
								}
							}
							catch (ClassNotFoundException ee)
							{
								ret=CJAVA_CLASSNOTFOUND;
							}
							catch (NoSuchMethodException ee)
							{
								ret=CJAVA_METHODNOTFOUND;
							}
							catch (IllegalAccessException ee)
							{
								ret=CJAVA_METHODFAILED;
							}
							catch (InvocationTargetException ee)
							{
								ret=CJAVA_METHODFAILED;
							}
							catch (IllegalArgumentException ee)
							{
								ret=CJAVA_INVALIDARG;
							}
						}
						else
						{
							ret=CJAVA_INVALIDARG;
						}
					}
					break;

				case CJAVA_NEWARRAY:
				case CJAVA_CREATEARRAY:
					// vars[1] holds one of the 300-series array codes and vars[2] the length. The
					// new array starts zeroed, false or null, and its handle is returned.
					if (vars.length > 2)
					{
						Object o;
						int num=vars[2].toint();
						switch (vars[1].toint())
						{
							case CJAVA_BOOLEANARRAY:
								o=new boolean[num];
								break;
							case CJAVA_BYTEARRAY:
								o=new byte[num];
								break;
							case CJAVA_CHARARRAY:
								o=new char[num];
								break;
							case CJAVA_SHORTARRAY:
								o=new short[num];
								break;
							case CJAVA_INTARRAY:
								o=new int[num];
								break;
							case CJAVA_LONGARRAY:
								o=new long[num];
								break;
							case CJAVA_FLOATARRAY:
								o=new float[num];
								break;
							case CJAVA_DOUBLEARRAY:
								o=new double[num];
								break;
							case CJAVA_STRINGARRAY:
								o=new String[num];
								break;
							case CJAVA_OBJECTARRAY:
								o=new Object[num];
								break;
							default:
								// Null marks an unknown type code; it becomes CJAVA_INVALIDARG
								// below.
								o=null;
								break;
						}
						if (o!=null)
						{
							ret=UserHandles.ssetId(o);
						}
						else
						{
							ret=CJAVA_INVALIDARG;
						}
					}
					else
					{
						ret=CJAVA_MISSINGPARAM;
					}
					break;

				case CJAVA_SETARRAYELEMENT:
					// vars[1] yields the array through the numeric variable's own getId, vars[2]
					// is a 1-based index and vars[3] the value. Index 1 writes element 0, while 0
					// or a negative index is rejected.
					if ((vars.length > 3) && (vars[1] instanceof INumericVar) )
					{
						int type;
						Object o = ((INumericVar)vars[1]).getId();
						int ind=vars[2].toint()-1;
						if ( o != null && ind >=0 )
						{
							// A non-array object gets T_ARRAY_NO, which setArrayElem reports as
							// CJAVA_INVALIDARG.
							type = getArrayType(o);
							ret =setArrayElem(type,vars[3],o,ind);
						}
						else
						{
							ret=CJAVA_INVALIDARG;
						}
					}
					else
					{
						ret=CJAVA_MISSINGPARAM;
					}
					break;
					
				case CJAVA_GETARRAYELEMENT:
					if ((vars.length > 3) && (vars[1] instanceof INumericVar) )
					{
						int type;
						Object o = ((INumericVar)vars[1]).getId();
						int ind=vars[2].toint()-1;
						if ( o != null && ind >=0 )
						{
							type = getArrayType(o);
							// Stores element ind into vars[3], converted according to the array's
							// element type.
							ret = getArrayElem(type,vars[3],o,ind);
						}
						else
						{
							ret=CJAVA_INVALIDARG;
						}
					}
					else
					{
						ret=CJAVA_MISSINGPARAM;
					}
					break;

				case CJAVA_CLEARARRAY:
					// Only vars[1] is read, and the length check at the top already guarantees it
					// exists.
					if ( (vars[1] instanceof INumericVar) )
					{
						Object o = ((INumericVar)vars[1]).getId();
						if (o != null)
						{
							int type = getArrayType(o);
							ret=clearArray(type,o);
						}
						else
						{
							ret=CJAVA_INVALIDARG;
						}
					}
					else
					{
						ret=CJAVA_INVALIDARG;
					}
					break;

				case CJAVA_CONVERTARRAYTOTABLE:
					// Copies array elements into a COBOL table. vars[1] is the array handle,
					// vars[2] the count, and vars[3] the first array index, used as is and so
					// 0-based, unlike the 1-based index of GETARRAYELEMENT. vars[4] is the table
					// item where copying starts.
					if ((vars.length > 4) && (vars[1] instanceof INumericVar) )
					{
						int type;
						Object o = UserHandles.getId(((INumericVar)vars[1]).toint());
						int len=vars[2].toint();
						int start1=vars[3].toint();
						int[] dims=vars[4].getDimensions();
						int curroff=vars[4].getOffset();
						// Only one-dimensional tables are accepted; dims describes the table that
						// vars[4] belongs to.
						if (dims.length==1)
						{
							int dim=dims[dims.length-1];
							// dim is the occurrence count. The loop finds which occurrence vars[4]
							// is by comparing offsets: if it is occurrence 3 of a 10-occurrence
							// table, start2 ends at 3. If nothing matches, start2 ends at dim+1.
							int start2=1;
							// find the table occurrence the passed item starts at
							while ((start2<=dim) && (vars[4].intIAt(start2).getOffset()!=curroff))
								start2++;
							type = getArrayType(o);
							ret=CJAVA_SUCCESS;
							int st2=start2;
							int st1=start1;
							// Copies pairwise and stops at the first element that fails. With len
							// 4 and start1 0, elements 0 to 3 go to occurrences 3 to 6.
							for(int i=0;(i<len)&&(ret==CJAVA_SUCCESS);i++)
								ret=getArrayElem(type,vars[4].intIAt(st2++),o,st1++);
						}
						else
						{
							ret=CJAVA_INVALIDARG;
						}
					}
					else
					{
						ret=CJAVA_MISSINGPARAM;
					}
					break;

				case CJAVA_CONVERTTABLETOARRAY:
					// Mirror of CONVERTARRAYTOTABLE. Here the table is vars[1] and the array
					// handle vars[4], and values flow from the table occurrences into the array
					// starting at index vars[3].
					if ((vars.length > 4) && (vars[4] instanceof INumericVar) )
					{
						int type;
						Object o = UserHandles.getId(((INumericVar)vars[4]).toint());
						int len=vars[2].toint();
						int start1=vars[3].toint();
						int[] dims=vars[1].getDimensions();
						int curroff=vars[1].getOffset();
						if (dims.length==1)
						{
							int dim=dims[dims.length-1];
							int start2=1;
							// find the table occurrence the passed item starts at
							while ((start2<=dim) && (vars[1].intIAt(start2).getOffset()!=curroff))
								start2++;
							type = getArrayType(o);
							ret=CJAVA_SUCCESS;
							int st2=start2;
							int st1=start1;
							for(int i=0;(i<len)&&(ret==CJAVA_SUCCESS);i++)
								ret=setArrayElem(type,vars[1].intIAt(st2++),o,st1++);
						}
						else
						{
							ret=CJAVA_INVALIDARG;
						}
					}
					else
					{
						ret=CJAVA_MISSINGPARAM;
					}
					break;

				case CJAVA_SETSYSTEMPROPERTY:
					// Both the name and the value are trimmed, so padding spaces around either are
					// dropped.
					if (vars.length>2)
					{
						System.setProperty(vars[1].toString().trim(),vars[2].toString().trim());
						ret=CJAVA_SUCCESS;
					}
					else
					{
						ret=CJAVA_INVALIDARG;
					}
					break;
 
				case CJAVA_CALLJAVAMAIN:
				{
					try
					{
						Class cls=Class.forName(vars[1].toString().trim());
						// Every var after the class name becomes one untrimmed String argument;
						// with four vars, params holds two strings.
						String params[]=new String[vars.length-2];
						int x=0;
						for(int i=2;i<vars.length;i++)
						{
							params[x]=vars[i].toString();
							x++;
						}
						Method mtd=cls.getMethod("main",new Class[] {String[].class});
						// params is wrapped in an Object[] so invoke passes it as the single
						// String[] parameter rather than spreading it as varargs. Whatever main
						// returns is ignored.
						mtd.invoke(null,new Object[]{params});
						ret=CJAVA_SUCCESS;
					}
					catch (ClassNotFoundException ee)
					{
						ret=CJAVA_CLASSNOTFOUND;
					}
					catch (NoSuchMethodException ee)
					{
						ret=CJAVA_METHODNOTFOUND;
					}
					catch (IllegalAccessException ee)
					{
						ret=CJAVA_METHODFAILED;
					}
					catch (InvocationTargetException ee)
					{
						ret=CJAVA_METHODFAILED;
					}
					catch (IllegalArgumentException ee)
					{
						ret=CJAVA_INVALIDARG;
					}
					break;
				}
				// Opcodes with no case, such as CJAVA_LOGMESSAGE and 20 through 27, end here.
				default :
					ret=CJAVA_INVALIDARG;
			}
		}

		return ret;
	}

	/**
	 * Parses a signature and at the same time converts the COBOL arguments into Java values:
	 * classes[i] is a parameter type and objects[i] the value passed for it. Null classes means
	 * the signature could not be used.
	 */
	private static class ClassesAndObjects
	{
		final Class[] classes;
		final Object[] objects;
		final Class returnClass;
		ClassesAndObjects(String signature,ICobolVar[] vars ,int varidx) throws ClassNotFoundException
		{
			if (signature.charAt(0)=='(')
			{
				int strlen=signature.length();
				// ind is a one-element array so getJNIClass can advance the shared cursor. cls and
				// recv are sized by string length because every parameter uses at least one
				// character.
				int[] ind=new int[] {1}; 
				int count=0;
				Class []cls=new Class[strlen];
				Object []recv=new Object[strlen];
				while (ind[0]<strlen)
				{
					// IndexOutOfBoundsException here means fewer operands than parameters, or a
					// signature that ends inside a type. All fields become null, so the caller
					// returns CJAVA_INVALIDARG.
					try
					{
						cls[count]=getJNIClass(signature,ind,vars,varidx+count,recv,count);
					}
					catch(IndexOutOfBoundsException e)
					{
						classes=null;
						objects=null;
						returnClass=null;
						return;
					}
					// getJNIClass returns null only at ')', which ends the parameter list.
					if (cls[count]==null) 
						break;
					count++;
				}
				// The ')' case already moved the cursor past it, so this reads the return type.
				// vars is null, so no value is converted.
				this.returnClass=getJNIClass(signature,ind,null,0,null,0);
				this.classes=new Class[count];
				this.objects=new Object[count];
				for(int i=0;i<count;i++)
				{
					this.classes[i] = cls[i];
					this.objects[i] = recv[i];
				}
			}
			else 
			{
				classes=null;
				objects=null;
				returnClass=null;
			}
		}
		/**
		 * Follows first children downward and returns the deepest one reached, or null when v has
		 * no children. Array parameters read their elements from this item's occurrences.
		 */
		private static final ICobolVar getChild(ICobolVar v)
		{
			Enumeration enumeration = v.getChildren();
			if (enumeration.hasMoreElements())
			{
				ICobolVar first = (ICobolVar)enumeration.nextElement();
				ICobolVar ivar = getChild(first);
				if (ivar!=null)
					return ivar;
				else
					return first;
			}
			else
			{
				return null;
			}
		}
		
		/**
		 * Reads one type at idx[0], advances idx past it and returns its class; a leading '['
		 * makes it an array of that type. When vars is given, it also converts vars[varidx] into
		 * recv[recvidx].
		 */
		private static final Class getJNIClass(String max,int[]idx,ICobolVar[] vars,
		  							final int varidx,Object[] recv,final int recvidx) throws ClassNotFoundException
		{
			Class ret=null;
		
			char currChar;
			boolean inarray=false;
		
			currChar=max.charAt(idx[0]);
			if (currChar == '[')
			{
				currChar=max.charAt(++idx[0]);
				inarray=true;
			}
			switch ( currChar )
			{
				case 'B':
					if (inarray)
					{
						ret = byte[].class;
						if (vars!=null)
						{
							// A numeric operand is taken as a handle to an existing byte[]. If it
							// resolves to anything else, recv stays null and null is passed. The
							// other array types below follow the same pattern.
							if (vars[varidx] instanceof INumericVar)
							{
								Object o=((INumericVar)vars[varidx]).getId();
								if (o instanceof byte[]) 
									recv[recvidx]=(byte[])o;
							}
							else
							{
								// Otherwise the elements are copied from occurrences 1 to dim of
								// the leaf that getChild finds. A missing child or missing
								// dimensions leaves the value null.
								ICobolVar ivar=getChild(vars[varidx]);
								int []dims;
								if (ivar!=null && (dims=ivar.getDimensions())!=null)
								{
									int dim=dims[dims.length-1];
									byte[] by=new byte[dim];
									recv[recvidx]=by;
									for(int i=0;i<dim;i++)
										by[i]=ivar.intIAt(i+1).tobyte();
								}
							}
						}
					}
					else
					{
						// Scalars are boxed so they fit the Object[] that invoke takes; reflection
						// unboxes them for the primitive parameter.
						ret = java.lang.Byte.TYPE;
						if (vars!=null)
							recv[recvidx]=new java.lang.Byte(vars[varidx].tobyte());
					}
					idx[0]++;
					break;
		
				case 'C':
					if (inarray)
					{
						ret = char[].class;
						if (vars!=null)
						{
							if (vars[varidx] instanceof INumericVar)
							{
								Object o=((INumericVar)vars[varidx]).getId();
								if (o instanceof char[]) 
									recv[recvidx]=(char[])o;
							}
							else
							{
								ICobolVar ivar=getChild(vars[varidx]);
								int []dims;
								if (ivar!=null && (dims=ivar.getDimensions())!=null)
								{
									int dim=dims[dims.length-1];
									char[] ch=new char[dim];
									recv[recvidx]=ch;
									for(int i=0;i<dim;i++)
										ch[i]=ivar.intIAt(i+1).tochar();
								}
							}
						}
					}
					else
					{
						ret = java.lang.Character.TYPE;
						if (vars!=null)
							recv[recvidx]=new java.lang.Character(vars[varidx].tochar());
					}
					idx[0]++;
					break;
		
				case 'S':
					if(inarray)
					{
						ret = short[].class;
						if (vars!=null)
						{
							if (vars[varidx] instanceof INumericVar)
							{
								Object o=((INumericVar)vars[varidx]).getId();
								if (o instanceof short[]) 
									recv[recvidx]=(short[])o;
							}
							else
							{
								ICobolVar ivar=getChild(vars[varidx]);
								int []dims;
								if (ivar!=null && (dims=ivar.getDimensions())!=null)
								{
									int dim=dims[dims.length-1];
									short[] sh=new short[dim];
									recv[recvidx]=sh;
									for(int i=0;i<dim;i++)
										sh[i]=ivar.intIAt(i+1).toshort();
								}
							}
						}
					}
					else
					{
						ret = java.lang.Short.TYPE;
						if (vars!=null)
							recv[recvidx]=new java.lang.Short(vars[varidx].toshort());
					}
					idx[0]++;
					break;
		
				case 'I':
					if (inarray)
					{
						ret = int[].class;
						if (vars!=null)
						{
							if (vars[varidx] instanceof INumericVar)
							{
								Object o=((INumericVar)vars[varidx]).getId();
								if (o instanceof int[]) 
									recv[recvidx]=(int[])o;
							}
							else
							{
								ICobolVar ivar=getChild(vars[varidx]);
								int []dims;
								if (ivar!=null && (dims=ivar.getDimensions())!=null)
								{
									int dim=dims[dims.length-1];
									int[] ii=new int[dim];
									recv[recvidx]=ii;
									for(int i=0;i<dim;i++)
										ii[i]=ivar.intIAt(i+1).toint();
								}
							}
						}
					}
					else
					{
						 ret = java.lang.Integer.TYPE;
						if (vars!=null)
							recv[recvidx]=new java.lang.Integer(vars[varidx].toint());
					}
					idx[0]++;
					break;
		
				case 'J':
					if (inarray)
					{
						ret = long[].class;
						if (vars!=null)
						{
							if (vars[varidx] instanceof INumericVar)
							{
								Object o=((INumericVar)vars[varidx]).getId();
								if (o instanceof long[]) 
									recv[recvidx]=(long[])o;
							}
							else
							{
								ICobolVar ivar=getChild(vars[varidx]);
								int []dims;
								if (ivar!=null && (dims=ivar.getDimensions())!=null)
								{
									int dim=dims[dims.length-1];
									long[] lo=new long[dim];
									recv[recvidx]=lo;
									for(int i=0;i<dim;i++)
										lo[i]=ivar.intIAt(i+1).tolong();
								}
							}
						}
					}
					else
					{
						ret=java.lang.Long.TYPE;
						if (vars!=null)
							recv[recvidx]=new java.lang.Long(vars[varidx].tolong());
					}
					idx[0]++;
					break;
					
				case 'F':
					if(inarray)
					{
						ret = float[].class;
						if (vars!=null)
						{
							if (vars[varidx] instanceof INumericVar)
							{
								Object o=((INumericVar)vars[varidx]).getId();
								if (o instanceof float[]) 
									recv[recvidx]=(float[])o;
							}
							else
							{
								ICobolVar ivar=getChild(vars[varidx]);
								int []dims;
								if (ivar!=null && (dims=ivar.getDimensions())!=null)
								{
									int dim=dims[dims.length-1];
									float[] fl=new float[dim];
									recv[recvidx]=fl;
									for(int i=0;i<dim;i++)
										fl[i]=ivar.intIAt(i+1).tofloat();
								}
							}
						}
					}
					else
					{
						ret = java.lang.Float.TYPE;
						if (vars!=null)
							recv[recvidx]=new java.lang.Float(vars[varidx].tofloat());
					}
					idx[0]++;
					break;
		
				case 'D':
					if (inarray)
					{
						ret = double[].class;
						if (vars!=null)
						{
							if (vars[varidx] instanceof INumericVar)
							{
								Object o=((INumericVar)vars[varidx]).getId();
								if (o instanceof double[]) 
									recv[recvidx]=(double[])o;
							}
							else
							{
								ICobolVar ivar=getChild(vars[varidx]);
								int []dims;
								if (ivar!=null && (dims=ivar.getDimensions())!=null)
								{
									int dim=dims[dims.length-1];
									double[] doubl=new double[dim];
									recv[recvidx]=doubl;
									for(int i=0;i<dim;i++)
										doubl[i]=ivar.intIAt(i+1).todouble();
								}
							}
						}
					}
					else
					{
						ret = java.lang.Double.TYPE;
						if (vars!=null)
							recv[recvidx]=new java.lang.Double(vars[varidx].todouble());
					}
					idx[0]++;
					break;
		
				case 'Z':
					if (inarray)
					{
						ret = boolean[].class;
						if (vars!=null)
						{
							if (vars[varidx] instanceof INumericVar)
							{
								Object o=((INumericVar)vars[varidx]).getId();
								if (o instanceof boolean[]) 
									recv[recvidx]=(boolean[])o;
							}
							else
							{
								ICobolVar ivar=getChild(vars[varidx]);
								int []dims;
								if (ivar!=null && (dims=ivar.getDimensions())!=null)
								{
									int dim=dims[dims.length-1];
									boolean[] boo=new boolean[dim];
									recv[recvidx]=boo;
									for(int i=0;i<dim;i++)
										boo[i]=ivar.intIAt(i+1).toboolean();
								}
							}
						}
					}
					else
					{
						ret = java.lang.Boolean.TYPE;
						if (vars!=null)
							recv[recvidx]=new java.lang.Boolean(vars[varidx].toboolean());
					}
					idx[0]++;
					break;
		
				// V carries no value; it only makes sense as the return type.
				case 'V':
					ret = java.lang.Void.TYPE;
					idx[0]++;
					break;
		
				// Two forms are handled. The shorthand LString; maps straight to String; any other
				// L name is loaded with '/' turned into '.'.
				case 'L':
					int semicolonpos = max.indexOf(';', idx[0]);
					if ( semicolonpos > 0 )
					{
						// The comparison covers the text from 'L' up to ';', so "LString;" matches
						// but "Ljava/lang/String;" takes the general path below.
						if ("LString".equals(max.substring(idx[0],semicolonpos)))
						{
							if (inarray)
							{
								ret = String[].class;
								if (vars!=null)
								{
									if (vars[varidx] instanceof INumericVar)
									{
										Object o=((INumericVar)vars[varidx]).getId();
										if (o instanceof String[]) 
											recv[recvidx]=(String[])o;
									}
									else
									{
										ICobolVar ivar=getChild(vars[varidx]);
										int []dims;
										if (ivar!=null && (dims=ivar.getDimensions())!=null)
										{
											int dim=dims[dims.length-1];
											String[] strs=new String[dim];
											recv[recvidx]=strs;
											for(int i=0;i<dim;i++)
												strs[i]=ivar.intIAt(i+1).toString();
										}
									}
								}
							}
							else
							{
		  						ret = java.lang.String.class;
								if (vars!=null)
									recv[recvidx]=vars[varidx].toString();
							}
						}
						else
						{
							String clname;
							// For arrays, the cursor steps back onto '[' so the name keeps array
							// form. "[Ljava/lang/Object;" becomes "[Ljava.lang.Object;", which
							// Class.forName resolves to Object[]. For a single object, the leading
							// 'L' is skipped instead.
							if (inarray)
							{
								idx[0]--;
								clname=max.substring(idx[0],semicolonpos+1);
							}
							else
							{
								idx[0]++;
								clname=max.substring(idx[0],semicolonpos);
							}
						
							ret=Class.forName(clname.replace('/','.'));
						
							if (inarray)
							{
								if (vars!=null)
								{
									if (vars[varidx] instanceof INumericVar)
									{
										Object o=((INumericVar)vars[varidx]).getId();
										if (o instanceof java.lang.Object[]) 
											recv[recvidx]=(Object[])o;
									}
									else
									{
										ICobolVar ivar=getChild(vars[varidx]);
										int []dims;
										// An object array built from a table needs numeric
										// occurrences; each one is read as a handle and resolved
										// through UserHandles.
										if (ivar!=null && ivar instanceof INumericVar && 
											(dims=ivar.getDimensions())!=null)
										{
											int dim=dims[dims.length-1];
											java.lang.Object[] objs=new java.lang.Object[dim];
											recv[recvidx]=objs;
											for(int i=0;i<dim;i++)
												objs[i]=UserHandles.getId(ivar.intIAt(i+1).toint());
										}
									}
								}
							}
							else
							{
								if (vars!=null)
								{
									// A full java/lang/String name loads String.class, so that
									// parameter still receives text rather than a handle. Other
									// objects need a numeric operand holding a handle, or the
									// value stays null.
									if (ret==String.class)
										recv[recvidx]=vars[varidx].toString();
									else if (vars[varidx] instanceof INumericVar)
										recv[recvidx]=UserHandles.getId(vars[varidx].toint());
								}
							}
						}
						// For every L form, the cursor moves past the ';'.
						idx[0]=semicolonpos;
						idx[0]++;
						
					}
					else
						throw new ClassNotFoundException(max.substring(idx[0]));
					break;
		
				case ')':
					ret =  null;
					idx[0]++;
					break;
		
				// An unknown letter aborts parsing. The exception reaches call, where it maps to
				// CJAVA_CLASSNOTFOUND, or to CJAVA_EXCEPTIONOCCURRED for NEW and CREATE.
				default :
					throw new ClassNotFoundException(max.substring(idx[0]));
			}
			return ret;
		}
	}
	/**
	 * Type-only version of the parser in ClassesAndObjects: same letters and cursor movement, but
	 * it converts no values, and at ')' it leaves the cursor on the ')'.
	 */
	private static final Class getJNIClass(String max,int[]idx) throws ClassNotFoundException
	{
		Class ret=null;

		char currChar;
		boolean inarray=false;

		currChar=max.charAt(idx[0]);
		if (currChar == '[')
		{
			currChar=max.charAt(++idx[0]);
			inarray=true;
		}
		switch ( currChar )
		{
			case 'B':
				if (inarray)
					ret = byte[].class;
				else
					ret = java.lang.Byte.TYPE;
				idx[0]++;
				break;

			case 'C':
				if (inarray)
					ret = char[].class;
				else
					ret = java.lang.Character.TYPE;
				idx[0]++;
				break;

			case 'S':
				if(inarray)
					ret = short[].class;
				else
					ret = java.lang.Short.TYPE;
				idx[0]++;
				break;

			case 'I':
				if (inarray)
					ret = int[].class;
				else
					 ret = java.lang.Integer.TYPE;
				idx[0]++;
				break;

			case 'J':
				if (inarray)
					ret = long[].class;
				else
					ret=java.lang.Long.TYPE;
				idx[0]++;
				break;
				
			case 'F':
				if(inarray)
					ret = float[].class;
				else
					ret = java.lang.Float.TYPE;
				idx[0]++;
				break;

			case 'D':
				if (inarray)
					ret = double[].class;
				else
					ret = java.lang.Double.TYPE;
				idx[0]++;
				break;

			case 'Z':
				if (inarray)
					ret = boolean[].class;
				else
					ret = java.lang.Boolean.TYPE;
				idx[0]++;
				break;

			case 'V':
				ret = java.lang.Void.TYPE;
				idx[0]++;
				break;

			case 'L':
				int semicolonpos = max.indexOf(';', idx[0]);
				if ( semicolonpos > 0 )
				{
					if ("LString".equals(max.substring(idx[0],semicolonpos)))
					{
						if (inarray)
							ret = String[].class;
						else
	  						ret = java.lang.String.class;
					}
					else
					{
						String clname;
						if (inarray)
						{
							idx[0]--;
							clname=max.substring(idx[0],semicolonpos+1);
						}
						else
						{
							idx[0]++;
							clname=max.substring(idx[0],semicolonpos);
						}
					
						ret=Class.forName(clname.replace('/','.'));
					}
					idx[0]=semicolonpos;
					idx[0]++;
				}
				else
					throw new ClassNotFoundException(max.substring(idx[0]));
				break;

			case ')':
				ret =  null;
				break;

			default :
				throw new ClassNotFoundException(max.substring(idx[0]));
		}
		return ret;
	}


	/**
	 * Returns a signature's parameter classes, or null if the signature does not start with '('.
	 * It stops at the first ')' and never reads the return type, so "(IJ)V" yields int and long.
	 */
	private static final Class[] getArgs(String max) throws ClassNotFoundException
	{
		if (max.charAt(0)=='(')
		{
			int strlen=max.length();
			int []ind=new int[] {1};
			int count=0;
			Class []ret=new Class[strlen];
			while (ind[0]<strlen)
			{
				ret[count]=getJNIClass(max,ind);
				if (ret[count]==null) break;
				count++;
			}
			Class []finalret=new Class[count];
			for(int i=0;i<count;i++)
				finalret[i] = ret[i];
			return finalret;
		}
		else return null;
	}

	/**
	 * Writes a method result into v. Boxed primitives and strings are set directly. Arrays and
	 * other objects are registered with UserHandles.ssetId and their id is written, which needs a
	 * numeric v. result must not be null; the callers handle null themselves.
	 */
	private static int getFromObject(ICobolVar v, Object result)
	{
		int ret=CJAVA_SUCCESS;
		if (result.getClass().isArray())
		{
			if (v instanceof INumericVar)
			{
				int id=UserHandles.ssetId(result);
				v.set(id);
			}
			else
			{
				ret=CJAVA_INVALIDARG;
			}
		}
		else
		{
			if (result instanceof Boolean)
				v.set(((Boolean)result).booleanValue());
			else if (result instanceof Byte)
				v.set(((Byte)result).byteValue());
			else if (result instanceof java.lang.Character)
				v.set(((java.lang.Character)result).charValue());
			else if (result instanceof Short)
				v.set(((Short)result).shortValue());
			else if (result instanceof Integer)
				v.set(((Integer)result).intValue());
			else if (result instanceof Long)
				v.set(((Long)result).longValue());
			else if (result instanceof Float)
				v.set(((Float)result).floatValue());
			else if (result instanceof java.lang.Double)
				v.set(((java.lang.Double)result).doubleValue());
			else if (result instanceof String)
				v.set((String)result);
			else if (v instanceof INumericVar)
			{
				int id=UserHandles.ssetId(result);
				v.set(id);
			}
			else
			{
				ret=CJAVA_INVALIDARG;
			}
		}
		return ret;
	}

	/**
	 * Copies element ind of ar into v, choosing the conversion by the tag from getArrayType. An
	 * Object element becomes a new handle and needs an IObjectVar. An out-of-range ind throws
	 * ArrayIndexOutOfBoundsException from the array access.
	 */
	private static int getArrayElem(int type, ICobolVar v, Object ar,int ind)
	{
		int ret=CJAVA_SUCCESS;
		switch (type)
		{
			case T_ARRAY_BOOLEAN:
				v.set(((boolean[])ar)[ind]);
				break;

			case T_ARRAY_BYTE:
				v.set(((byte[])ar)[ind]);
				break;

			case T_ARRAY_CHAR:
				v.set(((char[])ar)[ind]);
				break;

			case T_ARRAY_SHORT:
				v.set(((short[])ar)[ind]);
				break;

			case T_ARRAY_INT:
				v.set(((int[])ar)[ind]);
				break;

			case T_ARRAY_LONG:
				v.set(((long[])ar)[ind]);
				break;

			case T_ARRAY_FLOAT:
				v.set(((float[])ar)[ind]);
				break;

			case T_ARRAY_DOUBLE:
				v.set(((double[])ar)[ind]);
				break;

			case T_ARRAY_STRING:
				v.set(((String[])ar)[ind]);
				break;

			case T_ARRAY_OBJECT:
				if (v instanceof IObjectVar)
				{
					int id=UserHandles.ssetId(((Object[])ar)[ind]);
					v.set(id);
				}
				else
				{
					ret=CJAVA_INVALIDARG;
				}
				break;

			default:
				ret = CJAVA_INVALIDARG;
		}
		return ret;
	}

	/**
	 * Inverse of getArrayElem: converts v according to the element type and writes it at ind. For
	 * Object arrays, v is read as a handle and resolved through UserHandles.getId.
	 */
	private static int setArrayElem(int type, ICobolVar v, Object ar,int ind)
	{
		int ret=CJAVA_SUCCESS;
		switch (type)
		{
			case T_ARRAY_BOOLEAN:
				((boolean[])ar)[ind] = v.toboolean();
				break;

			case T_ARRAY_BYTE:
				((byte[])ar)[ind] = v.tobyte();
				break;

			case T_ARRAY_CHAR:
				((char[])ar)[ind] = v.tochar();
				break;

			case T_ARRAY_SHORT:
				((short[])ar)[ind] = v.toshort();
				break;

			case T_ARRAY_INT:
				((int[])ar)[ind] = v.toint();
				break;

			case T_ARRAY_LONG:
				((long[])ar)[ind] = v.tolong();
				break;

			case T_ARRAY_FLOAT:
				((float[])ar)[ind] = v.tofloat();
				break;

			case T_ARRAY_DOUBLE:
				((double[])ar)[ind] = v.todouble();
				break;

			case T_ARRAY_STRING:
				((String[])ar)[ind] = v.toString();
				break;

			case T_ARRAY_OBJECT:
				if (v instanceof IObjectVar)
				{
					((Object[])ar)[ind] = UserHandles.getId(v.toint());
				}
				else
				{
					ret=CJAVA_INVALIDARG;
				}
				break;

			default:
				ret = CJAVA_INVALIDARG;
		}
		return ret;
	}

	/**
	 * Maps an array object to a T_ARRAY_ tag. String[] is tested before Object[] because a
	 * String[] is also an Object[]. Any other reference array, nested arrays included, falls to
	 * T_ARRAY_OBJECT.
	 */
	private static int getArrayType(Object obj)
	{
		if (obj.getClass().isArray())
		{
			if (obj instanceof boolean[]) return T_ARRAY_BOOLEAN;
			else if (obj instanceof byte[]) return T_ARRAY_BYTE;
			else if (obj instanceof char[]) return T_ARRAY_CHAR;
			else if (obj instanceof short[]) return T_ARRAY_SHORT;
			else if (obj instanceof int[]) return T_ARRAY_INT;
			else if (obj instanceof long[]) return T_ARRAY_LONG;
			else if (obj instanceof float[]) return T_ARRAY_FLOAT;
			else if (obj instanceof double[]) return T_ARRAY_DOUBLE;
			else if (obj instanceof String[]) return T_ARRAY_STRING;
			else if (obj instanceof Object[]) return T_ARRAY_OBJECT;

		}
		return T_ARRAY_NO;
	}

	/**
	 * Resets every element to its default of zero, false or null and keeps the array length. A tag
	 * with no case returns CJAVA_INVALIDARG.
	 */
	private static int clearArray(int type, Object obj)
	{
		int ret=CJAVA_SUCCESS;
		int i;
		switch (type)
		{
			case T_ARRAY_BOOLEAN:
				for(i=((boolean[])obj).length-1;i>=0;i--)
					((boolean[])obj)[i]=false;
				break;

			case T_ARRAY_BYTE:
				for(i=((byte[])obj).length-1;i>=0;i--)
					((byte[])obj)[i]=0;
				break;

			case T_ARRAY_CHAR:
				for(i=((char[])obj).length-1;i>=0;i--)
					((char[])obj)[i]=0;
				break;

			case T_ARRAY_SHORT:
				for(i=((short[])obj).length-1;i>=0;i--)
					((short[])obj)[i]=0;
				break;

			case T_ARRAY_INT:
				for(i=((int[])obj).length-1;i>=0;i--)
					((int[])obj)[i]=0;
				break;

			case T_ARRAY_LONG:
				for(i=((long[])obj).length-1;i>=0;i--)
					((long[])obj)[i]=0;
				break;

			case T_ARRAY_FLOAT:
				for(i=((float[])obj).length-1;i>=0;i--)
					((float[])obj)[i]=0;
				break;

			case T_ARRAY_DOUBLE:
				for(i=((double[])obj).length-1;i>=0;i--)
					((double[])obj)[i]=0;
				break;

			case T_ARRAY_STRING:
				for(i=((String[])obj).length-1;i>=0;i--)
					((String[])obj)[i]=null;
				break;

			case T_ARRAY_OBJECT:
				for(i=((Object[])obj).length-1;i>=0;i--)
					((Object[])obj)[i]=null;
				break;

			default:
				ret = CJAVA_INVALIDARG;
		}
		return ret;
	}

	/**
	 * Both methods are empty: perform ignores its arguments, and finalize overrides
	 * Object.finalize with no action.
	 */
	public void perform(int arg1, int arg2) {}
	public void finalize() {}

}
