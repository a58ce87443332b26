/*
 * Calls a named native routine through a pluggable IDynamicCall, which falls back to
 * DynamicCall::call. Each call stores the routine's long result in one shared eight-byte
 * Pic9Comp_5 and returns it, so a later call overwrites the value an earlier caller holds.
 */
package com.veltera.so;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.Pic9Comp_5;

public class DynamicCallProvider implements RuntimeErrorsNumbers, VelteraCall
{

	/**
	 * The implementation class comes from the syvovex.dyncall.class property, so it can be swapped
	 * without changing this code.
	 */
	public static final String dynCallClass = 
			Config.getProperty("syvovex.dyncall.class", 
					"com.zallador.syvovex.jni.DynamicCall"); 

	private final int callConv;
	private final String name;
	private final IDynamicCall dynCall;
	private Pic9Comp_5 ret = new 
			Pic9Comp_5(new byte[8], 0, 8, true, 0, 0, null, null, null, false, true);
	
	public static final int MAX_ARGS = 256;
	public static final int PASCAL_CALL_CONV = 1;
	public static final int STDC_CALL_CONV = 0; 

	/**
	 * If the configured class cannot be loaded, instantiated or cast, the stack trace is printed
	 * and DynamicCall::call is used, so construction does not fail for that reason.
	 */
	public DynamicCallProvider(String name, int callConv)
	{
		this.name = name;
		this.callConv = callConv;
		IDynamicCall c = null;
		if (dynCallClass != null)
		{
			try
			{
				c = (IDynamicCall)Class.forName(dynCallClass).newInstance();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		if (c == null)
		{
			c = DynamicCall::call;
		}
		dynCall = c;
	}
	
	public static boolean isDefaultClass()
	{
		return dynCallClass == null || dynCallClass.equals(DynamicCall.class.getName());
	}

	public Object call(Object[] arg)
	{
		long rc;
		try
		{
			rc = dynCall.call(name, callConv, arg);
		}
		catch (IllegalArgumentException ex)
		{
			// These are rethrown unchanged so that the broader RuntimeException handler below does
			// not turn them into error 2.
			throw ex;
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			throw ex;
		}
		catch (RuntimeException ex)
		{
			// a call without arguments may just load the library of that name
			if (arg == null || arg.length == 0)
			{
				if (open(name))
				{
					rc = 0L;
				}
				else
				{
					throw new VelteraRuntimeException(2, name);
				}
			}
			else
			{
				throw new VelteraRuntimeException(2, name);
			}
		}
		ret.set(rc);
		return ret;
	}
	
	private boolean open(String name)
	{
		// Only the default implementation can open a library by name; otherwise this returns
		// false, which leads to error 2.
		if (DynamicCallProvider.isDefaultClass())
		{
			return DynamicCall.open(name);
		}
		return false;
	}

	public void perform(int begIndx, int endIndx)
	{
	}

	public void finalize()
	{
	}

	public final Object openAndLoad(Object argv[])
	{
		if (!DynamicCallProvider.isDefaultClass())
		{
			throw new VelteraRuntimeException(2, name);
		}
		// For example, "foo" becomes "libfoo.so" on Linux or "foo.dll" on Windows before opening.
		String lib = System.mapLibraryName(name);
		if (DynamicCall.open(lib) == false)
		{
			throw new VelteraRuntimeException(2, name);
		}
		long rc = dynCall.call(name, callConv, argv);
		ret.set(rc);
		return ret;
	}
}
