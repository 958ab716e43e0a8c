/*
 * Plain value holder for a menu entry: two image ints, a name and an enabled flag, all set once by
 * the constructor.
 */
package com.rentenex.yougotlistings.data;

public class DialogMenuItem {
	public int imageEnabled;
	public int imageDisabled;
	public String name;
	public boolean enabled;

	public DialogMenuItem( int imageEnabled, int imageDisabled, String name, boolean enabled ) {
		super();
		this.imageEnabled = imageEnabled;
		this.imageDisabled = imageDisabled;
		this.name = name;
		this.enabled = enabled;
	}
}
