/*
 * Reads and writes a per-user SQLite store of contact portraits, call or message history and
 * reminder timers. Each method builds a new DBService on the named database file and issues
 * parameterized SQL through it. Reads turn cursor rows into beans or strings, and each method
 * closes the cursor it opens.
 */
package com.jalnevo.qmsdk.database;

import android.content.Context;
import android.database.Cursor;

import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.plugincommon.VideoHistory;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DBOperate {

	/**
	 * The cursor is returned open; callers must close it, as every caller in this class does.
	 */
	public Cursor doQuery(Context context, String databaseFile, String sql,
			String[] whereArgs) {
		Cursor cursor = null;

		DBService dbService = new DBService(context, databaseFile);
		cursor = dbService.query(sql, whereArgs);

		return cursor;
	}
	
	/**
	 * Returns null when context is null; otherwise it returns a list, which is empty when the
	 * remind table has no rows.
	 */
	public List<RemoteTimer> getRemoteTimer(Context context) {
        if(context != null){
            // The database file name is the stored identity plus ".db", so each identity has its
            // own file.
            DBService dbService = new DBService(context,SdkPreferenceUtil.getInstance().getIdentity()+".db");
    		Cursor cursor = dbService.query("SELECT * FROM remind", new String[]{});
    		List<RemoteTimer> timerList=new ArrayList<RemoteTimer>();
    		RemoteTimer mRemoteTimer;
            while(cursor.moveToNext()) {
    			mRemoteTimer=new RemoteTimer();
    			// Columns are read by position, so this order must match the remind table as
    			// DBService creates it: type, mms, period, delay, week, enable, name, localpath.
    			int type=cursor.getInt(0);
    			String mms=cursor.getString(1);
    			// period and delay are varchar columns; getLong relies on SQLite converting their
    			// numeric text to a number.
    			long period=cursor.getLong(2);
    			long delay=cursor.getLong(3);
    			String weeks=cursor.getString(4);
    			String enable=cursor.getString(5);
    			String name=cursor.getString(6);
    			String localpath=cursor.getString(7);
    			mRemoteTimer.setType(type);
    			mRemoteTimer.setDelay(delay);
    			mRemoteTimer.setPeriod(period);
    			mRemoteTimer.setMms(mms);
    			mRemoteTimer.setWeeks(weeks);
    			mRemoteTimer.setEnable(enable);
    			mRemoteTimer.setName(name);
    			timerList.add(mRemoteTimer);
    		}
    		cursor.close();
    		return timerList;
        }
		return null;
	}

	/**
	 * Returns "" when no contactinfo row has this id.
	 */
	public String getPortraitFileById(Context context, String databaseFile,
			String contactid) {
		
		String sql = "select * from " + "contactinfo" + " where contactid = ?";
		Cursor cursor = doQuery(context, databaseFile, sql, new String[]{String.valueOf(contactid)});
		String filename = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			filename = cursor.getString(cursor.getColumnIndex("portraitfile"));
		}
		cursor.close();
		return filename;
	}
	
	/**
	 * contactid is the table's primary key, so the existence check picks update for a known id and
	 * keeps the insert from hitting a duplicate key.
	 */
	public void insertOrUpdateContact(Context context,String databaseFile,String contactid,String file){
		String sql="select * from contactinfo where contactid = ?";
		Cursor cursor = doQuery(context, databaseFile, sql, new String[]{String.valueOf(contactid)});
		if(cursor.getCount()==0){
			addContact(context,databaseFile,contactid,file);
		}else{
			updateContactById(context,databaseFile,contactid,file);
		}
		cursor.close();
	}
	
	private void addContact(Context context, String databaseFile,
			String contactid,String portraitfile){
		DBService dbService = new DBService(context, databaseFile);
		String sql = "insert into contactinfo(contactid,portraitfile) values(?,?)";
		dbService.execSQL(sql, new Object[]{contactid,portraitfile});
		
	}
	
	private void updateContactById(Context context, String databaseFile,
			String contactid,String portraitfile){
		DBService dbService = new DBService(context, databaseFile);
		String sql = "update contactinfo set portraitfile=? where contactid=?";
		dbService.execSQL(sql, new Object[]{portraitfile,contactid});
	}
	
	public void deleteContact(Context context,String databaseFile,String contactid){
		DBService dbService = new DBService(context, databaseFile);
		String sql = "delete from contactinfo where contactid=?";
		dbService.execSQL(sql, new Object[]{contactid});
	}
	
	/**
	 * Returns rows newest first by the time column, and an empty list when the contact has none.
	 */
	public List<VideoHistory> getHistoryById(Context context, String databaseFile,
			String contactid) {
		List<VideoHistory> contactList=new ArrayList<VideoHistory>();
		
		String sql = "select * from " + "history" + " where contactid=? order by time desc ";
		Cursor cursor = doQuery(context, databaseFile, sql, new String[]{String.valueOf(contactid)});
		String time="";
		int duration=0;
		String videomessagefile="";
		int msg_type=0;
		String msg_content="";
		int isownerfirst=0;
		int isvideomessage=0;
		int readflag=0;
		// cursor.moveToFirst plus isAfterLast walks every row, and each row becomes a new
		// VideoHistory tagged with the requested contactid.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				time = cursor.getString(cursor.getColumnIndex("time"));
				duration=cursor.getInt(cursor.getColumnIndex("duration"));
				videomessagefile=cursor.getString(cursor.getColumnIndex("videomessagefile"));
				msg_type=cursor.getInt(cursor.getColumnIndex("msg_type"));
				msg_content=cursor.getString(cursor.getColumnIndex("msg_content"));
				isownerfirst=cursor.getInt(cursor.getColumnIndex("isownerfirst"));
				isvideomessage=cursor.getInt(cursor.getColumnIndex("isvideomessage"));
				readflag=cursor.getInt(cursor.getColumnIndex("readflag"));
				
				VideoHistory contact=new VideoHistory();
				contact.setContactid(contactid);
				contact.setTime(time);
				contact.setDuration(duration);
				contact.setVideomessagefile(videomessagefile);
				contact.setMsg_type(msg_type);
				contact.setIsownerfirst(isownerfirst);
				contact.setIsvideomessage(isvideomessage);
				contact.setReadflag(readflag);
				contact.setMsg_content(msg_content);
				contactList.add(contact);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return contactList;
	}
	
	public void addHistory(Context context,String databaseFile,VideoHistory contact){
		DBService dbService = new DBService(context, databaseFile);
		// The argument order below must follow this column list exactly, since the placeholders
		// are bound by position.
		String sql = "insert into history(contactid,time,duration,videomessagefile,msg_type,msg_content,isownerfirst,isvideomessage,readflag) values(?,?,?,?,?,?,?,?,?)";
		dbService.execSQL(sql, new Object[]{contact.getContactid(),contact.getTime(),contact.getDuration(),contact.getVideomessagefile(),contact.getMsg_type(),contact.getMsg_content(),contact.getIsownerfirst(),contact.getIsvideomessage(),contact.getReadflag()});
	}
	
	/**
	 * readflag is set to 1 on every row that matches both contactid and time, so duplicate time
	 * values for one contact are all marked read.
	 */
	public void setHistoryRead(Context context, String databaseFile,
			String contactid,String time) {
		DBService dbService = new DBService(context, databaseFile);
		String sql = "update history set readflag=? where contactid=? and time=?";
		dbService.execSQL(sql, new Object[]{1,contactid,time});
	}
	
	
	
}
