/*
 * Request tagged by requestId linking a source number to destination numbers, with host, port and
 * a transport that is UDP unless set.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class ConnectRequest extends TiklMessage {

    public int requestId;
    public GlobalizedNumber source;
    public GlobalizedNumber[] destinations;
    public String transport = "UDP";
    public String host;
    public int port;
}
