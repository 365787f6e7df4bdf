/*
 * Stand-in for the client of the registry web service: sends a query to the registry over HTTP
 * GET and reads the resources from the VOTable that it answers.
 */
package org.us_vo.www;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegistrySoap
{
    public RegistrySoap(URL url) {
        _url = url;
    }

    /**
     * Any failure to reach or read the registry is a RemoteException.
     */
    public ArrayOfSimpleResource queryRegistry(String predicate)
        throws RemoteException {
        try {
            URL query = new URL(_url + "/QueryRegistry?predicate=" +
                URLEncoder.encode(predicate, "UTF-8"));
            Document doc;
            try (InputStream in = query.openStream()) {
                doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(in);
            }
            List names = new ArrayList();
            NodeList fields = doc.getElementsByTagName("FIELD");
            for (int i=0; i<fields.getLength(); i++) {
                names.add(((Element)fields.item(i)).getAttribute("name")
                    .toLowerCase());
            }
            List resources = new ArrayList();
            NodeList rows = doc.getElementsByTagName("TR");
            for (int i=0; i<rows.getLength(); i++) {
                NodeList cells = ((Element)rows.item(i))
                    .getElementsByTagName("TD");
                resources.add(new SimpleResource(
                    cells.item(names.indexOf("shortname")).getTextContent(),
                    cells.item(names.indexOf("title")).getTextContent(),
                    cells.item(names.indexOf("serviceurl")).getTextContent()));
            }
            return new ArrayOfSimpleResource((SimpleResource[])resources
                .toArray(new SimpleResource[0]));
        } catch (Exception e) {
            throw new RemoteException("Problem querying registry at " + _url,
                e);
        }
    }

    protected URL _url;
}
