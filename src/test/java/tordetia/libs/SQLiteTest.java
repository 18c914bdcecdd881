/*
 * Exercises the ORM engine through the app's own schema, opened with Database.open before each
 * test. It covers reopening, computed fields, item and invoice totals, constraints, cascade and
 * restricted deletes, and table rebuilds. Separate throwaway databases test how table versions
 * upgrade while keeping their rows. The static helpers alta, cliente and articulo build linked
 * records for the tests.
 */
package tordetia.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tordetia.pedidos.Database;

// El motor del ORM a través del esquema de la app (Database, ORMtable, ORMrecord)
@RunWith(RobolectricTestRunner.class)
public class SQLiteTest {

	private ORMdatabase base;

	@Before
	public void abrir() {
		// Each test opens the app database and keeps the first registered ORMdatabase as base.
		Database.open(RuntimeEnvironment.getApplication());
		base=ORMdatabase.getFirstDatabase();
	}

	// Alta de un registro con sus campos calculados; devuelve el registro grabado
	public static ORMrecord alta( String tabla, Object... campos ) {
		ORMrecord registro=ORMdatabase.getFirstDatabase().getTable(tabla).newRecord();
		// Arguments come as name/value pairs. Integers are widened to long, and values of any type
		// not listed are not set.
		for ( int i=0; i<campos.length; i+=2 ) {
			String campo=(String)campos[i];
			Object valor=campos[i+1];
			if ( valor instanceof Integer ) registro.set(campo,((Integer)valor).longValue());
			if ( valor instanceof Long ) registro.set(campo,(Long)valor);
			if ( valor instanceof Double ) registro.set(campo,(Double)valor);
			if ( valor instanceof Boolean ) registro.set(campo,(Boolean)valor);
			if ( valor instanceof String ) registro.set(campo,(String)valor);
		}
		// recalc fills computed fields such as looked-up names before saving. saveRecordGetRecord
		// returns null on success, which the assertion requires.
		registro.recalc();
		assertNull(registro.saveRecordGetRecord());
		return registro;
	}

	/**
	 * Each call also creates a new vendor and category and links the client to them by id.
	 */
	public static ORMrecord cliente( String nombre, int lista ) {
		ORMrecord vendedor=alta("vendedores","codven","V1","nombre","Vendedor "+nombre);
		ORMrecord categoria=alta("categorias","codiva","RI","nombre","Categoría "+nombre);
		return alta("clientes","codcli",7,"nombre",nombre,"idVendedor",vendedor.getId(),"idCategoria",categoria.getId(),"lista",lista,"mail","cliente@correo.example");
	}

	public static ORMrecord articulo( String descripcion ) {
		ORMrecord rubro=alta("rubros","codrub","R1","descripcion","Rubro "+descripcion);
		// Price list 1 is 10 and list 2 is 20. The per-unit tax is 1.5, and from 5 units an offer
		// discount of 10% applies.
		return alta("articulos","codart",11,"idRubro",rubro.getId(),"descripcion",descripcion,"precio1",10.0,"precio2",20.0,"impuesto",1.5,"canofe",5,"dtoofe",10.0);
	}

	@Test
	public void reabrirConservaLasFilas() {
		alta("vendedores","codven","V9","nombre","Ana");
		Database.close();
		Database.open(RuntimeEnvironment.getApplication());
		assertNotNull(ORMdatabase.getFirstDatabase().getTable("vendedores").readRecord("nombre = 'Ana'"));
		// After reopening, parametros holds its single seeded row and the stored schema version is
		// 1.
		assertEquals(1,ORMdatabase.getFirstDatabase().getTable("parametros").getTotalTableRecords());
		assertEquals(Integer.valueOf(1),ORMdatabase.getFirstDatabase().getOldVersion());
	}

	@Test
	public void parametrosSinVendedorYConVendedor() {
		ORMrecord parametros=base.getTable("parametros").readRecord(1L);
		parametros.set("dolar",2.5);
		// An idVendedor of 0 is saved as is, meaning no vendor.
		parametros.set("idVendedor",0L);
		assertNull(parametros.saveRecordGetRecord());
		assertEquals(Long.valueOf(0),base.getTable("parametros").readRecord(1L).getAsLong("idVendedor"));

		ORMrecord vendedor=alta("vendedores","codven","V2","nombre","Luis");
		parametros.set("idVendedor",vendedor.getId());
		// After linking a real vendor, recalc copies its name into vNombre, and that value is
		// stored with the record.
		parametros.recalc();
		assertEquals("Luis",parametros.getAsString("vNombre"));
		assertNull(parametros.saveRecordGetRecord());
		assertEquals("Luis",base.getTable("parametros").readRecord(1L).getAsString("vNombre"));
	}

	@Test
	public void preciosDelItemYTotalesDelPresupuesto() {
		ORMrecord cliente=cliente("Perez",2);
		ORMrecord articulo=articulo("Tornillo");
		ORMrecord presupuesto=alta("presupuestos","idCliente",cliente.getId());
		// The quote copies the client's price list (2) into clista and starts in state PRE.
		assertEquals(Long.valueOf(2),presupuesto.getAsLong("clista"));
		assertEquals("PRE",presupuesto.getAsString("estado"));

		ORMrecord item=alta("items","idFactura",presupuesto.getId(),"idArticulo",articulo.getId(),"cantidad",3.0);
		// List 2 gives a price of 20, and 3 units make 60. VAT is 12.6 (21% of 60), and the total
		// is 60 + 12.6 + 1.5×3 = 77.1.
		assertEquals(20.0,item.getAsDouble("precio"),0.001);
		assertEquals(0.0,item.getAsDouble("descuento"),0.001);
		assertEquals(60.0,item.getAsDouble("subitem"),0.001);
		assertEquals(12.6,item.getAsDouble("ivaitem"),0.001);
		assertEquals(77.1,item.getAsDouble("totitem"),0.001);
		// desde canofe unidades rige el descuento de oferta
		alta("items","idFactura",presupuesto.getId(),"idArticulo",articulo.getId(),"cantidad",6.0);

		// The quote is read back through the facturas table with the same id, and its totals add
		// both items.
		ORMrecord factura=base.getTable("facturas").readRecord(presupuesto.getId());
		assertEquals(Long.valueOf(2),factura.getAsLong("items"));
		// The second item has 6 units at or above canofe 5: 20 minus 10% is 18, and 18×6 = 108,
		// with VAT 22.68 and tax 9.0.
		assertEquals(60.0+108.0,factura.getAsDouble("subtotal"),0.001);
		assertEquals(12.6+22.68,factura.getAsDouble("totaliva"),0.001);
		assertEquals(4.5+9.0,factura.getAsDouble("totalimp"),0.001);
		assertEquals(77.1+139.68,factura.getAsDouble("total"),0.001);
	}

	@Test
	public void restriccionesDelEsquema() {
		ORMrecord cliente=base.getTable("clientes").newRecord();
		cliente.set("nombre","Sin vendedor");
		// saveRecord returns the validation message instead of saving when the vendor is missing.
		assertEquals("Debe indicar un vendedor",cliente.saveRecord());

		ORMrecord presupuesto=alta("presupuestos","idCliente",cliente("Gomez",1).getId());
		assertNull(presupuesto.verifyUpdateRecord());
		// Setting the send date moves the quote to ENV, after which verifyUpdateRecord refuses
		// further edits.
		presupuesto.set("enviado",GEN.dateForm());
		presupuesto.save();
		ORMrecord enviado=base.getTable("presupuestos").readRecord(presupuesto.getId());
		assertEquals("ENV",enviado.getAsString("estado"));
		assertEquals("Presupuesto ya ha sido enviado",enviado.verifyUpdateRecord());
	}

	@Test
	public void borrarEnCascadaYRestringido() {
		ORMrecord cliente=cliente("Diaz",1);
		ORMrecord presupuesto=alta("presupuestos","idCliente",cliente.getId());
		alta("items","idFactura",presupuesto.getId(),"idArticulo",articulo("Tuerca").getId(),"cantidad",1.0);

		// A client with a quote cannot be deleted. Deleting the quote removes its items, and then
		// the client can be deleted.
		assertNotNull(cliente.deleteRecord());
		assertNull(presupuesto.deleteRecord());
		assertEquals(0,base.getTable("items").getTotalTableRecords());
		assertNull(cliente.deleteRecord());
	}

	@Test
	public void eliminarYCrearTablasConFilas() {
		alta("presupuestos","idCliente",cliente("Ruiz",1).getId());
		// Drop, create and initTables leave clients empty and parametros reseeded with one row,
		// and new records can be saved again.
		base.dropTables();
		base.createTables();
		Database.initTables();
		assertEquals(0,base.getTable("clientes").getTotalTableRecords());
		assertEquals(1,base.getTable("parametros").getTotalTableRecords());
		alta("presupuestos","idCliente",cliente("Ruiz",1).getId());
	}

	// La base "prueba" con notas (texto, y copias: 3 por omisión) en la versión dada
	private static ORMdatabase notas( int version ) {
		// Each call builds a fresh description of the same "prueba" file, so the version number
		// alone decides whether the table is upgraded.
		ORMdatabase prueba=new ORMdatabase(RuntimeEnvironment.getApplication(),null,"prueba",version);
		ORMtable notas=prueba.hasTable("notas","Notas",version);
		notas.hasField("texto",ORM.Type.STRING,GENedit.Input.TEXT);
		notas.hasField("copias",ORM.Type.INTEGER,GENedit.Input.INTEGER,3);
		return prueba;
	}

	@Test
	public void nuevaVersionDeTablaConservaSusFilas() {
		ORMdatabase prueba=new ORMdatabase(RuntimeEnvironment.getApplication(),null,"prueba",1);
		prueba.hasTable("notas","Notas",1).hasField("texto",ORM.Type.STRING,GENedit.Input.TEXT);
		prueba.open(true,false);
		prueba.execSQL("INSERT INTO notas (texto) VALUES ('hola')");
		prueba.close();

		// Version 2 adds copias. The upgrade reports the old version 1 and gives the existing row
		// the default 3.
		prueba=notas(2);
		prueba.open(true,false);
		assertTrue(prueba.isUpdateTables());
		assertEquals(Integer.valueOf(1),prueba.getOldVersion());
		ORMrecord nota=prueba.getTable("notas").readRecord("texto = 'hola'");
		assertEquals(Long.valueOf(3),nota.getAsLong("copias"));
		prueba.close();

		// una versión con una restricción que la fila no cumple no se aplica; la siguiente conserva la fila
		prueba=notas(3);
		// The existing row has 3 copies, so this CHECK fails during the upgrade and open throws;
		// the catch still closes the database.
		prueba.getTable("notas").hasConstraint(ORM.Type.CHECK,"copias > 5");
		try {
			prueba.open(true,false);
			fail();
		}
		catch ( SQLiteConstraintException e ) {
			prueba.close();
		}
		// Version 4 drops the check, so the upgrade succeeds and the row keeps copias 3.
		prueba=notas(4);
		prueba.open(true,false);
		// Takes "prueba" out of the shared registry so it does not stay registered after the test.
		ORMdatabase.getDatabases().remove("prueba");
		assertEquals(Long.valueOf(3),prueba.getTable("notas").readRecord("texto = 'hola'").getAsLong("copias"));
	}

	@Test
	public void marcaSinValorEnUnRegistroNuevo() {
		ORMdatabase prueba=new ORMdatabase(RuntimeEnvironment.getApplication(),null,"marcas",1);
		ORMtable tareas=prueba.hasTable("tareas","Tareas",1);
		// The checkbox defaults to NULL, and the offhide setting names the nota field.
		tareas.hasField("hecha",ORM.Type.BOOLEAN,GENedit.Input.CHECK,"NULL");
		tareas.setField("hecha","offhide","nota");
		tareas.hasField("nota",ORM.Type.STRING,GENedit.Input.TEXT);
		prueba.open(true,false);
		ORMdatabase.getDatabases().remove("marcas");
		// sin marcar aún: oculta la nota como si no estuviera marcada
		assertTrue(tareas.newRecord().recalc());
	}

}
