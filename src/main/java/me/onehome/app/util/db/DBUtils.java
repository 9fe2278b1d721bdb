/*
 * Maps content-provider rows to plain beans and back through reflection, using the ContentResolver
 * of OneHomeGlobals.context, which must be set before any call. Table URIs come from
 * OneHomeContentProvider.getTableUri(class). Columns are matched to public fields, including
 * inherited ones, by exact name, and only String, int, long and boolean types, boxed or not, are
 * converted. Most failures are printed and swallowed, so callers get null, 0, an empty list or a
 * partly filled bean instead of an exception.
 */
package me.onehome.app.util.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.onehome.app.OneHomeContentProvider;
import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.helper.LogHelper;

import org.apache.log4j.Logger;

public class DBUtils {

	/**
	 * Used for debug lines about unmatched columns and for list query errors.
	 */
	protected static Logger log = LogHelper.getLogger(DBUtils.class);
	/**
	 * 查询结果可以为String或Bean
	 * **/
	public static <E> E query(Class<E> c, String where, String... whereArgs) {
		return query(c, null, where, whereArgs);
	}
	
	public static void invokeObject(Object object, Class<?> c, String where, String... whereArgs) {
		invokeObject(object,c, null, where, whereArgs);
	}
	
	/**
	 * Fills an existing object from the first row only; the fields come from class c, not from the
	 * object's runtime class.
	 */
	public static void invokeObject(Object object, Class<?> c, String[] projection, String where, String[] whereArgs) {
		ContentResolver cr = OneHomeGlobals.context.getContentResolver();
		Cursor cursor = cr.query(OneHomeContentProvider.getTableUri(c), projection, where, whereArgs, null);

		try {
			if (cursor.moveToNext()) {
				List<Field> allFields = getAllFieldByClass(c, new ArrayList<Field>());
				convert(object, cursor, allFields);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if ((cursor!=null)&&!cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	public static <E> E query(Class<E> c, String[] projection, String where, String[] whereArgs) {
		return queryObject(c,projection, where, whereArgs, null);
	}

	/**
	 * Like invokeObject, but it takes an explicit URI and reads the fields from the value's own
	 * class.
	 */
	public static void putValue(Uri uri, Object value, String where, String... whereArgs) {
		ContentResolver cr = OneHomeGlobals.context.getContentResolver();
		Cursor cursor = cr.query(uri, null, where, whereArgs, null);

		try {
			if (cursor != null&&cursor.moveToNext()) {
				List<Field> allFields = getAllFieldByClass(value.getClass(), new ArrayList<Field>());
				convert(value, cursor, allFields);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if ((cursor!=null)&&!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Only the first row after ordering is converted; returns null when there is no row or
	 * conversion fails.
	 */
	public static <E> E queryObject(Class<E> c, String[] projection, String where, String[] whereArgs, String orderBy) {
		ContentResolver cr = OneHomeGlobals.context.getContentResolver();
		Cursor cursor = cr.query(OneHomeContentProvider.getTableUri(c), projection, where, whereArgs, orderBy);

		try {
			if (cursor != null&&cursor.moveToNext()) {
				List<Field> allFields = getAllFieldByClass(c, new ArrayList<Field>());
				return convert(c, cursor, allFields);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if ((cursor!=null)&&!cursor.isClosed()) {
				cursor.close();
			}
		}

		return null;
	}

	public static int queryInt(Uri uri, String column, String where, String... whereArgs) {
		ContentResolver cr = OneHomeGlobals.context.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] {column }, where, whereArgs, null);

		try {
			if (cursor != null&&cursor.moveToNext()) {
				// Returns 0 both when there is no row and when the stored value is 0, so callers
				// cannot tell the two apart.
				return cursor.getInt(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}

		return 0;
	}
	
	public static long queryLong(Class<?> c, String column, String where, String... whereArgs) {
		return queryLong(OneHomeContentProvider.getTableUri(c), column, where, whereArgs);
	}

	public static long queryLong(Uri uri, String column, String where, String... whereArgs) {
		ContentResolver cr = OneHomeGlobals.context.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] {column }, where, whereArgs, null);

		try {
			if (cursor != null&&cursor.moveToNext()) {
				return cursor.getLong(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}

		return 0;
	}

	public static String queryString(Uri uri, String column, String where, String... whereArgs) {
		ContentResolver cr = OneHomeGlobals.context.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] {column }, where, whereArgs, null);

		// Stays null when no row matches.
		String ret = null;

		try {
			if (cursor != null&&cursor.moveToNext()) {
				ret = cursor.getString(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}

		return ret;
	}
	
	public static void delete(Class<?> c, String where, String... whereArgs) {
		delete(OneHomeContentProvider.getTableUri(c), where, whereArgs);
	}

	public static void delete(Uri uri, String where, String... whereArgs) {
		ContentResolver cr = OneHomeGlobals.context.getContentResolver();
		// The number of deleted rows is discarded.
		cr.delete(uri, where, whereArgs);
	}

	public static int update(Uri uri, ContentValues value, String where, String... whereArgs) {
		ContentResolver cr = OneHomeGlobals.context.getContentResolver();
		return cr.update(uri, value, where, whereArgs);
	}

	/**
	 * 讲bean中的属性转换成ContentValues,bean的变量需要带@DBColumn
	 * 
	 * @param value
	 *            需要转换的bean
	 * @return 转换好的ContentValues
	 * **/
	public static ContentValues toContentValues(Object value) {
		ContentValues cv = new ContentValues();
		Field fs[] = value.getClass().getFields();
		for (Field f : fs) {
			try {
				// 提取带DBColumn注解的属性,并分别设入cv中
				DBColumn col = f.getAnnotation(DBColumn.class);
				if (col != null) {
					if (f.getType() == String.class) {
						cv.put(f.getName(), (String) f.get(value));
					}
					if (f.getType() == int.class || f.getType() == Integer.class) {
						cv.put(f.getName(), (Integer) f.get(value));
					}
					if (f.getType() == long.class || f.getType() == Long.class) {
						cv.put(f.getName(), (Long) f.get(value));
					}
					if (f.getType() == boolean.class || f.getType() == Boolean.class) {
						cv.put(f.getName(), (Boolean) f.get(value));
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return cv;
	}

	/**
	 * 将查出来的表的数据转换成bean
	 * 
	 * @param value
	 *            需要转换的Bean
	 * @param cursor
	 *            查询结果的Cursor
	 * @param allFieldList
	 *            value中所有的属性
	 * **/
	private static <E> void convert(E value, Cursor cursor, List<Field> allFieldList) throws Exception {
		if(allFieldList==null) allFieldList = getAllFieldByClass(value.getClass(), new ArrayList<Field>());
		
		// 遍历查询的每一个值
		for (int i = 0;i<cursor.getColumnCount();i++) {
				String n = cursor.getColumnName(i);
				boolean fieldFound = false;
				for (Field f : allFieldList) {
					if(f.getName().equals(n)){
						fieldFound = true;
						try {
							if (f.getType() == String.class) {
								f.set(value, cursor.getString(i));
							}
							if (f.getType() == int.class || f.getType() == Integer.class) {
								f.set(value, cursor.getInt(i));
							}
							if (f.getType() == long.class || f.getType() == Long.class) {
								f.set(value, cursor.getLong(i));
							}
							if (f.getType() == boolean.class || f.getType() == Boolean.class) {
								f.set(value, cursor.getInt(i) == 1 ? true : false);
							}
							
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
					}
				}

				if (!fieldFound) {
					log.debug("not findByToUserId Field:" + value.getClass().getName()+";"+n);
				}
			
		}
	}
	
	/**
	 * getFields already includes inherited public fields, so walking the superclasses up to Object
	 * adds some fields more than once; convert's break means only the first one is set.
	 */
	private static List<Field> getAllFieldByClass(Class<?> clazz,List<Field> result) {
		if (clazz != Object.class) {
			Field[] fss = clazz.getFields();
			for (Field f : fss) {
				result.add(f);
			}
			result=getAllFieldByClass(clazz.getSuperclass(),result);
		}
		return result;
	}

	/**
	 * 将查出来的数据转换成Bean
	 * **/
	private static <E> E convert(Class<E> c, Cursor cursor,List<Field> allFieldList) throws Exception {
		E value;

		// Bean可以为String
		if (c == String.class) {
			value = (E) cursor.getString(0);
		} else {
			value = c.newInstance();
			convert(value,cursor,allFieldList);
		}

		return value;
	}

	public static <E> LinkedList<E> list(Class<E> c, String orderBy, String where, String... whereArgs) {
		LinkedList<E> ret = new LinkedList<E>();

		// Passing true keeps cursor order, so the list matches the query's orderBy.
		appendList(true, ret, c, orderBy, where, whereArgs);

		return ret;
	}

	public static <E> void appendList(boolean append, LinkedList<E> list, Class<E> c, String orderBy, String where, String... whereArgs) {
		Uri uri = OneHomeContentProvider.getTableUri(c);
		appendList(append, list, c, uri, orderBy, where, whereArgs);
	}

	/**
	 * With append false, each row is pushed to the front, so rows r1, r2, r3 end up as r3, r2, r1
	 * ahead of any existing elements.
	 */
	public static <E> void appendList(boolean append, LinkedList<E> list, Class<E> c, Uri uri, String orderBy, String where, String... whereArgs) {
		Cursor cursor = null;
		try {
			ContentResolver cr = OneHomeGlobals.context.getContentResolver();
			cursor = cr.query(uri, null, where, whereArgs, orderBy);
			cursorToList(append, list, c, cursor);

		} catch (Exception ex) {
			log.error("query table append listDynamic error;" + c.getSimpleName(), ex);
		} finally {
			if ((cursor!=null)&&!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	private static <E> void cursorToList(boolean append, LinkedList<E> list, Class<E> c, Cursor cursor) {

		while (cursor.moveToNext()) {
			try {
				if (append) {
					// A row that fails to convert is skipped and the loop continues with the next
					// row.
					list.addLast(convert(c, cursor));
				} else {
					list.addFirst(convert(c, cursor));
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Closes the cursor itself; appendList's finally checks isClosed before closing it again.
		cursor.close();
	}

	private static <E> E convert(Class<E> c, Cursor cursor) throws Exception {
		// A null field list makes convert recompute the fields through reflection for every row.
		return convert(c, cursor,null);
	}
}
