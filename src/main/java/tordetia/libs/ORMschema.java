package tordetia.libs;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Esquema de la base de datos y todas sus implicaciones.
 */
@SuppressLint("DefaultLocale")
public class ORMschema implements Cloneable {

	/** Participantes de la estructura, indice el nombre y los atributos se almacenan en el propio ContentValues */
	private LinkedHashMap<String, ContentValues> fields = new LinkedHashMap<>();

	/** Atributos del ultimo elemento tratado */
	private ContentValues attribs = new ContentValues();

	/** Copiador de la estructura */
	public Object clone() {

		ORMschema obj = null;
		try {
			// super.clone() copies the references only, so the fields map and the last-touched
			// attributes would still be shared with the source until they are replaced below.
			obj = (ORMschema) super.clone();
		} catch(CloneNotSupportedException e) {
			Log.e("ORMschema/clone", "No se puede duplicar");
		}

		/* la lista clave valor necesita ser reconstruida */
		obj.fields = new LinkedHashMap<>();

		/* hay que duplicar todos los elementos */
		for (Map.Entry<String, ContentValues> entry : fields.entrySet()){
			String key = new String(entry.getKey());
			// Each ContentValues is copied into a new instance, so a set() on the clone does not
			// change the attributes held by the source schema.
			ContentValues value = new ContentValues(entry.getValue());
			obj.fields.put(key, value);
		}

		/* el ultimo se reinicia vacio */
		obj.attribs = new ContentValues();

		// The clone keeps the insertion order of the source, so the fields come out in the same
		// order as in the original schema.
		return obj;

	}

	/** Crea un nuevo esquema.
	 * Crea el campo _id por defecto.
	 * Todos los caracteres son validos aunque es recomentable empezar por una letra y el resto solo letras y numeros.
	 */
	ORMschema() {
		// Every schema starts with _id as its first entry, and LinkedHashMap keeps that order. The
		// set() calls that follow only work because putField has already created the primary, auto
		// and default keys.
		putField("_id", ORM.Type.INTEGER,  GENedit.Input.HIDE);
			set("_id", "primary", true);
			set("_id", "auto", true);
			set("_id", "default", "NULL");
	}

	/** Nominas de campos.
	 * @return devuelve todos los campos con sus atributos.
	 */
	public LinkedHashMap<String, ContentValues> getFields() { return fields;}

	/** Acceso a los datos de un campo
	 * @param name nombre del campo
	 * @return los datos configurados del campo
	 */
	public ContentValues getField(String name) {
		// Returns null when the name is not present in the schema.
		return fields.get(name);
	}

	/** Extraer el conjunto de nombres.
	 * @return devuelve el conjunto de nombres.
	 */
	public Set<String> getFieldNames() {
		// The key set is a live view of the map, in insertion order.
		return fields.keySet();
	}

	/** Total de campos.
	 * @return devuelve el total de campos configurados
	 */
	public int totalFields() {
		return fields.size();
	}

	/** Crea un trigger */
	public void addTrigger(String name, ORM.Type type, String detail) {

		// Trigger no pueden repetir, tampoco el de la clave primaria

		if(fields.containsKey(name)) {
			// Triggers, constraints and fields share one name space, so a trigger cannot take the
			// name of an existing field or constraint. On a duplicate the call does nothing beyond
			// logging.
			Log.e("ORMschema/addConstraint", "El nombre ya existe: " + name);
			return;
		}

		// valores por defecto
		attribs = new ContentValues();

		// These three flags tell fields, constraints and triggers apart, since all of them are
		// stored in the same map.
		attribs.put("field", false);
		attribs.put("constraint", false);
		attribs.put("trigger", true);
		attribs.put("name", name);
		attribs.put("type", type.toString());
		attribs.put("detail", detail);

		// Only the before and after insert, update and delete types are accepted. Any other type
		// is logged and the entry is not stored.
		switch (type) {
			case BEFOREINSERT:
			case BEFOREUPDATE:
			case BEFOREDELETE:
			case AFTERINSERT:
			case AFTERUPDATE:
			case AFTERDELETE:
				break;
			default:
				Log.e("ORMschema/addTrigger", "Tipo '" + type + "' no previsto en el elemento '" + name + "'");
				return;
		}

		// incorpora el campo a la estructura
		fields.put(name, attribs);

	}

	/** Crea una restriccion para un campo */
	public void addConstraint(String name, ORM.Type type, String detail, String message) {

		// Constraint no pueden repetir, tampoco el de la clave primaria

		if(fields.containsKey(name)) {
			Log.e("ORMschema/addConstraint", "El nombre ya existe: " + name);
			return;
		}

		// valores por defecto
		attribs = new ContentValues();

		attribs.put("field", false);
		attribs.put("constraint", true);
		attribs.put("trigger", false);
		attribs.put("name", name);
		attribs.put("type", type.toString());
		attribs.put("detail", detail);
		attribs.put("message", message);

		// Only these constraint types are accepted. Any other type is logged and the entry is not
		// stored.
		switch (type) {
			case UPDATE:
			case DELETE:
			case UNIQUE:
			case INDEX:
			case UINDEX:
			case CHECK:
				break;
			default:
				Log.e("ORMschema/addConstraint", "Tipo '" + type + "' no previsto en el elemento '" + name + "'");
				return;
		}

		// incorpora el campo a la estructura
		fields.put(name, attribs);

	}

	/** Creador de elementos */
	public void putField(String name, ORM.Type type,  GENedit.Input input) {
		// Passing a null default keeps the default that the data type sets in putFieldx.
		putFieldx(name, type, input,  null, null, null);
	}

	/** Creador de elementos con un valor por defecto explicito. */
	public void putField(String name, ORM.Type type, GENedit.Input input, Boolean defaultValue) {
		// A boolean default is stored as the literal "1" for true or "0" for false.
		if(defaultValue) putFieldx(name, type,  input,  "1",  null, null);
					else putFieldx(name, type,  input,  "0",  null, null);
	}

	/** Creador de elementos con un valor por defecto explicito. */
	public void putField(String name, ORM.Type type, GENedit.Input input, Long defaultValue) {
		putFieldx(name, type,  input,  defaultValue.toString(),  null, null);
	}

	/** Creador de elementos con un valor por defecto explicito. */
	public void putField(String name, ORM.Type type, GENedit.Input input, Double defaultValue) {
		putFieldx(name, type, input, defaultValue.toString(),  null, null);
	}

	/** Creador de elementos con un valor por defecto explicito. */
	public void putField(String name, ORM.Type type,GENedit.Input input,String defaultValue) {

		// The comparison ignores case. "null" or "NULL" is kept unquoted as the SQL keyword, and
		// any other text is wrapped in quotes, for example abc becomes 'abc'.
		if(defaultValue.toUpperCase().compareTo("NULL") == 0)
			putFieldx(name, type, input, defaultValue, null, null);
		else
			putFieldx(name, type, input, ("'" + defaultValue + "'"), null, null);

	}

	/** Creador de elementos para los GENselect por Array */
	public void putField(String name, ORM.Type type,  GENedit.Input input, Integer defaultValue, Integer arrayEntries, Integer arrayValues) {
		// The integer is stored quoted, so a default of 3 becomes '3'.
		putFieldx(name, type, input,  ("'" + defaultValue + "'"), arrayEntries, arrayValues);
	}

	/** Creador de elementos para los GENselect por Array */
	public void putField(String name, ORM.Type type, GENedit.Input input, String defaultValue, Integer arrayEntries, Integer arrayValues) {
		putFieldx(name, type, input,  ("'" + defaultValue + "'"), arrayEntries, arrayValues);
	}

	/**  Creador de elementos con valores por defecto según el tipo de datos
	 *
	 *	@param name nombre del campo.
	 *	@param type tipo de datos del campo.
	 *	@param input tipo de controlador de entrada.
	 *	@param defaultValue usa este valor en vez del por defecto.
	 */
	private void putFieldx(String name, ORM.Type type, GENedit.Input input, String defaultValue, Integer arrayEntries, Integer arrayValues) {

		// el nombre es obvio que no debe repetirse

		if(fields.containsKey(name))
			Log.e("ORMschema/putField", "Elemento '" + name + "' ya existe");

		// valores por defecto
		attribs = new ContentValues();

		// Every attribute key is created here with a value, because set() refuses to write a key
		// that does not already exist.
		attribs.put("field", true);
		attribs.put("constraint", false);
		attribs.put("trigger", false);

		// nombre del campo "name"
		attribs.put("name", name);

		// tipo del campo
		attribs.put("type", type.toString());

		// valor por defecto al crear el elemento
		attribs.put("default", "");

		// si el valor es automatico
		attribs.put("auto", false);

		// si el valor es clave principal
		attribs.put("primary", false);

		// si el valor debe ser único
		attribs.put("unique", false);

		// si el valor no puede ser nulo
		attribs.put("notnull", true);

		// no identifica menusculas como diferentes
		attribs.put("notcase", false);

		// Nombre en la tabla referencia
		attribs.put("reference", "");

		// Nombre del campo titulo en la tabla referencia, solo si la key es referencia
		attribs.put("reftitle", "");

		// actualizacion de la referencia a este campo si se modifica la original
		attribs.put("update", "restrict"); // set null, cascade

		// borrado de la referencia si se elimina la original
		attribs.put("delete", "restrict"); // set null, cascade

		// Representacion final del elemento, independiente del nombre
		attribs.put("title",  "" + name.substring(0,1).toUpperCase() + name.substring(1).toLowerCase());

		// Tipo de elemento para entrada de datos
		attribs.put("input", input.ordinal());

		// text de ayuda, en este mismo campo y no en el titulo. Puede ser el hint si no se usa fila
		attribs.put("help", "");

		// cabecera explicativa
		attribs.put("header", "");

		// dedica una fila para la cabecera y otra para la entrada de datos
		attribs.put("line", false);

		// tamaño de entrada de datos, en caracteres, lineas o espacio reservado
		attribs.put("lenght", 0);
		// The key is spelled "lenght". Reads and writes through set and get must use exactly this
		// spelling.
		attribs.put("lines", 0);

		// para campos Real/Double el número máximo de decimales
		attribs.put("decimal", 2);

		// este campo no se muestra con las nubes de IO en espera de lectura
		attribs.put("hideread", false);

		// este campo no se muestra con las nubes de IO sin espera de lectura
		attribs.put("hidenoread", false);

		// este campo no se muestra cuando se inicia el usuario para crear un registro nuevo
		attribs.put("hidenew", false);

		// este campo no se muestra cuando se esta modificando un registro no nuevo
		attribs.put("hidenonew", false);

		// Array de valores para controladores Select del tipo Spinner desde un array
		attribs.put("entries", arrayEntries);
		// entries and values stay null unless one of the array overloads is used.
		attribs.put("values", arrayValues);

		// Este campo se calcula
		attribs.put("calc", "");
		// calc and extra are stored as text and are empty by default.
		attribs.put("extra", "");

		// Actualiza el valor de este campo al editar otro
		attribs.put("recalc", false);

		// Clausulas
		attribs.put("onclear", "");
		// All of the clause attributes start empty. Setting any of the clear, null or hide clauses
		// marks the field for recalc.
		attribs.put("offclear", "");
		attribs.put("onnull", "");
		attribs.put("offnull", "");
		attribs.put("onhide", "");
		attribs.put("offhide", "");
		attribs.put("oncopy", "");
		attribs.put("offcopy", "");

		// campo de solo lectura si se edita un registro no nuevo
		attribs.put("noupdate", false);

		// el campo esta oculto siempre
		attribs.put("hide", false);

		// el campo esta deshabilitado siempre
		attribs.put("disable", false);

		// este campo se copia con valor del anterior
		attribs.put("copy", "");

		// contenido encriptado
		attribs.put("encrypt", false);

		// These are the type defaults. An explicit defaultValue passed by the caller replaces them
		// after this switch.
		switch (type) {
		case STRING:
			attribs.put("default", "''");
			attribs.put("notcase", true);
			break;
		case INTEGER:
			attribs.put("default", "0");
			break;
		case DECIMAL:
			attribs.put("default", "0");
			break;
		case BOOLEAN:
			attribs.put("default", "0");
			break;
		case DATE:
			attribs.put("default", "DATE('NOW')");
			break;
		case TIME:
			attribs.put("default", "TIME('NOW')");
			break;
		case DATETIME:
			attribs.put("default", "DATETIME('NOW')");
			break;
		case BLOB:
			attribs.put("default", "NULL");
			break;
		default:
			// An unknown type returns here before fields.put, so the element is not added to the
			// schema.
			Log.e("ORMschema/putField", "Tipo '" + type + "' no previsto en el elemento '" + name + "'");
			return;
		}

		// Sustituccion de valor por defecto
		if(defaultValue != null)
			attribs.put("default", defaultValue);

		// incorpora el campo a la estructura
		fields.put(name, attribs);

	}

	/**
	 * Pregunta por un elemento del esquema
	 * @param name nombre del elemento
	 * @return true si existe y false si no
	 */
	public boolean contains(String name) {
		// This covers fields, constraints and triggers alike, because all of them are stored in
		// the same map.
		return fields.containsKey(name);
	}

	/**
	 * Implanta un dato en el estanterio, cualquiera ~
	 */
	public void set(String name, String key, String value) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			// Only keys already created by putField, addConstraint or addTrigger can be written.
			// The name must already be in the schema, because attribs is read from
			// fields.get(name).
			Log.e("ORMschema/set", "Clave no existe: " + key);
			return;
		}

		// si todo va bien, cambia el valor
		attribs.put(key, value);

		// Vuelve a depositar modificado el contenido
		fields.put(name, attribs);

		// algunas modificaciones hace que el grupo se recalc
		if(key.compareTo("reference")==0)
			set(name, "recalc", true);

		// Changing reference or any of the on and off clear, null or hide clauses also sets recalc
		// to true, through the boolean overload.
		if(key.compareTo("onclear")==0)
			set(name, "recalc", true);

		if(key.compareTo("offclear")==0)
			set(name, "recalc", true);

		if(key.compareTo("onnull")==0)
			set(name, "recalc", true);

		if(key.compareTo("offnull")==0)
			set(name, "recalc", true);

		if(key.compareTo("onhide")==0)
			set(name, "recalc", true);

		if(key.compareTo("offhide")==0)
			set(name, "recalc", true);

	}

	/**
	 * Implanta un dato en el estanterio, cualquiera ~
	 */
	public void set(String name, String key, long value) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			Log.e("ORMschema/set", "Clave no existe: " + key);
			return;
		}

		// si todo va bien, cambia el valor
		attribs.put(key, value);

		// Vuelve a depositar modificado el contenido
		fields.put(name, attribs);

	}

	/**
	 * Implanta un dato en el estanterio, cualquiera ~
	 */
	public void set(String name, String key, boolean value) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			Log.e("ORMschema/set", "Clave no existe: " + key);
			return;
		}

		// si todo va bien, cambia el valor
		attribs.put(key, value);

		// Vuelve a depositar modificado el contenido
		fields.put(name, attribs);

	}

	/**
	 * Implanta un dato en el estanterio, cualquiera ~
	 */
	public void set(String name, String key, double value) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			Log.e("ORMschema/set", "Clave no existe: " + key);
			return;
		}

		// si todo va bien, cambia el valor
		attribs.put(key, value);

		// Vuelve a depositar modificado el contenido
		fields.put(name, attribs);

	}

	/**
	 * Implanta un dato en el estanterio, cualquiera ~
	 */
	public void set(String name, String key, byte[] value) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			Log.e("ORMschema/set", "Clave no existe: " + key);
			return;
		}

		// si todo va bien, cambia el valor
		attribs.put(key, value);

		// Vuelve a depositar modificado el contenido
		fields.put(name, attribs);

	}

	/**
	 * Extrac un dato en el estanterio, cualquiera ~
	 * @param name nombre del campo
	 * @param key clave del atributo
	 * @return regrese el atributo extraido
	 */
	public String getAsString(String name, String key) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			// A missing key is only logged. The value is read anyway, and for keys that are absent
			// getAsString returns null.
			Log.e("ORMschema/get", "Clave no existe: " + key);
		}

		// devuelve el contenido
		return attribs.getAsString(key);

	}

	/**
	 * Extrac un dato en el estanterio, cualquiera ~
	 * @param name nombre del campo
	 * @param key clave del atributo
	 * @return regrese el atributo extraido
	 */
	public long getAsLong(String name, String key) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			// The result is unboxed to a primitive long, so the key must exist and must hold a
			// value that converts to a number.
			Log.e("ORMschema/get", "Clave no existe: " + key);
		}

		// devuelve el contenido
		return attribs.getAsLong(key);

	}

	/**
	 * Extrac un dato en el estanterio, cualquiera ~
	 * @param name nombre del campo
	 * @param key clave del atributo
	 * @return regrese el atributo extraido
	 */
	public boolean getAsBoolean(String name, String key) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			Log.e("ORMschema/get", "Clave no existe: " + key);
		}

		// devuelve el contenido
		return attribs.getAsBoolean(key);

	}

	/**
	 * Extrac un dato en el estanterio, cualquiera ~
	 * @param name nombre del campo
	 * @param key clave del atributo
	 * @return regrese el atributo extraido
	 */
	public double getAsDouble(String name, String key) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			Log.e("ORMschema/get", "Clave no existe: " + key);
		}

		// devuelve el contenido
		return attribs.getAsDouble(key);

	}

	/**
	 * Extrac un dato en el estanterio, cualquiera ~
	 * @param name nombre del campo
	 * @param key clave del atributo
	 * @return regrese el atributo extraido
	 */
	public byte[] getAsByteArray(String name, String key) {

		// Repara el ContentValues del campo a tratar
		attribs = fields.get(name);

		// Si no existe el parametro, lo notifica
		if(!attribs.containsKey(key)) {
			Log.e("ORMschema/get", "Clave no existe: " + key);
		}

		// devuelve el contenido
		return attribs.getAsByteArray(key);

	}

}
