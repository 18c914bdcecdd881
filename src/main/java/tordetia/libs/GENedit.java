/*
 * Builds and reads data-entry forms laid out on a TableLayout of four columns. Title, subtitle and
 * note rows span all four columns. addRowForm puts a label in the first column and fills the other
 * three with one value widget plus up to two action buttons, or with a single selection button. A
 * static counter, formId, hands out sequential view ids as each row is built; initFormId resets it
 * before a window's form is drawn, and addRowForm returns the id it gives the value widget, or 0
 * for an unhandled kind. Button handlers find their field by adding a fixed offset to their own
 * id, and getRowForm and putRowForm read or write a widget by id, using the shared
 * formSpinnerValues map to turn spinner positions into stored values and back.
 */
package tordetia.libs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import tordetia.libs.GENpage.Text;

import com.rallalia.R;

/** LIBRERIA GENEDIT de ACCESO A FORMULARIOS ( library of forms )
 La GENedit proporciona métodos para la edición de formularios sobre un TableLayout. */

@SuppressLint({"DefaultLocale", "InlinedApi", "RtlHardcoded"})
public final class GENedit {

	public enum Align {
		LEFT, RIGHT, CENTER
	};

	// Field kinds accepted by addRowForm. DISABLECHECK and DISABLESPINNER are turned into CHECK
	// and SPINNER with editing disabled; any kind without its own case there is logged and yields
	// 0.
	public enum Input {
		TEXT, UPPER, NOTE, NAME, INTEGER, INTEGERSPIN, INTEGERSIGN, INTEGERSIGNSPIN, DECIMAL, DECIMALSPIN, DECIMALSIGN, DECIMALSIGNSPIN, DATE, TIME, PHONE, PHOTO, EMAIL, WEB, ADDRESS, PASSWORD, SPINNER, CHECK, TEXTVIEW, HIDE, DISABLE, DISABLECHECK, DISABLESPINNER, ID, HTML
	}

	// Last view id handed out; every id-bearing widget created by addRowForm first increments it,
	// so ids in one form are consecutive from GENpage.ID_FORM + 1 onward.
	private static int formId = GENpage.ID_FORM;
	// Maps the key "id=<spinner id>" to the resource id of that spinner's values string-array,
	// filled by addRowForm and read by getRowForm and putRowForm; entries stay until overwritten
	// by a later spinner with the same id.
	private static ContentValues formSpinnerValues = new ContentValues();
	// Request codes 5001 to 5007 and the call codes 5008 to 5014 below form one contiguous range
	// with no repeated value.
	public static final int REQUEST_CREATE = 5001;
	public static final int REQUEST_UPDATE = 5002;
	public static final int REQUEST_DELETE = 5003;
	public static final int REQUEST_READ = 5004;
	public static final int REQUEST_SELECT = 5005;
	public static final int REQUEST_CHILD = 5006;
	public static final int REQUEST_EDIT = 5007;

	public static final int CALL_MAP = 5008;
	public static final int CALL_PHONE = 5009;
	public static final int CALL_MAIL = 5010;
	public static final int CALL_SMS = 5011;
	public static final int CALL_PHOTO = 5012;
	public static final int CALL_URL = 5013;
	public static final int CALL_IMAGE = 5014;

	// =================================================================================
	// PRIVATE ========================================================================
	// =================================================================================

	/** Crea un Adapter para un spinner desde un string-array.                    <br /><br />
	 * - Debe haber unos entrys con el mismo nombre en @strings.values de scrings y entryvalues.<br />
	 		  <string-array name="Evaluation">
				<item>Poor</item>
				<item>Regular</item>    </string-array>
			<string-array name="EvaluationValues">
				<item>A</item>
				<item>B</item>    </string-array>   */
	private static ArrayAdapter<CharSequence> adapterSpinner(int array) {
		// Create an ArrayAdapter using the string Array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				GEN.getActivity(), array,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The array argument is the entries resource shown to the user (dataA in addRowForm); the
		// values array is looked up separately and matched by position, so both arrays must list
		// their items in the same order.
		return adapter;
	}

	// Opens a date dialog seeded from the field's current text and writes the chosen date back
	// into the same EditText.
	private static void datePicker(final EditText date) {
		DatePickerDialog.OnDateSetListener dateSetListener =
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePickerDialog reports months from 0, so picking March arrives as
						// monthOfYear 2 and is passed to GEN.dateForm as 3.
						String d = GEN.dateForm(year, monthOfYear + 1, dayOfMonth);
						date.setText(d);
					}
				};
		String d = date.getText().toString();
		// The field text is split into numbers read as day, month, year: nn[0] is the day, nn[1]
		// the month from 1 and nn[2] the year, and the month is lowered by 1 for the dialog.
		int[] nn = GEN.string2Int(d);
		DatePickerDialog dialog = new DatePickerDialog(GEN.getActivity(), dateSetListener, nn[2], nn[1] - 1, nn[0]);
		dialog.show();
	}

	// =================================================================================
	// PUBLIC =========================================================================
	// =================================================================================

	/** FORMULARIOS                                                        <br />
	 <pre>        Inicializa al comenzar o cambiar de ventana                     </pre>
	 <pre>        GENedit.initFormId();                                           </pre>    */
	public static void initFormId() {
		// Ids are reused per window, so without this reset the counter keeps climbing from the
		// previous form.
		formId = GENpage.ID_FORM;    /* Iniciar contador al pintar la ventana */
	}

	/** FORMULARIOS LINEA                                                  <br />
	 <pre>        Añade una línea a un formulario                                 </pre>    */
	public static void addLineForm(TableLayout table) {
		// Draws a separator as three full-width empty layouts whose height comes only from their
		// top padding: 5 px transparent, a 2 px blue bar, then 5 px transparent.
		LinearLayout line1 = new LinearLayout(GEN.getActivity());
		line1.setPadding(0, 5, 0, 0);
		line1.setBackgroundColor(Color.TRANSPARENT);
		table.addView(line1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout line2 = new LinearLayout(GEN.getActivity());
		line2.setPadding(0, 2, 0, 0);
		line2.setBackgroundColor(GEN.getActivity().getResources().getColor(android.R.color.holo_blue_light));
		table.addView(line2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout line3 = new LinearLayout(GEN.getActivity());
		line3.setPadding(0, 5, 0, 0);
		line3.setBackgroundColor(Color.TRANSPARENT);
		table.addView(line3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** FORMULARIOS TITULO                                                 <br />
	 <pre>        Inserta un título en un formulario de varias columnas           </pre>    */
	public static void addTitleForm(TableLayout table, String title) {
		// Bold title row in dialog-title style; padding is zeroed after the text appearance is
		// applied.
		Text textView = new Text(GEN.getActivity());
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextAppearance(GEN.getActivity(), android.R.style.TextAppearance_Holo_DialogWindowTitle );
		textView.setTypeface(null, Typeface.BOLD);
		textView.setPadding(0, 0, 0, 0);
		textView.setText(title);
		// Values LOW LEVEL ======================================================================================
		TableRow tableRow = new TableRow(GEN.getActivity());
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		// A span of 4 covers every column used by addRowForm rows, so the title takes the whole
		// width.
		params.span = 4;
		tableRow.addView(textView, params);
		table.addView(tableRow);
	}

	/** FORMULARIOS SUBTITULO                                              <br />
	 <pre>        Inserta un sub título en un formulario de varias columnas       </pre>    */
	public static void addSubtitleForm(TableLayout table, String title) {
		// Unlike the help prompt in addRowForm, which underlines only its first character, the
		// subtitle is underlined along its full length.
		SpannableString content = new SpannableString(title);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

		Text textView = new Text (GEN.getActivity());
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setPadding(0, 0, 0, 0);
		textView.setText(content);
		// Values LOW LEVEL ======================================================================================
		TableRow tableRow = new TableRow(GEN.getActivity());
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.span = 4;
		tableRow.addView(textView, params);
		table.addView(tableRow);
	}

	/** FORMULARIOS NOTA                                                   <br />
	 <pre>        Inserta una nota en un formulario de varias columnas            </pre>    */
	public static void addNoteForm(TableLayout table, String note) {
		Text textView = new Text (GEN.getActivity());
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		textView.setPadding(0, 0, 0, 0);
		textView.setText(note);
		// Values LOW LEVEL ======================================================================================
		TableRow tableRow = new TableRow(GEN.getActivity());
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		// Spans all four columns like the title, but with default text style and no bold.
		params.span = 4;
		tableRow.addView(textView, params);
		table.addView(tableRow);
	}

	/** FORMULARIOS FILA                                                   <br />
	 <pre>        Inserta una linea en un formulario de 4 columnas                <br />
	 - Prompt es la leyenda a mostrar junto al entry. Si es blanco o vacío no se muestra
	 la leyenda.                                                                     <br />
	 La Columna 1 estará siempre deshabilitada, solo para representación.            <br />
	 - Devuelve la id asignada al componente del valor                                 </pre>    */
	public static int addRowForm(TableLayout tableLayout, String prompt, String value, Input input, String tooltip, View.OnClickListener onClickForm, View.OnFocusChangeListener onChangeForm, CompoundButton.OnCheckedChangeListener onCheckForm, Integer dataA, Integer dataB, Boolean readOnly) {
		// Null numeric or flag arguments default to 0 and false, and 0 switches off the length,
		// lines and decimals options below.
		if (dataA == null) dataA = 0;
		if (dataB == null) dataB = 0;
		if (readOnly == null) readOnly = false;
		String help = tooltip;
		// Both data arguments are read under several names depending on the kind: dataA is the
		// entries array for SPINNER and the maximum length otherwise; dataB is the values array
		// for SPINNER, the decimal places for the DECIMAL kinds, and the line count for the
		// others.
		Integer xEntries = dataA;
		Integer xValues = dataB;
		Integer xLong = dataA;
		Integer xLines = dataB;
		Integer xDecimal = dataB;
		Text textPrompt = new Text(GEN.getActivity());
		EditText editText = new EditText(GEN.getActivity());
		CheckBox checkBox = new CheckBox(GEN.getActivity());
		Spinner spinner = new Spinner(GEN.getActivity());
		Text textView = new Text(GEN.getActivity());
		// Hidden EditText placed last in the row; being GONE it takes no space in the layout.
		EditText endRow = new EditText(GEN.getActivity());
		endRow.setVisibility(View.GONE);    /* para poner un corte final */
		// 0 means no input type chosen yet, which lets the fall-through integer and decimal cases
		// tell the unsigned from the signed variants.
		int inputType = 0;
		Button buttonMinus = null;
		Button buttonPlus = null;
		Button rowButton = null;
		TableRow tableRow = new TableRow (GEN.getActivity());
		// Prompt LOW LEVEL ==========================================================================================
		if (prompt != null) {
			// Only a prompt that sorts after a single space gets a label, so " " and "" leave the
			// first column blank; a null prompt shows a single space.
			if (prompt.compareTo(" ") > 0) {
				textPrompt.setText(prompt + ": ");
				// With a non-empty tooltip the label becomes clickable and opens an alert whose
				// title is the label text and whose body is the tooltip.
				if ((help != null) && (help.compareTo("") > 0)) {
					textPrompt.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// The handler looks the label up again by its own id, which is why the
							// label is given an id just below.
							Text textPrompt = (Text) GEN.getActivity().findViewById(v.getId());
							String title = textPrompt.getText().toString();
							GEN.dialogAlert(title, help, null);
						}
					});
					SpannableString content = new SpannableString(prompt + ": ");
					// Only the first character is underlined, marking the label as one that
					// carries help.
					content.setSpan(new UnderlineSpan(), 0, 1, 0);
					textPrompt.setText(content);
					// This increment comes before any button ids, so it does not disturb the fixed
					// offsets the button handlers rely on.
					formId++;
					textPrompt.setId(formId);
				}
			}
		} else textPrompt.setText(" ");
		// Prompt Align =====================================================================================
		TableRow.LayoutParams parcol1 = new TableRow.LayoutParams();
		// The first column always holds the label, even when the label is blank.
		parcol1.gravity = Gravity.LEFT;
		tableRow.addView(textPrompt, parcol1);
		// Value LOW LEVEL ==========================================================================================
		if (value == null) value = "";
		boolean disable = readOnly;
		// Folds the two disabled variants into their base kinds before the main switch, so that
		// switch and the later layout switches only ever see CHECK and SPINNER.
		switch (input) {
			case DISABLECHECK:
				disable = true;
				input = Input.CHECK;
				break;
			case DISABLESPINNER:
				disable = true;
				input = Input.SPINNER;
				break;
			default:
				break;
		}
		switch (input) {
			case TEXT:
				// Free text may wrap over several lines, with suggestions turned off.
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editText.setText(value);
				editText.setSingleLine(false);
				break;
			case UPPER:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editText.setText(value);
				editText.setSingleLine(false);
				break;
			case NOTE:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editText.setText(value);
				editText.setSingleLine(false);
				break;
			case NAME:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editText.setText(value);
				editText.setSingleLine(false);
				break;
			// ID hides the field and falls through to the unsigned-integer handling; a disabled ID
			// also hides its label, while an enabled one keeps a blank label.
			case ID:
				if (disable) textPrompt.setVisibility(View.GONE);
				else         textPrompt.setText(" ");
				editText.setVisibility(View.GONE);  /* Column1 y Column2 (editText) con invisible */
			case INTEGER:
			case INTEGERSPIN:
				// INTEGER and INTEGERSPIN set an unsigned number type and fall through; the signed
				// kinds find inputType still 0 and add the signed flag.
				inputType = InputType.TYPE_CLASS_NUMBER;
			case INTEGERSIGN:
			case INTEGERSIGNSPIN:
				if (inputType == 0) inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
				// Integer values must parse as a long. Empty becomes "0", and in an editable field
				// a zero is then shown blank: "0" gives "", while "007" stays "007" because only
				// the value zero is cleared.
				if (value.compareTo("") == 0) value = "0";
				if ((!disable) && (Long.valueOf(value) == 0)) value = "";
				editText.setInputType(inputType);
				editText.setText(value);
				break;
			case DECIMAL:
			case DECIMALSPIN:
				inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			case DECIMALSIGN:
			case DECIMALSIGNSPIN:
				// The decimal kinds use dataB as the number of decimals, so the line count is
				// switched off to stop dataB from also setting the field's height.
				xLines = 0;
				if (inputType == 0) inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
				editText.setInputType(inputType);
				editText.setText(value);
				break;
			case DATE:
				editText.setText(value);
				if (!disable) {
					// An editable date cannot be typed into; it changes only through the calendar
					// button, which is built only when editing is allowed.
					editText.setKeyListener(null);
					if (GENpage.disableColorText != null) editText.setBackgroundResource(GENpage.disableColorText);
					formId++;
					buttonMinus = new Button(GEN.getActivity());
					buttonMinus.setId(formId);
					Drawable imageDrawable = GEN.getActivity().getResources().getDrawable(GENpage.getIcon(GENpage.CALENDAR));
					buttonMinus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonMinus.setText(R.string._Date);
					if (GENpage.drawableButton != null) buttonMinus.setBackgroundResource(GENpage.drawableButton);
					buttonMinus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// The handler uses the captured EditText directly, so this button does
							// not depend on id offsets.
							datePicker (editText);
						}
					});
				}
				break;
			case TIME:
				editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
				editText.setText(value);
				break;
			case PHONE:
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				editText.setText(value);
				// A read-only, non-empty phone shows a call button and an SMS button. The ids run
				// n+1 for call, n+2 for SMS and n+3 for the field, which gets its id after the row
				// is added.
				if (disable && (value.compareTo("") > 0)) {
					formId++;
					buttonMinus = new Button(GEN.getActivity());
					buttonMinus.setId(formId);
					Drawable imageDrawable = GEN.getActivity().getResources().getDrawable(GENpage.getIcon(GENpage.PHONE));
					buttonMinus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonMinus.setText(R.string._Call);
					if (GENpage.drawableButton != null) buttonMinus.setBackgroundResource(GENpage.drawableButton);
					buttonMinus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (GENpage.animationButton != null)
								v.startAnimation(GENpage.animationButton);
							// Call button id n+1 plus 2 gives the field's id n+3.
							EditText editText = (EditText) GEN.getActivity().findViewById(v.getId() + 2);
							String value = editText.getText().toString();
							GEN.callPhone(GEN.getActivity(), value);
						}
					});
					formId++;
					buttonPlus = new Button(GEN.getActivity());
					buttonPlus.setId(formId);
					imageDrawable = GEN.getActivity().getResources().getDrawable(GENpage.getIcon(GENpage.MAIL));
					buttonPlus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonPlus.setText(R.string._SMS);
					if (GENpage.drawableButton != null) buttonPlus.setBackgroundResource(GENpage.drawableButton);
					buttonPlus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (GENpage.animationButton != null)
								v.startAnimation(GENpage.animationButton);
							// SMS button id n+2 plus 1 gives the field's id n+3.
							EditText editText = (EditText) GEN.getActivity().findViewById(v.getId() + 1);
							String value = editText.getText().toString();
							GEN.callSMS(GEN.getActivity(), value, null);
						}
					});
				}
				break;
			case PHOTO:
				// An editable photo row gets a take-photo button and a read-only one a view-image
				// button; both sit at id n+1 with the field at n+2, hence the offset of 1.
				if (!disable) {     /* LOW LEVEL Icono para tomar foto */
					editText.setText(value);
					formId++;
					buttonPlus = new Button(GEN.getActivity());
					buttonPlus.setId(formId);
					Drawable imageDrawable = GEN.getActivity().getResources().getDrawable(R.drawable.camera);
					buttonPlus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonPlus.setText(R.string._Photo);
					if (GENpage.drawableButton != null) buttonPlus.setBackgroundResource(GENpage.drawableButton);
					buttonPlus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (GENpage.animationButton != null)
								v.startAnimation(GENpage.animationButton);
							EditText editText = (EditText) GEN.getActivity().findViewById(v.getId() + 1);
							String value = editText.getText().toString();
							GEN.callPhoto(GEN.getContext(), value);
						}
					});
				} else {    /* Icono para ver la imagen */
					editText.setText(value);
					formId++;
					buttonPlus = new Button(GEN.getActivity());
					buttonPlus.setId(formId);
					Drawable imageDrawable = GEN.getActivity().getResources().getDrawable(R.drawable.photo);
					buttonPlus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonPlus.setText(R.string._See);
					if (GENpage.drawableButton != null) buttonPlus.setBackgroundResource(GENpage.drawableButton);
					buttonPlus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (GENpage.animationButton != null)
								v.startAnimation(GENpage.animationButton);
							EditText editText = (EditText) GEN.getActivity().findViewById(v.getId() + 1);
							String value = editText.getText().toString();
							GEN.callImage(GEN.getActivity(), value);
						}
					});
				}
				break;
			case EMAIL:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editText.setText(value);
				if (disable && (value.compareTo("") > 0)) {
					formId++;
					buttonPlus = new Button(GEN.getActivity());
					buttonPlus.setId(formId);
					Drawable imageDrawable = GEN.getActivity().getResources().getDrawable(GENpage.getIcon(GENpage.MAIL));
					buttonPlus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonPlus.setText(R.string._Mail);
					if (GENpage.drawableButton != null) buttonPlus.setBackgroundResource(GENpage.drawableButton);
					buttonPlus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (GENpage.animationButton != null)
								v.startAnimation(GENpage.animationButton);
							EditText editText = (EditText) GEN.getActivity().findViewById(v.getId() + 1);
							String value = editText.getText().toString();
							GEN.callMail(GEN.getActivity(), value, null, null, null, null);
						}
					});
				}
				break;
			case WEB:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editText.setText(value);
				if (disable && (value.compareTo("") > 0)) {
					formId++;
					buttonPlus = new Button(GEN.getActivity());
					buttonPlus.setId(formId);
					Drawable imageDrawable = GEN.getActivity().getResources().getDrawable(GENpage.getIcon(GENpage.LINK));
					buttonPlus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonPlus.setText(R.string._Web);
					if (GENpage.drawableButton != null) buttonPlus.setBackgroundResource(GENpage.drawableButton);
					buttonPlus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (GENpage.animationButton != null)
								v.startAnimation(GENpage.animationButton);
							EditText editText = (EditText) GEN.getActivity().findViewById(v.getId() + 1);
							String value = editText.getText().toString();
							GEN.callURL(GEN.getActivity(), "http://" + value);
						}
					});
				}
				break;
			case ADDRESS:
				editText.setText(value);
				// An address is always read-only here, whatever readOnly says, so its text can
				// change only through putRowForm.
				disable = true;
				// A trimmed non-empty string starts with a character above space, so this test is
				// true for any non-blank address: "  Main St " passes, while "   " trims to "" and
				// gives no map button.
				if (disable && (value.trim().compareTo(" ") > 0)) {
					formId++;
					buttonPlus = new Button(GEN.getActivity());
					buttonPlus.setId(formId);
					Drawable imageDrawable = GEN.getActivity().getResources().getDrawable(GENpage.getIcon(GENpage.MAP));
					buttonPlus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonPlus.setText(R.string._Map);
					if (GENpage.drawableButton != null) buttonPlus.setBackgroundResource(GENpage.drawableButton);
					buttonPlus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (GENpage.animationButton != null)
								v.startAnimation(GENpage.animationButton);
							EditText editText = (EditText) GEN.getActivity().findViewById(v.getId() + 1);
							String value = editText.getText().toString();
							// The row's prompt is passed with the address to the map call.
							GEN.callMap(GEN.getActivity(), prompt, value);
						}
					});
				}
				break;
			case PASSWORD:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editText.setText(value);
				break;
			case SPINNER:
				// The data arguments are array resource ids here, so the length and lines options
				// are cleared to keep them from being read as numbers.
				xLines = xLong = 0;                    /* Anula esas opciones */
				spinner.setAdapter(adapterSpinner(xEntries));    /* Prepara el spinner */
				String[] arrayValues = GEN.getContext().getResources().getStringArray(xValues);
				String[] arrayEntries = GEN.getContext().getResources().getStringArray(xEntries);
				spinner.setSelection(0);
				// Selects the first position whose stored value equals value exactly; with no
				// match the selection stays at position 0.
				for (int i = 0; i < arrayValues.length; i++) {
					if (value.compareTo(arrayValues[i]) == 0) {
						spinner.setSelection(i);
						break;
					}
				}
				// A read-only spinner is shown as its entry text in the EditText. Switching input
				// to TEXT makes the layout and id switches use the EditText, so getRowForm returns
				// that entry text, and no formSpinnerValues entry is made.
				if (disable) {
					editText.setText(arrayEntries[spinner.getSelectedItemPosition()]);
					input = Input.TEXT;    /* Hay que presentarlo como TEXTO */
				}
				break;
			case CHECK:
				// "1", "true", "si" and "yes" in any letter case mean checked; every other value,
				// including "", means unchecked.
				if ((value.compareTo("1") == 0) || (value.toUpperCase().compareTo("TRUE") == 0) || (value.toUpperCase().compareTo("SI") == 0) || (value.toUpperCase().compareTo("YES") == 0))
					checkBox.setChecked(true);
				else checkBox.setChecked(false);
				// A read-only check is shown as the _Yes or _No string in the EditText, and
				// getRowForm then returns that text instead of "0" or "1".
				if (disable) {
					if (checkBox.isChecked()) editText.setText(GEN.getActivity().getString(R.string._Yes));
					else                      editText.setText(GEN.getActivity().getString(R.string._No));
					input = Input.TEXT;    /* Hay que presentarlo como TEXTO */
				}
				break;
			case TEXTVIEW:
				textView.setText(value);
				textView.setPadding(0, 0, 0, 10);
				break;
			case DISABLE:
				// Plain multi-line text that is always read-only.
				editText.setText(value);
				editText.setSingleLine(false);
				disable = true;
				break;
			case HTML:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				// The field shows what GENpage.html returns for value, and getRowForm reads back
				// the field's text.
				editText.setText(GENpage.html(value));
				editText.setSingleLine(false);
				break;
			default:
				// Unhandled kinds such as HIDE return 0 before the row is added, although a help
				// label may already have used an id.
				Log.e("GEN/addRow", "Input desconocido: " + input);
				return 0;
		}
		// Editable spin kinds get a minus and a plus button at ids n+1 and n+2, with the field at
		// n+3.
		switch (input) {    // Plus-Minus
			case INTEGERSPIN:
			case INTEGERSIGNSPIN:
			case DECIMALSPIN:
			case DECIMALSIGNSPIN:
				if (!disable) {
					formId++;         /* Icono para disminuir */
					buttonMinus = new Button(GEN.getActivity());
					buttonMinus.setId(formId);
					Drawable imageDrawable = GEN.getActivity().getResources().getDrawable(GENpage.getIcon(GENpage.PREV));
					buttonMinus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonMinus.setText(R.string._Minus);
					if (GENpage.drawableButton != null) buttonMinus.setBackgroundResource(GENpage.drawableButton);
					buttonMinus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (GENpage.animationButton != null)
								v.startAnimation(GENpage.animationButton);
							// Minus button id n+1 plus 2 reaches the field at n+3.
							EditText editText = (EditText) GEN.getActivity().findViewById(v.getId() + 2);
							editText.requestFocus();
							String value = editText.getText().toString();
							// Steps by 1 as a double and then rounds to dataB decimals: "5"
							// becomes "4.0" before rounding, and an empty field becomes "-1".
							if (value.compareTo("") > 0) value = String.valueOf(Double.valueOf(value) - 1);
							else value = "-1";
							value = GEN.rounded(value, xDecimal);
							editText.setText(value);
						}
					});
					formId++;            /* Icono para aumentar */
					buttonPlus = new Button(GEN.getActivity());
					buttonPlus.setId(formId);
					imageDrawable = GEN.getActivity().getResources().getDrawable(GENpage.getIcon(GENpage.NEXT));
					buttonPlus.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
					buttonPlus.setText(R.string._Plus);
					if (GENpage.drawableButton != null) buttonPlus.setBackgroundResource(GENpage.drawableButton);
					buttonPlus.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (GENpage.animationButton != null)
								v.startAnimation(GENpage.animationButton);
							// Plus button id n+2 plus 1 reaches the field at n+3; an empty field
							// becomes "1".
							EditText editText = (EditText) GEN.getActivity().findViewById(v.getId() + 1);
							editText.requestFocus();
							String value = editText.getText().toString();
							if (value.compareTo("") > 0) value = String.valueOf(Double.valueOf(value) + 1);
							else value = "1";
							value = GEN.rounded(value, xDecimal);
							editText.setText(value);
						}
					});
				}
				break;
		}
		// Initial decimal values are rounded to dataB places whether or not the field is editable.
		switch (input) {    // decimal
			case DECIMAL:
			case DECIMALSPIN:
			case DECIMALSIGN:
			case DECIMALSIGNSPIN:
				value = GEN.rounded(value, xDecimal);
				editText.setText(value);
				break;
		}
		// Estilos ==========================================================================================================
		if (0 < xLong) {
			// A positive dataA limits how many characters can be typed.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(xLong)});
			editText.setSingleLine(false);
		}
		// A positive line count fixes the field's height in lines.
		if (0 < xLines) {
			editText.setSingleLine(false);
			editText.setLines(xLines);
		}
		// Read-only fields lose their key listener, so their text can change only through setText
		// or putRowForm.
		if (disable) {
			if (GENpage.disableColorText != null) editText.setBackgroundResource(GENpage.disableColorText);
			editText.setKeyListener(null);
			editText.setSingleLine(false);
		}
		// Logs each editor action and returns false, which leaves the default action handling in
		// place.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.e("edit","action " + actionId);
				return false;
			}
		});
		if (!disable) {
			// With a click handler, an editable row gets a button spanning columns 1 to 3 in place
			// of typing; the field itself becomes read-only and, for ID, stays hidden.
			if (onClickForm != null) {
				editText.setKeyListener(null);
				if (GENpage.disableColorText != null) editText.setBackgroundResource(GENpage.disableColorText);
				formId++;         /* Icono para buscar en un select */
				rowButton = new Button(GEN.getActivity());
				rowButton.setId(formId);
				if (GENpage.drawableButton != null) rowButton.setBackgroundResource(GENpage.drawableButton);
				// For ID the label is the _Select string followed by the prompt; otherwise it is
				// the prompt alone.
				switch (input) {
					case ID: rowButton.setText(GEN.getActivity().getString(R.string._Select) + " " + prompt); break;
					default: rowButton.setText(prompt);
				}
				rowButton.setOnClickListener(onClickForm);
			}
		}
		// The focus listener is set only when given, so the default focus behaviour is kept
		// otherwise.
		if (onChangeForm != null) {   // Focus
			editText.setOnFocusChangeListener(onChangeForm);
		}
		checkBox.setOnCheckedChangeListener(onCheckForm);
		TableRow.LayoutParams parcol2 = new TableRow.LayoutParams();
		// Value High LEVEL ================================================================================================
		if (rowButton == null) {    /* Un componente ocupa 3 columnas=full */
			// With no button the value spans columns 1 to 3; with one button it spans 2 and the
			// button takes column 3; with two buttons it takes one column and the buttons take
			// columns 2 and 3.
			if ((buttonMinus == null) && (buttonPlus == null)) parcol2.span = 3;
			else {
				if ((buttonMinus == null) || (buttonPlus == null)) parcol2.span = 2;
				else parcol2 = null;    /* Tres columnas al ser 3 componentes */
			}
		} else {
			// The selection button replaces the other buttons and the hidden end marker; the value
			// widget is then added with default parameters after it.
			buttonMinus = null;
			buttonPlus = null;
			endRow = null;
			parcol2.span = 3;
			tableRow.addView(rowButton, parcol2);
			parcol2 = null;    /* Tres columnas al ser 3 componentes */
		}
		switch (input) {
			case SPINNER:
				if (parcol2 == null)
					tableRow.addView(spinner);    /* Full screen */
				else tableRow.addView(spinner, parcol2);
				break;
			case CHECK:
				if (parcol2 == null)
					tableRow.addView(checkBox);    /* Full screen */
				else tableRow.addView(checkBox, parcol2);
				break;
			case TEXTVIEW:
				if (parcol2 == null) tableRow.addView(textView);    /* Full screen */
				else tableRow.addView(textView, parcol2);
				break;
			default:
				if (parcol2 == null) tableRow.addView(editText);    /* Full screen */
				else tableRow.addView(editText, parcol2);
				break;
		}
		// Widgets are added left to right in this order, which places the minus or call button
		// before the plus button.
		if (buttonMinus != null) tableRow.addView(buttonMinus);
		if (buttonPlus != null) tableRow.addView(buttonPlus);
		if (endRow != null) tableRow.addView(endRow);
		tableLayout.addView(tableRow);
		// The value widget gets its id only after all button ids are handed out, which keeps the
		// handler offsets valid; this id is also the return value.
		formId++;                                         /* asigna la nueva id */
		switch (input) {
			case SPINNER:
				spinner.setId(formId);
				// Records which values array belongs to this spinner, so later reads and writes
				// can turn positions into values and back.
				formSpinnerValues.put("id=" + formId, xValues);
				break;
			case CHECK:
				checkBox.setId(formId);
				break;
			case TEXTVIEW:
				textView.setId(formId);
				break;
			default:
				editText.setId(formId);
				break;
		}
		// Logs when the counter has produced an id of 0 for this row.
		if (formId == 0) Log.e("GEN/addRowForm", "id=0 en " + prompt);
		return formId;
	}

	/** FORMULARIOS FILA                                                   <br />
	 <pre>        Obtiene un valor de un Form                                     </pre>    */
	public static String getRowForm(int id) {
		// Returns null when the id does not resolve or the widget class is not one of the four
		// handled.
		String s = null;
		View view = GEN.getActivity().findViewById(id);
		if (view == null) Log.e("GEN/getRowForm", "Id desconocida " + id);
		else {
			// Matches the exact class name, so a subclass of CheckBox, Spinner or EditText falls
			// to the unknown-class branch, while Text rows are matched by their own class.
			String type = view.getClass().toString();
			if (type.compareTo("class android.widget.CheckBox") == 0) {
				CheckBox checkBox = (CheckBox) GEN.getActivity().findViewById(id);
				s = "0";
				if (checkBox.isChecked()) s = "1";
			} else if (type.compareTo("class android.widget.Spinner") == 0) {
				Spinner spinner = (Spinner) GEN.getActivity().findViewById(id);
				// Looks up the values array recorded when the spinner was built and returns the
				// value at the selected position, not the shown entry.
				Integer spinnerValues = formSpinnerValues.getAsInteger("id=" + id);
				String[] array = GEN.getContext().getResources().getStringArray(spinnerValues);
				s = array[spinner.getSelectedItemPosition()];
			} else if (type.compareTo("class android.widget.EditText") == 0) {
				EditText editText = (EditText) GEN.getActivity().findViewById(id);
				s = editText.getText().toString();
			} else if (type.compareTo(Text.class.toString()) == 0) {
				Text textView = (Text) GEN.getActivity().findViewById(id);
				s = textView.getText().toString();
			} else Log.e("GEN/getRow", "Clase desconocida: " + type);
		}
		return s;
	}

	/** FORMULARIOS FILA                                                   <br />
	 <pre>        Pone un valor en un Form                                    </pre>    */
	public static void putRowForm(int id, String value) {
		// Unlike getRowForm, the id must resolve to a view, and value must be non-null for the
		// checkbox and spinner branches.
		View view = GEN.getActivity().findViewById(id);
		String type = view.getClass().toString();
		if (type.compareTo("class android.widget.CheckBox") == 0) {
			CheckBox checkBox = (CheckBox) GEN.getActivity().findViewById(id);
			if ((value.compareTo("1") == 0) || (value.toUpperCase().compareTo("TRUE") == 0) || (value.toUpperCase().compareTo("SI") == 0) || (value.toUpperCase().compareTo("YES") == 0))
				checkBox.setChecked(true);
			else checkBox.setChecked(false);
		} else if (type.compareTo("class android.widget.Spinner") == 0) {
			Spinner spinner = (Spinner) GEN.getActivity().findViewById(id);
			Integer spinnerValues = formSpinnerValues.getAsInteger("id=" + id);
			String[] array = GEN.getContext().getResources().getStringArray(spinnerValues);
			// An unmatched value leaves the spinner at position 0, the same rule addRowForm uses
			// when building the row.
			spinner.setSelection(0);
			for (int i = 0; i < array.length; i++) {
				if (value.compareTo(array[i]) == 0) {
					spinner.setSelection(i);
					break;
				}
			}
		} else if (type.compareTo("class android.widget.EditText") == 0) {
			EditText editText = (EditText) GEN.getActivity().findViewById(id);
			editText.setText(value);
		} else if (type.compareTo(Text.class.toString()) == 0) {
			Text textView = (Text) GEN.getActivity().findViewById(id);
			textView.setText(value);
		} else Log.e("GEN/putRow", "Clase desconocida: " + type);
	}

}
