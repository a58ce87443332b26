/*
 * Sets runtime configuration properties from call arguments. Every argument but the last is a
 * "words = value" setting that setProperty turns into a dotted, lower-case key, and the last
 * argument receives 0 and is returned.
 */
package com.veltera.lib;

import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;

/**
 * Set GUI SOM configuration property.
 */
public class C$GUICFG implements VelteraCall {

    public final long SUCCESS            = 0;
    public final long INVALID_PARAMETERS = 2;

    // "word1 word2 ... = value" becomes the property "veltera.word1.word2...", lower case
    static void setProperty(String prop)
    {
	int equalIndex = prop.indexOf('=');
	if (equalIndex > 0)
	{
	    String val = prop.substring(equalIndex + 1, prop.length()).trim();
	    String key = prop.substring(0, equalIndex);
	    final StringBuffer buff = new StringBuffer("veltera");
	    final int ind;
	    
	    // E.g. "Grid Cell Color = red" gives the key "Grid Cell Color " and the value "red"; the
	    // loop appends .Grid, .Cell and .Color, skipping runs of spaces, and leaves out the empty
	    // remainder, giving veltera.grid.cell.color.
	    if ((ind = key.indexOf(' ')) > 0)
	    {
		int sp = ind;
		do
		{
		    buff.append('.').append(key.substring(0, sp));
		    for (sp++; sp < key.length() && key.charAt(sp) <= ' '; sp++);
		    key = key.substring(sp);
		} 
		while((sp = key.indexOf(' ')) > 0);
		if (key.length() > 0)
		{
		    buff.append('.').append(key);
		}
	    }
	    else
	    {
		buff.append('.').append(key);
	    }

	    Config.b(buff.toString().toLowerCase(), val);
	}
    }

    //
    // Every argument but the last is a property setting; the last one receives the result.
    //
    public Object call(Object[] args)
    {
	// With no arguments, or only the result argument, 2 is returned and nothing is set.
	if (args == null || args.length <= 1)
	{
	    return Factory.getNumLiteral(INVALID_PARAMETERS, 1, 0, false);
	}
	
	final int limit = args.length - 1;
	for (int i = 0; i < limit; i++)
	{
	    setProperty(args[i].toString());
	}
	((ICobolVar) args[limit]).set(SUCCESS);
	return args[limit];
    }

    public void finalize() {}

    public void perform(int fromPar, int toPar) { }

}
