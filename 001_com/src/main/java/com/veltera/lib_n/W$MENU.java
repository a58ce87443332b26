/*
 * Implements the W$MENU routine: obj[0] is an opcode, and the other arguments are menu handles,
 * positions, ids and text, most of them type-checked before use. Menus and windows are looked up
 * through getId, which accepts an object handle or a numeric user handle. The answer goes back in
 * the single RESULT variable, which is set to 0 on a bad argument. Per-runtime state (the block
 * depth, what opcode 1 means, and the menus awaiting destruction) lives in a PseudoStaticData
 * found or created on every call. The scroll fields are reset at the start of each call and filled
 * by loadScrollIndexes only for opcodes 1, 26 and 33, which reach the shared creation code after
 * the switch.
 */
package com.veltera.lib_n;

import com.veltera.gui.Constants;
import com.veltera.gui.ParamElementMenu;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.CobolGUIMenu;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.gui.server.ServerMenuManager;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.Memory;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;
import com.veltera.types.CobolNum;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;

import java.util.Vector;

public class W$MENU implements Constants, VelteraCall {
    /**
     * State is kept per VelteraSystem rather than in static fields. It holds the nesting depth of
     * the menu block, the opcode that 1 maps to, and the menus whose destruction is deferred.
     */
    class PseudoStaticData {
        /**
         * Opcode 13 raises this and 14 lowers it, and 14 never takes it below 0. Opcode 16
         * overwrites it and 15 reads it.
         */
        int block_count;
        /**
         * The opcode that an incoming 1 is rewritten to; opcode 34 with MENU-BAR-FLAVOR sets it to
         * 33 for HAMBURGER and back to 1 for anything else.
         */
        int wmenu_new_meaning = 1;
        /**
         * Holds the menus that opcode 21 did not destroy because they were displayed; opcode 10
         * destroys them and empties the list after setting the new menu bar.
         */
        Vector destroyDelayedList = new Vector();
    }

    /**
     * Casts each element to CobolVar and delegates; a null array is passed on as null, so the
     * private call answers 0.
     */
    public Object call(Object[] o)
    {
        if(o == null)
            return call((CobolVar[])null);
        CobolVar obj[] = new CobolVar[o.length];
        for(int i = 0; i < o.length; i++)
            obj[i] = (CobolVar)o[i];

        return call(obj);
    }

    private CobolVar call(CobolVar obj[])
    {
        // A missing or non-numeric opcode is rejected with 0.
        if(obj == null || obj.length <= 0 || !(obj[0] instanceof NumericVar))
        {
            RESULT.set(0);
            return RESULT;
        }
        // The first call in a system creates and registers the record; later calls find it by its
        // class key.
        PseudoStaticData d = (PseudoStaticData)VelteraSystem.get(com.veltera.lib_n.W$MENU.PseudoStaticData.class);
        if(d == null)
        {
            d = new PseudoStaticData();
            VelteraSystem.set(com.veltera.lib_n.W$MENU.PseudoStaticData.class, d);
        }
        int command = obj[0].toint();
        // The remapping happens before the switch, so with the hamburger flavor a 1 runs case 33
        // and creates a type 4 menu.
        if(command == 1)
            command = d.wmenu_new_meaning;
        CobolGUIMenu subMenu = null;
        String title = null;
        boolean bitmapHandleGet = false;
        boolean value = false;
        int type = -1;
        // These are instance fields, so they are reset here; otherwise a create call with fewer
        // arguments would reuse the previous call's values.
        scrollitems = 0;
        fixedtopitems = 0;
        fixedbottomitems = 0;
        scrollinterval = 0;
        switch(command)
        {
        // Falls through to 26 with type already 0, while 26 on its own gets type 2; both break out
        // to the shared creation code below.
        case 1: // '\001'
            type = 0;
        case 26: // '\032'
            if(type < 0)
                type = 2;
            break;

        // 2 destroys at once, while 21 defers the destroy while the menu is displayed; exactly two
        // arguments are required.
        case 2: // '\002'
        case 21: // '\025'
        {
            if(obj.length != 2 || !isHandle(obj[1]))
            {
                RESULT.set(0);
                return RESULT;
            }
            Object h = getId(obj[1]);
            if(!(h instanceof CobolGUIMenu))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolGUIMenu menu = (CobolGUIMenu)h;
            if(menu != null)
            {
                if(command != 2 && menu.isDisplayed())
                    d.destroyDelayedList.addElement(menu);
                else
                    menu.destroyMenuRecur();
                // A type 3 menu also calls removeTrayMenu on the environment, pairing with
                // addTrayMenu in opcode 10; this happens even when 21 defers the destroy.
                if(menu.getType() == 3)
                    env.removeTrayMenu();
            }
            return RESULT;
        }

        // 4 falls into 3 with bitmapHandleGet set, and that flag is passed to addMenu as its last
        // argument.
        case 4: // '\004'
            bitmapHandleGet = true;
        case 3: // '\003'
        {
            // The arguments after the handle are optional and positional: position (default 0), id
            // (0), title right-trimmed (""), check value (0) and a submenu handle.
            if(obj.length < 2 || !isHandle(obj[1]))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolVar hv = obj[1];
            Object h = getId(hv);
            if(!(h instanceof CobolGUIMenu))
            {
                RESULT.set(0);
                return RESULT;
            }
            int position = 0;
            if(obj.length > 2)
            {
                if(!(obj[2] instanceof NumericVar))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                position = obj[2].toint();
            }
            int id = 0;
            if(obj.length > 3)
            {
                if(!(obj[3] instanceof NumericVar))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                id = obj[3].toint();
            }
            title = "";
            if(obj.length > 4)
                title = ScreenUtility.rightTrim(obj[4].toString());
            int checkValue = 0;
            if(obj.length > 5)
            {
                if(!(obj[5] instanceof NumericVar))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                checkValue = obj[5].toint();
            }
            if(obj.length > 6)
            {
                if(!isHandle(obj[6]))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                Object child = getId(obj[6]);
                // A submenu handle that resolves to nothing is allowed and adds an item without a
                // submenu; one that resolves to a non-menu fails with 0.
                if(child != null && !(child instanceof CobolGUIMenu))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                subMenu = (CobolGUIMenu)child;
                // Only menus of types 0 and 4, the kinds opcodes 1 and 33 create, may be attached
                // as submenus; a type 2 menu from opcode 26, for example, gets 0.
                if(subMenu != null && subMenu.getType() != 0 && subMenu.getType() != 4)
                {
                    RESULT.set(0);
                    return RESULT;
                }
            }
            CobolGUIMenu menu = (CobolGUIMenu)getId(hv);
            if(menu != null)
                menu.addMenu(position, id, title, checkValue, subMenu, bitmapHandleGet);
            return RESULT;
        }

        case 5: // '\005'
        {
            if(obj.length != 3 || !isHandle(obj[1]))
            {
                RESULT.set(0);
                return RESULT;
            }
            Object h = getId(obj[1]);
            if(!(h instanceof CobolGUIMenu))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolGUIMenu menu = (CobolGUIMenu)h;
            int pos = obj[2].toint();
            // The item's submenu, if it has one, is destroyed before the item itself is removed.
            CobolGUIMenu childMenu = menu.findMenu(pos);
            if(childMenu != null)
                childMenu.destroyMenuRecur();
            if(menu != null)
                menu.delete(pos);
            return RESULT;
        }

        // 6 falls into 7 with value true, so 6 checks the item at obj[2] and 7 unchecks it.
        case 6: // '\006'
            value = true;
        case 7: // '\007'
        {
            if(obj.length != 3 || !isHandle(obj[1]))
            {
                RESULT.set(0);
                return RESULT;
            }
            Object h = getId(obj[1]);
            if(!(h instanceof CobolGUIMenu))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolGUIMenu menu = (CobolGUIMenu)h;
            if(menu != null)
                menu.check(obj[2].toint(), value);
            return RESULT;
        }

        // Note the inversion: 9 sets value true and passes !value, so 9 disables and 8 enables.
        // The position defaults to -1 when omitted.
        case 9: // '\t'
            value = true;
        case 8: // '\b'
        {
            if(obj.length < 2 || !isHandle(obj[1]))
            {
                RESULT.set(0);
                return RESULT;
            }
            Object h = getId(obj[1]);
            if(!(h instanceof CobolGUIMenu))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolGUIMenu menu = (CobolGUIMenu)h;
            int position = -1;
            if(obj.length > 2)
            {
                if(!(obj[2] instanceof NumericVar))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                position = obj[2].toint();
            }
            if(menu != null)
                menu.setEnabled(!value, position);
            return RESULT;
        }

        case 10: // '\n'
        {
            if(obj.length == 0)
            {
                RESULT.set(0);
                return RESULT;
            }
            DisplayWindow window = null;
            CobolGUIMenu smenu = null;
            // obj[1] may resolve to no menu; smenu then stays null and setMenuBar receives null.
            if(obj.length > 1)
            {
                if(!isHandle(obj[1]))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                Object h = getId(obj[1]);
                if(h != null)
                {
                    if(!(h instanceof CobolGUIMenu))
                    {
                        RESULT.set(0);
                        return RESULT;
                    }
                    smenu = (CobolGUIMenu)h;
                }
                // A target window in obj[2] is consulted only for non-tray menus; a handle that
                // resolves to nothing falls back to the current window.
                if(smenu != null && smenu.getType() != 3 && obj.length > 2 && isHandle(obj[2]) && (h = getId(obj[2])) != null)
                {
                    if(!(h instanceof DisplayWindow))
                    {
                        RESULT.set(0);
                        return RESULT;
                    }
                    window = (DisplayWindow)h;
                }
            }
            // A tray menu is shown through ServerMenuManager and registered with addTrayMenu
            // instead of being attached to a window.
            if(smenu != null && smenu.getType() == 3)
            {
                smenu.setTrayMenuVisible(true);
                ServerMenuManager.showTray(smenu);
                env.addTrayMenu();
            } else
            {
                if(window == null)
                    window = env.getCurrentWindow();
                if(window != null)
                    window.setMenuBar(smenu);
            }
            // Deferred destroys from opcode 21 run only after the new menu bar is set, so a
            // displayed menu that this call replaces is destroyed after the swap.
            int sz = d.destroyDelayedList.size();
            for(int i = 0; i < sz; i++)
                ((CobolGUIMenu)d.destroyDelayedList.elementAt(i)).destroyMenuRecur();

            d.destroyDelayedList.clear();
            return RESULT;
        }

        case 11: // '\013'
        {
            if(obj.length != 1)
            {
                RESULT.set(0);
                return RESULT;
            }
            DisplayWindow cw = env.getCurrentWindow();
            // Hands back the current window's menu bar as an object id, or a null id when there is
            // no current window.
            RESULT.setId(cw != null ? cw.getMenuBar() : null);
            return RESULT;
        }

        case 13: // '\r'
            value = true;
        case 14: // '\016'
        {
            if(obj.length != 1)
            {
                RESULT.set(0);
                return RESULT;
            }
            // Example: calls 13, 13, 14, 14 move the count to 1, 2, 1, 0. setBlock(true) runs only
            // on the first call and setBlock(false) only on the last, so nested blocks unblock
            // once. An extra 14 at 0 keeps the count at 0 and calls setBlock(false) again.
            if(value)
                d.block_count++;
            else
            if(d.block_count > 0)
                d.block_count--;
            CobolGUIMenu menu = null;
            if(env.getCurrentWindow() != null)
                menu = env.getCurrentWindow().getMenuBar();
            if(menu != null)
            {
                if(value && d.block_count == 1)
                    menu.setBlock(true);
                if(!value && d.block_count == 0)
                    menu.setBlock(false);
            }
            return RESULT;
        }

        case 15: // '\017'
        {
            if(obj.length != 1)
            {
                RESULT.set(0);
                return RESULT;
            }
            RESULT.set(CobolNum.noo(d.block_count, 0), false, false);
            return RESULT;
        }

        case 16: // '\020'
        {
            if(obj.length != 2 || !(obj[1] instanceof NumericVar))
            {
                RESULT.set(0);
                return RESULT;
            }
            // Sets the depth directly without calling setBlock, so the menu's block state is left
            // as it is.
            d.block_count = obj[1].toint();
            return RESULT;
        }

        case 17: // '\021'
        {
            if(obj.length != 1)
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolGUIMenu menu = env.getCurrentWindow() != null ? env.getCurrentWindow().getMenuBar() : null;
            if(menu != null)
            {
                // Releases the current window's menu bar and frees its user handle, so numeric
                // handles to it no longer resolve through UserHandles.
                menu.release();
                UserHandles.free(menu);
            }
            return RESULT;
        }

        case 28: // '\034'
        case 29: // '\035'
        {
            // At least a handle, an item number and a bitmap handle are needed; the bitmap type
            // defaults to 1 and the obj[5] value read into y defaults to 16.
            if(obj.length < 4 || !isHandle(obj[1]))
            {
                RESULT.set(0);
                return RESULT;
            }
            Object h = getId(obj[1]);
            if(!(h instanceof CobolGUIMenu))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolGUIMenu menu = (CobolGUIMenu)h;
            int p = -1;
            if(!(obj[2] instanceof NumericVar))
            {
                RESULT.set(0);
                return RESULT;
            }
            int n = ((NumericVar)obj[2]).integer();
            if(!isHandle(obj[3]))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolVar bp = obj[3];
            int type1 = 1;
            if(obj.length > 4)
            {
                if(!(obj[4] instanceof NumericVar))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                type1 = obj[4].toint();
            }
            int y = 16;
            if(obj.length > 5)
            {
                if(!(obj[5] instanceof NumericVar))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                y = obj[5].toint();
            }
            if(menu != null)
                menu.setBitmap(n, bp, type1, y);
            return RESULT;
        }

        case 30: // '\036'
        {
            // Calls setBitmap for item p with null and -1 in place of the bitmap handle, type and
            // obj[5] value that opcodes 28 and 29 pass.
            if(obj.length < 3 || !isHandle(obj[1]))
            {
                RESULT.set(0);
                return RESULT;
            }
            Object h = getId(obj[1]);
            if(!(h instanceof CobolGUIMenu))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolGUIMenu menu = (CobolGUIMenu)h;
            int p = -1;
            if(!(obj[2] instanceof NumericVar))
            {
                RESULT.set(0);
                return RESULT;
            }
            p = obj[2].toint();
            if(menu != null)
                menu.setBitmap(p, null, -1, -1);
            return RESULT;
        }

        case 31: // '\037'
        {
            if(obj.length != 3 || !isHandle(obj[1]))
            {
                RESULT.set(0);
                return RESULT;
            }
            Object h = getId(obj[1]);
            if(!(h instanceof CobolGUIMenu))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolGUIMenu menu = (CobolGUIMenu)h;
            if(menu != null)
                menu.ensureVisible(obj[2].toint());
            return RESULT;
        }

        // Builds a menu directly from the title and id, bypassing loadScrollIndexes. The defaults
        // are p 0, no bitmap and type 0. A bitmap in obj[4] changes the type to 1, and an explicit
        // type in obj[5] brings mask 16 unless obj[6] gives one.
        case 32: // ' '
        {
            int p;
            int id2;
            if(obj.length < 3)
            {
                RESULT.set(0);
                return RESULT;
            }
            title = ScreenUtility.rightTrim(obj[1].toString());
            p = 0;
            if(!(obj[2] instanceof NumericVar))
            {
                RESULT.set(0);
                return RESULT;
            }
            id2 = obj[2].toint();
            p = 0;
            CobolVar bp = null;
            int mask = 0;
            type = 0;
            if(obj.length > 3)
            {
                if(!(obj[3] instanceof NumericVar))
                {
                    RESULT.set(0);
                    return RESULT;
                }
                p = obj[3].toint();
                if(obj.length > 4)
                {
                    bp = obj[4];
                    type = 1;
                    if(obj.length > 5)
                    {
                        if(!(obj[5] instanceof NumericVar))
                        {
                            RESULT.set(0);
                            return RESULT;
                        }
                        type = obj[5].toint();
                        mask = 16;
                        if(obj.length > 6)
                        {
                            if(!(obj[6] instanceof NumericVar))
                            {
                                RESULT.set(0);
                                return RESULT;
                            }
                            mask = obj[6].toint();
                        }
                    }
                }
            }
            CobolGUIMenu menu = new CobolGUIMenu(env, title, id2, p, bp, type, mask);
            RESULT.setId(menu);
            return RESULT;
        }

        // Breaks with type still -1, so the shared code below creates a type 4 menu.
        case 33: // '!'
            break;

        case 34: // '"'
        {
            if(obj.length < 3)
            {
                RESULT.set(0);
                return RESULT;
            }
            String aname = obj[1].toString().trim();
            // MENU-BAR-FLAVOR only changes what opcode 1 means for later calls in this system. Any
            // other name goes to ParamElementMenu, and 1 or 0 reports whether it was accepted.
            if("MENU-BAR-FLAVOR".equalsIgnoreCase(aname))
                d.wmenu_new_meaning = "HAMBURGER".equalsIgnoreCase(obj[2].toString().trim()) ? 33 : 1;
            else
            try
            {
                ParamElementMenu pe = ParamElementMenu.SetAttribute(aname, obj[2]);
                ServerMenuManager.getDefault().getParamCSWindow().addElement(pe);
                RESULT.set(1);
                return RESULT;
            }
            catch(IllegalArgumentException e)
            {
                RESULT.set(0);
                return RESULT;
            }
            return RESULT;
        }

        // Popup position: obj[2] is y and obj[3] is x, each -1 when missing. The popup is shown
        // over the current window.
        case 27: // '\033'
        {
            if(obj.length < 2 || !isHandle(obj[1]))
            {
                RESULT.set(0);
                return RESULT;
            }
            CobolVar hv = obj[1];
            Object h = getId(hv);
            if(!(h instanceof CobolGUIMenu))
            {
                RESULT.set(0);
                return RESULT;
            }
            int x = -1;
            int y = -1;
            if(obj.length > 2)
                y = obj[2].toint();
            if(obj.length > 3)
                x = obj[3].toint();
            CobolGUIMenu menu = (CobolGUIMenu)getId(hv);
            if(menu != null)
                menu.showPopup(env.getCurrentWindow(), x, y);
            return RESULT;
        }

        default:
        {
            RESULT.set(0);
            return RESULT;
        }
        }
        // Only opcode 33 reaches this point with type -1.
        if(type < 0)
            type = 4;
        // E.g. {1, 5, 1, 1} gives a type 0 menu with scrollitems 5, fixedtopitems 1,
        // fixedbottomitems 1 and scrollinterval 0. Six or more arguments, or a non-numeric one,
        // yield 0 and no menu.
        if(!loadScrollIndexes(obj))
        {
            RESULT.set(0);
        } else
        {
            CobolGUIMenu menu = new CobolGUIMenu(env, type, scrollitems, fixedtopitems, fixedbottomitems, scrollinterval);
            RESULT.setId(menu);
        }
        return RESULT;
    }

    public void finalize()
    {
    }

    public void perform(int i, int k)
    {
    }

    /**
     * Reads up to four optional numerics after the opcode in a fixed order and stops at the first
     * missing one; fields it does not reach keep the zeros set at the start of call.
     */
    private boolean loadScrollIndexes(CobolVar obj[])
    {
        boolean ok = true;
        if(obj.length > 5)
            ok = false;
        else
        if(obj.length > 1)
            if(!(obj[1] instanceof NumericVar))
            {
                ok = false;
            } else
            {
                scrollitems = obj[1].toint();
                if(obj.length > 2)
                    if(!(obj[2] instanceof NumericVar))
                    {
                        ok = false;
                    } else
                    {
                        fixedtopitems = obj[2].toint();
                        if(obj.length > 3)
                            if(!(obj[3] instanceof NumericVar))
                            {
                                ok = false;
                            } else
                            {
                                fixedbottomitems = obj[3].toint();
                                if(obj.length > 4)
                                    if(!(obj[4] instanceof NumericVar))
                                        ok = false;
                                    else
                                        scrollinterval = obj[4].toint();
                            }
                    }
            }
        return ok;
    }

    /**
     * Object handles and numeric user handles both count; whether the handle resolves is not
     * checked here.
     */
    private boolean isHandle(CobolVar var)
    {
        return var instanceof ObjectVar || (var instanceof NumericVar);
    }

    /**
     * Resolves a handle to its object. A numeric handle goes through UserHandles, and any other
     * variable type gives null.
     */
    private Object getId(CobolVar var)
    {
        if(var instanceof ObjectVar)
            return ((ObjectVar)var).getId();
        else
        if(var instanceof NumericVar)
            return UserHandles.getId(var.toint());
        else
            return null;
    }

    /**
     * Four bytes of backing storage for RESULT, created once per instance.
     */
    Memory resultMemory = Factory.getNotOptmzdMem(4);
    /**
     * Every opcode answers through this one variable. Paths that set nothing, such as a successful
     * destroy or check, return it as it was.
     */
    ObjectVar RESULT;
    /**
     * Captured once in the constructor and used for current-window lookups and tray bookkeeping.
     */
    CobolGUIEnvironment env;
    int scrollitems;
    int fixedtopitems;
    int fixedbottomitems;
    int scrollinterval;

    
	public W$MENU(){
    	super();
    	RESULT = Factory.getVarObject(resultMemory, 0, 4, false, null, null, null, "RESULT", false, 0, 0, false, false, false);
    	env = ScrFactory.getGUIEnviroment();
    }

}
