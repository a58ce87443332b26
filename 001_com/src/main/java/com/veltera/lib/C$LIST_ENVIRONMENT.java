/*
 * Lets a caller walk the keys and values of the Properties returned by Config.d() with an open,
 * next and close protocol. OPEN stores that Properties object in a field and puts its key
 * enumeration into the returned object handle. NEXT advances the enumeration held in the handle
 * passed as args[1], writes the key to args[2] and, when a fourth argument is present, writes its
 * value to args[3]. CLOSE frees that handle. Values read by NEXT come from the Properties captured
 * by the latest OPEN on the same instance.
 */
package com.veltera.lib;

import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;

import java.util.Enumeration;
import java.util.Properties;

public class C$LIST_ENVIRONMENT implements VelteraCall {

	private static final int LISTDIR_OPEN = 1;
	private static final int LISTDIR_NEXT = 2;
	private static final int LISTDIR_CLOSE = 3;
	private Properties props;
	
	/**
	 * Both entry points end in the typed overload, and a null array reaches it as null and gives a
	 * 0 result.
	 */
	public Object call(Object[] args) {
        return args==null
                ? call((CobolVar[])null)
                : call( cast(args) );
    }

	/**
	 * A plain Java cast, so an argument that is not a CobolVar throws ClassCastException here.
	 */
	private static CobolVar[] cast(Object[] args) {
		CobolVar[] vars = new CobolVar[args.length];
		for (int i = 0; i < args.length; i++) {
			vars[i] = (CobolVar) args[i];
		}
		return vars;
	}
    
    public CobolVar call(CobolVar[] args) {
        // The 4-byte object result ends up holding the key enumeration after OPEN, the caller's
        // handle after NEXT, or 0 otherwise.
        byte[] result = Factory.getMem(4);
        ObjectVar _result = Factory.getVarObject(result, 0, 4,false,null,null,null,"RESULT",false, 0, 0, false, false, false);	

        if (args != null && args.length > 0 && args[0] instanceof NumericVar) {
        	NumericVar _op_code = (NumericVar) args[0];

        	int op_code = _op_code.integer();
			switch (op_code) {
			case LISTDIR_OPEN:
				// Each OPEN replaces the stored Properties, so a NEXT on an older handle looks up
				// its values in the newest set.
				this.props = Config.d();
				_result.setId(this.props.keys());
				break; 
			case LISTDIR_NEXT:
				// NEXT needs at least three arguments, because the key is always written to
				// args[2].
				if(args.length > 2 && args[1] instanceof ObjectVar) 
				{
					ObjectVar listConfig=(ObjectVar)args[1];
					Object o=listConfig.getId();
					if(o instanceof Enumeration)
					{
						Enumeration e=(Enumeration)o;
						if(e.hasMoreElements())
						{
							String key=e.nextElement().toString();
							((CobolVar)args[2]).set(key);
							if(args.length > 3) {
								String value=this.props.get(key).toString();
								((CobolVar)args[3]).set(value);
							}
						}
						else
						{//finished
							((CobolVar)args[2]).set("");
						}
						// The handle the caller passed in is handed back, so the same handle can
						// be used on the next NEXT call.
						_result.set(args[1]);
					}
					else
					{
						_result.set(0);
					}			
				}
				else
				{
					_result.set(0);
				}
				break;			
			case LISTDIR_CLOSE:
				if(args.length > 1 && args[1] instanceof ObjectVar)
				{
					ObjectVar listConfig=(ObjectVar)args[1];
					Object o=listConfig.getId();
					if(o instanceof Enumeration)	{
						((ObjectVar)args[1]).free(); //frees enumeration
					}
				}
				// CLOSE returns 0 whether or not a handle was freed.
				_result.set(0);
				break;
			default:
				_result.set(0);
				break;
			}			
        } else {
        	_result.set(0);
        }
        return _result;
    }

	public void perform(int entry, int section) {
	}

	public void finalize() {
	}
}
