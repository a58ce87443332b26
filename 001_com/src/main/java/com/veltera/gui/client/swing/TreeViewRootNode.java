package com.veltera.gui.client.swing;

import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * The hidden root of a tree view: it holds the strip of node images (each image as wide as the
 * node's image width, numbered from 1) and the search panel's filter.
 */
public class TreeViewRootNode extends TreeViewNode implements Filterable {
	private Image image;
	private Hashtable<String, ImageIcon> icons = new Hashtable<String, ImageIcon>();
	private String filterString;
	private boolean filterCaseSensitive;
	private boolean filterItems;

	public TreeViewRootNode() {
		super(0, new String[] {""});
		root = this;
	}

	public void setImage(Image image) {
		if (this.image != image) {
			icons.clear();
		}
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	/** The imgNumber-th image of the strip, width pixels wide. */
	public ImageIcon getIcon(int imgNumber, int width) {
		String key = imgNumber + "," + width;
		ImageIcon ico = icons.get(key);
		if (ico == null && image != null && width > 0) {
			ImageIcon strip = new ImageIcon(image);
			int h = strip.getIconHeight();
			int x = (imgNumber - 1) * width;
			if (h <= 0 || x + width > strip.getIconWidth()) {
				return null;
			}
			ico = new ImageIcon(Toolkit.getDefaultToolkit().createImage(
					new FilteredImageSource(image.getSource(), new CropImageFilter(x, 0, width, h))));
			icons.put(key, ico);
		}
		return ico;
	}

	public String getFilterString() {
		return filterString;
	}

	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	public boolean isFilterCaseSensitive() {
		return filterCaseSensitive;
	}

	public void setFilterCaseSensitive(boolean filterCaseSensitive) {
		this.filterCaseSensitive = filterCaseSensitive;
	}

	/** Whether the nodes that do not match are hidden (otherwise the matches are only marked). */
	public boolean isFilterItems() {
		return filterItems;
	}

	public void setFilterItems(boolean filterItems) {
		this.filterItems = filterItems;
	}
}
