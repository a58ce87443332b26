/*
 * Builds a cascading menu on the current GUI window from COBOL string arguments such as "a=AAA" or
 * "c=(q=QQQ,w=WWW)". Each call first destroys menus this instance built earlier if they are not
 * displayed. Menus that are still displayed are collected in a list shared per VelteraSystem and
 * destroyed only after the new menu has been attached. Then each argument except the last is
 * parsed by the recursive buildMenu, which adds a submenu per argument and an entry per key=value
 * item, and returns offsets into the string so that nested groups can resume parsing. The call
 * returns 1 when a window was available and 0 otherwise.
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

// casi di studio !
//"a=AAA","b=BBB"
// (x=XXX",y=YYY,z=ZZZ)

public class C$RBMENU implements IsResident, VelteraCall, RuntimeErrorsNumbers {

	/**
	 * Set on each call from ScrFactory and used by buildMenu to create submenus.
	 */
	private CobolGUIEnvironment env;
	/**
	 * Holds the menu being checked or built; after a call that builds a menu it refers to the new
	 * top-level menu.
	 */
	private CobolGUIMenu MENU_HANDLE; 
	/**
	 * Handle id of the latest top-level menu, passed to buildMenu as its height argument for the
	 * first-level submenus.
	 */
	private int menu_handle_id; 
 	/**
 	 * Menus are only ever added here, so each later call checks every menu this instance has
 	 * built.
 	 */
 	private Vector menuvect;

    /**
     * Kept per VelteraSystem rather than per instance, so menus still on screen can be collected
     * and destroyed at the end of a call.
     */
    class PseudoStaticData {
        int block_count = 0;
        /**
         * Filled at the start of a call and emptied at its end, so it never carries menus from one
         * call to the next.
         */
        Vector destroyDelayedList = new Vector();
    }

	public Object call (Object args[]) {
		int ok = 0;
        // Keyed by the class object, so every instance running under the same VelteraSystem shares
        // one list.
        PseudoStaticData staticData = (PseudoStaticData)
                VelteraSystem.get(PseudoStaticData.class);
 		if (menuvect == null) {
			menuvect = new Vector();
 		}
        if (staticData == null) {
             staticData = new PseudoStaticData();
			 VelteraSystem.set(PseudoStaticData.class, staticData);
        }
		env = ScrFactory.getGUIEnviroment();
		DisplayWindow dw = env.getCurrentWindow();
		if (dw==null) {
			dw = env.getOutputWindow();
		}
		// With neither a current nor an output window, nothing is built or destroyed and the call
		// returns 0.
		if (dw!=null) { 
            
			
            if (menuvect != null && menuvect.size() > 0) {
                for (int i = 0; i < menuvect.size(); i++) {
                    MENU_HANDLE = (CobolGUIMenu)(CobolGUIMenu)menuvect.elementAt(i);
                    if (MENU_HANDLE != null) {
                        if (!MENU_HANDLE.isDisplayed()) {
                            MENU_HANDLE.destroyMenuRecur();
                            MENU_HANDLE = null;
                            // MENU_HANDLE was just set to null, so the window is handed a null
                            // menu.
                            dw.modifyMenu(MENU_HANDLE);
                        } else
                            staticData.destroyDelayedList.addElement(menuvect.elementAt(i));
                    }
                }
            } else {
                // Reached only while this instance has built no menu; a popup menu that is not
                // displayed on the window is destroyed the same way.
                if (MENU_HANDLE == null) {
                    MENU_HANDLE = dw.getPopupMenu();
                    if (MENU_HANDLE != null && !MENU_HANDLE.isDisplayed()) {
                        MENU_HANDLE.destroyMenuRecur();
                        MENU_HANDLE = null;
                        dw.modifyMenu(MENU_HANDLE);
                    }
                }
            }
			if (args != null && args.length>1) {
				
				MENU_HANDLE = new CobolGUIMenu(env, 2, 0, 0, 0,0);
				// Registers the menu in UserHandles and keeps the returned id for buildMenu.
				menu_handle_id = setId(MENU_HANDLE);
				dw.modifyMenu(MENU_HANDLE);
				menuvect.add(MENU_HANDLE);
				int afterChar = 0;
				int BCmenuItemID = 0;
				String String1="";
				int size=0;
				int lastindex=0;
				// The last argument is never parsed: with two arguments only the first builds a
				// submenu. buildMenu's return value is not used at this level.
				for (int i = 0; i < args.length-1; i++) {
					buildMenu(args[i].toString(), MENU_HANDLE, menu_handle_id);						
				}
			}
            // Displayed menus are destroyed only now, after the new menu has been set on the
            // window.
            int size = staticData.destroyDelayedList.size();
            for (int j = 0; j < size; j++)
                ((CobolGUIMenu)staticData.destroyDelayedList.
                        elementAt(j)).destroyMenuRecur();
            staticData.destroyDelayedList.clear();
			ok = 1;
		}
		return Factory.getNumLiteral(ok, 1, 0, false);
	}
	
	/*package*/ static int setId(Object ob) {
		return UserHandles.ssetId(ob);
	}
	
	/*package*/ static Object getId (int id) {
		return UserHandles.getId(id);
	}
	/**
	 * Parses "label=items", adds submenu label to menu, and fills it with items. It returns the
	 * offset in str just past the ")" that closes this level, or -1 (i2 is never changed) when str
	 * is empty, has no '=' at an index above 0, or no closing is found.
	 */
	private int buildMenu(String str,CobolGUIMenu menu,int height) 
		{
			int strindex=-1;
			int iFound=-1;
			int i=-1;
			int i1=-1;
			int i2=-1;
			CobolGUIMenu menu2 = null;
			int h2=0;
		// # $RBMENU (
		// "a=AAA","b=BBB",
		// "x=XXX","y=YYY",
		// "c= (q=QQQ,w=WWW)"
		// "d= (z=ZZZ,h=HHH)"
		//	+d= (y=YYY,+ (a=AAA ,+ (X=XXX, J=JJJ),B=BBB),Z=ZZZ)
        //  +g = (h = HHH, k = KKK, + h1 = (f2 = AAA, g2 = BBB))
		// {.s=PPP, .k=KKK}
			if (str!=null && str.length()>0) {
				i1 = str.indexOf('=');
				if (i1>0) {
					String s1 = str.substring(0,i1);
					String s2 = str.substring(i1+1);
					// Because && binds tighter than ||, and substring never returns null, this in
					// effect requires a non-empty label and a non-empty remainder.
					if (s1 == null || s1.length()>0 &&s2!=null && s2.length()>0) {
						if (s2.startsWith("(")) {
							s2 = s2.substring(1);
						}
						menu2 = new CobolGUIMenu(env, 0, 0, 0, 0,0);
						h2 = setId(menu2);
						// height comes from the caller: the top-level handle id, or the parent
						// submenu's id when called recursively.
						menu.addMenu(0, 0, s1, height, menu2, false);
						// items of s2 are read left to right; a nested "(...)" is handled recursively
						int labelItemOccurs = 0;
						String labelNameItem="", exValStr = "";
						String labelNameValue = null, eventValueStr;
						float[] exValue = new float[1];
						eventValueStr = null;
						i = s2.indexOf(',');
						while (i>=0 && i < s2.length()){ // non è detto ci sia almeno una virgola
							// Drops a ")" left by a nested group and moves i back one, so it still
							// points at the same comma in the shortened string.
							if (s2.startsWith(")")) {
								if (s2.startsWith(")")){
									s2 = s2.substring(1);
									i--; 
								}								
							}
							exValue[0] = 0; 
							labelNameItem = null;
							labelNameValue = null;
							// labelNameItem is the text up to the comma, and s2 keeps the rest,
							// trimmed.
							labelNameItem = s2.substring(0,i);
							s2 = s2.substring(i+1);
							if(labelNameItem != null && labelNameItem.length() > 0)
		   						labelNameItem = labelNameItem.trim();
							labelNameValue = null;
							if(s2 != null && s2.length() > 0)
								s2 = s2.trim();
							if ((labelNameItem != null && labelNameItem.length() > 0) &&
							(i1 = labelNameItem.indexOf('=')) > 0) {
									int cc = 0;
									String s4 = labelNameItem.substring(0,i1);
									// A key is cut at its first double quote when that quote is
									// not at index 0.
									if (s4!=null && s4.length()>0 && (cc = s4.indexOf('"'))>0) {
										s4=s4.substring(0,cc);
									}
									labelNameValue = labelNameItem.substring(i1+1); // ottengo "(a" aimè
									if ((s4 != null && s4.length() > 0) &&	(labelNameValue != null && labelNameValue.length() > 0)){
										if (labelNameValue.startsWith("(")) {
											// The nested group is parsed again with the rest of
											// the text appended, and v1 is the offset in that
											// combined string where it closed. If the parent level
											// also closes right after it, the offset of the
											// remainder in str is returned.
											int v1 = buildMenu(labelNameItem + "," + s2,menu2,h2);
											if (v1 >=0) {
												String s= new String(labelNameItem + "," + s2);
												s2 = s.substring(v1);
											}
											if (v1 > 0) {
												if (s2.startsWith(")")) {
													i1 = str.indexOf(s2,v1);
													if (i1 >0) {
														return i1 + 1;
													}
												}
											}
										} else {
											boolean flag_trovataParentesi = false;
											// A value ending in ")" closes this level: the ")"
											// goes back in front of s2, and i1 becomes the offset
											// in str just past "key=value)".
											if(labelNameValue.endsWith(")") ) {
												i = labelNameValue.indexOf(")");
												flag_trovataParentesi = true;
												if (i>=0) {
													s2 = labelNameValue.substring(i) + "," + s2;
													labelNameValue = labelNameValue.substring(0,i);
												}
												i1 = str.indexOf(s4+'='+labelNameValue+")");
												if (i1 >= 0) {
													i1 += s4.length()+1+labelNameValue.length()+1;
												}
											} 
											exValue[0] = 0.0f;
											exValStr = null;
											if(labelNameValue != null) {
												// exValue is a one-element out parameter, reset to 0
												// just before the call; its first element, cast to
												// int, is what addMenu receives.
												exValStr = C$TBAR.getExceptionValueStr(labelNameValue,
																								exValue);
											}

								     		menu2.addMenu(0, 0, s4, (int)exValue[0], null, false, exValStr);
												if (flag_trovataParentesi)
													return i1;
										}
									}
							}
							i = s2.indexOf(',');
						} // fine while
						// No comma is left and the text closes this level, so the offset in str
						// where the remainder starts is returned.
						if (s2.startsWith(")"))
							return str.length() - s2.length();
						// Handles the last item, the one after the final comma, with the same
						// rules as items inside the loop.
						if ((s2 != null && s2.length() > 0) && (i1 = s2.indexOf('=')) >0) { // terza label
							s1 = s2.substring(0,i1);
							int cc = 0;
							if ((s1 != null && s1.length() > 0) && (cc = s1.indexOf('"'))>0) {
								s1=s1.substring(0,cc);
							}
							labelNameItem = s1.trim(); 
							labelNameValue = s2.substring(i1+1); // eventual quote saved
							if ((labelNameItem != null && labelNameItem.length() > 0) && 
													(labelNameValue != null && labelNameValue.length() > 0)) {
								if (labelNameValue.startsWith("(")) {
									int v1 = buildMenu(s2,menu2,h2);
									if (v1 > 0) {
										s2 = s2.substring(v1);
									}
									if (s2.startsWith(")")) {
										i1 = str.indexOf(s2,v1);
										if (i1 >0) {
											return i1 + 1;
										}
									}
								} else {
									boolean flag_trovataParentesi = false;
									// Example: str "a=(x=XXX,y=YYY)" leaves "y=YYY)" here. The
									// value "YYY)" is split into "YYY", "y=YYY)" is found at 9,
									// and i1 = 9+1+1+3+1 = 15, which is str's length and is
									// returned after "y" is added.
									if(labelNameValue.endsWith(")") ) {
										i = labelNameValue.indexOf(")");
										flag_trovataParentesi = true;
										if (i>=0) {
											s2 = labelNameValue.substring(i) + s2;
											labelNameValue = labelNameValue.substring(0,i);
										}
										i1 = str.indexOf(labelNameItem+ '=' +labelNameValue+")");
										if (i1 >= 0) {
											i1 += labelNameItem.length()+1+labelNameValue.length()+1;
										}
									} 
									exValue[0] = 0.0f;
									exValStr = null;
									if(labelNameValue != null) {
										exValStr = C$TBAR.getExceptionValueStr(labelNameValue,
																			exValue);
									}

							     	menu2.addMenu(0, 0, labelNameItem, (int)exValue[0], null, false, exValStr);
											if (flag_trovataParentesi)
												return i1;
								}
							}
						} else {
								if (s2!=null && s2.length()>0) {
									labelNameValue =s2 ; // eventual quote saved
									exValue[0] = 0.0f;
									exValStr = null;
									if(labelNameValue != null) {
 										exValStr = C$TBAR.getExceptionValueStr(labelNameValue,exValue);
									}
                                    if (s1 != null && s1.length() > 0)
                                        s1 = s1.trim();
									menu2.addMenu(0,0, s1, (int)exValue[0], null, false,exValStr);
								}
						} // fine valore isolato in coda
		
				} // Fine =
				}
			} // end str not null
			// Reached when no closing ")" was met, so the caller's v1 is -1 and nested-close
			// handling is skipped.
			return i2; 
	}

	public void finalize() {       
    }
    public void perform(int a, int b) { 
    }
}
