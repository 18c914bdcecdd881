/*
 * Holds one row of an ORMtable as a ContentValues map and tracks whether it was read from storage
 * (isRead) and whether it changed since then (isModified). Save and delete calls check these
 * flags, ask the table to verify the row, and then pass the values to the table's insert, update
 * or delete methods. recalcView applies the schema's BOOLEAN-driven clear, null, hide and copy
 * rules, and recalc then hands the result to the table's calcRecord. createInput builds form rows
 * in a TableLayout and returns a field-to-control-id map. saveInput, loadInput and selectInput
 * take that map to move values into and out of the controls, or to open a selection browser. The
 * createHelp methods build help text from the table, field and child descriptions.
 */
package tordetia.libs;

import android.content.ContentValues;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TableLayout;

import tordetia.libs.ORM.Type;

import com.rallalia.R;

import java.util.ArrayList;
import java.util.Map;

public class ORMrecord {

	private ORMtable table;
	private ContentValues values;
	private boolean isRead;
	private boolean isModified;

	/**
	 * Taken from the table once in the constructor; every field lookup, set filter and form loop
	 * in this class reads it.
	 */
	private ORMschema schema;
	/**
	 * Fields added through lockField; createInput forces them read-only. init empties the list.
	 */
	private ArrayList<String> lockFields;
	/**
	 * Rebuilt from scratch on each recalcView call from the onhide/offhide rules; createInput
	 * skips any field listed here.
	 */
	private ArrayList<String> hideFields;
	private Boolean helpTitle;

	ORMrecord(ORMtable table) {
		this.table = table;
		schema = table.getSchema();
		init();
	}

	/**
	 * Resets the record to an empty, unread, unmodified state and clears locks and hidden fields;
	 * deleteRecord also calls it after a successful delete.
	 */
	public void init() {
		values = new ContentValues();
		isRead = false;
		isModified = false;
		lockFields = new ArrayList<String>();
		hideFields = new ArrayList<String>();
	}

	public ORMtable getTable() {
		return table;
	}

	public ContentValues getValues() {
		return values;
	}

	public boolean isRead() {
		return isRead;
	}

	public boolean isModified() {
		return isModified;
	}

	/**
	 * Lets callers mark the values as loaded from storage, so the next save updates instead of
	 * inserting.
	 */
	public void setIstRead(boolean value) {
		isRead = value;
	}

	/**
	 * Inserts the current values whatever the flags say, with no verification; returns the
	 * exception message on failure, or null on success.
	 */
	public String insertRecord() {
		String error = null;
		try {
			table.insertRecord(values);
			this.isRead = false;
			this.isModified = false;
		} catch (Exception e) {
			error = e.getMessage();
		}
		return error;
	}

	public ContentValues calcRecord() {
		return table.calcRecord(values);
	}

	public String verifySaveRecord() {
		return table.verifySaveRecord(values);
	}

	public String verifyUpdateRecord() {
		return table.verifyUpdateRecord(values);
	}

	public String verifyDeleteRecord() {
		return table.verifyDeleteRecord(values);
	}

	/**
	 * Does nothing and returns null when the record is unmodified. Otherwise it verifies first,
	 * and a non-null verification message is returned without touching storage. The values are
	 * then replaced by the row the table returns, so generated columns such as _id become visible
	 * here.
	 */
	public String saveRecordGetRecord() {
		String error = null;
		if (isModified == true) {
			error = verifySaveRecord();
			if (error == null) {
				if (isRead == true) {
					try {
						values = table.updateRecordGetRecord(values);
						isModified = false;
					} catch (Exception e) {
						error = e.getMessage();
					}
				} else {
					try {
						values = table.insertRecordGetRecord(values);
						isRead = true;
						isModified = false;
					} catch (Exception e) {
						error = e.getMessage();
					}
				}
			}
		}
		return error;
	}

	/**
	 * Same flow as saveRecordGetRecord, but the local values are kept as they are. An exception
	 * whose message is null is reported with a fixed error code, so the caller never gets null for
	 * a failed save.
	 */
	public String saveRecord() {
		String error = null;
		if (isModified == true) {
			error = verifySaveRecord();
			if (error == null) {
				if (isRead == true) {
					try {
						table.updateRecord(values);
						isModified = false;
					} catch (Exception e) {
						error = e.getMessage();
						if (error == null) {
							error = "Error1";
						}
					}
				} else {
					try {
						table.insertRecord(values);
						isRead = false;
						isModified = false;
					} catch (Exception e) {
						error = e.getMessage();
						if (error == null) {
							error = "Error2";
						}
					}
				}
			}
		}
		return error;
	}

	/**
	 * Like saveRecord but skips verification and swallows exceptions. After a failure isModified
	 * stays true, so a later call tries again.
	 */
	public void save() {
		if (isModified == true) {
			if (isRead == true) {
				try {
					table.updateRecord(values);
					isModified = false;
				} catch (Exception e) {
				}
			} else {
				try {
					table.insertRecord(values);
					isRead = false;
					isModified = false;
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Only records read from storage can be deleted; for anything else it returns null without
	 * acting. A successful delete calls init, leaving this object empty and unread.
	 */
	public String deleteRecord() {
		String error = null;
		if (this.isRead == true) {
			error = verifyDeleteRecord();
			if (error == null) {
				try {
					table.deleteRecord(values);
					init();
				} catch (Exception e) {
					error = e.getMessage();
				}
			}
		}
		return error;
	}

	// *************************************************************
	// Recalcular campos
	// *************************************************************
	public boolean recalc() {
		// recalcView runs first so that its cleared, nulled and copied values are in place before
		// the table's calcRecord derives the final values. The return value tells the caller
		// whether the hidden-field set or the copied values call for a form rebuild.
		Boolean refresh;
		refresh = recalcView();
		values = calcRecord();
		return refresh;
	}

	/**
	 * Looks at each BOOLEAN field in the schema and reads the current value, where null counts as
	 * false. It then picks the on* or off* attribute for each of four rule kinds: clear, null,
	 * hide and copy. Each attribute is a comma-separated field list, and an empty string means no
	 * rule. Targets go through set, so any clear, null or copy marks the record modified.
	 */
	public boolean recalcView() {
		Boolean refresh;
		String fieldList;
		String clearFields[];
		String newField;
		String checkField;
		String type;
		ContentValues attribs;
		int i;

		refresh = false;
		hideFields.clear();
		// Tratar campos AUTOCLEAR & AUTOHIDE
		for (String fieldName : schema.getFieldNames()) {
			checkField = fieldName;
			attribs = schema.getField(checkField);
			// Only BOOLEAN fields carry these rules; fields of other types are skipped.
			if (attribs.getAsString("type").compareTo(Type.BOOLEAN.name()) == 0) {
				// Comprobar campo a CLR
				if (Boolean.TRUE.equals(values.getAsBoolean(checkField))) {
					fieldList = attribs.getAsString("onclear");
				} else {// false
					fieldList = attribs.getAsString("offclear");
				}
				// A non-empty list sorts after "", so this comparison is true exactly when rules
				// are present.
				if (fieldList.compareTo("") > 0) {
					clearFields = fieldList.split(",");
					for (i = 0; i < clearFields.length; i++) {
						newField = clearFields[i].trim();
						type = schema.getField(newField).getAsString("type");
						// Resets to each type's empty value; for example, an INTEGER target
						// becomes 0 and a STRING, DATE, TIME or DATETIME target becomes "". BLOB
						// targets are left untouched.
						switch (Type.valueOf(type)) {
						case STRING:
						case DATE:
						case TIME:
						case DATETIME:
							set(newField, "");
							break;
						case INTEGER:
							set(newField, 0L);
							break;
						case DECIMAL:
							set(newField, 0D);
							break;
						case BOOLEAN:
							set(newField, false);
							break;
						}
					}
				}
				// Comprobar campo a NULL
				if (Boolean.TRUE.equals(values.getAsBoolean(checkField))) {
					fieldList = attribs.getAsString("onnull");
				} else {// false
					fieldList = attribs.getAsString("offnull");
				}
				if (fieldList.compareTo("") > 0) {
					clearFields = fieldList.split(",");
					for (i = 0; i < clearFields.length; i++) {
						newField = clearFields[i].trim();
						type = schema.getField(newField).getAsString("type");
						// Same targets as the clear rule, but stores a typed null instead of a
						// zero value; the cast selects the matching set overload.
						switch (Type.valueOf(type)) {
						case STRING:
						case DATE:
						case TIME:
						case DATETIME:
							set(newField, (String) null);
							break;
						case INTEGER:
							set(newField, (Long) null);
							break;
						case DECIMAL:
							set(newField, (Double) null);
							break;
						case BOOLEAN:
							set(newField, (Boolean) null);
							break;
						}
					}
				}
				// Comprobar campo a HIDE
				if (Boolean.TRUE.equals(values.getAsBoolean(checkField))) {
					fieldList = attribs.getAsString("onhide");
				} else {// false
					fieldList = attribs.getAsString("offhide");
				}
				// A non-empty hide list always asks for a refresh, even if the same fields were
				// hidden last time.
				if (fieldList.compareTo("") > 0) {
					clearFields = fieldList.split(",");
					for (i = 0; i < clearFields.length; i++) {
						newField = clearFields[i].trim();
						hideFields.add(newField);
					}
					refresh = true;
				}
				// Comprobar campo a COPY
				if (Boolean.TRUE.equals(values.getAsBoolean(checkField))) {
					fieldList = attribs.getAsString("oncopy");
				} else {// false
					fieldList = attribs.getAsString("offcopy");
				}
				if (fieldList.compareTo("") > 0) {
					clearFields = fieldList.split(",");
					// The list is read as pairs. In each pair the first name is passed to
					// copyField as the source and the second as the target. For example, "a,b,c,d"
					// copies a into b and c into d, so the list must hold an even number of names.
					for (i = 0; i < clearFields.length; i = i + 2) {
						newField = clearFields[i].trim();
						String oldField = clearFields[i + 1].trim();
						copyField(newField, oldField);
					}
					refresh = true;
				}
			}
		}
		return refresh;
	}

	// ************************************
	// Acceso a campos
	// ************************************
	public Long getId() {
		Long result = null;
		if (values.containsKey("_id")) {
			result = values.getAsLong("_id");
		}
		if (result == null) {
			result = 0L;
		}
		return result;
	}

	/**
	 * Falls back to the table defaults only when the key is absent; a key present with a null
	 * value returns null.
	 */
	public String getAsString(String key) {
		String result;
		if (values.containsKey(key)) {
			result = values.getAsString(key);
		} else {
			result = table.getDefaults().getAsString(key);
		}
		return result;
	}

	/**
	 * Conversion errors are swallowed, and the result is then null.
	 */
	public Long getAsLong(String key) {
		Long result = null;
		try {
			if (values.containsKey(key)) {
				result = values.getAsLong(key);
			} else {
				result = table.getDefaults().getAsLong(key);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public Integer getAsInteger(String key) {
		Integer result = null;
		try {
			if (values.containsKey(key)) {
				result = values.getAsInteger(key);
			} else {
				result = table.getDefaults().getAsInteger(key);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Unlike getAsLong, this does not catch conversion failures and unboxes into a primitive.
	 */
	public double getAsDouble(String key) {
		double result;
		if (values.containsKey(key)) {
			result = values.getAsDouble(key);
		} else {
			result = table.getDefaults().getAsDouble(key);
		}
		return result;
	}

	public boolean getAsBoolean(String key) {
		boolean result;
		if (values.containsKey(key)) {
			result = values.getAsBoolean(key);
		} else {
			result = table.getDefaults().getAsBoolean(key);
		}
		return result;
	}

	/**
	 * Has no fallback to table defaults; a missing key returns null.
	 */
	public byte[] getAsByteArray(String key) {
		byte[] result = null;
		if (values.containsKey(key)) {
			result = values.getAsByteArray(key);
		}
		return result;
	}

	/**
	 * Replaces the whole value map with a copy of the given entries and marks the record modified,
	 * but leaves isRead as it was.
	 */
	public void set(ContentValues newValues) {
		values = new ContentValues();
		values.putAll(newValues);
		isModified = true;
	}

	/**
	 * Marks the record modified even when the key is not in the schema and the value is dropped.
	 * The same holds for every typed overload below.
	 */
	public void set(String key, String value) {
		isModified = true;
		if (schema.contains(key) == true) {
			values.put(key, value);
		}
	}

	public void set(String key, Long value) {
		isModified = true;
		if (schema.contains(key) == true) {
			values.put(key, value);
		}
	}

	public void set(String key, Double value) {
		isModified = true;
		if (schema.contains(key) == true) {
			values.put(key, value);
		}
	}

	public void set(String key, Boolean value) {
		isModified = true;
		if (schema.contains(key) == true) {
			values.put(key, value);
		}
	}

	public void set(String key, byte[] value) {
		isModified = true;
		if (schema.contains(key) == true) {
			values.put(key, value);
		}
	}

	/**
	 * The source field's schema type picks the getter and the set overload, so the target receives
	 * the value in the source's type.
	 */
	public void copyField(String fromField, String toField) {
		String type;
		// Obtener tipo de datos del campo
		type = schema.getField(fromField).getAsString("type");
		switch (Type.valueOf(type)) {
		case STRING:
		case DATE:
		case TIME:
		case DATETIME:
			set(toField, values.getAsString(fromField));
			break;
		case INTEGER:
			set(toField, values.getAsLong(fromField));
			break;
		case DECIMAL:
			set(toField, values.getAsDouble(fromField));
			break;
		case BOOLEAN:
			set(toField, values.getAsBoolean(fromField));
			break;
		case BLOB:
			set(toField, values.getAsByteArray(fromField));
			break;
		default:
			Log.e("ORMrecord/loadInput", "Tipo de campo '" + type
					+ "' no reconocido");
		}
	}

	// **********************************************************
	// Funciones de creacion y manipulacion de CTL de input
	// **********************************************************
	public void lockField(String fieldName) {
		lockFields.add(fieldName);
	}

	// ***************************************************
	// Nombre: createInput
	// Objetivo: Crear CTL de read/input/update
	// Entrada: -Modo edicion
	// Salida: -Tabla de CTL creados
	// ***************************************************
	public ContentValues createInput(TableLayout tabla,
			View.OnClickListener funClick,
			View.OnFocusChangeListener funChange,
			CompoundButton.OnCheckedChangeListener funCheck, int modeEdit)
	{
		View.OnClickListener myonClick;
		View.OnFocusChangeListener myonChange;
		CompoundButton.OnCheckedChangeListener myonCheck;
		ContentValues resultado;
		Integer parteA;
		Integer parteB;
		Boolean readonly;
		ContentValues attribs;
		GENedit.Input xInput;
		ORM.Type xType;
		int id;

		resultado = new ContentValues();

		// Modos de solo lectura
		if (modeEdit == GENedit.REQUEST_READ || modeEdit == GENedit.REQUEST_DELETE)
		{
			readonly = true;
		} else {
			readonly = false;
		}
		// Recorrer campos
		for (String fieldName : schema.getFieldNames()) {
			attribs = schema.getField(fieldName);
			// Comprobar si procede
			if (attribs.getAsBoolean("field") == false
					|| attribs.getAsInteger("input") == GENedit.Input.HIDE.ordinal()
					|| (attribs.getAsBoolean("hidenew") == true && modeEdit == GENedit.REQUEST_CREATE)
					|| (attribs.getAsBoolean("hidenonew") == true && modeEdit != GENedit.REQUEST_CREATE)
					|| (attribs.getAsBoolean("hideread") == true && readonly == true)
					|| (attribs.getAsBoolean("hidenoread") == true && readonly == false)
					|| hideFields.contains(fieldName)) {
				continue;
			}

			// Generar titulo
			if (attribs.getAsString("header").compareTo("") > 0) {
				GENedit.addTitleForm(tabla, attribs.getAsString("header"));
			}

			// Comprobar condiciones de no actualizable y de solo consulta
			Boolean readonlyLocal = readonly;
			if (modeEdit == GENedit.REQUEST_UPDATE && attribs.getAsBoolean("noupdate") == true) {
				readonlyLocal = true;
			}
			if (lockFields.contains(fieldName)) {
				readonlyLocal = true;
			}
			if (attribs.getAsBoolean("disable") == true) {
				readonlyLocal = true;
			}

			// Rellenar lista de funciones
			if (attribs.getAsString("reference").compareTo(" ") > 0) {
				myonClick = funClick;
			} else {
				myonClick = null;
			}
			// A recalc field gets both the focus-change and the checked-change listener, so a
			// change in either kind of control can trigger a recalculation.
			if (attribs.getAsBoolean("recalc") == true) {
				myonChange = funChange;
			} else {
				myonChange = null;
			}
			if (attribs.getAsBoolean("recalc") == true) {
				myonCheck = funCheck;
			} else {
				myonCheck = null;
			}

			// Si es readonly -> desactivar funciones
			if (readonlyLocal == true) {
				myonClick = null;
				myonChange = null;
				myonCheck = null;
			}

			// Generar el input correspondiente
			xInput = GENedit.Input.values()[attribs.getAsInteger("input")];
			xType = ORM.Type.valueOf(attribs.getAsString("type"));
			if (xType == ORM.Type.DECIMAL) {
				parteA = attribs.getAsInteger("lenght");
				parteB = attribs.getAsInteger("decimal");
				if (xInput == GENedit.Input.DISABLE) {
					xInput = GENedit.Input.DECIMAL;
					readonlyLocal = true;
				}
			} else {
				switch (xInput) {
				case SPINNER:
					parteA = attribs.getAsInteger("entries");
					parteB = attribs.getAsInteger("values");
					break;
				default:
					parteA = attribs.getAsInteger("lenght");
					parteB = attribs.getAsInteger("lines");
					break;
				}
			}
			// The value comes from getAsString, so a field missing from the record shows the table
			// default.
			id = GENedit.addRowForm(tabla, attribs.getAsString("title"),
					this.getAsString(fieldName), xInput, attribs.getAsString("help"),
					myonClick, myonChange, myonCheck, parteA, parteB, readonlyLocal);
			if (attribs.getAsBoolean("line") == true) {
				GENedit.addLineForm(tabla);
			}

			// Guardar en la tabla
			resultado.put(fieldName, id);
		}

		return resultado;
	}

	// ***************************************************
	// Nombre: loadInput
	// Objetivo: Obtener contenido del input
	// ***************************************************
	public void loadInput(ContentValues inputValues) {
		String cad;
		String type;

		for (String fieldName : schema.getFieldNames()) {
			if (inputValues.containsKey(fieldName) == true) {
				cad = GENedit.getRowForm(inputValues.getAsInteger(fieldName));
				type = schema.getField(fieldName).getAsString("type");
				switch (Type.valueOf(type)) {
				case STRING:
				case TIME:
				case DATETIME:
					set(fieldName, cad);
					break;
				case INTEGER:
					try {
						set(fieldName, Long.valueOf(cad));
					} catch (Exception e) {
						set(fieldName, 0L);
					}
					break;
				case DECIMAL:
					try {
						set(fieldName, Double.valueOf(cad));
					} catch (Exception e) {
						set(fieldName, 0D);
					}
					break;
				case BOOLEAN:
					if (cad.compareTo("1") == 0 ||
							cad.toUpperCase().compareTo("TRUE") == 0 ||
							cad.toUpperCase().compareTo("SI") == 0 ||
							cad.toUpperCase().compareTo("YES") == 0) {
						set(fieldName, true);
					} else {// false
						set(fieldName, false);
					}
					break;
				case DATE:
					set(fieldName, cad);
					break;
				case BLOB:
					break;
				default:
					Log.e("ORMrecord/loadInput", "Tipo de campo '" + type
							+ "' no reconocido");
				}
			}
		}
	}

	/**
	 * Writes record values into the controls named in the map, formatted by type. A null or 0
	 * INTEGER shows as an empty string. A DECIMAL is rounded to the field's "decimal" attribute by
	 * GEN.rounded. A BOOLEAN shows the localized yes or no string, and a BLOB control gets an
	 * empty string.
	 */
	public void saveInput(ContentValues inputValues) {
		Integer idCtl;
		ContentValues attribs;
		String cad;
		String type;

		for (Map.Entry<String, Object> field : inputValues.valueSet()) {
			String fieldName = field.getKey();
			idCtl = inputValues.getAsInteger(fieldName);
			cad = "";
			attribs = schema.getField(fieldName);
			if (attribs.getAsBoolean("field") == true) {
				type = attribs.getAsString("type");
				switch (Type.valueOf(type)) {
				case STRING:
				case DATETIME:
					cad = values.getAsString(fieldName);
					break;
				case INTEGER:
					cad = values.getAsString(fieldName);
					if (cad == null || Long.valueOf(cad) == 0) {
						cad = "";
					}
					break;
				case DECIMAL:
					cad = values.getAsString(fieldName);
					cad = GEN.rounded(cad, attribs.getAsInteger("decimal"));
					break;
				case BOOLEAN:
					if (Boolean.TRUE.equals(values.getAsBoolean(fieldName))) {
						cad = GEN.getActivity().getString(R.string._Yes);
					} else {
						cad = GEN.getActivity().getString(R.string._No);
					}
					break;
				case DATE:
					cad = values.getAsString(fieldName);
					break;
				case TIME:
					cad = values.getAsString(fieldName);
					break;
				case BLOB:
					break;
				default:
					Log.e("ORMrecord/saveInput", "Tipo de campo '" + type
							+ "' no reconocido");
				}
				GENedit.putRowForm(idCtl, cad);
			}
		}
	}

	/**
	 * Finds the field whose control id equals idCtl. If that field has a reference table, it
	 * starts the browse screen in selection mode for a result, with REQUEST_SELECT as the request
	 * code. The title falls back to the table name when reftitle is blank, and the loop stops at
	 * the first matching field.
	 */
	public void selectInput(int idCtl, ContentValues inputValues) {
		Intent myActivity;
		String tableName;
		String tableTitle;
		ContentValues attribs;

		for (Map.Entry<String, Object> field : inputValues.valueSet()) {
			String fieldName = field.getKey();
			if (inputValues.getAsInteger(fieldName) == idCtl) {
				attribs = schema.getField(fieldName);
				tableName = attribs.getAsString("reference");
				tableTitle = attribs.getAsString("reftitle");
				if (tableName.compareTo(" ") > 0) {
					myActivity = new Intent(GEN.getActivity(), GENbrowse.class);
					if (tableTitle.compareTo(" ") <= 0) {
						tableTitle = tableName;
					}
					myActivity.putExtra("title", tableTitle);
					myActivity.putExtra("target", fieldName);
					myActivity.putExtra("table", tableName);
					myActivity.putExtra("views", true);
					myActivity.putExtra("update", false);
					myActivity.putExtra("select", true);
					myActivity
							.putExtra("request", GENedit.REQUEST_SELECT);
					GEN.getActivity().startActivityForResult(myActivity,
							GENedit.REQUEST_SELECT);
				}
				break;
			}
		}

	}

	/**
	 * Joins the table's help, then each field's help, then each child relation's help marked with
	 * a ">" prefix. Entries whose help is null or empty add only a newline.
	 */
	public String createHelp() {
		String result = "";
		ArrayList<ContentValues> childs = table.getChilds();
		ContentValues child;
		result = result
				+ createHelpLine(table.getTitle().toUpperCase(),
						table.getDataAsString("help"));
		for (String fieldName : schema.getFieldNames()) {
			ContentValues attribs = schema.getField(fieldName);
			result = result
					+ createHelpLine(attribs.getAsString("title"),
							attribs.getAsString("help"));

		}

		for (int i = 0; i < childs.size();i ++){
			child = childs.get(i);
			result = result
					+ createHelpLine(">" + child.getAsString("title"),
			child.getAsString("help"));
		}
		return result;
	}

	/**
	 * The underline covers the title but not the trailing colon, because the span ends at length
	 * minus one.
	 */
	private String createHelpLine(String title, String body) {
		String result = "\n";
		if (body != null && body.compareTo("") != 0) {
			SpannableString ss = new SpannableString(title + ":");
			ss.setSpan(new UnderlineSpan(), 0, ss.length() - 1, 0);
			result = result + ss + "\n";
			result = result + body + "\n\n";
		}
		return result;
	}

	/**
	 * Same order as the string version: table, then fields, then children. Each entry with
	 * non-empty help is added to the layout as a subtitle followed by a note.
	 */
	public void createHelp(TableLayout tableLayout) {

		// Generar lineas de ayuda
		helpTitle = false; // Titulo normal
		createHelpLine(tableLayout, table.getTitle().toUpperCase(),
				table.getDataAsString("help"));

		// Generar lineas de ayuda para los campos
		for (String fieldName : schema.getFieldNames()) {
			ContentValues attribs = schema.getField(fieldName);
			createHelpLine(tableLayout, attribs.getAsString("title"),
					attribs.getAsString("help"));
		}

		// Generar lineas de ayuda para las relaciones
		ArrayList<ContentValues> childs = table.getChilds();
		ContentValues child;
		for (int i = 0; i < childs.size(); i++) {
			child = childs.get(i);
			createHelpLine(tableLayout,
					">" + child.getAsString("title"),
					child.getAsString("help"));
		}

	}

	private void createHelpLine(TableLayout tableLayout, String title,
			String body) {
		if (body != null && body.compareTo("") != 0) {
			if (helpTitle == false) {
				helpTitle = true;
			}
			GENedit.addSubtitleForm(tableLayout, title);
			GENedit.addNoteForm(tableLayout, body + "\n");
		}
	}

}
