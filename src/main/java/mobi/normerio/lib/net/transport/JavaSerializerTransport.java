/*
 * Carries protocol messages over a session socket as Java-serialized objects. init must run before
 * any read or write: it wraps the base streams in object streams whose reader resolves only an
 * allow-listed set of classes. receiveMesg and writeMesg then move one message per call, and
 * closeStreams closes the object streams before the base ones.
 */
package mobi.normerio.lib.net.transport;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import mobi.normerio.lib.log.Logger;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.TiklMessage;
import mobi.tikl.wire.control.TiklMessages;

public class JavaSerializerTransport extends UserLinkTransport {
    
    private ObjectOutputStream ooStream;
    private ObjectInputStream oiStream;
    private int objectCount_ = 0;

    /**
     * Longest receiveMesg duration seen so far, in milliseconds, shared by every instance because
     * it is static.
     */
    public static volatile long maxDelay = 0;

    public JavaSerializerTransport(Socket sessionSock, Logger logger, int soTimeoutMs) {
        super(sessionSock, logger, soTimeoutMs);
    }
        
    @Override
    public void init() throws SocketException, IOException {        
        super.init();

        // Output is created and flushed first because the ObjectInputStream constructor blocks
        // until it reads the peer's stream header; if both ends built input first, each would wait
        // forever.
        ooStream = new ObjectOutputStream(out);
        ooStream.flush();
        log_.trace("Created Object Output Stream");
        
        // Only the classes the messages are made of are read: the messages, their numbers, strings and lists
        oiStream = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Object arrays are checked by element class, e.g. "[[Lfoo.Bar;" becomes
                // "foo.Bar"; primitive arrays such as "[B" don't match and are rejected.
                String name = desc.getName().replaceFirst("^\\[+L(.*);$", "$1");
                if (name.startsWith(TiklMessage.class.getPackage().getName() + ".")
                        || name.equals(GlobalizedNumber.class.getName()) || name.equals(String.class.getName())
                        || name.equals(ArrayList.class.getName())) {
                    return super.resolveClass(desc);
                }
                throw new InvalidClassException(desc.getName(), "not a message class");
            }
        };
        log_.trace("Created Obejct Input Stream");
        
        super.setSocketProperties();
    }

    @Override
    protected void closeStreams() {
        if (oiStream != null) {
            try {
                oiStream.close();
            } catch (IOException e) {
                log_.error("error when closing oiStream_:", e);
            } finally {
                oiStream = null;
            }
        }
        if (ooStream != null) {
            try {
                ooStream.close();
            } catch (IOException e) {
                log_.error("error when closing ooStream_:", e);
            } finally {
                // Nulled even if close fails, so writeMesg drops later messages instead of writing
                // to a closed stream.
                ooStream = null;
            }
        }
        super.closeBaseStreams();
    }
    
    /**
     * Gets any incoming serialized Java Object from the client
     * 
     * @return the received object cast to TiklMessage, or null if the read timed out
     */
    @Override
    public TiklMessage receiveMesg() throws IOException, ClassNotFoundException {
        long start = System.nanoTime();
        try {
          return (TiklMessage) oiStream.readObject();
        } catch (SocketTimeoutException e) {
          // A read timeout is not an error: the caller gets null and can poll again.
          return null;
        } finally {
          long end = System.nanoTime();
          // Truncated to whole milliseconds, e.g. 2,700,000 ns gives 2; recorded even when the
          // read throws.
          long delay = (end-start)/1000000;
          if (delay>maxDelay) {
            maxDelay=delay;
          }
        }
    }

    @Override
    public synchronized void writeMesg(TiklMessage msg) throws IOException {
        
        if (ooStream == null) {
            log_.trace("ooStream is NULL..message dropped: " + msg.getClass().toString());
        } else {
            // Every 16th write resets first, clearing the table of already-sent objects so repeats
            // are written in full and old messages stop being referenced.
            objectCount_++;
            if (objectCount_ >= 16) {
                ooStream.reset();
                objectCount_ = 0;
                log_.trace("ooStream reset for {}", getName());
            }
            // Set just before serialization, so the value sent is the send time.
            msg.timeStamp = System.currentTimeMillis();
            ooStream.writeObject(msg);
            ooStream.flush();
            
            if (log_.isTraceEnabled()) {
                log_.trace("Sending Msg to Client: " + msg.getClass().toString());
            }
        }
    }
    
    @Override
    public void writeProtoBufMsg(TiklMessages.TiklMessage pbChatMsg) throws IOException {
        // Only Java-serialized messages travel here; reaching the protobuf path is treated as a
        // wiring error.
        throw new IllegalStateException("JavaSerializerTransport.writeProtoBufMsg should never be invoked.");
    }
}
