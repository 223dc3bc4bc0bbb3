/*
 * Holds a message code and message detail as two public string fields.
 */
package com.velnenia;

public class BeanTest {
	public String msg_code;
	public String msg_detail;
}
