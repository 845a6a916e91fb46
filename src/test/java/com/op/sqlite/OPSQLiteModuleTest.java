/*
 * Robolectric tests of the OPSQLite module, taken from Host's module registry. The module's
 * exported constants must name the app's database, files and external files folders. The generated
 * spec must reject a missing or an undeclared constant. moveAssetsDatabase must copy a bundled
 * database into a folder, leave a file already there untouched, and fail for an absent asset
 * without leaving a file. install must report success.
 */
package com.op.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OPSQLiteModuleTest {
  private final Host host = new Host();
  private final OPSQLiteModule module = (OPSQLiteModule) host.modules.get("OPSQLite");
  /**
   * A db folder under the app's files folder, where the copy tests put their databases.
   */
  private final File folder = new File(host.app.getFilesDir(), "db");

  @Test
  public void constantsNameTheAppsFolders() {
    Map<String, Object> constants = module.getConstants();
    // Any file name gives the same parent, so this yields the databases folder itself.
    assertEquals(host.app.getDatabasePath("any").getParent(), constants.get("ANDROID_DATABASE_PATH"));
    assertEquals(host.app.getFilesDir().getPath(), constants.get("ANDROID_FILES_PATH"));
    assertEquals(host.app.getExternalFilesDir(null).getPath(), constants.get("ANDROID_EXTERNAL_FILES_PATH"));
  }

  @Test
  public void theSpecRefusesAMissingAndAnUndeclaredConstant() {
    // A mutable copy, so the test can remove and add keys while the anonymous spec serves it
    // through getTypedExportedConstants.
    Map<String, Object> constants = new HashMap<>(module.getConstants());
    // The abstract members are filled with fixed results and the context is null, because only
    // getConstants is exercised.
    NativeOPSQLiteSpec spec = new NativeOPSQLiteSpec(null) {
      @Override
      protected Map<String, Object> getTypedExportedConstants() {
        return constants;
      }

      @Override
      public boolean install() {
        return false;
      }

      @Override
      public boolean moveAssetsDatabase(String name, String location) {
        return false;
      }
    };
    // Dropping a key the spec requires makes getConstants throw, with the missing keys listed in
    // brackets.
    constants.remove("IOS_LIBRARY_PATH");
    assertEquals("Native Module doesn't fill in constants: [IOS_LIBRARY_PATH]",
        assertThrows(IllegalStateException.class, spec::getConstants).getMessage());
    // The removed key is restored first, so the second throw comes only from the undeclared
    // OTHER_PATH.
    constants.put("IOS_LIBRARY_PATH", "");
    constants.put("OTHER_PATH", "");
    assertEquals("Native Module Flow doesn't declare constants: [OTHER_PATH]",
        assertThrows(IllegalStateException.class, spec::getConstants).getMessage());
  }

  @Test
  public void moveAssetsDatabaseCopiesTheBundledDatabase() {
    // The folder is not made beforehand, so the call has to succeed even though the target folder
    // does not exist yet.
    assertTrue(module.moveAssetsDatabase("sample.db", folder.getPath()));
    // Opening the copy read-only and reading its first note shows it is a working SQLite file
    // holding the asset's rows.
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(folder, "sample.db").getPath(), null,
        SQLiteDatabase.OPEN_READONLY);
         Cursor cursor = db.rawQuery("SELECT body FROM notes", null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals("bundled with the app", cursor.getString(0));
    }
  }

  @Test
  public void moveAssetsDatabaseKeepsAFileInPlaceAndFailsWithoutTheAsset() throws Exception {
    File placed = new File(folder, "sample.db");
    folder.mkdirs();
    // A non-database file with the asset's name; true plus unchanged text shows the existing file
    // was kept, not overwritten.
    Files.writeString(placed.toPath(), "mine");
    assertTrue(module.moveAssetsDatabase("sample.db", folder.getPath()));
    assertEquals("mine", Files.readString(placed.toPath()));
    // A name with no asset gives false and leaves no file behind.
    assertFalse(module.moveAssetsDatabase("missing.db", folder.getPath()));
    assertFalse(new File(folder, "missing.db").exists());
  }

  @Test
  public void installHandsTheContextToTheNativeBinding() {
    // The bridge here only logs, so this checks that install gets through to it and reports true.
    assertTrue(module.install());
  }
}
