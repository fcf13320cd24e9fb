/*
 * Opens a named SQLite database at schema version 3 and defines three tables: contactinfo keyed by
 * contactid, history, and remind. Every query or write opens the database, runs one statement and
 * closes it again.
 */
package com.jalnevo.qmsdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBService extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the platform call onUpgrade on existing files.
	 */
	private static final int DATABASE_VERSION = 3;

	public DBService(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table [contactinfo]([contactid] varchar(20) primary key,[portraitfile] varchar(200))");
		
		db.execSQL("create table [history]([contactid] varchar(20),[time] varchar(50),[duration] int,[videomessagefile] varchar(200),[msg_type] int,[msg_content] varchar(255),[isownerfirst] int,[isvideomessage] int,[readflag] int)");
		// Dropping remind before creating it keeps onCreate from failing if that table already
		// exists.
		db.execSQL("drop table if exists [remind]");
		db.execSQL("create table [remind]([type] int,[mms] varchar(65535),[period] varchar(20),[delay] varchar(20),[week] varchar(20),[enable] varchar(20),[name] varchar(20),[localpath] varchar(100))");
        
    }

	/**
	 * Every upgrade drops and rebuilds contactinfo and history, so their rows are discarded;
	 * remind is rebuilt only when upgrading from below version 3, so its rows survive later
	 * upgrades.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists [contactinfo]");
		db.execSQL("create table [contactinfo]([contactid] varchar(20) primary key,[portraitfile] varchar(200))");
		
		db.execSQL("drop table if exists [history]");
		db.execSQL("create table [history]([contactid] varchar(20),[time] varchar(50),[duration] int,[videomessagefile] varchar(200),[msg_type] int,[msg_content] varchar(255),[isownerfirst] int,[isvideomessage] int,[readflag] int)");
		
		if(oldVersion<3){
			db.execSQL("drop table if exists [remind]");
			db.execSQL("create table [remind]([type] int,[mms] varchar(65535),[period] varchar(20),[delay] varchar(20),[week] varchar(20),[enable] varchar(20),[name] varchar(20),[localpath] varchar(100))");
		}
	}
	
    public Cursor query(String sql, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        // getCount forces the query to run and fill the cursor's data while the database is still
        // open, because the database is closed on the next line.
        cursor.getCount();

        db.close();
        return cursor;
    }

	/**
	 * params are bound to the ? placeholders in order, and the database is closed after each
	 * statement.
	 */
	public void execSQL(String sql, Object[] params) {
		SQLiteDatabase dbw = getWritableDatabase();
		dbw.execSQL(sql, params);
		dbw.close();

	}

	public void execSQL(String sql) {
		SQLiteDatabase dbw = getWritableDatabase();
		dbw.execSQL(sql);
		dbw.close();
	}
}
