/*
 * Static key-value store over one private SharedPreferences file named by KEY, with typed getters
 * and setters chosen by the type of the default or value. Each setter and deleteValue first calls
 * updateRev, which notifies the optional UpdateHandler and increments an in-memory revision. It
 * then writes one key and commits synchronously. Callers can compare getRev results to tell
 * whether anything changed in between.
 */
package net.zenrifen.widgets.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class UserProperties {
   

    static final String KEY = "user_properties";
    
    /**
     * Counts changes in this process only; it is not stored, so it restarts at 0 whenever the
     * class is loaded again.
     */
    private static long revision = 0;
    private static UpdateHandler updateHandler =null;
	
    
    public static void setUpdateHandler(UpdateHandler updateHandler){
    	UserProperties.updateHandler = updateHandler;
    }
    
    /**
     * Replaces null with defVal, e.g. notNull(null, 5) returns 5 and notNull(7, 5) returns 7.
     */
    public static Integer notNull(Integer i,int defVal){
    	int res;
    	if(i!=null){
    		res=i.intValue();
    	}else{
    		res=defVal;
    	}
    	return res;
    }

    /**
     * True whenever the key exists with any stored type, so it tells an absent key apart from one
     * saved with the default value.
     */
    public static boolean isValue(Context ctx,String key){
    	SharedPreferences sp = getPreference(ctx);
		return sp.contains(key);
    }
    
    public static int getValue(Context ctx,String key, int defValue) {
		SharedPreferences sp = getPreference(ctx);
		return sp.getInt(key, defValue);
    }

    public static void setValue(Context ctx,String key, String value) {
		// The handler runs and the revision rises before the commit, so the handler still reads
		// the old value and the count rises even if the commit fails.
		updateRev(ctx);
		SharedPreferences.Editor ed = getEditor(ctx);
		ed.putString(key, value);
		ed.commit();
    }

    public static String getValue(Context ctx,String key, String defValue) {
		SharedPreferences sp = getPreference(ctx);
		return sp.getString(key, defValue);
    }

    public static void setValue(Context ctx,String key, long value) {
		updateRev(ctx);
		SharedPreferences.Editor ed = getEditor(ctx);
		ed.putLong(key, value);
		ed.commit();
    }

    public static long getValue(Context ctx,String key, long defValue) {
		SharedPreferences sp = getPreference(ctx);
		return sp.getLong(key, defValue);
    }
    
    public static void setValue(Context ctx,String key, int value) {
    	updateRev(ctx);
		SharedPreferences.Editor ed = getEditor(ctx);
		ed.putInt(key, value);
		ed.commit();
    }

    public static float getValue(Context ctx,String key,float defValue) {
		SharedPreferences sp = getPreference(ctx);
		return sp.getFloat(key, defValue);
    }	

    public static void setValue(Context ctx,String key,float value) {
    	updateRev(ctx);
		SharedPreferences.Editor ed = getEditor(ctx);
		ed.putFloat(key, value);
		ed.commit();
    }

    public static boolean getValue(Context ctx,String key, boolean defValue) {
		SharedPreferences sp = getPreference(ctx);
		return sp.getBoolean(key, defValue);
    }

    public static void setValue(Context ctx,String key, boolean value) {
    	updateRev(ctx);
		SharedPreferences.Editor ed = getEditor(ctx);
		ed.putBoolean(key, value);
		ed.commit();
    }
    
    public static void deleteValue(Context ctx,String key) {
    	updateRev(ctx);
		SharedPreferences.Editor ed = getEditor(ctx);
		ed.remove(key);
		ed.commit();
   }	 

    private static SharedPreferences getPreference(Context ctx) {
		return ctx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

	private static SharedPreferences.Editor getEditor(Context ctx) {
		return getPreference(ctx).edit();
	}
    
	protected static void updateRev(Context ctx){
		if(updateHandler!=null){
			updateHandler.onUpdate(ctx);
		}
		revision++;
	}
	
	public static long getRev() {
		return revision;
	}
    
	
}
