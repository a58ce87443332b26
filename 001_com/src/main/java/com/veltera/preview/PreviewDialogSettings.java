package com.veltera.preview;

import com.veltera.rts.print.SpoolPrinter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This class hold different settings used on a Preview dialog.
 *
 * @see #setAntialiasing
 * @see #setScale
 * @see SpoolPrinter#setPreviewScale
 * @see #setTitle
 * @see #setIconImage
 * @see #setShowPrintButton
 * @see #setShowPrintSetupButton
 * @see #setShowSaveButton
 *
 */
public class PreviewDialogSettings 
{
	/**
	 * Default printable area box color in thumbnails panel of preview dialog (blue-like color)
	 */
	public static final Color DEFAULT_PRINTABLE_AREA_BOX_COLOR = new Color(104,131,174);

	/**
	 * This object is used to access (getter methods) or set up (addMenu/removeMenu methods) a menubar for the Preview dialog
	 */
	public static class Menu
	{
		/**
		 * Stays null on the root menubar object; every child created by addMenu has it set, which
		 * findMenu relies on when calling equals on it.
		 */
		private String id;
		private String title;
		private ImageIcon icon;
		private int actionCode;
		/**
		 * Holds the sub-items in insertion order; addMenu appends new items at the end and
		 * removeMenu deletes by identity, so this order is the display order seen by getters.
		 */
		private Vector children = new Vector();
		
		/**
		 * Returns the menu id
		 */
		public String getId()
		{
			return id;
		}
		
		/**
		 * Returns the menu title
		 */
		public String getTitle()
		{
			return title;
		}
		
		/**
		 * Returns the menu icon (may be null)
		 */
		public ImageIcon getIcon()
		{
			return icon;
		}
		
		/**
		 * Returns a code that identifies an action/command of a menu item
		 */
		public int getActionCode()
		{
			return actionCode;
		}
		
		/**
		 * Returns a vector containing references to sub-menues (or sub-items)
		 */
		public Vector getChildren()
		{
			return children;
		}
	}
	
	/**
	 * Instance settings below are independent from the static global ones, which are kept by
	 * SpoolPrinter and shared by every dialog in the process.
	 */
	private Rectangle bounds = new Rectangle();
	private boolean antialiasing, maximized;
	/**
	 * Percent of zoom, so 100 means actual size and 150 means one and a half times.
	 */
	private double scale = 100d;
	private String title;
	private Image iconImage;
	private boolean showPrintButton = true;
	private boolean showPrintSetupButton = true;
	private boolean showSaveButton = true;
	private boolean showPrintDialog = true;
	private boolean showThumbnailsButton = true;
	private boolean showThumbnails = true;
	private boolean closeWindowAfterPrint = true;
	private boolean closeWindowAfterPrintPdf = true;
	private boolean showExportMenu = true;
	private String saveDefaultDirectory, saveDefaultFilename;
	/**
	 * Never null: the setter falls back to the default color when given null.
	 */
	private Color printableAreaBoxColor = DEFAULT_PRINTABLE_AREA_BOX_COLOR;
	/**
	 * Root of the menu tree; it has no id, title or action and only its children are meaningful.
	 */
	private Menu menubar = new Menu();

	/**
	 * This static global setting returns if aliasing option is active or not.
	 * @return true if antialiasing rendering is active.
	 * @see SpoolPrinter#isPreviewAntialiasing
	 */
	public static boolean isPreviewAliasing() 
	{
		return SpoolPrinter.isPreviewAntialiasing();
	}
	
	/**
	 * This static global setting tells if all Preview dialogs (even if shown from other than this object/thread)
	 * must be shown using antialiasing option.
	 * @see SpoolPrinter#setPreviewAntialiasing
	 */
	public static void setPreviewAliasing(boolean previewAliasing) 
	{
		SpoolPrinter.setPreviewAntialiasing(previewAliasing);
	}
	
	/**
	 * Returns the current preview scale
	 */
	public static double getPreviewScale()
	{
		return SpoolPrinter.getPreviewScale();
	}
	
	/**
	 * This static global setting tells if all Preview dialogs (even if shown from other than this object/thread)
	 * must be shown using initial scale (% of zoom level).
	 * @see SpoolPrinter#setPreviewScale
	 */
	public static void setPreviewScale(double scale)
	{
		SpoolPrinter.setPreviewScale(scale);
	}
	
	/**
	 * This static global setting tells if all Preview dialogs (even if shown from other than this object/thread)
	 * must be shown using the specified size.
	 * @see SpoolPrinter#setPreviewSize
	 */
	public static void setPreviewSize(int width, int height)
	{
		SpoolPrinter.setPreviewSize(width, height);
	}
	
	/**
	 * This static global setting returns the size used to show all Preview dialogs
	 * (even if shown from other than this object/thread).
	 * @see SpoolPrinter#getPreviewSize
	 */
	public static Dimension getPreviewSize()
	{
		return SpoolPrinter.getPreviewSize();
	}
	
	/**
	 * This static global setting tells if all Preview dialogs (even if shown from other than this object/thread)
	 * must be shown at the specified location.
	 * @see SpoolPrinter#setPreviewLocation
	 */
	public static void setPreviewLocation(int x, int y)
	{
		SpoolPrinter.setPreviewLocation(x, y);
	}
	
	/**
	 * This static global setting returns the location used to show all Preview dialogs
	 * (even if shown from other than this object/thread).
	 * @see SpoolPrinter#getPreviewLocation
	 */
	public static Point getPreviewLocation()
	{
		return SpoolPrinter.getPreviewLocation();
	}
	
	/**
	 * This static global setting returns the current dialog title setting
	 * @see SpoolPrinter#getDialogTitle
	 */
    public static String getDialogTitle()
	{
		return SpoolPrinter.getDialogTitle();
	}
	
	/**
	 * This static global setting is used to change dialog title in next Preview dialog shown
	 */
	public static void setDialogTitle(String title)
	{
		SpoolPrinter.setDialogTitle(title);
	}
	
	/**
	 * This static global setting returns if all Preview dialogs (even if shown from other than this object/thread)
	 * must be shown maximized.
	 * @see SpoolPrinter#isPreviewMaximized
	 */
	public static boolean isPreviewMaximized()
	{
		return SpoolPrinter.isPreviewMaximized();
	}
	
	/**
	 * This static global setting tells if all Preview dialogs (even if shown from other than this object/thread)
	 * must be shown maximized.
	 * @param maximized true maximizes preview window
	 * @see SpoolPrinter#setPreviewMaximized
	 */
	public static void setPreviewMaximized(boolean maximized)
	{
		SpoolPrinter.setPreviewMaximized(maximized);
	}
	
	/**
	 * Returns the dialog bounds
	 */
	public Rectangle getBounds() 
	{
		return bounds;
	}

	/**
	 * Sets the dialog bounds on next opened dialog
	 */
	public void setBounds(Rectangle bounds) 
	{
		// Stores the given instance without copying, so later changes to that rectangle by the
		// caller show up here.
		this.bounds = bounds;
	}

	/**
	 * Returns if antialiased graphic is used to show report pages
	 */
	public boolean isAntialiasing() 
	{
		return antialiasing;
	}

	/**
	 * Sets the antialiasing flag for next shown Preview dialog (the flag must be set BEFORE
	 * showing Preview dialog)
	 */
	public void setAntialiasing(boolean antialiasing) 
	{
		this.antialiasing = antialiasing;
	}

	/**
	 * Returns if Preview dialog was maximized on last used dialog
	 */
	public boolean isMaximized() 
	{
		return maximized;
	}

	/**
	 * Sets the Maximize mode of dialog on next dialog shown
	 */
	public void setMaximized(boolean c) 
	{
		this.maximized = c;
	}

	/**
	 * Returns the scale to apply to a Report Page before showing it into Preview dialog.
	 */
	public double getScale() 
	{
		return scale;
	}

	/**
	 * Sets the scale to apply to a Report Page before showing it into Preview dialog.
	 * @param scale the scale (% of zoom level)
	 */
	public void setScale(double scale) 
	{
		this.scale = scale;
	}

	/**
	 * Returns the current dialog title setting
	 */
	public String getTitle() 
	{
		return title;
	}

	/**
	 * Sets dialog title
	 *
	 */
	public void setTitle(String title) 
	{
		this.title = title;
	}

	/**
	 * Returns current icon setting
	 */
	public Image getIconImage() 
	{
		return iconImage;
	}

	/**
	 * Sets the icon image to use for preview dialog. If null (default) 
	 * default icon is used.
	 */
	public void setIconImage(Image iconImage) 
	{
		this.iconImage = iconImage;
	}

	/**
	 * Returns true if "Print" button must be shown in toolbar (default: true).
	 */
	public boolean getShowPrintButton() 
	{
		return showPrintButton;
	}

	/**
	 * Sets the setting to show/not show "Print" button in toolbar (default: true)
	 */
	public void setShowPrintButton(boolean showPrintButton) 
	{
		this.showPrintButton = showPrintButton;
	}

	/**
	 * Returns true if "Print Setup..." button must be shown in toolbar (default: true).
	 */
	public boolean getShowPrintSetupButton() 
	{
		return showPrintSetupButton;
	}

	/**
	 * Sets the setting to show/not show "Print Setup" button in toolbar (default: true)
	 */
	public void setShowPrintSetupButton(boolean showPrintSetupButton) 
	{
		this.showPrintSetupButton = showPrintSetupButton;
	}

	/**
	 * Returns true if "Save..." button must be shown in toolbar/menu (default: true).
	 */
	public boolean getShowSaveButton() 
	{
		return showSaveButton;
	}

	/**
	 * Sets the setting to show/not show "Save" button in toolbar (default: true)
	 */
	public void setShowSaveButton(boolean showSaveButton) 
	{
		this.showSaveButton = showSaveButton;
	}

	/**
	 * Returns true if Print dialog must be shown when user clicks on "Print" icon (default: true).
	 */
	public boolean getShowPrintDialog()
	{
		return showPrintDialog;
	}

	/**
	 * Sets the setting to show or not a "Print" dialog each time user clicks on "Print" button,
	 * default=true
	 */
	public void setShowPrintDialog(boolean showPrintDialog)
	{
		this.showPrintDialog = showPrintDialog;
	}

	/**
	 * Returns current behavior of dialog after printing. 
	 * default=true (close on print)
	 */
	public boolean isCloseWindowAfterPrint()
	{
		return closeWindowAfterPrint;
	}

	/**
	 * Sets current behavior of dialog after printing. 
	 * default=true (close on print)
	 */
	public void setCloseWindowAfterPrint(boolean close)
	{
		this.closeWindowAfterPrint = close;
	}

	/**
	 * Returns current behavior after printing in pdf. 
	 * If true the dialog will close when PDF is considered printed. If false it will remain opened. 
	 * Default=true (close on print)
	 */
	public boolean isCloseWindowAfterPrintPdf()
	{
		return closeWindowAfterPrintPdf;
	}

	/**
	 * Sets current behavior after printing in pdf. 
	 * If true the dialog will close when PDF is considered printed. If false it will remain opened. 
	 * Default=true (close on print)
	 */
	public void setCloseWindowAfterPrintPdf(boolean close)
	{
		this.closeWindowAfterPrintPdf = close;
	}

	/**
	 * Returns the default directory used by the "Save..." dialog. Default is null - not set
	 */
	public String getSaveDefaultDirectory() 
	{
		return saveDefaultDirectory;
	}

	/**
	 * Sets the default directory used by the "Save..." dialog. Default is null - not set
	 */
	public void setSaveDefaultDirectory(String saveDefaultDirectory) 
	{
		this.saveDefaultDirectory = saveDefaultDirectory;
	}

	/**
	 * Returns the filename (without directory) proposed by the "Save..." dialog. Default is null - not set
	 */
	public String getSaveDefaultFilename()
	{
		return saveDefaultFilename;
	}

	/**
	 * Sets the default filename (without directory) proposed by the "Save..." dialog. Default is null - not set
	 */
	public void setSaveDefaultFilename(String saveDefaultFilename) 
	{
		this.saveDefaultFilename = saveDefaultFilename;
	}

	/**
	 * Add a menu item to an existing menu, or updates the menu item if it already exists.
	 *  
	 * @param menuId path of the menu item. References to a menu use the menu ids, separated by "/"
	 * (i.e. "file/export/csv"). The last id is the id of the new menu item.
	 * If parent cannot be found, menu is not added
	 * @param title the menu item title 
	 * @param icon the menu icon (may be null)
	 * @param actionCode the action identifier of this menu item
	 */
	public void addMenu(String menuId, String title, ImageIcon icon, int actionCode)
	{
		// The path is split on "/", so "file/export/csv" gives three ids; an empty string gives
		// one empty id, and a path made only of slashes gives none and returns early.
		String[] menuIds = menuId.split("\\/");
		if (menuIds.length == 0)
		{
			return ;
		}
		Menu parent = menubar;
		// Walks every id except the last, which names the item to create or update; each step must
		// match an existing child or nothing is added.
		for (int i=0; i < menuIds.length-1; i++) 
		{
			Menu child = findMenu(menuIds[i], parent);
			if (child == null)
			{
				return ;
			}
			parent = child;
		}
		// An existing item with the same id at the same level is updated in place, so ids are
		// unique among siblings and duplicates never appear.
		Menu child = findMenu(menuIds[menuIds.length-1], parent);
		if (child == null)
		{
			child = new Menu();
			parent.children.addElement(child);
		}
		// All four fields are overwritten, so updating an item with a null icon clears any earlier
		// icon.
		child.id = menuIds[menuIds.length-1];
		child.title = title;
		child.icon = icon;
		child.actionCode = actionCode;
	}

	/**
	 * Linear search of direct children only; the first child whose id matches wins, and null means
	 * no match at this level.
	 */
	private Menu findMenu(String id, Menu parent) 
	{
		Menu child = null;
		for (int i=0; i < parent.children.size(); i++) 
		{
			child = (Menu)parent.children.elementAt(i);
			if (child.id.equals(id))
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * Removes a menu item from an existing menu.
	 *  
	 * @param menuId path of the menu item to remove. References to a menu use the menu ids, separated by "/"
	 * (e.g. file/export/csv).
	 * If the menu item cannot be found, nothing is removed
	 */
	public void removeMenu(String menuId)
	{
		String[] menuIds = menuId.split("\\/");
		if (menuIds.length == 0)
		{
			return ;
		}
		Menu parent = menubar;
		// Unlike addMenu, the last id is also looked up, so a missing item at any level stops
		// without removing anything.
		for (int i=0; i < menuIds.length; i++) 
		{
			Menu child = findMenu(menuIds[i], parent);
			if (child == null)
			{
				return ;
			}
			if (i < menuIds.length-1)
			{
				parent = child;
			}
			else
			{
				// Removing a menu also drops its whole subtree, since children are held only by
				// their parent.
				parent.children.removeElement(child);
			}
		}
	}

	/**
	 * Returns the root menu of the Preview menubar, just to retrieve menu informations.
	 *  
	 * @return the menubar root menu
	 */
	public Menu getMenuBar()
	{
		return menubar;
	}

	/**
	 * Returns the color used to draw printable area in thumbnails mode (blue color by default)
	 */
	public Color getPrintableAreaBoxColor() 
	{
		return printableAreaBoxColor;
	}

	/**
	 * Set the color used in thumbnails mode to identify printable area box (blue color by default).
	 * If null, default is set
	 * @param printableAreaBoxColor the color to use to draw printable area box in thumbnails
	 */
	public void setPrintableAreaBoxColor(Color printableAreaBoxColor) 
	{
		// Null resets to the default, so the getter never returns null.
		this.printableAreaBoxColor = (printableAreaBoxColor != null ? printableAreaBoxColor : DEFAULT_PRINTABLE_AREA_BOX_COLOR);
	}

	/**
	 * Returns the current setting for "Show Thumbnails..." button in tolbar (default: true)
	 */
	public boolean getShowThumbnailsButton() 
	{
		return showThumbnailsButton;
	}

	/**
	 * Sets the current setting for "Show Thumbnails..." button in tolbar (default: true)
	 * @param showThumbnailsButton true to show the button
	 */
	public void setShowThumbnailsButton(boolean showThumbnailsButton) 
	{
		this.showThumbnailsButton = showThumbnailsButton;
	}

	/**
	 * Returns the current selected mode for thumbnails panel.
	 * @return true if thumbnails are shown, false if thumbnails are hidden
	 */
	public boolean getShowThumbnails() 
	{
		return showThumbnails;
	}

	/**
	 * Sets the selected mode for thumbnails panel.
	 * Default=true
	 * @param c true if thumbnails are shown, false if thumbnails are hidden
	 */
	public void setShowThumbnails(boolean c) 
	{
		this.showThumbnails = c;
	}

	/**
	 * Current setting for export menu (default is true). When false the Export menu is hidden.
	 * @return true export menu is visible, false is not visible
	 */
	public boolean isShowExportMenu() 
	{
		return showExportMenu;
	}

	/**
	 * Sets the current setting for export menu (default is true). When false the Export menu is hidden.
	 * @param showExportMenu true export menu is visible, false is not visible
	 */
	public void setShowExportMenu(boolean showExportMenu) 
	{
		this.showExportMenu = showExportMenu;
	}

}
