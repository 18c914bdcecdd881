package tordetia.pedidos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tordetia.libs.GENbrowse;
import tordetia.libs.GENpage;

/**
 * Maneja la app en Robolectric como lo hace un usuario: desde el lanzador,
 * tocando menús, botones y diálogos, y devolviendo a cada pantalla el
 * resultado de la que abrió.
 */
public final class App {

	// código con que cada pantalla fue pedida: el de la clase no basta si el padre abrió dos de ella
	private static HashMap<Activity,Integer> codigos=new HashMap<Activity,Integer>();
	/**
	 * Parent of each screen, where its result is sent back.
	 */
	private static HashMap<Activity,Activity> padres=new HashMap<Activity,Activity>();
	/**
	 * Controller of each screen, kept so it can be recreated or destroyed later.
	 */
	private static HashMap<Activity,ActivityController<?>> controles=new HashMap<Activity,ActivityController<?>>();

	// La app desde el lanzador del teléfono
	public static LogoActivity lanzar() {
		// las tareas en segundo plano corren en el momento, el resultado llega con ocio()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The same intent the launcher would send, so LogoActivity starts as it does on the phone.
		Intent intent=RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tordetia.pedidos");
		return Robolectric.buildActivity(LogoActivity.class,intent).setup().get();
	}

	// Lanza, toca el logo y concede los permisos: el menú principal
	public static MainActivity iniciar() {
		LogoActivity logo=lanzar();
		tocar(contenido(logo));
		MainActivity main=abrir(logo,MainActivity.class);
		Permisos permisos=abrir(main,Permisos.class);
		conceder(permisos,true);
		return main;
	}

	// El usuario responde al pedido de permisos
	public static void conceder( Permisos permisos, boolean concede ) {
		String[] pedidos={ Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if ( concede )
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedidos);
		// 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. Permissions are granted first so
		// later checkSelfPermission calls agree; 100 is Permisos' request code.
		int resultado=( concede ? 0 : -1 );
		permisos.onRequestPermissionsResult(100,pedidos,new int[]{ resultado, resultado });
		volver(permisos);
	}

	// Crea la pantalla que la actual inició para obtener un resultado
	public static <T extends Activity> T abrir( Activity padre, Class<T> clase ) {
		// Takes the oldest pending start for a result, so screens must be opened in the order the
		// parent started them; with none pending this throws.
		ShadowActivity.IntentForResult pedido=shadowOf(padre).getNextStartedActivityForResult();
		ActivityController<T> control=Robolectric.buildActivity(clase,pedido.intent).setup();
		T hija=control.get();
		codigos.put(hija,pedido.requestCode);
		padres.put(hija,padre);
		controles.put(hija,control);
		return hija;
	}

	// El teléfono gira: la pantalla se crea de nuevo con su estado guardado; las que abrió le vuelven a ella
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T girar( T pantalla ) {
		ActivityController<T> control=(ActivityController<T>)controles.get(pantalla);
		// The same controller recreates the screen, and the new instance takes over the old one's
		// code, parent and controller.
		T nueva=control.recreate().get();
		codigos.put(nueva,codigos.get(pantalla));
		padres.put(nueva,padres.get(pantalla));
		controles.put(nueva,control);
		// Screens the old instance opened now return their results to the new one.
		padres.replaceAll((hija,padre) -> padre==pantalla ? nueva : padre);
		return nueva;
	}

	// El teléfono destruye la pantalla terminada
	public static void cerrar( Activity pantalla ) {
		controles.get(pantalla).pause().stop().destroy();
	}

	// La pantalla terminó: su resultado vuelve a la que la abrió
	public static void volver( Activity hija ) {
		Activity padre=padres.get(hija);
		// The result is handed over by hand with the code the child was started with; ocio then
		// runs what the parent posted in response.
		shadowOf(padre).callOnActivityResult(codigos.get(hija),shadowOf(hija).getResultCode(),shadowOf(hija).getResultIntent());
		ocio();
	}

	public static Activity padre( Activity hija ) {
		return padres.get(hija);
	}

	// Contenido de la pantalla
	public static View contenido( Activity activity ) {
		// First child of the content frame, the view the screen set with setContentView.
		return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static void tocar( View view ) {
		view.performClick();
		ocio();
	}

	// Opción de un GENmenu, desde 1
	public static void menu( Activity activity, int opcion ) {
		// GENmenu options have view ids starting at 100, so option 1 is 100.
		tocar(activity.findViewById(99+opcion));
	}

	// Textos visibles bajo una vista
	public static ArrayList<String> textos( View view ) {
		ArrayList<String> textos=new ArrayList<String>();
		if ( view instanceof TextView )
			textos.add(((TextView)view).getText().toString());
		if ( view instanceof ViewGroup ) {
			for ( int i=0; i<((ViewGroup)view).getChildCount(); i++ )
				textos.addAll(textos(((ViewGroup)view).getChildAt(i)));
		}
		return textos;
	}

	public static AlertDialog dialogo() {
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	// Mensaje del último diálogo
	public static String mensaje() {
		return shadowOf(dialogo()).getMessage().toString();
	}

	// Botón del último diálogo: AlertDialog.BUTTON_POSITIVE, NEGATIVE
	public static void boton( int boton ) {
		dialogo().getButton(boton).performClick();
		ocio();
	}

	// Elige una opción de la lista del último diálogo y acepta
	public static void elegir( int opcion ) {
		shadowOf(dialogo()).clickOnItem(opcion);
		boton(AlertDialog.BUTTON_POSITIVE);
	}

	public static void ocio() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Primera vista de la clase (y con el texto, si no es null) bajo una vista
	public static View buscar( View view, Class<?> clase, String texto ) {
		// When a text is given, clase must be a TextView or a subclass, or the cast throws.
		if ( clase.isInstance(view) && ( texto==null || ((TextView)view).getText().toString().equals(texto) ) )
			return view;
		for ( int i=0; view instanceof ViewGroup && i<((ViewGroup)view).getChildCount(); i++ ) {
			View hallada=buscar(((ViewGroup)view).getChildAt(i),clase,texto);
			if ( hallada!=null )
				return hallada;
		}
		return null;
	}

	// Lista de un GENbrowse
	public static ListView lista( Activity activity ) {
		return (ListView)buscar(contenido(activity),ListView.class,null);
	}

	// Toca la fila n de la lista, aunque no esté dibujada
	public static void tocarFila( Activity activity, int n ) {
		ListView lista=lista(activity);
		// The row view is built directly from the adapter, so rows that are off screen can also be
		// touched.
		lista.performItemClick(lista.getAdapter().getView(n,null,lista),n,lista.getAdapter().getItemId(n));
		ocio();
	}

	// Control de la clase dada en la fila del formulario con ese título
	public static <T extends View> T campo( Activity form, String titulo, Class<T> clase ) {
		// The prompt shows the title followed by ": ", and the control is looked for in the same
		// row as the prompt.
		View prompt=buscar(contenido(form),TextView.class,titulo+": ");
		return clase.cast(buscar((View)prompt.getParent(),clase,null));
	}

	// El usuario escribe en el campo y pasa al siguiente: el formulario recalcula
	public static void escribir( Activity form, String titulo, String valor ) {
		EditText texto=campo(form,titulo,EditText.class);
		// Focus then losing it is what makes the form recalculate, as when the user moves to the
		// next field.
		texto.requestFocus();
		texto.setText(valor);
		texto.clearFocus();
		ocio();
	}

	public static String valor( Activity form, String titulo ) {
		return campo(form,titulo,EditText.class).getText().toString();
	}

	// Botón "Seleccionar ..." del campo: elige la fila n de la lista que abre
	public static void seleccionar( Activity form, String titulo, int n ) {
		tocar(buscar(contenido(form),Button.class,"Seleccionar "+titulo));
		GENbrowse lista=abrir(form,GENbrowse.class);
		tocarFila(lista,n);
		volver(lista);
	}

	// Botones de la barra de la pantalla, como los arma la pantalla
	public static Menu botones( Activity activity ) {
		Menu menu=new RoboMenu(activity);
		// The screen fills a new menu each time, so this shows exactly what onCreateOptionsMenu
		// builds.
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	// Botón de la barra de la pantalla: GENpage.CREATE, ACCEPT, ...
	public static void boton( Activity activity, int boton ) {
		shadowOf(activity).clickMenuItem(boton);
		ocio();
	}

	// Subtítulo de la lista tras elegir la vista y, si la vista pide un rango, su opción
	public static String verVista( GENbrowse lista, int... opciones ) {
		boton(lista,GENpage.VIEW);
		for ( int opcion : opciones )
			elegir(opcion);
		return lista.getActionBar().getSubtitle().toString();
	}

}
