/*
 * Holds a name, a value and an int type as public fields, with no behaviour.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

class ItemInfo {
	public String name;
	public String value;
	public int type;
}
