/*
 * Hands out one shared greenDAO session over the database file test.db. getInstance keeps the
 * Context from its first call, and later calls return that same object whatever Context they pass.
 * getSession opens the database only on its first call.
 */
package com.soldaria.estudy.bean;

import android.content.Context;

/**
 * 用DaoManager获取DaoSession 操作数据库
 */
public class DaoManager {

    DaoMaster master;
    DaoSession session;

    private Context context;
    static DaoManager instance;
    public DaoManager(Context context){
        this.context=context;
    }

    public static DaoManager getInstance(Context context){
        if(instance==null){
            instance = new DaoManager(context);
        }
        return instance;
    }

    public DaoSession getSession(){
        if(session==null){
            initDatabase();
        }
        return session;
    }

    private void initDatabase(){
        DaoMaster.DevOpenHelper helper=new DaoMaster.DevOpenHelper(context,"test.db",null);
        master=new DaoMaster(helper.getWritableDb());
        session=master.newSession();
        // Empties the session's identity cache, as DaoSession.clear defines it, so the session
        // starts with no cached entities.
        session.clear();
    }
}
