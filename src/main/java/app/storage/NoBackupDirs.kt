/*
 * Exposes the app's no-backup files directory, resolved from the given Android context.
 */
package app.storage

import android.content.Context
import java.io.File

object NoBackupDirs {
  fun getNoBackupDir(context: Context): File = context.noBackupFilesDir
}
