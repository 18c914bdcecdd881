/*
 * Drives the Clientes option of the main menu (option 2) through the generic GENbrowse list and
 * GENform form screens, with vendors and categories seeded by SQLiteTest.alta. The tests cover
 * creating a client that needs list choices, switching the list views, and reaching the child
 * lists of references and discounts from a client form. Each checks both what the screen shows and
 * what lands in the clientes or referencias table.
 */
package tordetia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordetia.libs.GENbrowse;
import tordetia.libs.GENform;
import tordetia.libs.GENpage;
import tordetia.libs.ORMdatabase;
import tordetia.libs.ORMrecord;
import tordetia.libs.SQLiteTest;

// Trabajo 4: clientes desde el menú principal
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

	/**
	 * Creates a client with its own fresh category, coded "C" plus the client code (C2 for code
	 * 2), linked to the given vendor, and returns the saved record.
	 */
	private static ORMrecord cliente( int codigo, String nombre, ORMrecord vendedor ) {
		ORMrecord categoria=SQLiteTest.alta("categorias","codiva","C"+codigo,"nombre","Categoría "+nombre);
		return SQLiteTest.alta("clientes","codcli",codigo,"nombre",nombre,"idVendedor",vendedor.getId(),"idCategoria",categoria.getId());
	}

	@Test
	public void altaConVendedorYCategoriaElegidos() {
		MainActivity main=App.iniciar();
		ORMrecord ana=SQLiteTest.alta("vendedores","codven","A","nombre","Ana");
		ORMrecord inscripto=SQLiteTest.alta("categorias","codiva","RI","nombre","Inscripto");
		App.menu(main,2);
		GENbrowse clientes=App.abrir(main,GENbrowse.class);
		assertEquals("CLIENTES",clientes.getActionBar().getTitle());

		App.boton(clientes,GENpage.CREATE);
		GENform alta=App.abrir(clientes,GENform.class);
		App.campo(alta,"Nombre",EditText.class).setText("Ferretería Sur");
		App.campo(alta,"Código",EditText.class).setText("3000000000");
		// Accepting before a vendor is chosen must be refused with this message, and the form
		// stays open for the steps that follow.
		App.boton(alta,GENpage.ACCEPT);
		assertEquals("Debe indicar un vendedor",App.mensaje());
		// Index 0 picks the only vendor and the only category seeded above, Ana and Inscripto.
		App.seleccionar(alta,"Vendedor",0);
		App.seleccionar(alta,"Categoría",0);
		assertEquals("Ana",App.valor(alta,"Vendedor"));
		assertEquals("3000000000",App.valor(alta,"Código"));
		App.boton(alta,GENpage.ACCEPT);
		App.volver(alta);
		assertEquals(Arrays.asList("0","Ferretería Sur"),App.textos(App.lista(clientes)));

		ORMrecord cliente=ORMdatabase.getFirstDatabase().getTable("clientes").readRecord("nombre = 'Ferretería Sur'");
		assertEquals(ana.getId(),cliente.getAsLong("idVendedor"));
		assertEquals(inscripto.getId(),cliente.getAsLong("idCategoria"));
		// 3000000000 is above the int range, so the code must survive as a long both in the form
		// field and in the table.
		assertEquals(Long.valueOf(3000000000L),cliente.getAsLong("codcli"));
		// elegir de las listas no cambia las marcas del formulario: "Activo" sigue marcado
		assertTrue(cliente.getAsBoolean("activo"));
	}

	@Test
	public void vistasPorVendedorYPorCodigo() {
		MainActivity main=App.iniciar();
		cliente(2,"Alfa",SQLiteTest.alta("vendedores","codven","A","nombre","Ana"));
		cliente(1,"Beta",SQLiteTest.alta("vendedores","codven","B","nombre","Beto"));
		App.menu(main,2);
		GENbrowse clientes=App.abrir(main,GENbrowse.class);
		// The default view orders rows by name: Alfa (code 2) comes before Beta (code 1).
		assertEquals(Arrays.asList("0","Alfa","0","Beta"),App.textos(App.lista(clientes)));

		App.boton(clientes,GENpage.VIEW);
		assertEquals("[Por nombre, Por vendedor, Por código]",Arrays.toString(shadowOf(App.dialogo()).getItems()));
		// The first choice picks "Por vendedor" and the second picks the vendor at index 1, Beto,
		// so only Beta remains.
		App.elegir(1);
		App.elegir(1);
		assertEquals("Por vendedor: Beto (1 línea)",clientes.getActionBar().getSubtitle());
		assertEquals(Arrays.asList("0","Beta"),App.textos(App.lista(clientes)));

		App.boton(clientes,GENpage.VIEW);
		App.elegir(2);
		// Index 2, "Por código", reorders the rows by code: Beta (1), then Alfa (2).
		assertEquals(Arrays.asList("1","Beta","2","Alfa"),App.textos(App.lista(clientes)));
	}

	@Test
	public void referenciasYDescuentosDesdeElFormulario() {
		MainActivity main=App.iniciar();
		ORMrecord alfa=cliente(2,"Alfa",SQLiteTest.alta("vendedores","codven","A","nombre","Ana"));
		App.menu(main,2);
		GENbrowse clientes=App.abrir(main,GENbrowse.class);
		App.tocarFila(clientes,0);
		GENform form=App.abrir(clientes,GENform.class);
		// The form is switched to change mode before its child buttons are used.
		App.boton(form,GENpage.CHANGE);

		// GENpage.ID_CHILDS is the first child button, here Referencias; ID_CHILDS + 1 is the
		// second, Descuentos.
		App.tocar(form.findViewById(GENpage.ID_CHILDS));
		GENbrowse referencias=App.abrir(form,GENbrowse.class);
		assertEquals("REFERENCIAS",referencias.getActionBar().getTitle());
		App.boton(referencias,GENpage.CREATE);
		GENform alta=App.abrir(referencias,GENform.class);
		App.campo(alta,"Nombre",EditText.class).setText("Carla");
		App.boton(alta,GENpage.ACCEPT);
		App.volver(alta);
		// The subtitle names the parent client in upper case, and the new reference is tied to
		// Alfa through idCliente.
		assertEquals("de ALFA - Por nombre (1 línea)",referencias.getActionBar().getSubtitle());
		assertEquals(Arrays.asList("Carla"),App.textos(App.lista(referencias)));
		assertEquals(alfa.getId(),ORMdatabase.getFirstDatabase().getTable("referencias").readRecord("nombre = 'Carla'").getAsLong("idCliente"));
		// Closing the references list returns to the same client form, so its second child button
		// can be used next.
		referencias.onBackPressed();
		App.volver(referencias);

		App.tocar(form.findViewById(GENpage.ID_CHILDS + 1));
		GENbrowse descuentos=App.abrir(form,GENbrowse.class);
		assertEquals("DESCUENTOS",descuentos.getActionBar().getTitle());
		assertEquals("de ALFA - Por nombre (No hay registros)",descuentos.getActionBar().getSubtitle());
	}

}
