/*
 * Stand-in for the client of the registry web service: the resources that one query answers.
 */
package org.us_vo.www;

public class ArrayOfSimpleResource
{
    public ArrayOfSimpleResource(SimpleResource[] simpleResource) {
        _simpleResource = simpleResource;
    }

    public SimpleResource[] getSimpleResource() {
        return _simpleResource;
    }

    protected SimpleResource[] _simpleResource;
}
