package tordetia.libs;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/********************************************************************************
Tabla del ORM.
Mantiene el esquema de campos, las vistas, las tablas hijas (hasMany),
los detonadores y restricciones, y delega en SQLite la lectura y grabación
de registros (Insert, Update, Delete y Read con ContentValues).
 */
@SuppressLint("DefaultLocale")
public class ORMtable implements Cloneable {
	
	private SQLite 	 				sqlite;					// Objeto padre. Base de datos.
	private String 					name;					// Nombre de la tabla.
	private String 					title;					// Nombre de la tabla mostrar en el usuario.
	private Integer					version;				// Version
	private ORMschema				schema;					// Esquema base de los datos. Lista de "Fields".
	private ContentValues			defaultValues;			// Lista de valores por defecto (se calcula al primer uso)
	private int 					lastConstraint;			// ultimo id del constraint (definido para el registro)
	private ContentValues 			data;					// Otra información de configuración.
	private ArrayList<ContentValues>views;					// Lista de vistas (para GENbrowse)
	private ArrayList<ContentValues> childs;				// Lista de tablas de detalles directos (hasMany)
	private Boolean 				clone;					// Verdadero si esta es una clonación desde otra tabla
	private ArrayList<String>		childUpdateTable;		// Lista de tablas afectadas por un update en esta tabla
	
	/**
	 * Returns a copy with the given title. The schema is cloned and views start empty, but data,
	 * childs and childUpdateTable stay shared with the source, so changing them through one table
	 * also changes the other.
	 */
	public Object clone( String title )
		{ // Genera una copia del objeto.
		ORMtable ret = null; 
		try
			{ ret = (ORMtable) super.clone(); } 
		catch(CloneNotSupportedException ex)
			{ Log.e( "ORMtable/clone", "No se puede duplicar" ); }
		ret.sqlite					 = sqlite;
		ret.name					 = name;
		// Here title is the parameter, not the source's field, so the copy gets the new display
		// title.
		ret.title					 = title;
		ret.version					 = version;
		ret.schema					 = (ORMschema) schema.clone();
		// Cleared so the copy rebuilds its defaults from its own cloned schema on first use
		// instead of reusing the source's cache.
		ret.defaultValues            = null;
		ret.lastConstraint			 = lastConstraint;
		ret.data					 = data;
		ret.views               	 = new ArrayList<ContentValues>();
		ret.childs					 = childs;	
		// Marks the copy so isClone() can tell it apart from tables built through the
		// constructors.
		ret.clone                    = true;
		ret.childUpdateTable         = childUpdateTable;
		return ret;
		}
	
	ORMtable( SQLite sql, String name, String title, Integer version)
		{ // Genera un objeto ORMtable.
		init( sql, name, title, version, true, true, true );  	 	 
		}
	
	ORMtable( SQLite sql, String name, String title, Integer version, Boolean create, Boolean update, Boolean delete )
		{ // Genera un objeto ORMtable.
		init( sql, name, title, version, create, update, delete );
 	 	}

	private void init( SQLite sql, String name, String title, Integer version, Boolean create, Boolean update, Boolean delete )
		{
		sqlite					= sql;						// Objeto padre. Base de datos.
		this.name				= name;						// Nombre de la tabla.
		this.title				= title;					// Nombre de la tabla mostrar en el usuario.
		this.version			= version;					// Version
		this.schema				= new ORMschema();			// Esquema base del datos.
		this.defaultValues      = null;
		this.lastConstraint     = 0;                        // ultimo id del constraint (definido para el registro)
		this.data				= new ContentValues();		// Otra información de configuración
		this.views              = new ArrayList<ContentValues>();
		this.childs				= new ArrayList<ContentValues>();
		this.clone              = false;
		this.childUpdateTable   = new ArrayList<String>();
		// The permission flags live in data as Booleans and are read back through
		// getDataAsBoolean.
		putData( "create", 	 			create );
		putData( "update", 	 			update );
		putData( "delete", 	 			delete );
		}
	
	public String getName()							{ return this.name; } 	
	public String getTitle()						{ return this.title; }	  	 
	public Integer getVersion()						{ return this.version; }
	public ORMschema getSchema()					{ return this.schema; }
	public ContentValues getField( String field )	{ return this.schema.getField( field ); }
	public Set<String> getFieldNames()				{ return this.schema.getFieldNames(); }
	public int getTotalFields()						{ return this.schema.totalFields(); }
	/**
	 * The array follows the iteration order of the schema's field-name set.
	 */
	public String[] getArrayFieldNames()
		{
		Set<String> hash  = this.schema.getFieldNames();
		String[]    array = new String[ hash.size() ]; 
		return hash.toArray( array );
		}  	 	 	
	
	/**
	 * Computed once and cached. Later schema changes are not reflected unless defaultValues is
	 * cleared again.
	 */
	public ContentValues getDefaults() 
		{
		if ( defaultValues == null )
			defaultValues = sqlite.defaultValues( name, schema );
		return defaultValues;
		}
	
	public boolean isClone()		 					{ return clone; }
	/**
	 * Adding a table twice has no effect, so the list holds each name once.
	 */
	public void putChildUpdateTable( String table )		{ if( !childUpdateTable.contains( table ) ) childUpdateTable.add( table ); }
	public Boolean isChildUpdateTable( String table )	{ return childUpdateTable.contains( table ); }
	
	/*************************************************************
	Vistas de la tabla.
	---------------------
	Cada vista guarda name, title, subtitle, filter, order, search
	y layout (id de la línea GENline que muestra los registros).
	Los datos de rango (rField, rPrompt, rTable, rDescri) se
	definen luego con hasRange.
	*************************************************************/
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String allFields )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( allFields ).getId() ); }
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String allFields1, String allFields2 )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( allFields1, allFields2 ).getId() ); }
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String allFields1, String allFields2, String allFields3 )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( allFields1, allFields2, allFields3 ).getId() ); }
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String line1, String line1b, Integer maxField1b )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( line1, line1b, maxField1b ).getId() ); }
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String line1, String line1b, Integer maxField1b, String line2 )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( line1, line1b, maxField1b, line2 ).getId() ); }
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String line1, String line1b, Integer maxField1b, String line2, String line3 )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( line1, line1b, maxField1b, line2, line3 ).getId() ); }
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String line1, Integer maxField, String line2 )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( line1, maxField, line2 ).getId() ); }
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String line1, Integer maxField, String line1b, String line2 )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( line1, maxField, line1b, line2 ).getId() ); }
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String line1, Integer maxField1, String line2, Integer maxField2, String line3 )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( line1, maxField1, line2, maxField2, line3 ).getId() ); }
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, String line1, Integer maxField1, String line2, Integer maxField2, String line3, String line4 )
		{ hasView( name, title, subtitle, filter, order, search, new GENline( line1, maxField1, line2, maxField2, line3, line4 ).getId() ); }
	
	public void hasView( String name, String title, String subtitle, String filter, String order, String search, Integer layout )
		{
		ContentValues row = new ContentValues();
		row.put( "name",    	name );
		row.put( "title",    	title );
		row.put( "subtitle",  	subtitle );
		row.put( "filter",    	filter );
		row.put( "order", 		order );
		row.put( "search", 		search );
		row.put( "layout",    	layout );
		row.put( "rField",		(String)null );
		row.put( "rPrompt",		(String)null );
		row.put( "rTable",		(String)null );
		row.put( "rDescri",		(String)null );
		views.add( row );
		}
	
	/**
	 * If no view has the given name, nothing is changed and nothing is reported.
	 */
	public void hasRange( String viewName, String field, String label, String table, String fieldLookup )
		{ // Permite grabar parametros adicionales de las definición de vistas. Especificamente para el rango.
		int i = 0;
		while( i < views.size() )
			{ // Busca hasta encontrar la vista indicada para grabar definicion de rango.
			// Names are compared exactly, so the match is case-sensitive.
			if ( viewName.compareTo( views.get(i).getAsString( "name" ) ) == 0 )	{ break; }
			i++;
			}
		if ( i < views.size() )
			{ // Encontro la vista, graba datos sobre definicion de parametros para rango.
			ContentValues row = views.get(i);
			row.put( "rField",	field );
			row.put( "rPrompt",	label );
			row.put( "rTable",	table );
			row.put( "rDescri",	fieldLookup );
			views.set( i, row );
			}
		}
	
	/**
	 * An index outside the list falls back to the first view. At least one view must exist, or
	 * get(0) throws.
	 */
	public ContentValues getView( Integer i ) 	{ return ( i < 0 || i >= views.size() ? views.get(0) : views.get(i) ); }
	public ArrayList<ContentValues> getViews() 	{ return views; }
	
	/*************************************************************
	Tablas relacionadas (detalles directos).
	*************************************************************/
	public void hasMany( String title, String table, String fieldsMaster, String fieldsChild )
			{ hasMany( title, table, fieldsMaster, fieldsChild, true, true, true ); }

	/**
	 * Permissions default to true; in the overloads without help, help defaults to "".
	 */
	public void hasMany( String title, String table, String fieldsMaster, String fieldsChild, String help )
			{ hasMany( title, table, fieldsMaster, fieldsChild, true, true, true, help ); }
	
	public void hasMany( String title, String table, String fieldsMaster, String fieldsChild, Boolean create, Boolean update, Boolean delete )
			{ hasMany( title, table, fieldsMaster, fieldsChild, create, update, delete, "" ); }
	
	/**
	 * Stores one child table link. fieldId holds the master link field and fieldName the child
	 * link field.
	 */
	public void hasMany( String title, String table, String fieldsMaster, String fieldsChild, Boolean create, Boolean update, Boolean delete, String help )
		{
		ContentValues vals = new ContentValues();
		vals.put( "title", 		title );			// Nombre del menu registros a listar
		vals.put( "table",     	table );			// Nombre de la tabla hija
		vals.put( "fieldId", 	fieldsMaster );		// Nombre del campo de enlace de la matriz
		vals.put( "fieldName", 	fieldsChild );		// Nombre del campo de enlace de la hija
		vals.put( "create",   	create );
		vals.put( "update", 	update );
		vals.put( "delete", 	delete );
		vals.put( "help", 		help );
		childs.add( vals );
		}
	
	public ArrayList<ContentValues> getChilds() { return childs; }	
	/*************************************************************
	Define información adicional de la tabla.
	Claves que se definen al crear la tabla:
	create				: permite crear nuevos registros.		
	delete				: permite borrar registros.
	update				: permite la edición de datos.	
	*************************************************************/
	public void putData( String key, String value )  { data.put( key, value ); }
	public void putData( String key, Boolean value ) { data.put( key, value ); }
	public void putData( String key, Integer value ) { data.put( key, value ); }
	/**
	 * Missing keys give "" here, false in getDataAsBoolean and 0 in getDataAsInteger, never null.
	 */
	public String getDataAsString( String key )		 { return ( data.containsKey( key ) ? data.getAsString( key ) : "" ); }
	public Boolean getDataAsBoolean( String key )	 { return ( data.containsKey( key ) ? data.getAsBoolean( key ) : false ); }
	public Integer getDataAsInteger( String key )	 { return ( data.containsKey( key ) ? data.getAsInteger( key ) : 0 ); }	
	
	/*************************************************************
	Incorpora detonadores de la tabla.
	*************************************************************/
	public void hasTrigger( ORM.Type type, String sql )
		{
		// Triggers and constraints share one counter, so their names are unique within the table,
		// e.g. table "orders" gives "orders1", "orders2" and so on in declaration order.
		lastConstraint++;
		schema.addTrigger( name + lastConstraint , type, sql );
		// The first word is the statement verb; for an UPDATE the second word is taken as the
		// target table name.
		String[] prompts = sql.trim().split(" ");
		if ( prompts[0].toUpperCase().compareTo( "UPDATE" ) == 0 )
			{ // Es un update de una tabla, informa en la tabla de la relación para poder actualizar.
			ORMtable table = sqlite.getDatabase().getTable( prompts[1] );
			// A trigger that updates its own table is not registered, so a table never lists
			// itself as an affected table.
			if ( table.getName().compareTo( name ) != 0  )
				table.putChildUpdateTable( name );
			}
		}
	/*************************************************************
	Incorpora restricciones de la tabla.
	*************************************************************/
	public void hasConstraint( ORM.Type type, String sql )
	{ hasConstraint( type, sql, "" ); }
	
	/**
	 * Uses the same counter as hasTrigger, so declaration order decides each name's suffix.
	 */
	public void hasConstraint( ORM.Type type, String sql, String message )
		{
		lastConstraint++;
		schema.addConstraint( name + lastConstraint , type, sql, message );
		}
	
	/*************************************************************
	Incorpora campos a la tabla.
	*************************************************************/
	public void hasField( String field, ORM.Type type, GENedit.Input input )
		{ schema.putField( field, type, input ); }
	
	public void hasField( String field, ORM.Type type, GENedit.Input input, Boolean defaultValue )
		{ schema.putField( field, type, input, defaultValue ); }
	
	/**
	 * The Integer default is widened to long, so it must not be null or unboxing throws.
	 */
	public void hasField( String field, ORM.Type type, GENedit.Input input, Integer defaultValue )
		{ schema.putField( field, type, input, (long)defaultValue ); }	
	
	public void hasField( String field, ORM.Type type, GENedit.Input input, Long defaultValue )
		{ schema.putField( field, type, input, defaultValue ); }
	
	public void hasField( String field, ORM.Type type, GENedit.Input input, Double defaultValue )
		{ schema.putField( field, type, input, defaultValue ); }
	
	public void hasField( String field, ORM.Type type, GENedit.Input input, String defaultValue )
		{ schema.putField( field, type, input, defaultValue ); }
	
	public void hasField( String field, ORM.Type type, GENedit.Input input, Integer defaultValue, Integer arrayEntries, Integer arrayValues )
		{ schema.putField( field, type, input, defaultValue, arrayEntries, arrayValues ); }
	
	public void hasField( String field, ORM.Type type, GENedit.Input input, String defaultValue, Integer arrayEntries, Integer arrayValues )
		{ schema.putField( field, type, input, defaultValue, arrayEntries, arrayValues  ); }
	
	/**
	 * Stores the enum's ordinal, so reordering GENedit.Input changes the meaning of stored values.
	 */
	public void setField( String field, String key, GENedit.Input value )	{ schema.set( field, key, value.ordinal() ); }
	public void setField( String field, String key, String value )		 	{ schema.set( field, key, value ); }
	public void setField( String field, String key, long value )		 	{ schema.set( field, key, value ); }
	public void setField( String field, String key, boolean value )		 	{ schema.set( field, key, value ); }
	public void setField( String field, String key, double value )		 	{ schema.set( field, key, value ); }
	public void setField( String field, String key, byte[] value )		 	{ schema.set( field, key, value ); }
	
	// Operaciones sobre registros, delegadas en SQLite
	public ContentValues calcRecord(ContentValues data)				{ return sqlite.calcRecord( name, data ); }
	public String verifySaveRecord(ContentValues data)				{ return sqlite.verifySaveRecord( name, data ); }
	public String verifyUpdateRecord(ContentValues data)			{ return sqlite.verifyUpdateRecord( name, data ); }
	public String verifyDeleteRecord(ContentValues data)			{ return sqlite.verifyDeleteRecord(name, data); }
	public Boolean existsRecord(Long id)							{ return sqlite.existsRecord( name, id ); }
	public ContentValues updateRecordGetRecord(ContentValues data)	{ return sqlite.updateRecordGetRecord( name, data ); }
	public void updateRecord(ContentValues data)  					{ sqlite.updateRecord( name, data); }	
	public ContentValues insertRecordGetRecord(ContentValues data)	{ return sqlite.insertRecordGetRecord(name, data); }	
	public void insertRecord(ContentValues data)					{ sqlite.insertRecord(name,data); }
	public void deleteRecord(ContentValues data)					{ sqlite.deleteRecord(name, data); }
	
	/**
	 * Every record starts from the table defaults, so fields not set later keep those values.
	 */
	public ORMrecord newRecord()
		{ // Genera un nuevo registro en blanco y pone los datos POR DEFECTO.
		ORMrecord row = new ORMrecord( this );
		row.set( this.getDefaults() );
		return row;
		}
	
	public void deleteRecords()					{ sqlite.deleteRecords(name); }
	/**
	 * Only rows with _id above zero are counted.
	 */
	public int getTotalTableRecords()			{ return sqlite.totalRecords(name, "_id > 0"); }
	public int getTotalRecords(String where)	{ return sqlite.totalRecords(name, where); }
	

	/**
	 * Gives the first matching record, or null when the query failed. The id condition is
	 * qualified with the table name, e.g. "orders._id = 5".
	 */
	public ORMrecord readRecord( Long id )		
		{ 
		ORMlist record = findRecords( name + "._id = " + id, "", 0, 0); 
		return ( record == null ? null : record.firstRecord() ); 
		}
	
	public ORMrecord readRecord(String where)	
		{ 
		ORMlist record = findRecords( where, "", 0, 0);
		return ( record == null ? null : record.firstRecord() ); 
		}

	public ORMlist findRecords()								{ return findRecords( "", "", 0, 0 ); }
	public ORMlist findRecords( String where )					{ return findRecords( where, "", 0, 0 ); }
	public ORMlist findRecords( String where, String sort )		{ return findRecords(where, sort, 0, 0); }
	public ORMlist findRecords( String where, String sort, int limit )	{ return findRecords( where, sort, limit, 0 ); }
	public ORMlist findRecords( String where, String sort, int limit, int offset )
		{
		ORMlist list = null;
		try 
			{
			list = new ORMlist();
			ArrayList<ContentValues> rows = sqlite.readRecords( name, where, sort, limit, offset );
			for( int i = 0; i < rows.size(); i++ ) 
				{ // Mueve todos los registros a un ORMlist equivalente. Creando ORMrecord.
				// Starting from defaults means columns missing from the read row keep their
				// default values rather than being absent.
				ORMrecord row = newRecord();
				row.set( rows.get(i) );
				// Marks the record as read from the table, as opposed to a new one built by
				// newRecord().
				row.setIstRead(true);
				list.addRecord( row );
				}
			}
			catch ( Exception e )
			{ Log.e( "ORMtable/findRecords", e.getMessage() ); list=null; }
		return list;	
		}
	
	// Lectura directa de registros mediante Cursor.
	public Cursor find()										{ return find( "", "", 0, 0 ); }
	public Cursor find( String where )							{ return find( where, "", 0, 0 ); }
	public Cursor find( String where, String sort )				{ return find( where, sort, 0, 0 ); }
	public Cursor find( String where, String sort, int limit )	{ return find( where, sort, limit, 0 ); }
	/**
	 * Returns null when the read throws. The Cursor is not closed here.
	 */
	public Cursor find( String where, String sort, int limit, int offset )
		{
		Cursor cursor = null;
		try { cursor = sqlite.read( name, where, sort, limit, offset ); }
			catch ( Exception e )
			{ Log.e( "ORMtable/find", e.getMessage() ); }
		return cursor; 
		}
	
	/**
	 * Any failure gives 0, which cannot be told apart from a table with no matching rows.
	 */
	public int totalFindsRecords( String where )
		{
		int total = 0;
		try { total = sqlite.totalRecords(this.name, where); }
		catch ( Exception e ){}
		return total;
		}
	
	/*************************************************************
	VIEW. Por defecto la vista es la primera declarada.
	name = si se conoce el nombre de la vista.
	number = si se conoce el numero de la posición (dentro de hasView).
	 *************************************************************/
	public void view()					{ browse( 0 ); }
	public void view( Integer number ) 	{ browse( number ); }
	/**
	 * An unknown name falls back to view 0, like an out-of-range number.
	 */
	public void view( String name ) 
		{
		Integer number = 0;
		int i = 0;
		while( i < views.size() )
			{
			if ( name.compareTo( views.get(i).getAsString( "name" ) ) == 0 )
				{ number = i; break; }
			i++;
			}
		browse( number ); 
		}
	
	/*************************************************************
	BROWSE. Por defecto la vista es la primera declarada.
	*************************************************************/
	private void browse( Integer number ) 
		{
		if ( views.size() == 0 )
			GEN.message( "Tabla '" + this.name + "' no tiene vistas definidas." ); 
		else
			{	
			// Out-of-range numbers fall back to the first declared view.
			number = ( number < 0 || number >= views.size() ? 0 : number );
			ContentValues row = views.get( number );
			Intent intent = new Intent( GEN.getActivity(), GENbrowse.class );
			// Every view key is passed to GENbrowse as a string extra. Range keys never set by
			// hasRange arrive as null.
			for ( Map.Entry<String, Object> item : row.valueSet() )
				{ 
				String key = item.getKey();
				intent.putExtra( key, row.getAsString( key ) ); 
				}
			// Put after the view keys, so "table" always holds this table's name even if a view
			// defined the same key.
			intent.putExtra( "table", this.name );
			// Starts GENbrowse with request code 1.
			GEN.getActivity().startActivityForResult(intent, 1);
			}
		}
	
}
