/*
 * Result holder for a named table whose default content is an empty JSON object.
 */
package com.daltedex.noah.ararat;

public class UpdateConfResult extends DataResult{
    public UpdateConfResult(String tableName) {
        super(tableName);
    }

    @Override
    protected boolean checkData() {
        return false;
    }

    @Override
    protected boolean checkFormat() {
        return false;
    }

    @Override
    protected String getDefaultResult() {
        return "{}";
    }

    @Override
    protected String getCurrentResult() {
        // Only the first stored fragment is used as the current result, and any later entries are
        // ignored.
        return mResult.get(0);
    }
}
