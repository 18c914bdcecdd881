/*
 * Each database object registers itself by name in a static map when constructed, and holds its
 * table definitions in insertion order. Opening, closing, SQL and schema work are forwarded to an
 * SQLite helper built with a reference back to this object. Opening with upgrade set also runs the
 * helper's table update, and foreign keys are switched on after every open. Table definitions come
 * from hasTable or hasClone and are keyed by name.
 */
package tordetia.libs;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ORMdatabase {
	/**
	 * Static and shared by all instances. Building a second database with the same name replaces
	 * the earlier entry, and insertion order decides which one getFirstDatabase returns.
	 */
	private static LinkedHashMap<String,ORMdatabase> databases = new LinkedHashMap<String,ORMdatabase>();
	private Context context;
	private String databaseName,subdir;
	private SQLite sqlite;
	private int version=1;
	private LinkedHashMap<String,ORMtable> tables = new LinkedHashMap<String,ORMtable>();
	
	public static LinkedHashMap<String,ORMdatabase> getDatabases() {
		return databases;
	}
	
	// ritorna il primo database se ne esiste uno
	// altrimenti null
	public static ORMdatabase getFirstDatabase() {
		ORMdatabase database;
		database = null;
		// The loop exits on the first key, which is the earliest constructed database; an empty
		// map leaves null.
		for (String name : databases.keySet()) {
			database = getDatabase(name);
			break;
		}
		return database;
	}
	
	// torna il database con il nome dato
	// se non esiste null
	public static ORMdatabase getDatabase(String nameTable) {
		return databases.get(nameTable);
	}

	public static Set<String> keySet() {
		return databases.keySet();
	}
	
	public static Set<Map.Entry<String, ORMdatabase>> entrySet() {
		return databases.entrySet();
	}

	
	public ORMdatabase(Context context, String path, String databaseName, int version) {
		this.context = context;
		this.databaseName = databaseName;
		this.subdir = path;
		this.version = version;
		// The helper gets this object, so it can read the name, version and tables through the
		// getters below.
		sqlite = new SQLite(this);
		databases.put(databaseName,this);
	}
	
	public Boolean isUpdateTables() {
		return sqlite.isUpdateTables();
	}

	public Integer open(Boolean upgrade, Boolean readOnly) {
		Integer back;
		//
		back = sqlite.open(upgrade,readOnly);
		//
		if(upgrade) {
			sqlite.updateTables();
		}
		// Runs after the optional table update, so foreign keys end up on even if earlier steps
		// changed the setting.
		sqlite.foreignKeys(true);
		return back;
	}
	
	public void close() {
		sqlite.close();
	}
	
	public void execSQL(String sql) {
		sqlite.execSQL(sql);
	}
	
	public Cursor querySQL(String sql) {
		return sqlite.querySQL(sql);
	}
	
	public void foreignKeys(Boolean foreignKeys) {
		sqlite.foreignKeys(foreignKeys);
	}
	
	public Context getContext() {
		return context;
	}
	
	public String getDatabaseName() {
		return databaseName;
	}
	
	public String getName() {
		String local;
		local = databaseName;
		// Names with no dot get ".db" appended: "notes" with subdir "data" becomes "data/notes.db"
		// on Android, while "notes.sqlite" keeps its name.
		if(!local.contains(".")) {
			local = local+".db";
		}
		if(subdir!=null) {
			local = subdir+File.separator+local;
		}
		return local;
	}
	
	public String getPath() {
		return subdir;
	}
	
	public Integer getVersion() {
		return version;
	}

	public Integer getOldVersion() {
		return sqlite.getOldVersion();
	}
	
	public void dropTables() {
		sqlite.dropTables();
	}
	
	public void createTables() {
		sqlite.createTables();
	}
	
	public ORMtable hasTable(String name,String title,Integer version,Boolean create,Boolean update,Boolean delete) {
		ORMtable table;
		//
		table = new ORMtable(sqlite,name,title,version,create,update,delete);
		// Registering a name again replaces the earlier table definition.
		tables.put(name,table);
		//
		return table;
	}

	public ORMtable hasTable(String name,String title,Integer version) {
		ORMtable table;
		//
		table = new ORMtable(sqlite,name,title,version);
		tables.put(name,table);
		//
		return table;
	}

	
	// hasClone clona la tabella cloneTable con il titolo dato e la registra come name
	public ORMtable hasClone(String name,String title,String cloneTable) {
		ORMtable table;
		//
		table = getTable(cloneTable);
		table = (ORMtable)table.clone(title);
		tables.put(name,table);
		//
		return table;
	}

	public LinkedHashMap<String,ORMtable> getTables() {
		return tables;
	}
	
	public ORMtable getTable(String nameTable) {
		return tables.get(nameTable);
	}
	
	public Set<String> getTableNames() {
		return tables.keySet();
	}
	
}
