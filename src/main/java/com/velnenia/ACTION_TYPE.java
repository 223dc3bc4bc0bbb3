/*
 * Defines five groups of audit action codes as nested enums, each with a constant called name that
 * carries the group's display label and further constants that carry short codes in the public
 * field value. items lists the enums' binary class names, while item and getName take an enum's
 * Class object and dispatch to the matching enum by equality, returning a code or the label, or
 * null when no group matches.
 */
package com.velnenia;

import java.util.ArrayList;
import java.util.List;

public class ACTION_TYPE {
	/**
	 * Every group follows this shape: its first constant, name, holds the label that getName
	 * returns, so item(cls, "name") also yields the label.
	 */
	public static enum AUTHENTICATION_TYPE{
		name("Authentication"),
		LOGIN("LI"),
		LOGOUT("LO");

		public String value;
		private AUTHENTICATION_TYPE(String value) { this.value = value; }
	}
	
	public static enum USER_ACCOUNT_MANAGEMENT_TYPE{
		name("User Account Management"),
		CREATE_USER("CU"),
		DELETE_USER("DU"),
		UPDATE_USER("UU"),
		CREATE_ROLE("CR"),
		DELETE_ROLE("DR"),
		UPDATE_ROLE("UR"),
		ACTIVATE_ACCOUNT("AA"),
		SUSPEND_ACCOUNT("SA"),
		LOCK_ACCOUNT("LA"),
		UNLOCK_ACCOUNT("UA"),
		RESET_PASSWORD("RP"),	
		CHANGE_PASSWORD("CP");

		public String value;
		private USER_ACCOUNT_MANAGEMENT_TYPE(String value) { this.value = value; }
	}
	
	public static enum APPLICATION_ACTIVITY_TYPE{
		name("Application Activity"),
		CREATE("C"),
		UPDATE("U"),
		DELETE("D"),
		APPROVE("A"),
		REJECT("R"),
		UPLOAD("UP"),
		VIEW("V"),
		LAUNCH_FLOW("LF");

		public String value;
		private APPLICATION_ACTIVITY_TYPE(String value) { this.value = value; }
	}
	
	public static enum APPLICATION_PARAMETER_CHANGE_TYPE{
		name("Application Parameter Change"),
		CREATE("C"),
		UPDATE("U"),
		DELETE("D"),
		APPROVE("A"),
		REJECT("R");

		public String value;
		private APPLICATION_PARAMETER_CHANGE_TYPE(String value) { this.value = value; }
	}
	
	public static enum DATA_ACCESS_TYPE{
		name("Data Access"),
		READ("RD");

		public String value;
		private DATA_ACCESS_TYPE(String value) { this.value = value; }
	}
	
	/**
	 * Returns the binary names of the nested enums in a fixed order, such as
	 * "com.velnenia.ACTION_TYPE$DATA_ACCESS_TYPE".
	 */
	public static List<String> items(){
		List<String> item = new ArrayList<String>();

		item.add(AUTHENTICATION_TYPE.class.getName());
		item.add(USER_ACCOUNT_MANAGEMENT_TYPE.class.getName());
		item.add(APPLICATION_ACTIVITY_TYPE.class.getName());
		item.add(APPLICATION_PARAMETER_CHANGE_TYPE.class.getName());	
		item.add(DATA_ACCESS_TYPE.class.getName());
		
		return item;
	}

	/**
	 * Resolves key with valueOf on the enum whose Class equals cls, e.g.
	 * item(AUTHENTICATION_TYPE.class, "LOGOUT") gives "LO"; an unknown key makes valueOf throw
	 * IllegalArgumentException, and a class-name string from items() equals no Class object, so it
	 * reaches the null return.
	 */
	public static String item(Object cls,String key){
		if(cls.equals(AUTHENTICATION_TYPE.class))
			return AUTHENTICATION_TYPE.valueOf(key).value;
		else if(cls.equals(USER_ACCOUNT_MANAGEMENT_TYPE.class))
			return USER_ACCOUNT_MANAGEMENT_TYPE.valueOf(key).value;
		else if(cls.equals(APPLICATION_ACTIVITY_TYPE.class))
			return APPLICATION_ACTIVITY_TYPE.valueOf(key).value;
		else if(cls.equals(APPLICATION_PARAMETER_CHANGE_TYPE.class))
			return APPLICATION_PARAMETER_CHANGE_TYPE.valueOf(key).value;
		else if(cls.equals(DATA_ACCESS_TYPE.class))
			return DATA_ACCESS_TYPE.valueOf(key).value;
		
		return null;
	}			
		
	/**
	 * Same dispatch as item, reading the value of the group's name constant, e.g.
	 * DATA_ACCESS_TYPE.class gives "Data Access".
	 */
	public static String getName(Object cls){
		if(cls.equals(AUTHENTICATION_TYPE.class))
			return AUTHENTICATION_TYPE.name.value;
		else if(cls.equals(USER_ACCOUNT_MANAGEMENT_TYPE.class))
			return USER_ACCOUNT_MANAGEMENT_TYPE.name.value;
		else if(cls.equals(APPLICATION_ACTIVITY_TYPE.class))
			return APPLICATION_ACTIVITY_TYPE.name.value;
		else if(cls.equals(APPLICATION_PARAMETER_CHANGE_TYPE.class))
			return APPLICATION_PARAMETER_CHANGE_TYPE.name.value;
		else if(cls.equals(DATA_ACCESS_TYPE.class))
			return DATA_ACCESS_TYPE.name.value;
		
		return null;
	}
}
