/*
 * Downloads the company's data XML in the background and merges it into the local database tables,
 * but only after DescargarResumen has accepted the key and version. onPreExecute reads preferences
 * and table handles on the UI thread. doInBackground wires one SAX start listener per record
 * element, runs the summary check, then streams the file so that each element is upserted as soon
 * as it is met. Listeners resolve foreign keys by code against rows written earlier, so
 * categories, vendors and rubros must come before clients, articles, references and discounts in
 * the file. Progress goes through publishProgress to GEN, and onPostExecute shows the final text
 * message.
 */
package tordetia.pedidos;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import tordetia.libs.GEN;
import tordetia.libs.ORMdatabase;
import tordetia.libs.ORMrecord;
import tordetia.libs.ORMtable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DescargarDatos extends AsyncTask<Object, Object, Boolean> {

    private URL url;
    private URLConnection urlConnection;
    private InputStream urlInputStream;

    /**
     * Text shown when the task ends; the success path sets it and so does each catch branch.
     */
    private String message;
    private String urlString;
    /**
     * Price list number from the "precioCode" preference; 0 disables both the client and the
     * article price-list filters, and 1 to 6 also choose which precio column is kept.
     */
    private Integer listaprecios;
    /**
     * Running count of elements read, reset to 0 before parsing and incremented by each record
     * listener before any filter, so skipped records still move the bar toward the summary total.
     */
    private Integer avance;

    /**
     * Created inside doInBackground before parsing starts, so the root listener can read its
     * nuevaVersion flag.
     */
    private DescargarResumen resumen;
    private ORMdatabase database;
    private ORMtable rubros;
    private ORMtable articulos;
    private ORMtable vendedores;
    private ORMtable categorias;
    private ORMtable clientes;
    private ORMtable referencias;
    private ORMtable descuentos;

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so every field the listeners use is ready
        // when parsing begins; the company code from preferences selects the per-company folder on
        // the server.
        urlString = "https://www.pedidos.example/android/datos39/" + GEN.preferGetString("empresa", "0000000") + "/datos.xml";
        listaprecios = GEN.preferGetInteger("precioCode", 0);
        database = ORMdatabase.getFirstDatabase();
        rubros = database.getTable("rubros");
        articulos = database.getTable("articulos");
        vendedores = database.getTable("vendedores");
        categorias = database.getTable("categorias");
        clientes = database.getTable("clientes");
        referencias = database.getTable("referencias");
        descuentos = database.getTable("descuentos");
    }

    @Override
    protected Boolean doInBackground(Object... params) {

        // Only the root/plural/singular paths registered here trigger listeners; other elements in
        // the file are passed over by the SAX handler.
        RootElement root = new RootElement("root");
        Element categoria = root.getChild("categorias").getChild("categoria");
        Element vendedor = root.getChild("vendedores").getChild("vendedor");
        Element cliente = root.getChild("clientes").getChild("cliente");
        Element referencia = root.getChild("referencias").getChild("referencia");
        Element rubro = root.getChild("rubros").getChild("rubro");
        Element articulo = root.getChild("articulos").getChild("articulo");
        Element descuento = root.getChild("descuentos").getChild("descuento");

        // The root start fires before any child element, so the deactivation runs before any
        // record listener sets activo back to true; rows that are missing from a new version stay
        // inactive.
        root.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // Con una nueva version se desactivan los registros existentes; los que vengan se reactivan
                if (resumen.getNuevaVersion()) {
                    database.execSQL("UPDATE categorias  SET activo = 0 WHERE codiva > ' '");
                    database.execSQL("UPDATE vendedores  SET activo = 0 WHERE codven > ' '");
                    database.execSQL("UPDATE clientes    SET activo = 0 WHERE codcli > 0  ");
                    database.execSQL("UPDATE rubros      SET activo = 0 WHERE codrub > ' '");
                    database.execSQL("UPDATE articulos   SET activo = 0 WHERE codart > 0  ");
                }
            }
        });

        vendedor.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                publishProgress(++avance, "Leyendo vendedor " + attributes.getValue("codven"));
                // Matching is by name first, then by code, else a new row is created, so a vendor
                // whose code changed keeps its row because its name still matches.
                ORMrecord reg = vendedores.readRecord("nombre = '" + sqlQuote(attributes.getValue("nombre")) + "'");
                if (reg == null) {
                    reg = vendedores.readRecord("codven = '" + sqlQuote(attributes.getValue("codven")) + "'");
                    if (reg == null) {
                        reg = vendedores.newRecord();
                    }
                }
                // For a stored row, the same code is cleared from any other row so that it ends up
                // on one row only. Example: the incoming nombre matches _id 3 while _id 5 holds
                // the same codven; _id 5's codven becomes '' before _id 3 takes the code.
                if ( reg.getId() > 0 ) {
                    database.execSQL("UPDATE vendedores SET codven = '' WHERE codven = '" + sqlQuote(attributes.getValue("codven")) + "' AND _id <> " + reg.getId());
                }
                // cargarDatos copies the raw attribute strings first; activo is set afterwards so
                // it overrides any activo attribute.
                cargarDatos(reg, attributes);
                reg.set("activo", true);
                reg.save();
            }
        });

        categoria.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                publishProgress(++avance, "Leyendo categoria " + attributes.getValue("codiva"));
                // Same name-then-code match and code-clearing as for vendors, keyed on codiva.
                ORMrecord reg = categorias.readRecord("nombre = '" + sqlQuote(attributes.getValue("nombre")) + "'");
                if (reg == null) {
                    reg = categorias.readRecord("codiva = '" + sqlQuote(attributes.getValue("codiva")) + "'");
                    if (reg == null) {
                        reg = categorias.newRecord();
                    }
                }
                if ( reg.getId() > 0 ) {
                    database.execSQL("UPDATE categorias SET codiva = '' WHERE codiva = '" + sqlQuote(attributes.getValue("codiva")) + "' AND _id <> " + reg.getId());
                }
                cargarDatos(reg, attributes);
                reg.set("activo", true);
                reg.save();
            }
        });

        cliente.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                publishProgress(++avance, "Leyendo cliente " + attributes.getValue("codcli"));
                // When a price list is configured, clients assigned to a different list are
                // skipped without being stored.
                Integer listacliente = Integer.valueOf(attributes.getValue("lista"));
                if ( listaprecios > 0 && listacliente != listaprecios ) {
                    return;
                }
                // A client whose category or vendor code is not already in the local tables is
                // dropped, which is why those sections must be parsed first.
                ORMrecord cat = categorias.readRecord("codiva = '" + sqlQuote(attributes.getValue("codiva")) + "'");
                if (cat == null) { return; }
                ORMrecord ven = vendedores.readRecord("codven = '" + sqlQuote(attributes.getValue("codven")) + "'");
                if (ven == null) { return; }
                ORMrecord reg = clientes.readRecord("clientes.nombre = '" + sqlQuote(attributes.getValue("nombre")) + "'");
                if (reg == null) {
                    reg = clientes.readRecord("codcli = " + attributes.getValue("codcli"));
                    if (reg == null) {
                        reg = clientes.newRecord();
                    } else {
                        // An existing client's references and discounts are deleted because their
                        // sections add them back with insertRecord; without this, each download
                        // would stack another copy.
                        database.execSQL("DELETE FROM referencias WHERE idCliente = " + reg.getId());
                        database.execSQL("DELETE FROM descuentos  WHERE idCliente = " + reg.getId());
                    }
                } else {
                    database.execSQL("DELETE FROM referencias WHERE idCliente = " + reg.getId());
                    database.execSQL("DELETE FROM descuentos  WHERE idCliente = " + reg.getId());
                }
                if ( reg.getId() > 0 ) {
                     // Client codes are numeric, so the displaced row gets 0 instead of ''.
                     database.execSQL("UPDATE clientes SET codcli = 0 WHERE codcli = " + attributes.getValue("codcli") + " AND _id <> " + reg.getId());
                }
                cargarDatos(reg, attributes);
                // Set after cargarDatos so these local ids win over any same-named attributes.
                reg.set("idVendedor", ven.getId());
                reg.set("idCategoria", cat.getId());
                // Only estado "A" marks the client active; any other value stores it as inactive.
                if (attributes.getValue("estado").compareTo("A") == 0) {
                    reg.set("activo", true);
                } else {
                    reg.set("activo", false);
                }
                reg.save();

            }
        });

        referencia.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                publishProgress(++avance, "Leyendo referencia " + attributes.getValue("codcli"));
                // Each reference is added as a new row for a client that is already loaded;
                // references with unknown client codes are skipped.
                ORMrecord cli = clientes.readRecord("codcli = " + attributes.getValue("codcli"));
                if (cli == null) { return; }
                ORMrecord reg = referencias.newRecord();
                cargarDatos(reg, attributes);
                reg.set("idCliente", cli.getId());
                reg.insertRecord();
            }
        });

        rubro.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                publishProgress(++avance, "Leyendo rubro " + attributes.getValue("codrub"));
                // Rubros match on descripcion, then on codrub, with the same code-clearing rule as
                // vendors.
                ORMrecord reg = rubros.readRecord("descripcion = '" + sqlQuote(attributes.getValue("descripcion")) + "'");
                if (reg == null) {
                    reg = rubros.readRecord("codrub = '" + sqlQuote(attributes.getValue("codrub")) + "'");
                    if (reg == null) {
                        reg = rubros.newRecord();
                    }
                }
                if ( reg.getId() > 0 ) {
                    database.execSQL("UPDATE rubros SET codrub = '' WHERE codrub = '" + sqlQuote(attributes.getValue("codrub")) + "' AND _id <> " + reg.getId());
                }
                cargarDatos(reg, attributes);
                reg.set("activo", true);
                reg.save();
            }
        });

        articulo.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                publishProgress(++avance, "Leyendo articulo " + attributes.getValue("codart"));
                // Se omiten los articulos sin precio en la lista configurada
                switch (listaprecios) {
                    // Example: with listaprecios 3, an article whose precio3 parses to 0 returns
                    // here and is neither created nor updated; with listaprecios 0, no case
                    // matches and every article passes.
                    case 1:
                        Double precio1 = Double.valueOf(attributes.getValue("precio1"));
                        if (precio1 == 0) { return; }
                        break;
                    case 2:
                        Double precio2 = Double.valueOf(attributes.getValue("precio2"));
                        if (precio2 == 0) { return; }
                        break;
                    case 3:
                        Double precio3 = Double.valueOf(attributes.getValue("precio3"));
                        if (precio3 == 0) { return; }
                        break;
                    case 4:
                        Double precio4 = Double.valueOf(attributes.getValue("precio4"));
                        if (precio4 == 0) { return; }
                        break;
                    case 5:
                        Double precio5 = Double.valueOf(attributes.getValue("precio5"));
                        if (precio5 == 0) { return; }
                        break;
                    case 6:
                        Double precio6 = Double.valueOf(attributes.getValue("precio6"));
                        if (precio6 == 0) { return; }
                        break;
                }
                // Articles whose rubro code is not already stored are dropped.
                ORMrecord rub = rubros.readRecord("codrub = '" + sqlQuote(attributes.getValue("codrub")) + "'");
                if (rub == null) { return; }
                ORMrecord reg = articulos.readRecord("articulos.descripcion = '" + sqlQuote(attributes.getValue("descripcion")) + "'");
                if (reg == null) {
                    reg = articulos.readRecord("codart = " + attributes.getValue("codart"));
                    if (reg == null) {
                        // A non-active article is never created, but an existing one found by
                        // description or code is still updated and stored as inactive.
                        if (attributes.getValue("estado").compareTo("A") != 0) {
                            return;
                        }
                        reg = articulos.newRecord();
                    }
                }
                if ( reg.getId() > 0 ) {
                    // Article codes are numeric, so the displaced row's codart becomes 0.
                    database.execSQL("UPDATE articulos SET codart = 0 WHERE codart = " + attributes.getValue("codart") + " AND _id <> " + reg.getId());
                }
                cargarDatos(reg, attributes);
                // Solo se conserva el precio de la lista configurada
                switch (listaprecios) {
                    // Runs after cargarDatos has copied all six prices and overwrites the others
                    // with 0.0; with listaprecios 0, all six are kept.
                    case 1:
                        reg.set("precio2", 0.0);
                        reg.set("precio3", 0.0);
                        reg.set("precio4", 0.0);
                        reg.set("precio5", 0.0);
                        reg.set("precio6", 0.0);
                        break;
                    case 2:
                        reg.set("precio1", 0.0);
                        reg.set("precio3", 0.0);
                        reg.set("precio4", 0.0);
                        reg.set("precio5", 0.0);
                        reg.set("precio6", 0.0);
                        break;
                    case 3:
                        reg.set("precio1", 0.0);
                        reg.set("precio2", 0.0);
                        reg.set("precio4", 0.0);
                        reg.set("precio5", 0.0);
                        reg.set("precio6", 0.0);
                        break;
                    case 4:
                        reg.set("precio1", 0.0);
                        reg.set("precio2", 0.0);
                        reg.set("precio3", 0.0);
                        reg.set("precio5", 0.0);
                        reg.set("precio6", 0.0);
                        break;
                    case 5:
                        reg.set("precio1", 0.0);
                        reg.set("precio2", 0.0);
                        reg.set("precio3", 0.0);
                        reg.set("precio4", 0.0);
                        reg.set("precio6", 0.0);
                        break;
                    case 6:
                        reg.set("precio1", 0.0);
                        reg.set("precio2", 0.0);
                        reg.set("precio3", 0.0);
                        reg.set("precio4", 0.0);
                        reg.set("precio5", 0.0);
                        break;
                }
                // idRubro stores the local _id of the rubro found above, not its code.
                reg.set("idRubro", rub.getId());
                if (attributes.getValue("estado").compareTo("A") == 0) {
                    reg.set("activo", true);
                } else {
                    reg.set("activo", false);
                }
                reg.save();
            }
        });

        descuento.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                publishProgress(++avance, "Leyendo descuento " + attributes.getValue("codcli"));
                // Each lookup is optional: the discount is always inserted, and only the links
                // that resolve are set, so a row may refer to any mix of client, rubro and
                // article.
                ORMrecord cli = clientes.readRecord("codcli = " + attributes.getValue("codcli"));
                ORMrecord rub = rubros.readRecord("codrub = '" + sqlQuote(attributes.getValue("codrub")) + "'");
                ORMrecord art = articulos.readRecord("codart = " + attributes.getValue("codart"));
                ORMrecord reg = descuentos.newRecord();
                cargarDatos(reg, attributes);
                if (cli != null) { reg.set("idCliente", cli.getId()); }
                if (rub != null) { reg.set("idRubro2", rub.getId()); }
                if (art != null) { reg.set("idArticulo", art.getId()); }
                reg.insertRecord();
            }
        });

        try {

            // The summary check runs first; a GEN.UserException for a wrong key, a missing version
            // or data already installed stops the task before the data file is opened.
            resumen = new DescargarResumen();
            resumen.parse();

            // The summary's record count becomes the progress maximum that avance counts toward.
            GEN.progressTotal(resumen.getTotal(), null);
            avance = 0;

            // The stored version, revision and check date are cleared before downloading and
            // written back only after a complete parse, so an interrupted download leaves no
            // version recorded for the next summary check.
            GEN.preferRemove("version");
            GEN.preferRemove("revision");
            GEN.preferRemove("ultimocontrol");
            url = new URL(urlString);
            urlConnection = url.openConnection();
            urlInputStream = urlConnection.getInputStream();
            try {
                // Listeners write to the database during parsing, so an exception partway through
                // the file leaves the rows read so far saved.
                Xml.parse(urlInputStream, Xml.Encoding.UTF_8, root.getContentHandler());
            } finally {
                urlInputStream.close();
            }
            GEN.preferPut("version", resumen.getVersion().toString());
            GEN.preferPut("revision", resumen.getRevision().toString());
            GEN.preferPut("ultimocontrol", GEN.dateSQL());
            message = "Actualización de datos finalizada";

        } catch (GEN.UserException e) {
            // A GEN.UserException already carries a user-facing message and is shown unchanged;
            // the later branches put the IOException subclasses before IOException itself so that
            // each gets its own text.
            message = e.getMessage();
        } catch (MalformedURLException e) {
            message = "Error en dirección URL (" + e.getMessage() + ")";
        } catch (UnknownHostException e) {
            message = "Error en la conexión a internet (" + e.getMessage() + ")";
        } catch (IOException e) {
            message = "Archivo no existe (" + e.getMessage() + ")";
        } catch (SAXException e) {
            message = "Error al leer archivo XML (" + e.getMessage() + ")";
        } catch (Exception e) {
            message = "Error al descargar datos (" + e.getMessage() + ")";
        }

        return null;

    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Values arrive as the (counter, label) pair passed to publishProgress.
        GEN.progressAdvance((Integer) values[0], (String) values[1]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The Boolean result is not used; the outcome is reported only through message.
        GEN.progressEnd(message);
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * Copies every attribute into the record under its local name as a string, so attribute names
     * must match column names; callers set computed fields after this call so that those fields
     * take precedence.
     */
    private void cargarDatos(ORMrecord rec, Attributes attr) {
        for (int i =0; i < attr.getLength(); i++) {
            String local = attr.getLocalName(i);
            String valor = attr.getValue(i);
            rec.set(local,valor);
        }
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String sqlQuote(String value) {
        // Example: O'Brien becomes O''Brien; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
