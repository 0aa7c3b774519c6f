/*
 * Carries control messages over a TCP socket as length-delimited protobuf messages, converting to
 * and from the Java message types with MsgConverter. init must run first to open the buffered,
 * optionally decorated streams and set TCP_NODELAY and the read timeout; after shutDown the
 * streams are null, so writes are dropped with a trace log.
 */
package mobi.normerio.lib.net.transport;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import mobi.normerio.lib.log.Logger;
import mobi.normerio.lib.wire.control.TiklMessage;
import mobi.tikl.wire.control.TiklMessages;

public class ProtoBufTransport extends UserLinkTransport {

    public ProtoBufTransport(Socket sessionSock, Logger log, int soTimeoutMs) {
        super(sessionSock, log, soTimeoutMs);
    }

    @Override
    public void init(boolean decorate) throws SocketException, IOException {
        super.init(decorate);
        super.setSocketProperties();
    }

    @Override
    public TiklMessage receiveMesg() throws IOException, ClassNotFoundException {
        TiklMessages.TiklMessage protoBufMsg;
        // read until timeout or good message
        while (true) {
            try {
                protoBufMsg = TiklMessages.TiklMessage.parseDelimitedFrom(in);
                // parseDelimitedFrom returns null when the stream is at end of input, meaning the
                // peer closed the connection, which is reported as a SocketException.
                if (null == protoBufMsg) {
                    throw new SocketException("ProtoBuf Transport's socket broken");
                }
            } catch (SocketTimeoutException e) {
                return null;
            }
            try {
                return MsgConverter.pb2j(protoBufMsg);
            } catch (MsgConverter.ParsingError e) {
                log_.warn("Discarded ProtoBuf msg:", e);
            }
        }
    }

    @Override
    public TiklMessages.TiklMessage receiveProtoBufMesg() throws IOException, ClassNotFoundException {
        TiklMessages.TiklMessage protoBufMsg;
        try {
            protoBufMsg = TiklMessages.TiklMessage.parseDelimitedFrom(in);
            if (null == protoBufMsg) {
                throw new SocketException("ProtoBuf Transport's socket broken");
            }
        } catch (SocketTimeoutException e) {
            protoBufMsg = null;
        }
        return protoBufMsg;
    }

    @Override
    public synchronized void writeMesg(TiklMessage msg) throws IOException {
        if (out == null) {
            log_.trace("out is NULL..message dropped: " + msg.getClass().toString());
        } else {
            try {
                TiklMessages.TiklMessage protoBufMsg = MsgConverter.j2pb(msg);
                protoBufMsg.writeDelimitedTo(out);
                out.flush();
                if (log_.isTraceEnabled()) log_.trace("Sent proto buf msg: {}", protoBufMsg.toString());
            } catch (MsgConverter.ParsingError e) {
                log_.warn("Discarded Java msg:", e);
            }
        }
    }

    @Override
    public synchronized void writeProtoBufMsg(TiklMessages.TiklMessage protoBufMsg) throws IOException {
        if (out == null) {
            log_.trace("out is NULL..message dropped: {} ", protoBufMsg.toString());
        } else {
            protoBufMsg.writeDelimitedTo(out);
            out.flush();
            if (log_.isTraceEnabled()) log_.trace("Sent proto buf msg: {}", protoBufMsg.toString());
        }
    }

    @Override
    protected void closeStreams() {
        super.closeBaseStreams();
    }
}
