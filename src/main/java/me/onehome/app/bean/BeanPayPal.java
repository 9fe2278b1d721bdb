/*
 * Holds a user name and card number, with no parsing of its own.
 */
package me.onehome.app.bean;

public class BeanPayPal extends BeanBase {
	public String userName; //用户名称 	
	public String cardNum; //银行卡号 
}
