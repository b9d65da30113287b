/*
 * Immutable holder for a contact's number, name, type and label.
 */
package com.android.mms.data;

public class ContactDetails {

	private String number ;
	private String name;
	private String label;
	private String type ;
	
	/**
	 * Argument order is number, name, type, label, with type before label.
	 */
	public ContactDetails(String number, String name, String type, String label) {
		
		this.number = number;
		this.name = name;
		this.label = label;
		this.type = type;
	}
	
	
	public String getLabel() {
		return label;
	}
	
	public String getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	
}
