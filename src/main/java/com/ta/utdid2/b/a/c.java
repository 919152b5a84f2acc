/*
 * Keeps a key-value store mirrored in two places: a private SharedPreferences and a store opened
 * through d on a directory under external storage. The constructor reads the storage state, opens
 * the external copy and reconciles the two copies by timestamp. It uses key "t", or "t2" in
 * secondary mode, and copies one whole side over the other. putString and remove stage changes in
 * both editors, which initEditors creates lazily. commit writes them out and reopens both stores.
 * getString prefers a non-empty local value, then the external one, then "".
 */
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
  private SharedPreferences mLocalPrefs = null;
  private b mExternalStore = null;
  private SharedPreferences.Editor mLocalEditor = null;
  private b.a mExternalEditor = null;
  private Context mContext = null;
  private String mPrefsName = "";
  private String mDirName = "";
  private d mStoreDir = null;
  /**
   * When true, reconciliation compares "t2" instead of "t", and commit writes no "t" stamp.
   */
  private boolean mUseSecondaryTimestamp = false;
  private boolean mSharedFlag = false;
  /**
   * Set from the storage state: "mounted" makes both flags true, "mounted_ro" makes the store only
   * readable, and any other or empty state leaves both false.
   */
  private boolean mExternalReadable = false;
  private boolean mExternalWritable = false;

  public c(Context context, String dirName, String prefsName, boolean sharedFlag, boolean useSecondaryTimestamp)
  {
    this.mSharedFlag = sharedFlag;
    this.mUseSecondaryTimestamp = useSecondaryTimestamp;
    this.mPrefsName = prefsName;
    this.mDirName = dirName;
    this.mContext = context;
    // Stays 0 when the context is null, and 0 counts as "never written" in the comparisons below.
    long localTime = 0L;
    if (this.mContext != null)
    {
      this.mLocalPrefs = this.mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
      localTime = this.mLocalPrefs.getLong("t", 0L);
    }
    String storageState = null;
    try
    {
      // If this throws, storageState stays null and is handled as no external storage.
      storageState = Environment.getExternalStorageState();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    long externalTime = 0L;
    if (!f.isEmpty(storageState))
    {
      if (storageState.equals("mounted"))
        this.mExternalWritable = (this.mExternalReadable = true);
      else if (storageState.equals("mounted_ro"))
      {
        this.mExternalReadable = true;
        this.mExternalWritable = false;
      }
      else
      {
        this.mExternalWritable = false;
        this.mExternalReadable = false;
      }
    }
    else
      this.mExternalWritable = (this.mExternalReadable = false);
    // Reconcile the local and external copies by their timestamps
    if (((this.mExternalReadable) || (this.mExternalWritable)) && (context != null) && (!f.isEmpty(dirName)))
    {
      // Reached only when storage is readable or writable, a context exists and dirName is given;
      // otherwise externalTime stays 0 and mExternalStore stays null.
      this.mStoreDir = openStoreDir(dirName);
      if (this.mStoreDir != null)
        try
        {
          this.mExternalStore = this.mStoreDir.a(prefsName, 0);
          externalTime = this.mExternalStore.getLong("t", 0L);
          if (!useSecondaryTimestamp)
          {
            // The larger "t" wins and overwrites the other side entirely. For example, local 500
            // and external 300 copies local out, while local 300 and external 500 copies external
            // in. On a tie, local is copied out.
            if (localTime > externalTime)
            {
              copyToExternal(this.mLocalPrefs, this.mExternalStore);
              this.mExternalStore = this.mStoreDir.a(prefsName, 0);
            }
            else if (localTime < externalTime)
            {
              copyToLocal(this.mExternalStore, this.mLocalPrefs);
              this.mLocalPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
            else if (localTime == externalTime)
            {
              copyToExternal(this.mLocalPrefs, this.mExternalStore);
              this.mExternalStore = this.mStoreDir.a(prefsName, 0);
            }
          }
          else
          {
            // In secondary mode the smaller non-zero "t2" wins. For example, local 100 and
            // external 200 copies local out. A side with 0 loses to any stamp, and a tie,
            // including both 0, copies local out.
            localTime = this.mLocalPrefs.getLong("t2", 0L);
            externalTime = this.mExternalStore.getLong("t2", 0L);
            if ((localTime < externalTime) && (localTime > 0L))
            {
              copyToExternal(this.mLocalPrefs, this.mExternalStore);
              this.mExternalStore = this.mStoreDir.a(prefsName, 0);
            }
            else if ((localTime > externalTime) && (externalTime > 0L))
            {
              copyToLocal(this.mExternalStore, this.mLocalPrefs);
              this.mLocalPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
            else if ((localTime == 0L) && (externalTime > 0L))
            {
              copyToLocal(this.mExternalStore, this.mLocalPrefs);
              this.mLocalPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
            else if ((externalTime == 0L) && (localTime > 0L))
            {
              copyToExternal(this.mLocalPrefs, this.mExternalStore);
              this.mExternalStore = this.mStoreDir.a(prefsName, 0);
            }
            else if (localTime == externalTime)
            {
              copyToExternal(this.mLocalPrefs, this.mExternalStore);
              this.mExternalStore = this.mStoreDir.a(prefsName, 0);
            }
          }
        }
        catch (Exception ex)
        {
        }
    }
    // Both copies carry the same stamp after a copy, because "t" and "t2" are ordinary keys copied
    // with the rest. The return fires only when the stamps compared above were already equal and
    // non-zero.
    if ((localTime == externalTime) && ((localTime != 0L) || (externalTime != 0L)))
      return;
    long now = System.currentTimeMillis();
    // In primary mode "t2" is rewritten on both sides whenever the early return was skipped. In
    // secondary mode it is written only when neither side had one, so the first stamp is kept and
    // later wins the reconciliation.
    if ((!this.mUseSecondaryTimestamp) || ((this.mUseSecondaryTimestamp) && (localTime == 0L) && (externalTime == 0L)))
    {
      SharedPreferences.Editor editor;
      b.a externalEdit;
      if (this.mLocalPrefs != null)
      {
        editor = this.mLocalPrefs.edit();
        editor.putLong("t2", now);
        editor.commit();
      }
      try
      {
        if (this.mExternalStore != null)
        {
          externalEdit = this.mExternalStore.a();
          externalEdit.a("t2", now);
          externalEdit.commit();
        }
      }
      catch (Exception ex)
      {
      }
    }
  }

  private d openStoreDir(String dirName)
  {
    File dir = getExternalDir(dirName);
    if (dir != null)
    {
      // Caches the opened d in mStoreDir, which commit later uses to reopen the store.
      this.mStoreDir = new d(dir.getAbsolutePath());
      return this.mStoreDir;
    }
    return null;
  }

  private File getExternalDir(String dirName)
  {
    File storageRoot = Environment.getExternalStorageDirectory();
    if (storageRoot != null)
    {
      // For root R and dirName x this builds R/x and creates the directory if it is missing.
      File dir = new File(String.format("%s%s%s", storageRoot.getAbsolutePath(), File.separator, dirName));
      if (!dir.exists())
        dir.mkdirs();
      return dir;
    }
    return null;
  }

  private void copyToExternal(SharedPreferences prefs, b store)
  {
    if ((prefs == null) || (store == null))
      return;
    b.a editor = store.a();
    if (editor != null)
    {
      editor.b();
      // Only String, Integer, Long, Float and Boolean values are copied; any other value type,
      // such as a string set, is skipped.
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

  private void copyToLocal(b store, SharedPreferences prefs)
  {
    if ((store == null) || (prefs == null))
      return;
    SharedPreferences.Editor editor = prefs.edit();
    if (editor != null)
    {
      // Clearing first drops local keys absent from the store, so local ends up holding exactly
      // the store's supported entries, stamps included.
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

  /**
   * When the external file is gone, this runs commit() at once. Any put or remove, which calls
   * this through initEditors, can therefore trigger a full commit.
   */
  private boolean checkExternalStore()
  {
    boolean result = false;
    if (this.mExternalStore != null)
    {
      result = this.mExternalStore.fileExists();
      if (!result)
        commit();
    }
    return result;
  }

  private void initEditors()
  {
    if ((this.mLocalEditor == null) && (this.mLocalPrefs != null))
      this.mLocalEditor = this.mLocalPrefs.edit();
    // The external editor is created only if storage was writable at construction; with read-only
    // storage, writes reach only the local prefs.
    if ((this.mExternalWritable) && (this.mExternalEditor == null) && (this.mExternalStore != null))
      this.mExternalEditor = this.mExternalStore.a();
    checkExternalStore();
  }

  public void putString(String key, String value)
  {
    // Empty keys and the "t" stamp key are refused, so callers cannot move the sync stamp; "t2" is
    // not reserved here.
    if ((f.isEmpty(key)) || (key.equals("t")))
      return;
    initEditors();
    if (this.mLocalEditor != null)
      this.mLocalEditor.putString(key, value);
    if (this.mExternalEditor != null)
      this.mExternalEditor.a(key, value);
  }

  public void remove(String key)
  {
    if ((f.isEmpty(key)) || (key.equals("t")))
      return;
    initEditors();
    if (this.mLocalEditor != null)
      this.mLocalEditor.remove(key);
    if (this.mExternalEditor != null)
      this.mExternalEditor.a(key);
  }

  public boolean commit()
  {
    long now = System.currentTimeMillis();
    boolean result = true;
    String state = null;
    if (this.mLocalEditor != null)
    {
      // Only local gets "t" = now, so at the next construction local's "t" is at least external's.
      // For example, local 900 and external 500 makes the constructor copy local out.
      if ((!this.mUseSecondaryTimestamp) && (this.mLocalPrefs != null))
        this.mLocalEditor.putLong("t", now);
      result = this.mLocalEditor.commit();
    }
    if ((this.mLocalPrefs != null) && (this.mContext != null))
      this.mLocalPrefs = this.mContext.getSharedPreferences(this.mPrefsName, Context.MODE_PRIVATE);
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
        // If no external store was open but storage is now mounted, it is opened here and seeded.
        // Primary mode copies local out; secondary mode copies the external contents in.
        if (this.mExternalStore == null)
        {
          d store = openStoreDir(this.mDirName);
          if (store != null)
          {
            this.mExternalStore = store.a(this.mPrefsName, 0);
            if (!this.mUseSecondaryTimestamp)
              copyToExternal(this.mLocalPrefs, this.mExternalStore);
            else
              copyToLocal(this.mExternalStore, this.mLocalPrefs);
            this.mExternalEditor = this.mExternalStore.a();
          }
        }
        else if ((this.mExternalEditor != null) && (!this.mExternalEditor.commit()))
          result = false;
      }
      // After writing, the store is reopened from mStoreDir, and any error is ignored.
      if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.mExternalStore != null)))
      {
        try
        {
          if (this.mStoreDir != null)
            this.mExternalStore = this.mStoreDir.a(this.mPrefsName, 0);
        }
        catch (Exception ex)
        {
        }
      }
    }
    // False if the local commit failed or the existing external editor's commit failed.
    return result;
  }

  public String getString(String key)
  {
    checkExternalStore();
    if (this.mLocalPrefs != null)
    {
      // An empty local value counts as missing, so it falls through to the external copy.
      String localValue = this.mLocalPrefs.getString(key, "");
      if (!f.isEmpty(localValue))
        return localValue;
    }
    if (this.mExternalStore != null)
    {
      return this.mExternalStore.getString(key, "");
    }
    return "";
  }
}
