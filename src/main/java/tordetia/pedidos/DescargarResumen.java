/*
 * Fetches the company's summary XML and decides whether a data download should go ahead. parse()
 * collects the version, revision, key and record total through end-text listeners. It then rejects
 * a mismatched key, a missing version, or data no newer than the installed version and revision,
 * throwing GEN.UserException with the reason. Passing every check sets nuevaVersion, which
 * DescargarDatos reads to deactivate existing rows.
 */
package tordetia.pedidos;

import android.annotation.SuppressLint;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import tordetia.libs.GEN;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.SAXException;

@SuppressLint("DefaultLocale")

public class DescargarResumen {

    private int version;
    private int revision;
    private int total;
    private String clave;
    /**
     * False until parse() passes every check; it is reset to false at the start of each parse.
     */
    private Boolean nuevaVersion;
    private String urlString;
    private URL url;
    private URLConnection urlConnection;
    private InputStream urlInputStream;

    public DescargarResumen() {
        version = 0;
        revision = 0;
        total = 0;
        clave = null;
        // The company code from preferences selects the server folder, matching the path of the
        // data file.
        urlString = "https://www.pedidos.example/android/datos39/" + GEN.preferGetString("empresa", "0000000") + "/resumen.xml";
    }

    public Integer getVersion() {
        return this.version;
    }

    public Integer getRevision() {
        return this.revision;
    }

    public Integer getTotal() {
        return this.total;
    }

    public Boolean getNuevaVersion() {
        return this.nuevaVersion;
    }

    public void parse() throws GEN.UserException, IOException, SAXException {

        RootElement    root = new RootElement("root");
        Element  nVersion = root.getChild("version").getChild("fecha");
        Element nRevision = root.getChild("version").getChild("actualizaciones");
        Element     nClave = root.getChild("version").getChild("clave");
        Element     nTotal = root.getChild("totales").getChild("registros");

        nVersion.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Integer.parseInt means a non-numeric body ends the parse with a
                // NumberFormatException.
                version = Integer.parseInt(body);
            }
        });
        nRevision.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                revision = Integer.parseInt(body);
            }
        });
        nClave.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                clave = body;
            }
        });
        nTotal.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                total = Integer.parseInt(body);
            }
        });

        nuevaVersion = false;
        Integer yaInstalado;

        url = new URL(urlString);
        urlConnection = url.openConnection();
        urlInputStream = urlConnection.getInputStream();
        try {
            Xml.parse(urlInputStream, Xml.Encoding.UTF_8, root.getContentHandler());
        } finally {
            urlInputStream.close();
        }

        // The key check ignores case and is skipped when the summary has no clave element.
        if ( clave != null && clave.toUpperCase().compareTo(GEN.preferGetString("clave").toUpperCase()) != 0) {
            throw new GEN.UserException("La clave de acceso no conncide");
        }

        if (version <= 0) {
            throw new GEN.UserException("No se indica la version en la actualización");
        }

        // The check date is recorded even when the data is then rejected as already installed.
        GEN.preferPut("ultimocontrol", GEN.dateSQL());

        // Tras un rechazo por version ya instalada, el siguiente intento fuerza la descarga
        if ( GEN.preferGetBoolean("forzardescarga", false) ) {
            GEN.preferPut("forzardescarga", false);
        } else {
            yaInstalado = Integer.parseInt(GEN.preferGetString("version", "0"));
            // Example: with 5.3 installed, a summary of 5.3 or 4.x is refused and sets
            // forzardescarga, while 5.4 or 6.0 passes. The next attempt after a refusal skips the
            // comparison and clears the flag.
            if ( version < yaInstalado) {
                GEN.preferPut("forzardescarga", true);
                throw new GEN.UserException("La última versión de datos ya está instalada");
            }
            if ( version == yaInstalado) {
                yaInstalado = Integer.parseInt(GEN.preferGetString("revision", "0"));
                if ( revision <= yaInstalado ) {
                    GEN.preferPut("forzardescarga", true);
                    throw new GEN.UserException("La última revisión de datos ya está instalada");
                }
            }
        }

        // Reached only when no check has thrown.
        nuevaVersion = true;
        Log.i("resumen.xml", "Ver." + version + "." + revision + " (" + total + " registros)");

    }

}
