/*
 * Stores ATM and branch records in the single branchAtm table and reads or deletes them by type.
 * open builds the helper and a writable database. insertAll opens on demand, but queryByType and
 * deleteByType use the database field directly, so open or insertAll must run before them.
 * toContentValues maps each record to columns, and its type column marks ATMs as 1 and branches as
 * 2.
 */
package com.veldavo.yildiz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldavo.yildiz.model.BaseRecord;
import com.veldavo.yildiz.model.Branch;
import com.veldavo.yildiz.model.DetailRecord;

import java.util.List;

public class BranchDao {

  /**
   * Projection for queryByType, listed in the same order as the columns of the CREATE TABLE
   * statement in BranchDatabaseHelper.
   */
  private static final String[] COLUMNS = {
      "address", "bnkkod", "code", "ycoor", "xcoor", "name", "il", "bolge", "ilce",
      "sube_grpkod", "fax", "hs", "kod", "tel", "semt", "kurlar", "plus", "type"
  };
  private Context context;
  private SQLiteDatabase database;
  private BranchDatabaseHelper dbHelper;

  public BranchDao(Context context) {
    this.context = context;
  }

  public void open() {
    dbHelper = new BranchDatabaseHelper(context);
    database = dbHelper.getWritableDatabase();
  }

  public boolean isOpen() {
    return database != null && database.isOpen();
  }

  public void insertAll(List<BaseRecord> list) {
    if (!isOpen())
      open();
    try {
      database.beginTransaction();
      for (BaseRecord item : list) {
        ContentValues values = toContentValues(item);
        database.insert("branchAtm", null, values);
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      // on any error the transaction is not marked successful and is rolled back
    } finally {
      database.endTransaction();
    }
  }

  public Cursor queryByType(int type) {
    // Type 0 drops the WHERE clause and returns every row; 1 selects ATMs and 2 selects branches,
    // matching the values that toContentValues writes.
    Cursor cursor = database.query("branchAtm", COLUMNS,
        type == 0 ? null : "type=" + type, null, null, null, null);
    // Callers receive the cursor already on its first row, if there is one.
    if (cursor != null)
      cursor.moveToFirst();
    return cursor;
  }

  public boolean deleteByType(int type) {
    int count = database.delete("branchAtm", type == 0 ? null : "type=" + type, null);
    // True when at least one row was removed; type 0 deletes every row.
    return count > 0;
  }

  private ContentValues toContentValues(BaseRecord item) {
    ContentValues values = new ContentValues();
    values.put("address", item.getDescription());
    values.put("bnkkod", item.getBankCode());
    values.put("code", item.getCode());
    values.put("ycoor", item.getLatitude());
    values.put("xcoor", item.getLongitude());
    values.put("name", item.getName());
    values.put("il", item.getCity());
    values.put("bolge", item.getRegion());
    // A record that is neither a DetailRecord nor a Branch gets only the shared columns and no
    // type value.
    if (item instanceof DetailRecord) {
      values.put("semt", ((DetailRecord) item).getNeighbourhood());
      values.put("kurlar", ((DetailRecord) item).joinTags());
      values.put("plus", ((DetailRecord) item).getSubtitle());
      values.put("type", 1);
    } else if (item instanceof Branch) {
      values.put("ilce", ((Branch) item).getDistrict());
      values.put("sube_grpkod", ((Branch) item).getSubeGrpKod());
      values.put("fax", ((Branch) item).getFax());
      values.put("hs", ((Branch) item).getHs());
      values.put("kod", ((Branch) item).getKod());
      values.put("tel", ((Branch) item).getTel());
      values.put("type", 2);
    }
    return values;
  }
}
