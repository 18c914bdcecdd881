/*
 * Robolectric tests for FILftp against the local Apache FtpServer kept by ServidorFtp. They cover
 * login, directory changes and uploads, FTP and HTTPS downloads through the Download task
 * (including unzipping), FILinput progress reports and the Wi-Fi-only internet check. AsyncTasks
 * run on the calling thread, and their completion callbacks are delivered by idling the main
 * looper.
 */
package tordetia.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tordetia.pedidos.App;
import tordetia.stubs.ServidorWeb;

// FILftp contra el servidor FTP de la casa central, que atiende en esta máquina
@RunWith(RobolectricTestRunner.class)
public class FILftpTest {

	/**
	 * As a class rule, one server and one raiz serve every test, so files written by one test stay
	 * on disk for the next.
	 */
	@ClassRule
	public static ServidorFtp servidor=new ServidorFtp();

	// Lo que la descarga avisa
	private static class Aviso extends FILftp.FtpProgress {
		/**
		 * Starts at 0 so the assertion can compare boxed Integers even if no progress is reported.
		 */
		Integer avance=0;
		Boolean error;
		String mensaje;
		public void total( Integer total, String msg ) {}
		public void advance( Integer value, String msg ) { avance=value; }
		public void end( Boolean error, String msg ) { this.error=error; mensaje=msg; }
	}

	@Before
	public void preparar() {
		// Runs each AsyncTask's background work at once on the test thread. The posted end()
		// callback still waits for App.ocio().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// GEN needs a live activity, which GEN.getContext() and the download code use.
		GEN.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/**
	 * Seeding with the length makes the content repeatable: two calls with 300000 give the same
	 * bytes.
	 */
	private static byte[] bytes( int cantidad ) {
		byte[] datos=new byte[cantidad];
		new Random(cantidad).nextBytes(datos);
		return datos;
	}

	@Test
	public void conectaEntraYSubeUnArchivoEntero() throws Exception {
		assertFalse(FILftp.connect("ftp.servidor.example",ServidorFtp.USUARIO,"otra"));
		assertTrue(FILftp.connect("ftp.servidor.example",ServidorFtp.USUARIO,ServidorFtp.CLAVE));
		assertTrue(FILftp.changeDir("envio39"));
		// A failed change leaves the current directory at envio39, so the relative "0001" still
		// resolves to envio39/0001.
		assertFalse(FILftp.changeDir("9999"));
		assertTrue(FILftp.changeDir("0001"));
		File local=new File(Files.createTempDirectory("local").toFile(),"factura.txt");
		byte[] datos=bytes(300000);
		Files.write(local.toPath(),datos);
		assertFalse(FILftp.existsFile("factura.txt"));
		assertTrue(FILftp.upload(local));
		assertTrue(FILftp.existsFile("factura.txt"));
		// el servidor rechaza el archivo: ya tiene una carpeta con ese nombre
		new File(servidor.raiz,"envio39/0001/rechazada.txt").mkdir();
		File rechazada=new File(local.getParentFile(),"rechazada.txt");
		Files.write(rechazada.toPath(),bytes(100));
		assertFalse(FILftp.upload(rechazada));
		FILftp.disconnect();
		// Compares the server's copy byte for byte after disconnecting.
		assertArrayEquals(datos,Files.readAllBytes(new File(servidor.raiz,"envio39/0001/factura.txt").toPath()));

		// FILinput avisa los Kb leídos cuando se le da un FtpProgress
		Aviso aviso=new Aviso();
		FILinput entrada=new FILinput(new ByteArrayInputStream(datos),aviso);
		while ( entrada.read(new byte[4096])>0 );
		// Progress is counted in whole Kb: 300000/1024 is 292.97, truncated to 292, which is the
		// last value passed to advance.
		assertEquals(Integer.valueOf(300000/1024),aviso.avance);
	}

	// Descarga a un archivo local; devuelve lo que avisó al terminar
	private static Aviso descargar( File local, Object... origen ) {
		Aviso aviso=new Aviso();
		// The task's argument layout is [local file, source arguments..., progress]. The FTP call
		// below passes 5 source values (7 in all), and the HTTPS call passes 1 (3 in all).
		Object[] datos=new Object[origen.length+2];
		datos[0]=local;
		System.arraycopy(origen,0,datos,1,origen.length);
		datos[datos.length-1]=aviso;
		new FILftp.Download().execute(datos);
		// Idling delivers the end() callback, so error and mensaje are set before they are
		// returned.
		App.ocio();
		return aviso;
	}

	@Test
	public void descargaPorFtpYPorHttps() throws Exception {
		byte[] datos=bytes(5000);
		Files.write(new File(servidor.raiz,"envio39/datos.txt").toPath(),datos);
		File carpeta=Files.createTempDirectory("local").toFile();
		File local=new File(carpeta,"datos.txt");
		assertFalse(descargar(local,"ftp.servidor.example",21,ServidorFtp.USUARIO,ServidorFtp.CLAVE,"envio39/datos.txt").error);
		assertArrayEquals(datos,Files.readAllBytes(local.toPath()));

		// un zip con carpetas se descomprime junto al archivo descargado
		try ( ZipOutputStream zip=new ZipOutputStream(new FileOutputStream(new File(servidor.raiz,"envio39/datos.zip"))) ) {
			zip.putNextEntry(new ZipEntry("fotos/"));
			zip.putNextEntry(new ZipEntry("fotos/datos.txt"));
			zip.write(datos);
		}
		assertFalse(descargar(new File(carpeta,"datos.zip"),"ftp.servidor.example",21,ServidorFtp.USUARIO,ServidorFtp.CLAVE,"envio39/datos.zip").error);
		assertArrayEquals(datos,Files.readAllBytes(new File(carpeta,"fotos/datos.txt").toPath()));

		// Serves servidor.raiz under /web on port 443, so /web/envio39/datos.txt is the same file
		// that was fetched by FTP.
		ServidorWeb web=new ServidorWeb(443,"/web",servidor.raiz).iniciar();
		try {
			// Deleting first proves the HTTPS download really writes the file.
			local.delete();
			assertFalse(descargar(local,"https://www.pedidos.example/web/envio39/datos.txt").error);
			assertArrayEquals(datos,Files.readAllBytes(local.toPath()));
			// A missing URL must end with error, the given message and no partial local file.
			Aviso aviso=descargar(local,"https://www.pedidos.example/web/envio39/otro.txt");
			assertTrue(aviso.error);
			assertEquals("Archivo no encontrado",aviso.mensaje);
			assertFalse(local.exists());
		}
		finally {
			// Stopping in finally frees port 443 even when an assertion fails.
			web.detener();
		}
	}

	// Tableta solo Wi-Fi, conectada: no tiene red móvil
	@Test
	public void internetEnUnEquipoSoloWifi() {
		ShadowConnectivityManager red=shadowOf((ConnectivityManager)GEN.getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		// Only the Wi-Fi entry exists and it is connected; the mobile entry is null, which
		// verifyInternet must tolerate.
		red.setNetworkInfo(ConnectivityManager.TYPE_WIFI,ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,ConnectivityManager.TYPE_WIFI,0,true,true));
		red.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,null);
		assertTrue(FILftp.verifyInternet());
	}

}
