package com.veltera.debugger;

import com.veltera.rts.INumericVar;

import java.io.File;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Static, process-wide store of breakpoints, the temporary breakpoint, the jump point and
 * monitors. No method is synchronized, so concurrent callers must coordinate access themselves.
 */
public class BreakpointManager
{
	/**
	 * Monitors whose class name equals this key stay active whichever program is running.
	 */
	protected static final String EXTERNAL_KEY = "external";
    /**
     * Several breakpoints can share one key because they differ by fileIndex or program. Insertion
     * order is kept, so getBreakpoints lists them in the order they were added.
     */
    private static Map<String, Vector<Breakpoint>> breakpoints = new LinkedHashMap<String, Vector<Breakpoint>>(); // file.lower()$line/paragraph -> line/par, file, fileindex prg
    private static Map<String, Watch> monitors = new LinkedHashMap<String, Watch>();
    private static Map<String, Map<String, Watch>> monitorToAdd = new LinkedHashMap<String, Map<String, Watch>>();
    /**
     * A one-shot breakpoint. It is cleared the first time it matches.
     */
    private static Breakpoint temporary = null;
    /**
     * A one-shot jump target, matched by line or by paragraph and cleared on the first hit.
     */
    private static Breakpoint jump = null;
    
    /**
     * The key is lowercased and reduced to the basename, so for example ("C:/Src/Prog.CBL", "12")
     * becomes "prog.cbl$12". This matches the basename, case-insensitive comparison in
     * Breakpoint.equals.
     */
    private static String getKey(String file, String key) {
        return new File(file.toLowerCase()).getName() + "$" + key;
    }
    
    public static void addTempBreakpoint(int line, String file, int fileIndex)
    {
        temporary = new Breakpoint(line, file, fileIndex, null, true);
    }

    public static void addJumppoint(int line, String file, int fileIndex)
    {
        jump = new Breakpoint(line, file, fileIndex, null, true);
    }

    public static void addJumppoint(String paragraph, String file)
    {
        jump = new Breakpoint(paragraph, file, null, true);
    }
    
    public static boolean checkTempBreakpoint(int line, String file, int fileIndex){
    	// The probe has a null program, so any program matches. It is then consumed, so it fires
    	// only once.
    	if (temporary != null &&
    			temporary.equals(new Breakpoint(line, file, fileIndex, null, true))) 
    	{
    		temporary = null;    		
    		return true;
    	} 
		return false;
    }

    public static boolean checkJumppoint(int line, String file, int fileIndex){
        if (jump != null && 
            jump.equals(new Breakpoint(line, file, fileIndex, null, true)))
        {
            jump = null;
            return true;
        } 
        return false;
    }

    /**
     * When a section is given, both "para" and "para of section" are tried, so a jump set with
     * either form matches.
     */
    public static boolean checkJumppoint(String paragraph, String section, String file){
        if (jump != null) {
            String[] paragraphs;
            if (section != null) {
                paragraphs = new String[] { paragraph, paragraph + " of " + section };
            } else {
                paragraphs = new String[] { paragraph };
            }
            for (String p : paragraphs) {
                if (jump.equals(new Breakpoint(p, file, null, true))) { 
                    jump = null;
                    return true;
                }
            }
        }
        return false;
    }
    
    /** Adds a breakpoint <br>
	 * 	@param line line where to add the breakpoint
	 *	@param file file where to add the breakpoint
	 *	@param fileIndex index of file if it is included more then once
	 *	@param prog program name if inside a nested program or NULL
	 *  @return the added breakpoint
	 */
    public static Breakpoint addBreakpoint(int line, String file, int fileIndex, String prog,  boolean enabled)
    {
		return addBreakpoint(line, file, fileIndex, prog, null, enabled);
    }
    
    /** Adds a breakpoint <br>
     * 	@param line line where to add the breakpoint
     *	@param file file where to add the breakpoint
     *	@param fileIndex index of file if it is included more then once
     *	@param prog program name if inside a nested program or NULL
     *  @return the added breakpoint
     */
        public static Breakpoint addBreakpoint(int line, String file, int fileIndex, String prog, Expression condition, boolean enabled)
        {
        	// The line number becomes the key suffix, so line breakpoints and paragraph
        	// breakpoints never share a bucket.
        	String key = getKey(file, "" + line);
            Vector<Breakpoint> v = breakpoints.get(key);
    		if ( v == null)
    		{
    			v = new Vector<Breakpoint>();
    		}
    		Breakpoint ib = new Breakpoint(line, file, fileIndex, prog, condition, enabled); 
    		// An existing equal breakpoint is replaced, not duplicated. Because equals uses
    		// wildcards, this can replace one that differs only in a wildcarded program or index.
    		// The loop stops right after removing, which avoids a ConcurrentModificationException.
    		for (Breakpoint b : v)
    		{
    			if (b.equals(ib))
    			{
    				v.removeElement(b);
    				break;
    			}
    		}
    		v.addElement(ib);
    		// The put is only needed the first time a bucket is created. On later calls it is
    		// harmless.
    		breakpoints.put(key,v);
    		return ib;
        }

        public static Breakpoint addBreakpoint(String paragraph, int line, String file, int fileIndex, String prog,
                Expression condition, boolean enabled)
        {
            // Paragraph keys are lowercased here and in the lookups, so paragraph names are
            // case-insensitive.
            String key = getKey(file, paragraph.toLowerCase());
            Vector<Breakpoint> v = breakpoints.get(key);
            if ( v == null)
            {
                v = new Vector<Breakpoint>();
            }
            Breakpoint ib = new Breakpoint(paragraph, line, file, fileIndex, prog, condition, enabled); 
            for (Breakpoint b : v)
            {
                if (b.equals(ib))
                {
                    v.removeElement(b);
                    break;
                }
            }
            v.addElement(ib);
            breakpoints.put(key,v);
            return ib;
        }
    
/**	removes breakpoint 
	 *@param line line where to add the breakpoint
	 *@param file file where to add the breakpoint
	 *@param fileIndex index of file if it is included more then once
	 *@param prog program name if inside a nested program or NULL
	 *@return the removed breakpoint 
	 */
    public static Breakpoint removeBreakpoint(int line, String file, int fileIndex, String prog)
    {
		// The probe is enabled and has no condition, so removal ignores both of these properties.
		return intRemoveBreakpoint(getKey(file, "" + line),
                new Breakpoint(line, file, fileIndex, prog, true));
    }

/**	removes breakpoint
	 *@param paragraph paragraph of the breakpoint
	 *@param file file of the breakpoint
	 *@param prog program name if inside a nested program or NULL
	 *@return the removed breakpoint 
	 */
    public static Breakpoint removeBreakpoint(String paragraph, String file, String prog)
    {
		return intRemoveBreakpoint(getKey(file, paragraph.toLowerCase()),
		        new Breakpoint(paragraph, file, prog, true));
    }
    
/**	checks if there is a breakpoint that matches line, file, fileIndex, prog
	 *@param line line of the breakpoint
	 *@param file file of the breakpoint
	 *@param fileIndex index of file if it is included more then once
	 *@param prog program name if inside a nested program or NULL
	 *@return true if there is a matching breakpoint
	 */
    public static boolean checkBreakpoint(int line, String file, int fileIndex, String prog, Debugger debugger)
    {
		return intCheckBreakpoint(getKey(file, "" + line), new Breakpoint(line, file, fileIndex, prog, true), debugger);
	}

    /**	checks if there is a breakpoint that matches paragraph, file, prog
     *@param paragraph paragraph of the breakpoint
     *@param section section of the paragraph or NULL
     *@param file file of the breakpoint
     *@param prog program name if inside a nested program or NULL
     *@return true if there is a matching breakpoint
     */
    public static boolean checkBreakpoint(String paragraph, String section, String file, String prog, Debugger debugger)
    {
        String[] paragraphs;
        if (section != null) {
            // The same two name forms as in checkJumppoint. The first enabled match in either form
            // stops execution.
            paragraphs = new String[] { paragraph, paragraph + " of " + section };
        } else {
            paragraphs = new String[] { paragraph };
        }
        for (String p : paragraphs) {
            if (intCheckBreakpoint(getKey(file, p.toLowerCase()), 
                    new Breakpoint(p, file, prog, true), debugger)) {
                return true;
            }
        }
        return false;
    }
    
/**	removes breakpoint (INTernal routine)
	 *@param key nome.file$lineno
	 *@param intobj breakpoint to remove
	 *@return the removed breakpoint 
	 */
    private static Breakpoint intRemoveBreakpoint(String key, Breakpoint intobj)
    {
    	Vector<Breakpoint> v = breakpoints.get(key);
    	if ( v == null)
    	{
    		return null;
    	}
    	// The index is tracked by hand so the element can be removed by position. The method
    	// returns right away, so the enumeration is never advanced after the change.
    	int index = 0;
        for (Enumeration<Breakpoint> e = v.elements(); e.hasMoreElements();) {
            Breakpoint bps =  e.nextElement();
	    	if ( bps.equals(intobj) )
	    	{
	    		v.removeElementAt(index);
	    		if ( v.isEmpty() )
	    		{
	    			// An empty bucket is dropped so that getKey lookups and getBreakpoints never
	    			// see leftover empty vectors.
	    			breakpoints.remove(key);
	    		}
	    		return bps;
	    	}
	    	index++;
	    }
	    return null;
    }
    
/**	checks if there is a breakpoint that matches line, file, fileIndex, prog (INTernal routine)
	 *@param key nome.file$lineno
	 *@param bp breakpoint to match
	 *@return true if we have to stop, false to continue
	 */
    private static boolean intCheckBreakpoint(String key, Breakpoint bp, Debugger debugger)
    {
    	Expression condition;
    	Vector<Breakpoint> v = breakpoints.get(key);
    	if ( v == null)
    	{
    		return false;
    	}
        for (Breakpoint b : v) {
	    	// Only the first enabled match is decided on. If its condition is false, later
	    	// breakpoints in the same bucket are not checked.
	    	if (b.isEnabled() && b.equals(bp)) {
	    		if ((condition = b.getCondition()) != null) {
	    			try {
	    				Object evaluated = condition.evaluate(debugger, false, condition.isHex());
	    				// A condition that evaluates to anything other than a Boolean, or that
	    				// throws a DebuggerException, counts as "do not stop".
	    				return evaluated instanceof Boolean 
	    				    && ((Boolean) evaluated).booleanValue();
	    			} catch (DebuggerException ex) {
	    				return false;
	    			}
	    		} else {
	    			return true;
	    		}
	    	}
	    }
	    return false;
    }
   	
	/** removes all breakpoints 
	 */
	public static void removeAllBreakpoints()
	{
		breakpoints.clear();
	}

    //------ monitors
    public static void setMonitorToAdd(String id, VarName name, Condition cond, String qual,
    		boolean notifyChange, boolean active)
    {
    	// avoiding doubling by user definition
    	removeMonitor(id, name.getFullName(), qual);

    	// Pending monitors are grouped by id, and within an id they are keyed by the full name and
    	// qualifier.
    	Map<String, Watch> m = monitorToAdd.get(id);
    	if (m == null) {
    		monitorToAdd.put(id, m = new LinkedHashMap<String, Watch>());
    	}
    	m.put(buildMonitorKey(name.getFullName(), id, qual), 
    			new Watch(name, null, cond, id, qual, notifyChange, active));
    }
    
    public static Watch [] getMonitorToAdd(String id)
    {
    	Map<String, Watch> m = monitorToAdd.get(id); 
    	if (m == null) {
    		// An unknown id gives an empty array, never null.
    		return new Watch[0];
    	}
    	return m.values().toArray(new Watch[m.size()]);
    }
    
    public static void addEnvMonitor(String var, String def, Condition cond, boolean notifyChange)
    {
        // The name is uppercased so environment monitors are case-insensitive. The "ENV$$" prefix
        // keeps them apart from variable monitor keys.
        String key = "ENV$$" + var.toUpperCase();
        monitors.put(key, new Watch(var, def, cond, notifyChange));
    }

    public static boolean removeEnvMonitor(String var)
    {
        String key = "ENV$$" + var.toUpperCase();
        return monitors.remove(key) != null;
    }

/** sets a monitor for a varname (qualified by class name) <br>
	 * a monitor is actived only if the debugger stops in an instruction of the specified class<br>
	 * if the variable is used in only one class the client does not need to specify the class <br>
	 *	@param varName the field that has to be set
	 *	@param fld the field obj if the getField() is successful or null if fail
	 *	@param method method to calculate offset & size
	 *  @param varDesc
	 *	@param condition
	 *	@param programName the program(class) where it has to be checked
	 */    
    public static void addMonitor(VarName varName, Debugger.VelteraField fld, Object method, String varDesc, 
                                  Condition condition, String programName, boolean notifyChange, boolean active)
	{
		// The key uses programName in the id slot and has no qualifier. A monitor added here can
		// only be removed with matching arguments.
		monitors.put(buildMonitorKey(varDesc, programName, null), new Watch(varName, 
		                      fld, method, varDesc, condition, programName, notifyChange, active));
	}

    public static void addMonitor(INumericVar intvar, String varDesc, Condition condition, String className, String id, 
            String parname, boolean notifyChange, boolean active)
    {
        monitors.put(buildMonitorKey(varDesc, className, id), new Watch(intvar, varDesc, 
                condition, className, id, parname, notifyChange, active));
    }
    
	private static boolean intRemoveMonitor(String fieldName, String id, String qual)
	{
		return monitors.remove(buildMonitorKey(fieldName, id, qual)) != null;
	}
    
    private static String buildMonitorKey(String name, String id, String qual) {
        // For example, ("ws-a", "PROG", "grp") becomes "WS-A@PROG::GRP". A null qualifier leaves
        // out the "::" part. Both name and qual are uppercased, but id is used as is.
        String key = name.toUpperCase() + "@" + id;
        if (qual != null) {
            key += "::" + qual.toUpperCase();
        }
        return key;
    }
    
    public static void removeMonitorToAdd(String id)
    {
    	monitorToAdd.remove(id);
    }

	public static boolean removeMonitor(String id, String fieldName, String qualname) {
		// Active monitors are tried first. The return value is true only when an active monitor
		// was removed, and pending removals always report false.
		if (intRemoveMonitor(fieldName, id, qualname)) {
			return true;
		} else {
			// removes it from the list of monitors to add
			Map<String, Watch> m = monitorToAdd.get(id);
			if (m != null) {
				m.remove(buildMonitorKey(fieldName, id, qualname));
			}
			return false;
		}
	}

	/**
	 * it returns all the monitors by activating for each class the monitors of that class and by updating all of them with the vars
	 * of the currently stopped program
	 * @param debugger 
	 */
	public static Watch [] getMonitors(Debugger debugger)
    {
		return getMonitors(null, debugger);
	}

    public static Watch [] getMonitors(String programname, Debugger debugger)
    {
    	// With check true, every monitor and pending monitor is returned. The result is null when
    	// there are none.
    	Watch [] aele = checkMonitors(programname, true, debugger);        
        if (aele != null) {
	        for (int i = 0; i < aele.length; i++)
	        {
	    		Debugger.VelteraField fld = aele[i].getField();
	    		if (fld != null) {
	    			aele[i].refresh(debugger, fld, false);
	    		} else {
	    		    VarName vn = aele[i].getVarName();
	    		    if (vn != null) {
	    		        // A lookup failure leaves fld null. The monitor is still refreshed, with
	    		        // the lookup flag set to true.
	    		        try {
	    		            fld = debugger.findVar(vn, false);
	    		        } catch (DebuggerException ex) {}
	    		    }
	    			aele[i].refresh(debugger, fld, true);
	    		}
	        }
        }
        return aele;
    }
            
	/** it returns all the monitors checked (refreshed) only for active classes 
	 */
	public static Watch [] checkBreakMonitors(String programname, Debugger debugger)
    {
		return checkMonitors(programname, false, debugger);
    }
	
	private static Watch [] checkMonitors(String programname, boolean check, Debugger debugger)
	{
		Vector<Watch> v = new Vector<Watch>();
		for (Watch w : monitors.values())
		{
		    // Environment monitors, and calls without a program name, leave the active flag
		    // untouched.
		    if (w.getEnvProperty() == null && programname != null) {
		        // non env monitor
		        // activate/deactivate only for current running program
                w.setActive(w.getClassname().equals(programname) || w.getClassname().equals(EXTERNAL_KEY));
		    }
			// In break mode (check false), only monitors reporting a change are returned, and
			// pending monitors are left out.
			if (check || w.shouldNotifyChange(debugger))
				v.addElement(w);
		}
		
		if (check) {
			for (Map<String, Watch> m : monitorToAdd.values())
			{
				v.addAll(m.values());
			}
		}
		// Returns null rather than an empty array, so callers must test for null.
		if (v.size() == 0)
		{
			return null;
		}
		Watch [] aele = new Watch[v.size()];	
		v.toArray(aele);
		return aele;
	}
	
	/** remove all monitors 
	 */
	public static void removeAllMonitors() 
	{
		monitors.clear();
		monitorToAdd.clear();
	}

	public static Breakpoint [] getBreakpoints() {
		Vector<Breakpoint> v = new Vector<Breakpoint>();
		for (Vector<Breakpoint> e : breakpoints.values()) {
			v.addAll(e);
		}
		return v.toArray(new Breakpoint[v.size()]);
	}

}
