/*
 * Describes a list row as cells keyed row * 10 + column, each naming a cursor column, a width in
 * characters and an alignment; the constructors preset common layouts. Every instance registers
 * itself in a static map under a sequential code that get returns it by. newView builds the row's
 * views: an optional check image and a RelativeLayout of text views placed from the cells.
 * bindView fills each text view from the cursor column its cell names, and reads the ListView
 * given through setListView to show the check state, so setCheckRows and setListView come before
 * these two calls.
 */
package tordetia.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

/**
 * Arma una linea del listview con celdas dispuestas en filas y columnas.
 * Cada celda se guarda con la clave fila * 10 + columna e indica el nombre
 * de la columna del cursor, su ancho en caracteres (0 = libre) y su alineacion.
 */

public class GENline {

	public	enum Align {LEFT, RIGHT, CENTER}

	private Integer	id;
	/**
	 * total counts every instance created, so codes start at 1 and are never reused; items keeps
	 * each instance for the life of the class.
	 */
	private static Integer total = 0;
	private static LinkedHashMap<Integer, GENline> items = new LinkedHashMap<Integer, GENline>();
		
	private LinkedHashMap<Integer, ContentValues> format;
	private Integer rows, cols;
	private Boolean checkRows = false;
	protected	ListView		listView;
	
	/**
	 * The third instance created, for example, is stored and returned as code 3.
	 */
	private static Integer put (GENline item) {
		total++;
		items.put(total, item);
		return total;
	}

	/**
	 * An unknown code is logged and null is returned.
	 */
	public static GENline get (Integer code) {
		if (! items.containsKey(code))
			Log.e("GENline/get", "Item no existe: " + code);		
		return items.get(code);
	}
	
	public static Integer getWidthText(TextView view, Integer len) {
		// Measures len characters cut from the end of a 60-character template, so len must be
		// between 0 and 60; the cast truncates and the + 1 makes up for the lost fraction.
		String template = "UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU".substring(60-len);
		return (int) (view.getPaint().measureText(template) + 1);		
	}
	
	public static Integer getWidthNumber(TextView view, Integer len) {
		String template = "999999999999999999999999999999999999999999999999999999999999".substring(60-len);
		return (int) (view.getPaint().measureText(template) + 1);		
	}
	
	public static Integer getWidth(TextView view, Integer len) {
		// The mixed template is the one newView uses for fixed-width cells.
		String template = "U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9U9".substring(60-len);
		return (int) (view.getPaint().measureText(template) + 1);		
	}
	
	/**
	 * The check container gets ID_ITEM + 1 and the image android.R.id.checkbox, which bindView
	 * looks up; the data layout gets ID_ITEM, which newView fills.
	 */
	public static LinearLayout getView (Context context, Boolean checkRows) {

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setPadding(0, 0, 0, 3);
		linearLayout.setGravity(64);

		if (checkRows) {
			LinearLayout checkLayout = new LinearLayout(context);
			checkLayout.setOrientation(LinearLayout.HORIZONTAL);
			checkLayout.setGravity(Gravity.TOP | Gravity.LEFT);
			checkLayout.setId(GENpage.ID_ITEM + 1);
			checkLayout.setPadding(0, 0, 5, 0);
			linearLayout.addView(checkLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(GENpage.getIcon(GENpage.CHECK));
			imageView.setId(android.R.id.checkbox);
			checkLayout.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		RelativeLayout dataLayout = new RelativeLayout(context);
		dataLayout.setId(GENpage.ID_ITEM);
		linearLayout.addView(dataLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		return linearLayout;		
	}
	
	/**
	 * With no cells, rows and cols stay 0.
	 */
	public GENline() {
		init();
	}
	
	/*
	 * 1 dato left linea 1
	 */
	public GENline(String left1) {
		init();
		rows = 1; cols = 1;
		// Key 11 is row 1, column 1.
		putCell(11, left1, 0, Align.LEFT);
	}

	/*
	 * 2 datos en una fila, el primero de ancho fijo
	 */
	public GENline(String left, int len, String right) {
		init();
		rows = 1; cols = 2;
		putCell(11, left, len, Align.RIGHT);
		putCell(12, right, 0, Align.LEFT);
	}

	/*
	 * 3 datos en una fila, los dos primeros de ancho fijo
	 */
	public GENline(String name1, int len1, String name2, int len2, String name3) {
		init();
		rows = 1; cols = 3;
		putCell(11, name1, len1, Align.RIGHT);
		putCell(12, name2, len2, Align.LEFT);
		putCell(13, name3, 0, Align.LEFT);
	}

	/*
	 * 3 datos en la primera fila y uno debajo del tercero
	 */
	public GENline(String name1, int len1, String name2, int len2, String name3, String name4) {
		init();
		rows = 2; cols = 3;
		putCell(11, name1, len1, Align.RIGHT);
		putCell(12, name2, len2, Align.LEFT);
		putCell(13, name3, 0, Align.LEFT);
		putCell(23, name4, 0, Align.LEFT);
	}

	/*
	 * izquierda de ancho fijo, derecha arriba y abajo
	 */
	public GENline(String left, int len, String top, String below) {
		init();
		rows = 2; cols = 2;
		putCell(11, left, len, Align.RIGHT);
		putCell(12, top, 0, Align.LEFT);
		putCell(22, below, 0, Align.LEFT);
	}

	/*
	 * 2 datos en una columna
	 */
	public GENline(String top, String below) {
		init();
		rows = 2; cols = 1;
		putCell(11, top, 0, Align.LEFT);
		putCell(21, below, 0, Align.LEFT);
	}

	/*
	 * 2 datos en una fila, el segundo de ancho fijo a la derecha
	 */
	public GENline(String left, String right, int len) {
		init();
		rows = 1; cols = 2;
		putCell(11, left, 0, Align.LEFT);
		putCell(12, right, len, Align.RIGHT);
	}

	/*
	 * izquierda arriba, derecha de ancho fijo, izquierda abajo
	 */
	public GENline(String left, String top, int len, String below) {
		init();
		rows = 2; cols = 2;
		putCell(11, left, 0, Align.LEFT);
		putCell(12, top, len, Align.RIGHT);
		putCell(21, below, 0, Align.LEFT);
	}

	/*
	 * 3 datos en una fila, los dos ultimos de ancho fijo
	 */
	public GENline(String name1, String name2, int len2, String name3, int len3) {
		init();
		rows = 1; cols = 3;
		putCell(11, name1, 0, Align.LEFT);
		putCell(12, name2, len2, Align.LEFT);
		putCell(13, name3, len3, Align.RIGHT);
	}

	/*
	 * 3 datos en una columna
	 * top - centro - abajo
	 */
	public GENline(String top, String center, String below) {
		init();
		rows = 3; cols = 1;
		putCell(11, top, 0, Align.LEFT);
		putCell(21, center, 0, Align.LEFT);
		putCell(31, below, 0, Align.LEFT);
	}

	/*
	 * 4 datos en 3 filas
	 */
	public GENline(String left, String center, int len, String rightTop, String rightLow) {
		init();
		rows = 3; cols = 2;
		putCell(11, left, 0, Align.LEFT);
		putCell(12, center, len, Align.RIGHT);
		putCell(21, rightTop, 0, Align.LEFT);
		putCell(31, rightLow, 0, Align.LEFT);
	}

	/*
	 * PRIVADOS
	 */
	private void init () {
		// Every constructor goes through here, so each instance is registered in items.
		rows = 0; cols = 0;
		format = new LinkedHashMap<Integer, ContentValues>();
		listView = null;
		id = put (this);
	}
	
	/**
	 * A second call with the same key replaces the earlier cell.
	 */
	private void putCell (int rowcol, String name, int len, Align align) {
		ContentValues cell = new ContentValues();
		cell.put("name", name);
		cell.put("len", len);
		cell.put("align", align.toString());
		format.put(rowcol, cell);
	}
	
	/*
	 * PROTECTED
	 */

	protected void setCheckRows(Boolean checkRows) {
		this.checkRows = checkRows;
	}
	
	protected void setListView (ListView listView) {
		this.listView = listView;
	}

	/*
	 * PUBLIC
	 */

	public Integer getId() {
		return id;
	}
	
	protected View newView(Context context, Cursor cursor, ViewGroup parent) {

		LinearLayout linearLayout = getView(context, checkRows);
		RelativeLayout dataLayout = (RelativeLayout)linearLayout.findViewById (GENpage.ID_ITEM);

		Boolean izq = true;
		int ini = 1, inc = 1;
		
		// si la ultima celda de la primera fila tiene ancho fijo se arma de derecha a izquierda
		ContentValues item = format.get(cols+10);
		if (item.getAsInteger("len") > 0) {
			izq = false;
			ini = cols;
			inc = -1;
		}
		for (int r = 1; r <= rows; r++) {
			// The bounds c >= 1 and c <= cols serve both directions: right to left starts at cols
			// and stops below 1.
			for (int c = ini; c >= 1 && c <= cols; c += inc) {
				int rc = r * 10 + c;
				if (format.containsKey(rc)) {
					item = format.get(rc);
					GENpage.Text textView = new GENpage.Text(context);
					textView.setBackgroundResource(0);
					// Every column but the last gets a 10 px gap on its right.
					if (c < cols)
						textView.setPadding(0, 0, 10, 0);
					else
						textView.setPadding(0, 0, 0, 0);
					
					// The id ID_ITEM + key lets neighbours and bindView find the cell, for example
					// ID_ITEM + 23 for row 2, column 3.
					textView.setId(GENpage.ID_ITEM + rc);
					if (item.getAsString("align").compareTo("LEFT") == 0)	textView.setGravity(Gravity.LEFT);
					if (item.getAsString("align").compareTo("RIGHT") == 0)
						textView.setGravity(Gravity.RIGHT);
					if (item.getAsString("align").compareTo("CENTER") == 0)	textView.setGravity(Gravity.CENTER_HORIZONTAL);
					int len = item.getAsInteger("len");
					// A fixed-width cell is as wide as len measured characters plus 10 px; a free
					// cell takes the parent's width.
					if (len > 0) {
						dataLayout.addView(textView, getWidth(textView, len) + 10, ViewGroup.LayoutParams.WRAP_CONTENT);
					} else {
						dataLayout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);						
					}
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
					if (r == 1) {
						// Left to right, the first cell sits at the parent's left edge and each
						// next one to the right of its left neighbour; right to left, the last
						// sits at the right edge and each earlier one to the left of its right
						// neighbour.
						if (izq) {
							if (c == 1)
									layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							else
									layoutParams.addRule(RelativeLayout.RIGHT_OF, GENpage.ID_ITEM + rc - 1);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						} else {
							if (c == cols)
									layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									else
										layoutParams.addRule(RelativeLayout.LEFT_OF, GENpage.ID_ITEM + rc + 1);
						}
					} else {
						// Lower rows sit below and left-aligned with the cell ten keys up, for
						// example 23 under 13, so every constructor that uses a lower cell also
						// fills the cell above it.
						layoutParams.addRule(RelativeLayout.ALIGN_LEFT, GENpage.ID_ITEM + rc - 10);
						layoutParams.addRule(RelativeLayout.BELOW, GENpage.ID_ITEM + rc - 10);
					}
				}
			}
		}
		return linearLayout;
	}

	protected void bindView(View view, Context context, Cursor cursor) {

		if (checkRows) {
			ImageView imageView = (ImageView)view.findViewById(android.R.id.checkbox);
			// The check icon follows the ListView's checked state at the cursor's position.
			if (listView.isItemChecked(cursor.getPosition()))
				imageView.setBackgroundResource(GENpage.getIcon(GENpage.CHECKON));				
			else
				imageView.setBackgroundResource(GENpage.getIcon(GENpage.CHECK));
		}

		for (int r = 1; r <= rows; r++) {
			for (int c = 1; c <= cols; c++) {
				int rc = r * 10 + c;
				if (format.containsKey(rc)) {
					ContentValues item = format.get(rc);
					GENpage.Text textView = (GENpage.Text)view.findViewById(GENpage.ID_ITEM + rc);
					if (textView == null) 
						Log.e("GENitem/bindView", "Celda no existe: " + rc);
					String name = item.getAsString("name"), str;
					int col = cursor.getColumnIndex(name);
					// A cell naming a column the cursor lacks shows empty text.
					if (col >= 0)	str = cursor.getString(col); else str = "";
					textView.setText(str);
				}
			}
		}
	}

}
