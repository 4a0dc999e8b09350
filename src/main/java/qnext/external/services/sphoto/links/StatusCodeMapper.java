/*
 * Translates the photo state codes into the codes the static resource responder handles, then
 * delegates to it. Cancelled becomes 3; ready, failed and done become 6; idle, loading, busy,
 * empty and paused become 0. Any code outside these nine passes through unchanged.
 */
package qnext.external.services.sphoto.links;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.http.StaticResourceResponder;

/**
 * Maps the status codes to the codes the superclass responds with.
 */
public class StatusCodeMapper extends StaticResourceResponder
  {
    public StatusCodeMapper(int resourceFolderNode, Object proxy)
      {
        super(resourceFolderNode, proxy);
      }

    @Override
    public void respond(HTTPConnect connection, int statusCode)
      {
        int code = statusCode;
        // e.g. STATE_BUSY (103) reaches super.respond as 0.
        switch (statusCode)
          {
            case StatusCodes.STATE_CANCELLED:
              {
                code = 3;
                break;
              }
            case StatusCodes.STATE_READY:
            case StatusCodes.STATE_FAILED:
            case StatusCodes.STATE_DONE:
              {
                code = 6;
                break;
              }
            case StatusCodes.STATE_LOADING:
            case StatusCodes.STATE_BUSY:
            case StatusCodes.STATE_EMPTY:
            case StatusCodes.STATE_PAUSED:
            case StatusCodes.STATE_IDLE:
              {
                code = 0;
                break;
              }
          }
        super.respond(connection, code);
      }
  }
