package com.daltedex.noah.ararat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * <p> sqlite数据库机制封装, 为Ararat机制提供存储服务.
 */
public class AraratDatabase extends SQLiteOpenHelper
{
    // single instance
    public static AraratDatabase getInstance()
    {
        if (sInstance == null)
        {
            synchronized (AraratDatabase.class)
            {
                if (sInstance == null)
                {
                    sInstance = new AraratDatabase();
                }
            }
        }
        return (sInstance);
    }

    // private constructor
    private AraratDatabase()
    {
        super(DataChannel.getInstance().getAssist().getContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // do nothing
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // do nothing
    }

    public void initData(AraratData data)
    {
        if (DataChannel.getInstance().getAssist().enableDebug())
        {
            Log.i(TAG, "initializing: " + data.dataname);
        }
        try
        {
            StringBuilder sb = new StringBuilder();
            String sql;

            sb.append("CREATE TABLE  IF NOT EXISTS ");
            sb.append(data.dataname).append(" (");
            sb.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb.append(COLUMN_JSON).append(" TEXT NOT NULL);");
            sql = sb.toString();
            getWritableDatabase().execSQL(sql);

            // 获取此表中的最大id, 如果此id为-1, 则说明此表为空, 需要写入默认数据
            if (getMaxIndex(data.dataname) == -1L)
            {
                sb = new StringBuilder();
                sb.append("INSERT INTO ").append(data.dataname).append(" (");
                sb.append(ID).append(",");
                sb.append(COLUMN_JSON).append(") VALUES (?,?);");
                sql = sb.toString();

                // 以id 1存入默认json表到数据库中
                String[] str = new String[2];
                str[0] = String.valueOf(1);
                str[1] = data.result.getDefaultResult();

                if (DataChannel.getInstance().getAssist().enableDebug())
                {
                    Log.i(TAG, "sql: " + sql +
                            ", id: " + str[0] + ", json: " + str[1]);
                }
                getWritableDatabase().execSQL(sql, str);
            }
            else
                // 不为空且没有请求配置, 则进行默认配置维护
                if (data.request == null)
                {
                    String localResult = data.result.getResult();
                    String defaultResult = data.result.getDefaultResult();

                    // 如果本地版本与默认版本不一致, 则改写id为1的默认数据
                    if (!defaultResult.equals(localResult))
                    {
                        sb = new StringBuilder();
                        sb.append("UPDATE ").append(data.dataname).append(" SET ");
                        sb.append(COLUMN_JSON).append("=? WHERE ").append(ID).append("=1");
                        sql = sb.toString();
                        String str[] = new String[1];
                        str[0] = data.result.getDefaultResult();

                        if (DataChannel.getInstance().getAssist().enableDebug())
                        {
                            Log.i(TAG, "sql: " + sql + ", json: " + str[0]);
                        }
                        getWritableDatabase().execSQL(sql, str);
                    }
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setVersionValue(String identifier, String result)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            String sql;

            // 插入一条存储json表的数据
            sb.append("INSERT INTO ").append(identifier).append(" (");
            sb.append(COLUMN_JSON);     // 最新响应结果
            sb.append(") VALUES (?);");
            sql = sb.toString();

            String str[] = new String[1];
            str[0] = result;
            getWritableDatabase().execSQL(sql, str);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getVersionValue(String identifier)
    {
        String ret = null;
        Cursor cursor = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            String sql;

            // 获取最新的一条数据
            sb.append("SELECT ").append(COLUMN_JSON);
            sb.append(" FROM ").append(identifier);
            sb.append(" ORDER BY ").append(ID).append(" DESC LIMIT 1;");
            sql = sb.toString();
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToLast())
            {
                ret = cursor.getString(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return (ret);
    }

    public long getMaxIndex(String identifier)
    {
        long ret = -1L;
        Cursor cursor = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            String sql;

            sb.append("SELECT ").append(ID).append(" FROM ").append(identifier);
            sb.append(" ORDER BY ").append(ID).append(" DESC LIMIT 1;");
            sql = sb.toString();
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst())
            {
                ret = cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return (ret);
    }

    public void deleteVersionValue(String dataname, long id)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            String sql;

            sb.append("DELETE FROM ").append(dataname);
            sb.append(" WHERE ").append(ID).append("=?");
            sql = sb.toString();

            String arr[] = new String[1];
            arr[0] = String.valueOf(id);
            getWritableDatabase().execSQL(sql, arr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public long getMinIndex(String dataname, int backup)
    {
        long ret = -1L;
        Cursor cursor = null;

        try
        {
            StringBuilder sb = new StringBuilder();
            String sql;

            sb.append("SELECT ").append(ID).append(" FROM ").append(dataname);
            sb.append(" ORDER BY ").append(ID).append(" DESC");
            sb.append(" LIMIT ").append(backup).append(";");
            sql = sb.toString();
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToLast())
            {
                ret = cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return (ret);
    }

    public void clearOutdatedValue(String dataname, long id)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            String sql;

            // 默认配置不会去删除
            sb.append("DELETE FROM ").append(dataname);
            sb.append(" WHERE ").append(ID).append("<?");
            sb.append(" AND ").append(ID).append("<>1");
            sql = sb.toString();

            String arr[] = new String[1];
            arr[0] = String.valueOf(id);
            getWritableDatabase().execSQL(sql, arr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void clearAllValue(String dataname)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            String sql;

            sb.append("DELETE FROM ").append(dataname);
            sql = sb.toString();
            getWritableDatabase().execSQL(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static final String TAG = "AraratDatabase";

    private static final String DB_NAME = "ararat";
    private static final int DB_VERSION = 1;
    private static final String ID = "id"; // autoincrement column name
    private static final String COLUMN_JSON = "json";

    private static volatile AraratDatabase sInstance;
}
