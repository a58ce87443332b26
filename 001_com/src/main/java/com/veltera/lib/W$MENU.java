/*
 * Implements a menu routine whose first argument is a numeric opcode and whose other arguments are
 * values and handles. A handle arrives either as an object variable or as a number looked up
 * through UserHandles, and it is checked to resolve to a CobolGUIMenu (or a DisplayWindow) before
 * use; each failed check sets RESULT to 0. The outcome goes back in the one RESULT variable owned
 * by the instance, which holds either a number or a new menu's handle. Block counts, the meaning
 * of opcode 1 and a list of menus whose destroy is postponed are kept per run unit. Postponed
 * destroys are carried out at the end of an opcode 10 call that passes its argument checks.
 */
package com.veltera.lib;

import com.veltera.gui.Constants;
import com.veltera.gui.ParamElementMenu;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.CobolGUIMenu;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.gui.server.ServerMenuManager;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolNum;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;

import java.util.Vector;

public class W$MENU implements Constants,VelteraCall {

    /**
     * Kept per run unit through VelteraSystem instead of in static fields, so separate run units
     * do not share block counts or delayed destroys.
     */
    class PseudoStaticData  {
        /**
         * Nesting depth of block requests from opcodes 13 and 14; only a change from 0 to 1 or
         * from 1 to 0 changes the menu bar's block state.
         */
        int block_count;
        /**
         * The opcode that opcode 1 is rewritten to: 1 by default, 33 after MENU-BAR-FLAVOR is set
         * to HAMBURGER.
         */
        int wmenu_new_meaning=1;
        /**
         * Menus that opcode 21 was asked to destroy while they were displayed; destroyed and
         * emptied at the end of opcode 10.
         */
        Vector destroyDelayedList = new Vector();
    }
    
    /**
     * The single return variable of this instance, laid over the 4 bytes of resultBytes; every
     * call returns this same object, so the next call overwrites what it holds.
     */
    ObjectVar RESULT;
    byte[] resultBytes = Factory.getMem(4);
    /**
     * Taken once at construction and used for the current window, for new menus and for the tray
     * bookkeeping.
     */
    CobolGUIEnvironment env;
    
    /**
     * Scroll settings that loadScrollIndexes fills for menu creation; they are set back to 0 at
     * the start of every call so one call's values never reach the next.
     */
    int          scrollitems;
    int          fixedtopitems;
    int          fixedbottomitems;
    int          scrollinterval;
    
    public void perform(int label,int level) {
   		
   	}

    public void finalize() {
    }
    
    public W$MENU() {
        super();
        RESULT = Factory.getVarObject(resultBytes,0,4,false,null,null,null,"RESULT",false,0,0,false,false,false);
        env = ScrFactory.getGUIEnviroment();
    }
    
    @Override
	public Object call(Object[] v) {
       // A null array is forwarded so that the typed overload returns 0; otherwise each element is
       // cast to CobolVar.
       if(v==null) return call((CobolVar[])null);
       CobolVar []temp = new CobolVar[v.length];
       for (int i=0;i<v.length;i++)temp[i]=(CobolVar)v[i];
       return call(temp);
    }  
    
    private CobolVar call(CobolVar[] v) {
        // No arguments, or a first argument that is not numeric, gives 0.
        if(v==null || v.length <= 0 || (!(v[0] instanceof NumericVar))) {
            RESULT.set(0);
            return RESULT;
        }
        
        int  opcode;
        Object   id;
        
        CobolVar target;
        DisplayWindow win;
        
        int  i;
        int  type;
        CobolGUIMenu menu;
        CobolGUIMenu parent;
        int state = 0, block_flag = 0;
        boolean checked = false;
        boolean addFlag = false;
        int currItem, attrib;
        String text;
        CobolGUIMenu cursubmenu = null;

        // Created on the first call in a run unit and stored back, so later calls in that run unit
        // reuse the same counts and list.
        PseudoStaticData pdata = (PseudoStaticData)VelteraSystem.get(PseudoStaticData.class);
        if(pdata==null) {
            pdata = new PseudoStaticData();
            VelteraSystem.set(PseudoStaticData.class,pdata);
        }
        
        id = null;
        type = -1;
        currItem = 0;
        opcode = v[0].toint();
        menu=null;
        parent=null;
        currItem=0;
        scrollitems=0;
        fixedtopitems=0;
        fixedbottomitems=0;
        scrollinterval=0;
        // opcode 1 takes the meaning chosen by the MENU-BAR-FLAVOR parameter
        if (opcode == 1)
            opcode = pdata.wmenu_new_meaning;

        // Several cases set a flag or a type and then fall through into the next case, which does
        // the shared work.
        switch (opcode) {
            // Creation: the type starts at -1 and each case sets it only if it is still unset, so
            // 1 gives type 0, 26 gives 2 and 33 gives 4. Example: opcode 1 after HAMBURGER was
            // chosen enters at 33 and builds type 4.
            case 1: 
                type = 0; 
            case 26:
                if (type < 0) type = 2;
            case 33: {
                if (type < 0) type = 4;
                // Up to four optional numeric arguments set scrollitems, fixedtopitems,
                // fixedbottomitems and scrollinterval in that order; more than five arguments, or
                // a non-numeric one, makes the result 0.
                if (!loadScrollIndexes(v)) {
                    RESULT.set(0);
                    break;
                }
                CobolGUIMenu newMenu = new CobolGUIMenu(env, type,
                                                        scrollitems,
                                                        fixedtopitems,
                                                        fixedbottomitems,
                                                        scrollinterval);
                RESULT.setId(newMenu);
                break;
            }
            case 2:
            case 21:
                // destroy the menu, delayed while it is displayed (21 only)
                if (v.length != 2 || !isHandle(v[1])) {
                    RESULT.set(0);
                    break;
                }
                id = getId(v[1]);
                if (!(id instanceof CobolGUIMenu)) {
                    RESULT.set(0);
                    break;
                }
                
                menu = (CobolGUIMenu)id;
                if (menu != null) {
                	if (opcode != 2 && menu.isDisplayed()) {
                		pdata.destroyDelayedList.addElement(menu);
                	} else {
	                    if (menu != null) 
	                        menu.destroyMenuRecur();
                	}
                    // Type 3 is the menu that opcode 10 puts in the tray; env.removeTrayMenu is
                    // called here even when the destroy itself is postponed.
                    if (menu.getType() == 3) {
                        env.removeTrayMenu();
                    }
                }
                break;
            // Opcode 4 works like opcode 3 but sets addFlag, which is handed to addMenu.
            case 4:
                addFlag = true;
            case 3: {
                // add an item
                if (v.length < 2 || !isHandle(v[1])) {
                    RESULT.set(0);
                    break;
                }
                target = v[1];
                id =  getId(target);
                if (!(id instanceof CobolGUIMenu)) {
                    RESULT.set(0);
                    break;
                }
                menu = (CobolGUIMenu)id;
                // Defaults for omitted arguments: item 0, attribute 0, empty text, type 0 and no
                // parent; trailing spaces are cut from the text.
                text  = "";
                attrib = 0;
                type = 0;
                if (v.length > 2) {
                    if (!(v[2] instanceof NumericVar)) {
                        RESULT.set(0);
                        break;
                    }
                    currItem = v[2].toint();
                }
                if (v.length > 3) {
                    if (!(v[3] instanceof NumericVar)) {
                        RESULT.set(0);
                        break;
                    }
                    attrib = v[3].toint();
                }
                if (v.length > 4) {
                    text = v[4].toString();
                    text = ScreenUtility.rightTrim(text);                    
                }
                if (v.length > 5) {
                    if (!(v[5] instanceof NumericVar)) {
                        RESULT.set(0);
                        break;
                    }
                    type = v[5].toint();
                }
                if (v.length > 6) {
                    if (!isHandle(v[6])) {
                        RESULT.set(0);
                        break;
                    }
                    id = getId(v[6]);
                    // A null parent handle is allowed; a non-null one must be a menu of type 0 or
                    // 4, the types that opcodes 1 and 33 create.
                    if (id != null && !(id instanceof CobolGUIMenu)) {
                        RESULT.set(0);
                        break;
                    }
                    parent = (CobolGUIMenu) id;
                    if (parent != null) {
                        int ptype = parent.getType();
                        if (ptype != 0 && ptype != 4) {
                            RESULT.set(0);
                            break;
                        }
                    }
                }
                // id now holds the parent lookup, so the target handle is resolved again to get
                // the menu that receives the item.
                menu = (CobolGUIMenu) getId(target);
                if (menu != null) {
                    menu.addMenu(currItem, attrib, text, type, parent, addFlag);
                }
                break;
            }
            case 5:
                // delete an item
                if (v.length != 3 || !isHandle(v[1])) {
                    RESULT.set(0);
                    break;
                }
                target = v[1];
                id = getId(target);
                if (!(id instanceof CobolGUIMenu)) {
                    RESULT.set(0);
                    break;
                }
                
                menu = (CobolGUIMenu)id;
                currItem = v[2].toint();
                
                if (menu != null)  {
                    i = currItem;
                    // A submenu attached at that item is destroyed together with its own children
                    // first, and then the item is removed from this menu.
                    cursubmenu = menu.findMenu(i);
                    if (cursubmenu != null) 
                        cursubmenu.destroyMenuRecur();
                    menu.delete(currItem);
                }
                break;
            // Opcode 6 checks and opcode 7 unchecks the item given in v[2].
            case 6:
                checked = true;
            case 7:
            {
                if (v.length != 3 || !isHandle(v[1])) {
                    RESULT.set(0);
                    break;
                }
                target = v[1];
                id = getId(target);
                if (!(id instanceof CobolGUIMenu)) {
                    RESULT.set(0);
                    break;
                }
                /* check, uncheck */
                menu = ((CobolGUIMenu)id);
                currItem = v[2].toint();
                if (menu != null) {
                    menu.check(currItem,checked);
                }
                break;
            }
            // Opcode 9 sets state 1, so setEnabled receives false; opcode 8 leaves state 0 and
            // enables. Without an item argument, -1 is passed as the item.
            case 9: 
                state  =  1;
            case 8:
                if (v.length < 2 || !isHandle(v[1])) {
                    RESULT.set(0);
                    break;
                }
                target = v[1];
                id = getId(target);
                if (!(id instanceof CobolGUIMenu)) {
                    RESULT.set(0);
                    break;
                }
                /* enabled, disabled */
                currItem = -1;
                menu = ((CobolGUIMenu)id);
                if (v.length > 2) {
                    if (!(v[2] instanceof NumericVar)) {
                        RESULT.set(0);
                        break;
                    }
                    currItem = v[2].toint();
                }
                if (menu != null) {
                    menu.setEnabled((state == 0),currItem);
                }
                break; 
            case 10: {
                // show the menu bar or the tray menu
                if (v.length == 0) {
                    RESULT.set(0);
                    break;
                }
                // With only the opcode, barmenu stays null and the current window's menu bar is
                // set to null.
                CobolGUIMenu barmenu = null;
                win = null;
                if (v.length > 1) {
                    if (!isHandle(v[1])) {
                        RESULT.set(0);
                        break;
                    }
                    target = v[1];
                    id = getId(target);
                    if (id != null) {
                        if (!(id instanceof CobolGUIMenu)) {
                            RESULT.set(0);
                            break;
                        }
                        barmenu = (CobolGUIMenu)id;
                    }
                    // A window in v[2] is used only for non-tray menus; otherwise, or when it
                    // resolves to null, the current window is used.
                    if (barmenu != null && barmenu.getType() != 3) {
                        if (v.length > 2 && isHandle(v[2])) {
                            target = v[2];
                            id = getId(target);
                            if (id != null) {
                                if (!(id instanceof DisplayWindow)) {
                                    RESULT.set(0);
                                    break;
                                }
                                win = (DisplayWindow)id;
                            }
                        }
                    }
                }
                // Type 3 menus are marked visible and shown in the tray instead of being attached
                // to a window.
                if (barmenu != null && barmenu.getType() == 3) {
                    barmenu.setTrayMenuVisible(true);
                    ServerMenuManager.showTray(barmenu);
                    env.addTrayMenu();
                } else {
                    if (win == null) {
                        win = env.getCurrentWindow();
                    }
                    if (win != null) {
                        win.setMenuBar(barmenu);
                    }
                }
                
                // Destroys postponed by opcode 21 run here, after the new bar is in place, and
                // then the list is emptied.
                currItem = pdata.destroyDelayedList.size();
                for (i = 0; i < currItem; i++) {
                	((CobolGUIMenu)pdata.destroyDelayedList.elementAt(i)).destroyMenuRecur();
                }
                pdata.destroyDelayedList.clear();
                break;
            }
            case 11: {
                if (v.length != 1) {
                    RESULT.set(0);
                    break;
                }
                win = env.getCurrentWindow();
                // Returns the current window's menu bar handle, or a null id when there is no
                // window or no bar.
                menu = win != null ? win.getMenuBar() : null;
                RESULT.setId(menu);
                break;
            }
            case 13:
                block_flag  = 1;
            case 14:
                if (v.length != 1) {
                    RESULT.set(0);
                    break;
                }
                // Example: 13 and 13 give count 2, and block is set once, at count 1; then 14
                // gives 1 and nothing changes; another 14 gives 0 and block is cleared. Further
                // 14s keep the count at 0.
                if (0 != block_flag)
                    pdata.block_count++;
                else if (pdata.block_count > 0)
                    pdata.block_count--;
                menu = null;
                win = env.getCurrentWindow();
                if (win != null) {
                    menu = win.getMenuBar();
                }
                if (menu != null) {
                    if (0 != block_flag  && pdata.block_count == 1)
                        menu.setBlock(true);
                    if (0 == block_flag  && pdata.block_count == 0)
                        menu.setBlock(false);
                }
                break;
            case 15: {
                if (v.length != 1) {
                    RESULT.set(0);
                    break;
                }
                // Reports the current block depth as a number.
                RESULT.set(CobolNum.noo(pdata.block_count, 0),false,false);
                break;
            }
            case 16: {
                if (v.length != 2 || !(v[1] instanceof NumericVar)) {
                    RESULT.set(0);
                    break;
                }
                // Sets the depth directly, without changing any menu's block state.
                pdata.block_count = v[1].toint();
                break;
            }
            case 17: {
                if (v.length != 1) {
                    RESULT.set(0);
                    break;
                }
                win = env.getCurrentWindow();
                menu = win != null ? win.getMenuBar() : null;
                if (menu != null) {
                    // Releases the current window's menu bar and frees its user handle.
                    menu.release();
                    UserHandles.free(menu);
                }
                break;
            }
            case 27: {
                // show as popup
                if (v.length < 2 || !isHandle(v[1])) {
                    RESULT.set(0);
                    break;
                }
                target = v[1];
                id = getId(target);
                if (!(id instanceof CobolGUIMenu)) {
                    RESULT.set(0);
                    break;
                }
                // Both coordinates default to -1; y comes from v[2] and x from v[3].
                int x = -1;
                int y = -1;
                if (v.length > 2) {
                	 y = v[2].toint(); 
                }
                if (v.length > 3) {
                	 x = v[3].toint();
                }
                menu = (CobolGUIMenu)id;
                if (menu != null) {
                	// The popup is shown over the current window, which may be null.
                	menu.showPopup(env.getCurrentWindow(), x, y);
                }
                break;
            }
            case 28: 
            case 29: {
                // set an item bitmap
                if (v.length < 4 || !isHandle(v[1])) {
                    RESULT.set(0);
                    break;
                }
                target = v[1];
                id = getId(target);
                if (!(id instanceof CobolGUIMenu)) {
                    RESULT.set(0);
                    break;
                }
                menu = (CobolGUIMenu)id;
                attrib = -1;
                if (!(v[2] instanceof NumericVar)) {
                    RESULT.set(0);
                    break;
                }
                currItem = v[2].toint();
                if (!isHandle(v[3])) {
                    RESULT.set(0);
                    break;
                }
                // v[3] itself is passed to setBitmap as the bitmap variable; it is not resolved to
                // an id.
                target = v[3];
                // Type 1 and attribute 16 are used when v[4] or v[5] is omitted.
                type = 1;
                if (v.length > 4) {
                    if (!(v[4] instanceof NumericVar)) {
                        RESULT.set(0);
                        break;
                    }
                    type  = v[4].toint();
                }
                attrib=16;
                if (v.length > 5) {
                    if (!(v[5] instanceof NumericVar)) {
                        RESULT.set(0);
                        break;
                    }
                    attrib = v[5].toint();
                }
                if (menu != null) {
                    menu.setBitmap(currItem, target, type, attrib);
                }
                break;
            }
            case 30: {
                // remove an item bitmap
                if (v.length < 3 || !isHandle(v[1])) {
                    RESULT.set(0);
                    break;
                }
                target = v[1];
                id = getId(target);
                if (!(id instanceof CobolGUIMenu)) {
                    RESULT.set(0);
                    break;
                }
                menu = (CobolGUIMenu)id;
                attrib = -1;
                if (!(v[2] instanceof NumericVar)) {
                    RESULT.set(0);
                    break;
                }
                currItem = v[2].toint();
                if (menu != null) {
                    // Passing null with type -1 and attribute -1 removes the item's bitmap.
                    menu.setBitmap(currItem, null, -1, -1);
                }
                break;
            }
            case 31: {
                if (v.length != 3 || !isHandle(v[1])) {
                    RESULT.set(0);
                    break;
                }
                target = v[1];
                id = getId(target);
                if (!(id instanceof CobolGUIMenu)) {
                    RESULT.set(0);
                    break;
                }
                menu = (CobolGUIMenu)id;
                currItem = v[2].toint();
                if (menu != null) {
                    menu.ensureVisible(currItem);
                }
                break;
            }
            case 32: {
                if (v.length < 3) {
                    RESULT.set(0);
                    break;
                }
                // Opcode 32 builds a menu from a text, a type, an attribute and an optional icon;
                // trailing spaces are cut from the text.
                text = v[1].toString();
                text = ScreenUtility.rightTrim(text);
                attrib = 0;
                if (!(v[2] instanceof NumericVar)) {
                    RESULT.set(0);
                    break;
                }
                type = v[2].toint();
                CobolVar iconVar = null;
                // Defaults depend on how many arguments follow: without an icon, style is 0 and
                // retH is 0; with an icon alone, style is 1; a style argument sets retH to 16
                // unless v[6] gives one. Example: seven arguments with style 2 and v[6] 24 give
                // style 2 and retH 24.
                int style = 0;
                int retH = 0;
                if (v.length > 3) {
                    if (!(v[3] instanceof NumericVar)) {
                        RESULT.set(0);
                        break;
                    }
                    attrib = v[3].toint();
                    if (v.length > 4) {
                        iconVar = v[4];
                        style = 1;
                        if (v.length > 5) {
                            if (!(v[5] instanceof NumericVar)) {
                                RESULT.set(0);
                                break;
                            }
                            style = v[5].toint();
                            retH = 16;
                            if (v.length > 6) {
                                if (!(v[6] instanceof NumericVar)) {
                                    RESULT.set(0);
                                    break;
                                }
                                retH = v[6].toint();
                            }
                        }
                    }
                }
                CobolGUIMenu newMenu = new CobolGUIMenu(env,text,type,attrib,iconVar,style,retH);
                RESULT.setId(newMenu);
                break;
            }
            case 34: {
                // set a parameter
                if (v.length < 3) {
                    RESULT.set(0);
                    break;
                }
                String param = v[1].toString().trim();
                // MENU-BAR-FLAVOR is kept per run unit and changes which creation opcode opcode 1
                // maps to.
                if ("MENU-BAR-FLAVOR".equalsIgnoreCase(param)) {
                    String value = v[2].toString().trim();
                    pdata.wmenu_new_meaning = "HAMBURGER".equalsIgnoreCase(value) ? 33 : 1;
                    break;
                }
                try {
					// Any other name becomes a parameter element added to the default menu
					// manager's parameter window; a name that SetAttribute rejects with
					// IllegalArgumentException gives 0.
					ParamElementMenu paramElement = ParamElementMenu.SetAttribute(param, v[2]);
					ServerMenuManager.getDefault().getParamCSWindow().addElement(paramElement);
					RESULT.set(1);
				} catch (IllegalArgumentException e) {
					RESULT.set(0);
				}
                break;
            }
            default:
		        RESULT.set(0);
                break;
        }
        
        return RESULT;
    }
    
    
    ///////////////////////////
    // Utility methods
    ///////////////////////////
    
    private boolean isHandle(CobolVar v) {
        // A handle is either an object variable or a number that is looked up in UserHandles.
        return (v instanceof ObjectVar || v instanceof NumericVar);
    }

    /**
     * Any other variable type gives null, which callers reject or treat as no menu or no window.
     */
    private Object getId(CobolVar v) {
        if (v instanceof ObjectVar) {
            return ((ObjectVar)v).getId();            
        } else if (v instanceof NumericVar) {
            return UserHandles.getId(((NumericVar)v).toint());
        }
        return null;
    }
    
    /*
     * return false in case of error
     */
    private boolean loadScrollIndexes(CobolVar[] v) {
        // Reads v[1] to v[4] in order and stops at the first non-numeric one; values read before
        // it stay in the fields, but the false result makes creation return 0.
        boolean ok = true;;
        if (v.length > 5) {
            ok = false;
        } else if (v.length > 1) {
            if (!(v[1] instanceof NumericVar)) {
                ok = false;
            } else {
                scrollitems = v[1].toint();
                if (v.length > 2) {
                    if (!(v[2] instanceof NumericVar)) {
                        ok = false;
                    } else {
                        fixedtopitems = v[2].toint();
                        if (v.length > 3) {
                            if (!(v[3] instanceof NumericVar)) {
                                ok = false;
                            } else {
                                fixedbottomitems = v[3].toint();
                                if (v.length > 4) {
                                    if (!(v[4] instanceof NumericVar)) {
                                        ok = false;
                                    } else {
                                        scrollinterval = v[4].toint();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ok;
    }

}
