/*
 * Robolectric tests for GEN's static helpers and two GEN-based views: country code tables and
 * flags, text encryption, number and date formatting, byte conversion, image resize sizing,
 * notifications, GENedit form rows and GENline list cells. Tests that need an activity register
 * one with GEN.setActivity first.
 */
package tordetia.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Trabajo 14: ayudas públicas de GEN
@RunWith(RobolectricTestRunner.class)
public class GENTest {

	@Test
	public void tablaDePaisesYEncriptado() {
		Context context=RuntimeEnvironment.getApplication();
		GEN.countryLoad(context);
		assertEquals("AR",GEN.countryGetCod2(context,"ARG"));
		assertEquals("DE",GEN.countryGetCod2(context,"GER"));
		assertEquals("DEU",GEN.countryGetCod3(context,"DE"));
		// The lower-case "ger" still finds the flag, so this lookup ignores case.
		assertEquals(com.tordetia.pedidos.R.drawable.flag_de,(int)GEN.countryGetFlag(context,"ger"));

		String secreto=GEN.textEncrypt("clave 123");
		assertNotEquals("clave 123",secreto);
		assertEquals("clave 123",GEN.textDecrypt(secreto));
		assertEquals("clave 123",GEN.textDecrypt(GEN.textEncrypt("clave 123","otra"),"otra"));
		// Decrypting with a different key returns the input unchanged instead of failing.
		assertEquals(secreto,GEN.textDecrypt(secreto,"otra"));
		// una clave que el cifrado no acepta no devuelve el texto como si estuviera cifrado
		assertNull(GEN.textEncrypt("clave 123","contraseña"));
	}

	// La tabla de países sin cargar, como al abrir la app
	private static void sinTablaDePaises() throws Exception {
		// Resets both static country maps by reflection, so the next query finds them null as on a
		// fresh start.
		for ( String tabla : new String[]{ "countryCod3toCod2", "countryCod2toCod3" } ) {
			Field campo=GEN.class.getDeclaredField(tabla);
			campo.setAccessible(true);
			campo.set(null,null);
		}
	}

	// Sin countryLoad previo: cada consulta carga la tabla la primera vez
	@Test
	public void tablaDePaisesAlPrimerUso() throws Exception {
		Context context=RuntimeEnvironment.getApplication();
		sinTablaDePaises();
		assertEquals(com.tordetia.pedidos.R.drawable.flag_de,(int)GEN.countryGetFlag(context,"GER"));
		sinTablaDePaises();
		assertEquals("AR",GEN.countryGetCod2(context,"ARG"));
		sinTablaDePaises();
		assertEquals("DEU",GEN.countryGetCod3(context,"DE"));
	}

	@Test
	public void numerosYFechas() {
		// Rounds to the given decimals and drops trailing zeros: "1.50" at 2 gives "1.5", and a
		// zero value gives an empty string.
		assertEquals("50.52856",GEN.rounded("50.528563",5));
		assertEquals("1.5",GEN.rounded("1.50",2));
		assertEquals("",GEN.rounded("0",2));
		// A day-month-year date with a two-digit year becomes 2026-03-05.
		assertEquals("2026-03-05",GEN.dateSQL("5-3-26"));
		assertEquals("05-03-2026",GEN.dateForm("2026-03-05"));
		assertEquals("05-03-26",GEN.dateFormShort("05-03-2026"));
		// dateDays gives a day count, so dates ten days apart differ by exactly 10.
		assertEquals(10L,GEN.dateDays("2026-03-15")-GEN.dateDays("2026-03-05"));
		assertEquals("0A0B",GEN.bytes2hex(GEN.hex2bytes("0A0B")));
		// Each character becomes one byte; 'ñ' keeps the low byte of its char value.
		assertArrayEquals(new byte[]{ 'A', (byte)'ñ', 'o' },GEN.string2bytesASCII("Año"));
		// Scales by the longer side: 200x100 fitted to 50 gives 50 wide and 25 high, keeping the
		// 2:1 ratio.
		GEN.Resize apaisada=new GEN.Resize(200,100,50);
		new GEN.Resize(100,400,20);
		assertEquals(50,apaisada.getNewWidth());
		assertEquals(25,apaisada.getNewHeight());
	}

	@Test
	public void notificacionConSuIconoYTextos() {
		Activity activity=Robolectric.buildActivity(Activity.class).setup().get();
		GEN.setActivity(activity);
		GEN.notification(7,com.tordetia.pedidos.R.drawable.page_go,"Aviso","Facturas","Emitidas 3");
		// The notification is looked up by the same id, 7, passed to GEN.notification.
		Notification aviso=shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals(com.tordetia.pedidos.R.drawable.page_go,aviso.icon);
		assertEquals("Facturas",shadowOf(aviso).getContentTitle());
		assertEquals("Emitidas 3",shadowOf(aviso).getContentText());
		// sin clase a ejecutar, tocar el aviso no inicia nada
		assertNull(aviso.contentIntent);
	}

	// Filas de un formulario y línea de lista con tres celdas en una fila
	@Test
	public void filasDeFormularioYLineaDeTresCeldas() {
		Activity activity=Robolectric.buildActivity(Activity.class).setup().get();
		GEN.setActivity(activity);
		TableLayout tabla=new TableLayout(activity);
		activity.setContentView(tabla);
		// addRowForm returns the id of the row's input view, which getRowForm and putRowForm use
		// to read and replace its text.
		int fila=GENedit.addRowForm(tabla,"Nota","uno",GENedit.Input.TEXTVIEW,null,null,null,null,null,null,null);
		assertEquals("uno",GENedit.getRowForm(fila));
		GENedit.putRowForm(fila,"dos");
		assertEquals("dos",GENedit.getRowForm(fila));
		// la tecla de acción del teclado en la clave no deja la clave en el registro
		int clave=GENedit.addRowForm(tabla,"Clave","secreta",GENedit.Input.PASSWORD,null,null,null,null,null,null,null);
		((EditText)activity.findViewById(clave)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Scans every captured log line so that any logging of the password field's text fails the
		// test.
		for ( ShadowLog.LogItem registro : ShadowLog.getLogs() )
			assertFalse(registro.msg.contains("secreta"));

		GENline linea=new GENline("nombre","codigo",4,"saldo",6);
		MatrixCursor cursor=new MatrixCursor(new String[]{ "nombre", "codigo", "saldo" });
		cursor.addRow(new Object[]{ "Perez", "P1", "120" });
		cursor.moveToFirst();
		// newView builds the cells and bindView fills them from the cursor's current row, so the
		// cursor must already be on a row.
		View vista=linea.newView(activity,cursor,null);
		linea.bindView(vista,activity,cursor);
		// Cell ids run from GENpage.ID_ITEM + 11 in column order: nombre, codigo, saldo.
		assertEquals("Perez",((TextView)vista.findViewById(GENpage.ID_ITEM + 11)).getText().toString());
		assertEquals("P1",((TextView)vista.findViewById(GENpage.ID_ITEM + 12)).getText().toString());
		assertEquals("120",((TextView)vista.findViewById(GENpage.ID_ITEM + 13)).getText().toString());
		cursor.close();
	}

}
