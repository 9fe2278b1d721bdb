/*
 * Holds the state of one conversation with another user: its messages, unread count, latest brief
 * and time, notification and reading flags, the unsent input text, and an offset for reading older
 * messages. The constructor gives every string "" and creates an empty message list so callers can
 * append without a null check.
 */
package me.onehome.app.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息集合
 */
public class BeanChatMsgSet extends BeanBase {
	
	/**
	 * Maximum number of older messages per read.
	 */
	public static final int OLD_MSG_READ_NUM_PER_TIME = 20; // 每次读取的最大消息量
	
	public int                 chatUserId;         // 聊天对方用户id

	/**
	 * Left null by the constructor.
	 */
	public Date                chatStartTime       = null;
	
	public String              chatUserFaceUrl     = null;   // 聊天对象用户头像
	
	public String              chatUserNickname    = null;
	
	public int                 chatRelHouseId;

	public List<BeanChatMsg>   chatMsgList         = null;
	
	public int                 unReadMsgNum        = 0;
	
    public String              chatContentBrief    = null;
    
    public Date                chatMsgSendTimeLately = null;
    
    /**
     * Offset where the next read of older messages begins; starts at 0.
     */
    public int               oldMsgNextReadStart   = 0;
    
    
    public boolean             isNotifiFlag        = false;

    public boolean             isReading           = false;
    
    /**
     * Starts true in the constructor.
     */
    public boolean             hasOldMsgAready     = true;
    
    /**
     * Text typed but not yet sent; starts as "".
     */
    public String              preInputMsg         = null;
    
    public BeanChatMsgSet()
    {
    	chatStartTime       = null;
		
		unReadMsgNum        = 0;
		
		chatContentBrief    = "";
		
		chatUserFaceUrl     = "";
		
		chatUserNickname    = "";

		chatMsgList = new ArrayList<BeanChatMsg>();
		
		oldMsgNextReadStart = 0;
		
		isNotifiFlag        = false;
		
		isReading           = false;
		
		hasOldMsgAready     = true;
		
		preInputMsg         = "";
    }
    

}
