package tordetia.pedidos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Maneja la app en Robolectric como lo hace un usuario: desde el lanzador,
 * tocando menús, botones y diálogos, y devolviendo a cada pantalla el
 * resultado de la que abrió.
 */
public final class App {

	private static HashMap<Activity,Intent> abiertas=new HashMap<Activity,Intent>();
	private static HashMap<Activity,Activity> padres=new HashMap<Activity,Activity>();

	// La app desde el lanzador del teléfono
	public static LogoActivity lanzar() {
		// las tareas en segundo plano corren en el momento, el resultado llega con ocio()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
		int resultado=( concede ? 0 : -1 );
		permisos.onRequestPermissionsResult(100,pedidos,new int[]{ resultado, resultado });
		volver(permisos);
	}

	// Crea la pantalla que la actual inició para obtener un resultado
	public static <T extends Activity> T abrir( Activity padre, Class<T> clase ) {
		Intent intent=shadowOf(padre).getNextStartedActivityForResult().intent;
		T hija=Robolectric.buildActivity(clase,intent).setup().get();
		abiertas.put(hija,intent);
		padres.put(hija,padre);
		return hija;
	}

	// La pantalla terminó: su resultado vuelve a la que la abrió
	public static void volver( Activity hija ) {
		Activity padre=padres.get(hija);
		shadowOf(padre).receiveResult(abiertas.get(hija),shadowOf(hija).getResultCode(),shadowOf(hija).getResultIntent());
		ocio();
	}

	public static Activity padre( Activity hija ) {
		return padres.get(hija);
	}

	// Contenido de la pantalla
	public static View contenido( Activity activity ) {
		return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static void tocar( View view ) {
		view.performClick();
		ocio();
	}

	// Opción de un GENmenu, desde 1
	public static void menu( Activity activity, int opcion ) {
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

}
