package tordetia.stubs;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Xml.parse del teléfono usa el analizador nativo expat, que Robolectric no trae:
 * en el anfitrión lo hace el analizador SAX del JDK, con espacios de nombres como expat.
 */
@Implements(Xml.class)
public class SombraXml {

	@Implementation
	protected static void parse( InputStream entrada, Xml.Encoding codificacion, ContentHandler manejador ) throws IOException, SAXException {
		try {
			SAXParserFactory fabrica=SAXParserFactory.newInstance();
			fabrica.setNamespaceAware(true);
			XMLReader lector=fabrica.newSAXParser().getXMLReader();
			lector.setContentHandler(manejador);
			InputSource fuente=new InputSource(entrada);
			fuente.setEncoding(codificacion.name().replace('_','-'));
			lector.parse(fuente);
		} catch ( ParserConfigurationException e ) {
			throw new SAXException(e);
		}
	}

}
