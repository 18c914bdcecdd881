/*
 * Activity that lists the rows of one ORM table and, depending on intent extras, lets the user
 * open, create or delete a row, return a single chosen id, or check several rows. onCreate reads
 * the extras, resolves database, table, permission flags and the list of views, then formatPage
 * builds the ListView and adapter before selectView activates the first view. selectView swaps the
 * row layout and resets search and range state; it then either loads at once or first asks for a
 * range record. loadList joins the view filter, extra filter, range and search text into one
 * WHERE, queries at most LIMIT rows and rewrites the subtitle. Forms opened from here trigger a
 * reload when they return RESULT_OK.
 */
package tordetia.libs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.rallalia.R;

import java.util.ArrayList;

@SuppressLint({"DefaultLocale", "RtlHardcoded"})
public class GENbrowse extends Activity {

	// maximo de lineas que se leen de la tabla
	private static final int	LIMIT = 500;

	// claves de la vista cuando llega en los extras (ORMtable.view)
	private static final String[]	VIEW_KEYS = {"name", "title", "subtitle", "filter", "order", "search",
												 "layout", "rField", "rPrompt", "rTable", "rDescri"};

	// setField and setValue are passed only to forms opened for creation; target is echoed back in
	// every single-select result.
	private String				xSetField, xTarget;
	private Long				xSetValue;
	// xFilter and xSubtitle are set to null when the only view comes from the extras, because that
	// view already carries them.
	private String				xDatabase, xTable, xTitle, xSubtitle, xFilter;
	private Integer				xicon;
	
	private int					xRequest;
	// create, update and delete fall back to the table's own flags when the intent leaves them
	// out.
	private Boolean				xViews, create, update, delete, select, multisel;

	private ORMdatabase			database;
	private ORMtable			table;
	private ArrayList<ContentValues>	views;
	// Values of the active view; its keys are those of VIEW_KEYS, and nView is its index in views.
	private ContentValues		current;
	private int					nView;
	// Row builder for the active view's layout; the adapter delegates every row to it, so it must
	// be set before rows are drawn.
	private GENline				line;
	
	private	GENpage				page = null;
	private LinearLayout		pageLayout;
	private ListView			listView;
	private LineAdapter			adapter;
	private String				search;
	// Toggled by the sort button; getOrder reverses every column of the view order while it is
	// true.
	private Boolean				desc;
	// Record chosen in the range dialog; it stays 0 when the dialog is cancelled, so the filter
	// then reads "rField = 0".
	private Long				rangeId;
	private String				rangeName;
	
	/*****************************|*****************************************************
	 * ONCREATE													|
	 *****************************|*****************************************************	
	 */
	@SuppressLint({"InlinedApi", "NewApi"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Registers this screen with GEN first; onResume and onActivityResult repeat it each time
		// this screen becomes active again.
		GEN.setActivity(this);

		if (GEN.preferGetBoolean("landscape")) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		
		page = new GENpage(this, null, null, null);
		page.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		
		// A missing icon extra gives 0, and only a positive resource id replaces the action bar
		// icon.
		xicon = getIntent().getIntExtra("icon", 0);
		if (xicon > 0) page.getActionBar().setIcon(xicon);

		super.onCreate(savedInstanceState);
		
		xSetField = getIntent().getStringExtra("setField");
		// A missing setValue extra becomes 0.
		xSetValue = getIntent().getLongExtra("setValue", 0);

		xDatabase = getIntent().getStringExtra("database");
		xTable = getIntent().getStringExtra("table");
		xTitle = getIntent().getStringExtra("title");
		xSubtitle = getIntent().getStringExtra("subtitle");
		xFilter = getIntent().getStringExtra("filter");
		xTarget = getIntent().getStringExtra("target");
		xRequest = getIntent().getIntExtra("request", 0);
		xViews = getIntent().getBooleanExtra("views", false);
		select = getIntent().getBooleanExtra("select", false);
		multisel = getIntent().getBooleanExtra("multisel", false);

		// With no database name, the first registered database is used.
		if (xDatabase == null)
			database = ORMdatabase.getFirstDatabase();
		else
			database = ORMdatabase.getDatabase(xDatabase);
		table = database.getTable(xTable);

		create = getIntent().getBooleanExtra("create", table.getDataAsBoolean("create"));
		update = getIntent().getBooleanExtra("update", table.getDataAsBoolean("update"));
		delete = getIntent().getBooleanExtra("delete", table.getDataAsBoolean("delete"));

		if (xViews) {
			views = table.getViews();
		} else {
			// la unica vista llega en los extras: su filtro y subtitulo no se agregan dos veces
			ContentValues row = new ContentValues();
			// Each view key is read as a string extra, so any key missing from the intent is
			// stored with a null value.
			for (String key : VIEW_KEYS)
				row.put(key, getIntent().getStringExtra(key));
			views = new ArrayList<ContentValues>();
			views.add(row);
			xFilter = null;
			xSubtitle = null;
		}

		// Title falls back from the extra, to the first view's title, to the table's title.
		if (xTitle == null)
			xTitle = views.get(0).getAsString("title");
		if (xTitle == null)
			xTitle = table.getTitle();
		// formatPage must run before selectView, because selectView binds the line to listView and
		// resets adapter, which formatPage creates.
		desc = false;
		formatPage();
		selectView(0);

	}

	@Override
	protected void onResume() {
		GEN.setActivity(this);
		// la linea puede haber sido usada por otra lista
		line.setCheckRows(multisel);
		line.setListView(listView);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// changeCursor(null) also closes the cursor the adapter still holds.
		adapter.changeCursor(null);
		// la linea es estatica: no retiene la lista cerrada, salvo que ya la use otra
		if (line.listView == listView) line.setListView(null);
		super.onDestroy();
	}
	
	/*****************************|*****************************************************
	 * MENU														|
	 *****************************|*****************************************************	
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		ArrayList<Integer> buttons = new ArrayList<Integer>();
		
		// The search button appears only when the view names search columns; the view switch
		// appears only with more than one view.
		if (current.getAsString("search").compareTo("") > 0)
			buttons.add(GENpage.SEARCH);
		if (views.size() > 1)
			buttons.add(GENpage.VIEW);
		buttons.add(GENpage.SORT);
		// Check-all and accept replace create while multi-selecting; create also needs single-item
		// browsing and the create permission.
		if (multisel) {
			buttons.add(GENpage.CHECK);
			buttons.add(GENpage.ACCEPT);
		} else if (!select && create) {
			buttons.add(GENpage.CREATE);
		}
		page.addButtons (menu, buttons);
		
		// The query listener is attached only when the page actually built a search view.
		if (page.getSearchView() != null)
			page.getSearchView().setOnQueryTextListener(onSearch);
		return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {
		case GENpage.VIEW:
			// The dialog lists each view by its subtitle, with the active one preselected; a
			// negative choice leaves the view unchanged.
			String[] subtitles = new String[views.size()];
			for (int v = 0; v < views.size(); v++)
				subtitles[v] = views.get(v).getAsString("subtitle");
			GEN.dialogSelect(this, xTitle, subtitles, nView, new GEN.DialogSelectClick() {
				@Override
				public void responseSelect(int choice) {
					if (choice >= 0) selectView(choice);
				}
				@Override
				public void responseCancel() {
				}
			});
			break;
		case GENpage.SORT:
			desc = !desc;
			GEN.messageNotice(getString(desc ? R.string._DESC : R.string._ASC));
			loadList();
			break;
		case GENpage.CHECK:
			// buttonCheck flips the button state, and every row is set to that state;
			// notifyDataSetChanged redraws the lines so the marks show.
			page.buttonCheck();
			for (int i = 0; i < listView.getCount(); i++)
				listView.setItemChecked(i, page.getCheckButton());
			adapter.notifyDataSetChanged();
			break;
		case GENpage.ACCEPT:
			if (listView.getCheckedItemCount() == 0) {
				GEN.message(getString(R.string._YouMustSelectLine));
			} else {
				// Checked ids go into GEN's shared id list, not into the result intent, so the
				// caller reads them from GEN after RESULT_OK.
				GEN.clearIds();
				for (int i = 0; i < listView.getCount(); i++)
					if (listView.isItemChecked(i)) GEN.putId(adapter.getItemId(i));
				setResult (RESULT_OK);
				finish();
			}
			break;
		case GENpage.CREATE:
			openForm(GENedit.REQUEST_CREATE, 0L);
			break;
		// The home arrow behaves like the back key, including the cancel result in single-select
		// mode.
		case android.R.id.home:
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onBackPressed() {

		// Only single-select sets a result here; plain browsing and multi-select finish with the
		// default result.
		if (select && !multisel) {
			// GENform lee el id y el destino aunque no se haya elegido nada
			Intent intent = new Intent();
			intent.putExtra("id", 0L);
			intent.putExtra("target", xTarget);
			setResult (RESULT_CANCELED, intent);
		}
		finish();
	}
	
	/*****************************|*****************************************************
	 * RETURN													|
	 *****************************|*****************************************************	
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		
		GEN.setActivity(this);
		// The request code is not checked: any child form that reports RESULT_OK reloads the list,
		// so the rows it changed show up.
		if (resultCode == RESULT_OK)
			loadList();
	}
	
	/*****************************|*****************************************************
	 * EVENTOS													|
	 *****************************|*****************************************************	
	 */
	
	private AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Three modes: multi-select only redraws, single-select returns the id, and plain
			// browsing opens the row in a form.
			if (multisel) {
				// el ListView ya cambio la marca: se redibuja la linea
				adapter.notifyDataSetChanged();
			} else if (select) {
				Intent intent = new Intent();
				// id is the row's _id column, which CursorAdapter takes as the item id.
				intent.putExtra("id", id);
				intent.putExtra("target", xTarget);
				setResult (RESULT_OK, intent);
				finish();
			} else {
				// With the update permission the form opens editable, otherwise read-only.
				openForm(update ? GENedit.REQUEST_UPDATE : GENedit.REQUEST_READ, id);
			}
		}
	};

	private AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, final long id) {
			// Option 2 (return) has no case, so choosing it only closes the dialog; this listener
			// is registered only when delete is allowed.
			String[] options = {getString(R.string._See), 
								getString(R.string._DeleteRecord), 
								getString(R.string._Return)};
			AlertDialog.Builder alert = new AlertDialog.Builder(GENbrowse.this);
			alert.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						openForm(update ? GENedit.REQUEST_UPDATE : GENedit.REQUEST_READ, id);
						break;
					case 1:
						openForm(GENedit.REQUEST_DELETE, id);
						break;
					}
				}
			});
			alert.show();
			return true;
		}
	};

	private SearchView.OnQueryTextListener onSearch = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submitting and each keystroke both rerun the query with the new text.
			search = query;
			loadList();
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			search = newText;
			loadList();
			return true;
		}
	};

	/*
	 ************************|********************************************************
	 * RUTINAS PROPIAS	  		 |	
	 ************************|********************************************************
	 */
	
	private void openForm(int request, long id) {
		// Database, table, id, request and icon travel to the form; the request value is also the
		// request code seen in onActivityResult.
		Intent intent = new Intent(GENbrowse.this, GENform.class);
		intent.putExtra("database", xDatabase);
		intent.putExtra("table", xTable);
		intent.putExtra("id", id);
		intent.putExtra("request", request);
		intent.putExtra("icon", xicon);
		// Only a new record gets the preset field, so records created here come already linked to
		// the calling context.
		if (request == GENedit.REQUEST_CREATE) {
			intent.putExtra("setField", xSetField);
			intent.putExtra("setValue", xSetValue);
		}
		startActivityForResult(intent, request);
	}

	private void selectView(int n) {
		nView = n;
		current = views.get(n);
		// The view's layout number selects which GENline builds its rows.
		line = GENline.get(current.getAsInteger("layout"));
		line.setCheckRows(multisel);
		line.setListView(listView);
		// otra vista es otra linea: el ListView no debe reciclar las filas anteriores
		adapter.changeCursor(null);
		listView.setAdapter(adapter);
		// Search and range belong to one view, so switching views clears them.
		search = "";
		rangeId = 0L;
		rangeName = null;
		// Rebuilds the menu, since the search and view buttons depend on the active view.
		invalidateOptionsMenu();
		// Views with a range table load only after the range dialog closes, from its callbacks.
		if (current.getAsString("rTable") == null)
			loadList();
		else
			selectRange();
	}

	private void selectRange() {
		final String descri = current.getAsString("rDescri");
		ORMtable rTable = database.getTable(current.getAsString("rTable"));
		// Reads every record of the range table sorted by its description column; that column's
		// values are the dialog choices and the chosen row gives the id and name.
		final ORMlist list = rTable.findRecords("", rTable.getName() + "." + descri);
		GEN.dialogSelect(this, current.getAsString("rPrompt"), list.getColumnString(descri), new GEN.DialogSelectClick() {
			@Override
			public void responseSelect(int choice) {
				if (choice >= 0) {
					rangeId = list.getRecord(choice).getId();
					rangeName = list.getRecord(choice).getAsString(descri);
				}
				loadList();
			}
			@Override
			public void responseCancel() {
				loadList();
			}
		});
	}

	private void loadList() {

		// Every part goes through addWhere, which wraps it in parentheses and joins with AND.
		// Example: view filter "a=1", range field "club" with rangeId 7, search "o'k" on "name,
		// city" gives "(a=1) AND (club = 7) AND (name LIKE '%o''k%' OR city LIKE '%o''k%')".
		String where = "";
		where = addWhere(where, current.getAsString("filter"));
		where = addWhere(where, xFilter);
		if (current.getAsString("rTable") != null)
			where = addWhere(where, current.getAsString("rField") + " = " + rangeId);
		if (search.compareTo("") > 0) {
			String like = "";
			for (String column : current.getAsString("search").split(",")) {
				if (like.compareTo("") > 0) like += " OR ";
				// Single quotes are doubled so the search text stays inside the SQL string
				// literal.
				like += column.trim() + " LIKE '%" + search.replace("'", "''") + "%'";
			}
			where = addWhere(where, like);
		}
		
		Cursor cursor = table.find(where, getOrder(), LIMIT, 0);
		// Checks are kept by position, so they are cleared before new rows arrive at the same
		// positions.
		listView.clearChoices();
		adapter.changeCursor(cursor);
		
		// A count equal to LIMIT means the result may be cut, so the subtitle says only the first
		// 500 are shown.
		int count = cursor.getCount();
		String lines;
		if (count == 0)
			lines = getString(search.compareTo("") > 0 ? R.string._RecordsNotFound : R.string._NoRecords);
		else if (count == LIMIT)
			lines = getString(R.string._ShowsTheFirst) + " " + LIMIT;
		else
			lines = count + " " + getString(count == 1 ? R.string._line : R.string._lines);
		
		// Example: extra subtitle "Club", view subtitle "Players", range "North" and 12 rows give
		// "Club - Players: North (12 lines)".
		String subTitle = current.getAsString("subtitle");
		if (xSubtitle != null)
			subTitle = xSubtitle + " - " + subTitle;
		if (rangeName != null)
			subTitle += ": " + rangeName;
		page.getActionBar().setSubtitle(subTitle + " (" + lines + ")");
	}

	private String addWhere(String where, String filter) {
		// A null or empty filter leaves where unchanged.
		if (filter == null || filter.compareTo("") <= 0)
			return where;
		if (where.compareTo("") > 0)
			where += " AND ";
		return where + "(" + filter + ")";
	}

	// orden de la vista, o el inverso de cada columna si es descendente
	private String getOrder() {
		String order = current.getAsString("order");
		// Ascending order, or an empty one, is returned exactly as the view defines it.
		if (!desc || order.compareTo("") <= 0)
			return order;
		String result = "";
		// Example: "name, date DESC" becomes "name DESC, date ASC"; the substring lengths 5 and 4
		// cut off " DESC" and " ASC".
		for (String column : order.split(",")) {
			column = column.trim();
			String upper = column.toUpperCase();
			if (upper.endsWith(" DESC"))
				column = column.substring(0, column.length() - 5).trim() + " ASC";
			else if (upper.endsWith(" ASC"))
				column = column.substring(0, column.length() - 4).trim() + " DESC";
			else
				column = column + " DESC";
			if (result.compareTo("") > 0) result += ", ";
			result += column;
		}
		return result;
	}

	private void formatPage() {

		page.getActionBar().setTitle(xTitle.toUpperCase());
		
		pageLayout = page.getPageLayout();

		// Multiple-choice mode is set only for multi-select, so checks exist only there.
		listView = new ListView(this);
		if (multisel)
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(onClick);
		// Long click offers delete only when browsing freely with the delete permission.
		if (!select && !multisel && delete)
			listView.setOnItemLongClickListener(onLongClick);
		pageLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		adapter = new LineAdapter(this);
		listView.setAdapter(adapter);
		
		this.setContentView(pageLayout);
	}

	/*
	 * filas del ListView armadas por la linea de la vista
	 */
	private class LineAdapter extends CursorAdapter {

		/**
		 * Starts with no cursor and flags 0; cursors arrive only through changeCursor in loadList.
		 */
		public LineAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Delegating to the current line makes rows follow the active view's layout, which is
			// why selectView empties the adapter before a switch.
			return line.newView(context, cursor, parent);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			line.bindView(view, context, cursor);
		}
	}

}
