/*
 * Stand-in for the client of the registry web service: one resource that the registry lists.
 */
package org.us_vo.www;

public class SimpleResource
{
    public SimpleResource(String shortName, String title, String serviceURL) {
        _shortName = shortName;
        _title = title;
        _serviceURL = serviceURL;
    }

    public String getShortName() {
        return _shortName;
    }

    public String getTitle() {
        return _title;
    }

    public String getServiceURL() {
        return _serviceURL;
    }

    protected String _shortName;

    protected String _title;

    protected String _serviceURL;
}
