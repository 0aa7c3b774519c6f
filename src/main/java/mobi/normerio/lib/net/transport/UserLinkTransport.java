/*
 * Base for a message transport over one TCP socket: it owns the socket, builds buffered input and
 * output streams around it, optionally with byte decoration, and tears everything down in
 * shutDown. Subclasses supply the message format through the abstract receive and write methods
 * and release their streams in closeStreams, which shutDown calls last.
 */
package mobi.normerio.lib.net.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import mobi.normerio.lib.log.Logger;
import mobi.normerio.lib.wire.control.TiklMessage;
import mobi.tikl.wire.control.TiklMessages;

public abstract class UserLinkTransport {

    /**
     * volatile so a reader or writer thread sees the null left by closeBaseStreams; both stay null
     * until init runs.
     */
    protected volatile InputStream in = null;
    protected volatile OutputStream out = null;
    protected Socket mysocket;
    protected Logger log_;
    private final int soTimeoutMs_;

    public UserLinkTransport(Socket sessionSock, Logger log, int soTimeoutMs) {
        mysocket = sessionSock;
        log_ = log;
        soTimeoutMs_ = soTimeoutMs;
    }

    public String getName() {
        return mysocket == null ? "NullSocket" :
                mysocket.getInetAddress().getHostAddress() + ":" + mysocket.getPort();
    }

    public Socket getSocket() {
        return mysocket;
    }

    /**
     * Must be called before any read or write. With decorate set, incoming bytes pass through a
     * DecoratedInputStream using ControlPlaneDataDecorator on top of a 2048-byte buffer; writes go
     * through a 1024-byte buffer either way and must be flushed to reach the socket.
     */
    public void init(boolean decorate) throws SocketException, IOException {
        if (decorate) {
            in = new DecoratedInputStream(ControlPlaneDataDecorator.INSTANCE,
                                new BufferedInputStream(mysocket.getInputStream(), 2048));
            out = new DecoratedOutputStream(
                                new BufferedOutputStream(mysocket.getOutputStream(), 1024));
        } else {
            in = new BufferedInputStream(mysocket.getInputStream(), 2048);
            out = new BufferedOutputStream(mysocket.getOutputStream(), 1024);
        }
    }

    /**
     * Disables Nagle batching so small control messages go out at once; a timeout of zero or less
     * leaves the socket's existing read timeout unchanged.
     */
    void setSocketProperties() throws SocketException {
        mysocket.setTcpNoDelay(true);
        if (soTimeoutMs_ > 0) mysocket.setSoTimeout(soTimeoutMs_);
    }

    /**
     * Counts only bytes readable without blocking, so false does not mean the peer is done; in is
     * null before init and after shutDown.
     */
    public boolean hasData() throws IOException {
        return (in.available() > 0);
    }

    /**
     * Each step has its own try, so a failure shutting down output still lets input shutdown and
     * close run. The finally nulls the socket and closes the streams, so a second call skips the
     * socket steps and getName reports NullSocket.
     */
    public synchronized void shutDown() {
        log_.inform("Shutting down " + UserLinkTransport.class.getSimpleName() + " " + getName());

        try {
            if (mysocket != null) {
                try {
                    mysocket.shutdownOutput();
                    log_.inform("shut down output");
                } catch (Exception e1) {
                    log_.inform("Exception while shutting down output ", e1);
                }

                try {
                    mysocket.shutdownInput();
                    log_.inform("shut down input");
                } catch (Exception e1) {
                    log_.inform("Exception while shutting down input ", e1);
                }

                try {
                    if (mysocket.isClosed()) {
                        log_.inform("Socket already close!!");
                    } else {
                        mysocket.close();
                        log_.inform("Closed Socket in shutdown");
                    }
                } catch (Exception e2) {
                    log_.inform("Exception while closing socket ", e2);
                }

            }
            log_.inform("Closed socket");
        } catch (Exception e) {
            log_.error("Exception while shutting down ControlRxTx ", e);
        } finally {
            mysocket = null;
            closeStreams();
        }
    }

    /**
     * Each stream is set to null even if close throws, so later writes see null and drop the
     * message instead of writing to a closed stream.
     */
    protected void closeBaseStreams() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                log_.error("error when closing is_:", e);
            } finally {
                in = null;
            }
        }

        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                log_.error("error when closing os_:", e);
            } finally {
                out = null;
            }
        }
    }

    public abstract TiklMessages.TiklMessage receiveProtoBufMesg() throws IOException, ClassNotFoundException;

    public abstract TiklMessage receiveMesg() throws IOException, ClassNotFoundException;

    public abstract void writeProtoBufMsg(TiklMessages.TiklMessage msg) throws IOException;

    public abstract void writeMesg(TiklMessage msg) throws IOException;

    protected abstract void closeStreams();
}
