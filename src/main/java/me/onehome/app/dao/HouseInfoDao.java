/*
 * Keeps house theme topics in the HouseTheme table, one JSON string per row, using the shared
 * DbHelper for the stored context. saveHouseTheme appends rows, deleteHouseTheme removes all of
 * them, and queryHouseTheme parses each row back into a BeanTopic. Saving does not clear old rows,
 * so replacing the set takes a delete followed by a save.
 */
package me.onehome.app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.bean.BeanTopic;
import me.onehome.app.util.db.DbHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseInfoDao extends BaseDao{
	
	
	/**
	 * 初始化数据库
	 *
	 * @param context
	 */
	public HouseInfoDao(Context context) {
		setContext(context);
	}
	
	
	/**
	 * 
	 * 保存房源主题数据
	 */
	
	public void saveHouseTheme(List<BeanTopic> houseTopicList) {
		String sql="insert into HouseTheme(houseThemeJson) values(?)";
		DbHelper dbMaster = DbHelper.getInstance(context);
		SQLiteDatabase database = dbMaster
				.getWritableDatabase();
		// 开启事务
		database.beginTransaction();
		// Each topic becomes one row holding its toJson output. An empty list still opens and
		// commits a transaction, with nothing inserted.
		for (BeanTopic beanTopic : houseTopicList) {
			// 插入数据
			database.execSQL(sql, new Object[] {beanTopic.toJson()});
		}
		// 设置事务标志为成功，默认会回滚
		database.setTransactionSuccessful();
		// 结束事务
		database.endTransaction();
			
	}
	
	 
	/**
	 * 删除房源主题数据
	 */
	public void deleteHouseTheme(){
		synchronized (this) {
			// 获取数据库实例
			DbHelper mDBHelper = DbHelper.getInstance(context);
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// A null where clause deletes every row in HouseTheme.
			db.delete("HouseTheme", null, null);
				
		}
	} 
	
	/**
	 * 查询房源主题数据
	 */
public List<BeanTopic> queryHouseTheme(){
    	
    	List<BeanTopic> beanTopicList=new ArrayList<BeanTopic>();
    	String sql="select * from HouseTheme";
    	DbHelper dbmaster=DbHelper.getInstance(context);
    	SQLiteDatabase database=dbmaster.getReadableDatabase();
    	Cursor cursor=database.rawQuery(sql, null);
    	while (cursor.moveToNext()) {
        	String houseThemeJson=cursor.getString(cursor.getColumnIndex("houseThemeJson"));
      
        	BeanTopic beanTopic=new BeanTopic();
        	try {
				// On a JSONException the stack trace is printed and the partly filled topic is
				// still added, so the list holds one entry per stored row.
				beanTopic.getInfoFromJsonObject(new JSONObject(houseThemeJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	 beanTopicList.add(beanTopic);	
		}
    	cursor.close();
    	return beanTopicList;
	}





}
