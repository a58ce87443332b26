package com.veltera.compiler.custpreproc;

/**
 * The result of the row preprocessing.
 * Either no action is taken or the
 * line is made comment or it is replaced.
 */
public class ProcessResult
	{
	/**
	 * When null, the line is left as it is.
	 */
	private String replace;
	/**
	 * When true, the line is skipped whatever the replacement holds.
	 */
	private boolean comment;
	
	/**
	 * Returns the replacing String null if no replacement is made
	 */
	public String getReplace()
		{
		return replace;
		}
	
	/**
	 * Sets if the row must be replacet
	 */
	public void setReplace(String replace)
		{
		this.replace = replace;
		}
	
	/**
	 * Returns true if the line must be skipped
	 */
	public boolean isComment()
		{
		return comment;
		}
	
	/**
	 * Sets if this row must be skipped
	 */
	public void setComment(boolean comment)
		{
		this.comment = comment;
		}
	}
