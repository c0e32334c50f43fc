/*
 * Holds the SQL fragments, column type names and database file names that the database handlers
 * join into statements. BaseDbHandler uses SQLITE_TEXT, SQLITE_INTEGER and SQLITE_DOUBLE in
 * getSqliteType. It also joins SQLITE_DISTINCT_TABLE_EXIST with SQLITE_QUESTIONMARK in
 * isTableExist, so the table name is passed as a bound argument rather than written into the SQL.
 */
package com.ec.zizera.internal.db;

/**
 * This class holds constants used while database operation
 */
public class ConstantsCollection {
	
	/**
	 * When given to the BaseDbHandler constructor as databaseVersion, raising this number makes
	 * SQLiteOpenHelper call onUpgrade for an existing file. BaseDbHandler's onUpgrade is empty, so
	 * any schema change must be handled by the subclass.
	 */
	public static final int DATABASE_VERSION = 2;
	/**
	 * Separate SQLite file names: a handler built with one of them opens its own file, and its
	 * tables are not visible from the other files.
	 */
	public static final String DATABASE_NAME = "ZizeraV2CoreSqlite1.db";	
	public static final String FILE_DATABASE_NAME = "ZizeraV2FileSqlite.db";
	public static  final String SEARCH_DATABASE_NAME = "ZizeraV2SearchIndexSqlite.db";
	public static  final String USERDATA_DATABASE_NAME = "ZizeraV2UserDataSqlite.db";
	// Constant representing  if Index not defined
	public static int INDEX_NOT_DEFINED = -1;
	// Constant defining unsupported operation
	public static int UNSUPPORTTED_OPERATION = -2;
	
	// constant field for resoureID
	public static final String RESOURCE_ID = "resourceId";
	
	public static final String ID = "id";
	
	/**
	 * Bound through rawQuery's selection arguments; isTableExist appends it to give "... where
	 * tbl_name = ?", with the table name as the argument.
	 */
	public static final String SQLITE_QUESTIONMARK = "?";
	
	// Sql query constants
	public static final String SQLITE_SELECT_ALL_FROM = "SELECT  * FROM ";
	public static final String SQLITE_OPENNING_BRACKET = "(";
	public static final String SQLITE_CLOSING_BRACKET = ")";
	public static final String SQLITE_COMMA = ",";
	public static final String SQLITE_SPACE = " ";
	/**
	 * Carries its own surrounding spaces, unlike SQLITE_COMMA or SQLITE_DOT, so callers must not
	 * add more.
	 */
	public static final String SQLITE_EQUAL_SIGN = " = ";
	/**
	 * Expects a placeholder or quoted name after "= ". Indexes and triggers share their table's
	 * tbl_name in sqlite_master, so DISTINCT folds them into one row, and any row at all means the
	 * table exists.
	 */
	public static final String SQLITE_DISTINCT_TABLE_EXIST = "SELECT DISTINCT tbl_name from sqlite_master where tbl_name = ";
	public static final String SQLITE_SINGLE_QUOT = "'";
	public static final String SQLITE_DOUBLE_QUOT= "\"";
	
	// Char constants
	public static final String SQLITE_CLOSING_SEMICOLUMN = ";";
	public static final String SQLITE_DOT = ".";
	public static final String SQLITE_WILDCARD_CHARACTER = "*";
	
	//Like %
	public static final String SQLITE_UNDERSCORE = "_";
	/**
	 * LIKE wildcards: % matches any run of characters and _ matches exactly one.
	 */
	public static final String SQLITE_PERCENTAGE = "%";
	
	// Sql query constants for index
	public static final String SQLITE_CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
	public static final String SQLITE_CREATE_TABLE = "CREATE TABLE ";
	/**
	 * Combined with SQLITE_CREATE_VIRTUAL_TABLE and an fts_ table name to build full-text tables,
	 * which are searched with SQLITE_MATCH.
	 */
	public static final String SQLITE_USING_FTS3 = " USING fts3 ";
	public static final String SQLITE_INDEX_TABLENAME_PREFIX = "fts_";
	public static final String  SQLITE_CREATE_VIRTUAL_TABLE = "CREATE VIRTUAL TABLE ";
	/**
	 * Both full-text table names are built from the fts_ prefix, so the two stay distinguishable
	 * by name.
	 */
	public static final String SQLITE_INDEX_SUGGESTION_TABLENAME = SQLITE_INDEX_TABLENAME_PREFIX+"suggestions";
	public static final String SQLITE_INDEX_CONTENT_TABLENAME = SQLITE_INDEX_TABLENAME_PREFIX+"contentsearch";
	
	public static final String SQLITE_IS = " IS ";
	public static final String SQLITE_WHERE = " WHERE ";
	public static final String SQLITE_MATCH = "MATCH";
	public static final String SQLITE_LIKE = "LIKE";
	
	// Data types
	public static final String SQLITE_TEXT = " VARCHAR(50)";
	/**
	 * SQLITE_TEXT above begins with a space but these do not, so code joining a column name to one
	 * of these types must add SQLITE_SPACE itself.
	 */
	public static final String SQLITE_INTEGER = "INTEGER";
	public static final String SQLITE_DOUBLE = "DOUBLE";
	/**
	 * The primary-key suffixes begin with a space so they can follow a column name directly. With
	 * AUTOINCREMENT, SQLite does not reuse the rowids of deleted rows.
	 */
	public static final String SQLITE_INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY";
	public static final String SQLITE_PRIMARY_KEY = " PRIMARY KEY";
	public static final String SQLITE_INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String SQLITE_AND = " AND ";
	public static final String SQLITE_OR = " OR ";
	//Table names for downloads
	public static final String SQLITE_CREATE_DOWNLOAD_STATUS = "DownloadStatus";	
}
