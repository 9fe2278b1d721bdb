package me.onehome.app.bean;

/**
 * 寄存用户银行卡信息。
 */
public class BeanBankCardInfo extends BeanBase{

	public String userName;		// 银行卡开户姓名

	public String	cardNum;		// 银行卡号

	public String bankName;	// 开户银行名称
	
	public String bankAddress;	// 银行卡开卡行 所在地
	
	public String switfCode;	// 银行 SWFT编号

}
