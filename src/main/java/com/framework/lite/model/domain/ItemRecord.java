/*
 * Serializable record of a name, a visibility flag defaulting to true, a timestamp and a type
 * code.
 */
package com.framework.lite.model.domain;

import java.io.Serializable;

public class ItemRecord implements Serializable {
	public String name;
	public boolean visible = true;//是否可见
	public long timestamp;
	public int type;
}
