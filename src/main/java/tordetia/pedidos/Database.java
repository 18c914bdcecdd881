/*
 * Declares the whole order-taking schema in one pass and then opens it. open assigns the shared
 * static ORMdatabase and declares, in order, vendors, VAT categories, clients, contacts, product
 * groups, articles, special discounts, parameters, invoices, several clones of facturas that add
 * only filtered views, and invoice lines. It then opens the database and seeds parametros through
 * initTables. Four anonymous GENline subclasses bind list rows, and their getId values are passed
 * to hasView so those views draw their rows through them. Line prices and totals are not computed
 * in Java: SQL expressions attached to items fields derive price, discount, VAT and total per
 * line, and triggers roll these up into facturas, whose estado column a further trigger keeps in
 * step.
 */
package tordetia.pedidos;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tordetia.libs.GEN;
import tordetia.libs.GENedit;
import tordetia.libs.GENline;
import tordetia.libs.GENpage;
import tordetia.libs.ORM;
import tordetia.libs.ORMdatabase;
import tordetia.libs.ORMrecord;
import tordetia.libs.ORMtable;

import com.tordetia.pedidos.R;

/**
 * Holds only static members, so the schema, the database handle and close all work through the one
 * static field below.
 */
public final class Database {

  /**
   * Assigned only by open and dereferenced by close. initTables does not read this field; it
   * reaches the table through ORMdatabase.getFirstDatabase() instead.
   */
  private static ORMdatabase database;

  public static final String version = "39";

  /**
   * Call this before anything reads the tables. Each GENline binder is created before the hasView
   * call that takes its Integer id. The database.open call comes only after every table, view,
   * constraint and trigger has been declared, and initTables runs last because it needs parametros
   * to exist.
   */
  public static void open(final Context context) {
    
    // Each call stores a new ORMdatabase in the static field, and close later acts on that same
    // field.
    database = new ORMdatabase(context, null, "tordetia", 1);

    /**
     * Vendedores a los que se asignan clientes
     *
     */
    final ORMtable vendedores = database.hasTable("vendedores", "Vendedores", 1);
    vendedores.putData("help", "Vendedores de la empresa");
    vendedores.hasField("codven",   ORM.Type.STRING, GENedit.Input.UPPER);
      vendedores.setField("codven", "title", "Código");
      vendedores.setField("codven", "help" , "Código en el sistema de administración");
    vendedores.hasField("nombre",  ORM.Type.STRING, GENedit.Input.NAME);
      vendedores.setField("nombre", "help",    "Nombre del vendedor");
    vendedores.hasField("activo",  ORM.Type.BOOLEAN, GENedit.Input.CHECK, true);
      vendedores.setField("activo", "help",    "Indica si el vendedor puede utilizarse en presupuestos y facturas");
    vendedores.hasView("porNombre",  "Vendedores", "Por nombre", "", "vendedores.nombre ASC", "vendedores.nombre", "nombre");
    // Links vendors to clientes through clientes.idVendedor, the column that clientes declares as
    // a reference back to vendedores.
    vendedores.hasMany("Clientes", "clientes", "idVendedor", "nombre", false, false, false, "Clientes atendidos por el vendedor");
    // codven gets a plain index while nombre is UNIQUE, so two vendors may share an administration
    // code but never a name. categorias, clientes and rubros repeat this code-indexed, name-unique
    // pattern.
    vendedores.hasConstraint(ORM.Type.INDEX,  "codven");
    vendedores.hasConstraint(ORM.Type.UNIQUE, "nombre");

    /**
     * Categorías frente al IVA para aplicación de impuestos
     *
     */
    final ORMtable categorias = database.hasTable("categorias", "Categorías", 1);
    categorias.putData("help", "Categorías frente al IVA de los clientes");
    categorias.hasField("codiva",    ORM.Type.STRING,  GENedit.Input.UPPER);
      categorias.setField("codiva", "title", "Código");
      categorias.setField("codiva", "help",  "Código en el sistema de administración");
    categorias.hasField("nombre",     ORM.Type.STRING, GENedit.Input.NAME);
      categorias.setField("nombre",  "help",    "Nombre de la categoría");
    categorias.hasField("descrimina",ORM.Type.BOOLEAN, GENedit.Input.CHECK, true);
      categorias.setField("descrimina",  "title", "Descrimina");
      categorias.setField("descrimina",  "help",  "Indica si se descrimina el IVA en las factura para que el cliente pueda tomarlo como crédito fiscal");
    categorias.hasField("activo",    ORM.Type.BOOLEAN, GENedit.Input.CHECK, true);
      categorias.setField("activo", "help",    "Indica si la categoría puede utlizarse en presupuestos y facturas");
    categorias.hasView("porNombre",  "Categorías", "Por nombre", "", "categorias.nombre ASC", "categorias.nombre", "nombre");
    // Joins through clientes.idCategoria, the column clientes declares as a reference to
    // categorias and requires to be above zero.
    categorias.hasMany("Clientes", "clientes", "idCategoria", "nombre", false, false, false, "Clientes que tienen esta categoría de iva");
    categorias.hasConstraint(ORM.Type.INDEX,  "codiva");
    categorias.hasConstraint(ORM.Type.UNIQUE, "nombre");

    /**
     * Clientes
     *
     */
    final ORMtable clientes  = database.hasTable("clientes", "Clientes", 1);
    clientes.putData("help", "Clientes de la empresa");
    // codcli is an INTEGER, unlike the STRING codes of vendors and categories, so the porCodigo
    // view sorts it numerically: 9 comes before 10.
    clientes.hasField("codcli",   ORM.Type.INTEGER,  GENedit.Input.INTEGER);
      clientes.setField("codcli",   "title", "Código");
      clientes.setField("codcli",   "help" , "Código en el sistema de administración");
    clientes.hasField("nombre",    ORM.Type.STRING,  GENedit.Input.NAME);
      clientes.setField("nombre",   "help", "Nombre del cliente");
    clientes.hasField("idVendedor", ORM.Type.INTEGER, GENedit.Input.ID);
 	clientes.setField("idVendedor",   "reference", "vendedores");
 	clientes.setField("idVendedor",   "reftitle", "Seleccione un vendedor");
 	clientes.setField("idVendedor",   "title", "Vendedor");
    // vNombre cannot be typed. Its value comes from the SQL expression vendedores.nombre, which is
    // the name of the vendor picked in idVendedor.
    clientes.hasField("vNombre",   ORM.Type.STRING,  GENedit.Input.DISABLE);
  	  clientes.setField("vNombre",   "calc", "vendedores.nombre");
      clientes.setField("vNombre",   "title", "Vendedor");
      clientes.setField("vNombre",   "help", "Vendedor asignado al cliente");
    clientes.hasField("domicilio", ORM.Type.STRING, GENedit.Input.ADDRESS);
      // The three parts are joined with single spaces and only the ends are trimmed. For example
      // 'Mitre 120', 'Rosario' and 'Santa Fe' give 'Mitre 120 Rosario Santa Fe', while an empty
      // localidad leaves a double space in the middle. SQL || with a NULL part yields NULL for the
      // whole address. ubicacion is not part of the expression.
      clientes.setField("domicilio",  "calc", "TRIM(callenro || ' ' || localidad || ' ' || provincia)");
  	  clientes.setField("domicilio",  "hidenoread", true);
      clientes.setField("domicilio",  "help", "Domicilio del cliente");
    // callenro, localidad and provincia carry recalc and hideread, while the combined domicilio
    // above carries hidenoread, the opposite flag.
    clientes.hasField("callenro",  ORM.Type.STRING, GENedit.Input.NAME);
      clientes.setField("callenro",    "title", "Calle/Nro");
      clientes.setField("callenro",    "header", "Domicilio");
      clientes.setField("callenro",    "recalc", true);
      clientes.setField("callenro",    "hideread", true);
      clientes.setField("callenro",    "help", "Calle y número del domicilio del cliente");
    clientes.hasField("ubicacion", ORM.Type.STRING, GENedit.Input.TEXT);
      clientes.setField("ubicacion",  "title", "Piso/Depto");
      clientes.setField("ubicacion",  "help", "Piso y departamento del domicilio del cliente");
    clientes.hasField("localidad", ORM.Type.STRING, GENedit.Input.NAME);
      clientes.setField("localidad",   "recalc", true);
      clientes.setField("localidad",   "hideread", true);
      clientes.setField("localidad",   "help", "Localidad del domicilio del cliente");
    clientes.hasField("provincia", ORM.Type.STRING, GENedit.Input.NAME);
      clientes.setField("provincia",   "recalc", true);
      clientes.setField("provincia",   "hideread", true);
      clientes.setField("provincia",   "help", "Provincia del domicilio del cliente");
    clientes.hasField("telefono1", ORM.Type.STRING, GENedit.Input.PHONE);
      clientes.setField("telefono1", "header",  "Datos para contactar");
      clientes.setField("telefono1", "help",    "Teléfono comercial del cliente");
    clientes.hasField("telefono2", ORM.Type.STRING, GENedit.Input.PHONE);
      clientes.setField("telefono2", "help",    "Teléfono comercial del cliente");
    clientes.hasField("telefono3", ORM.Type.STRING, GENedit.Input.PHONE);
      clientes.setField("telefono3",   "help",    "Teléfono comercial del cliente");
    clientes.hasField("mail",      ORM.Type.STRING, GENedit.Input.EMAIL);
      clientes.setField("mail",     "help", "Dirección de correo electrónico del cliente");
    clientes.hasField("web",     ORM.Type.STRING, GENedit.Input.WEB);
      clientes.setField("web",     "help",  "Página web del cliente");
    // The number chosen here must be 1 to 6 (see the CHECK below). facturas copies it as clista,
    // and items use it to choose one of precio1..precio6 and one of ofelis1..ofelis6 on the
    // article.
    clientes.hasField("lista",      ORM.Type.INTEGER, GENedit.Input.SPINNER, 1, R.array.lista, R.array.listaValues);
      clientes.setField("lista",    "header", "Datos para facturar");
      clientes.setField("lista",    "help",  "Lista de precios por la cual se vende al cliente");
    clientes.hasField("dtogen",    ORM.Type.DECIMAL, GENedit.Input.DECIMALSIGN);
    clientes.hasField("idCategoria", ORM.Type.INTEGER, GENedit.Input.ID);
 	clientes.setField("idCategoria",   "reference", "categorias");
 	clientes.setField("idCategoria",   "reftitle", "Seleccione una categoría");
 	clientes.setField("idCategoria",   "title", "Categoría");
    // Mirrors vNombre: the category name is read through idCategoria by the expression
    // categorias.nombre and is shown, not edited.
    clientes.hasField("iNombre",   ORM.Type.STRING,  GENedit.Input.DISABLE);
  	  clientes.setField("iNombre",   "calc", "categorias.nombre");
      clientes.setField("iNombre",   "title", "Categoría");
      clientes.setField("iNombre",   "help", "Categoría frente al IVA del cliente");
    clientes.hasField("nroiva",    ORM.Type.STRING,  GENedit.Input.TEXT);
      clientes.setField("nroiva", "title", "CUIT");
      clientes.setField("nroiva", "help",  "Número de CUIT del cliente");
    clientes.hasField("activo",    ORM.Type.BOOLEAN, GENedit.Input.CHECK, true);
      clientes.setField("activo",   "help", "Indica si al cliente pueden emitirse presupuestos y facturas");
    clientes.hasField("saldo",    ORM.Type.INTEGER, GENedit.Input.INTEGERSIGN);
    // porNombre and porVendedor pass the same empty filter and the same order. The hasRange on
    // porVendedor is what narrows porVendedor to a single vendor.
    clientes.hasView("porNombre",    "Clientes", "Por nombre",    "", "clientes.nombre ASC", "clientes.nombre", "nombre", "saldo", 6);
    clientes.hasView("porVendedor",  "Clientes", "Por vendedor",  "", "clientes.nombre ASC", "clientes.nombre", "nombre", "saldo", 6);
    // Restricts porVendedor to the idVendedor picked from vendedores, which are listed by nombre
    // for the choice.
    clientes.hasRange("porVendedor", "idVendedor", "Seleccione un vendedor", "vendedores", "nombre");
    clientes.hasView("porCodigo",  "Clientes", "Por código",  "", "clientes.codcli ASC", "clientes.codcli", "codcli", 6, "nombre");
    // Both child tables link back through their own idCliente column, which each declares as a
    // reference to clientes.
    clientes.hasMany("Referencias", "referencias", "idCliente", "nombre", "Personas relacionadas con el cliente");
    clientes.hasMany("Descuentos",   "descuentos", "idCliente", "nombre", "Descuentos especiales que tiene el clientes");
    clientes.hasConstraint(ORM.Type.INDEX,  "codcli");
    clientes.hasConstraint(ORM.Type.UNIQUE, "nombre");
    // The comparison is textual: a name made of a single blank fails, while 'A' passes.
    clientes.hasConstraint(ORM.Type.CHECK, "nombre > ' '", "El nombre no puede estar en blanco");
    // A zero id means no vendor was picked, so this check and the category check below reject rows
    // saved without the reference chosen.
    clientes.hasConstraint(ORM.Type.CHECK, "idVendedor > 0", "Debe indicar un vendedor");
    clientes.hasConstraint(ORM.Type.CHECK, "idCategoria > 0", "Debe indicar una categoría de impuestos");
    clientes.hasConstraint(ORM.Type.CHECK, "mail<=' ' OR mail LIKE '%_@__%.__%'", "El mail es incorrecto");
    // The bounds match the six price columns and six offer flags on articulos. If clista were
    // outside them, the prelista CASE in items would fall through to 0.
    clientes.hasConstraint(ORM.Type.CHECK, "lista >= 1 AND lista <= 6", "La lista debe estar entre 1 y 6");

    /**
     * Referencias
     *
     */
    final ORMtable referencias = database.hasTable("referencias", "Referencias", 1);
    referencias.putData("help", "Personas relacionadas con el cliente");
    referencias.hasField("idCliente", ORM.Type.INTEGER, GENedit.Input.ID);
 	  referencias.setField("idCliente",   "reference", "clientes");
 	  referencias.setField("idCliente",   "title", "Cliente");
    referencias.hasField("cnombre",   ORM.Type.STRING,  GENedit.Input.DISABLE);
  	  referencias.setField("cnombre",   "calc", "clientes.nombre");
      referencias.setField("cnombre",   "title", "Cliente");
    referencias.hasField("nombre",    ORM.Type.STRING,  GENedit.Input.NAME);
    referencias.hasField("cargo",    ORM.Type.STRING,  GENedit.Input.NOTE);
    referencias.hasField("mail",      ORM.Type.STRING, GENedit.Input.EMAIL);
    referencias.hasField("telefono1", ORM.Type.STRING, GENedit.Input.PHONE);
    referencias.hasField("telefono2", ORM.Type.STRING, GENedit.Input.PHONE);
    referencias.hasView("porNombre",    "Referencias", "Por nombre",    "", "referencias.nombre", "referencias.nombre", "nombre");
    // The key pairs the client with the row id, so it ties each contact row to its client without
    // limiting how many contacts a client has.
    referencias.hasConstraint(ORM.Type.UNIQUE, "idCliente, _id");
    referencias.hasConstraint(ORM.Type.CHECK,  "nombre > ' '",             "El nombre no puede estar en blanco");
    referencias.hasConstraint(ORM.Type.CHECK,  "mail <= ' ' OR mail LIKE '%_@__%.__%'", "El mail es incorrecto");
    
    /**
     * Rubros para clasificar artículos de venta
     *
     */
    final ORMtable rubros = database.hasTable("rubros", "Rubros", 1);
    rubros.putData("help", "Rubros en los que se clasifican los artículos de venta");
    rubros.hasField("codrub",    ORM.Type.STRING,  GENedit.Input.UPPER);
      rubros.setField("codrub", "title", "Código");
      rubros.setField("codrub", "help",  "Código en el sistema de administración");
    rubros.hasField("descripcion", ORM.Type.STRING, GENedit.Input.NAME);
    rubros.hasField("activo",    ORM.Type.BOOLEAN, GENedit.Input.CHECK, true);
    rubros.hasView("porDescripcion",  "Rubros", "Por descripción", "", "rubros.descripcion", "rubros.descripcion", "descripcion");
    // Articles point to their group through idRubro. Discounts use a separately named column,
    // idRubro2, which also references rubros.
    rubros.hasMany("Artículos", "articulos", "idRubro", "descripcion");
    rubros.hasMany("Descuentos", "descuentos", "idRubro2", "descripcion", false, false, false);
    rubros.hasConstraint(ORM.Type.INDEX,  "codrub");
    rubros.hasConstraint(ORM.Type.UNIQUE, "descripcion");
    rubros.hasConstraint(ORM.Type.CHECK,  "descripcion > ' '", "La descripción no puede estar en blanco");
    
    /**
     * Artículos con precios
     *
     */
    final ORMtable articulos = database.hasTable("articulos", "Artículos", 2);
    articulos.putData("help", "Artículos de venta");
    articulos.hasField("codart",    ORM.Type.INTEGER, GENedit.Input.INTEGER);
      articulos.setField("codart", "title", "Código");
      articulos.setField("codart", "help",  "Código en el sistema de administración");
    articulos.hasField("idRubro",    ORM.Type.INTEGER, GENedit.Input.ID);
   	  articulos.setField("idRubro",    "reference", "rubros");
   	  articulos.setField("idRubro",    "reftitle", "Seleccione un rubro");
 	  articulos.setField("idRubro",    "title", "Rubro");
    articulos.hasField("rDescripcion", ORM.Type.STRING,  GENedit.Input.DISABLE);
  	  articulos.setField("rDescripcion", "calc", "rubros.descripcion");
      articulos.setField("rDescripcion", "title", "Rubro");
    articulos.hasField("descripcion", ORM.Type.STRING,  GENedit.Input.NAME);
    articulos.hasField("notas",       ORM.Type.STRING,     GENedit.Input.TEXT);
    articulos.hasField("unidad",  ORM.Type.STRING,      GENedit.Input.TEXT, "U");
    // One sale price per client list. items.prelista reads the column whose number equals
    // facturas.clista, so precio4 is used for a client on list 4.
    articulos.hasField("precio1",   ORM.Type.DECIMAL,     GENedit.Input.DECIMAL);
    articulos.hasField("precio2",   ORM.Type.DECIMAL,     GENedit.Input.DECIMAL);
    articulos.hasField("precio3",   ORM.Type.DECIMAL,     GENedit.Input.DECIMAL);
    articulos.hasField("precio4",   ORM.Type.DECIMAL,     GENedit.Input.DECIMAL);
    articulos.hasField("precio5",   ORM.Type.DECIMAL,     GENedit.Input.DECIMAL);
    articulos.hasField("precio6",   ORM.Type.DECIMAL,     GENedit.Input.DECIMAL);
    // Added per unit, not as a percentage: items.impitem multiplies it by the line quantity. For
    // example impuesto 2 and cantidad 3 give 6.
    articulos.hasField("impuesto", ORM.Type.DECIMAL,     GENedit.Input.DECIMAL);
     articulos.setField("impuesto", "help",  "Impuesto interno a sumar al precio de venta");
    articulos.hasField("dolar",  ORM.Type.BOOLEAN,     GENedit.Input.CHECK, false);
     articulos.setField("dolar", "help",  "Precios expresados en dolares");
    // items.ivaitem applies this percentage to the discounted line subtotal. The CHECK below keeps
    // it between 0 and 50.
    articulos.hasField("iva",   ORM.Type.DECIMAL,     GENedit.Input.DECIMAL, 21);
    // canofe and dtoofe form a quantity offer. With canofe 10 and dtoofe 5, a line of 10 or more
    // units gets 5% off, but only when the ofelis flag for the client's list equals 1 and no
    // manual or special discount takes priority.
    articulos.hasField("canofe",      ORM.Type.INTEGER,     GENedit.Input.INTEGER);
      articulos.setField("canofe", "title",  "Cant.p/dto.");
    articulos.hasField("dtoofe",    ORM.Type.DECIMAL,     GENedit.Input.DECIMAL);
      articulos.setField("dtoofe", "title",  "%Descuento");
    articulos.hasField("activo",   ORM.Type.BOOLEAN,     GENedit.Input.CHECK, true);
    articulos.hasField("stock",    ORM.Type.DECIMAL,     GENedit.Input.DISABLE);
    articulos.hasField("ofelis1",  ORM.Type.INTEGER,     GENedit.Input.INTEGER);
    articulos.hasField("ofelis1",  ORM.Type.INTEGER,     GENedit.Input.SPINNER, 1, R.array.incluye, R.array.incluyeValues);
      articulos.setField("ofelis1", "title",  "Oferta c/lista1");
    // Each ofelisN says whether the quantity offer applies to clients on price list N.
    // items.dtoofeart tests ofelisN = 1 against facturas.clista.
    articulos.hasField("ofelis2",  ORM.Type.INTEGER,     GENedit.Input.SPINNER, 1, R.array.incluye, R.array.incluyeValues);
      articulos.setField("ofelis2", "title",  "Oferta c/lista2");
    articulos.hasField("ofelis3",  ORM.Type.INTEGER,     GENedit.Input.SPINNER, 1, R.array.incluye, R.array.incluyeValues);
      articulos.setField("ofelis3", "title",  "Oferta c/lista3");
    articulos.hasField("ofelis4",  ORM.Type.INTEGER,     GENedit.Input.SPINNER, 1, R.array.incluye, R.array.incluyeValues);
      articulos.setField("ofelis4", "title",  "Oferta c/lista4");
    articulos.hasField("ofelis5",  ORM.Type.INTEGER,     GENedit.Input.SPINNER, 1, R.array.incluye, R.array.incluyeValues);
      articulos.setField("ofelis5", "title",  "Oferta c/lista5");
    articulos.hasField("ofelis6",  ORM.Type.INTEGER,     GENedit.Input.SPINNER, 1, R.array.incluye, R.array.incluyeValues);
      articulos.setField("ofelis6", "title",  "Oferta c/lista6");
    // This view and porRubro below pass stock as an extra column. porRubro is then narrowed to one
    // group by its hasRange.
    articulos.hasView("porDescripcion",  "Artículos", "Por descripción", "", "articulos.descripcion ASC", "articulos.descripcion, articulos.notas, articulos.codart", "descripcion", "stock", 6);
    articulos.hasView("porRubro",        "Artículos", "Por rubro", ""      , "articulos.descripcion ASC", "articulos.descripcion", "descripcion", "stock", 6);
    articulos.hasRange("porRubro", "idRubro", "Seleccione un rubro", "rubros", "descripcion");
    articulos.hasView("porCodigo",        "Artículos", "Por código", ""      , "articulos.codart ASC", "articulos.codart", "codart", 6, "descripcion");
    articulos.hasMany("Descuentos",    "descuentos", "idArticulo", "descripcion", false, false, false);
    articulos.hasConstraint(ORM.Type.INDEX,  "codart");
    // The description is unique only within a group, so the same name may exist under two groups.
    // The separate index on descripcion covers the ordering used by the views.
    articulos.hasConstraint(ORM.Type.UNIQUE, "idRubro, descripcion");
    articulos.hasConstraint(ORM.Type.INDEX, "descripcion");
    articulos.hasConstraint(ORM.Type.CHECK,  "descripcion > ' '", "La descripción no puede estar en blanco");
    articulos.hasConstraint(ORM.Type.CHECK,  "idRubro > 0", "Debe indicar un rubro");
    articulos.hasConstraint(ORM.Type.CHECK,  "unidad > ' '", "Unidad no puede estar en blanco");
    articulos.hasConstraint(ORM.Type.CHECK,  "iva >= 0 AND iva <= 50", "Porcentaje de iva debe estar entre 0 y 50");
		/**
		 * Linea para los descuentos
		 * 
		 */
	 Integer descuentosLine = new GENline("a", "b", 10, "c") {
		// Fills one row of the discounts list. The ID_ITEM + 11 view shows titulo, 'Rubro' or
		// 'Articulo'. The + 12 view shows the percentage or the special price. The + 21 view shows
		// the group or article name.
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String titulo = cursor.getString(cursor.getColumnIndex("titulo"));
			final TextView t1 = (TextView) view.findViewById(GENpage.ID_ITEM + 11);
			t1.setText(titulo);
			// Porcentaje de descuento o, si no hay, precio especial
			String descuento = cursor.getString(cursor.getColumnIndex("descuento"));
			// The CHECK on descuentos makes exactly one of descuento and precio positive. So a
			// stored descuento of 10 shows '10%', while 0 falls back to the special price, shown
			// with a '$' prefix.
			if (Double.valueOf(descuento) != 0) {
				descuento += "%";
			} else {
				descuento = cursor.getString(cursor.getColumnIndex("precio"));
				descuento = "$" + descuento;
			}
			final TextView t2 = (TextView) view.findViewById(GENpage.ID_ITEM + 12);
			t2.setText(descuento);
			// Rubro o artículo
			String rdescripcion = cursor.getString(cursor.getColumnIndex("rdescripcion"));
			String adescripcion = cursor.getString(cursor.getColumnIndex("adescripcion"));
			final TextView t3 = (TextView) view.findViewById(GENpage.ID_ITEM + 21);
			// Both descriptions are COALESCEd to '' in their calc expressions, and the table
			// allows only one of idRubro2 and idArticulo per row. The concatenation therefore
			// shows just the one name that applies.
			t3.setText(rdescripcion + adescripcion);
		}
	}.getId();		
    
    /**
     * Descuentos especiales para determinados rubros o artículos
     *
     */
    final ORMtable descuentos = database.hasTable("descuentos", "Descuentos", 1);
    descuentos.putData("help", "Descuentos especiales que pueden tener los clientes");
    // Each discount row belongs to one client. descuentos uses this reference and the CHECK
    // idCliente > 0.
    descuentos.hasField("idCliente", ORM.Type.INTEGER, GENedit.Input.ID);
 	  descuentos.setField("idCliente",   "reference", "clientes");
 	  descuentos.setField("idCliente",   "reftitle", "Seleccione un cliente");
 	  descuentos.setField("idCliente",   "title", "Cliente");
    descuentos.hasField("cNombre",   ORM.Type.STRING,  GENedit.Input.DISABLE);
  	  descuentos.setField("cNombre",   "calc", "clientes.nombre");
      descuentos.setField("cNombre",   "title", "Cliente");
    // True means the discount targets a product group and false means a single article. titulo
    // maps tipo > 0 to 'Rubro', and the CHECKs require idRubro2 when tipo > 0 and idArticulo when
    // tipo = 0. The on* lists name the article-side columns and the off* lists the group-side
    // ones, the columns each state leaves unused.
    descuentos.hasField("tipo",      ORM.Type.BOOLEAN, GENedit.Input.CHECK, false);
      descuentos.setField("tipo", "onnull",  "idArticulo");
      descuentos.setField("tipo", "onclear", "precio, dolar");
      descuentos.setField("tipo", "onhide",  "idArticulo, adescripcion, precio, dolar");
      descuentos.setField("tipo", "offnull", "idRubro2");
      descuentos.setField("tipo", "offhide", "idRubro2, rdescripcion");
      descuentos.setField("tipo", "title",   "Rub/Art");
      descuentos.setField("tipo", "help",    "Ingresa rubro o artículo");
      descuentos.setField("tipo", "hideread",    true);
      descuentos.setField("tipo", "hidenonew",   true);
      descuentos.setField("tipo", "recalc",      true);
    descuentos.hasField("titulo",        ORM.Type.STRING,  GENedit.Input.HIDE);
      // The CASE has no ELSE, so a NULL tipo gives a NULL titulo.
      descuentos.setField("titulo", "calc", "CASE WHEN tipo > 0 THEN 'Rubro' WHEN tipo = 0 THEN 'Articulo' END");
    descuentos.hasField("idRubro2",      ORM.Type.INTEGER,  GENedit.Input.ID);
   	  descuentos.setField("idRubro2",    "reference", "rubros");
   	  descuentos.setField("idRubro2",    "update", "NOACTION");
   	  descuentos.setField("idRubro2",    "reftitle", "Seleccione un rubro");
 	  descuentos.setField("idRubro2",    "title", "Rubro");
 	  // Both references are optional at column level because a row fills only one of them. The
 	  // table CHECKs below enforce which one.
 	  descuentos.setField("idRubro2",    "notnull", false);
    descuentos.hasField("rdescripcion", ORM.Type.STRING, GENedit.Input.DISABLE);
  	  descuentos.setField("rdescripcion", "calc",  "COALESCE(rubros.descripcion, '')");
      descuentos.setField("rdescripcion", "title", "Rubro");
    descuentos.hasField("idArticulo",    ORM.Type.INTEGER,  GENedit.Input.ID);
   	  descuentos.setField("idArticulo",  "reference", "articulos");
   	  descuentos.setField("idArticulo",  "update", "NOACTION");
   	  descuentos.setField("idArticulo",  "reftitle", "Seleccione un artículo");
 	  descuentos.setField("idArticulo",  "title", "Artículo");
 	  descuentos.setField("idArticulo",  "notnull", false);
    descuentos.hasField("adescripcion", ORM.Type.STRING,  GENedit.Input.DISABLE);
  	  descuentos.setField("adescripcion", "calc",  "COALESCE(articulos.descripcion, '')");
      descuentos.setField("adescripcion", "title", "Artículo");
    descuentos.hasField("nombre2",  ORM.Type.STRING, GENedit.Input.HIDE);
  	  // Yields the group name when idRubro2 is set and otherwise the article name. The porNombre
  	  // view sorts on it, so group and article discounts are listed together alphabetically.
  	  descuentos.setField("nombre2",    "calc", "COALESCE(rubros.descripcion, articulos.descripcion)");
    descuentos.hasField("descuento",  ORM.Type.DECIMAL, GENedit.Input.DECIMAL);
      descuentos.setField("descuento", "title",    "%Descuento");
    descuentos.hasField("precio",     ORM.Type.DECIMAL, GENedit.Input.DECIMAL);
    descuentos.hasField("dolar",      ORM.Type.BOOLEAN, GENedit.Input.CHECK, false);
      descuentos.setField("dolar", "help", "Precio indicado en dólares");
    // The last argument is the id of the descuentosLine binder above, so rows of this view are
    // drawn by its bindView.
    descuentos.hasView("porNombre",  "Descuentos", "Por nombre", "", "nombre2", "nombre2", descuentosLine);
    // Keys the table on client plus target, so each target is meant to have a single discount row
    // per client. items reads these rows through scalar subqueries.
    descuentos.hasConstraint(ORM.Type.UNIQUE, "idCliente, idRubro2, idArticulo");
    descuentos.hasConstraint(ORM.Type.CHECK,  "idCliente > 0", "Codigo de cliente no puede ser cero");
    // Worked through: tipo 1 with idRubro2 5 passes this check, and the next check passes because
    // tipo > 0. tipo 0 with idArticulo 0 fails the next one with 'Debe indicar un articulo'.
    descuentos.hasConstraint(ORM.Type.CHECK,  "(tipo > 0 AND idRubro2 > 0) OR (tipo = 0)", "Debe indicar un rubro");
    descuentos.hasConstraint(ORM.Type.CHECK,  "(tipo = 0 AND idArticulo > 0) OR (tipo > 0)", "Debe indicar un articulo");
    // Exactly one target: a group with no article, or an article with no group. A row with both
    // set, or with neither, is rejected.
    descuentos.hasConstraint(ORM.Type.CHECK,  "(idRubro2 > 0 AND (idArticulo IS NULL OR idArticulo = 0)) OR ((idRubro2 IS NULL OR idRubro2 = 0) AND idArticulo > 0)", "Debe indicar un rubro o un articulo");
    // A special price is only allowed for an article. A group discount must keep precio at 0.
    descuentos.hasConstraint(ORM.Type.CHECK,  "((idArticulo IS NULL OR idArticulo = 0) AND precio = 0) OR (idArticulo > 0)", "Solo se debe cargar precios si indica un artículo");
    // Exactly one of the two must be positive. descuento 10 with precio 0 passes, and descuento 0
    // with precio 250 passes. Both 0 fails, and both positive fails.
    descuentos.hasConstraint(ORM.Type.CHECK,  "(descuento > 0 AND precio = 0) OR (descuento = 0 AND precio > 0)", "Debe indicar un descuento o un precio");

    /**
     * parametros generales
     *
     */
    final ORMtable parametros = database.hasTable("parametros", "Parámetros", 1);
    parametros.putData("help", "Parámetros generales del sistema");
    parametros.hasField("dolar",        ORM.Type.DECIMAL, GENedit.Input.DECIMAL, 1);
    parametros.hasField("idVendedor",   ORM.Type.INTEGER, GENedit.Input.ID);
 	  parametros.setField("idVendedor", "notnull", false);
 	  parametros.setField("idVendedor", "reference", "vendedores");
 	  parametros.setField("idVendedor", "reftitle", "Seleccione un vendedor");
 	  parametros.setField("idVendedor", "title", "Vendedor");
 	  // Together with notnull false, a NULL default lets the parameters row exist without a vendor
 	  // chosen.
 	  parametros.setField("idVendedor", "default", "null"); 
    parametros.hasField("vNombre",   ORM.Type.STRING,  GENedit.Input.DISABLE);
  	  parametros.setField("vNombre",   "calc", "vendedores.nombre");
      parametros.setField("vNombre",   "title", "Vendedor");
    parametros.hasConstraint(ORM.Type.CHECK, "dolar > 0", "Debe cargar una cotización del dolar");

	/**
	 * Linea para las listas de facturas y presupuestos
	 * 
	 */
	 Integer facturasLine = new GENline("a", "b", 10, "c") {

		// Fills a row of every invoice and budget list that passes facturasLine. The ID_ITEM + 11
		// view gets the estado code in parentheses followed by the short date, + 12 gets the total
		// with a '$' prefix, and + 21 gets the client name from cnombre.
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Verificamos si está chequeado
		    ImageView v0 = (ImageView) view.findViewById(android.R.id.checkbox);
			// Layouts without an android.R.id.checkbox view skip the icon. Otherwise the icon is
			// CHECKON or CHECK according to whether listView has the cursor's position checked.
			if (v0 != null) 
		      if (listView.isItemChecked(cursor.getPosition())) {
		    	v0.setBackgroundResource(GENpage.getIcon(GENpage.CHECKON));
		      } else {
		    	v0.setBackgroundResource(GENpage.getIcon(GENpage.CHECK));  	
		      }
		    
			// Estado y fecha
		    String estado = cursor.getString(cursor.getColumnIndex("estado"));
		    // The raw fecha string goes through GEN.dateForm and then GEN.dateFormShort before
		    // display.
		    String fecha  = GEN.dateFormShort(GEN.dateForm(cursor.getString(cursor.getColumnIndex("fecha"))));
			final TextView t1 = (TextView) view.findViewById(GENpage.ID_ITEM + 11);
			t1.setText("(" + estado + ") " + fecha);
			// Total factura
			String total = cursor.getString(cursor.getColumnIndex("total"));
			final TextView t2 = (TextView) view.findViewById(GENpage.ID_ITEM + 12);
			t2.setText("$" + total);
			// Nombre cliente
			String nombre = cursor.getString(cursor.getColumnIndex("cnombre"));
			final TextView t3 = (TextView) view.findViewById(GENpage.ID_ITEM + 21);
			t3.setText(nombre);
			
		}
	 }.getId();		
	 
		/**
		 * Linea para las listas de facturas, con la descripción del error
		 * 
		 */
	 Integer facturasLine2 = new GENline("a", "b", 10, "c", "d") {

		// Same as facturasLine, and takes one more string in its constructor. It also fills a
		// fourth view, ID_ITEM + 31, with the error column. Only the facturasconerror view uses
		// it.
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Verificamos si está chequeado
		    ImageView v0 = (ImageView) view.findViewById(android.R.id.checkbox);
			if (v0 != null) 
		      if (listView.isItemChecked(cursor.getPosition())) {
		    	v0.setBackgroundResource(GENpage.getIcon(GENpage.CHECKON));
		      } else {
		    	v0.setBackgroundResource(GENpage.getIcon(GENpage.CHECK));  	
		      }
		    
			// Estado y fecha
		    String estado = cursor.getString(cursor.getColumnIndex("estado"));
		    String fecha  = GEN.dateFormShort(GEN.dateForm(cursor.getString(cursor.getColumnIndex("fecha"))));
			final TextView t1 = (TextView) view.findViewById(GENpage.ID_ITEM + 11);
			t1.setText("(" + estado + ") " + fecha);
			// Total factura
			String total = cursor.getString(cursor.getColumnIndex("total"));
			final TextView t2 = (TextView) view.findViewById(GENpage.ID_ITEM + 12);
			t2.setText("$" + total);
			// Nombre cliente
			String nombre = cursor.getString(cursor.getColumnIndex("cnombre"));
			final TextView t3 = (TextView) view.findViewById(GENpage.ID_ITEM + 21);
			t3.setText(nombre);
			// Descripcion error
			String error = cursor.getString(cursor.getColumnIndex("error"));
			final TextView t4 = (TextView) view.findViewById(GENpage.ID_ITEM + 31);
			t4.setText(error);
			
		}
	 }.getId();		
    
    /**
     * Facturas o presupuestos
     *
     */
    final ORMtable facturas  = database.hasTable("facturas", "Facturas", 2);
    facturas.putData("help", "Facturas a emitir en el sistema comercial de la empresa");
    // Never typed by the user: the first AFTERINSERT trigger copies the new row's _id into it.
    facturas.hasField("presupuesto", ORM.Type.INTEGER,    GENedit.Input.DISABLE);
    facturas.hasField("fecha",       ORM.Type.DATE,       GENedit.Input.DISABLE);
    // The estado trigger treats a blank or empty enviado as not yet sent. emitida plays the same
    // role for invoices.
    facturas.hasField("enviado",      ORM.Type.DATE,      GENedit.Input.DISABLE, "");
      facturas.setField("enviado", "hidenoread", true);      
      facturas.setField("enviado", "help", "fecha en que se envió el presupuesto al cliente");      
    facturas.hasField("emitida",      ORM.Type.DATE,      GENedit.Input.DISABLE, "");
      facturas.setField("emitida", "hidenoread", true);      
      facturas.setField("emitida", "help", "Fecha en que se envió la factura para emitir en la central");      
    facturas.hasField("idCliente",   ORM.Type.INTEGER,    GENedit.Input.ID);
 	  facturas.setField("idCliente",    "reference", "clientes");
 	  facturas.setField("idCliente",    "reftitle", "Seleccione un cliente");
 	  facturas.setField("idCliente",    "title", "Cliente");
   	  // Lists the calculated client columns next to the document's own columns of the same
   	  // meaning: cnombre with nombre, cnroiva with nroiva, cmail with mail.
   	  facturas.setField("idCliente",    "copy", "cnombre, nombre, cnroiva, nroiva, cmail, mail");
    facturas.hasField("cnombre",   ORM.Type.STRING, GENedit.Input.HIDE);
  	  facturas.setField("cnombre",   "calc", "clientes.nombre"); 
    facturas.hasField("cnroiva",   ORM.Type.STRING, GENedit.Input.HIDE);
  	  facturas.setField("cnroiva",   "calc", "clientes.nroiva"); 
    // cmail is the client's stored mail. The presupuestosenviar views accept a budget whose own
    // mail or client mail is non-empty.
    facturas.hasField("cmail",   ORM.Type.STRING, GENedit.Input.HIDE);
  	  facturas.setField("cmail",   "calc", "clientes.mail"); 
    facturas.hasField("nombre",    ORM.Type.STRING,     GENedit.Input.NAME);
      facturas.setField("nombre", "title", "Cliente");
    facturas.hasField("nroiva",    ORM.Type.STRING,     GENedit.Input.TEXT);
      facturas.setField("nroiva", "title", "CUIT");
    facturas.hasField("mail",      ORM.Type.STRING,     GENedit.Input.EMAIL);
    facturas.hasField("csaldo",        ORM.Type.INTEGER, GENedit.Input.DISABLE);
  	  facturas.setField("csaldo",   "calc", "clientes.saldo");
      facturas.setField("csaldo", "title", "Saldo");
    // The client's price list number. items reads it as facturas.clista to pick precio1..precio6
    // and the matching ofelis flag.
    facturas.hasField("clista",        ORM.Type.INTEGER, GENedit.Input.DISABLE);
  	  facturas.setField("clista",   "extra", "clientes.lista");
      facturas.setField("clista", "title", "Lista");
      facturas.setField("clista", "line",  true);
    facturas.hasField("nota1",     ORM.Type.STRING,  GENedit.Input.TEXT);
      facturas.setField("nota1", "title", "Notas");
    facturas.hasField("nota2",     ORM.Type.STRING,  GENedit.Input.TEXT);
      facturas.setField("nota2", "title", "");
    facturas.hasField("nota3",     ORM.Type.STRING,  GENedit.Input.HIDE);
      facturas.setField("nota3", "title", "");
      facturas.setField("nota3", "line",  true);
    // The five totals fields are DISABLE, and the items triggers are the only statements here that
    // write them: COUNT for items and sums of the line values for the rest.
    facturas.hasField("items",    ORM.Type.INTEGER, GENedit.Input.DISABLE);
    facturas.hasField("subtotal",   ORM.Type.DECIMAL, GENedit.Input.DISABLE);
    facturas.hasField("totaliva",    ORM.Type.DECIMAL, GENedit.Input.DISABLE);
      facturas.setField("totaliva",  "title", "Iva");
    facturas.hasField("totalimp",    ORM.Type.DECIMAL, GENedit.Input.DISABLE);
      facturas.setField("totalimp",  "title", "Imp.interno");
    facturas.hasField("total",     ORM.Type.DECIMAL, GENedit.Input.DISABLE);
    facturas.hasField("factura",   ORM.Type.BOOLEAN, GENedit.Input.DISABLECHECK, true);
    // The initial '---' never stays: the AFTERINSERT trigger at the end of this table replaces it
    // with PRE, ENV, FAC or EMI.
    facturas.hasField("estado",   ORM.Type.STRING, GENedit.Input.HIDE, "---");
    	facturas.setField("estado",    "help", "(PRE) presupuesto (ENV) enviado (FAC) factura (EMI) emitida");
    facturas.hasField("error",   ORM.Type.STRING, GENedit.Input.HIDE);
    // The pendientes and emitidas views split invoices by estado. porCliente and todas take every
    // invoice, and porCliente is narrowed to one client by its hasRange.
    facturas.hasView("pendientes", "Facturas", "Pendientes", "facturas.estado = 'FAC'", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    facturas.hasView("emitidas",   "Facturas", "Emitidas",   "facturas.estado = 'EMI'", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    facturas.hasView("porCliente", "Facturas", "Por cliente", "facturas.factura > 0"  , "facturas.fecha ASC, facturas._id", "",        facturasLine);
    facturas.hasRange("porCliente", "facturas.idCliente",      "Seleccione un cliente", "clientes", "nombre");
    facturas.hasView("todas",      "Facturas", "Todas",       "facturas.factura > 0"  , "facturas.fecha ASC, facturas._id", "",        facturasLine);
    facturas.hasMany("Items",      "items", "idFactura",     "cnombre");
    facturas.hasConstraint(ORM.Type.INDEX, "fecha");
    facturas.hasConstraint(ORM.Type.CHECK, "idCliente > 0", "Debe indicar un cliente");
    facturas.hasConstraint(ORM.Type.CHECK, "mail <= ' ' OR mail LIKE '%_@__%.__%'", "El mail es incorrecto");
    // This expression is false only for a budget (factura = 0) whose estado is ENV. The next one
    // is false only for an invoice whose estado is EMI. Each is paired with the matching message.
    facturas.hasConstraint(ORM.Type.UPDATE, "factura > 0 OR estado <> 'ENV'", "Presupuesto ya ha sido enviado");
    facturas.hasConstraint(ORM.Type.UPDATE, "factura = 0 OR estado <> 'EMI'", "Factura ya ha sido emitida");
    // A new row with _id 57 gets presupuesto 57, so the document number follows the row id.
    facturas.hasTrigger(ORM.Type.AFTERINSERT, "UPDATE facturas SET presupuesto = _id WHERE _id = NEW._id");
    // Worked through: factura 0 with an empty enviado gives PRE, and factura 0 with a sent date
    // gives ENV. factura 1 with an empty emitida gives FAC, and factura 1 with emitida set gives
    // EMI.
    facturas.hasTrigger(ORM.Type.AFTERINSERT, "UPDATE facturas SET estado = CASE WHEN factura = 0 THEN (CASE WHEN enviado > ' ' THEN 'ENV' ELSE 'PRE' END) ELSE (CASE WHEN emitida > ' ' THEN 'EMI' ELSE 'FAC' END) END WHERE _id = NEW._id");
    // Repeats the same CASE after each update, so setting enviado or emitida, or changing factura,
    // moves estado to match.
    facturas.hasTrigger(ORM.Type.AFTERUPDATE, "UPDATE facturas SET estado = CASE WHEN factura = 0 THEN (CASE WHEN enviado > ' ' THEN 'ENV' ELSE 'PRE' END) ELSE (CASE WHEN emitida > ' ' THEN 'EMI' ELSE 'FAC' END) END WHERE _id = NEW._id");
    
    /**
     * Presupuesto
     *
     */
    final ORMtable presupuestos = database.hasClone("presupuestos", "Presupuestos", "facturas");
    presupuestos.putData("help", "Presupuestos que se envíanr a clientes y que pueden luego facturarse");
    // Budgets created through this clone start with factura 0. The estado trigger then sets PRE,
    // or ENV when enviado is already filled.
    presupuestos.setField("factura", "default", "0");
    presupuestos.hasView("pendientes", "Presupuestos", "Pendientes", "facturas.estado  = 'PRE'", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    presupuestos.hasView("enviados",   "Presupuestos", "Enviados",   "facturas.estado  = 'ENV'", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    presupuestos.hasView("porCliente", "Presupuestos", "Por cliente", "facturas.factura = 0"  , "facturas.fecha ASC, facturas._id", "",        facturasLine);
    presupuestos.hasRange("porCliente", "facturas.idCliente",      "Seleccione un cliente", "clientes", "nombre");
    presupuestos.hasView("todos",      "Presupuestos", "Todos",       "facturas.factura = 0"  , "facturas.fecha ASC, facturas._id", "",      facturasLine);
    
    /**
     * Utilidades para envío de presupuestos
     *
     */
    final ORMtable presupuestosenviar  = database.hasClone("presupuestosenviar", "Presupuestos por enviar", "facturas");
    // Lists only budgets still in PRE that have a positive total and a mail on either the document
    // or the client. The porcliente view below adds a client range to the same filter.
    presupuestosenviar.hasView("porfecha",  "Enviar presupuestos", "Por fecha", "facturas.total > 0 AND facturas.estado = 'PRE' AND (facturas.mail > '' OR cmail > '')", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    presupuestosenviar.hasView("porcliente",  "Enviar presupuestos", "Por cliente", "facturas.total > 0 AND facturas.estado = 'PRE' AND (facturas.mail > '' OR cmail > '')", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    presupuestosenviar.hasRange("porcliente", "facturas.idCliente", "Seleccione un cliente", "clientes", "nombre");

    final ORMtable presupuestosreenviar  = database.hasClone("presupuestosreenviar", "Presupuestos enviados", "facturas");
    // No total or mail filter here: every budget already in ENV is listed.
    presupuestosreenviar.hasView("porfecha",  "Reenviar presupuestos", "Por fecha", "facturas.estado = 'ENV'", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    presupuestosreenviar.hasView("porcliente",  "Reenviar presupuestos", "Por cliente", "facturas.estado = 'ENV'", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    presupuestosreenviar.hasRange("porcliente", "facturas.idCliente", "Seleccione un cliente", "clientes", "nombre");

    final ORMtable presupuestosfacturar  = database.hasClone("presupuestosfacturar", "Presupuestos por facturar", "facturas");
    // Budgets become invoice candidates once sent (ENV) and with a positive total.
    presupuestosfacturar.hasView("porfecha",  "Facturar presupuestos", "Por fecha", "facturas.total > 0 AND facturas.estado = 'ENV'", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    presupuestosfacturar.hasView("porcliente",  "Facturar presupuestos", "Por cliente", "facturas.total > 0 AND facturas.estado = 'ENV'", "facturas.fecha ASC, facturas._id", "",        facturasLine);
    presupuestosfacturar.hasRange("porcliente", "facturas.idCliente", "Seleccione un cliente", "clientes", "nombre");

    final ORMtable presupuestoseliminar  = database.hasClone("presupuestoseliminar", "Eliminar presupuestos", "facturas");
    // Only sent budgets (ENV) are listed for removal.
    presupuestoseliminar.hasView("porfecha",  "Eliminar presupuestos", "Por fecha", "facturas.estado = 'ENV'", "facturas.fecha ASC, facturas._id", "",        facturasLine);

    /** 
     * Tablas para el manejo de facturas por emitir
     * 
     */
    final ORMtable facturasemitir  = database.hasClone("facturasemitir", "Facturas por emitir", "facturas");
    // Invoices not yet emitted (FAC) with a positive total.
    facturasemitir.hasView("porfecha",  "Emitir facturas", "Por fecha", "facturas.total > 0 AND facturas.estado = 'FAC'", "facturas.fecha ASC, facturas._id", "",  facturasLine);
    facturasemitir.hasView("porcliente",  "Emitir facturas", "Por cliente", "facturas.total > 0 AND facturas.estado = 'FAC'", "facturas.fecha ASC, facturas._id", "",  facturasLine);
    facturasemitir.hasRange("porcliente", "facturas.idCliente", "Seleccione un cliente", "clientes", "nombre");

    // Usuario puede visualizar las facturas que no pudieron enviarse por error
    final ORMtable facturasconerror  = database.hasClone("facturasconerror", "Facturas con error al emitir", "facturas");
    // Rows still in FAC whose error is non-blank. It uses facturasLine2 so that the error text
    // appears in the row.
    facturasconerror.hasView("porfecha",  "Errores al enviar", "Por fecha", "facturas.estado = 'FAC' AND facturas.error > ' '", "facturas.fecha ASC, facturas._id", "",  facturasLine2);
       
    // Vista para eliminar facturas
    final ORMtable facturaseliminar  = database.hasClone("facturaseliminar", "Eliminar facturas", "facturas");
    // Only emitted invoices (EMI) are listed for removal.
    facturaseliminar.hasView("porfecha",  "Eliminar facturas", "Por fecha", "facturas.estado = 'EMI'", "facturas.fecha ASC, facturas._id", "",  facturasLine);
    
	/**
	 * Linea para artículos de presupuestos o facturas
	 * 
	 */
	 Integer itemsLine = new GENline("a", "b", 10, "c") {
		// Draws one invoice line. The ID_ITEM + 11 view shows descripcion and + 12 shows '$' plus
		// totitem. + 21 shows the calculation, for example '(3 x $100 - 10%) + IVA 21%', in a
		// small popup-menu text style.
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String titulo = cursor.getString(cursor.getColumnIndex("descripcion"));
			final TextView t1 = (TextView) view.findViewById(GENpage.ID_ITEM + 11);
			t1.setText(titulo);
			// Total del item
			String totitem = cursor.getString(cursor.getColumnIndex("totitem"));
			final TextView t2 = (TextView) view.findViewById(GENpage.ID_ITEM + 12);
			t2.setText("$" + totitem);
			// Detalle del cálculo
			String cantidad = cursor.getString(cursor.getColumnIndex("cantidad"));
			String precio = cursor.getString(cursor.getColumnIndex("precio"));
			String descuento = cursor.getString(cursor.getColumnIndex("descuento"));
			String iva = cursor.getString(cursor.getColumnIndex("aiva"));
			final TextView t3 = (TextView) view.findViewById(GENpage.ID_ITEM + 21);
			t3.setText("(" + cantidad + " x $" + precio + " - " + descuento + "%) + IVA " + iva + "%");
			t3.setTextAppearance(context, android.R.style.TextAppearance_Widget_PopupMenu_Small);
		}
	}.getId();		
   
  /**
   * Artículos de presupuestos o facturas
   * 
	 */
    final ORMtable items  = database.hasTable("items", "Items", 2);
    items.putData("help", "Detalle de artículos y precios en presupuestos o facturas");
    // The line's owner. Its reference to facturas is declared with a cascade delete rule, and
    // every trigger below keys on this column.
    items.hasField("idFactura",    ORM.Type.INTEGER,     GENedit.Input.HIDE);
   	  items.setField("idFactura",      "reference", "facturas");
   	  items.setField("idFactura",      "delete",    "cascade");
    items.hasField("idArticulo",    ORM.Type.INTEGER,     GENedit.Input.ID);
   	  items.setField("idArticulo",     "reference", "articulos");
   	  items.setField("idArticulo",     "reftitle",  "Seleccione un artículo");
 	  items.setField("idArticulo",     "title", "Artículo");
    items.hasField("adescripcion",     ORM.Type.STRING,  GENedit.Input.DISABLE);
  	  items.setField("adescripcion",   "calc",  "COALESCE(articulos.descripcion, '')");
      items.setField("adescripcion",   "title", "Artículo");
    items.hasField("astock",          ORM.Type.INTEGER,  GENedit.Input.DISABLE);
  	  items.setField("astock",   "calc",    "articulos.stock");
      items.setField("astock",     "title", "Stock");
    // Picks the article price for the client's list: clista 3 gives articulos.precio3. A clista
    // outside 1..6 or a NULL clista gives 0.
    items.hasField("prelista",    ORM.Type.DECIMAL, GENedit.Input.HIDE);
  	  items.setField("prelista", "extra",
  		  			 "CASE " +
	    			 "WHEN facturas.clista=1 THEN articulos.precio1 " +
	                 "WHEN facturas.clista=2 THEN articulos.precio2 " +
	                 "WHEN facturas.clista=3 THEN articulos.precio3 " +
	                 "WHEN facturas.clista=4 THEN articulos.precio4 " +
	                 "WHEN facturas.clista=5 THEN articulos.precio5 " +
	                 "WHEN facturas.clista=6 THEN articulos.precio6 " +
	                 "ELSE 0 " +
	                 "END");
    // The client's group-wide discount: a descuentos row for this client whose idRubro2 is the
    // article's group and whose article is empty or 0. COALESCE turns no match into 0.
    items.hasField("dtoesprub", ORM.Type.DECIMAL, GENedit.Input.HIDE);
      items.setField("dtoesprub",  "extra",
      			 "COALESCE(" +
    			 "(SELECT descuentos.descuento " +
    			 "FROM descuentos " +
    			 "WHERE descuentos.idRubro2 = articulos.idRubro AND IFNULL(descuentos.idArticulo,0) = 0 AND descuentos.idCliente = facturas.idCliente), " +
    			 "0)" );
    // The client's discount for this exact article, and on the next field the special price from
    // the same kind of row. Each is 0 when the client has no such row.
    items.hasField("dtoespart", ORM.Type.DECIMAL, GENedit.Input.HIDE);
  	  items.setField("dtoespart", "extra",
  		  		 "COALESCE(" +
    			 "(SELECT descuentos.descuento " +
    			 "FROM descuentos " +
    			 "WHERE IFNULL(descuentos.idRubro2,0) = 0 AND descuentos.idArticulo = items.idArticulo AND descuentos.idCliente = facturas.idCliente), " +
    			 "0)" );
    items.hasField("preespart",    ORM.Type.DECIMAL, GENedit.Input.HIDE);
  	  items.setField("preespart", "extra",
  		  		 "COALESCE(" +
    			 "(SELECT descuentos.precio " +
    			 "FROM descuentos " +
    			 "WHERE IFNULL(descuentos.idRubro2,0) = 0 AND descuentos.idArticulo = items.idArticulo AND descuentos.idCliente = facturas.idCliente), " +
    			 "0)" );
    // Articles with no offer quantity give 0, so any non-negative cantidad meets the offer
    // threshold whenever the list's ofelis flag is 1.
    items.hasField("canofeart",    ORM.Type.INTEGER, GENedit.Input.HIDE);
  	  items.setField("canofeart", "extra", "COALESCE(articulos.canofe, 0)");
    // Returns the article's dtoofe only when the ofelis flag for the invoice's price list equals
    // 1. For clista 2 and ofelis2 = 1 with dtoofe 5 it gives 5, and otherwise 0.
    items.hasField("dtoofeart", ORM.Type.DECIMAL, GENedit.Input.HIDE);
      items.setField("dtoofeart",  "extra",
      			 "CASE " +
    			 "WHEN (facturas.clista=1 AND articulos.ofelis1=1) " +
                 "OR (facturas.clista=2 AND articulos.ofelis2=1) " +
                 "OR (facturas.clista=3 AND articulos.ofelis3=1) " +
                 "OR (facturas.clista=4 AND articulos.ofelis4=1) " +
                 "OR (facturas.clista=5 AND articulos.ofelis5=1) " +
                 "OR (facturas.clista=6 AND articulos.ofelis6=1) " +
                 "THEN COALESCE(articulos.dtoofe,0) " +
                 "ELSE 0 " +
                 "END");
    // A manual line with a non-blank desmanual shows that text. Every other line shows the article
    // description. The porLinea view sorts on this value.
    items.hasField("descripcion",     ORM.Type.STRING, GENedit.Input.HIDE);
  	  items.setField("descripcion",  "extra", "CASE WHEN (manual > 0 AND desmanual > ' ') THEN desmanual ELSE adescripcion END");
    // Stored with three decimals and a default of 1. It feeds subitem and impitem and the
    // offer-quantity test in descuento.
    items.hasField("cantidad",      ORM.Type.DECIMAL, GENedit.Input.DECIMALSIGNSPIN, 1);
      items.setField("cantidad", "decimal", 3L);
  	  items.setField("cantidad", "recalc", true);
    items.hasField("aimpuesto", ORM.Type.DECIMAL, GENedit.Input.DISABLE);
      items.setField("aimpuesto", "extra", "articulos.impuesto");
      items.setField("aimpuesto", "title", "Imp.interno");
    // Switches a line between computed and typed values. When on, the computed precio and
    // descuento are hidden. When off, the manual description, price and discount fields are
    // hidden.
    items.hasField("manual",       ORM.Type.BOOLEAN, GENedit.Input.CHECK);
      items.setField("manual", "onhide", "precio, descuento");
      items.setField("manual", "offhide", "desmanual, premanual, dtomanual");
      items.setField("manual", "help", "La descripción, el precio y el descuento se cargan manualmente");
    items.hasField("desmanual", ORM.Type.STRING,  GENedit.Input.NAME);
      items.setField("desmanual",   "title", "Descripción");
    items.hasField("premanual",   ORM.Type.DECIMAL,  GENedit.Input.DECIMAL);
      items.setField("premanual",  "decimal", 3L);
      items.setField("premanual",  "recalc", true);
      items.setField("premanual",   "title", "Precio");
    items.hasField("dtomanual",   ORM.Type.DECIMAL, GENedit.Input.DECIMALSIGN);
      items.setField("dtomanual",   "recalc", true);
      items.setField("dtomanual",   "title", "%Descuento");
      items.setField("dtomanual",   "line",  true);
    // Priority: a manual line uses premanual. Otherwise a positive special article price wins over
    // the list price. With preespart 80 and prelista 100 the line uses 80, and with preespart 0 it
    // uses 100.
    items.hasField("precio",  ORM.Type.DECIMAL, GENedit.Input.DISABLE);
      items.setField("precio", "decimal", 3L);
  	  items.setField("precio", "extra",
  		  			 "CASE " +
    			     "WHEN manual = 1 THEN premanual " +
                     "ELSE (CASE WHEN preespart > 0 THEN preespart ELSE prelista END) " +
                     "END");
      // Priority: manual dtomanual first, then the client's article discount, then the group
      // discount, then the offer. For example, with no special discounts, cantidad 12, canofeart
      // 10 and dtoofeart 5, the line gets 5. With cantidad 8 it gets 0.
      items.hasField("descuento",      ORM.Type.DECIMAL, GENedit.Input.DISABLE);
  	  items.setField("descuento", "extra",
  			 "CASE " +
    		 "WHEN manual = 1 THEN dtomanual " +
             "ELSE " +
             "(CASE " +
             "WHEN dtoespart != 0 THEN dtoespart " +
             "ELSE (CASE " +
             "WHEN dtoesprub != 0 THEN dtoesprub " +
             "ELSE (CASE WHEN cantidad >= canofeart THEN dtoofeart ELSE 0 END) " +
    	     "END) " +
    	     "END) " +
    	     "END" );
    items.setField("descuento", "title", "%Descuento");
    items.setField("descuento", "line",  true);
    // cantidad 3, precio 100 and descuento 10 give 3 * 100 * 0.9 = 270. The 1.0 and 100.0 literals
    // keep the SQL division fractional.
    items.hasField("subitem",  ORM.Type.DECIMAL, GENedit.Input.DISABLE);
  	  items.setField("subitem", "extra",    "cantidad * precio * (1.0 - descuento / 100.0)");
      items.setField("subitem", "title", "Subtotal");
    items.hasField("aiva",         ORM.Type.STRING,  GENedit.Input.DISABLE);
  	  items.setField("aiva",      "extra",    "COALESCE(articulos.iva, 0)");
      items.setField("aiva",    "title", "%Iva");
    // Continuing the example, subitem 270 at 21% gives ivaitem 56.7.
    items.hasField("ivaitem",    ORM.Type.DECIMAL, GENedit.Input.DISABLE);
  	  items.setField("ivaitem",      "extra",  "subitem * articulos.iva / 100.0"); 
      items.setField("ivaitem", "title", "Iva");
    items.hasField("impitem",      ORM.Type.DECIMAL, GENedit.Input.DISABLE);
  	  // aimpuesto 2 with cantidad 3 gives impitem 6.
  	  items.setField("impitem",     "extra",  "cantidad * aimpuesto"); 
      items.setField("impitem", "title", "Imp.interno");
    // Sum of the three parts: 270 + 56.7 + 6 = 332.7. This is the value shown in the list and
    // summed into facturas.total.
    items.hasField("totitem",    ORM.Type.DECIMAL, GENedit.Input.DISABLE);
  	  items.setField("totitem",      "extra",  "subitem + ivaitem + impitem");
      items.setField("totitem", "title", "Total");
    // Orders lines by their resolved descripcion and draws them with the itemsLine binder.
    items.hasView("porLinea",  "Items", "Por linea", "", "items.descripcion", "", itemsLine);
    // Even a manual line needs an article reference, which also supplies its IVA rate and internal
    // tax.
    items.hasConstraint(ORM.Type.CHECK, "idArticulo > 0", "Debe indicar un artículo");
    // The five insert triggers recount lines and resum subitem, ivaitem, impitem and totitem for
    // the invoice the new line belongs to, so facturas always reflects its current lines.
    items.hasTrigger(ORM.Type.AFTERINSERT, "UPDATE facturas SET items    = (SELECT COUNT(_id)         FROM items WHERE items.idFactura = NEW.idFactura) WHERE _id == NEW.idFactura");
    items.hasTrigger(ORM.Type.AFTERINSERT, "UPDATE facturas SET subtotal = (SELECT SUM(items.subitem) FROM items WHERE items.idFactura = NEW.idFactura) WHERE _id == NEW.idFactura");
    items.hasTrigger(ORM.Type.AFTERINSERT, "UPDATE facturas SET totaliva = (SELECT SUM(items.ivaitem) FROM items WHERE items.idFactura = NEW.idFactura) WHERE _id == NEW.idFactura");
    items.hasTrigger(ORM.Type.AFTERINSERT, "UPDATE facturas SET totalimp = (SELECT SUM(items.impitem) FROM items WHERE items.idFactura = NEW.idFactura) WHERE _id == NEW.idFactura");
    items.hasTrigger(ORM.Type.AFTERINSERT, "UPDATE facturas SET total    = (SELECT SUM(items.totitem) FROM items WHERE items.idFactura = NEW.idFactura) WHERE _id == NEW.idFactura");
    // The update triggers recompute the invoice the line belonged to before the change, using
    // OLD.idFactura.
    items.hasTrigger(ORM.Type.AFTERUPDATE, "UPDATE facturas SET items    = (SELECT COUNT(_id)         FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
    items.hasTrigger(ORM.Type.AFTERUPDATE, "UPDATE facturas SET subtotal = (SELECT SUM(items.subitem) FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
    items.hasTrigger(ORM.Type.AFTERUPDATE, "UPDATE facturas SET totaliva = (SELECT SUM(items.ivaitem) FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
    items.hasTrigger(ORM.Type.AFTERUPDATE, "UPDATE facturas SET totalimp = (SELECT SUM(items.impitem) FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
    items.hasTrigger(ORM.Type.AFTERUPDATE, "UPDATE facturas SET total    = (SELECT SUM(items.totitem) FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
    // After a delete the invoice may have no lines left. COUNT then gives 0, and TOTAL gives 0.0
    // where SUM would give NULL, so an emptied budget ends with total 0 and drops out of the total
    // > 0 views.
    items.hasTrigger(ORM.Type.AFTERDELETE, "UPDATE facturas SET items    = (SELECT COUNT(_id)         FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
    items.hasTrigger(ORM.Type.AFTERDELETE, "UPDATE facturas SET subtotal = (SELECT TOTAL(items.subitem) FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
    items.hasTrigger(ORM.Type.AFTERDELETE, "UPDATE facturas SET totaliva = (SELECT TOTAL(items.ivaitem) FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
    items.hasTrigger(ORM.Type.AFTERDELETE, "UPDATE facturas SET totalimp = (SELECT TOTAL(items.impitem) FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
    items.hasTrigger(ORM.Type.AFTERDELETE, "UPDATE facturas SET total    = (SELECT TOTAL(items.totitem) FROM items WHERE items.idFactura = OLD.idFactura) WHERE _id == OLD.idFactura");
   
    // Comes after every declaration so the schema is complete when the database is opened.
    database.open(true, false);
    
    // Seeds default rows once the tables exist.
    initTables();
    
  }

  /**
   * inicializa tablas con valores por default
   *
   */
  public static void initTables() {
	// tabla parametros
	final ORMtable parametros = ORMdatabase.getFirstDatabase().getTable("parametros");  
	if (parametros.getTotalTableRecords() == 0) {
		final ORMrecord row = parametros.newRecord();
		  // A fixed _id of 1 makes this the single parameters row.
		  row.set("_id",   1L);
		  row.set("dolar", 1.0);
		row.insertRecord();
	}
  }
  
  /**
   * Cierre de la base de datos
   *
   */
  public static void close() {
    // database is assigned only in open, so close must follow a call to open.
    database.close();
  }

}
