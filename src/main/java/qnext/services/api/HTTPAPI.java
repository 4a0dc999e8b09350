/*
 * Gives HTTP applets their skin API and a way to load their own web pages as text from the
 * service's "/wwwroot" resources. It keeps the request handler passed to the constructor.
 */
package qnext.services.api;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import qnext.client.http.HttpRequestHandler;

/**
 * Services for Applets extending the HTTP Server.
 *
 *
 */
public class HTTPAPI extends BaseAPI {
    private HttpRequestHandler connection = null;

    public SkinAPI skin = null;

    /**
     * Constructor.
     *
     * @param request The request handler.
     * @param skin The skin API.
     */
    public HTTPAPI(HttpRequestHandler request, SkinAPI skin) {
        connection = request;
        this.skin = skin;
    }

    /**
     * Reads a resource of the service from "/wwwroot" as text.
     */
    public String readHTML(Class service, String resource) {
        // Returns null when ResourceAPI finds no resource.
        byte stream[] = qnext.services.api.ResourceAPI.getServiceResource(
            service, resource, "/wwwroot");
        if (stream != null) {
            try {
                // With no charset given, InputStreamReader decodes the bytes with the platform
                // default charset.
                InputStreamReader reader
                    = new InputStreamReader(
                        new ByteArrayInputStream(stream));
                StringBuffer buffer = new StringBuffer(2048);
                char[] cbuffer = new char[2048];
                // Reads chunks of up to 2048 chars until read returns -1, appending only the count
                // actually read each time.
                while (true) {
                    int length = reader.read(cbuffer);
                    if (length < 0) {
                        break;
                    }
                    buffer.append(cbuffer, 0, length);
                }
                reader.close();
                return buffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
