/*
 * Hands out one shared read/write SQLite connection per database name and builds the file when
 * needed, either from SQL scripts packaged in assets or from a download. getDb first returns a
 * cached open connection. Otherwise it installs the file when the file is missing, or on the run's
 * first use of a name whose bootstrap overwrite flag is set, then opens it with retries and brings
 * the content database up to its configured version. copyDb installs from a name or a URL and can
 * then hand over to getDb. Both public methods synchronize on the one instance, so the connection
 * map and the used-name set only change under that lock. Cache.context must be set before either
 * is called.
 */
package com.ralmezo.avm.models.dao.db;

import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Opens the databases by name and keeps one read/write connection per name. A database is a file
 * of that name in the app's database folder. On first use it is created by running the SQL files
 * in assets/name/ in file-name order: a statement ends at a line whose trimmed text ends with ';',
 * and lines whose trimmed text starts with "--" are comments.
 */
public class DbConnectionManager {

	/**
	 * Built lazily by getInstance. This class never clears it, so its connections live as long as
	 * the process.
	 */
	private static DbConnectionManager instance = null;

	/**
	 * Open connections by name. A connection closed elsewhere stays here until the next getDb for
	 * that name replaces it.
	 */
	private final HashMap<String, SQLiteDatabase> mDbs = new HashMap<String, SQLiteDatabase>();
	/** Names already opened or installed by this process (overwrite_* applies once per run). */
	private final HashSet<String> setUsedNames = new HashSet<String>();

	/**
	 * Opens without the localized collator. CREATE_IF_NECESSARY is added only in createDb, so an
	 * open from getDb never makes an empty file.
	 */
	private static final int OPEN_FLAGS = SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS;

	private DbConnectionManager() {
	}

	/**
	 * The single instance.
	 */
	public static synchronized DbConnectionManager getInstance() {
		if (instance == null) {
			instance = new DbConnectionManager();
		}
		return instance;
	}

	/**
	 * An open read/write connection to the database of this name, installed from assets when it
	 * does not exist yet (or on the first use of a run when the bootstrap asks to overwrite it).
	 * Null when it cannot be installed or opened.
	 */
	public synchronized SQLiteDatabase getDb(String sDbName) {
		// The name picks the file, and Cache.context supplies both the database folder and the
		// assets.
		if (sDbName == null || Cache.context == null) {
			LogManager.logError("Unable to open database: " + sDbName + (Cache.context == null ? ". The application is not initiated." : ""));
			return null;
		}
		// A connection someone closed falls through to be reopened, and the new one replaces it in
		// the map below.
		SQLiteDatabase db = mDbs.get(sDbName);
		if (db != null && db.isOpen()) {
			return db;
		}

		File dbFile = Cache.context.getDatabasePath(sDbName);
		// add returns true only the first time a name is seen in this process, so the overwrite
		// check runs once per name per run. For example, with overwrite_content_db "true" the
		// first call reinstalls the content database. A call after a close just reopens the file
		// as it stands.
		boolean bFirstUse = setUsedNames.add(sDbName);
		if (!dbFile.exists() || (bFirstUse && isOverwriteRequested(sDbName))) {
			if (!installFromAssets(sDbName, dbFile)) {
				return null;
			}
		}

		// A null result is not cached, so the next call tries to open again. Because the name is
		// already marked used, that call installs again only if the file has gone.
		db = open(dbFile);
		if (db == null) {
			return null;
		}
		// The upgrade runs before the connection is cached. An upgrade error is only logged, and
		// the connection is still returned at its old version.
		upgradeContentDb(sDbName, db);
		mDbs.put(sDbName, db);
		return db;
	}

	/**
	 * Installs a database for NEXT_SCREEN_DECK and returns the name to pass to getDb, or null on
	 * failure. sSource is a database name (installed from assets/name/) or a URL, whose response
	 * is either an SQLite file or an SQL script. An installed copy is kept unless bOverwrite is
	 * set; bOpen opens it right away.
	 */
	public synchronized String copyDb(String sSource, boolean bOpen, boolean bOverwrite) {
		if (sSource == null || sSource.trim().length() == 0 || Cache.context == null) {
			LogManager.logError("Unable to copy database: " + sSource);
			return null;
		}
		sSource = sSource.trim();
		boolean bUrl = Utilities.isUrl(sSource);
		// A URL maps to a derived file name, so different URLs get different files. A plain source
		// is itself the name and needs a folder of the same name under assets.
		String sDbName = bUrl ? getDbNameForUrl(sSource) : sSource;
		File dbFile = Cache.context.getDatabasePath(sDbName);

		// Without bOverwrite an existing file of that name is kept as it is, whatever source it
		// first came from.
		if (bOverwrite || !dbFile.exists()) {
			// Closes the cached connection first so the file is never replaced under a live
			// connection.
			close(sDbName);
			boolean bInstalled = bUrl ? installFromUrl(sSource, sDbName, dbFile) : installFromAssets(sDbName, dbFile);
			if (!bInstalled) {
				return null;
			}
			// Marking the name used stops getDb from reinstalling it again on this run because of
			// a bootstrap overwrite flag.
			setUsedNames.add(sDbName);
		}
		// Opening goes through getDb, so the new database is also upgraded and cached. If the open
		// fails, the call returns null even though the install stays on disk.
		if (bOpen && getDb(sDbName) == null) {
			return null;
		}
		return sDbName;
	}

	private void close(String sDbName) {
		SQLiteDatabase db = mDbs.remove(sDbName);
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	private SQLiteDatabase open(File dbFile) {
		// At least one try, even when num_open_db_tries is 0 or negative. For example, 3 gives up
		// to three attempts with a 200 ms pause between them and none after the last.
		int iTries = Math.max(1, Cache.bootstrap == null ? 1 : Cache.bootstrap.getIntValue("num_open_db_tries"));
		for (int i = 1; i <= iTries; i++) {
			try {
				return SQLiteDatabase.openDatabase(dbFile.getPath(), null, OPEN_FLAGS);
			} catch (SQLException e) {
				LogManager.logError(e, "Unable to open database: " + dbFile.getPath() + " (try " + i + " of " + iTries + ")");
				if (i < iTries) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException ie) {
						// Keeps the interrupt flag set for the caller and stops retrying, which
						// leads to the null return.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}
		return null;
	}

	/**
	 * overwrite_system_db / overwrite_content_db ("true") reinstall the bootstrap's databases.
	 */
	private boolean isOverwriteRequested(String sDbName) {
		if (Cache.bootstrap == null) {
			return false;
		}
		// Only the bootstrap's system and content names can be overwritten; any other name returns
		// false.
		if (sDbName.equals(Cache.bootstrap.getValue("system_dbname"))) {
			return Utilities.parseBoolean(Cache.bootstrap.getValue("overwrite_system_db"));
		}
		if (sDbName.equals(Cache.bootstrap.getValue("content_dbname"))) {
			return Utilities.parseBoolean(Cache.bootstrap.getValue("overwrite_content_db"));
		}
		return false;
	}

	/**
	 * Brings the bootstrap's content database to content_db_version through onContentDbUpgrade.
	 */
	private void upgradeContentDb(String sDbName, SQLiteDatabase db) {
		if (Cache.bootstrap == null || !sDbName.equals(Cache.bootstrap.getValue("content_dbname"))) {
			return;
		}
		// For example, with content_db_version 5 and a file at version 3, onContentDbUpgrade(db,
		// 3, 5) runs and the file is stamped 5. A file already at 5 or higher is left alone.
		int iNewVersion = Cache.bootstrap.getIntValue("content_db_version");
		int iOldVersion = db.getVersion();
		if (iNewVersion <= iOldVersion) {
			return;
		}
		// The upgrade and the version stamp commit together. After an SQLException neither is
		// kept, so the version stays old and the next open tries again.
		db.beginTransaction();
		try {
			// A new database gets the current version at install, so this runs for old ones only.
			Cache.bootstrap.onContentDbUpgrade(db, iOldVersion, iNewVersion);
			db.setVersion(iNewVersion);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			LogManager.logError(e, "Unable to upgrade database: " + sDbName + " from version " + iOldVersion + " to " + iNewVersion);
		} finally {
			db.endTransaction();
		}
	}

	private boolean installFromAssets(String sDbName, File dbFile) {
		AssetManager assets = Cache.context.getAssets();
		Vector<String> vScripts = new Vector<String>();
		try {
			// Sorting fixes the run order by file name, and anything not ending in .sql is
			// skipped. Every script is read into memory before the database is touched, so a read
			// error leaves any existing file untouched.
			String[] aFiles = assets.list(sDbName);
			if (aFiles != null) {
				Arrays.sort(aFiles);
				for (String sFile : aFiles) {
					if (sFile.endsWith(".sql")) {
						vScripts.add(readText(assets.open(sDbName + "/" + sFile)));
					}
				}
			}
		} catch (IOException e) {
			LogManager.logError(e, "Unable to read the SQL files of database: " + sDbName);
			return false;
		}
		// A missing folder and a folder with no .sql file both end here.
		if (vScripts.isEmpty()) {
			LogManager.logError("Unable to install database: " + sDbName + ". No SQL file in assets/" + sDbName + "/");
			return false;
		}
		return createDb(sDbName, dbFile, vScripts);
	}

	private boolean installFromUrl(String sUrl, String sDbName, File dbFile) {
		byte[] aData;
		try {
			URLConnection connection = new URL(sUrl).openConnection();
			if (Cache.bootstrap != null) {
				// Negative configured timeouts become 0, which URLConnection treats as no timeout.
				connection.setConnectTimeout(Math.max(0, Cache.bootstrap.getIntValue("connection_time_out")));
				connection.setReadTimeout(Math.max(0, Cache.bootstrap.getIntValue("data_response_time_out")));
			}
			aData = readBytes(connection.getInputStream());
		} catch (IOException e) {
			LogManager.logError(e, "Unable to download database: " + sUrl);
			return false;
		}

		// Every SQLite 3 file starts with this ASCII text. A response longer than it and starting
		// with it is stored as the file directly; anything else is run as one UTF-8 script.
		byte[] aHeader = "SQLite format 3".getBytes(StandardCharsets.US_ASCII);
		if (aData.length > aHeader.length && Arrays.equals(Arrays.copyOf(aData, aHeader.length), aHeader)) {
			// deleteDatabase also removes the journal and WAL side files, so none of them can pair
			// with the copied file.
			SQLiteDatabase.deleteDatabase(dbFile);
			return Utilities.copyFile(new ByteArrayInputStream(aData), dbFile.getPath(), true);
		}
		Vector<String> vScripts = new Vector<String>();
		vScripts.add(new String(aData, StandardCharsets.UTF_8));
		return createDb(sDbName, dbFile, vScripts);
	}

	/**
	 * Creates the database file anew and runs the scripts in one transaction; on any error the
	 * file is removed.
	 */
	private boolean createDb(String sDbName, File dbFile, Vector<String> vScripts) {
		// Scripts always run on an empty database, never over tables left from an earlier install.
		SQLiteDatabase.deleteDatabase(dbFile);
		File dir = dbFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		boolean bSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, OPEN_FLAGS | SQLiteDatabase.CREATE_IF_NECESSARY);
			db.beginTransaction();
			try {
				for (String sScript : vScripts) {
					runScript(db, sScript);
				}
				// Stamping the current content version at install means upgradeContentDb finds no
				// gap when this new file is first opened.
				if (Cache.bootstrap != null && sDbName.equals(Cache.bootstrap.getValue("content_dbname"))) {
					db.setVersion(Cache.bootstrap.getIntValue("content_db_version"));
				}
				db.setTransactionSuccessful();
				bSuccess = true;
			} finally {
				db.endTransaction();
			}
		} catch (SQLException e) {
			LogManager.logError(e, "Unable to install database: " + sDbName);
		} finally {
			// The install connection is always closed, and getDb opens its own one later.
			if (db != null) {
				db.close();
			}
		}
		if (!bSuccess) {
			// A failed install leaves no file behind, so the next getDb sees it missing and
			// installs again.
			SQLiteDatabase.deleteDatabase(dbFile);
		} else {
			LogManager.logInfo("Installed database: " + sDbName);
		}
		return bSuccess;
	}

	private static void runScript(SQLiteDatabase db, String sScript) {
		StringBuilder sStatement = new StringBuilder();
		// Splits on both LF and CRLF line ends.
		for (String sLine : sScript.split("\r?\n")) {
			String sTrimmed = sLine.trim();
			// Comment lines are dropped even inside a statement. Blank lines before a statement
			// starts are skipped, while blank lines inside one are kept.
			if (sTrimmed.startsWith("--") || (sTrimmed.length() == 0 && sStatement.length() == 0)) {
				continue;
			}
			// The untrimmed line is kept, with its newline, so a statement keeps its layout. For
			// example, "CREATE TABLE t (" followed by "  a INTEGER);" runs as one two-line
			// execSQL.
			sStatement.append(sLine).append('\n');
			if (sTrimmed.endsWith(";")) {
				db.execSQL(sStatement.toString());
				sStatement.setLength(0);
			}
		}
		// A last statement without a closing ';' still runs.
		if (sStatement.toString().trim().length() > 0) {
			db.execSQL(sStatement.toString());
		}
	}

	/**
	 * A file name for a downloaded deck: the URL's last path part plus a hash of the whole URL.
	 */
	private static String getDbNameForUrl(String sUrl) {
		// The query and fragment are dropped before taking the last path part, and characters
		// outside letters, digits, '.', '_' and '-' become '_'. For example, a path ending
		// "/decks/a b.db?v=2" gives "a_b.db_" plus the hex hash of the whole URL, query included.
		// A different query therefore gives a different name.
		String sPath = sUrl.replaceAll("[?#].*$", "");
		String sLast = sPath.substring(sPath.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		// A path ending in '/' has an empty last part, which becomes "deck".
		return (sLast.length() == 0 ? "deck" : sLast) + "_" + Integer.toHexString(sUrl.hashCode());
	}

	private static String readText(InputStream in) throws IOException {
		return new String(readBytes(in), StandardCharsets.UTF_8);
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	private static byte[] readBytes(InputStream in) throws IOException {
		// The finally block closes the stream even when reading fails.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int iLength;
			while ((iLength = in.read(buffer)) > 0) {
				out.write(buffer, 0, iLength);
			}
			return out.toByteArray();
		} finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to do with a stream that cannot close
			}
		}
	}
}
