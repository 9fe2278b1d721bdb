/*
 * Holds a user's Alipay account holder name and account.
 */
package me.onehome.app.bean;

public class BeanAliPay extends BeanBase{

	public String	userName; // 用户姓名

	public String	cardNum;  // 用户支付宝帐号
}
