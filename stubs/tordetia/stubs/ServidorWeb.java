package tordetia.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Reemplaza en las pruebas al servidor web de la casa central (www.pedidos.example,
 * que el archivo de hosts de las pruebas lleva a 127.0.0.1): sirve por HTTPS, con el
 * certificado del almacén de claves de la JVM (javax.net.ssl.keyStore), los
 * archivos de una carpeta bajo un prefijo de ruta, de modo que
 * GET <prefijo>/EMP/resumen.xml responde <carpeta>/EMP/resumen.xml, y 404 si no existe.
 */
public class ServidorWeb {

	private final HttpsServer servidor;

	public ServidorWeb( int puerto, final String prefijo, final File carpeta ) throws IOException, GeneralSecurityException {
		servidor=HttpsServer.create(new InetSocketAddress("127.0.0.1",puerto),0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		servidor.createContext(prefijo,intercambio -> {
			String ruta=intercambio.getRequestURI().getPath().substring(prefijo.length());
			File archivo=new File(carpeta,ruta);
			boolean existe=!ruta.contains("..") && archivo.isFile();
			byte[] cuerpo=( existe ? Files.readAllBytes(archivo.toPath()) : new byte[0] );
			intercambio.sendResponseHeaders(existe ? 200 : 404,cuerpo.length>0 ? cuerpo.length : -1);
			try ( OutputStream salida=intercambio.getResponseBody() ) {
				salida.write(cuerpo);
			}
		});
	}

	public ServidorWeb iniciar() {
		servidor.start();
		return this;
	}

	public void detener() {
		servidor.stop(0);
	}

}
