/*
 * Maps annotated table classes onto SQLite tables for an SQLiteOpenHelper. The constructor gives
 * each class a content URI, onCreate builds one table per class from its DBColumn fields, and
 * onUpgrade brings each existing table into line with the current fields. Both creation and
 * rebuild take their CREATE statement from getCreateSql, which uses getType to turn Java field
 * types into SQL types. An upgrade adds missing columns in place, and rebuilds a table through a
 * temporary copy when it holds columns that no annotated field declares.
 */
package me.onehome.app.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import me.onehome.app.util.helper.LogHelper;

import org.apache.log4j.Logger;

public class DataHelper extends SQLiteOpenHelper {
	/**
	 * Runs when the class loads, so LogHelper.init must already have run, or getLogger throws.
	 */
	private static Logger log = LogHelper.getLogger(DataHelper.class);

    /**
     * Table classes in the order given; onCreate and onUpgrade handle them in that order.
     */
    private Class<?>[] tables;

	
	public DataHelper(Context context, String databaseName, int version, Class<?>... tables) {
		super(context, databaseName, null, version);
		this.tables = tables;
		for(Class<?> cls:this.tables){
			try{
				Field uriField = cls.getField("URI");
				uriField.set(null, Uri.parse("content://"+context.getPackageName()+".data.DataProvider/"+cls.getSimpleName()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Appends the public fields of cls and of each superclass up to Object into the given list,
	 * each once, and returns that same list.
	 */
	public static List<Field> getAllFieldByClass(Class<?> cls,List<Field> list)
	{
		if(cls==Object.class)
		{
			return list;	
		}
		
		Field[] fss=cls.getFields();
		for(Field f:fss)
		{
			// getFields already holds the inherited public fields, which the superclass adds again.
			if(!list.contains(f))
				list.add(f);
			
		}
		return DataHelper.getAllFieldByClass(cls.getSuperclass(), list);
	}
	
	/**
	 * Matches a column name only against fields that carry DBColumn, so a column backed by an
	 * unannotated field counts as extra; the comparison is case-sensitive.
	 */
	private static boolean find(List<Field> fs,String fname)
	{
		for(Field f:fs)
		{
			DBColumn dbf=f.getAnnotation(DBColumn.class);
			if(dbf==null)
				continue;
			
			if(f.getName().equals(fname))
				return true;	
		}
		
		return false;		
	}
	/**
	 * Tells whether the cursor already has a column with exactly the field's name.
	 */
	private static boolean find(Cursor cursor,Field f)
	{
		for(int i=0;i<cursor.getColumnCount();i++)
		{
			String n=cursor.getColumnName(i);
			if(f.getName().equals(n))
				return true;
		}
		return false;
	}
	
	/**
	 * getFields includes inherited public fields, and fields without DBColumn are left out;
	 * generatedId wins over id, and id over unique. Example: a generatedId field id and a String
	 * field name give "Create table X(id  INTEGER  PRIMARY KEY AUTOINCREMENT,name TEXT);".
	 */
	public static String getCreateSql(Class<?> cls)
	{
		StringBuffer sql=new StringBuffer();
		Field[] fs=cls.getFields();
		sql.append("Create table ").append(cls.getSimpleName()).append("(");
		boolean fst=true;
		for(Field f:fs)
		{
			DBColumn df=f.getAnnotation(DBColumn.class);
			if(df==null)
				continue;
			// The flag puts a comma before every column but the first.
			if(fst)
			{
				fst=false;
			}
			else
			{
				sql.append(",");	
			}
			sql.append(f.getName()).append(" ");
			if(df.generatedId())
			{
				sql.append(" INTEGER  PRIMARY KEY AUTOINCREMENT");
			}
			else if(df.id())
			{
				sql.append(DataHelper.getType(f)).append(" PRIMARY KEY");
			}
			else if(df.unique())
			{
				sql.append(DataHelper.getType(f)).append(" UNIQUE ");	
			}
			else
			{
				sql.append(DataHelper.getType(f));					
			}
		}
		sql.append(");");
		
		return sql.toString();
	}
	/**
	 * long and Long map to BIGINT; int, Integer and boolean map to INTEGER; any other type,
	 * Boolean and double included, maps to TEXT.
	 */
	private static String getType(Field f)
	{
		return f.getType()==long.class||f.getType()==Long.class?"BIGINT":(f.getType()==int.class||f.getType()==Integer.class||f.getType()==boolean.class)?"INTEGER":"TEXT";			
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		log.info("数据库创建:dbpath="+db.getPath()+";"+db.getVersion());
		try{
		for(Class<?> cls:tables){
			createTable(db, cls);
		}
		}catch(Exception ex){
			// Rethrown so that the tables created before the failure are rolled back with it and
			// the next open creates them again.
			log.error("数据库创建失败", ex);
			throw new RuntimeException(ex);
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.info("数据库升级:onUpgrade "+oldVersion+" "+newVersion);
		try{
			for(Class<?> cls:tables){
				String table=cls.getSimpleName();
				// Looks the table up in sqlite_master, so a table that did not exist under the old
				// version is created instead of altered.
				Cursor tblCursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE type='table' AND name=?",  
							new String[]{table});  
				boolean tblExist = tblCursor.moveToNext();
				tblCursor.close();
				if(tblExist){
					// The always-false condition returns no rows, only the table's column names,
					// which are read before any column is added.
					Cursor cursor=db.query(table, null, "1=2", null, null,null, null);
					List<Field> fs=DataHelper.getAllFieldByClass(cls, new LinkedList<Field>());
					for(Field f:fs)
					{
						DBColumn df=f.getAnnotation(DBColumn.class);
						if(df==null)
						{
							log.warn("列："+table+";"+f.getName());continue;
						}
						if(!DataHelper.find(cursor, f))
						{
							String type=DataHelper.getType(f);
							StringBuffer sb=new StringBuffer("ALTER TABLE ");
							sb.append(table).append(" ADD COLUMN ");
							sb.append(f.getName()).append(" ").append(type);
							// The default gives existing rows a value: 0 for INTEGER and BIGINT,
							// null otherwise. For example, a long field count gives ALTER TABLE T
							// ADD COLUMN count BIGINT DEFAULT 0.
							sb.append(" DEFAULT ");
							if(type.equals("INTEGER") || type.equals("BIGINT")){
								sb.append("0");
							}else{
								sb.append("null");
							}

							log.info(table+"--添加字段--"+f.getName()+";run sql="+sb.toString());
					        db.execSQL(sb.toString());	
						}
					}
					HashSet<String> cols=new HashSet<String>();
					boolean delf=false;
					// Splits the old columns into those that an annotated field still declares,
					// kept in cols, and extras; a single extra is enough to set delf.
					for(int i=0;i<cursor.getColumnCount();i++)
					{
						String colName=cursor.getColumnName(i);
						if(DataHelper.find(fs, colName))
						{
							cols.add(colName);
						}
						
						else
						{
							log.warn("["+table+"]多余字段:"+colName);
							delf=true;
						}
					}
					if(delf)
					{
					    // Rebuild the table without the obsolete columns, keeping the data of the remaining ones
					    cursor.close();
					    // Names the copy after the current time in hex; for example, 255 ms would
					    // give temp_ff.
					    String tmptable="temp_"+Long.toHexString(System.currentTimeMillis());
					    
					    db.execSQL("ALTER TABLE "+table+" RENAME TO "+tmptable);
					    createTable(db, cls);
					    StringBuffer sqls=new StringBuffer();
					    for(String f:cols)
					    {
					    	if(sqls.length()>0)
					    	{
					    		sqls.append(",");
					    	}
					    	sqls.append(f);
					    }
					    // Copies only the kept columns; columns just added by ALTER TABLE are not
					    // in cols, so they are null in the copied rows.
					    db.execSQL("INSERT INTO "+table+" ("+sqls+") SELECT "+sqls+" From "+tmptable);
					    db.execSQL("DROP table "+tmptable);
					    // Skips the close below, since the cursor was closed before the rename.
					    continue;
					}
					cursor.close();
					
				}else{
					//加表
					log.info("---添加表:"+cls.getSimpleName());
					createTable(db, cls);
				}
				
			}
		}catch(Exception ex){
			// Rethrown so that the surrounding SQLiteOpenHelper transaction rolls back the steps
			// that already ran and keeps the old version; the next open tries again.
			log.error("Unable to upgrade database from houseVersion " + oldVersion + " to new "+ newVersion, ex);
			throw new RuntimeException(ex);
		}
	}
	/**
	 * Shared by onCreate, the new-table branch and the rebuild, so all three build the same schema
	 * from getCreateSql.
	 */
	private void createTable(SQLiteDatabase db,Class<?> cls){
		String sql=DataHelper.getCreateSql(cls);
		log.info("create table:"+sql);
		db.execSQL(sql);
	}
}
