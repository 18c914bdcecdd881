/*
 * Opens the preference screen from item 1 of the main menu's options menu and support from item 2.
 * The tests check that each preference writes through to the values read with GEN.preferGet. They
 * also check that a theme change finishes the main menu so the logo can open a new one with the
 * light theme. The eliminardatos flag must ask for confirmation on return and then empty the data,
 * and support must start a send-mail intent.
 */
package tordetia.pedidos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordetia.libs.GEN;
import tordetia.libs.GENpage;
import tordetia.libs.ORMdatabase;
import tordetia.libs.SQLiteTest;

// Trabajos 12 y 13: Configuración y Soporte desde el menú de opciones
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

	/**
	 * Item 1 of the options menu opens the preferences activity, which is returned to the caller.
	 */
	private PreferenciasActivity configurar( MainActivity main ) {
		shadowOf(main).clickMenuItem(1);
		return App.abrir(main,PreferenciasActivity.class);
	}

	// El usuario toca la preferencia en la lista de la pantalla
	@SuppressWarnings("deprecation")
	private void tocar( PreferenciasActivity preferencias, String clave ) {
		// Clicks the row whose adapter item is that exact Preference object, matched by identity,
		// then calls App.ocio before the caller picks from the dialog that opens.
		ListView lista=preferencias.getListView();
		Preference preferencia=preferencias.findPreference(clave);
		for ( int i=0; i<lista.getAdapter().getCount(); i++ ) {
			if ( lista.getAdapter().getItem(i)==preferencia )
				lista.performItemClick(null,i,i);
		}
		App.ocio();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void guardaCadaPreferenciaYUnCambioDeTemaReiniciaLaPantalla() {
		MainActivity main=App.iniciar();
		LogoActivity logo=(LogoActivity)App.padre(main);
		PreferenciasActivity preferencias=configurar(main);
		for ( String clave : new String[]{ "empresa", "clave", "firma", "serie", "maximodias" } ) {
			((EditTextPreference)preferencias.findPreference(clave)).setText(clave+"1");
			assertEquals(clave+"1",GEN.preferGetString(clave));
		}
		for ( String clave : new String[]{ "bloqueartablas", "bloquearprecios", "revisarfacturas", "congelarprecios" } ) {
			((CheckBoxPreference)preferencias.findPreference(clave)).setChecked(true);
			assertTrue(GEN.preferGetBoolean(clave));
		}
		assertNotNull(preferencias.findPreference("eliminardatos"));
		// Entry 2 of the price list dialog stores 2 and shows "Lista 2" as the summary.
		tocar(preferencias,"precioCode");
		App.elegir(2);
		assertEquals(Integer.valueOf(2),GEN.preferGetInteger("precioCode"));
		assertEquals("Lista 2",preferencias.findPreference("precioCode").getSummary());
		tocar(preferencias,"themeCode");
		// Entry 1 of the theme dialog stores theme code 2.
		App.elegir(1);
		assertEquals(Integer.valueOf(2),GEN.preferGetInteger("themeCode"));

		preferencias.finish();
		App.volver(preferencias);
		// After the theme change, leaving the preferences finishes the main menu while the logo
		// stays open, so the logo can open a fresh menu that comes up with a light body and title.
		assertTrue(main.isFinishing());
		App.volver(main);
		assertFalse(logo.isFinishing());
		MainActivity otra=App.abrir(logo,MainActivity.class);
		assertTrue(GENpage.isBodyLight() && GENpage.isTitleLight());
		App.conceder(App.abrir(otra,Permisos.class),true);
		assertEquals("FACTURACION (Ver.39a)",otra.getActionBar().getTitle());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void eliminarDatosPreguntaYRecreaLasTablas() {
		MainActivity main=App.iniciar();
		SQLiteTest.cliente("Perez",1);
		GEN.preferPut("version","7");
		PreferenciasActivity preferencias=configurar(main);
		((CheckBoxPreference)preferencias.findPreference("eliminardatos")).setChecked(true);
		// The flag is acted on only once the main menu is back in front: the menu stays open and
		// asks first.
		preferencias.finish();
		App.volver(preferencias);
		assertFalse(main.isFinishing());
		assertEquals("Esta seguro de eliminar todos los datos del sistema ?",App.mensaje());
		// Confirming empties clientes, keeps the single parametros row, resets version to "0" and
		// clears the flag.
		App.boton(AlertDialog.BUTTON_POSITIVE);
		ORMdatabase base=ORMdatabase.getFirstDatabase();
		assertEquals(0,base.getTable("clientes").getTotalTableRecords());
		assertEquals(1,base.getTable("parametros").getTotalTableRecords());
		assertEquals("0",GEN.preferGetString("version"));
		assertFalse(GEN.preferGetBoolean("eliminardatos"));
	}

	@Test
	public void soporteAbreUnMailAlSoporte() {
		MainActivity main=App.iniciar();
		shadowOf(main).clickMenuItem(2);
		// The mail is started for a result, so it is read from the started-for-result queue.
		Intent mail=shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND,mail.getAction());
		assertArrayEquals(new String[]{ "soporte@support.example" },mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

}
