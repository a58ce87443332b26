/*
 * Typed wrapper over PList that holds Subscript items and writes the list as generated Java code:
 * bracketed array indexes, an at, atNC or atEdit call, or int arrays. Each writer walks the list
 * with getFirst and then getNext until null, so the list must hold at least one item.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.ISubscriptList;

/*
 * A List of subscripts.
 */
public class SubscriptList
	extends PList
	implements ISubscriptList
{
	void addItem(Subscript s)
	{
		addItemObject(s);
	}

	public Subscript getFirst()
	{
		return (Subscript) getFirstObject();
	}

	public Subscript getLast()
	{
		return (Subscript) getLastObject();
	}

	public Subscript getNext()
	{
		return (Subscript) getNextObject();
	}

	public Subscript getPrevious()
	{
		return (Subscript) getPreviousObject();
	}

	public Subscript getCurrent()
	{
		return (Subscript) getCurrentObject();
	}

	public Subscript getAt(int num)
	{
		return (Subscript) getAtObject(num);
	}

	public Subscript deleteCurrent()
	{
		return (Subscript) deleteCurrentObject();
	}

	public String getCode(boolean noBrackets, boolean bigIntegersToInt, boolean isPArea) {
		return getCode(noBrackets, bigIntegersToInt, isPArea, false);
	}

	String getCode(boolean noBrackets, boolean bigIntegersToInt, boolean isPArea,
		boolean noIndexCheckFlag
	)
	{
		StringBuffer sb = new StringBuffer();
		// Each subscript gets its own brackets; with bigIntegersToInt only the first one is
		// shifted, e.g. subscripts 3 and 2 give [(3-1)][2].
		if (noBrackets) {
			Subscript subs = getFirst();
			for (Subscript subs1 = subs;
			    subs1 != null;
			    subs1 = getNext())
			{
				sb.append("[");
				if (bigIntegersToInt && subs1 == subs) {
					sb.append("(");
					sb.append(subs1.getCode());
					sb.append("-1)");
				} else {
					sb.append(subs1.getCode());
				}
				sb.append("]");
			}
		} else {
		    // atEdit takes precedence over atNC; the public overload always requests the checked
		    // at form.
		    if (isPArea) {
				sb.append(".atEdit");
		    } else if (noIndexCheckFlag) {
				sb.append(".atNC");
			} else {
				sb.append(".at");
			}
			getCodeNum(sb);
		}
		return sb.toString();
	}

	void getCodeNum (StringBuffer sb)
	{
		getCodeNum (sb, false);
	}

	void getCodeNum (StringBuffer sb, boolean assoc)
	{
	    // One subscript gives " (x )" unless assoc is set; otherwise all of them go into an array,
	    // e.g. 2 and 5 give " (new int[] {2,5})".
	    if (getItemNum() != 1 || assoc) {
			sb.append(" (new int[] {");
			Subscript subs = getFirst();
			do {
				sb.append(subs.getCode());
				subs = getNext();
				if (subs == null) {
				    break;
				} else {
				    sb.append(",");
				}
			} while (true);
			sb.append("})");
		} else {
			sb.append(" (");
			Subscript subs = getFirst();
			sb.append(subs.getCode()).append(" )");
		}
	}

	String getCodeWithAll()
	{
		StringBuffer sb = new StringBuffer();
		// Written as a trailing argument, e.g. ", new int[] {0,3}" for ALL and then 3, since ALL
		// subscripts render as 0.
		sb.append(", new int[] {");
		Subscript subs = getFirst();
		do {
			sb.append(subs.getCode());
			subs = getNext();
			if (subs == null) {
			    break;
			} else {
			    sb.append(",");
			}
		} while (true);
		sb.append("}");
		return sb.toString();
	}

	String getCodeIde() {
		StringBuffer sb = new StringBuffer();
		// Like getCodeNum but with separate arguments, e.g. " (2,5)", and no array.
		if (getItemNum() != 1) {
			sb.append(" (");
			Subscript subs = getFirst();
			do {
				sb.append(subs.getCode());
				subs = getNext();
				if (subs == null) {
				    break;
				} else {
				    sb.append(",");
				}
			} while (true);
			sb.append(")");
		} else {
			sb.append(" (");
			Subscript subs = getFirst();
			sb.append(subs.getCode()).append(" )");
		}
		return sb.toString();
	}
}
