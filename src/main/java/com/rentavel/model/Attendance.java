/*
 * Serializable record of one crossing: an int type code and its time as text.
 */
package com.rentavel.model;

import java.io.Serializable;

public class Attendance implements Serializable {
	
	private static final long serialVersionUID = -3656662498667189589L;

	public int crossType;
	public  String crossTime;

}
