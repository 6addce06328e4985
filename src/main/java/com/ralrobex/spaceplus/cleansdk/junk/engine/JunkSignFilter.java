/*
 * Keeps the ids in a set, so duplicates collapse; built with no arguments it accepts nothing, so
 * no item is skipped.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine;

import java.util.HashSet;
import java.util.Set;

/**
 * The rule ids whose items are kept out of a clean: accept() is true for them.
 */
public class JunkSignFilter {
    private final Set<Integer> mSkipped = new HashSet<>();

    public JunkSignFilter(int... skippedSignIds) {
        for (int id : skippedSignIds) {
            mSkipped.add(id);
        }
    }

    public boolean accept(int signId) {
        return mSkipped.contains(signId);
    }
}
