/*
 * Replaces the menu bar of the current GUI window, or of the output window when none is current,
 * with one parsed from the caller's text parameters, or removes the bar when fewer than two
 * parameters are given. call() destroys the window's old bar at once if it is not on display;
 * otherwise it queues the bar in the PseudoStaticData held by VelteraSystem and destroys it only
 * after the window holds its replacement or no bar. buildMenu() parses each parameter, recursing
 * into nested parentheses, and registers every menu it creates through UserHandles. The result is
 * 1 when a window was found, else 0.
 */
package com.veltera.lib_n;

import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.CobolGUIMenu;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.IsResident;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;

import java.util.Vector;

public class C$MBAR
    implements	IsResident,
                VelteraCall,
                RuntimeErrorsNumbers
{
    /**
     * Handle id of the bar built by the latest call, passed to buildMenu as the parent id for the
     * top-level sub-menus.
     */
    private int menu_handle_id;
    /**
     * Bar this instance last saw or built; it is kept across calls and re-read from the window at
     * the start of each call.
     */
    private CobolGUIMenu MENU_HANDLE;

    /**
     * Fetched afresh on each call; buildMenu uses it to create sub-menus, so it must be set before
     * any parsing.
     */
    private CobolGUIEnvironment env;
    // static data for every task
    class PseudoStaticData {
        int block_count = 0;
        /**
         * Bars that were on display when replaced; call() destroys them only after the window's
         * bar has been swapped, then clears the list so none is destroyed twice.
         */
        Vector destroyDelayedList = new Vector();
    }

    /**
     * @see VelteraCall#call(Object[]).
     */
    public Object call(Object [] cobolParams)
    {
        boolean success = false;
        // The first call creates the PseudoStaticData and stores it under its class key, so later
        // calls share the same delayed-destroy list.
        PseudoStaticData staticData = (PseudoStaticData)VelteraSystem.get(PseudoStaticData.class);
        if (staticData == null) {
            staticData = new PseudoStaticData();
            VelteraSystem.set(PseudoStaticData.class, staticData);
        }

        // get a reference to the current cobol GUI enviroment
        env = ScrFactory.getGUIEnviroment();
       
        DisplayWindow currentWindow = env.getCurrentWindow();
       
        if (currentWindow == null) {
            currentWindow = env.getOutputWindow();
        }

        if( currentWindow != null )
        {
            success = true;
            // Re-reads the bar from the window, so the one released below is the one the window
            // holds now, not only the one this instance built.
            if (MENU_HANDLE != currentWindow.getMenuBar()) {
                MENU_HANDLE = currentWindow.getMenuBar();
            }
            if (MENU_HANDLE != null) {
                // a menu still on display is destroyed after the new one is set
                if ( MENU_HANDLE.isDisplayed()) {                        
                    staticData.destroyDelayedList.addElement(MENU_HANDLE);
                }
                else { // while display not in progress so can be freed now 
                    MENU_HANDLE.destroyMenuRecur();
                    MENU_HANDLE = null;
                }
            }
           
            // A new bar needs two or more parameters, and the loop parses all but the last one, so
            // with exactly two only the first is parsed.
            if( cobolParams != null && cobolParams.length > 1 ) 
            {
                MENU_HANDLE = 
                    new CobolGUIMenu(env, 0,0,0,0,0);
                menu_handle_id = setId(MENU_HANDLE);

                String mBarOrig = null;

                for(int j = 0;j < cobolParams.length - 1; j++) {
                    mBarOrig = cobolParams[j].toString();
                    buildMenu(mBarOrig, MENU_HANDLE, menu_handle_id);
                }
                // The window gets the new bar before the queued old bar is destroyed below.
                currentWindow.setMenuBar(MENU_HANDLE);
            } else if (MENU_HANDLE != null) {
                // no new bar: the queued bar is taken off the window before it is destroyed
                currentWindow.setMenuBar(null);
                MENU_HANDLE = null;
            }
           
           // After menu set delayed menu to free 
            int idx =0;
            // Queued bars are destroyed only here, once the window no longer holds any of them.
            int max = staticData.destroyDelayedList.size();
            for (idx = 0; idx < max; idx++) {
                CobolGUIMenu menuToDestroy = (CobolGUIMenu)staticData.destroyDelayedList.
                    elementAt(idx);
                menuToDestroy.destroyMenuRecur();
            }
            // free element ref 
            staticData.destroyDelayedList.clear();
           
        }
       
        // The value reflects only whether a window was found, not whether any parameter parsed
        // into items.
        return Factory.getNumLiteral(success ? 1:0, 1,0, false);
    }
   
    /**
     * Registers obj with UserHandles and returns its numeric handle id.
     */
    static int setId(Object obj) {
        return UserHandles.ssetId(obj);
    }
    static Object getId(int id) {
        return UserHandles.getId(id);
    }
   
    /**
     * Parses mBarOrig as name=(item=value,...), adds a sub-menu called name to MENU_HANDLE and one
     * item per entry to that sub-menu; an entry whose value begins with ( is parsed by a recursive
     * call. Returns the offset in mBarOrig just past the ) that closes this sub-menu, or -1 when
     * none is found. Example: File=(Open=1,Save=2) adds File with items Open and Save and returns
     * 20, the string's length.
     */
    private int buildMenu(String mBarOrig, CobolGUIMenu MENU_HANDLE, 
            int menu_handle_id ) {
       
        int splitIdx = -1;

        String menuName = null;
        String subMenuParams = null;
        CobolGUIMenu subMenu = null;
        int returnSubMenuIdx =-1;
       
      
        int exceptionSplitIdx = -1;
        String exceptionName = null;
        // One-element array passed to C$TBAR.getExceptionValueStr; its element is reset to 0
        // before each call and then read back as the item id.
        float[] returnedExceptionValue = new float[1];
       
        if( mBarOrig != null && mBarOrig.length() > 0) {
            // The name must be non-empty: with no separator, or one at index 0, nothing is added
            // and -1 is returned.
            splitIdx = mBarOrig.indexOf((char)61);
            if (splitIdx > 0) {
                // attach to menu bar
                menuName = mBarOrig.substring(0,splitIdx);
                subMenuParams = mBarOrig.substring(splitIdx + 1);

                if (menuName != null && menuName.length() > 0 &&
                    subMenuParams != null && subMenuParams.length() > 0) {
                    // Only one leading ( is dropped, so the remainder starts with the first item.
                    if (subMenuParams.startsWith("(")) {
                        subMenuParams = subMenuParams.substring(1);
                    }
                    // make a new sub-menu
                    subMenu = 
                        new CobolGUIMenu(env, 0,0,0,0,0);
                    int subMenu_handle_id = setId(subMenu);
                   
                    // The sub-menu is attached before its entries are parsed, so it is on the bar
                    // even when no entry yields an item.
                    MENU_HANDLE.addMenu(0,0,menuName, menu_handle_id, 
                            subMenu, false);

                    String exceptionValueStr = null;
                    String itemStr = null;
                    String checkStr = null;

                    // Each pass consumes one comma-separated entry; the text after the last comma
                    // is handled after the loop.
                    splitIdx = subMenuParams.indexOf(',');
                    while(splitIdx >= 0 &&  splitIdx < subMenuParams.length()) {
                    	// A leading ) is left here by a finished nested sub-menu; it is dropped
                    	// and splitIdx moved back one so it still marks the same comma.
                    	if( subMenuParams.startsWith(")") )
                    	{
                    	    if(subMenuParams.startsWith(")")) {
                                subMenuParams = subMenuParams.substring(1);
                                splitIdx--;
                            }
                            
                    	}
                        exceptionName = null;
                        exceptionValueStr = null;
                        returnedExceptionValue[0] = (float)0.0;

                        itemStr = subMenuParams.substring(0, splitIdx);
                        // start again
                        subMenuParams = subMenuParams.substring(splitIdx + 1);
                        if (itemStr != null && itemStr.length() > 0) {
                            itemStr = itemStr.trim();
                        }
                        if (subMenuParams != null && subMenuParams.length() > 0) {
                            subMenuParams = subMenuParams.trim();
                        }

                        if (itemStr != null && itemStr.length() > 0) {
                            // exception check
                            exceptionSplitIdx = itemStr.indexOf('=');
                            // items without '=' are ignored
                            if (exceptionSplitIdx > 0) {
                                // The part before = is the label; anything from a double quote
                                // onward is cut off, unless the quote is the first character.
                                exceptionName = itemStr.substring(0, exceptionSplitIdx);
                                
                                int stopIdx = 0;
                                if (exceptionName != null && exceptionName.length() > 0) {
                                    stopIdx = exceptionName.indexOf('\"');
                                    if (stopIdx > 0) {
                                        exceptionName = exceptionName.substring(0,stopIdx);
                                    }
                                }

                                // check my self if any recorsive inside
                                checkStr = itemStr.substring(exceptionSplitIdx + 1);
                                if (exceptionName != null && exceptionName.length() > 0 &&
                                    checkStr != null && checkStr.length() > 0) {
                                    // The child call parses this entry plus the remainder as one
                                    // string, so its returned offset is relative to
                                    // itemStr+","+subMenuParams, which is rebuilt below to skip
                                    // the part the child consumed.
                                    if (checkStr.startsWith("(")) {
                                        // create another sub menu
                                        returnSubMenuIdx = buildMenu(itemStr+","+subMenuParams,
                                        	subMenu,subMenu_handle_id );
                                        if (returnSubMenuIdx >= 0) {
                                            subMenuParams = new String(itemStr+","+subMenuParams).
                                                substring(returnSubMenuIdx);
                                        }
                                        if (returnSubMenuIdx > 0 && subMenuParams.startsWith(")")) {
                                        	// reached the end of my subMenu
                                            returnSubMenuIdx = mBarOrig.indexOf(subMenuParams,returnSubMenuIdx);
                                            if (returnSubMenuIdx > 0) {
                                                // return the last parenthesis 
                                                return returnSubMenuIdx +1;
                                            }
                                        }
                                    } else {
                                    	// cut out the end parenthesis from the value and give it back to subMenu Params
                                        // signal last one is done 
                                    	boolean subMenuDone = false;
                                    	// needed to find the last char to add
                                    	int lastChar_idx = 0;
                                    	// A value ending in ) is the last item of this sub-menu:
                                    	// the ) and anything after it go back to the front of the
                                    	// remainder, and lastChar_idx becomes the offset in
                                    	// mBarOrig just past name=value), or -1 when that text is
                                    	// not found.
                                    	if (checkStr.endsWith(")")) {
                                    		subMenuDone = true;
                                    		exceptionSplitIdx = checkStr.indexOf(")");
                                    		if (exceptionSplitIdx >= 0) {
                                    			subMenuParams = checkStr.substring(exceptionSplitIdx) + ","+subMenuParams; 
                                    			checkStr = checkStr.substring(0,exceptionSplitIdx);
                                    		}
                                    		// find the index in the global cmd string
                                    		lastChar_idx = mBarOrig.indexOf(exceptionName+'='+checkStr+")");
                                    		//new next start Idx
                                			if (lastChar_idx >= 0) {
                                				// Adds the lengths of the name, =, the value and );
                                				// the name still carries any leading ~ here, since
                                				// that is stripped only later, so the search matches
                                				// the text as written.
                                				lastChar_idx += (exceptionName.length()+1+checkStr.length() +1);
                                			}
                                    	}
                                        returnedExceptionValue[0] = (float)0.0;
                                        exceptionValueStr = C$TBAR.getExceptionValueStr(checkStr, returnedExceptionValue);
                                        int enabled = 1;
                                        // A leading ~ marks a disabled item; charAt(0) cannot fail
                                        // because the name was checked to be non-empty above.
                                        if (exceptionName.charAt(0) == '~') {
                                            exceptionName = exceptionName.substring(1);
                                            enabled = 0;
                                        }
                                        subMenu.addMenu(0,0,exceptionName,(int)returnedExceptionValue[0],
                                            null, false, exceptionValueStr);
                                        if (enabled == 0) {
                                            subMenu.setEnabled(false, (int)returnedExceptionValue[0]);
                                        }
                                    	// Returning ends this sub-menu; the caller goes on from
                                    	// lastChar_idx.
                                    	if (subMenuDone) {
                                    		return lastChar_idx;                                            		
                                    	}
                                    }
                                }
                            }
                        }
                        // END CHECK
                        splitIdx = subMenuParams.indexOf(',');
                    }
                    // A remainder starting with ) means this sub-menu closed after its last comma
                    // entry; the return value is where that remainder begins, counted as a suffix
                    // of mBarOrig.
                    if (subMenuParams.startsWith(")")) {
                    	//found open closed
                    	//return the position after the visited part
                        return mBarOrig.length() - subMenuParams.length();
                    }
                    // not closed menu open !!! go ahead
                    splitIdx = subMenuParams.indexOf('=');
                    // The remainder now holds one last entry; with = at an index above 0 it is
                    // parsed like a loop entry, except that the label is also trimmed.
                    if (splitIdx > 0) {
                        // exception check
                        exceptionName = subMenuParams.substring(0, splitIdx);
                        
                        int stopIdx = 0;
                        if (exceptionName != null && exceptionName.length() > 0) {
                            stopIdx = exceptionName.indexOf('\"');
                            if (stopIdx > 0) {
                                exceptionName = exceptionName.substring(0,stopIdx);   
                            }
                        }
                        exceptionName = exceptionName.trim();

                        // check my self if any recorsive inside
                        checkStr = subMenuParams.substring(splitIdx + 1);
                        if (exceptionName != null && exceptionName.length() > 0 &&
                            checkStr != null && checkStr.length() > 0) {
                            if (checkStr.startsWith("(")) {
                                // create another sub menu and stop 
                                returnSubMenuIdx = buildMenu(subMenuParams,
                                	subMenu,subMenu_handle_id );
                                // The remainder advances only on a positive offset; on 0 or -1 it
                                // stays as it was.
                                if (returnSubMenuIdx > 0) {
                                    subMenuParams = subMenuParams.substring(returnSubMenuIdx);
                                }
                                if (subMenuParams.startsWith(")")) {
                                    returnSubMenuIdx = mBarOrig.indexOf(subMenuParams,returnSubMenuIdx);
                                    if (returnSubMenuIdx > 0) {
                                        return returnSubMenuIdx +1;
                                    }
                                }
                            } else {
                            	boolean subMenuDone = false;
                            	// needed to find the last char to add
                            	int lastChar_idx = 0;
                            	// Worked case: File=(Open=1,Save=2) reaches here with remainder
                            	// Save=2) and checkStr 2). checkStr becomes 2, the remainder
                            	// becomes )Save=2) with no comma inserted, and Save=2) found at 13
                            	// gives 13+4+1+1+1 = 20.
                            	if (checkStr.endsWith(")")) {
                            		subMenuDone = true;
                            		exceptionSplitIdx = checkStr.indexOf(")");
                            		if (exceptionSplitIdx >= 0) {
                            			subMenuParams = checkStr.substring(exceptionSplitIdx) + subMenuParams;
                            			checkStr = checkStr.substring(0,exceptionSplitIdx);
                            		}
                            		// find the index in the global cmd string
                            		lastChar_idx = mBarOrig.indexOf(exceptionName+'='+checkStr+")");
                            		//new next start Idx
                        			if (lastChar_idx >= 0) {
                        				lastChar_idx += (exceptionName.length()+1+checkStr.length() +1);
                        			}
                            	}
                                returnedExceptionValue[0] = (float)0.0;
                                exceptionValueStr = C$TBAR.getExceptionValueStr(checkStr, returnedExceptionValue);
                                // take out disable flag
                                int enabled = 1;
                                if (exceptionName != null && exceptionName.charAt(0) == '~') {
                                    exceptionName = exceptionName.substring(1);
                                    enabled = 0;
                                }
                                
                                subMenu.addMenu(0,0,exceptionName,(int)returnedExceptionValue[0],
                                    null, false, exceptionValueStr);
                                if (enabled == 0) {
                                     // Only the item with this id is disabled.
                                     subMenu.setEnabled(false, (int)returnedExceptionValue[0]);
                                }
                            	if (subMenuDone) {
                            		return lastChar_idx;                                            		
                            	}
                           }
                        }
                    } else if (subMenuParams != null && subMenuParams.length() > 0) {
                        // a lone option at the end
                        returnedExceptionValue[0] = (float)0.0;
                        // The label used is menuName, this sub-menu's own name, trimmed; the
                        // remainder text only supplies the value and the id.
                        exceptionValueStr =
                            C$TBAR.getExceptionValueStr(subMenuParams, returnedExceptionValue);
                        if (menuName != null && menuName.length() > 0) {
                            menuName = menuName.trim();
                        }
                        
                        subMenu.addMenu(0,0,menuName,(int)returnedExceptionValue[0],
                            null, false, exceptionValueStr);
                    } 
                }                            
                
            }
        }
        // -1 when no end position is returned
        return -1;
    }


   

    public void perform(int op, int limit) {}

    public void finalize() {}

}
