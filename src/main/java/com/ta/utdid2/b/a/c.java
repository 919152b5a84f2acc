package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class c
{
  private SharedPreferences a_5 = null;
  private b a_6 = null;
  private SharedPreferences.Editor a_7 = null;
  private b.a a_8 = null;
  private Context mContext = null;
  private String a = "";
  private String b = "";
  private d a_9 = null;
  private boolean f_2 = false;
  private boolean c = false;
  private boolean d = false;
  private boolean e = false;

  public c(Context context, String dirName, String prefsName, boolean sharedFlag, boolean useSecondaryTimestamp)
  {
    this.c = sharedFlag;
    this.f_2 = useSecondaryTimestamp;
    this.a = prefsName;
    this.b = dirName;
    this.mContext = context;
    long localTime = 0L;
    if (this.mContext != null)
    {
      this.a_5 = this.mContext.getSharedPreferences(prefsName, 0);
      localTime = this.a_5.getLong("t", 0L);
    }
    Object storageState = null;
    try
    {
      storageState = Environment.getExternalStorageState();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    long externalTime = 0L;
    if (!f.isEmpty((String)storageState))
    {
      if (((String)storageState).equals("mounted"))
        this.e = (this.d = true);
      else if (((String)storageState).equals("mounted_ro"))
      {
        this.d = true;
        this.e = false;
      }
      else
      {
        this.e = false;
        this.d = false;
      }
    }
    else
      this.e = (this.d = false);
    // Reconcile the local and external copies by their timestamps
    if (((this.d) || (this.e)) && (context != null) && (!f.isEmpty(dirName)))
    {
      this.a_9 = a(dirName);
      if (this.a_9 != null)
        try
        {
          this.a_6 = this.a_9.a(prefsName, 0);
          externalTime = this.a_6.getLong("t", 0L);
          if (!useSecondaryTimestamp)
          {
            if (localTime > externalTime)
            {
              a(this.a_5, this.a_6);
              this.a_6 = this.a_9.a(prefsName, 0);
            }
            else if (localTime < externalTime)
            {
              a(this.a_6, this.a_5);
              this.a_5 = context.getSharedPreferences(prefsName, 0);
            }
            else if (localTime == externalTime)
            {
              a(this.a_5, this.a_6);
              this.a_6 = this.a_9.a(prefsName, 0);
            }
          }
          else
          {
            localTime = this.a_5.getLong("t2", 0L);
            externalTime = this.a_6.getLong("t2", 0L);
            if ((localTime < externalTime) && (localTime > 0L))
            {
              a(this.a_5, this.a_6);
              this.a_6 = this.a_9.a(prefsName, 0);
            }
            else if ((localTime > externalTime) && (externalTime > 0L))
            {
              a(this.a_6, this.a_5);
              this.a_5 = context.getSharedPreferences(prefsName, 0);
            }
            else if ((localTime == 0L) && (externalTime > 0L))
            {
              a(this.a_6, this.a_5);
              this.a_5 = context.getSharedPreferences(prefsName, 0);
            }
            else if ((externalTime == 0L) && (localTime > 0L))
            {
              a(this.a_5, this.a_6);
              this.a_6 = this.a_9.a(prefsName, 0);
            }
            else if (localTime == externalTime)
            {
              a(this.a_5, this.a_6);
              this.a_6 = this.a_9.a(prefsName, 0);
            }
          }
        }
        catch (Exception ex)
        {
        }
    }
    if ((localTime == externalTime) && ((localTime != 0L) || (externalTime != 0L)))
      return;
    long now = System.currentTimeMillis();
    if ((!this.f_2) || ((this.f_2) && (localTime == 0L) && (externalTime == 0L)))
    {
      SharedPreferences.Editor editor;
      b.a externalEdit;
      if (this.a_5 != null)
      {
        editor = this.a_5.edit();
        editor.putLong("t2", now);
        editor.commit();
      }
      try
      {
        if (this.a_6 != null)
        {
          externalEdit = this.a_6.a();
          externalEdit.a("t2", now);
          externalEdit.commit();
        }
      }
      catch (Exception ex)
      {
      }
    }
  }

  private d a(String dirName)
  {
    File dir = a_5(dirName);
    if (dir != null)
    {
      this.a_9 = new d(dir.getAbsolutePath());
      return this.a_9;
    }
    return null;
  }

  private File a_5(String dirName)
  {
    File storageRoot = Environment.getExternalStorageDirectory();
    if (storageRoot != null)
    {
      File dir = new File(String.format("%s%s%s", new Object[] { storageRoot.getAbsolutePath(), File.separator, dirName }));
      if (!dir.exists())
        dir.mkdirs();
      return dir;
    }
    return null;
  }

  private void a(SharedPreferences prefs, b store)
  {
    if ((prefs == null) || (store == null))
      return;
    b.a editor = store.a();
    if (editor != null)
    {
      editor.b();
      Iterator iterator = prefs.getAll().entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        String key = (String)entry.getKey();
        Object value = entry.getValue();
        if ((value instanceof String))
          editor.a(key, (String)value);
        else if ((value instanceof Integer))
          editor.a(key, ((Integer)value).intValue());
        else if ((value instanceof Long))
          editor.a(key, ((Long)value).longValue());
        else if ((value instanceof Float))
          editor.a(key, ((Float)value).floatValue());
        else if ((value instanceof Boolean))
          editor.a(key, ((Boolean)value).booleanValue());
      }
      editor.commit();
    }
  }

  private void a(b store, SharedPreferences prefs)
  {
    if ((store == null) || (prefs == null))
      return;
    SharedPreferences.Editor editor = prefs.edit();
    if (editor != null)
    {
      editor.clear();
      Iterator iterator = store.getAll().entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        String key = (String)entry.getKey();
        Object value = entry.getValue();
        if ((value instanceof String))
          editor.putString(key, (String)value);
        else if ((value instanceof Integer))
          editor.putInt(key, ((Integer)value).intValue());
        else if ((value instanceof Long))
          editor.putLong(key, ((Long)value).longValue());
        else if ((value instanceof Float))
          editor.putFloat(key, ((Float)value).floatValue());
        else if ((value instanceof Boolean))
          editor.putBoolean(key, ((Boolean)value).booleanValue());
      }
      editor.commit();
    }
  }

  private boolean b()
  {
    boolean result = false;
    if (this.a_6 != null)
    {
      result = this.a_6.a_5();
      if (!result)
        commit();
    }
    return result;
  }

  private void b_4()
  {
    if ((this.a_7 == null) && (this.a_5 != null))
      this.a_7 = this.a_5.edit();
    if ((this.e) && (this.a_8 == null) && (this.a_6 != null))
      this.a_8 = this.a_6.a();
    b();
  }

  public void putString(String key, String value)
  {
    if ((f.isEmpty(key)) || (key.equals("t")))
      return;
    b_4();
    if (this.a_7 != null)
      this.a_7.putString(key, value);
    if (this.a_8 != null)
      this.a_8.a(key, value);
  }

  public void remove(String key)
  {
    if ((f.isEmpty(key)) || (key.equals("t")))
      return;
    b_4();
    if (this.a_7 != null)
      this.a_7.remove(key);
    if (this.a_8 != null)
      this.a_8.a(key);
  }

  public boolean commit()
  {
    long now = System.currentTimeMillis();
    boolean result = true;
    String state = null;
    if (this.a_7 != null)
    {
      if ((!this.f_2) && (this.a_5 != null))
        this.a_7.putLong("t", now);
      result = this.a_7.commit();
    }
    if ((this.a_5 != null) && (this.mContext != null))
      this.a_5 = this.mContext.getSharedPreferences(this.a, 0);
    try
    {
      state = Environment.getExternalStorageState();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    if (!f.isEmpty(state))
    {
      if (state.equals("mounted"))
      {
        if (this.a_6 == null)
        {
          d store = a(this.b);
          if (store != null)
          {
            this.a_6 = store.a(this.a, 0);
            if (!this.f_2)
              a(this.a_5, this.a_6);
            else
              a(this.a_6, this.a_5);
            this.a_8 = this.a_6.a();
          }
        }
        else if ((this.a_8 != null) && (!this.a_8.commit()))
          result = false;
      }
      if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.a_6 != null)))
      {
        try
        {
          if (this.a_9 != null)
            this.a_6 = this.a_9.a(this.a, 0);
        }
        catch (Exception ex)
        {
        }
      }
    }
    return result;
  }

  public String getString(String key)
  {
    b();
    if (this.a_5 != null)
    {
      String localValue = this.a_5.getString(key, "");
      if (!f.isEmpty(localValue))
        return localValue;
    }
    if (this.a_6 != null)
    {
      String externalValue = this.a_6.getString(key, "");
      return externalValue;
    }
    return "";
  }
}
