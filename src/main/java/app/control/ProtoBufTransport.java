/*
 * Concrete transport that reads and writes whole Descriptors envelopes on the inherited streams
 * and converts them with MessageCodec. Opening the streams also applies the socket options with a
 * fixed five-second read timeout, so receive returns null after each quiet period instead of
 * blocking forever. Shutting down closes the streams, after which send writes nothing.
 */
package app.control;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import app.link.ControlRxTxListener;
import app.messages.Descriptors;
import mobi.normerio.lib.wire.control.TiklMessage;

/**
 * ProtoBufTransport is responsible for sending and receiving
 * TiklMessages as ProtoBuf messages over a TCP connection. The TCP
 * connection is established externally.
 */
public final class ProtoBufTransport extends ControlTransport
{
    public ProtoBufTransport(Socket socket, ControlRxTxListener controlRxTxListener)
    {
        super(socket, controlRxTxListener, 5*1000);
    }

    /**
     * Streams are opened first, and the socket options are applied afterwards.
     */
    @Override
    public final void openStreams(boolean isSSL) throws IOException
    {
        super.openStreams(isSSL);
        super.configureSocket();
    }

    /**
     * Because shutdown calls this hook, shutting down also closes and nulls both streams.
     */
    @Override
    protected final void onSocketClosed()
    {
        closeStreams();
    }

    @Override
    public final TiklMessage receive()
    {
        Descriptors.Envelope protoMessage;
        try
        {
            // Envelopes that MessageCodec cannot convert are reported and skipped, and the loop
            // reads the next one, so one bad message does not end the receive call.
            while(true)
            {
                protoMessage = Descriptors.Envelope.parseFrom(this.input);
                // A null parse result is treated as a broken connection and raised as
                // SocketException, which the IOException handler below rethrows.
                if(protoMessage==null)
                {
                    throw new SocketException("ProtoBuf Transport's socket broken");
                }

                try
                {
                    return MessageCodec.toTiklMessage(protoMessage);
                }
                catch(MessageCodec.ConversionException e)
                {
                    listener.onDiscarded("Discarded ProtoBuf msg:", e);
                }
            }
        }
        catch(SocketTimeoutException ex)
        {
            // A read timeout is not an error here: null tells the caller that nothing arrived
            // within five seconds.
            return null;
        }
        catch(IOException ex)
        {
            // receive() declares no checked exceptions, so I/O errors are passed on unchecked
            throw sneakyThrow(ex);
        }
    }

    /**
     * Synchronized so two threads never interleave the bytes of different envelopes. flush pushes
     * the buffered bytes out right away. A conversion failure writes nothing, while write errors
     * propagate.
     */
    @Override
    public synchronized final void send(TiklMessage msg) throws IOException
    {
        if(output==null)
        {
            //streams were not opened or are already closed
            StringBuilder logMsg = new StringBuilder("out is NULL..message dropped: ");
            logMsg.append(msg.getClass().toString());
        }
        else
        {
            try
            {
                MessageCodec.toProtoMessage(msg).writeTo(output);
                output.flush();
            }
            catch(MessageCodec.ConversionException e)
            {
                listener.onDiscarded("Discarded Java msg:", e);
            }
        }
    }

    /**
     * The cast to T is unchecked and erased, so it does nothing at runtime and the original
     * checked exception escapes without a throws clause. The RuntimeException return type lets
     * callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
