/*
 * Covers the Facturas menu screens, reached with main option 4 and then option 1 for the list or 3
 * for errors. Also covers the rule that blocks Presup and Facturas when the last data download is
 * too old.
 */
package tordetia.pedidos;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordetia.libs.GEN;
import tordetia.libs.GENbrowse;
import tordetia.libs.SQLiteTest;

// Trabajo 9: Facturas y Errores al emitir; Presup y Facturas sin descarga reciente
@RunWith(RobolectricTestRunner.class)
public class FacturasTest {

	@Test
	public void vistasDeFacturasYErroresAlEmitir() {
		MainActivity main=App.iniciar();
		long perez=SQLiteTest.cliente("Perez",1).getId();
		// Seeds four invoices and one presupuesto. Perez has a pending invoice, an emitted one and
		// one with an error, and Gomez has one pending. So Pendientes counts 3 (the presupuesto is
		// left out), Emitidas 1, Perez 3 and Todas 4.
		SQLiteTest.alta("facturas","idCliente",perez);
		SQLiteTest.alta("facturas","idCliente",perez,"emitida",GEN.dateForm());
		SQLiteTest.alta("facturas","idCliente",perez,"error","Cliente no esta activo");
		SQLiteTest.alta("facturas","idCliente",SQLiteTest.cliente("Gomez",1).getId());
		SQLiteTest.alta("presupuestos","idCliente",perez);
		App.menu(main,4);
		App.menu(main,1);
		GENbrowse facturas=App.abrir(main,GENbrowse.class);
		assertEquals("FACTURAS",facturas.getActionBar().getTitle());
		assertEquals("Pendientes (3 líneas)",facturas.getActionBar().getSubtitle());
		assertEquals("Emitidas (1 línea)",App.verVista(facturas,1));
		// Client index 1 is Perez, as the subtitle shows.
		assertEquals("Por cliente: Perez (3 líneas)",App.verVista(facturas,2,1));
		assertEquals("Todas (4 líneas)",App.verVista(facturas,3));
		facturas.onBackPressed();
		App.volver(facturas);

		App.menu(main,3);
		GENbrowse errores=App.abrir(main,GENbrowse.class);
		assertEquals("Por fecha (1 línea)",errores.getActionBar().getSubtitle());
		ListView lista=App.lista(errores);
		// Text 3 of the row view holds the stored error message.
		assertEquals("Cliente no esta activo",App.textos(lista.getAdapter().getView(0,null,lista)).get(3));
	}

	@Test
	public void sinDescargaRecienteNoAbrePresupNiFacturas() {
		MainActivity main=App.iniciar();
		// The last download was ten days ago against a limit of five days, so options 3 and 4 must
		// both be refused.
		String ultima=LocalDate.now().minusDays(10).toString();
		GEN.preferPut("maximodias","5");
		GEN.preferPut("ultimocontrol",ultima);
		for ( int opcion=3; opcion<=4; opcion++ ) {
			App.menu(main,opcion);
			assertEquals("Debe realizar una descarga de datos.\nLa última fue el "+ultima,App.mensaje());
			App.boton(AlertDialog.BUTTON_POSITIVE);
			// After the message is dismissed the title is still the main menu's, so no submenu was
			// entered.
			assertEquals("FACTURACION (Ver.39a)",main.getActionBar().getTitle());
		}
		// With the last download set to today, option 4 gets through and the title changes to the
		// Facturación menu.
		GEN.preferPut("ultimocontrol",GEN.dateSQL());
		App.menu(main,4);
		assertEquals("FACTURACIÓN",main.getActionBar().getTitle());
	}

}
