/*
 * Stores and reads chat messages in the ChatMsg SQLite table, getting the database from the shared
 * DbHelper instance for a context. Each row belongs to a local userId, a house (chatRelHouseId)
 * and a pair of users, and most conversation queries match that pair in either direction. The
 * isLastFlag column marks the newest row of a conversation: insertBeanChatMsg and
 * insertBeanChatMsgList clear the old flag before newer rows go in, and getHistoryChatMsgList
 * lists only flagged rows, newest first. hasReadFlag drives the unread queries, and
 * updateHasReadStatus and insertBeanChatMsgList set it to 1.
 */
package me.onehome.app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.db.DbHelper;

/**
 * 聊天数据库操作类
 * 
 */
public class ChatMsgDao extends BaseDao {
	
	public static final String TAG = ChatMsgDao.class.getSimpleName();
	
	/**
	 * 初始化数据库
	 * 
	 * @param context
	 */
	public ChatMsgDao(Context context) {
		// Hands the context to BaseDao; the methods that take no Context argument pass the
		// inherited context field to DbHelper.getInstance.
		setContext(context);
	}

	/**
	 * 获取消息列表(插入聊天记录时用到的方法)
	 * 
	 * @param senderId
	 * @param receiveId
	 * @param houseId
	 * @param page
	 * @param size
	 * @param userId
	 * @return
	 */
	public List<BeanChatMsg> getHistoryBeanChatMsgList(int senderId,int receiveId, int houseId,int page, int size,int userId) {
		List<BeanChatMsg> beanChatMsgList = new ArrayList<BeanChatMsg>();
		// The pair is matched in both directions so messages from both sides come back. In limit
		// ?,? the page argument is the row offset and size is the row count, and page is not
		// multiplied by size: page=20, size=20 skips the 20 newest rows and returns the next 20.
		String sql = "select * from ChatMsg where ((chatSendUserId=? and chatReceiveUserId=?) or (chatSendUserId=? and chatReceiveUserId=?)) and chatRelHouseId=? and userId=? order by chatMsgSendTime desc limit ?,?";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		// senderId and receiveId are bound twice, in swapped order, to fill both halves of the OR.
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {
				String.valueOf(senderId),
				String.valueOf(receiveId),
				String.valueOf(receiveId),
				String.valueOf(senderId),
				String.valueOf(houseId),
				String.valueOf(userId),
				String.valueOf(page),
				String.valueOf(size) });

		while (cursor.moveToNext()) {
			BeanChatMsg beanChatMsg = new BeanChatMsg();
			beanChatMsg.id =cursor.getInt(cursor.getColumnIndex("id"));
			beanChatMsg.chatSendUserId = cursor.getInt(cursor.getColumnIndex("chatSendUserId"));
			beanChatMsg.chatSendUserNickname = cursor.getString(cursor.getColumnIndex("chatSendUserNickname"));
			beanChatMsg.chatSendUserFaceUrl= cursor.getString(cursor.getColumnIndex("chatSendUserFaceUrl"));
			beanChatMsg.chatReceiveUserId = cursor.getInt(cursor.getColumnIndex("chatReceiveUserId"));
			beanChatMsg.chatReceiveUserNickname = cursor.getString(cursor.getColumnIndex("chatReceiveUserNickname"));
			beanChatMsg.chatReceiveUserFaceUrl= cursor.getString(cursor.getColumnIndex("chatReceiveUserFaceUrl"));
			beanChatMsg.chatRelHouseId= cursor.getInt(cursor.getColumnIndex("chatRelHouseId"));
			beanChatMsg.chatContent= cursor.getString(cursor.getColumnIndex("chatContent"));
			beanChatMsg.chatMsgSendTime= DateUtil.strToDate1(cursor.getString(cursor.getColumnIndex("chatMsgSendTime")));
			beanChatMsg.msgKey = cursor.getString(cursor.getColumnIndex("msgKey"));
			// Flags are stored as integers and only 1 reads as true. isLastFlag is not read here,
			// so the returned beans keep BeanChatMsg's initial value for it.
			beanChatMsg.hasReadFlag= cursor.getInt(cursor.getColumnIndex("hasReadFlag"))==1;
			beanChatMsg.isSendToFlag= cursor.getInt(cursor.getColumnIndex("isSendToFlag"))==1;
			beanChatMsg.isNotifiFlag= cursor.getInt(cursor.getColumnIndex("isNotifiFlag"))==1;
			// Adding at index 0 reverses the descending query order, so the list runs oldest to
			// newest: rows sent at 10:00, 10:05 and 10:10 come back in that order.
			beanChatMsgList.add(0,beanChatMsg);
		}
		cursor.close();
		Log.e(TAG, "我获取数据成功了，数据个数：" + beanChatMsgList.size());
		return beanChatMsgList;
	}

	/**
	 * 插入消息列表(插入聊天记录时用到的方法)
	 * 
	 * @param receiveMsgNum
	 * @param beanChatMsgList
	 * @param userId
	 */
	public void insertBeanChatMsgList(int receiveMsgNum,
			List<BeanChatMsg> beanChatMsgList,int userId) {
		// The first receiveMsgNum entries are treated as rows already stored and are found by
		// their id. The entries after them are new messages to insert. receiveMsgNum must not
		// exceed the list size, or get(i) fails.
		String updateSql = "update ChatMsg set hasReadFlag=1 where id=?";
		String clearLastFlagSql = "update ChatMsg set isLastFlag=0 where id=?";
		String insertSql = "insert into ChatMsg(chatSendUserId,chatSendUserNickname,chatSendUserFaceUrl,chatReceiveUserId,chatReceiveUserNickname,chatReceiveUserFaceUrl,chatRelHouseId,chatContent,chatMsgSendTime,hasReadFlag,isSendToFlag,isNotifiFlag,isLastFlag,msgKey,userId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		// The read-flag updates, the flag clearing and the inserts all commit together, or none of
		// them do.
		sqLiteDatabase.beginTransaction();
		for (int i = 0; i < receiveMsgNum; i++) {
			BeanChatMsg beanChatMsg = beanChatMsgList.get(i);
			// Entries only get marked read here; a stored entry whose flag is false is left as it
			// is, never set back to 0.
			if(beanChatMsg.hasReadFlag){
				Log.w(TAG, "更新消息是否已读");
				Log.w(TAG, "chatContent="+beanChatMsg.chatContent);
				Log.w(TAG, "id="+beanChatMsg.id);
				sqLiteDatabase.execSQL(updateSql,new Object[] { beanChatMsg.id });
			}
			// When new entries follow, the last stored entry loses isLastFlag so a newer inserted
			// row can carry it. With receiveMsgNum=3 and 5 entries, entry 2 is cleared and entries
			// 3 and 4 are inserted; with no new entries nothing is cleared. This relies on entry
			// receiveMsgNum-1 being the conversation's flagged row, as in the oldest-first order
			// from getHistoryBeanChatMsgList.
			if(i==receiveMsgNum-1 && beanChatMsgList.size()>receiveMsgNum){
				sqLiteDatabase.execSQL(clearLastFlagSql,
						new Object[] { beanChatMsg.id });	
			}
		}
		int size = beanChatMsgList.size();
		// New rows take isLastFlag from each bean as given. This method does not set it, so the
		// caller decides which inserted row is flagged.
		for (int i = receiveMsgNum; i < size; i++) {
			BeanChatMsg beanChatMsg = beanChatMsgList.get(i);
			Log.w(TAG, "chatContent:"+beanChatMsg.chatContent);
			// The time is written with DateUtil.dateToString2, and every reader here parses it
			// with DateUtil.strToDate1, so the two must agree on the format.
			sqLiteDatabase.execSQL(insertSql, new Object[] {
					beanChatMsg.chatSendUserId,
					beanChatMsg.chatSendUserNickname,
					beanChatMsg.chatSendUserFaceUrl,
					beanChatMsg.chatReceiveUserId,
					beanChatMsg.chatReceiveUserNickname,
					beanChatMsg.chatReceiveUserFaceUrl,
					beanChatMsg.chatRelHouseId,
					beanChatMsg.chatContent,
					DateUtil.dateToString2(beanChatMsg.chatMsgSendTime),
					beanChatMsg.hasReadFlag?1:0,
					beanChatMsg.isSendToFlag?1:0,
					beanChatMsg.isNotifiFlag?1:0,
					beanChatMsg.isLastFlag?1:0,
					beanChatMsg.msgKey,
					userId});
		}

		// Marking success before endTransaction is what commits; endTransaction without it rolls
		// every statement back.
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		Log.e(TAG, "我插入数据成功了");
	}

	/**
	 * 插入一条消息
	 * 
	 * @param beanChatMsg
	 * @param userId
	 */
	public synchronized void insertBeanChatMsg(BeanChatMsg beanChatMsg,int userId) {
		String insertSql = "insert into ChatMsg(chatSendUserId,chatSendUserNickname,chatSendUserFaceUrl,chatReceiveUserId,chatReceiveUserNickname,chatReceiveUserFaceUrl,chatRelHouseId,chatContent,chatMsgSendTime,hasReadFlag,isSendToFlag,isNotifiFlag,isLastFlag,msgKey,userId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Finds the conversation's currently flagged row, in either direction, for this house and
		// local user.
		String sql = "select * from ChatMsg where ((chatSendUserId=? and chatReceiveUserId=?) or (chatSendUserId=? and chatReceiveUserId=?)) and chatRelHouseId=? and userId=? and isLastFlag=1";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		// The method is synchronized and runs in one transaction, so clearing the old flag and
		// inserting the new row happen together for calls on this instance.
		sqLiteDatabase.beginTransaction();

		Cursor cursor =sqLiteDatabase.rawQuery(sql, new String[] { String.valueOf(
					beanChatMsg.chatSendUserId),
					String.valueOf(beanChatMsg.chatReceiveUserId),
					String.valueOf(beanChatMsg.chatReceiveUserId),
					String.valueOf(beanChatMsg.chatSendUserId),
					String.valueOf(beanChatMsg.chatRelHouseId),
					String.valueOf(userId) });
			// Only the first flagged row found is cleared. If none exists, as for the first
			// message of a conversation, the insert goes ahead alone.
			if(cursor.moveToFirst()){
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				sqLiteDatabase.execSQL(
				"update ChatMsg set isLastFlag=0 where id=?", new Object[] { id });	
			}
		cursor.close();
		// The new row keeps the bean's own isLastFlag, so it becomes the flagged row only when the
		// caller set that field to true.
		sqLiteDatabase.execSQL(insertSql, new Object[] {
					beanChatMsg.chatSendUserId,
					beanChatMsg.chatSendUserNickname,
					beanChatMsg.chatSendUserFaceUrl,
					beanChatMsg.chatReceiveUserId,
					beanChatMsg.chatReceiveUserNickname,
					beanChatMsg.chatReceiveUserFaceUrl,
					beanChatMsg.chatRelHouseId,
					beanChatMsg.chatContent,
					DateUtil.dateToString2(beanChatMsg.chatMsgSendTime),
					beanChatMsg.hasReadFlag?1:0,
					beanChatMsg.isSendToFlag?1:0,
					beanChatMsg.isNotifiFlag?1:0,
					beanChatMsg.isLastFlag?1:0,
					beanChatMsg.msgKey,
					userId});
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
	}

	/**
	 * 获取未读消息列表
	 * 
	 * @param receiveId
	 * @param userId
	 * @return
	 */
	public List<BeanChatMsg> getUnReadHistoryBeanChatMsgList(int receiveId,int userId) {
		List<BeanChatMsg> beanChatMsgList = new ArrayList<BeanChatMsg>();
		// Filters by receiver and unread state only, across all senders and houses. There is no
		// ORDER BY, so rows come back in whatever order SQLite returns them.
		String sql = "select * from ChatMsg where chatReceiveUserId=? and hasReadFlag=0 and userId=?";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { String.valueOf(receiveId),String.valueOf(userId)});

		while (cursor.moveToNext()) {
			BeanChatMsg beanChatMsg = new BeanChatMsg();
			beanChatMsg.id = cursor.getInt(cursor.getColumnIndex("id"));
			beanChatMsg.chatSendUserId = cursor.getInt(cursor.getColumnIndex("chatSendUserId"));
			beanChatMsg.chatSendUserNickname = cursor.getString(cursor.getColumnIndex("chatSendUserNickname"));
			beanChatMsg.chatSendUserFaceUrl= cursor.getString(cursor.getColumnIndex("chatSendUserFaceUrl"));
			beanChatMsg.chatReceiveUserId = cursor.getInt(cursor.getColumnIndex("chatReceiveUserId"));
			beanChatMsg.chatReceiveUserNickname = cursor.getString(cursor.getColumnIndex("chatReceiveUserNickname"));
			beanChatMsg.chatReceiveUserFaceUrl= cursor.getString(cursor.getColumnIndex("chatReceiveUserFaceUrl"));
			beanChatMsg.chatRelHouseId= cursor.getInt(cursor.getColumnIndex("chatRelHouseId"));
			beanChatMsg.chatContent= cursor.getString(cursor.getColumnIndex("chatContent"));
			beanChatMsg.chatMsgSendTime = DateUtil.strToDate1(cursor.getString(cursor.getColumnIndex("chatMsgSendTime")));
			beanChatMsg.msgKey = cursor.getString(cursor.getColumnIndex("msgKey"));
			// Only 1 maps to true for each flag. isLastFlag is not read, so it keeps BeanChatMsg's
			// initial value.
			int hasRead = cursor.getInt(cursor.getColumnIndex("hasReadFlag"));
			if(hasRead==1){
				beanChatMsg.hasReadFlag= true;
			}else{
				beanChatMsg.hasReadFlag= false;
			}
			int isSendTo= cursor.getInt(cursor.getColumnIndex("isSendToFlag"));
			if(isSendTo==1){
				beanChatMsg.isSendToFlag= true;
			}else{
				beanChatMsg.isSendToFlag= false;
			}
			int isNotifi= cursor.getInt(cursor.getColumnIndex("isNotifiFlag"));
			if(isNotifi==1){
				beanChatMsg.isNotifiFlag= true;
			}else{
				beanChatMsg.isNotifiFlag= false;
			}
			beanChatMsgList.add(beanChatMsg);
		}
		cursor.close();
		Log.e(TAG, "我获取未读数据成功了，数据个数：" + beanChatMsgList.size());
		return beanChatMsgList;
	}

	
	/**
	 * 获取最新聊天记录(列表显示时使用此方法)
	 * 
	 * @return
	 */
	public List<BeanChatMsg> getHistoryChatMsgList(int userId){
		List<BeanChatMsg> beanChatMsgList = new ArrayList<BeanChatMsg>();
		// Only rows with isLastFlag=1 are returned, newest first by the stored chatMsgSendTime
		// value. When the insert methods keep the flag on each conversation's newest row, this
		// gives one entry per conversation for the list screen.
		String sql = "select * from ChatMsg where isLastFlag=? and userId=? order by chatMsgSendTime desc";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		// The flag value is bound as the string "1", next to the local user id.
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { "1",String.valueOf(userId)});
		while (cursor.moveToNext()) {
			BeanChatMsg beanChatMsg = new BeanChatMsg();
			beanChatMsg.id = cursor.getInt(cursor.getColumnIndex("id"));
			beanChatMsg.chatSendUserId = cursor.getInt(cursor.getColumnIndex("chatSendUserId"));
			beanChatMsg.chatSendUserNickname = cursor.getString(cursor.getColumnIndex("chatSendUserNickname"));
			beanChatMsg.chatSendUserFaceUrl= cursor.getString(cursor.getColumnIndex("chatSendUserFaceUrl"));
			beanChatMsg.chatReceiveUserId = cursor.getInt(cursor.getColumnIndex("chatReceiveUserId"));
			beanChatMsg.chatReceiveUserNickname = cursor.getString(cursor.getColumnIndex("chatReceiveUserNickname"));
			beanChatMsg.chatReceiveUserFaceUrl= cursor.getString(cursor.getColumnIndex("chatReceiveUserFaceUrl"));
			beanChatMsg.chatRelHouseId= cursor.getInt(cursor.getColumnIndex("chatRelHouseId"));
			beanChatMsg.chatContent= cursor.getString(cursor.getColumnIndex("chatContent"));
			Log.w(TAG, "chatMsgSendTime="+cursor.getString(cursor.getColumnIndex("chatMsgSendTime")));
			beanChatMsg.chatMsgSendTime = DateUtil.strToDate1(cursor.getString(cursor.getColumnIndex("chatMsgSendTime")));
			beanChatMsg.msgKey = cursor.getString(cursor.getColumnIndex("msgKey"));
			int hasRead = cursor.getInt(cursor.getColumnIndex("hasReadFlag"));
			if(hasRead==1){
				beanChatMsg.hasReadFlag= true;
			}else{
				beanChatMsg.hasReadFlag= false;
			}
			int isSendTo= cursor.getInt(cursor.getColumnIndex("isSendToFlag"));
			if(isSendTo==1){
				beanChatMsg.isSendToFlag= true;
			}else{
				beanChatMsg.isSendToFlag= false;
			}
			int isNotifi= cursor.getInt(cursor.getColumnIndex("isNotifiFlag"));
			if(isNotifi==1){
				beanChatMsg.isNotifiFlag= true;
			}else{
				beanChatMsg.isNotifiFlag= false;
			}
			// Unlike the other readers in this class, this one also copies isLastFlag into the
			// bean.
			int isLast= cursor.getInt(cursor.getColumnIndex("isLastFlag"));
			if(isLast==1){
				beanChatMsg.isLastFlag= true;
			}else{
				beanChatMsg.isLastFlag= false;
			}
			beanChatMsgList.add(beanChatMsg);
		}
		cursor.close();
		return beanChatMsgList;
	}
	
	
	/**
	 * 获取未读消息数量
	 * 
	 * @param sendId
	 * @param receiveId
	 * @param houseId
	 * @param userId
	 * @return
	 */
	public int getUnReadMsgNumById(int sendId,int receiveId,int houseId,int userId) {
		// This counts one direction only: messages from sendId to receiveId about houseId, not
		// replies going the other way.
		String sql = "select count(*) from ChatMsg where chatReceiveUserId=? and chatSendUserId=? and chatRelHouseId=? and hasReadFlag=0 and userId=?";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		// The arguments are bound in the SQL's order: receiver, sender, house, then user.
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { String.valueOf(receiveId),String.valueOf(sendId),String.valueOf(houseId),String.valueOf(userId)});
		int count = 0;
		// count(*) returns a single row; the moveToFirst guard leaves count at 0 if no row is
		// returned. The long result is narrowed to int.
		if (cursor.moveToFirst()) {
			count = (int) cursor.getLong(0);
		}
		cursor.close();
		return count;
	}

	
	/**
	 * 检查消息是否有重复
	 * @param context
	 * @param msgKey
	 * @return
	 */
	public boolean msgIsRepeat(Context context,String msgKey) {
		// The msgKey is matched across every userId and conversation, so any stored row with that
		// key makes the result true. Only the existence of a row is used, not its columns.
		String sql = "select * from ChatMsg where msgKey=?";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { msgKey });
		boolean flag = false;
		if (cursor.moveToFirst()) {
			flag = true;
		}
		cursor.close();
		return flag;
	}
	
	/**
	 * 更新消息是否已读
	 * @param context
	 * @param beanChatMsg
	 * @return
	 */
	public boolean updateHasReadStatus(Context context,BeanChatMsg beanChatMsg) {
		// Matches the conversation's unread rows in both directions, so messages from either side
		// get marked. The user id comes from OneHomeGlobals.userBean._id rather than a parameter,
		// and the database comes from the context argument.
		String sql = "select * from ChatMsg where ((chatSendUserId=? and chatReceiveUserId=?) or (chatSendUserId=? and chatReceiveUserId=?)) and chatRelHouseId=? and userId=? and hasReadFlag=0";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		sqLiteDatabase.beginTransaction();
		
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {
				String.valueOf(beanChatMsg.chatSendUserId),
				String.valueOf(beanChatMsg.chatReceiveUserId),
				String.valueOf(beanChatMsg.chatReceiveUserId),
				String.valueOf(beanChatMsg.chatSendUserId),
				String.valueOf(beanChatMsg.chatRelHouseId),
				String.valueOf(OneHomeGlobals.userBean._id)});
		// Each matched row is updated by id while the cursor is still open, inside the same
		// transaction.
		while (cursor.moveToNext()) {
			int id =cursor.getInt(cursor.getColumnIndex("id"));
			sqLiteDatabase.execSQL("update ChatMsg set hasReadFlag=1 where id=?",new Object[] { id });
		}
		cursor.close();
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		// No path returns false; the result is true once the transaction has ended.
		return true;
	}
	
	
	/**
	 * 查询是否有未读聊天信息
	 * 
	 * @param context
	 * @return
	 */
	public boolean hasUnReadMsg(Context context) {
		// The result is true when the global user has any unread row, whatever its direction,
		// sender or house.
		String sql = "select * from ChatMsg where hasReadFlag=0 and userId=?";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {String.valueOf(OneHomeGlobals.userBean._id)});
		boolean flag = false;
		if (cursor.moveToFirst()) {
			BeanChatMsg beanChatMsg = new BeanChatMsg();
			beanChatMsg.id = cursor.getInt(cursor.getColumnIndex("id"));
			beanChatMsg.chatSendUserId = cursor.getInt(cursor.getColumnIndex("chatSendUserId"));
			beanChatMsg.chatSendUserNickname = cursor.getString(cursor.getColumnIndex("chatSendUserNickname"));
			beanChatMsg.chatSendUserFaceUrl= cursor.getString(cursor.getColumnIndex("chatSendUserFaceUrl"));
			beanChatMsg.chatReceiveUserId = cursor.getInt(cursor.getColumnIndex("chatReceiveUserId"));
			beanChatMsg.chatReceiveUserNickname = cursor.getString(cursor.getColumnIndex("chatReceiveUserNickname"));
			beanChatMsg.chatReceiveUserFaceUrl= cursor.getString(cursor.getColumnIndex("chatReceiveUserFaceUrl"));
			beanChatMsg.chatRelHouseId= cursor.getInt(cursor.getColumnIndex("chatRelHouseId"));
			beanChatMsg.chatContent= cursor.getString(cursor.getColumnIndex("chatContent"));
			Log.w(TAG, "chatMsgSendTime="+cursor.getString(cursor.getColumnIndex("chatMsgSendTime")));
			beanChatMsg.chatMsgSendTime = DateUtil.strToDate1(cursor.getString(cursor.getColumnIndex("chatMsgSendTime")));
			beanChatMsg.msgKey = cursor.getString(cursor.getColumnIndex("msgKey"));
			flag = true;
		} 
		cursor.close();
		return flag;
	}
	
	
	/**
	 * 查询此聊天对象是否存在
	 * 
	 * @param context
	 * @return
	 */
	public boolean chatIsExist(Context context,int senderId, int receiveId,int houseId) {
		// Either direction, the same house and the global user id; one matching row is enough for
		// true.
		String sql = "select * from ChatMsg where ((chatSendUserId=? and chatReceiveUserId=?) or (chatSendUserId=? and chatReceiveUserId=?)) and chatRelHouseId=? and userId=?";
		DbHelper dbHelper = DbHelper.getInstance(context);
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {
				String.valueOf(senderId),
				String.valueOf(receiveId),
				String.valueOf(receiveId),
				String.valueOf(senderId),
				String.valueOf(houseId),
				String.valueOf(OneHomeGlobals.userBean._id)});
		boolean flag = false;
		if (cursor.moveToFirst()) {
			flag = true;
		}
		cursor.close();
		return flag;
	}
}
