/*
 * Acts as a thin front over TimeStampContact and guards each call against empty input before it
 * reaches the database. Every method forwards the helper given at construction, so all callers
 * share whatever connection that helper manages. Null beans and null or empty sid strings are
 * dropped silently, yielding nothing, false or null instead of an SQL call.
 */
package eu.fenrozo.netguard.database;

import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import eu.fenrozo.netguard.database.bean.TimeStampBean;
import eu.fenrozo.netguard.database.timestamp.TimeStampContact;

import java.util.List;

public class TimeStampManager {
    private SQLiteOpenHelper dbHelper;
    public TimeStampManager(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void clear() {
        TimeStampContact.clear(dbHelper);
    }

    /**
     * The argument is matched against the sid column, so every row carrying that sid is removed.
     */
    public void delete(String packagenames) {
        if (TextUtils.isEmpty(packagenames)){
            return;
        }
        TimeStampContact.delete(dbHelper,packagenames);
    }

    public void insert(TimeStampBean contactBean) {
        if(contactBean==null)    return;
        TimeStampContact.insert(dbHelper, contactBean);
    }

    public void insertOrReplace(TimeStampBean contactBean) {
        if(contactBean==null)    return;
        TimeStampContact.insertOrReplace(dbHelper, contactBean);

    }

    public boolean isExist(String sid) {
        if(TextUtils.isEmpty(sid))    return false;
        return TimeStampContact.isExist(dbHelper, sid);
    }

    /**
     * Unlike the other methods this has no guard; it returns the whole table, or an empty list
     * when the table holds no rows.
     */
    public List<TimeStampBean> query() {
       return TimeStampContact.query(dbHelper);
    }

    public void update(TimeStampBean contactsBean) {
        if(contactsBean==null)    return;
        TimeStampContact.update(dbHelper,contactsBean);
    }

    /**
     * Null comes back both for an empty sid and for a sid with no row, so callers cannot tell the
     * two cases apart.
     */
    public TimeStampBean query(String sid) {
        if(TextUtils.isEmpty(sid))   return null;
        return TimeStampContact.query(dbHelper,sid);
    }


}
