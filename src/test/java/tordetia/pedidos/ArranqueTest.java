/*
 * Robolectric checks of app start-up through the App helpers. Launching shows the logo activity
 * with the local database already created and seeded. A touch on the logo opens the main menu,
 * which then asks for permissions in a Permisos activity. The three tests differ in how
 * permissions are answered (granted, refused, or already granted after App.iniciar), and each
 * checks which activities end up finishing.
 */
package tordetia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordetia.libs.ORMdatabase;

// Trabajo 1: arranque desde el lanzador
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	@Test
	public void abreLaBaseMuestraElLogoYElMenuPrincipal() {
		LogoActivity logo=App.lanzar();
		ArrayList<String> tablas=new ArrayList<String>();
		// Reads every table name from the SQLite catalog, so the next assertion can demand the ten
		// app tables while ignoring any extra system tables.
		Cursor cursor=ORMdatabase.getFirstDatabase().querySQL("SELECT name FROM sqlite_master WHERE type = 'table'");
		while ( cursor.moveToNext() )
			tablas.add(cursor.getString(0));
		cursor.close();
		assertTrue(tablas.containsAll(Arrays.asList("vendedores","categorias","clientes","referencias","rubros","articulos","descuentos","parametros","facturas","items")));
		// Parameter record 1 must already exist right after launch, with a dolar value of 1.0.
		assertEquals(1.0,ORMdatabase.getFirstDatabase().getTable("parametros").readRecord(1L).getAsDouble("dolar"),0);
		assertTrue(((LinearLayout)App.contenido(logo)).getChildAt(0) instanceof ImageView);

		App.tocar(App.contenido(logo));
		MainActivity main=App.abrir(logo,MainActivity.class);
		App.conceder(App.abrir(main,Permisos.class),true);
		assertEquals("FACTURACION (Ver.39a)",main.getActionBar().getTitle());
		assertEquals(Arrays.asList("Tablas","Clientes","Presup","Facturas","Actualizar"),App.textos(App.contenido(main)));

		// Back on the main menu finishes it, and returning to the logo finishes that too, so
		// nothing is left open.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		App.volver(main);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void sinPermisosLaAppSeCierra() {
		LogoActivity logo=App.lanzar();
		App.tocar(App.contenido(logo));
		MainActivity main=App.abrir(logo,MainActivity.class);
		// Refusing permissions finishes the main menu and, on return, the logo as well.
		App.conceder(App.abrir(main,Permisos.class),false);
		assertTrue(main.isFinishing());
		App.volver(main);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void conPermisosYaConcedidosNoPregunta() {
		// App.iniciar runs first, so by the time of this launch the permissions are already in
		// place.
		App.iniciar();
		LogoActivity logo=App.lanzar();
		App.tocar(App.contenido(logo));
		MainActivity main=App.abrir(logo,MainActivity.class);
		Permisos permisos=App.abrir(main,Permisos.class);
		assertTrue(permisos.isFinishing());
		// -1 is Activity.RESULT_OK: Permisos closes itself at once with success without asking,
		// and the main menu stays open.
		assertEquals(-1,shadowOf(permisos).getResultCode());
		assertFalse(main.isFinishing());
	}

}
