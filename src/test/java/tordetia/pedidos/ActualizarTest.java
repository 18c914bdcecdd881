package tordetia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordetia.libs.GEN;
import tordetia.libs.ORMdatabase;
import tordetia.libs.ORMrecord;
import tordetia.stubs.ServidorWeb;

// Trabajo 11: Actualizar descarga resumen.xml y datos.xml de la casa central
@RunWith(RobolectricTestRunner.class)
public class ActualizarTest {

	private ServidorWeb servidor;

	@Before
	public void iniciarServidor() throws Exception {
		// A new server for each test. Actualizar reads datos39/<empresa>/resumen.xml under this
		// path, taken from the test resources.
		servidor=new ServidorWeb(443,"/android/datos39",new File("src/test/resources/casacentral")).iniciar();
	}

	@After
	public void detenerServidor() {
		servidor.detener();
	}

	// Toca Actualizar en el menú principal: el mensaje final
	private static String actualizar( MainActivity main ) {
		// Option 5 of the main menu, the view with id 104.
		App.menu(main,5);
		return App.mensaje();
	}

	private static ORMrecord leer( String tabla, String donde ) {
		return ORMdatabase.getFirstDatabase().getTable(tabla).readRecord(donde);
	}

	private static int filas( String tabla ) {
		return ORMdatabase.getFirstDatabase().getTable(tabla).getTotalTableRecords();
	}

	@Test
	public void actualizarCargaLasTablasConLaListaConfigurada() {
		MainActivity main=App.iniciar();
		GEN.preferPut("empresa","EMP");
		GEN.preferPut("clave","secreta");
		// Price list 2: only the clients and prices of that list are loaded.
		GEN.preferPut("precioCode",2);
		assertEquals("Actualización de datos finalizada",actualizar(main));

		// solo el cliente de la lista 2, con su vendedor, su categoría y su referencia
		assertEquals(1,filas("clientes"));
		ORMrecord cliente=leer("clientes","nombre = 'Kiosco Norte'");
		assertEquals("Luis",cliente.getAsString("vNombre"));
		assertEquals("Consumidor final",cliente.getAsString("iNombre"));
		assertEquals(cliente.getId(),leer("referencias","nombre = 'Pedro'").getAsLong("idCliente"));
		assertEquals(2,filas("vendedores"));
		// solo los artículos con precio en la lista 2, y solo ese precio
		assertNull(leer("articulos","descripcion = 'Yerba 1kg'"));
		ORMrecord arroz=leer("articulos","descripcion = 'Arroz 1kg'");
		assertEquals("Almacén",arroz.getAsString("rDescripcion"));
		assertEquals(210.0,arroz.getAsDouble("precio2"),0);
		assertEquals(0.0,arroz.getAsDouble("precio1"),0);
		// descuentos por rubro y por artículo
		ORMrecord bebidas=leer("rubros","descripcion = 'Bebidas'");
		assertEquals(5.0,leer("descuentos","idRubro2 = "+bebidas.getId()).getAsDouble("descuento"),0);
		ORMrecord especial=leer("descuentos","idArticulo = "+arroz.getId());
		assertEquals(190.0,especial.getAsDouble("precio"),0);
		assertEquals(cliente.getId(),especial.getAsLong("idCliente"));
	}

	@Test
	public void claveErroneaVersionYaInstaladaYEmpresaSinArchivo() {
		MainActivity main=App.iniciar();
		GEN.preferPut("empresa","EMP");
		GEN.preferPut("clave","OTRA");
		// A wrong key loads nothing.
		assertEquals("La clave de acceso no conncide",actualizar(main));
		assertEquals(0,filas("clientes"));

		// la misma versión y revisión: ya instalada; el intento siguiente descarga
		GEN.preferPut("clave","SECRETA");
		// Both "secreta" and "SECRETA" are accepted for EMP.
		assertEquals("Actualización de datos finalizada",actualizar(main));
		assertEquals("La última revisión de datos ya está instalada",actualizar(main));
		// A repeat run with the same version and revision is refused once, and the following run
		// downloads again.
		assertEquals("Actualización de datos finalizada",actualizar(main));
		// la nueva descarga reemplaza, no duplica
		assertEquals(2,filas("clientes"));
		assertEquals(2,filas("referencias"));
		assertEquals(2,filas("descuentos"));

		GEN.preferPut("empresa","NINGUNA");
		// A company with no file reports the full URL it tried.
		assertEquals("Archivo no existe (https://www.pedidos.example/android/datos39/NINGUNA/resumen.xml)",actualizar(main));
	}

}
