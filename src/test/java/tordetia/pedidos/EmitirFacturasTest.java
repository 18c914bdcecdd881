/*
 * Runs Facturas > Emitir facturas against a local FTP server held in a class rule, so one server
 * serves both tests and its root folder can be inspected. Each test builds one invoice and sets
 * the company code in preferences. It then marks the first row, accepts, and reads the final
 * message.
 */
package tordetia.pedidos;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tordetia.libs.GEN;
import tordetia.libs.GENbrowse;
import tordetia.libs.GENpage;
import tordetia.libs.ORMdatabase;
import tordetia.libs.ORMrecord;
import tordetia.libs.SQLiteTest;
import tordetia.libs.ServidorFtp;

// Trabajo 10: Facturas > Emitir facturas, por FTP a la casa central
@RunWith(RobolectricTestRunner.class)
public class EmitirFacturasTest {

	/**
	 * The server is shared by every test in the class, so a test that stops it must start it
	 * again.
	 */
	@ClassRule
	public static ServidorFtp servidor=new ServidorFtp();

	// Un presupuesto con una línea, ya pasado a factura
	private static long factura() {
		long presupuesto=SQLiteTest.alta("presupuestos","idCliente",SQLiteTest.cliente("Perez",1).getId()).getId();
		SQLiteTest.alta("items","idFactura",presupuesto,"idArticulo",SQLiteTest.articulo("Tornillo").getId(),"cantidad",3.0);
		// The presupuesto id is read back from facturas, so both table names reach the same row;
		// setting factura turns it into an invoice.
		ORMrecord factura=ORMdatabase.getFirstDatabase().getTable("facturas").readRecord(presupuesto);
		factura.set("factura",Boolean.valueOf(true));
		factura.save();
		return presupuesto;
	}

	// Emitir facturas desde el menú Facturas: marca la primera y acepta; devuelve el mensaje final
	private static String emitir( MainActivity main ) {
		// This is option 2 of the Facturas menu, which each test has already opened with
		// App.menu(main,4).
		App.menu(main,2);
		GENbrowse lista=App.abrir(main,GENbrowse.class);
		App.tocarFila(lista,0);
		App.boton(lista,GENpage.ACCEPT);
		App.volver(lista);
		return App.mensaje();
	}

	@Test
	public void emitirLlegaHastaLaLicenciaDelDispositivo() {
		MainActivity main=App.iniciar();
		GEN.preferPut("empresa","0001");
		long id=factura();
		App.menu(main,4);
		// Sending stops at the device licence check: the invoice keeps estado FAC and no file
		// reaches the company folder envio39/0001.
		assertEquals("El dispositivo con que está operando ("+GEN.dataDeviceId()+") no está autorizado para enviar facturas.",emitir(main));
		assertEquals("FAC",ORMdatabase.getFirstDatabase().getTable("facturas").readRecord(id).getAsString("estado"));
		assertEquals(0,new File(servidor.raiz,"envio39/0001").list().length);
	}

	@Test
	public void erroresAntesDeLaLicencia() throws Exception {
		MainActivity main=App.iniciar();
		GEN.preferPut("empresa","0002");
		factura();
		App.menu(main,4);
		assertEquals("La empresa 0002 no está activa en el servidor FTP",emitir(main));
		// With the server stopped the same action must report no connection; the finally block
		// restarts the server for any later test.
		servidor.parar();
		try {
			assertEquals("No hay conexion a internet",emitir(main));
		}
		finally {
			servidor.arrancar();
		}
	}

}
