package com.veltera.gui;

import com.veltera.rts.ICobolVar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * One menu command for the client's menu manager. The type is the W$MENU op-code it comes from
 * (1 new menu, 2 destroy, 3 add item, 4 change item, 5 delete, 6/7 check/uncheck, 8/9
 * enable/disable, 10 show as the menu bar of a window, 13/14 block/unblock, 17 release, 26 new
 * pop-up, 27 show pop-up, 28 add bitmap, 30 remove bitmap, 31 ensure visible, 32 new tray menu,
 * 33 new hamburger menu, 34 set a parameter). The server id is the menu's; the menu id is the
 * item's id (or its position where the op-code names one by position).
 */
public class ParamElementMenu extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 1L;

	private int serverId = -1;
	private int menuId;
	private int menuPosition;
	private int menuFlags;
	private String menuText;
	private int submenuServerId = -1;
	private int parentWindowId = -1;
	private int x;
	private int y;
	private int imageId = -1;
	private int bitmapNumber;
	private int bitmapWidth;
	private String options;
	private int[] scrollIndexes;
	private int fontId = -1;
	private int textColor;

	public ParamElementMenu() {
	}

	private ParamElementMenu(int type, int serverId) {
		super((short) type);
		this.serverId = serverId;
	}

	private static ParamElementMenu item(int type, int serverId, int menuId) {
		ParamElementMenu pe = new ParamElementMenu(type, serverId);
		pe.menuId = menuId;
		return pe;
	}

	public static ParamElementMenu New(int serverId) {
		return new ParamElementMenu(1, serverId);
	}

	public static ParamElementMenu Destroy(int serverId) {
		return new ParamElementMenu(2, serverId);
	}

	public static ParamElementMenu Add(int serverId, int position, int type, String name, int idx,
			int childId, String options) {
		ParamElementMenu pe = item(3, serverId, idx);
		pe.menuPosition = position;
		pe.menuFlags = type;
		pe.menuText = name;
		pe.submenuServerId = childId;
		pe.options = options;
		return pe;
	}

	public static ParamElementMenu Change(int serverId, int position, int type, String name,
			int idx, int childId) {
		ParamElementMenu pe = Add(serverId, position, type, name, idx, childId, "");
		pe.setType((short) 4);
		return pe;
	}

	public static ParamElementMenu Delete(int serverId, int position) {
		return item(5, serverId, position);
	}

	public static ParamElementMenu Check(int serverId, int idx) {
		return item(6, serverId, idx);
	}

	public static ParamElementMenu Uncheck(int serverId, int idx) {
		return item(7, serverId, idx);
	}

	public static ParamElementMenu Enable(int serverId, int idx) {
		return item(8, serverId, idx);
	}

	public static ParamElementMenu Disable(int serverId, int idx) {
		return item(9, serverId, idx);
	}

	/** The menu becomes the menu bar of the window (the client's id of it); -1 removes it. */
	public static ParamElementMenu Show(int serverId, int windowId) {
		ParamElementMenu pe = new ParamElementMenu(10, serverId);
		pe.parentWindowId = windowId;
		return pe;
	}

	public static ParamElementMenu Block(int serverId) {
		return new ParamElementMenu(13, serverId);
	}

	public static ParamElementMenu Unblock(int serverId) {
		return new ParamElementMenu(14, serverId);
	}

	public static ParamElementMenu Release(int serverId) {
		return new ParamElementMenu(17, serverId);
	}

	public static ParamElementMenu NewPopup(int serverId) {
		return new ParamElementMenu(26, serverId);
	}

	public static ParamElementMenu Popup(int serverId, int windowId, int x, int y) {
		ParamElementMenu pe = new ParamElementMenu(27, serverId);
		pe.parentWindowId = windowId;
		pe.x = x;
		pe.y = y;
		return pe;
	}

	public static ParamElementMenu AddBitmap(int serverId, int idx, int imageId, int number,
			int width) {
		ParamElementMenu pe = item(28, serverId, idx);
		pe.imageId = imageId;
		pe.bitmapNumber = number;
		pe.bitmapWidth = width;
		return pe;
	}

	public static ParamElementMenu DeleteBitmap(int serverId, int idx) {
		return item(30, serverId, idx);
	}

	public static ParamElementMenu EnsureVisible(int serverId, int idx) {
		return item(31, serverId, idx);
	}

	public static ParamElementMenu NewTray(int serverId, String text, int x, int y, int imageId,
			int fontId, int textColor) {
		ParamElementMenu pe = new ParamElementMenu(32, serverId);
		pe.menuText = text;
		pe.x = x;
		pe.y = y;
		pe.imageId = imageId;
		pe.fontId = fontId;
		pe.textColor = textColor;
		return pe;
	}

	public static ParamElementMenu NewHamburger(int serverId) {
		return new ParamElementMenu(33, serverId);
	}

	/**
	 * A parameter of the client's menus (W$MENU op-code 34): the name and its value; a name
	 * with no value is refused.
	 */
	public static ParamElementMenu SetAttribute(String name, ICobolVar value) {
		if (name == null || name.length() == 0 || value == null)
			throw new IllegalArgumentException(name);
		ParamElementMenu pe = new ParamElementMenu(34, -1);
		pe.menuText = name;
		pe.options = value.toString().trim();
		return pe;
	}

	/** SCROLL-ITEMS, FIXED-TOP-ITEMS, FIXED-BOTTOM-ITEMS and SCROLL-INTERVAL of a new menu. */
	public void setScrollIndexes(int items, int top, int bottom, int interval) {
		scrollIndexes = new int[] { items, top, bottom, interval };
	}

	public int getServerId() {
		return serverId;
	}

	public int getMenuId() {
		return menuId;
	}

	public int getMenuPosition() {
		return menuPosition;
	}

	public int getMenuFlags() {
		return menuFlags;
	}

	public String getMenuText() {
		return menuText;
	}

	public int getSubmenuServerId() {
		return submenuServerId;
	}

	public int getParentWindowId() {
		return parentWindowId;
	}

	public int getXCoordinate() {
		return x;
	}

	public int getYCoordinate() {
		return y;
	}

	public int getImageId() {
		return imageId;
	}

	public int getBitmapNumber() {
		return bitmapNumber;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public String getOptions() {
		return options;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		serverId = in.readInt();
		menuId = in.readInt();
		menuPosition = in.readInt();
		menuFlags = in.readInt();
		menuText = (String) in.readObject();
		submenuServerId = in.readInt();
		parentWindowId = in.readInt();
		x = in.readInt();
		y = in.readInt();
		imageId = in.readInt();
		bitmapNumber = in.readInt();
		bitmapWidth = in.readInt();
		options = (String) in.readObject();
		scrollIndexes = (int[]) in.readObject();
		fontId = in.readInt();
		textColor = in.readInt();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeInt(serverId);
		out.writeInt(menuId);
		out.writeInt(menuPosition);
		out.writeInt(menuFlags);
		out.writeObject(menuText);
		out.writeInt(submenuServerId);
		out.writeInt(parentWindowId);
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(imageId);
		out.writeInt(bitmapNumber);
		out.writeInt(bitmapWidth);
		out.writeObject(options);
		out.writeObject(scrollIndexes);
		out.writeInt(fontId);
		out.writeInt(textColor);
	}
}
