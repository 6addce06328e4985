/*
 * Keeps check states in a private SharedPreferences file, with "id:" and "path:" key prefixes so a
 * rule id and a path never share a key. Each getInstance call wraps the preferences in a new
 * object.
 */
package com.ralrobex.spaceplus.cleansdk.base.db.cache.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrobex.spaceplus.cleansdk.app.SpaceApplication;

/**
 * The rule table: the check state the user chose for a cache item, by rule id or by path.
 */
public class ResourceRuleDao {
    private static final String TABLE = "cache_resource_rules";
    private final SharedPreferences mRules;

    private ResourceRuleDao(Context context) {
        mRules = context.getSharedPreferences(TABLE, Context.MODE_PRIVATE);
    }

    /** Null while the app has no context. */
    public static ResourceRuleDao getInstance() {
        Context context = SpaceApplication.getContext();
        return context == null ? null : new ResourceRuleDao(context);
    }

    /** The stored check state of the rule id, or def when none is stored. */
    public boolean isCheckedById(int cacheId, boolean def) {
        // For cache id 12 the key read is "id:12".
        return mRules.getBoolean("id:" + cacheId, def);
    }

    /** The stored check state of the path, or def when none is stored. */
    public boolean isCheckedByPath(String path, boolean def) {
        return mRules.getBoolean("path:" + path, def);
    }

    public void setCheckedById(int cacheId, boolean checked) {
        // apply() writes to disk in the background, while reads through this preferences object
        // see the new value at once.
        mRules.edit().putBoolean("id:" + cacheId, checked).apply();
    }
}
