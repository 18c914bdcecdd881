package tordetia.pedidos;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import tordetia.libs.GEN;
import tordetia.libs.GENpage;

import com.tordetia.pedidos.R;

/**
 * Configuración del sistema sobre R.xml.preferencias.
 * themeCode y precioCode se eligen por nombre y se guardan como enteros (GEN.preferGetInteger).
 */
public class PreferenciasActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// GEN is pointed at this screen before anything else runs, and again in onResume, so it
		// refers to this screen whenever it is in front.
		GEN.setActivity(this);
		new GENpage(this,null,null,null);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);
		// tema 1 oscuro, 2 claro, 3 título oscuro; precios 0 todas las listas, 1 a 6 una lista
		elegir("themeCode",R.array.themes,GENpage.DARK,GENpage.TITLE_DARK);
		elegir("precioCode",R.array.precio,0,0);
	}

	protected void onResume() {
		GEN.setActivity(this);
		super.onResume();
	}

	// El código guardado es la posición del nombre elegido más el primer código
	@SuppressWarnings("deprecation")
	private void elegir( final String clave, int nombres, final int primero, final int porDefecto ) {
		// The stored code is the list position plus primero. For example, with precioCode and
		// primero 0, choosing position 2 stores 2 and shows lista[2].
		final Preference preferencia=findPreference(clave);
		final String[] lista=getResources().getStringArray(nombres);
		// A stored code below primero, or at primero plus the list length or above, makes this
		// index fall outside the list and throw.
		preferencia.setSummary(lista[GEN.preferGetInteger(clave,porDefecto)-primero]);
		preferencia.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick( Preference pulsada ) {
				// The current code is read again on every click, so the dialog marks the last
				// saved choice and not the one shown at creation.
				GEN.dialogSelect(PreferenciasActivity.this,preferencia.getTitle().toString(),lista,GEN.preferGetInteger(clave,porDefecto)-primero,new GEN.DialogSelectClick() {
					@Override
					public void responseSelect( int choice ) {
						// Position is turned back into a code by adding primero; cancelling stores
						// nothing.
						GEN.preferPut(clave,choice+primero);
						preferencia.setSummary(lista[choice]);
					}
					@Override
					public void responseCancel() {
					}
				});
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

}
