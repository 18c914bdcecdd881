package tordetia.libs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.rules.ExternalResource;

/**
 * Apache FtpServer en 127.0.0.1:21, donde el archivo de hosts de las pruebas lleva
 * a ftp.servidor.example: el usuario de ProcesarFacturas escribe en su carpeta.
 * Como @ClassRule atiende durante toda la clase de pruebas.
 */
public final class ServidorFtp extends ExternalResource {

	public static final String USUARIO="usuario@servidor.example";
	public static final String CLAVE="FTP_PASSWORD";

	// Carpeta del usuario, con la de envíos de la empresa 0001
	public File raiz;
	private FtpServer servidor;

	@Override
	protected void before() throws Exception {
		// A new temporary folder on each run, so no earlier files are carried over.
		raiz=Files.createTempDirectory("ftp").toFile();
		// The company folder must exist before starting, because the tests change into it and
		// upload there.
		new File(raiz,"envio39/0001").mkdirs();
		arrancar();
	}

	@Override
	protected void after() {
		parar();
	}

	public void arrancar() throws FtpException {
		ListenerFactory escucha=new ListenerFactory();
		escucha.setServerAddress("127.0.0.1");
		// Port 21 is fixed because the tests connect to it by host only or with port 21.
		escucha.setPort(21);
		FtpServerFactory fabrica=new FtpServerFactory();
		fabrica.addListener("default",escucha.createListener());
		// No properties file is given, so the user exists only in memory while the server runs.
		UserManager usuarios=new PropertiesUserManagerFactory().createUserManager();
		BaseUser usuario=new BaseUser();
		usuario.setName(USUARIO);
		usuario.setPassword(CLAVE);
		usuario.setHomeDirectory(raiz.getAbsolutePath());
		// Without write permission the user could log in but every upload would fail.
		usuario.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		usuarios.save(usuario);
		fabrica.setUserManager(usuarios);
		servidor=fabrica.createServer();
		servidor.start();
	}

	public void parar() {
		// Checked first so that stopping an already stopped server does nothing.
		if ( !servidor.isStopped() ) servidor.stop();
	}

}
