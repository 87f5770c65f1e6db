// Stand-in for Notifee's Room database: its work_data table, the migration to version 2 and its DAO.
package app.notifee.core.database;

import android.database.sqlite.SQLiteDatabase;
import room.Database;
import room.Migration;

public class NotifeeCoreDatabase extends Database {
  public static volatile NotifeeCoreDatabase k;
  public static final Migration m = new Migration(1, 2) {
    @Override
    public void migrate(SQLiteDatabase db) {
      db.execSQL("ALTER TABLE work_data ADD COLUMN with_alarm_manager INTEGER NOT NULL DEFAULT 0");
    }
  };
  private WorkDataDao dao;

  @Override
  public int getVersion() {
    return 2;
  }

  @Override
  public void create(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE work_data (id TEXT PRIMARY KEY NOT NULL, notification BLOB, trigger BLOB,"
        + " with_alarm_manager INTEGER NOT NULL DEFAULT 0)");
  }

  public synchronized WorkDataDao p() {
    if (dao == null) {
      // Opens the database as soon as the DAO is built, whereas Room's generated DAOs open
      // connections only per query.
      dao = new WorkDataDao(getHelper().getWritableDatabase());
    }
    return dao;
  }

  public static class WorkDataDao {
    public final SQLiteDatabase db;

    WorkDataDao(SQLiteDatabase db) {
      this.db = db;
    }
  }
}
