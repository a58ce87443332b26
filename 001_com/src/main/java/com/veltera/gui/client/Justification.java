package com.veltera.gui.client;

/**
 * This class represents the direction of justification of a text.
 * It is possible have right, left, centered and no justification.
 */
public class Justification
{
	// constants for justification
	private static final int NONE= 0;

	private static final int LEFT= 1;

	private static final int RIGHT= 2;

	private static final int CENTER= 3;

	public static final Justification None= new Justification(NONE);

	public static final Justification Left= new Justification(LEFT);

	public static final Justification Right= new Justification(RIGHT);

	public static final Justification Center= new Justification(CENTER);

	private final int mode;

	private Justification(int mode)
	{
		this.mode= mode;
	}

	/**
	 * Method to justify the text passed
	 * 
	 * @param a :
	 *            char array to be justified.
	 * @return char array, justified text.
	 */
	public char[] get(char[] a)
	{
	  switch(mode){  
	  // The result can differ in length from the input: left drops the padding, and right or
	  // center pad to the input length.
	  case LEFT: return justLeft(new String(a),a.length).toCharArray();
	
	  case RIGHT: return justRight(new String(a),a.length).toCharArray();

	  case CENTER: return justCentered(new String(a),a.length).toCharArray();
	  }
	  // With no justification the same array is returned as it was given.
	  return a;
	}

	public String get(String a, int length)
	{
		switch (mode) {
			case LEFT:
				return justLeft(a, length);
			case RIGHT:
				return justRight(a, length);
			case CENTER:
				return justCentered(a, length);
			default:
				return a;
		}
	}

	/**
	 * Method to justify a text.
	 * 
	 * @param s :
	 *            string text.
	 * @param length :
	 *            needed justification length for text.
	 * @return justified text.
	 */
    private static String justRight(String s, int length)
    {
      StringBuffer buffy= new StringBuffer();
      if (s != null)
        s= s.trim();
      else
        s= "";
      // Pads on the left up to length; a trimmed text already at length or longer is returned
      // whole and never cut.
      for (int x= s.length(); x < length; x++)
        buffy.append(' ');
      buffy.append(s);
      return buffy.toString();
    }
    
	/**
	 * Method to justify a text.
	 * 
	 * @param s :
	 *            string text.
	 * @param length :
	 *            needed justification length for text.
	 * @return justified text.
	 */
    private static String justLeft(String s, int length)
    {
      if (s != null)
        s= s.trim();
      else
        s= "";
      // length is not used; left justification only trims the text and adds no trailing padding.
      return s;
    }
    
	/**
	 * Method to justify a text.
	 * 
	 * @param s :
	 *            string text.
	 * @param length :
	 *            needed justification length for text.
	 * @return justified text.
	 */
    private static String justCentered(String s, int length)
    {
      StringBuffer buffy= new StringBuffer();
      if (s != null)
        s= s.trim();
      else
        s= "";
      // Adds length/2 - textLength/2 leading spaces and nothing after. For example, length 10 and
      // "abc" give 5 - 1 = 4 spaces.
      int l= length/2;
      for (int x= s.length()/2; x < l; x++)
        buffy.append(' ');
      buffy.append(s);
      return buffy.toString();
    }
    @Override
    public String toString()
	{
		String m = "none";
		switch(mode) {
			case LEFT: m="left"; break;
			case RIGHT: m="right"; break;
			case CENTER: m="center"; break;
		}
		return m;
	}
}
