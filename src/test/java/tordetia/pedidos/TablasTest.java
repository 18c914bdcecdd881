/*
 * Robolectric tests that drive the app's Tables menu and the Parameters form through App helpers,
 * checking titles, subtitles, list texts, buttons and stored rows. Each test starts the main
 * activity with App.iniciar, seeds rows with SQLiteTest.alta where it needs data, opens a list or
 * form from the menu, then acts on its buttons, fields and dialogs. The results are checked both
 * on screen and in the table read back from ORMdatabase.getFirstDatabase().
 */
package tordetia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordetia.libs.GEN;
import tordetia.libs.GENbrowse;
import tordetia.libs.GENedit;
import tordetia.libs.GENform;
import tordetia.libs.GENline;
import tordetia.libs.GENpage;
import tordetia.libs.ORMdatabase;
import tordetia.libs.ORMrecord;
import tordetia.libs.SQLiteTest;

// Trabajos 2 y 3: menú Tablas (listas, altas, cambios y bajas) y Parámetros
@RunWith(RobolectricTestRunner.class)
public class TablasTest {

	// Opción del menú Tablas
	private static void tablas( MainActivity main, int opcion ) {
		// Option 1 opens the Tables menu and the second call picks an entry from it, so each test
		// passes only the entry number.
		App.menu(main,1);
		App.menu(main,opcion);
	}

	@Test
	public void rubrosAltaCambioYBaja() throws Exception {
		MainActivity main=App.iniciar();
		tablas(main,3);
		GENbrowse rubros=App.abrir(main,GENbrowse.class);
		assertEquals("RUBROS",rubros.getActionBar().getTitle());

		App.boton(rubros,GENpage.CREATE);
		GENform alta=App.abrir(rubros,GENform.class);
		// Accepting with an empty description must be rejected with a message before a valid value
		// is typed.
		App.boton(alta,GENpage.ACCEPT);
		assertEquals("La descripción no puede estar en blanco",App.mensaje());
		App.campo(alta,"Descripcion",EditText.class).setText("Bulones");
		App.boton(alta,GENpage.ACCEPT);
		App.volver(alta);
		assertEquals(Arrays.asList("Bulones"),App.textos(App.lista(rubros)));

		// Tapping a row opens the record in read mode ("Consulta"), and CHANGE must be pressed
		// before the field is edited.
		App.tocarFila(rubros,0);
		GENform cambio=App.abrir(rubros,GENform.class);
		assertEquals("Consulta",cambio.getActionBar().getSubtitle());
		App.boton(cambio,GENpage.CHANGE);
		App.campo(cambio,"Descripcion",EditText.class).setText("Tuercas");
		App.boton(cambio,GENpage.ACCEPT);
		App.volver(cambio);
		assertEquals(Arrays.asList("Tuercas"),App.textos(App.lista(rubros)));

		// toque largo: Eliminar registro
		ListView filas=App.lista(rubros);
		// Invokes the long-click listener directly on row 0 with its item id, then picks option
		// index 1 of the resulting dialog, which opens the form in delete mode ("Baja").
		filas.getOnItemLongClickListener().onItemLongClick(filas,filas.getChildAt(0),0,filas.getItemIdAtPosition(0));
		shadowOf(App.dialogo()).clickOnItem(1);
		GENform baja=App.abrir(rubros,GENform.class);
		assertEquals("Baja",baja.getActionBar().getSubtitle());
		App.boton(baja,GENpage.ACCEPT);
		App.volver(baja);
		// After the delete, both the subtitle and the table total confirm that no rows are left.
		assertEquals("Por descripción (No hay registros)",rubros.getActionBar().getSubtitle());
		assertEquals(0,ORMdatabase.getFirstDatabase().getTable("rubros").getTotalTableRecords());

		// cerrada la lista, los formatos de línea (estáticos) no la retienen
		rubros.onBackPressed();
		App.volver(rubros);
		App.cerrar(rubros);
		// Reads GENline's static "items" map and each entry's "listView" field by reflection, to
		// check that no line format still references the closed ListView.
		Field lineas=GENline.class.getDeclaredField("items"), vista=GENline.class.getDeclaredField("listView");
		lineas.setAccessible(true);
		vista.setAccessible(true);
		for ( Object linea : ((Map<?,?>)lineas.get(null)).values() )
			assertNotSame(filas,vista.get(linea));
	}

	@Test
	public void articulosBusquedaYRangoPorRubro() {
		MainActivity main=App.iniciar();
		// The rows are inserted before the menu opens, so the list shows all three articles.
		ORMrecord bulones=SQLiteTest.alta("rubros","codrub","B","descripcion","Bulones");
		ORMrecord clavos=SQLiteTest.alta("rubros","codrub","C","descripcion","Clavos");
		SQLiteTest.alta("articulos","codart",1,"idRubro",bulones.getId(),"descripcion","Bulón largo");
		SQLiteTest.alta("articulos","codart",2,"idRubro",clavos.getId(),"descripcion","Clavo largo");
		SQLiteTest.alta("articulos","codart",3,"idRubro",clavos.getId(),"descripcion","Clavo corto");
		tablas(main,4);
		GENbrowse articulos=App.abrir(main,GENbrowse.class);
		assertEquals("Por descripción (3 líneas)",articulos.getActionBar().getSubtitle());

		((SearchView)App.botones(articulos).findItem(GENpage.SEARCH).getActionView()).setQuery("largo",true);
		App.ocio();
		// Each row contributes two texts; the query "largo" keeps two of the three articles and
		// drops "Clavo corto".
		assertEquals(Arrays.asList("0","Bulón largo","0","Clavo largo"),App.textos(App.lista(articulos)));

		App.boton(articulos,GENpage.VIEW);
		// The first choice selects the by-category view, which asks for a category from a dialog
		// listing both seeded categories.
		App.elegir(1);
		assertEquals("Seleccione un rubro",shadowOf(App.dialogo()).getTitle());
		assertEquals("[Bulones, Clavos]",Arrays.toString(shadowOf(App.dialogo()).getItems()));
		// Index 1 of [Bulones, Clavos] is Clavos, so its two articles show, with "Clavo corto"
		// before "Clavo largo".
		App.elegir(1);
		assertEquals("Por rubro: Clavos (2 líneas)",articulos.getActionBar().getSubtitle());
		assertEquals(Arrays.asList("0","Clavo corto","0","Clavo largo"),App.textos(App.lista(articulos)));
	}

	@Test
	public void conBloqueartablasSoloSeConsulta() {
		MainActivity main=App.iniciar();
		ORMrecord luis=SQLiteTest.alta("vendedores","codven","L","nombre","Luis");
		// With this preference set, the list must offer no create button and no long-click delete,
		// yet a tap still opens the record.
		GEN.preferPut("bloqueartablas",true);
		tablas(main,2);
		GENbrowse vendedores=App.abrir(main,GENbrowse.class);
		assertNull(App.botones(vendedores).findItem(GENpage.CREATE));
		assertNull(App.lista(vendedores).getOnItemLongClickListener());
		App.tocarFila(vendedores,0);
		// The started form is checked through its intent: read-only request and the id of the
		// tapped record.
		Intent form=shadowOf(vendedores).getNextStartedActivityForResult().intent;
		assertEquals(GENedit.REQUEST_READ,form.getIntExtra("request",0));
		assertEquals((long)luis.getId(),form.getLongExtra("id",0));

		App.menu(main,5);
		GENform parametros=App.abrir(main,GENform.class);
		assertEquals("Consulta",parametros.getActionBar().getSubtitle());
		// The parameters form is also read-only here, with no buttons at all.
		assertEquals(0,App.botones(parametros).size());
	}

	@Test
	public void parametrosDolarYVendedorElegido() {
		MainActivity main=App.iniciar();
		SQLiteTest.alta("vendedores","codven","A","nombre","Ana");
		ORMrecord luis=SQLiteTest.alta("vendedores","codven","L","nombre","Luis");
		tablas(main,5);
		GENform parametros=App.abrir(main,GENform.class);
		assertEquals("PARÁMETROS",parametros.getActionBar().getTitle());
		App.boton(parametros,GENpage.CHANGE);
		App.campo(parametros,"Dolar",EditText.class).setText("1200.5");
		// Index 1 chooses Luis, the second of the two inserted sellers.
		App.seleccionar(parametros,"Vendedor",1);
		assertEquals("Luis",App.valor(parametros,"Vendedor"));
		App.boton(parametros,GENpage.ACCEPT);

		// Parameters live in the row with id 1, which stores the seller's id and also a copy of
		// the name in vNombre.
		ORMrecord fila=ORMdatabase.getFirstDatabase().getTable("parametros").readRecord(1L);
		assertEquals(1200.5,fila.getAsDouble("dolar"),0);
		assertEquals(luis.getId(),fila.getAsLong("idVendedor"));
		assertEquals("Luis",fila.getAsString("vNombre"));
	}

}
