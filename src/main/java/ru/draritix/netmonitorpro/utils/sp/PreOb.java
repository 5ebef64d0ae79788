package ru.draritix.netmonitorpro.utils.sp;

import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper that stores strings obfuscated by an AESObfuscator. Changes are kept in
 * one editor until commit().
 */
public class PreOb {

    private final SharedPreferences mPreferences;
    private final AESObfuscator mObfuscator;
    private SharedPreferences.Editor mEditor;

    public PreOb(SharedPreferences sp, AESObfuscator o) {
        mPreferences = sp;
        mObfuscator = o;
        mEditor = null;
    }

    public void putString(String key, String value) {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        mEditor.putString(key, mObfuscator.obfuscate(value, key));
    }

    /**
     * A missing key, or a stored value that does not decode for this key and device, gives
     * defValue.
     */
    public String getString(String key, String defValue) {
        String value = mPreferences.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return mObfuscator.unobfuscate(value, key);
        } catch (ValidationException e) {
            return defValue;
        }
    }

    public void commit() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }
}
