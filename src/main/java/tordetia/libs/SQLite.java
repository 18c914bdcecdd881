/*
 * Keeps the SQLite file of one ORMdatabase in line with its table schemas and serves its reads and
 * writes; open must be called first, since it sets the connection every other method uses.
 * updateTables compares each own table's version stored in ormtables with the schema version,
 * creating missing tables and rebuilding changed ones. Reads wrap each table in a subquery that
 * adds calculated columns and left-joins referenced tables. calcRecord and verify evaluate schema
 * expressions against a one-row literal subquery built from the record's values, while writes keep
 * only stored columns.
 */
package tordetia.libs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/********************************************************************************
Motor del ORM sobre SQLite.
Crea y actualiza las tablas según el esquema de cada ORMtable, lee los registros
con sus campos calculados ("calc") y las tablas referenciadas unidas por su _id,
calcula los campos "extra" y verifica las restricciones de cada registro.
Una referencia opcional (notnull falso) en 0 se graba NULL para la clave foránea;
al leer, los campos numéricos NULL vuelven como 0.
 */
public class SQLite {
	
	private ORMdatabase database;		// Base de datos del ORM
	private SQLiteDatabase db;			// Base de datos abierta
	/**
	 * Set by each open; getOldVersion lets callers see which version the file had before this
	 * open.
	 */
	private Integer oldVersion=0;		// Versión del archivo antes de abrirlo
	/**
	 * Reset by open and set by updateTables when any table is created or rebuilt.
	 */
	private Boolean updateTables=false;	// Verdadero si la última apertura cambió tablas
	
	SQLite(ORMdatabase database) {
		this.database = database;
	}
	
	public ORMdatabase getDatabase() {
		return database;
	}
	
	// abre o crea el archivo y devuelve la versión que tenía
	public Integer open(Boolean upgrade, Boolean readOnly) {
		// mkdirs creates the databases folder when it is missing, so a first open can create the
		// file.
		File file = database.getContext().getDatabasePath(database.getName());
		file.getParentFile().mkdirs();
		db = SQLiteDatabase.openDatabase(file.getPath(), null, readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.CREATE_IF_NECESSARY);
		// Version read before it is overwritten. Example: file at 3, database at 4 returns 3 and
		// leaves the file at 4; a read-only open keeps 3.
		oldVersion = db.getVersion();
		updateTables = false;
		if(!readOnly) {
			db.setVersion(database.getVersion());
		}
		return oldVersion;
	}
	
	public void close() {
		db.close();
	}
	
	public void execSQL(String sql) {
		db.execSQL(sql);
	}
	
	public Cursor querySQL(String sql) {
		return db.rawQuery(sql, null);
	}
	
	public void foreignKeys(Boolean foreignKeys) {
		db.setForeignKeyConstraintsEnabled(foreignKeys);
	}
	
	public Integer getOldVersion() {
		return oldVersion;
	}
	
	public Boolean isUpdateTables() {
		return updateTables;
	}
	
	/*************************************************************
	Tablas.
	La versión de cada tabla se guarda en ormtables.
	*************************************************************/
	// crea las tablas nuevas y rehace, con sus filas, las que cambiaron de versión
	public void updateTables() {
		// ormtables holds one row per table with the schema version it was built from.
		db.execSQL("CREATE TABLE IF NOT EXISTS ormtables (name TEXT PRIMARY KEY, version INTEGER)");
		// Foreign keys are switched outside the per-table transactions, since SQLite ignores that
		// setting inside a transaction.
		foreignKeys(false);
		for(ORMtable table : tables()) {
			Cursor cursor = db.rawQuery("SELECT version FROM ormtables WHERE name = ?", new String[] {table.getName()});
			// No row means a new table to create; a different version means a rebuild; an equal
			// version leaves the table as is.
			Integer version = cursor.moveToFirst() ? cursor.getInt(0) : null;
			cursor.close();
			if(version == null) {
				db.execSQL(tableSQL(table));
				createIndexes(table);
				updateTables = true;
			} else if(!version.equals(table.getVersion())) {
				// The rename, copy and drop run in one transaction, so a failed rebuild rolls back
				// to the old table.
				db.beginTransaction();
				try {
					rebuildTable(table);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				updateTables = true;
			}
		}
		foreignKeys(true);
	}
	
	/**
	 * Compares no versions: existing tables stay as they are, and createIndexes records each
	 * current version.
	 */
	public void createTables() {
		db.execSQL("CREATE TABLE IF NOT EXISTS ormtables (name TEXT PRIMARY KEY, version INTEGER)");
		for(ORMtable table : tables()) {
			db.execSQL(tableSQL(table));
			createIndexes(table);
		}
	}
	
	public void dropTables() {
		// Dropped with foreign keys off, so the order of tables does not matter.
		foreignKeys(false);
		for(ORMtable table : tables()) {
			db.execSQL("DROP TABLE IF EXISTS " + table.getName());
		}
		db.execSQL("DROP TABLE IF EXISTS ormtables");
		foreignKeys(true);
	}
	
	// las tablas propias, sin las clonadas
	private ArrayList<ORMtable> tables() {
		ArrayList<ORMtable> tables = new ArrayList<ORMtable>();
		for(ORMtable table : database.getTables().values()) {
			if(!table.isClone()) {
				tables.add(table);
			}
		}
		return tables;
	}
	
	// la tabla vieja se renombra sin tocar las referencias de las demás, se copian las columnas comunes
	private void rebuildTable(ORMtable table) {
		String name = table.getName();
		ArrayList<String> columns = new ArrayList<String>();
		// Column 1 of table_info is the column name; only columns still stored by the schema are
		// kept. Example: old _id, name, age with new schema _id, name, city copies _id and name,
		// and city takes its default.
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null);
		while(cursor.moveToNext()) {
			ContentValues field = table.getField(cursor.getString(1));
			if(field != null && isColumn(field)) {
				columns.add(cursor.getString(1));
			}
		}
		cursor.close();
		String list = TextUtils.join(", ", columns);
		db.execSQL("PRAGMA legacy_alter_table = ON");
		db.execSQL("ALTER TABLE " + name + " RENAME TO " + name + "_old");
		db.execSQL("PRAGMA legacy_alter_table = OFF");
		db.execSQL(tableSQL(table));
		db.execSQL("INSERT INTO " + name + " (" + list + ") SELECT " + list + " FROM " + name + "_old");
		db.execSQL("DROP TABLE " + name + "_old");
		// Indexes and triggers went with the old table, so they are rebuilt on the new one and the
		// version row is updated.
		createIndexes(table);
	}
	
	private String tableSQL(ORMtable table) {
		// Columns follow schema order; UNIQUE and CHECK constraints are added as table
		// constraints, while UPDATE and DELETE ones are checked by verify. Example: fields name,
		// age with CHECK "age >= 0" ends in ", CHECK (age >= 0))".
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table.getName() + " (");
		String separator = "";
		for(ContentValues item : table.getSchema().getFields().values()) {
			if(isColumn(item)) {
				sql.append(separator).append(columnSQL(item));
				separator = ", ";
			} else if(item.getAsBoolean("constraint")) {
				String type = item.getAsString("type");
				if(type.equals("UNIQUE") || type.equals("CHECK")) {
					sql.append(", ").append(type).append(" (").append(item.getAsString("detail")).append(")");
				}
			}
		}
		return sql.append(")").toString();
	}
	
	private String columnSQL(ContentValues field) {
		StringBuilder sql = new StringBuilder(field.getAsString("name"));
		// INTEGER and BOOLEAN map to INTEGER, DECIMAL to REAL, BLOB to BLOB, and every other type
		// to TEXT.
		switch(ORM.Type.valueOf(field.getAsString("type"))) {
		case INTEGER:
		case BOOLEAN:
			sql.append(" INTEGER");
			break;
		case DECIMAL:
			sql.append(" REAL");
			break;
		case BLOB:
			sql.append(" BLOB");
			break;
		default:
			sql.append(" TEXT");
		}
		// A primary key gets no NOT NULL, DEFAULT, collation or reference.
		if(field.getAsBoolean("primary")) {
			sql.append(" PRIMARY KEY");
			if(field.getAsBoolean("auto")) sql.append(" AUTOINCREMENT");
			return sql.toString();
		}
		if(field.getAsBoolean("notnull")) sql.append(" NOT NULL");
		// The default is wrapped in parentheses so an expression is accepted as well as a literal.
		sql.append(" DEFAULT (").append(field.getAsString("default")).append(")");
		if(field.getAsBoolean("notcase")) sql.append(" COLLATE NOCASE");
		if(field.getAsBoolean("unique")) sql.append(" UNIQUE");
		// A reference always points at the other table's _id; actions are uppercased, and
		// "noaction" becomes "NO ACTION".
		if(field.getAsString("reference").length() > 0) {
			sql.append(" REFERENCES ").append(field.getAsString("reference")).append(" (_id)");
			sql.append(" ON UPDATE ").append(field.getAsString("update").toUpperCase().replace("NOACTION", "NO ACTION"));
			sql.append(" ON DELETE ").append(field.getAsString("delete").toUpperCase().replace("NOACTION", "NO ACTION"));
		}
		return sql.toString();
	}
	
	// índices y detonadores de la tabla, y su versión
	private void createIndexes(ORMtable table) {
		String name = table.getName();
		for(ContentValues item : table.getSchema().getFields().values()) {
			String type = item.getAsString("type");
			if(type.equals("INDEX") || type.equals("UINDEX")) {
				db.execSQL("CREATE " + (type.equals("UINDEX") ? "UNIQUE " : "") + "INDEX IF NOT EXISTS " + item.getAsString("name") + " ON " + name + " (" + item.getAsString("detail") + ")");
			}
			if(item.getAsBoolean("trigger")) {
				// Any trigger type not starting with BEFORE is taken as AFTER; the text after the
				// prefix becomes the event.
				String when = type.startsWith("BEFORE") ? "BEFORE " + type.substring(6) : "AFTER " + type.substring(5);
				db.execSQL("CREATE TRIGGER IF NOT EXISTS " + item.getAsString("name") + " " + when + " ON " + name + " FOR EACH ROW BEGIN " + item.getAsString("detail") + "; END");
			}
		}
		// The version row is written last, so a table counts as current only once its indexes and
		// triggers exist.
		db.execSQL("INSERT OR REPLACE INTO ormtables (name, version) VALUES (?, ?)", new Object[] {name, table.getVersion()});
	}
	
	// un campo guardado en la tabla: no es calculado ni restricción ni detonador
	private static boolean isColumn(ContentValues item) {
		return item.getAsBoolean("field") && item.getAsString("calc").length() == 0;
	}
	
	/**
	 * All fields, calculated ones included, in schema order; readRecords relies on this order
	 * matching the cursor columns.
	 */
	private static ArrayList<ContentValues> fields(ORMtable table) {
		ArrayList<ContentValues> fields = new ArrayList<ContentValues>();
		for(ContentValues item : table.getSchema().getFields().values()) {
			if(item.getAsBoolean("field")) {
				fields.add(item);
			}
		}
		return fields;
	}
	
	/*************************************************************
	Lectura.
	La tabla se lee con sus campos calculados y unida a cada tabla
	referenciada; where y sort se aplican sobre esas columnas.
	*************************************************************/
	private String fromSQL(ORMtable table) {
		// Example: field name plus calc "team.title" as teamName gives "(SELECT player.name AS
		// name, (team.title) AS teamName FROM player LEFT JOIN team ON team._id = player.team) AS
		// player"; the alias lets where and sort write player.teamName.
		StringBuilder sql = new StringBuilder("(SELECT ");
		String separator = "";
		for(ContentValues field : fields(table)) {
			String calc = field.getAsString("calc");
			sql.append(separator).append(calc.length() == 0 ? table.getName() + "." + field.getAsString("name") : "(" + calc + ")");
			sql.append(" AS ").append(field.getAsString("name"));
			separator = ", ";
		}
		sql.append(" FROM ").append(table.getName()).append(joinSQL(table));
		return sql.append(") AS ").append(table.getName()).toString();
	}
	
	private static String joinSQL(ORMtable table) {
		StringBuilder sql = new StringBuilder();
		ArrayList<String> joined = new ArrayList<String>();
		for(ContentValues field : fields(table)) {
			String reference = field.getAsString("reference");
			// Each referenced table is joined once, on the first field that names it.
			if(reference.length() > 0 && !joined.contains(reference)) {
				joined.add(reference);
				sql.append(" LEFT JOIN ").append(reference).append(" ON ").append(reference).append("._id = ");
				sql.append(table.getName()).append(".").append(field.getAsString("name"));
			}
		}
		return sql.toString();
	}
	
	private static String whereSQL(String where) {
		return (where == null || where.trim().length() == 0 ? "" : " WHERE " + where);
	}
	
	public Cursor read(String table, String where, String sort, int limit, int offset) {
		String sql = "SELECT * FROM " + fromSQL(database.getTable(table)) + whereSQL(where);
		if(sort != null && sort.trim().length() > 0) sql += " ORDER BY " + sort;
		// A limit of 0 or less reads all rows, and the offset is used only together with a limit.
		if(limit > 0) sql += " LIMIT " + limit + " OFFSET " + offset;
		return db.rawQuery(sql, null);
	}
	
	public ArrayList<ContentValues> readRecords(String table, String where, String sort, int limit, int offset) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		ArrayList<ContentValues> fields = fields(database.getTable(table));
		Cursor cursor = read(table, where, sort, limit, offset);
		while(cursor.moveToNext()) {
			ContentValues row = new ContentValues();
			for(int i = 0; i < fields.size(); i++) {
				put(row, fields.get(i), cursor, i);
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}
	
	public int totalRecords(String table, String where) {
		// Counts over the same subquery, so filters on calculated or joined columns give the same
		// rows as read.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + fromSQL(database.getTable(table)) + whereSQL(where), null);
		cursor.moveToFirst();
		int total = cursor.getInt(0);
		cursor.close();
		return total;
	}
	
	public Boolean existsRecord(String table, Long id) {
		// Checks the stored table alone, without joins or calculated fields.
		return DatabaseUtils.queryNumEntries(db, table, "_id = " + id) > 0;
	}
	
	// pone el valor de la columna según el tipo del campo
	private static void put(ContentValues values, ContentValues field, Cursor cursor, int i) {
		String name = field.getAsString("name");
		switch(ORM.Type.valueOf(field.getAsString("type"))) {
		case INTEGER:
		case BOOLEAN:
			values.put(name, cursor.getLong(i));
			break;
		case DECIMAL:
			values.put(name, cursor.getDouble(i));
			break;
		case BLOB:
			values.put(name, cursor.getBlob(i));
			break;
		default:
			values.put(name, cursor.getString(i));
		}
	}
	
	/*************************************************************
	Registro.
	Los valores del registro se leen como una fila con el nombre
	de la tabla; los cálculos la unen a las tablas que referencia.
	*************************************************************/
	public ContentValues defaultValues(String table, ORMschema schema) {
		ContentValues values = new ContentValues();
		ArrayList<ContentValues> fields = new ArrayList<ContentValues>();
		// All defaults are evaluated in one SELECT with no FROM. Example: defaults 0, 'x' and
		// date('now') give "SELECT (0), ('x'), (date('now'))".
		StringBuilder sql = new StringBuilder("SELECT ");
		for(ContentValues item : schema.getFields().values()) {
			if(item.getAsBoolean("field")) {
				sql.append(fields.isEmpty() ? "" : ", ").append("(").append(item.getAsString("default")).append(")");
				fields.add(item);
			}
		}
		Cursor cursor = db.rawQuery(sql.toString(), null);
		cursor.moveToFirst();
		for(int i = 0; i < fields.size(); i++) {
			// A NULL default stays null here instead of turning into 0 as put would give.
			if(cursor.isNull(i)) {
				values.putNull(fields.get(i).getAsString("name"));
			} else {
				put(values, fields.get(i), cursor, i);
			}
		}
		cursor.close();
		return values;
	}
	
	private String recordSQL(ORMtable table, ContentValues values) {
		StringBuilder sql = new StringBuilder("(SELECT ");
		String separator = "";
		for(ContentValues field : fields(table)) {
			String name = field.getAsString("name");
			// Missing keys take the table's defaults. Example: name Ann and age 30 give "(SELECT
			// 'Ann' AS name, 30 AS age) AS player".
			Object value = values.containsKey(name) ? values.get(name) : table.getDefaults().get(name);
			sql.append(separator).append(literal(value, field.getAsString("type"))).append(" AS ").append(name);
			separator = ", ";
		}
		return sql.append(") AS ").append(table.getName()).toString();
	}
	
	private static String literal(Object value, String type) {
		if(value == null) return "NULL";
		if(value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
		if(value instanceof Number) return value.toString();
		if(value instanceof byte[]) return "X'" + GEN.bytes2hex((byte[]) value) + "'";
		String text = value.toString();
		// Numeric text is left unquoted unless the field is STRING: "-3.5" in a DECIMAL stays a
		// number, while "007" in a STRING stays quoted text.
		if(!type.equals("STRING") && text.matches("-?[0-9]+(\\.[0-9]+)?")) return text;
		return DatabaseUtils.sqlEscapeString(text);
	}
	
	// calcula en orden cada campo "calc" y "extra"; cada uno ve los anteriores
	public ContentValues calcRecord(String table, ContentValues data) {
		ORMtable ormTable = database.getTable(table);
		// Works on a copy, so the caller's values are not changed.
		ContentValues values = new ContentValues(data);
		for(ContentValues field : fields(ormTable)) {
			String expression = field.getAsString("calc").length() > 0 ? field.getAsString("calc") : field.getAsString("extra");
			if(expression.length() > 0) {
				// The joins let an expression read columns of referenced tables by their table
				// name; each result is written into values before the next field is evaluated.
				Cursor cursor = db.rawQuery("SELECT (" + expression + ") FROM " + recordSQL(ormTable, values) + joinSQL(ormTable), null);
				cursor.moveToFirst();
				put(values, field, cursor, 0);
				cursor.close();
			}
		}
		return values;
	}
	
	// mensaje de la primera restricción del tipo que el registro no cumple, o null
	private String verify(String table, ContentValues data, String type) {
		ORMtable ormTable = database.getTable(table);
		for(ContentValues item : ormTable.getSchema().getFields().values()) {
			if(item.getAsBoolean("constraint") && item.getAsString("type").equals(type)) {
				// "(detail) = 0" is 1 only when the condition is false. Example: "age >= 0" with
				// age -1 fails and returns that message; a NULL result reads as 0 and passes.
				Cursor cursor = db.rawQuery("SELECT (" + item.getAsString("detail") + ") = 0 FROM " + recordSQL(ormTable, data), null);
				cursor.moveToFirst();
				boolean fails = cursor.getInt(0) == 1;
				cursor.close();
				if(fails) return item.getAsString("message");
			}
		}
		return null;
	}
	
	public String verifySaveRecord(String table, ContentValues data) {
		return verify(table, data, "CHECK");
	}
	
	public String verifyUpdateRecord(String table, ContentValues data) {
		return verify(table, data, "UPDATE");
	}
	
	public String verifyDeleteRecord(String table, ContentValues data) {
		return verify(table, data, "DELETE");
	}
	
	/*************************************************************
	Grabación.
	Solo se graban las columnas de la tabla; lo que SQLite rechaza
	vuelve como excepción con su mensaje.
	*************************************************************/
	private ContentValues columns(String table, ContentValues data) {
		// Calculated and non-stored fields are removed; keys the schema does not name pass through
		// unchanged.
		ContentValues columns = new ContentValues(data);
		for(ContentValues field : fields(database.getTable(table))) {
			String name = field.getAsString("name");
			if(!isColumn(field)) {
				columns.remove(name);
			} else if(field.getAsString("reference").length() > 0 && !field.getAsBoolean("notnull")
					&& data.containsKey(name) && Long.valueOf(0).equals(data.getAsLong(name))) {
				columns.putNull(name);
			}
		}
		return columns;
	}
	
	private ContentValues readRecord(String table, long id) {
		// Reads through the joined subquery, so the returned record includes calculated and
		// referenced values.
		return readRecords(table, table + "._id = " + id, "", 0, 0).get(0);
	}
	
	public void insertRecord(String table, ContentValues data) {
		db.insertOrThrow(table, null, columns(table, data));
	}
	
	public ContentValues insertRecordGetRecord(String table, ContentValues data) {
		// The row id returned by insertOrThrow is used as the _id to read the new record back.
		return readRecord(table, db.insertOrThrow(table, null, columns(table, data)));
	}
	
	public void updateRecord(String table, ContentValues data) {
		ContentValues columns = columns(table, data);
		// _id is left out of the SET list; it only picks the row to update.
		columns.remove("_id");
		db.update(table, columns, "_id = " + data.getAsLong("_id"), null);
	}
	
	public ContentValues updateRecordGetRecord(String table, ContentValues data) {
		updateRecord(table, data);
		return readRecord(table, data.getAsLong("_id"));
	}
	
	public void deleteRecord(String table, ContentValues data) {
		db.delete(table, "_id = " + data.getAsLong("_id"), null);
	}
	
	public void deleteRecords(String table) {
		// A null where clause removes every row of the table.
		db.delete(table, null, null);
	}
	
}
