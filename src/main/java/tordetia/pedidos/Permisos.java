/*
 * Checks the two permissions listed in permisos and asks the user only for those not yet granted.
 * The answer arrives in onRequestPermissionsResult, which sets the activity result and finishes.
 */
package tordetia.pedidos;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Pide al usuario los permisos peligrosos que declara el manifiesto.
 * Termina con RESULT_OK si quedan todos concedidos y con RESULT_CANCELED si rechaza alguno.
 */
public class Permisos extends Activity {

	private final int PERMISOS=100;
	private final String[] permisos={ Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		ArrayList<String> faltan=new ArrayList<String>();
		for ( String permiso : permisos ) {
			if ( checkSelfPermission(permiso)!=PackageManager.PERMISSION_GRANTED )
				faltan.add(permiso);
		}
		// Nothing is missing, so the activity returns OK at once and never shows the system
		// dialog.
		if ( faltan.isEmpty() ) {
			setResult(RESULT_OK);
			finish();
		}
		else if ( savedInstanceState==null )
			requestPermissions(faltan.toArray(new String[faltan.size()]),PERMISOS);
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
		// An empty grantResults array counts as canceled. Otherwise a single denial among the
		// answers turns the result into RESULT_CANCELED.
		int resultado=( grantResults.length>0 ? RESULT_OK : RESULT_CANCELED );
		for ( int concedido : grantResults ) {
			if ( concedido!=PackageManager.PERMISSION_GRANTED )
				resultado=RESULT_CANCELED;
		}
		setResult(resultado);
		finish();
	}

}
