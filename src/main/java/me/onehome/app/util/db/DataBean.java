/*
 * Serializable base whose public _id field convert fills from an "_id" column.
 */
package me.onehome.app.util.db;

import java.io.Serializable;

public class DataBean implements Serializable{
	public int _id;
}
