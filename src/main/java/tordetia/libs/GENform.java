/*
 * Shows one record of a table as a form for creating, reading, updating or deleting it, with the
 * mode taken from the "request" extra. onCreate reads the intent extras, resolves the database and
 * table, loads the record through leerRegistro and draws the views through formatPage. formatPage
 * runs again whenever the form must be rebuilt: after CHANGE, after a recalculation that asks for
 * a refresh, or on return from a child list. update, save, childUpdateTable, xId and xRequest hold
 * the form's mode and survive recreation through onSaveInstanceState. Focus, check and click
 * events from the input widgets lead to recalcular or to opening a child list, and the result sent
 * back carries the record id.
 */
package tordetia.libs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.rallalia.R;

import java.util.ArrayList;

@SuppressLint({"DefaultLocale", "RtlHardcoded"})
public class GENform extends Activity {

	// xSetField and xSetValue come from the "setField"/"setValue" extras and are preset and locked
	// by leerRegistro; value1 keeps a field's text from when it gained focus, or the value picked
	// in a selection.
	private String				xSetField, value1;
	private Long				xSetValue;
	private String				xDatabase, xTable, xTitle, xSubtitle;
	private Integer				xicon;
	
	// One of the GENedit REQUEST_* constants; it switches from CREATE to UPDATE once the record is
	// saved before a child list opens.
	private int					xRequest;
	// 0 means a new record, since leerRegistro then calls newRecord instead of readRecord.
	private Long				xId;

	private ORMdatabase			database;
	private ORMtable			table;
	private ORMrecord			record;
	
	private	GENpage				page = null;
	private LinearLayout		pageLayout;
	private ScrollView			scrollView;
	private	TableLayout			tableLayout;
	private Drawable			drawable;
	// update is true after CHANGE in REQUEST_UPDATE and makes the inputs editable; save is true
	// once the record was written before a child list, so leaving returns RESULT_OK; recalc is
	// true while a field has focus.
	private Boolean				update, save, recalc;
	// Set when a child list opens; on return the record is reread and the page rebuilt only if it
	// is true.
	private Boolean				childUpdateTable;
	// Filled by record.createInput; onActivityResult looks up the view id of a field by its name
	// in it.
	private ContentValues		input;
	// Child table descriptors; a button's id minus GENpage.ID_CHILDS is its index in this list.
	private ArrayList<ContentValues>	childs;
	private ArrayList<Button> 	option;
	
	/*****************************|*****************************************************
	 * ONCREATE													|
	 *****************************|*****************************************************	
	 */
	@SuppressLint({"InlinedApi", "NewApi"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Also done in onResume and onActivityResult, so every re-entry sets this activity again
		// in GEN.
		GEN.setActivity(this);

		if (GEN.preferGetBoolean("landscape")) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		
		// Built before super.onCreate; the home-as-up arrow is handled as android.R.id.home in
		// onOptionsItemSelected.
		page = new GENpage(this, null, null, null);
		page.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		
		// A missing extra gives 0, so only a positive resource id replaces the icon; the value is
		// also passed on to child lists.
		xicon = getIntent().getIntExtra("icon", 0);
		if (xicon > 0) page.getActionBar().setIcon(xicon);

		super.onCreate(savedInstanceState);
		
		xSetField = getIntent().getStringExtra("setField");
		xSetValue = getIntent().getLongExtra("setValue", 0);

		xDatabase = getIntent().getStringExtra("database");
		xTable = getIntent().getStringExtra("table");
		xTitle = getIntent().getStringExtra("title");
		xSubtitle = getIntent().getStringExtra("subtitle");
		xId = getIntent().getLongExtra("id", 0);
		// With no "request" extra, the form opens as REQUEST_EDIT.
		xRequest = getIntent().getIntExtra("request", GENedit.REQUEST_EDIT);

		update = false;
		save = false;
		recalc = false;
		childUpdateTable = false;
		
		// Restored values override the extras, so a form that switched to REQUEST_UPDATE with a
		// fresh id before opening a child comes back in that state; recalc is not restored and
		// stays false.
		if (savedInstanceState != null) {
			update = savedInstanceState.getBoolean("update");
			save = savedInstanceState.getBoolean("save");
			childUpdateTable = savedInstanceState.getBoolean("childUpdateTable");
			xId = savedInstanceState.getLong("id");
			xRequest = savedInstanceState.getInt("request");
		}

		// With no database name, the first database is used.
		if (xDatabase == null)
			database = ORMdatabase.getFirstDatabase();
		else
			database = ORMdatabase.getDatabase(xDatabase);
		table = database.getTable(xTable);
		childs = table.getChilds();
		
		// Must run before formatPage, because createInput draws the inputs from the loaded record.
		leerRegistro();
		
		if (xTitle == null)
			xTitle = table.getTitle();
		formatPage();

	}

	@Override
	protected void onResume() {
		GEN.setActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/*****************************|*****************************************************
	 * MENU														|
	 *****************************|*****************************************************	
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// REQUEST_READ has no case here, so it adds no buttons in this switch.
		ArrayList<Integer> buttons = new ArrayList<Integer>();
		
		switch (xRequest) {
		case GENedit.REQUEST_CREATE:
		case GENedit.REQUEST_EDIT:
			buttons.add(GENpage.ACCEPT);
			buttons.add(GENpage.CANCEL);
			buttons.add(GENpage.HELP);
			break;
		case GENedit.REQUEST_UPDATE:
			// Before CHANGE, only CHANGE is offered; invalidateOptionsMenu after CHANGE reruns
			// this method with update true.
			if (update) {
				buttons.add(GENpage.ACCEPT);
				buttons.add(GENpage.CANCEL);
			} else {
				buttons.add(GENpage.CHANGE);
			}
			buttons.add(GENpage.HELP);
			break;
		case GENedit.REQUEST_DELETE:
			buttons.add(GENpage.ACCEPT);
			buttons.add(GENpage.CANCEL);
			break;
		}
		page.addButtons (menu, buttons);
		return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		String err;
		
		switch(item.getItemId()) {
		case GENpage.CHANGE:
			// The record must pass verifyUpdateRecord before the inputs are unlocked; formatPage
			// then redraws them in update mode.
			err = record.verifyUpdateRecord();
			if (err != null) {
				GEN.message(err);
			} else {
				update = true;
				invalidateOptionsMenu();
				formatPage();
			}
			break;
		case GENpage.ACCEPT:
		case GENpage.DELETE:
			// ACCEPT and DELETE share this path; aceptar chooses between saving and deleting by
			// xRequest.
			if (xRequest == GENedit.REQUEST_UPDATE && update) {
				err = record.verifyUpdateRecord();
				if (err != null) {
					GEN.message(err);
					break;
				}
			}
			// While recalc is true, a field still has focus and its focus-loss recalculation has
			// not run, so it is done here before the values are saved.
			if (recalc)
				recalcular(null);
			aceptar();
			break;
		case GENpage.CANCEL:
			onBackPressed();
			break;
		case GENpage.HELP:
			// The help is drawn into a new table whose second column stretches and shrinks to the
			// dialog width.
			TableLayout table = new TableLayout(this);
			table.setColumnStretchable(1, true);
			table.setColumnShrinkable(1, true);
			record.createHelp(table);
			GEN.dialogAlert(getString(R.string._Help), table, null);
			break;
		case android.R.id.home:
			// The home arrow cancels at once, without the confirmation that onBackPressed asks
			// for.
			setResult (RESULT_CANCELED);
			finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {

		// Confirmation is asked when leaving a create, or an editable update whose record was not
		// written before a child list.
		if (xRequest == GENedit.REQUEST_CREATE || 
			(xRequest == GENedit.REQUEST_UPDATE && update && !save)) {
			GEN.dialogConfirm(getString(R.string._Cancel).toUpperCase(), 
							  getString(R.string._AreYouSureToExit) + " ?", 
							  new GEN.DialogConfirmClick() {
					@Override
					public void responseConfirm(boolean yes) {
						if (yes) {
							setResult (RESULT_CANCELED);
							finish();
						}
					}				
				});
		} else {
			Intent intent = new Intent();
			intent.putExtra("id", xId);
			// RESULT_OK only when save is true, that is, when the record was written while opening
			// a child list.
			setResult (save ? RESULT_OK : RESULT_CANCELED, intent);
			finish();
		}
	}
	
	/*****************************|*****************************************************
	 * INSTANCE													|
	 *****************************|*****************************************************	
	 */
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// These five values are what onCreate reads back when the activity is recreated.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("update", update);
		savedInstanceState.putBoolean("save", save);
		savedInstanceState.putBoolean("childUpdateTable", childUpdateTable);
		savedInstanceState.putLong("id", xId);
		savedInstanceState.putInt("request", xRequest);
	}
	
	/*****************************|*****************************************************
	 * RETURN													|
	 *****************************|*****************************************************	
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		
		GEN.setActivity(this);
		Long val;
		Integer id;
		EditText editText;
		
		switch(requestCode) {
		// The picker returns the field name in "target" and the chosen id; an id of 0 leaves the
		// field unchanged.
		case GENedit.REQUEST_SELECT:		
			String tar = i.getStringExtra("target");
			val = i.getLongExtra("id", 0L);
			id = input.getAsInteger(tar);
			if (val > 0) {
				editText = (EditText)findViewById(id);
				editText.setText(val.toString());
				value1 = val.toString();
				// Passing the field name makes recalcular also apply that field's "copy" rule.
				recalcular(tar);
			}
			break;

		case GENedit.REQUEST_CHILD:
			// Rebuilds only when the child table is marked as one that affects this record.
			if (childUpdateTable) {
				leerRegistro();
				formatPage();
			}
			break;
		}		
	}
	
	/*****************************|*****************************************************
	 * EVENTOS													|
	 *****************************|*****************************************************	
	 */
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			String tar;
			ContentValues child;

			// Views with ids in [ID_FORM, ID_FORM + 500) are form selector buttons; selectInput
			// receives the clicked id plus one.
			if (v.getId() >= GENpage.ID_FORM && v.getId() < GENpage.ID_FORM + 500) {
				record.selectInput(v.getId()+1, input);
			}
			if (v.getId() >= GENpage.ID_CHILDS && v.getId() < GENpage.ID_CHILDS + 500) {
				// Child buttons use ids ID_CHILDS + index, so for example ID_CHILDS + 2 opens
				// childs.get(2).
				child = childs.get(v.getId() - GENpage.ID_CHILDS);
				Boolean isChild;
				// In an editable form, the record is saved first so the children can refer to its
				// id; if saving fails, the list is not opened. After saving, the form stays in
				// update mode with save set, so leaving it reports RESULT_OK.
				if (xRequest == GENedit.REQUEST_CREATE || (xRequest == GENedit.REQUEST_UPDATE && update)) {
					// el registro se graba antes de editar sus hijos
					record.loadInput(input);
					String err = record.saveRecordGetRecord();
					if (err != null) {
						GEN.message(err);
						return;
					}
					childUpdateTable = table.isChildUpdateTable(child.getAsString("table"));
					isChild = true;
					xRequest = GENedit.REQUEST_UPDATE;
					update = true;
					save = true;
				} else {
					// Outside an editable form, the child list opens with create, update and
					// delete turned off.
					childUpdateTable = false;
					isChild = false;
				}
				// Read after the save above, so a new record passes its new id to the child list.
				xId = record.getId();
				tar = record.getAsString(child.getAsString("fieldName"));
				
				intent = new Intent(GENform.this, GENbrowse.class);
				intent.putExtra("title", child.getAsString("title"));
				intent.putExtra("table", child.getAsString("table"));
				intent.putExtra("subtitle", "de " + tar.toUpperCase());
				// For table "items", fieldId "orderId" and xId 42, the filter is "items.orderId =
				// 42".
				intent.putExtra("filter", child.getAsString("table") + "." + child.getAsString("fieldId") + 
										" = " + xId);
				intent.putExtra("views", true);
				// The child form then presets and locks this field to the parent id, as
				// leerRegistro does here.
				intent.putExtra("setField", child.getAsString("fieldId"));
				intent.putExtra("setValue", xId);
				intent.putExtra("create", isChild && child.getAsBoolean("create"));
				intent.putExtra("update", isChild && child.getAsBoolean("update"));
				intent.putExtra("delete", isChild && child.getAsBoolean("delete"));
				intent.putExtra("select", false);
				intent.putExtra("request", GENedit.REQUEST_CHILD);
				intent.putExtra("icon", xicon);			
				startActivityForResult(intent, GENedit.REQUEST_CHILD);
			}
		}
	};

	// On focus gain, the field's text is kept in value1; on focus loss, recalcular runs only if
	// the text changed, and a null current value skips the check.
	private View.OnFocusChangeListener onChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				value1 = GENedit.getRowForm(v.getId());
				recalc = true;
			} else {
				String value2 = GENedit.getRowForm(v.getId());
				if (value2 != null) {
					if (value1.compareTo(value2) != 0) recalcular(null);
				}
				recalc = false;
			}
		}
	};
	
	// Every toggle of a check input recalculates the record.
	private CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			recalcular(null);
		}
	};

	/*
	 ************************|********************************************************
	 * RUTINAS PROPIAS	  		 |	
	 ************************|********************************************************
	 */
	
	private void recalcular(String idonly) {
		// Current widget values go into the record first; recalc reports whether the whole page
		// must be redrawn.
		record.loadInput(input);
		Boolean refresh = record.recalc();
		if (idonly != null) {
			// "copy" contiene pares origen,destino separados por comas
			String varStr = table.getField(idonly).getAsString("copy");
			// An empty value, or one that is exactly a single space, sorts at or before " ", so no
			// copy is made.
			if (varStr.compareTo(" ") > 0) {
				String[] fields = varStr.split(",");
				for (int i = 0; i < fields.length; i+=2) {
					record.copyField(fields[i].trim(), fields[i+1].trim());
				}
			}
		}		
		// A refresh redraws every input; otherwise the recalculated values are only written back
		// into the existing widgets.
		if (refresh) {
			formatPage();
		} else {
			record.saveInput(input);
		}
	}

	private void aceptar() {

		String err = null;
		
		// Requests other than create, update and delete leave err null, so they finish with
		// RESULT_OK without writing.
		switch (xRequest) {
		case GENedit.REQUEST_CREATE:
		case GENedit.REQUEST_UPDATE:
			record.loadInput(input);
			err = record.saveRecordGetRecord();
			break;
		case GENedit.REQUEST_DELETE:
			err = record.deleteRecord();
			break;
		}
		if (err != null) {
			GEN.message(err);
		} else {
			Intent intent = new Intent();
			intent.putExtra("id", xId);
			setResult (RESULT_OK, intent);
			finish();
		}
	}

	private void leerRegistro() {

		// An id of 0 starts a new record; any other id reads the stored one.
		if (xId == 0L) {
			record = table.newRecord();
		} else {
			record = table.readRecord(xId);
		}
		if (xSetField != null) {
			// A non-empty field name is set to xSetValue and locked before the form is drawn;
			// every branch ends with recalc.
			if (xSetField.compareTo("") > 0) {
				record.set(xSetField, xSetValue);
				record.recalc();
				record.lockField(xSetField);
			} else
				record.recalc();
		} else
			record.recalc();
	}

	@SuppressWarnings("deprecation")
	private void formatPage() {

		String subTitle = "";
		
		// An explicit "subtitle" extra wins; otherwise the subtitle follows the request, EDIT
		// shows none, and an unknown request is logged and leaves "".
		if (xSubtitle == null)
			switch (xRequest) {
			case GENedit.REQUEST_CREATE:
				subTitle = getString(R.string._Create); break;
			case GENedit.REQUEST_UPDATE:
				if (update)
					subTitle = getString(R.string._Update);
				else
					subTitle = getString(R.string._Read);
				break;
			case GENedit.REQUEST_DELETE:
				subTitle = getString(R.string._Remove); break;
			case GENedit.REQUEST_READ:
				subTitle = getString(R.string._Read); break;
			case GENedit.REQUEST_EDIT:
				subTitle = null; break;
			default:
				Log.e("GENform/onCreate", "Requerimiento no previsto: " + xRequest);
				break;
			}
		else
			subTitle = xSubtitle;

		page.getActionBar().setTitle(xTitle.toUpperCase());
		page.getActionBar().setSubtitle(subTitle);
		
		// Clears what a previous call placed in the layout before building again.
		if (pageLayout != null) pageLayout.removeAllViews();
		pageLayout = page.getPageLayout();

		scrollView = new ScrollView(this);
		pageLayout.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Column 1 stretches, and columns 1 to 4 shrink so long values fit the screen width.
		tableLayout = new TableLayout(this);
		tableLayout.setColumnStretchable(1, true);
		tableLayout.setColumnShrinkable(1, true);
		tableLayout.setColumnShrinkable(2, true);
		tableLayout.setColumnShrinkable(3, true);
		tableLayout.setColumnShrinkable(4, true);
		tableLayout.setPadding(5, 5, 5, 0);
		scrollView.addView(tableLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Before CHANGE, an update form draws its inputs as REQUEST_READ.
		if (xRequest == GENedit.REQUEST_UPDATE) {
			if (update) {
				input = record.createInput(tableLayout, onClick, onChange, onCheck, GENedit.REQUEST_UPDATE);
			} else {
				input = record.createInput(tableLayout, onClick, onChange, onCheck, GENedit.REQUEST_READ);
			}
		} else {
			input = record.createInput(tableLayout, onClick, onChange, onCheck, xRequest);
		}
		
	    /*
    	 * child
    	 */
		if (xRequest != GENedit.REQUEST_DELETE) {
	    	
	    	GENedit.addLineForm(tableLayout);
	    	
	        option = new ArrayList<Button>();
			for (int c = 0; c < childs.size(); c++) {
				ContentValues child = childs.get(c);
				option.add(new Button(this));
				int w = option.size() - 1;
				// The icon is a square 2.5 times the text size, for example 40 px for 16 px text.
				int s = (int) (option.get(w).getTextSize() * 2.5);
				option.get(w).setPadding(10, 0, 0, 0);
				drawable = getResources().getDrawable(GENpage.getIcon(GENpage.CHILD));
				drawable.setBounds(0, 0, s, s);
				option.get(w).setCompoundDrawables(drawable, null, null, null);
				option.get(w).setText("  " + child.getAsString("title"));
				option.get(w).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				option.get(w).setOnClickListener(onClick);
				// This id is what onClick subtracts ID_CHILDS from to find the child.
				option.get(w).setId(GENpage.ID_CHILDS + w);
				if (GENpage.drawableButton != null)
					option.get(c).setBackgroundResource(GENpage.drawableButton);
				tableLayout.addView(option.get(w));
			}
		}
		
		// Set at the end so the finished layout is shown in one step.
		this.setContentView(pageLayout);
	}

}
