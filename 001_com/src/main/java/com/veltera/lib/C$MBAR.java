/*
 * Builds a menu bar from spec strings and installs it on the current window, or on the output
 * window when there is no current window. The window's existing bar is released first. A bar that
 * is not displayed is destroyed at once, and a displayed bar is queued in the per-runtime list and
 * destroyed only after the window holds its replacement or no bar. buildMenu parses each spec
 * recursively. It registers every submenu with UserHandles and adds items whose ids and exception
 * strings come from C$TBAR.getExceptionValueStr. The result is 1 when a window was found and 0
 * otherwise.
 */
package com.veltera.lib;

import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.CobolGUIMenu;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.IsResident;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.UserHandles;

import java.util.Vector;

/**
 * C$MBAR is the C$ library external program which permits
 * to create menu bars using a single C$ routine.
 */

public class C$MBAR implements IsResident, VelteraCall, RuntimeErrorsNumbers {
	
	private CobolGUIEnvironment env;
	/**
	 * The bar this instance last installed. It is compared with the window's bar on the next call.
	 */
	private CobolGUIMenu MENU_HANDLE;
	/**
	 * The registered id of the top bar. It is handed to buildMenu and used as the level argument
	 * when top-level submenus are added.
	 */
	private int menu_handle_id;
	
	/**
	 * Kept per runtime through VelteraSystem rather than in static fields, so it is shared by
	 * every call in the same runtime.
	 */
	class PseudoStaticData {
		int block_count=0;
		Vector destroyDelayedList=new Vector();
	}
	
	public Object call(Object[] args) {

		// Created on first use and stored back, so later calls in the same runtime share the same
		// queue.
		PseudoStaticData pseudoStaticData = (PseudoStaticData) VelteraSystem
				.get(PseudoStaticData.class);
		if (pseudoStaticData == null) {
			pseudoStaticData = new PseudoStaticData();
			VelteraSystem.set(PseudoStaticData.class, pseudoStaticData);
		}
		
		env = ScrFactory.getGUIEnviroment();
		DisplayWindow display_windptr = env.getCurrentWindow();
		if (display_windptr == null) {
			display_windptr = env.getOutputWindow();
		}
		boolean success=false;
		if( display_windptr != null ) {
			// The bar released is the one the window shows now.
			if(MENU_HANDLE != display_windptr.getMenuBar()) {
				MENU_HANDLE = display_windptr.getMenuBar();	
			}
			if( MENU_HANDLE != null ) {
				if( !MENU_HANDLE.isDisplayed() ) {
					MENU_HANDLE.destroyMenuRecur();
					MENU_HANDLE = null;
				} else {
					// still displayed: destroyed after the new menu bar is set
					pseudoStaticData.destroyDelayedList.addElement(MENU_HANDLE);
				}
			}
			
			// At least two arguments are needed to build a bar. The loop stops before the last
			// argument, so with three arguments only args[0] and args[1] are parsed as specs. With
			// one argument the current bar is simply removed.
			if(args != null && args.length > 1) {
				MENU_HANDLE = new CobolGUIMenu(env, 0, 0, 0, 0, 0);
				menu_handle_id = setId(MENU_HANDLE);
				int menu_spec_argn=0;
				int flag=0, level=0;
				int tmp=0;
				String menu_spec="";

				for(int c=menu_spec_argn; c < args.length - 1; c++)
					buildMenu((String)args[c].toString(), MENU_HANDLE, menu_handle_id);

				display_windptr.setMenuBar( MENU_HANDLE );
			} else if(MENU_HANDLE != null) {
				// no new bar: the queued bar is taken off the window before it is destroyed
				display_windptr.setMenuBar( null );
				MENU_HANDLE = null;
			}

			// The queue is emptied on every call that finds a window, so a queued bar survives
			// only until the end of the call that queued it.
			int size=pseudoStaticData.destroyDelayedList.size();
			for(int _c=0; _c < size; _c++) {
				((CobolGUIMenu)pseudoStaticData.destroyDelayedList.elementAt(_c)).destroyMenuRecur();
			}
			pseudoStaticData.destroyDelayedList.clear();
			success=true;
		}
		// 1 reports only that a window was found; a spec that adds no items still returns 1.
		return Factory.getNumLiteral(success ? 1 : 0, 1, 0, false); //1:true 0:false
	}

	/**
	 * Registers the handle with UserHandles and returns the integer id that getId maps back to it.
	 */
	static int setId(Object handle) {
		return UserHandles.ssetId(handle);
	}

	static Object getId(int handle_id) {
		return UserHandles.getId(handle_id);
	}
	
	/*
	 * Parses a spec of the form title=(item=exception,...,submenu=(...)),
	 * adds title to menu as a submenu and fills that submenu with the items.
	 * The returned position lets a caller resume after a nested group
	 * closed by ')'; otherwise -1.
	 */
	private int buildMenu(String menu_spec, CobolGUIMenu menu, int level) {
		int retval=-1;
		Object submenu_cmd=null;
		int split_pos=-1, parenthesis_offset=-1;
		int new_line=1;
		if(menu_spec != null && menu_spec.length() > 0) {
			// The title is the text before the first '='. A spec with no '=' or with '=' at
			// position 0 adds nothing and returns -1.
			split_pos=menu_spec.indexOf('=');
			if( split_pos > 0 ) {
				String t_spec=menu_spec.substring(0,split_pos);
				String p_spec=menu_spec.substring(split_pos+1);
				if( t_spec != null && t_spec.length() > 0 && p_spec != null && p_spec.length() > 0 ) {
					// Dropping the opening '(' lets the first item parse like every later one.
					if( p_spec.startsWith("(") ) {
						p_spec=p_spec.substring(1);
					}
					CobolGUIMenu new_menu=new CobolGUIMenu(env, 0, 0, 0, 0, 0);
					// The new submenu's id becomes the level for any group nested inside it.
					int new_menu_id=setId(new_menu);
					menu.addMenu(0, 0, t_spec, level, new_menu, false);
					String item_name=null;
					String item_value=null;
					String item_exception_value=null;
					int item_exception_pos=-1;
					float item_exception_value_rt[]=new float[1];
					String cmd_spec=null;
					// Each pass cuts one comma-separated entry off the front of p_spec. The last
					// entry has no comma after it, so it stays in p_spec for the code after the
					// loop.
					for(split_pos=p_spec.indexOf(',');
						split_pos >= 0 && split_pos < p_spec.length(); 
						split_pos=p_spec.indexOf(',')
					) {
						// A ')' left at the front by a closed group is dropped, and split_pos
						// moves back one so it still points at the same comma.
						if(p_spec.startsWith(")")) {
							p_spec=p_spec.substring(1);
							split_pos--;
						}
						item_exception_value_rt[0]=0;
						// Example: for "File=(Open=1,Quit=2)", t_spec is "File" and p_spec is
						// "Open=1,Quit=2)". The first pass takes "Open=1" and leaves "Quit=2)" for
						// the tail code.
						cmd_spec=p_spec.substring(0,split_pos);
						p_spec=p_spec.substring(split_pos+1);
						if(cmd_spec != null && cmd_spec.length() > 0) {
							cmd_spec=cmd_spec.trim();
						}
						if(p_spec != null && p_spec.length() > 0) {
							p_spec=p_spec.trim();
						}
						// split_pos is reused here as the position of '=' inside cmd_spec.
						if(cmd_spec != null && cmd_spec.length() > 0 && (split_pos=cmd_spec.indexOf('=')) > 0) {
							item_name=cmd_spec.substring(0,split_pos);
							// the item name ends at a double quote, if any
							if(item_name != null && item_name.length() > 0 && (item_exception_pos=item_name.indexOf('"')) > 0) {
								item_name=item_name.substring(0, item_exception_pos);
							}
							item_value=cmd_spec.substring(split_pos+1);
							if(item_name != null && item_name.length() > 0 
							   && item_value != null && item_value.length() > 0){
								if( item_value.startsWith("(") ) {
									// nested group
									int incremental_pos=buildMenu(cmd_spec+","+p_spec, new_menu, new_menu_id);
									if( incremental_pos >= 0 ) {
										p_spec=(cmd_spec+","+p_spec).substring(incremental_pos);
									}
									// When parsing stops at ')', the position is mapped back into
									// menu_spec so this level's caller resumes after the group.
									if( incremental_pos > 0 && p_spec.startsWith(")") ) {
										int close_pos=menu_spec.indexOf(p_spec,incremental_pos);
										if(close_pos > 0) return close_pos+1;
									}
								} else {
									boolean last_item=false;
									int close_pos=-1;
									// a trailing ')' closes the current group
									if(item_value.endsWith(")")) {
										int paren_pos=item_value.indexOf(')');
										last_item=true;
										if(paren_pos >= 0) {
											p_spec=item_value.substring(paren_pos)+","+p_spec;
											item_value=item_value.substring(0, paren_pos);
										}
										close_pos=menu_spec.indexOf(item_name+'='+item_value+")");
										if(close_pos >= 0) {
											close_pos+=item_name.length()+1+item_value.length()+1;
										}
									}
									item_exception_value_rt[0]=0;
									// rt[0] receives the numeric id used both as the item id and
									// for setEnabled. The returned string goes to addMenu as the
									// exception value.
									item_exception_value=C$TBAR.getExceptionValueStr(item_value, item_exception_value_rt);
									int enabled_flag=1;
									// a leading '~' marks the item as disabled
									if(item_name.charAt(0)=='~') {
										item_name=item_name.substring(1);
										enabled_flag=0;
									}
									new_menu.addMenu(0, 0, item_name, (int)item_exception_value_rt[0], null, false, item_exception_value);
									if( enabled_flag == 0 ) new_menu.setEnabled(false,(int)item_exception_value_rt[0]);
									// The item that carried ')' ends this group, and its position
									// tells the caller where to continue.
									if(last_item) return close_pos;
								}
							}
						}
					}
					// The offset of this ')' in menu_spec is the full length minus what remains.
					if(p_spec.startsWith(")")) {
						return menu_spec.length() - p_spec.length();
					}
					// last entry, not followed by a comma
					if(p_spec != null && p_spec.length() > 0 && (split_pos=p_spec.indexOf('=')) > 0) {
						cmd_spec=p_spec.substring(0,split_pos);
						if(cmd_spec != null && cmd_spec.length() > 0 && (item_exception_pos=cmd_spec.indexOf('"')) > 0) {
							cmd_spec=cmd_spec.substring(0, item_exception_pos);
						}
						item_name=cmd_spec.trim();
						item_value=p_spec.substring(split_pos+1);
						if(item_name != null && item_name.length() > 0 
						   && item_value != null && item_value.length() > 0){
							if( item_value.startsWith("(") ) {
								int incremental_pos=buildMenu(p_spec, new_menu, new_menu_id);
								if( incremental_pos > 0 ) {
									p_spec=p_spec.substring(incremental_pos);
								}
								if( p_spec.startsWith(")") ) {
									int close_pos=menu_spec.indexOf(p_spec,incremental_pos);
									if(close_pos > 0) return close_pos+1;
								}
							} else {
								boolean last_item=false;
								int close_pos=-1;
								if(item_value.endsWith(")")) {
									int paren_pos=item_value.indexOf(')');
									last_item=true;
									if(paren_pos >= 0) {
										String rest_spec=item_value.substring(paren_pos)+p_spec;
										item_value=item_value.substring(0, paren_pos);
									}
									// close_pos is found the same way as for loop entries.
									close_pos=menu_spec.indexOf(item_name+'='+item_value+")");
									if(close_pos >= 0) {
										close_pos+=item_name.length()+1+item_value.length()+1;
									}
								}
								item_exception_value_rt[0]=0;
								item_exception_value=C$TBAR.getExceptionValueStr(item_value, item_exception_value_rt);
								int enabled_flag=1;
								// a leading '~' marks the item as disabled
								if(item_name != null && item_name.charAt(0)=='~') {
									item_name=item_name.substring(1);
									enabled_flag=0;
								}
								new_menu.addMenu(0, 0, item_name, (int)item_exception_value_rt[0], null, false, item_exception_value);
								if( enabled_flag == 0 ) new_menu.setEnabled(false,(int)item_exception_value_rt[0]);
								if(last_item) return close_pos;
							}
						}
					} else if(p_spec != null && p_spec.length() > 0) {
						item_exception_value_rt[0]=0;
						item_exception_value=C$TBAR.getExceptionValueStr(p_spec,item_exception_value_rt);
						if(t_spec != null && t_spec.length() > 0) {
							t_spec=t_spec.trim();
						}
						new_menu.addMenu(0, 0, t_spec, (int)item_exception_value_rt[0], null, false, item_exception_value);
					}
				}
			}
		}
		// Still -1 unless one of the group-closing returns above was taken.
		return retval;
	}	
    
	public void perform(int entry, int section) {
	
	}

	public void finalize() {
	
	}
}
