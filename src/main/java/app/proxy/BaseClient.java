/*
 * An abstract ClientApi base that adds no members; ForwardingClient extends it.
 */
package app.proxy;

import api.ClientApi;

public abstract class BaseClient implements ClientApi {
}
