/*
 * Creates and versions the SQLite database that holds the branchAtm table used by BranchDao.
 */
package com.veldavo.yildiz.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BranchDatabaseHelper extends SQLiteOpenHelper {

  private static final String DB_NAME = "teb";
  /**
   * SQLiteOpenHelper calls onUpgrade when this number is higher than the version stored on the
   * device.
   */
  private static final int DB_VERSION = 1;

  public BranchDatabaseHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The columns follow the order of BranchDao.COLUMNS.
    db.execSQL("CREATE TABLE branchAtm(address TEXT, bnkkod INTEGER, code TEXT, ycoor DOUBLE, "
        + "xcoor DOUBLE, name TEXT, il TEXT, bolge INTEGER, ilce TEXT, sube_grpkod TEXT, fax TEXT, "
        + "hs TEXT, kod INTEGER, tel TEXT, semt TEXT, kurlar TEXT, plus TEXT, type INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(BranchDatabaseHelper.class.getName(), "Upgrading database from version "
        + oldVersion + " to " + newVersion + ", which will destroy all old data");
    // Upgrading only drops the table, which discards every stored ATM and branch row.
    db.execSQL("DROP TABLE IF EXISTS branchAtm");
  }
}
