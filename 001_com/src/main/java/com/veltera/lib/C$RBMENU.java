/*
 * Rebuilds a popup menu on the current window, or on the output window when none is current, from
 * the menu description strings passed as arguments. Menus this instance made earlier are destroyed
 * first, or queued in shared per-run state while still displayed and destroyed after the new menu
 * is attached. Each description is parsed by buildMenu, which recurses for nested parentheses.
 * Returns 1 when a window was found, else 0.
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
 * RBMENU. Builds a popup menu, with submenus, from menu description strings.
 */
public class C$RBMENU implements IsResident, VelteraCall, RuntimeErrorsNumbers {
	/**
	 * MENU_HANDLE holds the menu last created or inspected; menuvect keeps every root menu this
	 * instance has created so that later calls can destroy them.
	 */
	private CobolGUIMenu MENU_HANDLE;
	private Vector menuvect;
	private CobolGUIEnvironment env;
	private int menu_handle_id;

	/**
	 * Shared per run through VelteraSystem instead of a static field; destroyDelayedList holds
	 * menus that were still on screen when a new menu replaced them.
	 */
	class PseudoStaticData {
		int block_count = 0;
		Vector destroyDelayedList = new Vector();
	}

	@Override
	public Object call(Object[] arguments) {
		int trc = 0;
		
		// Per-run state is kept in VelteraSystem under its class key and created on the first
		// call.
		PseudoStaticData psd = (PseudoStaticData)VelteraSystem.get(PseudoStaticData.class);

		if (menuvect == null)
			menuvect = new Vector();

		if (psd == null) {
			psd = new PseudoStaticData();
			VelteraSystem.set(PseudoStaticData.class, psd);
		}

		env = ScrFactory.getGUIEnviroment();
		DisplayWindow dwin = env.getCurrentWindow();

		if (dwin == null)
			dwin = env.getOutputWindow();

		if (dwin != null) {
			// Earlier menus that are not on screen are destroyed at once, and the window's menu is
			// cleared by passing null; displayed ones wait in destroyDelayedList. menuvect is not
			// emptied, so later calls visit these entries again.
			if (menuvect != null && menuvect.size() > 0) {
				for (int i = 0; i < menuvect.size(); i++) {
					MENU_HANDLE = (CobolGUIMenu) ((CobolGUIMenu) menuvect.elementAt(i));
					if (MENU_HANDLE != null) {
						if (!MENU_HANDLE.isDisplayed()) {
							MENU_HANDLE.destroyMenuRecur();
							MENU_HANDLE = null;
							dwin.modifyMenu(MENU_HANDLE);
						} else
							psd.destroyDelayedList.addElement(menuvect.elementAt(i));
					}
				}
			} else if (MENU_HANDLE == null) {
				MENU_HANDLE = dwin.getPopupMenu();

				if (MENU_HANDLE != null) {
					if (!MENU_HANDLE.isDisplayed()) {
						MENU_HANDLE.destroyMenuRecur();
						MENU_HANDLE = null;
						dwin.modifyMenu(MENU_HANDLE);
					}
				}
			}

			// Only the arguments before the last one are parsed. With a single argument no new
			// menu is built and old menus are only cleared.
			if (arguments != null && arguments.length > 1) {
				MENU_HANDLE = new CobolGUIMenu(env, 2, 0, 0,
						0, 0);
				// The root menu's UserHandles id is passed to buildMenu as the id for each
				// top-level submenu entry.
				this.menu_handle_id = C$RBMENU.setId(MENU_HANDLE);
				dwin.modifyMenu(MENU_HANDLE);
				menuvect.add(MENU_HANDLE);

				int process_start_pos = 0;
				int last_menu_pos = 0;
				String line = "";
				int call_exception_id;
				int first_menu_postition = 0;

				for (int i = 0; i < arguments.length - 1; i++) {
					line = arguments[i].toString();
					int start_pos = buildMenu(line, MENU_HANDLE, this.menu_handle_id);
				}
			}

			// Deferred menus are destroyed only after the new menu has replaced them on the
			// window.
			int destroySize = psd.destroyDelayedList.size();
			for (int i = 0; i < destroySize; i++) {
				((CobolGUIMenu) psd.destroyDelayedList.elementAt(i))
						.destroyMenuRecur();
			}
			psd.destroyDelayedList.clear();

			trc = 1;
		}
		return Factory.getNumLiteral(trc, 1, 0, false);
	}

	static int setId(Object obj) {
		return UserHandles.ssetId(obj);
	}

	static Object getId(int id) {
		return UserHandles.getId(id);
	}

	/**
	 * Parses a "label=(item,...)" description into a submenu of menu_handle.
	 * Returns the position in line where a nested submenu ended, or -1.
	 */
	private int buildMenu(String line, CobolGUIMenu menu_handle, int id) {
		int result = -1;
		String menu_str = null;
		String label_str = null;
		int equal_pos = -1;
		int open_parent_pos = -1;
		int next_open_parent_pos = -1;
		int close_parent_pos = -1;
		int next_close_parent_pos = -1;

		// A description needs '=' after a non-empty label and a non-empty right side; otherwise it
		// returns -1 and nothing is added.
		if (line != null && line.length() > 0)
			equal_pos = line.indexOf('=');
		else
			return -1;

		if (equal_pos > 0) 
			label_str = line.substring(0, equal_pos);
		else
			return -1;

		menu_str = line.substring(equal_pos + 1);

		if (label_str == null || label_str.length() <= 0 || menu_str == null
				|| menu_str.length() <= 0)
			return -1;

		// The leading '(' that opens the item list is dropped; the matching ')' is handled as
		// items are consumed.
		if (menu_str.startsWith("(")) {
			menu_str = menu_str.substring(1);
		}

		boolean enabled = false;
		// Each description becomes one submenu labelled label_str, added disabled to the parent
		// and registered under its own id.
		CobolGUIMenu menu_table_handle = new CobolGUIMenu(env,
				0, 0, 0, 0, 0);
		int sub_id = C$RBMENU.setId(menu_table_handle);

		menu_handle.addMenu(0, 0, label_str, id,
				menu_table_handle, enabled);

		String exceptionValueStr = null;
		int i = 0;
		float[] exceptionValue = new float[1];
		int old_menu_pos = -1;

		// Consumes menu_str one comma-separated item at a time: the text before the comma is the
		// item and the rest becomes the new menu_str. Items without '=' after a non-empty label
		// are skipped.
		for (int comma_pos = menu_str.indexOf(','); comma_pos >= 0 && comma_pos < menu_str.length(); comma_pos = menu_str.indexOf(',')) {
			// A leading ')' left by a closed nested list is stripped, and comma_pos is shifted to
			// match the shortened string.
			if (menu_str.startsWith(")")) {
				if (menu_str.startsWith(")")) {
					menu_str = menu_str.substring(1);
					comma_pos--;
				}
			}

			exceptionValue[0] = 0;
			exceptionValueStr = null;
			open_parent_pos = -1;
			next_open_parent_pos = -1;
			close_parent_pos = -1;
			next_close_parent_pos = -1;
			String tmpstr = menu_str.substring(0, comma_pos);
			menu_str = menu_str.substring(comma_pos + 1);

			if (tmpstr != null && tmpstr.length() > 0)
				tmpstr = tmpstr.trim();

			if (menu_str != null && menu_str.length() > 0)
				menu_str = menu_str.trim();

			if (tmpstr != null && tmpstr.length() > 0
					&& (equal_pos = tmpstr.indexOf('=')) > 0) {
				String label2_str = tmpstr.substring(0, equal_pos);
				equal_pos++;
				boolean added = false; 
				
				int quote_pos = -1;
				// A label is cut at its first double quote, unless the quote is its first
				// character.
				if (label2_str != null && label2_str.length() > 0 && (quote_pos = label2_str.indexOf('"')) > 0)
					label2_str = label2_str.substring(0, quote_pos);
					
				String menu2_str = tmpstr.substring(equal_pos);
				
				if (label2_str == null || label2_str.length() <= 0 || menu2_str == null || menu2_str.length() <= 0)
					continue;
				
				// A value starting with '(' is a nested submenu. The item and the remainder are
				// rejoined and parsed recursively, and the returned offset skips what the
				// recursion consumed.
				if (menu2_str.startsWith("(")) {
					String total_str = tmpstr + "," + menu_str;					
					int ret = buildMenu(total_str, menu_table_handle, sub_id);
					if (ret >= 0)
						menu_str = new String(tmpstr + "," + menu_str).substring(ret);
					
					if (ret > 0 && menu_str.startsWith(")")) {
						int next_line_ret = line.indexOf(menu_str, ret);
						if (next_line_ret > 0)
							return (next_line_ret + 1);
					}
				} else {
					int tmpstr_len = 0;
					boolean extraParent = false;
					// An item ending in ')' closes this submenu. The ')' and what follows are
					// pushed back onto menu_str, and the offset just past that ')' in line is
					// returned.
					if (menu2_str.endsWith(")")) {
						tmpstr_len = tmpstr.length();						
						if ((close_parent_pos = menu2_str.indexOf(")")) >= 0) {
							menu_str = menu2_str.substring(close_parent_pos) + ","+menu_str;
							menu2_str = menu2_str.substring(0, close_parent_pos);
						}
						extraParent = true;
						// If this item's text is not found in line, old_menu_pos stays -1 and -1
						// is returned.
						old_menu_pos = line.indexOf(label2_str + '=' + menu2_str + ")");
						if (old_menu_pos >= 0)
							old_menu_pos = old_menu_pos + label2_str.length()	+ 1 + menu2_str.length() + 1;
					}

					exceptionValue[0] = 0;
					// exceptionValue is a one-element array read back after the call; its value,
					// truncated to int, and the returned string are both passed to addMenu.
					exceptionValueStr = C$TBAR.getExceptionValueStr(menu2_str, exceptionValue);

						menu_table_handle.addMenu(0, 0, label2_str,
								(int) exceptionValue[0], null, false,
								exceptionValueStr);

					if (extraParent) {
						return old_menu_pos;
					}					
				}
			}
		}

		// After the loop, menu_str holds the last item. A leading ')' means a nested list ended
		// here, so the offset where it begins in line is returned.
		if (menu_str.startsWith(")")) {
			return (line.length() - menu_str.length());
		} else if (menu_str != null && menu_str.length() > 0 && (equal_pos = menu_str.indexOf('=')) > 0) {
			String tmpstr = menu_str.substring(0, equal_pos);				
			boolean added = false; 
			
			int quote_pos = -1;
			if (tmpstr != null && tmpstr.length() > 0 && (quote_pos = tmpstr.indexOf('"')) > 0)
				tmpstr = tmpstr.substring(0, quote_pos);

			String label2_str = tmpstr.trim();				
			
			String menu2_str = menu_str.substring(equal_pos + 1);
			
			if (label2_str == null || label2_str.length() <= 0 || menu2_str == null || menu2_str.length() <= 0)
				return result;
				
			if (menu2_str.startsWith("(")) {
				int ret = buildMenu(menu_str, menu_table_handle, sub_id);
				if (ret > 0)
					menu_str = menu_str.substring(ret);
				
				if (menu_str.startsWith(")")) {
					int next_line_ret = line.indexOf(menu_str, ret);
					if (next_line_ret > 0)
						return (next_line_ret + 1);
				}
			} else {
				int menu2_str_len = 0;
				boolean extraParent = false;
				if (menu2_str.endsWith(")")) {
					menu2_str_len = tmpstr.length();					

					if ((close_parent_pos = menu2_str.indexOf(")")) >= 0) {
						String tmpstr1 = menu2_str.substring(close_parent_pos)+menu_str;
						menu2_str = menu2_str.substring(0, close_parent_pos);
					}
					extraParent = true;
					// Example: for line "File=(Open=1,Quit=2)" the last item "Quit=2)" is found at
					// 13, giving 13+4+1+1+1=20, which is the length of line.
					old_menu_pos = line.indexOf(label2_str + '=' + menu2_str + ")");
					if (old_menu_pos >= 0) 
						old_menu_pos = old_menu_pos + label2_str.length() + 1
								+ menu2_str.length() + 1;
				}

				exceptionValue[0] = 0;
				exceptionValueStr = C$TBAR.getExceptionValueStr(menu2_str,
						exceptionValue);
				menu_table_handle.addMenu(0, 0, label2_str,
						(int) exceptionValue[0], null, false,
						exceptionValueStr);
				
				if (extraParent) {
					return old_menu_pos;
				}					
			}
		} else if ((menu_str != null) && (menu_str.length() > 0)) {
			exceptionValue[0] = 0;
			exceptionValueStr = C$TBAR.getExceptionValueStr(menu_str,
					exceptionValue);
			if (label_str != null && label_str.length() > 0)
				label_str = label_str.trim();
			menu_table_handle.addMenu(0, 0, label_str,
					(int) exceptionValue[0], null, false, exceptionValueStr);
		}
		
		return result;
	}

	@Override
	public void finalize() {
	}
	@Override
	public void perform(int functionID, int numcall) {
	}
}
