/*
 * Stand-in for the client of the registry web service: hands out a RegistrySoap for an address.
 */
package org.us_vo.www;

import java.net.URL;

public class RegistryLocator
{
    /**
     * Does not connect; the first query does.
     */
    public RegistrySoap getRegistrySoap(URL url) {
        return new RegistrySoap(url);
    }
}
