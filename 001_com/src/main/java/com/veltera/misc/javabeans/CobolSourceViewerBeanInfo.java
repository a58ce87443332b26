/*
 * Supplies the JavaBeans property list for CobolSourceViewer, so introspection and builder tools
 * see only the property names listed here. Each name must match a get/is and set accessor pair on
 * that class. If any lookup fails, an empty array is returned and no properties are exposed.
 */
package com.veltera.misc.javabeans;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CobolSourceViewerBeanInfo extends SimpleBeanInfo implements BeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		// Descriptors are resolved against the viewer's accessor methods, not against this
		// BeanInfo class.
		Class cl = CobolSourceViewer.class;
		try {
			// Tools receive the properties in this array's order. Adding an entry needs matching
			// accessors on the viewer, or the whole list falls back to empty.
			return new PropertyDescriptor[] {
					new PropertyDescriptor("sourceFormat", cl),
					new PropertyDescriptor("sourceFontName", cl),
					new PropertyDescriptor("sourceFontSize", cl),
					new PropertyDescriptor("sourceBackground", cl),
					new PropertyDescriptor("sourceForeground", cl),
					new PropertyDescriptor("sourceFormatMixed", cl),
					new PropertyDescriptor("keywordForeground", cl),
					new PropertyDescriptor("statementForeground", cl),
					new PropertyDescriptor("stringForeground", cl),
					new PropertyDescriptor("numberForeground", cl),
					new PropertyDescriptor("levelNumberForeground", cl),
					new PropertyDescriptor("commentForeground", cl),
					new PropertyDescriptor("figurativeConstantForeground", cl),
					new PropertyDescriptor("keywordStyle", cl),
					new PropertyDescriptor("statementStyle", cl),
					new PropertyDescriptor("stringStyle", cl),
					new PropertyDescriptor("numberStyle", cl),
					new PropertyDescriptor("levelNumberStyle", cl),
					new PropertyDescriptor("commentStyle", cl),
					new PropertyDescriptor("figurativeConstantStyle", cl),
					new PropertyDescriptor("showLineNumbers", cl),
					new PropertyDescriptor("showAreaDividers", cl),
					new PropertyDescriptor("showAreaBackground", cl),
					new PropertyDescriptor("showStatusLine", cl),
					new PropertyDescriptor("notReservedWords", cl),
					new PropertyDescriptor("ansiSequenceNumberBackground", cl),
					new PropertyDescriptor("ansiIndicatorAreaBackground", cl),
					new PropertyDescriptor("ansiAreaABackground", cl),
					new PropertyDescriptor("ansiAreaBBackground", cl),
					new PropertyDescriptor("ansiIdentificationAreaBackground", cl),
					new PropertyDescriptor("terminalIndicatorAreaBackground", cl),
					new PropertyDescriptor("terminalAreaABackground", cl),
					new PropertyDescriptor("terminalAreaBBackground", cl),
					new PropertyDescriptor("areaDividerColor", cl),
			};
		} catch (IntrospectionException ex) {
			// One missing or misnamed accessor throws here and discards every descriptor, and this
			// trace is the only sign of it.
			ex.printStackTrace();
			// Unlike the null default of SimpleBeanInfo, an empty array tells introspection the
			// bean has no properties at all.
			return new PropertyDescriptor[0];
		}
	}
}
