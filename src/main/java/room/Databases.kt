/*
 * Creates database objects by reflection and opens their SQLite file: the builder gathers
 * migrations, and build wires an open helper whose create and upgrade hooks call into the database
 * object and those migrations.
 */
package room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * A SQLite database class: its schema version, how to create it, and the open helper it is
 * reached through once built.
 */
abstract class Database {
  /**
   * Set by build; reading it on an instance that was not built throws.
   */
  lateinit var helper: SQLiteOpenHelper

  abstract fun getVersion(): Int

  abstract fun create(db: SQLiteDatabase)
}

/**
 * Moves a database from one schema version to the next.
 */
abstract class Migration(@JvmField val startVersion: Int, @JvmField val endVersion: Int) {
  abstract fun migrate(db: SQLiteDatabase)
}

object Databases {
  @JvmStatic
  fun <T : Database> builder(context: Context, databaseClass: Class<T>, name: String) = Builder(context, databaseClass, name)

  class Builder<T : Database>(val context: Context, val databaseClass: Class<T>, val name: String) {
    private val migrations = ArrayList<Migration>()

    fun addMigrations(vararg migrations: Migration): Builder<T> {
      this.migrations.addAll(migrations)
      return this
    }

    /**
     * Creates the database class and opens the SQLite database under its name; an older file is
     * brought up to date by the migrations, in order.
     */
    fun build(): T {
      // The class needs a no-argument constructor.
      val database = databaseClass.getDeclaredConstructor().newInstance()
      database.helper = object : SQLiteOpenHelper(context, name, null, database.getVersion()) {
        override fun onCreate(db: SQLiteDatabase) = database.create(db)

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
          // Runs, in order of start version, every migration that lies inside old..new: upgrading
          // from 1 to 3 runs 1→2 and then 2→3, and skips a 0→1 migration.
          for (migration in migrations.sortedBy { it.startVersion }) {
            if (migration.startVersion >= oldVersion && migration.endVersion <= newVersion) migration.migrate(db)
          }
        }
      }
      // Opening the database here makes create or upgrade happen inside build; a file with a
      // version above getVersion reaches the default onDowngrade, which throws.
      database.helper.writableDatabase
      return database
    }
  }
}
