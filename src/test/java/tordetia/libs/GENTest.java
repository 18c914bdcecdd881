package tordetia.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Trabajo 14: ayudas públicas de GEN
@RunWith(RobolectricTestRunner.class)
public class GENTest {

	@Test
	public void tablaDePaisesYEncriptado() {
		Context context=RuntimeEnvironment.getApplication();
		GEN.countryLoad(context);
		assertEquals("AR",GEN.countryGetCod2(context,"ARG"));
		assertEquals("DE",GEN.countryGetCod2(context,"GER"));
		assertEquals("DEU",GEN.countryGetCod3(context,"DE"));
		assertEquals(com.tordetia.pedidos.R.drawable.flag_de,(int)GEN.countryGetFlag(context,"ger"));

		String secreto=GEN.textEncrypt("clave 123");
		assertNotEquals("clave 123",secreto);
		assertEquals("clave 123",GEN.textDecrypt(secreto));
		assertEquals("clave 123",GEN.textDecrypt(GEN.textEncrypt("clave 123","otra"),"otra"));
		assertEquals(secreto,GEN.textDecrypt(secreto,"otra"));
	}

	@Test
	public void numerosYFechas() {
		assertEquals("50.52856",GEN.rounded("50.528563",5));
		assertEquals("1.5",GEN.rounded("1.50",2));
		assertEquals("",GEN.rounded("0",2));
		assertEquals("2026-03-05",GEN.dateSQL("5-3-26"));
		assertEquals("05-03-2026",GEN.dateForm("2026-03-05"));
		assertEquals("05-03-26",GEN.dateFormShort("05-03-2026"));
		assertEquals(10L,GEN.dateDays("2026-03-15")-GEN.dateDays("2026-03-05"));
		assertEquals("0A0B",GEN.bytes2hex(GEN.hex2bytes("0A0B")));
	}

}
