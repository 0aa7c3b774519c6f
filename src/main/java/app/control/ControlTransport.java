/*
 * Owns one control socket and the buffered streams over it, which can be wrapped in cipher
 * streams, and leaves message framing to subclasses through receive and send. A caller opens the
 * streams, may apply socket options with configureSocket, exchanges messages, and finally calls
 * shutdown. Shutdown closes the socket and then hands control to the subclass hook onSocketClosed,
 * where streams can be released with closeStreams. Failures during shutdown and stream closing go
 * to the shared listener rather than being thrown, so teardown always runs to the end.
 */
package app.control;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import app.link.ControlRxTxListener;
import mobi.normerio.lib.wire.control.TiklMessage;

/**
 * Implements sending & receiving messages for Control messages
 * over some transport. Subclasses provide the actual implementation.
 */
public abstract class ControlTransport
{
    /**
     * Receives the warnings and errors reported by shutdown and closeStreams, and subclasses
     * report through it too. It must be set before either of those runs.
     */
    protected ControlRxTxListener listener;
    /**
     * the Socket we're receiving our messages from
     */
    protected Socket socket;

    /**
     * time out for the receiving end of this socket
     */
    private final int timeoutMillis;

    /**
     * These are volatile because openStreams replaces them and closeStreams sets them to null,
     * possibly on a different thread from the one in receive or send. A null output tells senders
     * the streams are not open.
     */
    protected volatile InputStream input = null;
    protected volatile OutputStream output = null;

    public final Socket getSocket()
    {
        return socket;
    }

    public ControlTransport(Socket controlSocket, ControlRxTxListener controlRxTxListener,
                            int timeoutMillis)
    {
        socket = controlSocket;
        listener=controlRxTxListener;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Sets up the input and output streams. isSSL determines
     * if the streams are wrapped by the decoding and encoding streams.
     * @param isSSL Should the streams be wrapped by the cipher streams?
     */
    public void openStreams(boolean isSSL) throws IOException
    {
        // The buffered socket streams are always the inner layer: 2048 bytes for reading and 1024
        // for writing. With isSSL the decoding and encoding streams are stacked on top of them.
        if(isSSL)
        {
            input = new DecodingInputStream(SboxCipher.INSTANCE, new BufferedInputStream(socket.getInputStream(), 2048));
            output = new EncodingOutputStream(new BufferedOutputStream(socket.getOutputStream(), 1024));
        }
        else
        {
            input = new BufferedInputStream(socket.getInputStream(), 2048);
            output = new BufferedOutputStream(socket.getOutputStream(), 1024);
        }
    }

    /**
     * Applies the socket options: no delay and, if set, the receive timeout.
     */
    final void configureSocket() throws SocketException
    {
        // Disables Nagle's algorithm so small control messages go out at once instead of being
        // held back for coalescing.
        socket.setTcpNoDelay(true);
        // Zero or a negative value leaves the socket's existing timeout in place. A positive value
        // makes a blocked read throw SocketTimeoutException after that many milliseconds; for
        // example, 5000 gives up after five seconds of silence.
        if(timeoutMillis>0)
        {
            socket.setSoTimeout(timeoutMillis);
        }
    }

    /**
     * Called from shutdown's finally block on every call, even when the socket was already null.
     */
    protected abstract void onSocketClosed();

    /**
     * Shuts down and closes the socket, then calls onSocketClosed()
     */
    public final synchronized void shutdown()
    {
        StringBuilder logMsg = new StringBuilder("Shutting down UserLinkTransport ");
        String address;
        // A null socket, as after an earlier shutdown, is reported as NullSocket instead of being
        // dereferenced.
        if(socket!=null)
        {
            address = socket.getInetAddress().getHostAddress();
            address+=":"+socket.getPort();
        }
        else
        {
            address = "NullSocket";
        }
        logMsg.append(address);

        // Output is shut first, then input, then the socket is closed. Each step has its own try,
        // so one failure is reported as a warning and the later steps still run.
        try
        {
            if(socket!=null)
            {
                try
                {
                    socket.shutdownOutput();
                }
                catch(Exception e)
                {
                    listener.onWarning("Exception while shutting down output ", e);
                }
                try
                {
                    socket.shutdownInput();
                }
                catch(Exception e)
                {
                    listener.onWarning("Exception while shutting down input ", e);
                }
                try
                {
                    if(!socket.isClosed())
                    {
                        socket.close();
                    }
                }
                catch(Exception e)
                {
                    listener.onWarning("Exception while closing socket ", e);
                }
            }
        }
        catch(Exception e)
        {
            listener.onError("Exception while shutting down ControlRxTx ", e);
        }
        finally
        {
            // Nulling the socket makes a second shutdown skip all socket steps, but onSocketClosed
            // still runs again.
            socket=null;
            onSocketClosed();
        }
    }

    /**
     * Closes input, then output, independently of each other. Each field is set to null in its
     * finally block even when close throws, so later sends see no stream; the close error goes to
     * the listener.
     */
    protected final void closeStreams()
    {
        if(input!=null)
        {
            try
            {
                input.close();
            }
            catch(IOException e)
            {
                listener.onError("error when closing is_:", e);
            }
            finally
            {
                input=null;
            }
        }
        if(output!=null)
        {
            try
            {
                output.close();
            }
            catch(IOException e)
            {
                listener.onError("error when closing os_:", e);
            }
            finally
            {
                output=null;
            }
        }
    }

    public abstract TiklMessage receive();

    public abstract void send(TiklMessage msg) throws IOException;
}
