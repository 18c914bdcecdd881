package tordetia.pedidos;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import tordetia.libs.FILftp;
import tordetia.libs.FILphone;
import tordetia.libs.GEN;
import tordetia.libs.ORMdatabase;
import tordetia.libs.ORMlist;
import tordetia.libs.ORMrecord;
import tordetia.libs.ORMtable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Runs one batch process off the UI thread. Parameter 0 is the process code and parameter 1 the
 * FtpProgress that receives the count, the steps and the final result. Every process works on the
 * ids that GEN holds, from getId(0) to getId(sizeIds()-1).
 */
@SuppressLint("DefaultLocale")
public final class ProcesarFacturas extends AsyncTask<Object,Object,Boolean> {

	// Aqui se definen los procesos disponibles, que se reciben en orden
	// como primer parametro de la invocacion

	public static final int ENVIAR_PRESUPUESTOS			= 1;
	public static final int SMS_PRESUPUESTOS			= 2;
	public static final int FACTURAR_PRESUPUESTOS		= 3;
	public static final int ELIMINAR_PRESUPUESTOS		= 4;
	public static final int EMITIR_FACTURAS				= 5;
	public static final int ELIMINAR_FACTURAS			= 6;
	
	/**
	orden y progress se reciben como parametros de la invocacion.
	error guarda el ultimo error producido por el proceso.
	*/
	Integer	orden;
	String error;
	FILftp.FtpProgress progress; 
	
	@Override
	protected void onPreExecute() {
		// Clears the error so onPostExecute reports only what this run produced.
		error = null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// error holds only the last failure. Per-invoice failures are also kept in each record's
		// "error" field, so earlier ones are not lost.
		if(error!=null){
			progress.end(true,error);
		} else {
			progress.end(false,null);
		}
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// Recupero los parametros de invocacion
		orden= (Integer) params[0];
		progress= (FILftp.FtpProgress) params[1];
		
		// SMS_PRESUPUESTOS shares enviarPresupuestos, which checks orden again to choose between
		// mail and SMS. Any other code does nothing and ends as a success.
		switch(orden){
		case ENVIAR_PRESUPUESTOS:
			enviarPresupuestos();
			break;
		case ELIMINAR_PRESUPUESTOS:
			eliminarPresupuestos();
			break;
		case FACTURAR_PRESUPUESTOS:
			facturarPresupuestos();
			break;
		case SMS_PRESUPUESTOS:
			enviarPresupuestos();
			break;
		case EMITIR_FACTURAS:
			emitirFacturas();
			break;
		case ELIMINAR_FACTURAS:
			eliminarFacturas();
			break;
		}
		// The outcome travels only in error, and onPostExecute never reads the Boolean result.
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values){
		// values[0] is the 0-based index of the current id and values[1] the label. Every
		// publishProgress call passes that pair in that order.
		progress.advance((Integer)values[0],(String)values[1]);
	}
	
	@Override
	protected void onCancelled(){
		
	}
	
	private void enviarPresupuestos() {
	ORMtable tabfacturas=ORMdatabase.getFirstDatabase().getTable("facturas");
	ORMtable tabitems=ORMdatabase.getFirstDatabase().getTable("items");
	ORMtable tabclientes=ORMdatabase.getFirstDatabase().getTable("clientes");
	
	// Contadores de registros para los indicadores
	int keys=GEN.sizeIds();
	progress.total(keys,null);

	// Recorre todas las claves primarias del array de ids
	for(int ik=0;ik<keys;ik++){
		Long id=GEN.getId(ik);
		publishProgress(ik,"Presupuesto  "+ id);
		
		ORMrecord record=tabfacturas.readRecord(id);
		String nota1=record.getAsString("nota1");
		String nota2=record.getAsString("nota2");
		String nota3=record.getAsString("nota3");
		StringBuilder texto=new StringBuilder(); 
		texto.append("Señor/es\n");
		texto.append(record.getAsString("cnombre").trim().toUpperCase()+"\n");
		texto.append("Le detallamos a continuación el presupuesto pedido en su oportunidad.\n");
		texto.append("Quedamos a su disposición por cualquier consulta.\n");
		texto.append("Saludos.\n");
		texto.append(GEN.preferGetString("firma","ADMINISTRACION")+"\n");
		texto.append("Cel."+GEN.dataDeviceId()+"\n\n");
		texto.append("==========================\n");
		texto.append("PRESUPUESTO  "+id+"\n");
		// compareTo(" ") > 0 skips empty notes, a single space and strings whose first character
		// sorts below a space. The same test is used elsewhere to mean "has a value".
		if(nota1.compareTo(" ")>0) texto.append(nota1+"\n");
		if(nota2.compareTo(" ")>0) texto.append(nota2+"\n");
		if(nota3.compareTo(" ")>0) texto.append(nota3+"\n");
		texto.append("==========================\n");
		texto.append("Subtotal: "+GEN.decimal("$###,###,##0.00", record.getAsString("subtotal"))+"\n");
		texto.append("Iva: "+GEN.decimal("$###,###,##0.00", record.getAsString("totaliva"))+"\n");
		texto.append("ImpInt: "+GEN.decimal("$###,###,##0.00", record.getAsString("totalimp"))+"\n");
		texto.append("--------------------------\n");
		texto.append("TOTAL: "+GEN.decimal("$###,###,##0.00", record.getAsString("total"))+"\n");
		texto.append("--------------------------\n\n");
		
		
		// Crea una ORMlist con todas las filas que tiene la tabla items para esta factura
		ORMlist listitems=tabitems.findRecords("idFactura = "+id);
		// Recorre las lineas
		while (true){
			ORMrecord itemrecord=listitems.nextRecord();
			if(itemrecord==null) break;
			String cantidad=itemrecord.getAsString("cantidad");
			String precio=GEN.decimal("$###,###,##0.000", itemrecord.getAsString("precio"));
			String descuento=GEN.decimal("###,###,##0.00", itemrecord.getAsString("descuento"));
			String aiva=GEN.decimal("###,###,##0.00", itemrecord.getAsString("aiva"));
			String aimpm=GEN.decimal("$###,###,##0.00", itemrecord.getAsString("aimpuesto"));
			texto.append(cantidad+" x "+itemrecord.getAsString("descripcion")+" "+GEN.decimal("$###,###,##0.00",itemrecord.getAsString("totitem"))+"\n");
			texto.append("Precio: "+precio+", Dto: "+descuento+"%, ImpInt: "+aimpm+", Iva: "+aiva+"%\n\n");
		}
		if(orden==ENVIAR_PRESUPUESTOS){
			GEN.callMail(GEN.getActivity(), record.getAsString("mail"), null, "Presupuesto  "+ id, texto.toString(),null);
		} else {
			Long idCliente=record.getAsLong("idCliente");
			ORMrecord clirecord=tabclientes.readRecord(idCliente);
			String telefono=clirecord.getAsString("telefono1");
			// Without a phone number no SMS is sent, but the quote is still stamped as sent below.
			if(telefono!=null) GEN.callSMS(GEN.getActivity(), telefono, texto.toString());
		}
		
		String enviado=record.getAsString("enviado");
		// Only the first send is stamped, so a resend keeps the original date.
		if(enviado.compareTo(" ")<=0){
			record.set("enviado",GEN.dateForm());
			record.save();
		}
	}
}

private void facturarPresupuestos() {
	ORMtable tabfacturas=ORMdatabase.getFirstDatabase().getTable("facturas");
	
	// Contadores de registros para los indicadores
	int keys=GEN.sizeIds();
	progress.total(keys,null);

	// Recorre todas las claves primarias del array de ids
	for(int ik=0;ik<keys;ik++){
		Long id=GEN.getId(ik);
		publishProgress(ik,"Presupuesto "+ id);
		ORMrecord record=tabfacturas.readRecord(id);
		// Flags the quote as an invoice in place. The record is kept.
		record.set("factura",true);
		record.save();
	}
}

private void eliminarPresupuestos() {
	ORMtable tabfacturas=ORMdatabase.getFirstDatabase().getTable("facturas");
	
	// Contadores de registros para los indicadores
	int keys=GEN.sizeIds();
	progress.total(keys,null);

	// Recorre todas las claves primarias del array de ids
	for(int ik=0;ik<keys;ik++){
		Long id=GEN.getId(ik);
		publishProgress(ik,"Presupuesto "+ id);
		ORMrecord record=tabfacturas.readRecord(id);
		record.deleteRecord();
	}
}

private void emitirFacturas() {
	ORMdatabase importBase=ORMdatabase.getFirstDatabase();
	ORMtable tabFacturas=importBase.getTable("facturas");
	ORMtable tabClientes=importBase.getTable("clientes");
	ORMtable tabItems=importBase.getTable("items");
	ORMtable tabArticulos=importBase.getTable("articulos");
	ORMtable tabParametros=importBase.getTable("parametros");
	ORMtable tabVendedores=importBase.getTable("vendedores");
	ORMtable tabCategorias=importBase.getTable("categorias");
    
	// Conecta con el FTP
    if(!FILftp.connect("ftp.servidor.example")) {error="No hay conexion a internet"; return;};
    if(!FILftp.login("usuario@servidor.example", "FTP_PASSWORD")) {error="Mal indicado usuario o clave del servidor FTP"; return;}
    // Entra en el directorio donde se reciben las facturas
    if(!FILftp.changeDir("envio39")) {
    	FILftp.disconnect();
    	error="Debe actualizar la versión del programa";
    	return;
    }
    // Entra en el directorio que constituye la empresa
    if(!FILftp.changeDir(GEN.preferGetString("empresa"))) {
    	FILftp.disconnect();
    	error="La empresa "+GEN.preferGetString("empresa")+" no está activa en el servidor FTP";
    	return;
    }
    // Busca si existe la licencia del dispositivo por via del archivo del mismo numero del device en el directorio
    Boolean odd=FILftp.existsFile(GEN.dataDeviceId());
    if(!odd) {
    	FILftp.disconnect();
    	error="El dispositivo con que está operando ("+GEN.dataDeviceId()+") no está autorizado para enviar facturas.";
    	return;
    }
    
    // Averiguo el vendedor indicado en parametros
	ORMrecord rgParametros=tabParametros.readRecord(1L);
	Long idVendedor=rgParametros.getAsLong("idVendedor");
	// Si no tiene vendedor no podemos seguir
	if(idVendedor==0) {
		FILftp.disconnect();
		error="Debe indicar un vendedor en parámetros";
		return;
	}
	ORMrecord rgVendedor=tabVendedores.readRecord(idVendedor);
	if(rgVendedor==null){
		FILftp.disconnect();
		error="Vendedor indicado en parámetros no existe";
		return;
	}
	
	String codven=rgVendedor.getAsString("codven");
	if(codven.compareTo(" ")<=0){
		FILftp.disconnect();
		error="Vendedor no tiene código de sistema";
		return;
	}
	
	// Contadores de registros para los indicadores
	int keys=GEN.sizeIds();
	progress.total(keys,null);

	// Recorre todas las claves primarias del array de ids
	for(int ik=0;ik<keys;ik++) {
		Long id=GEN.getId(ik);
		publishProgress(ik,"Factura "+ id);
		
		// Recupero el registro actual de la factura apuntado por el indice
		ORMrecord rgFactura=tabFacturas.readRecord(id);
		// A missing invoice is only logged and does not set error.
		if(rgFactura==null) {
			Log.e("ProcesarFacturas/emitirFactura","Factura "+id+ " no existe");
			continue;
		}
		
		// Recupero el registro del cliente indicado en esta factura
		Long idCliente=rgFactura.getAsLong("idCliente");
		ORMrecord rgCliente=tabClientes.readRecord(idCliente);
		if(rgCliente==null) {
			error="Factura "+id+ "/Cliente "+idCliente+" no existe";
			rgFactura.set("error",error);
			rgFactura.save();
			continue;
		}
		
		String codcli=rgCliente.getAsString("codcli");
		if(codcli.compareTo(" ")<=0) {
			error="Factura "+id+ "/Cliente "+idCliente+" no tiene código de sistema";
			rgFactura.set("error",error);
			rgFactura.save();
			continue;
		}
		if(!rgCliente.getAsBoolean("activo")) {
			error="Factura "+id+ "/Cliente "+idCliente+" no esta activo";
			rgFactura.set("error",error);
			rgFactura.save();
			continue;
		}
		// Leo la categoria para recuperar el codigo de iva del sistema
		Long idCategoria=rgCliente.getAsLong("idCategoria");
		ORMrecord rgCategoria=tabCategorias.readRecord(idCategoria);
		if(rgCategoria==null) {
			error="Factura "+id+ "/Categoría "+idCategoria+" no existe";
			rgFactura.set("error",error);
			rgFactura.save();
			Log.e("ProcesarFacturas/emitirFacturas",error);
			continue;
		}
		
		// Recuperamos el codigo iva del sistema de la categoria
		String codiva=rgCategoria.getAsString("codiva");
		if(codiva.compareTo(" ")<=0) {
			error="Factura "+id+ "/Categoría "+idCategoria+" no tiene código de sistema";
			rgFactura.set("error",error);
			rgFactura.save();
			Log.e("ProcesarFacturas/emitirFacturas",error);
			continue;
		}
		
		// Formulo la cabecera con los datos del cliente
		
		Boolean descrimina=rgCategoria.getAsBoolean("descrimina");
		StringBuilder contenido=new StringBuilder();
		// Sends 1 when the "revisarfacturas" preference is on, else 0.
		contenido.append("factura/completar="+(GEN.preferGetBoolean("revisarfacturas", false)?1:0)+"\n");
		contenido.append("factura/serie="+GEN.preferGetString("serie", "0")+"\n");
		contenido.append("factura/codcta="+codcli+"\n");
		contenido.append("factura/lispre="+rgFactura.getAsLong("clista")+"\n");
		contenido.append("factura/nombre="+rgFactura.getAsString("nombre")+"\n");
		contenido.append("factura/codven="+codven+"\n");
		contenido.append("factura/mail="+rgFactura.getAsString("mail")+"\n");
		contenido.append("factura/codiva="+codiva+"\n");
		contenido.append("factura/nroiva="+rgFactura.getAsString("nroiva")+"\n");
		String emp=GEN.preferGetString("empresa","0000000");
		contenido.append("factura/observ=ANDROID "+GEN.dataDeviceId()+" ("+emp+")"+"\n");
		// The invoice's nota1 and nota2 go out as nota2 and nota3. nota4 carries the device's
		// local send time.
		contenido.append("factura/nota2="+rgFactura.getAsString("nota1")+"\n");
		contenido.append("factura/nota3="+rgFactura.getAsString("nota2")+"\n");
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String fecha=sdf.format(cal.getTime());
		contenido.append("factura/nota4="+fecha+"\n");
		String errorItem=null;
		// Recorremos las lineas
		ORMlist listaItem=tabItems.findRecords("idFactura = "+id);
		// An item failure breaks out of the loop, and the whole invoice is skipped below, so no
		// partial file is written or uploaded.
		for(int ix=0; ix<listaItem.records(); ix++) {
			ORMrecord rgItems=listaItem.getRecord(ix);
			if(rgItems==null) {
				errorItem="Factura "+id+ "/Item "+ix+" no existe";
				break;
			}
			// Averiguo el articulo de esta linea
			ORMrecord rgArticulos=tabArticulos.readRecord("articulos._id = "+rgItems.getAsLong("idArticulo"));
			if(rgArticulos==null) {
				errorItem="Factura "+id+ "/Artículo "+rgItems.getAsLong("idArticulo")+" no existe";
				break;
			}
			contenido.append("linea/codrub="+rgArticulos.getAsString("codrub")+"\n");
			contenido.append("linea/codart="+rgArticulos.getAsLong("codart")+"\n");
			contenido.append("linea/descri="+rgItems.getAsString("descripcion")+"\n");
			contenido.append("linea/manual="+rgItems.getAsLong("manual")+"\n");
			contenido.append("linea/cantid="+rgItems.getAsDouble("cantidad")+"\n");
			if(descrimina){
				contenido.append("linea/precio="+(rgItems.getAsDouble("subitem")/rgItems.getAsDouble("cantidad"))+"\n");
			} else {
				contenido.append("linea/precio="+(rgItems.getAsDouble("totitem")/rgItems.getAsDouble("cantidad"))+"\n");
			}
			
			contenido.append("linea/pordes="+rgItems.getAsDouble("descuento")+"\n");
			
			// Indicar si quiere que respete el precio de factura o que tome el precio de lista
			Boolean congelarprecios=GEN.preferGetBoolean("congelarprecios", false);
			if(congelarprecios) {
				contenido.append("linea/prefac=1\n");
			} else {
				contenido.append("linea/prefac=0\n");
			}
			// Closes the group of linea/ keys for the current line.
			contenido.append("linea/grabar"+"\n");
		}
		if(errorItem!=null) {
			error=errorItem;
			rgFactura.set("error",error);
			rgFactura.save();
			Log.e("ProcesarFacturas/emitirFacturas",error);
			continue;
		}
		// Crea el archivo txt en la memoria interna con la factura y ademas devuelve un puntero al archivo creado como objeto File
		File obFile=FILphone.getFile(GEN.activityObject,GEN.Memory.INTERNAL,"facturas", GEN.dataDeviceId()+"_"+rgFactura.getId(),"txt");
		FILphone.saveString(obFile, contenido.toString());
		if(FILftp.upload(obFile)){
			// Only a successful upload sets emitida and clears the stored error. A failed upload
			// leaves emitida unchanged.
			rgFactura.set("emitida", GEN.dateForm());
			rgFactura.set("error","");
			rgFactura.save();
		} else {
			error="Factura "+id+ " no pudo enviarse al servidor FTP";
			rgFactura.set("error",error);
			rgFactura.save();
		}
	}
	// Reached after the loop whether or not each upload worked.
	FILftp.disconnect();
}

private void eliminarFacturas() {
	ORMtable tabfacturas=ORMdatabase.getFirstDatabase().getTable("facturas");
	
	// Contadores de registros para los indicadores
	int keys=GEN.sizeIds();
	progress.total(keys,null);

	// Recorre todas las claves primarias del array de ids
	for(int ik=0;ik<keys;ik++){
		Long id=GEN.getId(ik);
		publishProgress(ik,"Factura "+ id);
		ORMrecord record=tabfacturas.readRecord(id);
		// Deletes each selected invoice with no further check.
		record.deleteRecord();
	}
}

}
