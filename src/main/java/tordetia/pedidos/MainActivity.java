/*
 * Home screen built as a set of menus that replace the content view in place. onCreate picks the
 * page theme from the themeCode preference and first launches Permisos, and only an OK result from
 * it builds the main menu. The field opcion records the menu level (99 main, 1 tables, 2 budgets,
 * 3 invoices); it survives recreation through the saved state and drives back handling. Submenu
 * entries open GENbrowse or GENform on a named table, and selection screens come back to
 * onActivityResult, which shows a progress dialog and runs ProcesarFacturas with the matching
 * operation.
 */
package tordetia.pedidos;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import tordetia.libs.FILftp;
import tordetia.libs.GEN;
import tordetia.libs.GENbrowse;
import tordetia.libs.GENedit;
import tordetia.libs.GENform;
import tordetia.libs.GENmenu;
import tordetia.libs.GENpage;
import tordetia.libs.ORMdatabase;
import tordetia.libs.ORMtable;

import com.rallalia.R;

@SuppressLint({ "DefaultLocale", "RtlHardcoded", "NewApi" })
public class MainActivity extends Activity {
	
	// Request codes, each distinct within this set, tell onActivityResult which screen returned.
	// Plain list views use 1 instead.
	private final int PERMISOS=100;
	private final int MENU_TABLAS=101;
	private final int ENVIAR_PRESUPUESTOS=102;
	private final int REENVIAR_PRESUPUESTOS=103;
	private final int FACTURAR_PRESUPUESTOS=104;
	private final int EMITIR_FACTURAS=105;
	private final int PREFERENCIAS=106;
	private final int ELIMINAR_PRESUPUESTOS=107;
	private final int ELIMINAR_FACTURAS=108;
	
	GENmenu menu;
	private GENpage page;

	// Current menu level, where 99 means the main menu. menuView keeps it in step with the screen
	// shown.
	Integer opcion;
	// Theme code that built the page. It is compared with the preference when Preferencias
	// returns, to detect a theme change.
	private Integer lastTheme;
	
    String photo = null;
    
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		Intent intent;
		
		GEN.setActivity(this);
		// Theme code 1 gives DARK, 2 gives LIGHT, and any other value gives TITLE_DARK.
		switch ( GEN.preferGetInteger("themeCode") ) {
		case 1:
			this.page=new GENpage(this,GENpage.DARK,null,null);
			break;
		case 2:
			this.page=new GENpage(this,GENpage.LIGHT,null,null);
			break;
		default:
			this.page=new GENpage(this,GENpage.TITLE_DARK,null,null);
			break;
		}
		// Tema con que se arma la pantalla, tambien al recrearla
		lastTheme=GEN.preferGetInteger("themeCode");
		super.onCreate(savedInstanceState);
		// Restores the menu level after recreation, using 99 when none was saved.
		if ( savedInstanceState!=null )
			opcion=savedInstanceState.getInt("opcion",99);
		else
			opcion=99;
		// Permisos is launched on every create, recreation included, and the menu is only built
		// once it answers.
		intent=new Intent(MainActivity.this,Permisos.class);
		startActivityForResult(intent,PERMISOS);
	}
    
	protected void onResume() {
		GEN.setActivity(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// At the main level, back ends with RESULT_OK, which makes LogoActivity finish as well.
		// From a submenu it returns to the main menu.
		if ( opcion==99 ) {
			this.setResult(RESULT_OK);
			this.finish();
		}
		else
			menuView(99);
	}
	
	// Records the level before building, so back handling and saved state match the screen. Any
	// value other than 1, 2 or 3 shows the main menu.
	public void menuView( int opcion ) {
		this.opcion=opcion;
		switch( opcion ) {
		case 1:
			menuArchivos();
			break;
		case 2:
			menuPresupuestos();
			break;
		case 3:
			menuFacturas();
			break;
		default:
			menuPrincipal();
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the restore in onCreate finds the level after recreation.
		outState.putInt("opcion", opcion);
	}
	
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    	GEN.setActivity(this);
    	// Adapter that forwards FTP progress callbacks to the GEN progress dialog. end passes on
    	// only the description.
    	FILftp.FtpProgress progress=new FILftp.FtpProgress() {
			@Override
			public void total( Integer progress, String description) {
				GEN.progressTotal(progress,description);
			}
			@Override
			public void advance( Integer progress, String description) {
				GEN.progressAdvance(progress,description);
			}
			@Override
			public void end( Boolean error, String description ) {
				GEN.progressEnd( description );
			}
    	};
		switch( requestCode ) {
		case PERMISOS:
			// If permissions are refused, the activity finishes with RESULT_OK rather than
			// canceled, so LogoActivity finishes too instead of relaunching this screen.
			// GEN.getActivity() is this activity, set just above.
			if ( resultCode==RESULT_OK ) {
				menuPrincipal();
			}
			else {
				GEN.getActivity().setResult(RESULT_OK);
				GEN.getActivity().finish();
			}
			break;
		// Returning from the clients list rebuilds the main menu.
		case MENU_TABLAS:
			menuPrincipal();
			break;
		case ENVIAR_PRESUPUESTOS:
			// Selection screens only trigger work on RESULT_OK. The progress dialog is started
			// before the task so its callbacks have a dialog to update.
			if ( resultCode==RESULT_OK ) {
				GEN.progressStart(this,R.drawable.page_white_go,"Envío de presupuestos","Procesando...",false,null);
				new ProcesarFacturas().execute(ProcesarFacturas.ENVIAR_PRESUPUESTOS,progress);
			}
			break;
		case REENVIAR_PRESUPUESTOS:
			if ( resultCode==RESULT_OK ) {
				GEN.progressStart(this,R.drawable.page_white_go,"Reenvío de presupuestos","Procesando...",false,null);
				// Resending runs the same ENVIAR_PRESUPUESTOS operation as sending. Only the
				// dialog title and the list the user picked from differ.
				new ProcesarFacturas().execute(ProcesarFacturas.ENVIAR_PRESUPUESTOS,progress);
			}
			break;
		case FACTURAR_PRESUPUESTOS:
			if ( resultCode==RESULT_OK ) {
				GEN.progressStart(this,R.drawable.page_white_gear,"Facturación de presupuestos","Procesando...",false,null);
				new ProcesarFacturas().execute(ProcesarFacturas.FACTURAR_PRESUPUESTOS,progress);
			}
			break;
		case EMITIR_FACTURAS:
			if ( resultCode==RESULT_OK ) {
				GEN.progressStart(this,R.drawable.page_go,"Emisión de facturas","Procesando...",false,null);
				new ProcesarFacturas().execute(ProcesarFacturas.EMITIR_FACTURAS,progress);
			}
			break;
		case ELIMINAR_PRESUPUESTOS:
			if ( resultCode==RESULT_OK ) {
				GEN.progressStart(this,R.drawable.page_white_gear,"Eliminación de presupuestos","Procesando...",false,null);
				new ProcesarFacturas().execute(ProcesarFacturas.ELIMINAR_PRESUPUESTOS,progress);
			}
			break;
		case ELIMINAR_FACTURAS:
			if ( resultCode==RESULT_OK ) {
				GEN.progressStart(this,R.drawable.page_go,"Eliminación de facturas","Procesando...",false,null);
				new ProcesarFacturas().execute(ProcesarFacturas.ELIMINAR_FACTURAS,progress);
			}
			break;
		case PREFERENCIAS:
			// A changed theme is applied by finishing with RESULT_CANCELED. LogoActivity then
			// starts a new MainActivity, whose onCreate builds the page with the new theme.
			if ( lastTheme!=GEN.preferGetInteger("themeCode") ) {
				this.setResult(RESULT_CANCELED);
				this.finish();
			}
			else {
				if ( GEN.preferGetBoolean("eliminardatos",false) ) {
					// The flag is cleared before asking, so the dialog appears only once per
					// request, whatever the answer.
					GEN.preferPut("eliminardatos",false);
					GEN.dialogAccept("ELIMINAR DATOS","Esta seguro de eliminar todos los datos del sistema ?",new GEN.DialogAcceptClick() {
						@Override
						public void responseCancel() {
						}
						@Override
						public void responseAccept() {
				    		// Accepting drops every table, recreates them, runs
				    		// Database.initTables, and resets version and revision to "0".
				    		ORMdatabase.getFirstDatabase().dropTables();
				    		ORMdatabase.getFirstDatabase().createTables();
				    		Database.initTables();
				    		GEN.preferPut("version","0");
				    		GEN.preferPut("revision","0");
						}
					});
				}
				// The main menu is rebuilt as soon as dialogAccept returns, apart from the answer.
				menuPrincipal();
			}
			break;
		// A photo capture result hands the path held in photo to GEN.callImage.
		case GENedit.CALL_PHOTO:
            if ( resultCode==RESULT_OK ) {
            	Log.e("dir",photo);
            	GEN.callImage(this,photo);
            }
			break;
		}
	}

	@Override  
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Item ids 1 and 2 added here are the ids matched in onOptionsItemSelected.
		menu.add( 0, 1, 0, "Configuración" ).setShowAsAction( MenuItem.SHOW_AS_ACTION_WITH_TEXT );
		menu.add( 0, 2, 0, "Soporte" ).setShowAsAction( MenuItem.SHOW_AS_ACTION_WITH_TEXT );
		return( true );
	}
    
	public boolean onOptionsItemSelected( MenuItem item ) {
		Intent intent;
		boolean response=false;
	    // The home button, shown as an up arrow in submenus, goes back to the main menu.
	    if ( item.getItemId()==android.R.id.home ) {
			menuView(99);
			response=true;
	    }
	    else {
			switch ( item.getItemId() ) {
			case 1:
				// The current theme is captured just before opening preferences, so the
				// PREFERENCIAS result can tell whether it changed.
				lastTheme=GEN.preferGetInteger("themeCode");
				intent=new Intent(MainActivity.this,PreferenciasActivity.class);
				startActivityForResult(intent,PREFERENCIAS);
				response=true;
				break;
			case 2:
				// Opens a mail to support with the device line number in the subject.
				GEN.callMail(this,"soporte@support.example",null,"Android "+GEN.dataTelephonyLineNumber(),"",null);
				response=true;
				break;
			case 3:
				String mens="DATOS DEL DISPOSITIVO\n";
				mens=mens+"\nAPI: "+GEN.dataAndroidAPI();
				mens=mens+"\nLinea: "+GEN.dataTelephonyLineNumber();
				mens=mens+"\nIMEI: "+GEN.dataTelephonyIMEI();
				mens=mens+"\nAndroid: "+GEN.dataAndroidId();
				mens=mens+"\n\nNimbo: "+GEN.dataDeviceId();
				GEN.message(mens);
				response=true;
				break;
			}
	    }
	    return(response);
	}

	// Each menu builder creates a new GENmenu and replaces the whole content view, so no earlier
	// menu view is reused.
	private void menuPrincipal() {
		this.page.getActionBar().setTitle("FACTURACION (Ver.39a)");
		this.page.getActionBar().setSubtitle(null);
		this.page.getActionBar().setIcon(R.drawable.tordetia);
		this.page.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        menu=new GENmenu(this,true);
        menu.setItem(R.drawable.application_cascade,"Tablas");
        menu.setItem(R.drawable.group,"Clientes");
        menu.setItem(R.drawable.page_white,"Presup");
        menu.setItem(R.drawable.page,"Facturas");
        menu.setItem(R.drawable.application_put,"Actualizar");
        menu.setOnClick(new GENmenu.OnClickListener() {
        	@Override
        	public void onClick( Context context, int item ) {
        		Intent intent;
        		// Cases 1 to 5 follow the order of the setItem calls, and case 0 is handled as
        		// back.
        		switch ( item ) {
        		case 0:
        			onBackPressed();
        			break;
        		case 1:
        			menuView(1);
        			break;
        		case 2:
    				// The clients list uses MENU_TABLAS, so the main menu is rebuilt when it
    				// closes.
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","clientes");
    				intent.putExtra("views",true);
    				intent.putExtra("select",false);
    		    	startActivityForResult(intent,MENU_TABLAS);
        			break;
        		case 3:
        			// Blocks budgets when data is overdue, but only if a last download date is
        			// stored (any non-empty string compares greater than "") and maximodias is
        			// positive. Example: maximodias 7 and a last download 10 days ago gives 10 >
        			// 7, so the alert shows and break skips menuView. A non-numeric maximodias
        			// makes Integer.valueOf throw NumberFormatException.
        			if ( GEN.preferGetString("ultimocontrol","").compareTo("")>0 ) {
	        			if ( Integer.valueOf(GEN.preferGetString("maximodias","0"))>0 ) {
	        				if ( GEN.dateDays()-GEN.dateDays(GEN.preferGetString("ultimocontrol"))>Integer.valueOf(GEN.preferGetString("maximodias","0")) ) {
		        	    		GEN.dialogAlert("DESCARGA DE DATOS","Debe realizar una descarga de datos.\nLa última fue el "+GEN.preferGetString("ultimocontrol"),null);
		        				break;
	        				}
	        			}
        			}
        			menuView(2);
        			break;
        		case 4:
        			// Same overdue-download check as for budgets, here guarding the invoices menu.
        			if ( GEN.preferGetString("ultimocontrol","").compareTo("")>0 ) {
	        			if ( Integer.valueOf(GEN.preferGetString("maximodias","0"))>0 ) {
	        				if ( GEN.dateDays()-GEN.dateDays(GEN.preferGetString("ultimocontrol"))>Integer.valueOf(GEN.preferGetString("maximodias","0")) ) {
		        	    		GEN.dialogAlert("DESCARGA DE DATOS","Debe realizar una descarga de datos.\nLa última fue el "+GEN.preferGetString("ultimocontrol"),null);
		        				break;
	        				}
	        			}
        			}
        			menuView(3);
        			break;
        		case 5:
        	    	// Actualizar opens a progress dialog first, then starts DescargarDatos with
        	    	// execute().
        	    	GEN.progressStart(MainActivity.this,null,"Actualizacion de datos","Buscando...",false,null);
        	    	DescargarDatos datos=new DescargarDatos();
        	    	datos.execute();
        			break;
        		}
        	}
        });
        menu.showItems();
        this.setContentView(menu.getLayout());
	}
    
	private void menuArchivos() {
		this.page.getActionBar().setTitle("TABLAS GENERALES");
		this.page.getActionBar().setSubtitle(null);
		this.page.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        menu=new GENmenu(this,false);
        menu.setItem(com.tordetia.pedidos.R.drawable.application,"Tabla de categorías");
        menu.setItem(com.tordetia.pedidos.R.drawable.application,"Tabla de vendedores");
        menu.setItem(com.tordetia.pedidos.R.drawable.application,"Tabla de rubros");
        menu.setItem(com.tordetia.pedidos.R.drawable.application,"Tabla de articulos");
        menu.setItem(com.tordetia.pedidos.R.drawable.application,"Parámetros");
        menu.setOnClick(new GENmenu.OnClickListener() {
        	@Override
        	public void onClick( Context context, int item ) {
        		Intent intent;
        		// Read on each click, so a change of bloqueartablas takes effect on the next tap
        		// without rebuilding the menu. When set, the lists open without create, update or
        		// delete.
        		Boolean bloqueartablas=GEN.preferGetBoolean("bloqueartablas",false);
        		switch ( item ) {
        		case 0:
        			menuView(99);
        			break;
           		case 1:
    	    		intent=new Intent(MainActivity.this,GENbrowse.class);
    	    		intent.putExtra("table","categorias");
    	    		intent.putExtra("views",true);
    	    		if ( bloqueartablas ) {
    	    			intent.putExtra("create",false);
    	    			intent.putExtra("update",false);
    	    			intent.putExtra("delete",false);
    	    		}
    		    	startActivityForResult(intent,1);
        			break;
           		case 2:
    	    		intent=new Intent(MainActivity.this,GENbrowse.class);
    	    		intent.putExtra("table","vendedores");
    	    		intent.putExtra("views",true);
    	    		if ( bloqueartablas ) {
    	    			intent.putExtra("create",false);
    	    			intent.putExtra("update",false);
    	    			intent.putExtra("delete",false);
    	    		}
    		    	startActivityForResult(intent,1);
        			break;
           		case 3:
    	    		intent=new Intent(MainActivity.this,GENbrowse.class);
    	    		intent.putExtra("table","rubros");
    	    		intent.putExtra("views",true);
    	    		if ( bloqueartablas ) {
    	    			intent.putExtra("create",false);
    	    			intent.putExtra("update",false);
    	    			intent.putExtra("delete",false);
    	    		}
    		    	startActivityForResult(intent,1);
        			break;
           		case 4:
    	    		intent=new Intent(MainActivity.this,GENbrowse.class);
    	    		intent.putExtra("table","articulos");
    	    		intent.putExtra("views",true);
    	    		if ( bloqueartablas ) {
    	    			intent.putExtra("create",false);
    	    			intent.putExtra("update",false);
    	    			intent.putExtra("delete",false);
    	    		}
    		    	startActivityForResult(intent,1);
        			break;
           		case 5:
    				// Parámetros opens record 1 of parametros, read-only when tables are locked.
    				// The request extra and the request code carry the same value, so the form
    				// mode and the returning code match.
    				intent=new Intent(MainActivity.this,GENform.class);
    				intent.putExtra("table","parametros");
    				intent.putExtra("id",1L);
    				if ( bloqueartablas ) {
    					intent.putExtra("request",GENedit.REQUEST_READ);
    					startActivityForResult(intent,GENedit.REQUEST_READ);
    				}
    				else {
	    				intent.putExtra("request",GENedit.REQUEST_UPDATE);
	    				startActivityForResult(intent,GENedit.REQUEST_UPDATE);
    				}
           			break;
        		}
        	}
        });
        menu.showItems();
		this.setContentView(menu.getLayout());
	}
    
	private void menuPresupuestos() {
		this.page.getActionBar().setTitle("PRESUPUESTOS");
		this.page.getActionBar().setSubtitle(null);
		this.page.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        menu=new GENmenu(this,false);
        menu.setItem(R.drawable.page_white,"Presupuestos");
        menu.setItem(R.drawable.page_white_go,"Enviar presupuestos por mail");
        menu.setItem(R.drawable.page_white_go,"Reenviar presupuestos por mail");
        menu.setItem(R.drawable.page_white_gear,"Pasar presupuestos a facturación");
        menu.setItem(R.drawable.page_white_delete,"Eliminar presupuestos");
        menu.setOnClick(new GENmenu.OnClickListener() {
        	@Override
        	public void onClick( Context context, int item ) {
        		// Before every click, the items field manual is enabled or disabled from
        		// bloquearprecios on the shared table definition. Budget screens opened from here
        		// therefore follow the current price lock.
        		Boolean bloquearprecios=GEN.preferGetBoolean("bloquearprecios",false);
        		ORMtable items=ORMdatabase.getFirstDatabase().getTable("items");
        		Intent intent;
        		if ( bloquearprecios )
        			items.setField("manual","disable",true);
        		else
        			items.setField("manual","disable",false);
        		switch ( item ) {
        		case 0:
        			menuView(99);
        			break;
        		case 1:
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","presupuestos");
    				intent.putExtra("views",true);
    		    	startActivityForResult(intent,1);
        			break;
        		case 2:
    				// The send, resend, billing and delete lists allow multi-selection and return
    				// to onActivityResult through their own request codes.
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","presupuestosenviar");
    				intent.putExtra("views",true);
    				intent.putExtra("select",true);
    				intent.putExtra("multisel",true);
    		    	startActivityForResult(intent,ENVIAR_PRESUPUESTOS);
        			break;
        		case 3:
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","presupuestosreenviar");
    				intent.putExtra("views",true);
    				intent.putExtra("select",true);
    				intent.putExtra("multisel",true);
    		    	startActivityForResult(intent,REENVIAR_PRESUPUESTOS);
        			break;
        		case 4:
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","presupuestosfacturar");
    				intent.putExtra("views",true);
    				intent.putExtra("select",true);
    				intent.putExtra("multisel",true);
    		    	startActivityForResult(intent,FACTURAR_PRESUPUESTOS);
        			break;
        		case 5:
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","presupuestoseliminar");
    				intent.putExtra("views",true);
    				intent.putExtra("select",true);
    				intent.putExtra("multisel",true);
    		    	startActivityForResult(intent,ELIMINAR_PRESUPUESTOS);
        			break;
        		}
        	}
        });
        menu.showItems();
		this.setContentView(menu.getLayout());
	}
    
	private void menuFacturas() {
		this.page.getActionBar().setTitle("FACTURACIÓN");
		this.page.getActionBar().setSubtitle(null);
		this.page.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        menu=new GENmenu(this,false);
        menu.setItem(R.drawable.page,"Facturas");
        menu.setItem(R.drawable.page_go,"Emitir facturas");
        menu.setItem(R.drawable.page_error,"Errores al emitir facturas");
        menu.setItem(R.drawable.page_delete,"Eliminar facturas");
        menu.setOnClick(new GENmenu.OnClickListener() {
        	@Override
        	public void onClick( Context context, int item ) {
        		Intent intent;
        		switch ( item ) {
        		case 0:
        			menuView(99);
        			break;
        		case 1:
    				// The invoice list and the error list are opened for viewing with request code
    				// 1. Only emit and delete return for processing.
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","facturas");
    				intent.putExtra("views",true);
    		    	startActivityForResult(intent,1);
        			break;
        		case 2:
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","facturasemitir");
    				intent.putExtra("views",true);
    				intent.putExtra("select",true);
    				intent.putExtra("multisel",true);
    		    	startActivityForResult(intent,EMITIR_FACTURAS);
        			break;
        		case 3:
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","facturasconerror");
    				intent.putExtra("views",true);
    		    	startActivityForResult(intent,1);
        			break;
        		case 4:
    				intent=new Intent(MainActivity.this,GENbrowse.class);
    				intent.putExtra("table","facturaseliminar");
    				intent.putExtra("views",true);
    				intent.putExtra("select",true);
    				intent.putExtra("multisel",true);
    		    	startActivityForResult(intent,ELIMINAR_FACTURAS);
        			break;
        		}
        	}
        });
        menu.showItems();
		this.setContentView(menu.getLayout());
	}

}
