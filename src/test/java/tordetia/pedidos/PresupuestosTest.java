/*
 * Walks the Presup menu (main option 3) and, from it, the Facturas menu (option 4) through
 * GENbrowse lists and GENform forms. The flow creates a presupuesto for a chosen client, adds
 * items at list or manual price, then sends it by mail, passes it to billing or deletes it. The
 * helpers build on each other: item adds one line and items opens a new presupuesto's item list.
 * presupuesto fills that list and returns the form, guardar saves and goes back to the Presup
 * menu, and marcar marks the first row of a menu option and accepts. Results are checked on screen
 * and in the facturas and items tables.
 */
package tordetia.pedidos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordetia.libs.GEN;
import tordetia.libs.GENbrowse;
import tordetia.libs.GENform;
import tordetia.libs.GENpage;
import tordetia.libs.ORMdatabase;
import tordetia.libs.ORMrecord;
import tordetia.libs.ORMtable;
import tordetia.libs.SQLiteTest;

// Trabajos 5 a 8: presupuestos desde el menú Presup
@RunWith(RobolectricTestRunner.class)
public class PresupuestosTest {

	/**
	 * Set by items to the Presupuestos list it opens; guardar and later assertions in the same
	 * test use it, so it is valid only after items has run.
	 */
	private GENbrowse presupuestos;

	// Presup > Presupuestos > crear, para el cliente n de la lista: la lista de sus items
	private GENbrowse items( MainActivity main, int cliente ) {
		// Option 3 enters Presup, and option 1 of that menu opens the Presupuestos list.
		App.menu(main,3);
		App.menu(main,1);
		presupuestos=App.abrir(main,GENbrowse.class);
		App.boton(presupuestos,GENpage.CREATE);
		GENform form=App.abrir(presupuestos,GENform.class);
		App.seleccionar(form,"Cliente",cliente);
		App.escribir(form,"Notas","Entrega inmediata");
		// The Items label is matched by its exact text, two leading spaces included; touching it
		// opens the presupuesto's item list.
		App.tocar(App.buscar(App.contenido(form),TextView.class,"  Items"));
		return App.abrir(form,GENbrowse.class);
	}

	// Presupuesto con 3 del primer artículo a precio de lista y, si se indica un precio,
	// 2 con precio manual: vuelve a su formulario
	private GENform presupuesto( MainActivity main, String precio ) {
		// Uses client index 0, and each line uses article index 0, the first article in the list.
		GENbrowse items=items(main,0);
		item(items,0,"3",null);
		if ( precio!=null )
			item(items,0,"2",precio);
		items.onBackPressed();
		App.volver(items);
		// The item list's parent is the presupuesto form it was opened from.
		return (GENform)App.padre(items);
	}

	private void item( GENbrowse items, int articulo, String cantidad, String precio ) {
		App.boton(items,GENpage.CREATE);
		GENform item=App.abrir(items,GENform.class);
		App.seleccionar(item,"Artículo",articulo);
		if ( precio!=null ) {
			// Ticking Manual brings up the description and price fields, which are filled before
			// the quantity.
			App.tocar(App.campo(item,"Manual",CheckBox.class));
			App.escribir(item,"Descripción","Tornillo especial");
			App.escribir(item,"Precio",precio);
		}
		App.escribir(item,"Cantidad",cantidad);
		App.boton(item,GENpage.ACCEPT);
		App.volver(item);
	}

	@Test
	public void nuevoPresupuestoConItemsYSusVistas() {
		MainActivity main=App.iniciar();
		ORMrecord cliente=SQLiteTest.cliente("Perez",2);
		cliente.set("nroiva","20-12345678-9");
		cliente.save();
		SQLiteTest.articulo("Tornillo");
		GENform form=presupuesto(main,"15");
		// The manual line is 2 x 15 = 30, so the three list-price Tornillo count for the other 60
		// of the subtotal of 90.
		assertEquals("90",App.valor(form,"Subtotal"));
		// Total 116.4 = subtotal 90 + totaliva 18.9 + totalimp 7.5; it is also the sum of the two
		// line totals, 77.1 + 39.3.
		assertEquals("116.4",App.valor(form,"Total"));
		App.boton(form,GENpage.ACCEPT);
		App.volver(form);

		ORMdatabase base=ORMdatabase.getFirstDatabase();
		// The first presupuesto saved gets id 1 and state PRE; the client's name, nroiva and mail
		// are copied onto it, and the Notas text becomes nota1.
		ORMrecord presupuesto=base.getTable("facturas").readRecord(1L);
		assertEquals("PRE",presupuesto.getAsString("estado"));
		assertEquals("Perez",presupuesto.getAsString("nombre"));
		assertEquals("20-12345678-9",presupuesto.getAsString("nroiva"));
		assertEquals("cliente@correo.example",presupuesto.getAsString("mail"));
		assertEquals("Entrega inmediata",presupuesto.getAsString("nota1"));
		assertEquals(2L,(long)presupuesto.getAsLong("items"));
		assertEquals(18.9,presupuesto.getAsDouble("totaliva"),0.001);
		assertEquals(7.5,presupuesto.getAsDouble("totalimp"),0.001);
		assertEquals(116.4,presupuesto.getAsDouble("total"),0.001);
		ORMrecord manual=base.getTable("items").readRecord("manual = 1");
		assertEquals("Tornillo especial",manual.getAsString("descripcion"));
		assertEquals(39.3,manual.getAsDouble("totitem"),0.001);

		assertEquals("Pendientes (1 línea)",presupuestos.getActionBar().getSubtitle());
		ListView lista=App.lista(presupuestos);
		// A row shows the total, the state with the short date, and the client name.
		assertEquals(Arrays.asList("$116.4","(PRE) "+GEN.dateFormShort(GEN.dateForm()),"Perez"),App.textos(lista.getAdapter().getView(0,null,lista)));
		assertEquals("Enviados (No hay registros)",App.verVista(presupuestos,1));
		assertEquals("Por cliente: Perez (1 línea)",App.verVista(presupuestos,2,0));
		assertEquals("Todos (1 línea)",App.verVista(presupuestos,3));
	}

	// El teléfono gira mientras se cargan los items: el presupuesto ya grabado no se duplica
	@Test
	public void girarConLosItemsAbiertos() {
		MainActivity main=App.iniciar();
		SQLiteTest.cliente("Perez",2);
		SQLiteTest.articulo("Tornillo");
		GENbrowse items=items(main,0);
		// App.girar returns the recreated form, which is used from here on.
		GENform form=App.girar((GENform)App.padre(items));
		item(items,0,"3",null);
		items.onBackPressed();
		App.volver(items);
		// 77.1 is the single three-unit line, the same amount the mail shows for it.
		assertEquals("77.1",App.valor(form,"Total"));
		App.boton(form,GENpage.ACCEPT);
		App.volver(form);
		// The presupuesto row already exists when the item list opens, so rotating and then
		// accepting must not create a second row.
		assertEquals(1,ORMdatabase.getFirstDatabase().getTable("facturas").getTotalTableRecords());
	}

	// Un presupuesto guardado desde las pantallas, de vuelta en el menú Presup
	private void guardar( MainActivity main, String precio ) {
		// Ends back in the Presup menu, with the presupuestos list closed.
		GENform form=presupuesto(main,precio);
		App.boton(form,GENpage.ACCEPT);
		App.volver(form);
		presupuestos.onBackPressed();
		App.volver(presupuestos);
	}

	// Opción del menú actual con lista para marcar: marca la primera fila y acepta
	private GENbrowse marcar( MainActivity main, int opcion ) {
		// Option numbers refer to the menu currently shown, not to the main menu.
		App.menu(main,opcion);
		GENbrowse lista=App.abrir(main,GENbrowse.class);
		App.tocarFila(lista,0);
		App.boton(lista,GENpage.ACCEPT);
		App.volver(lista);
		return lista;
	}

	@Test
	public void enviarYReenviarPorMail() {
		MainActivity main=App.iniciar();
		SQLiteTest.cliente("Perez",2);
		SQLiteTest.articulo("Tornillo");
		guardar(main,"15");
		// Option 2 of Presup mails the marked presupuesto and sets its state to ENV.
		marcar(main,2);
		Intent mail=shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND,mail.getAction());
		assertArrayEquals(new String[]{ "cliente@correo.example" },mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Presupuesto  1",mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String texto=mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each piece must appear in the body; the two item lines add up to the total: 77.10 +
		// 39.30 = 116.40.
		for ( String linea : new String[]{ "PEREZ\n", "\nEntrega inmediata\n", "\nTOTAL: $116.40\n", "\n3.0 x Tornillo $77.10\n", "\n2.0 x Tornillo especial $39.30\n" } )
			assertTrue(linea,texto.contains(linea));
		ORMtable facturas=ORMdatabase.getFirstDatabase().getTable("facturas");
		assertEquals("ENV",facturas.readRecord(1L).getAsString("estado"));

		// Option 3 resends a sent presupuesto; its list holds only that one, and the body must be
		// identical to the first send.
		GENbrowse reenviar=marcar(main,3);
		assertEquals("Por fecha (1 línea)",reenviar.getActionBar().getSubtitle());
		assertEquals(texto,shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pasarAFacturacion() {
		MainActivity main=App.iniciar();
		SQLiteTest.cliente("Perez",2);
		SQLiteTest.articulo("Tornillo");
		guardar(main,null);
		marcar(main,2);
		// After sending, option 4 passes the presupuesto to billing and its state becomes FAC.
		marcar(main,4);
		assertEquals("FAC",ORMdatabase.getFirstDatabase().getTable("facturas").readRecord(1L).getAsString("estado"));
		// Back leaves Presup for the main menu before Facturas is entered.
		main.onBackPressed();
		App.menu(main,4);
		App.menu(main,1);
		GENbrowse facturas=App.abrir(main,GENbrowse.class);
		assertEquals("Pendientes (1 línea)",facturas.getActionBar().getSubtitle());
		ListView lista=App.lista(facturas);
		assertEquals("(FAC) "+GEN.dateFormShort(GEN.dateForm()),App.textos(lista.getAdapter().getView(0,null,lista)).get(1));
	}

	@Test
	public void eliminarPresupuestosYFacturasConSusItems() {
		MainActivity main=App.iniciar();
		ORMrecord cliente=SQLiteTest.cliente("Perez",2);
		ORMrecord articulo=SQLiteTest.articulo("Tornillo");
		guardar(main,null);
		marcar(main,2);
		// Option 5 deletes the marked presupuesto together with its items.
		marcar(main,5);
		ORMdatabase base=ORMdatabase.getFirstDatabase();
		assertEquals(0,base.getTable("facturas").getTotalTableRecords());
		assertEquals(0,base.getTable("items").getTotalTableRecords());

		// dos facturas ya emitidas a la central: se marca la primera
		ORMrecord factura=SQLiteTest.alta("facturas","idCliente",cliente.getId(),"emitida",GEN.dateForm());
		SQLiteTest.alta("items","idFactura",factura.getId(),"idArticulo",articulo.getId(),"cantidad",1.0);
		ORMrecord otra=SQLiteTest.alta("facturas","idCliente",cliente.getId(),"emitida",GEN.dateForm());
		// Leaves Presup and enters Facturas; its option 4 deletes the first emitted invoice and
		// that invoice's item, and keeps the other invoice.
		main.onBackPressed();
		App.menu(main,4);
		marcar(main,4);
		assertEquals(1,base.getTable("facturas").getTotalTableRecords());
		// The only row left must be otra.
		assertEquals(otra.getId(),base.getTable("facturas").readRecord("_id > 0").getId());
		assertEquals(0,base.getTable("items").getTotalTableRecords());
	}

	@Test
	public void conPreciosBloqueadosElItemNoTienePrecioManual() {
		MainActivity main=App.iniciar();
		SQLiteTest.cliente("Perez",2);
		// With prices locked, the item form has no Manual checkbox and shows that field as "No".
		GEN.preferPut("bloquearprecios",true);
		GENbrowse items=items(main,0);
		App.boton(items,GENpage.CREATE);
		GENform item=App.abrir(items,GENform.class);
		assertNull(App.campo(item,"Manual",CheckBox.class));
		assertEquals("No",App.valor(item,"Manual"));
	}

	@Test
	public void borrarElUnicoItemDejaElPresupuestoEnCero() {
		MainActivity main=App.iniciar();
		SQLiteTest.cliente("Perez",2);
		SQLiteTest.articulo("Tornillo");
		GENform form=presupuesto(main,null);
		App.tocar(App.buscar(App.contenido(form),TextView.class,"  Items"));
		GENbrowse items=App.abrir(form,GENbrowse.class);
		ListView lista=App.lista(items);
		// A long press on the only item opens a choice dialog; entry 1 opens a form that deletes
		// the item when accepted.
		lista.getOnItemLongClickListener().onItemLongClick(lista,null,0,lista.getAdapter().getItemId(0));
		shadowOf(App.dialogo()).clickOnItem(1);
		GENform borrar=App.abrir(items,GENform.class);
		App.boton(borrar,GENpage.ACCEPT);
		App.volver(borrar);
		assertEquals(0,lista.getAdapter().getCount());
		// With no items left, the saved total drops to 0.
		assertEquals(0.0,ORMdatabase.getFirstDatabase().getTable("facturas").readRecord(1L).getAsDouble("total"),0);
	}

	// Presupuesto del cliente n con 1 Clavo y 2 Esmalte, de vuelta en el menú principal: su total
	private double clavoYEsmalte( MainActivity main, int cliente ) {
		// Article index 0 is Clavo and index 1 is Esmalte, in the order they were created.
		GENbrowse items=items(main,cliente);
		item(items,0,"1",null);
		item(items,1,"2",null);
		items.onBackPressed();
		App.volver(items);
		main.onBackPressed();
		// Reads the row with the highest _id, which is the presupuesto just created.
		return ORMdatabase.getFirstDatabase().getTable("facturas").readRecord("_id = (SELECT MAX(_id) FROM facturas)").getAsDouble("total");
	}

	@Test
	public void descuentosEspecialesSoloParaSuClienteYSuArticulo() {
		MainActivity main=App.iniciar();
		ORMrecord perez=SQLiteTest.cliente("Perez",1);
		// Rodriguez shares Perez's vendor and category, with code 8 and list 1.
		ORMrecord rodriguez=SQLiteTest.alta("clientes","codcli",8,"nombre","Rodriguez","idVendedor",perez.getAsLong("idVendedor"),"idCategoria",perez.getAsLong("idCategoria"),"lista",1);
		ORMrecord ferreteria=SQLiteTest.alta("rubros","codrub","F","descripcion","Ferretería");
		ORMrecord pinturas=SQLiteTest.alta("rubros","codrub","P","descripcion","Pinturas");
		ORMrecord clavo=SQLiteTest.alta("articulos","codart",1,"idRubro",ferreteria.getId(),"descripcion","Clavo","precio1",50.0);
		ORMrecord esmalte=SQLiteTest.alta("articulos","codart",2,"idRubro",pinturas.getId(),"descripcion","Esmalte","precio1",100.0);
		// Rodriguez gets a special price of 70, for Clavo only.
		SQLiteTest.alta("descuentos","idCliente",rodriguez.getId(),"idArticulo",clavo.getId(),"precio",70.0);

		// Clientes > Perez > Descuentos > crear: 10% en Pinturas
		App.menu(main,2);
		GENbrowse clientes=App.abrir(main,GENbrowse.class);
		App.tocarFila(clientes,0);
		GENform cliente=App.abrir(clientes,GENform.class);
		App.boton(cliente,GENpage.CHANGE);
		App.tocar(cliente.findViewById(GENpage.ID_CHILDS + 1));
		GENbrowse descuentos=App.abrir(cliente,GENbrowse.class);
		App.boton(descuentos,GENpage.CREATE);
		GENform descuento=App.abrir(descuentos,GENform.class);
		// Ticking Rub/Art makes the discount apply to a rubro; index 1 is Pinturas.
		App.tocar(App.campo(descuento,"Rub/Art",CheckBox.class));
		App.seleccionar(descuento,"Rubro",1);
		App.escribir(descuento,"%Descuento","10");
		App.boton(descuento,GENpage.ACCEPT);
		App.volver(descuento);

		// Each line here comes out at 1.21 times its net amount. Perez gets Clavo 50 x 1.21 = 60.5
		// and Esmalte 2 x 100 less 10% = 180, x 1.21 = 217.8, for a total of 278.3. Rodriguez gets
		// no Pinturas discount, so Esmalte is 200 x 1.21 = 242, and Clavo at his price of 70 is 70
		// x 1.21 = 84.7.
		assertEquals(278.3,clavoYEsmalte(main,0),0.001);
		ORMrecord item=ORMdatabase.getFirstDatabase().getTable("items").readRecord("idArticulo = "+esmalte.getId());
		assertEquals(10.0,item.getAsDouble("descuento"),0);
		assertEquals(217.8,item.getAsDouble("totitem"),0.001);
		// Rodriguez: sin descuento en Pinturas, su precio 70 solo para el Clavo
		assertEquals(242+84.7,clavoYEsmalte(main,1),0.001);
	}

}
