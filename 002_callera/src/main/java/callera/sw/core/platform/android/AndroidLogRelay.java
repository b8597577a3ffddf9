/*
 * Reads a stream of binary logcat entries, parses each entry's header, tag and message, and passes
 * the results to consumers. handleStream keeps only entries from the watched process at or above
 * the per-tag filter level. When that process logs a libc Fatal signal, handleStream follows the
 * crash: it watches other processes for the debugger's handling message and the DEBUG banner,
 * forwards the crash process's lines to the crash consumer, and calls the end callback when the
 * debugger reports resuming or a tombstone. The shared keepAlive flag is raised when a crash
 * starts and lowered when its end marker arrives. processEvent parses the same layout from a byte
 * array.
 */
package callera.sw.core.platform.android;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import callera.core.util.InterruptibleInputStream;
import callera.core.util.Worker;

public class AndroidLogRelay {

    private static final Logger log = Logger.getLogger(AndroidLogRelay.class);
    /**
     * Size of the reused read buffer in handleStream; each entry, header included, has to fit in
     * these 5120 bytes.
     */
    private final static int LOGGER_ENTRY_MAX_LEN = (5 * 1024);

// for handleStream
    private final Map<String, AndroidLogEventLevel> filter;
    /**
     * Process id whose entries go to eventConsumer.
     */
    private final int filterPid;
    /**
     * Shared with the caller: set true when a crash is detected and false once the crash output
     * ends.
     */
    private final AtomicBoolean keepAlive;
    private final Consumer<LogcatEvent> eventConsumer;
    private final Consumer<LogcatEvent> crashEventConsumer;
    private final Worker endOfCrashEventsCallback;
    private final AndroidLogEventLevel defaultFilterLevel;

    public AndroidLogRelay(final Map<String, AndroidLogEventLevel> filter, final int filterPid, final AtomicBoolean keepAlive, final Consumer<LogcatEvent> eventConsumer, final Consumer<LogcatEvent> crashEventConsumer, Worker endOfCrashEventsCallback)
    {
        this.filter = filter;
        this.filterPid = filterPid;
        this.keepAlive = keepAlive;
        this.eventConsumer = eventConsumer;
        this.crashEventConsumer = crashEventConsumer;
        this.endOfCrashEventsCallback = endOfCrashEventsCallback;
        // The entry under * is the level used for tags that have no entry of their own.
        defaultFilterLevel = filter.get("*");
    }

    // processes an InputStream of Logcat binary data and hands the events
    // to the configured consumers.
    public void handleStream(InterruptibleInputStream inputStream) throws InterruptedIOException
    {
        // One buffer serves every entry; rewind resets the position to 0 before each entry, and
        // stale bytes past the new entry are never read.
        byte[] bytes = new byte[LOGGER_ENTRY_MAX_LEN];//stores the bytes read from the stream
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Crash pids start at -1 so they match no real pid until a crash sets them.
        int crashInfoPid = -1;
        int debuggerdPid = -1;
        boolean waitingForCrashInfo = false;


        //while we can read bytes from the stream:
        try(BufferedInputStream in = new BufferedInputStream(inputStream))
        {
            while(true)
            {
                buffer.rewind();
                int numBytesBuffered = 0;
                int bytesRead;
                //read first two shorts into the buffer so that we know the length of the entry
                while (numBytesBuffered < 4)
                {
                    // read may return fewer bytes than asked, so the loop repeats until the 4-byte
                    // prefix is in; a stream that ends first makes handleStream return quietly.
                    bytesRead = in.read(bytes, numBytesBuffered, 4 - numBytesBuffered);
                    if (bytesRead == -1)
                    {
                        return;
                    }
                    numBytesBuffered += bytesRead;
                }
                if (numBytesBuffered != 4)
                {
                    throw new IllegalStateException();
                }

                // The prefix holds the payload length and the header size as little-endian
                // unsigned shorts, e.g. bytes 30, 0, 24, 0 give length 30 and header 24.
                int length = Short.toUnsignedInt(buffer.getShort());
                int headerSize = Short.toUnsignedInt(buffer.getShort());

                // a headerSize of 0 is treated as the 20 byte header
                if(headerSize == 0)
                    headerSize = 20;
                else if(headerSize != 24 && headerSize != 28)
                    throw new IllegalStateException();

                // read the rest of the entry
                int eventLength = length + headerSize;
                // eventLength covers the whole entry, e.g. 30 + 24 = 54 bytes, including the 4
                // prefix bytes already read, so reading resumes at offset 4.
                while (numBytesBuffered < eventLength)
                {
                    bytesRead = in.read(bytes, numBytesBuffered, eventLength - numBytesBuffered);
                    if (bytesRead == -1)
                    {
                        // A stream that ends partway through an entry drops that entry and
                        // returns.
                        return;
                    }
                    numBytesBuffered += bytesRead;
                }

                if (numBytesBuffered != eventLength)
                {
                    throw new IllegalStateException();
                }

                // After the prefix the position is 4, so the pid occupies bytes 4 to 7.
                int pid = buffer.getInt();
                // skip events from processes we are not interested in
                if(pid != filterPid && pid != crashInfoPid && pid != debuggerdPid && !waitingForCrashInfo)
                {
                    // While a crash banner is awaited every pid passes, since the debugger's pid
                    // is not known yet.
                    continue;
                }

                long tid, sec, nsec;
                // The 20- and 24-byte headers read these as signed ints; only the 28-byte header
                // widens them as unsigned.
                if (headerSize < 28)
                {
                    tid = buffer.getInt();
                    sec = buffer.getInt();
                    nsec = buffer.getInt();
                }
                else
                {
                    // these upcasts are necessary because Java has no unsigned ints. These will be unchanged unless the numbers are really big.
                    tid = Integer.toUnsignedLong(buffer.getInt());
                    sec = Integer.toUnsignedLong(buffer.getInt());
                    nsec = Integer.toUnsignedLong(buffer.getInt());
                }

                long lid, uid;
                // The layouts differ after the timestamp: 20 bytes have no extra field, 24 have
                // one and 28 have lid then uid, so the payload always starts at offset headerSize.
                if (headerSize == 20)
                {
                    lid = uid = 0L;
                }
                else if (headerSize == 24)
                {
                    long someValue = Integer.toUnsignedLong(buffer.getInt());
                    // if this is really big, this is likely a UID, so assume the LID is 0
                    if(someValue >= 16) {
                        uid = someValue;
                        lid = 0;
                    } else {
                        uid = 0;
                        lid = someValue;
                    }
                }
                else
                {
                    lid = Integer.toUnsignedLong(buffer.getInt());
                    uid = Integer.toUnsignedLong(buffer.getInt());
                }


                // drop a trailing NUL and newline from the message
                int messageTerminatorPos = numBytesBuffered;
                // numBytesBuffered equals eventLength here, so the message ends at the entry's
                // end; a message ending in a newline and a NUL loses both bytes.
                if(bytes[messageTerminatorPos - 1] == 0)
                    --messageTerminatorPos;
                if(bytes[messageTerminatorPos - 1] == (byte)'\n')
                    --messageTerminatorPos;

                // The payload starts with a one-byte priority; 0 to 8 index the enum directly
                // because each constant's value equals its ordinal, and any other byte becomes
                // UNKNOWN.
                int levelOrdinal = buffer.get();
                AndroidLogEventLevel level = ((levelOrdinal >= 0) && (levelOrdinal <= 8)) ?
                        AndroidLogEventLevel.values()[levelOrdinal] :
                        AndroidLogEventLevel.UNKNOWN;
                // The tag runs from after the priority byte to the first NUL, and the message runs
                // from after that NUL to the trimmed end.
                int messageSeparator = ArrayUtils.indexOf(bytes, (byte)0, buffer.position());
                String tag = new String(bytes, buffer.position(), messageSeparator - buffer.position(), StandardCharsets.UTF_8); // puts it as a String so that the filter map lookup works
                buffer.position(messageSeparator + 1);
                String message = new String(bytes, buffer.position(), messageTerminatorPos - buffer.position(), StandardCharsets.UTF_8);

                if(pid == filterPid)
                {
                    // A tag's own entry wins over the * default; an entry passes when its priority
                    // value is at least the filter's, e.g. WARN (5) passes an INFO (4) filter and
                    // DEBUG (3) does not.
                    AndroidLogEventLevel filterLevel = this.filter.getOrDefault(tag, defaultFilterLevel);

                    if (level.value >= filterLevel.value)
                    {
                        LogcatEvent logEvent = new LogcatEvent(pid, tid, sec, nsec, lid, uid, level, tag, message);
                        eventConsumer.accept(logEvent);

                        // After the "Fatal signal" event, crash info is expected from another process.
                        if (tag.equals("libc") && message.startsWith("Fatal signal"))
                        {
                            // Only a Fatal signal that passed the filter starts crash tracking.
                            waitingForCrashInfo = true;
                            this.keepAlive.set(true);
                        }
                    }
                }
                else if(waitingForCrashInfo)
                {
                    // Either message marks the debugger process for this crash; the pid is
                    // remembered, but nothing is forwarded.
                    if(message.startsWith("debuggerd: handling request") || message.startsWith("received crash request"))
                    {
                        debuggerdPid = pid;
                    }
                    // This will be an error with the tag "DEBUG".
                    else if(tag.equals("DEBUG") && message.startsWith("*** ***"))
                    {
                        // the crash info follows from this pid
                        crashInfoPid = pid;
                        // The banner ends the wait, so from here only the watched, crash and
                        // debugger pids pass the pid filter; the banner itself is the first crash
                        // event.
                        waitingForCrashInfo = false;
                        crashEventConsumer.accept(new LogcatEvent(pid, tid, sec, nsec, lid, uid, level, tag, message));
                    }
                }
                else if(pid == crashInfoPid) // received message from the debugger process after crashing
                {
                    // Every entry from the crash pid goes to the crash consumer, whatever its
                    // level or tag.
                    crashEventConsumer.accept(new LogcatEvent(pid, tid, sec, nsec, lid, uid, level, tag, message));
                    // the same process may also be the debuggerd process
                    if(pid == debuggerdPid && (message.startsWith("debuggerd: resuming target") || message.startsWith("Tombstone written")))
                    {
                        // When the crash pid is also the debugger pid, the end marker is handled
                        // here, since this branch comes before the debugger branch below; in both
                        // places the callback runs before keepAlive is cleared.
                        this.endOfCrashEventsCallback.doWork();
                        this.keepAlive.set(false);
                    }
                }
                else if(pid == debuggerdPid) // received message from android debugger process
                {
                    if(message.startsWith("debuggerd: resuming target") || message.startsWith("Tombstone written"))
                    {
                        this.endOfCrashEventsCallback.doWork();
                        this.keepAlive.set(false);
                    }
                }
            }
        }
        catch(IOException ex)
        {
            // Other IO errors are logged, and handleStream then returns normally.
            if(ex instanceof InterruptedIOException)
            {
                // rethrow this one to handle InterruptibleInputStream
                throw (InterruptedIOException)ex;
            }
            log.error(ex.getMessage(), ex);
        }
    }

    private static LogcatEvent processEvent(final byte[] bytes)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return processEvent(buffer);
    }

    /**
     * Same as the array version, but parsing starts at pos.
     */
    private static LogcatEvent processEvent(final byte[] bytes, int pos)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(pos);

        return processEvent(buffer);
    }


    /**
     * Parses the entry at the buffer's position with the layout handleStream uses and moves the
     * position to the start of the next entry, so repeated calls step through back-to-back entries
     * in an array. It returns null with the position at the end when 4 or fewer bytes remain, and
     * null when the entry's length is 0.
     */
    private static LogcatEvent processEvent(ByteBuffer buffer)
    {
        byte[] bytes = buffer.array();
        int start = buffer.position();

        if (start + 4 >= bytes.length)
        {
            buffer.position(bytes.length);
            return null;
        }

        int length = Short.toUnsignedInt(buffer.getShort());
        int headerSize = Short.toUnsignedInt(buffer.getShort());

        // a headerSize of 0 is treated as the 20 byte header
        if(headerSize == 0)
            headerSize = 20;
        else if(headerSize != 24 && headerSize != 28)
            throw new IllegalStateException();

        // empty entry, no event to create
        if(length == 0)
            return null;

        int eventLength = length + headerSize;

        int pid = buffer.getInt();

        long tid, sec, nsec;
        if (headerSize < 28)
        {
            tid = buffer.getInt();
            sec = buffer.getInt();
            nsec = buffer.getInt();
        }
        else
        {
            // these upcasts are necessary because Java has no unsigned ints. These will be unchanged unless the numbers are really big.
            tid = Integer.toUnsignedLong(buffer.getInt());
            sec = Integer.toUnsignedLong(buffer.getInt());
            nsec = Integer.toUnsignedLong(buffer.getInt());
        }

        long lid, uid;
        if (headerSize == 20)
        {
            lid = uid = 0L;
        }
        else if (headerSize == 24)
        {
            long someValue = Integer.toUnsignedLong(buffer.getInt());
            // if this is really big, this is likely a UID, so assume the LID is 0
            if(someValue >= 16) {
                uid = someValue;
                lid = 0;
            } else {
                uid = 0;
                lid = someValue;
            }
        }
        else
        {
            lid = Integer.toUnsignedLong(buffer.getInt());
            uid = Integer.toUnsignedLong(buffer.getInt());
        }


        // drop a trailing NUL and newline from the message
        int messageTerminatorPos = start + eventLength;
        // The entry end is start + eventLength here, since the array may hold more entries after
        // this one.
        if(bytes[messageTerminatorPos - 1] == 0)
            --messageTerminatorPos;
        if(bytes[messageTerminatorPos - 1] == (byte)'\n')
            --messageTerminatorPos;

        int levelOrdinal = buffer.get();
        AndroidLogEventLevel level = ((levelOrdinal >= 0) && (levelOrdinal <= 8)) ?
                AndroidLogEventLevel.values()[levelOrdinal] :
                AndroidLogEventLevel.UNKNOWN;
        int messageSeparator = ArrayUtils.indexOf(bytes, (byte)0, buffer.position());
        String tag = new String(bytes, buffer.position(), messageSeparator - buffer.position(), StandardCharsets.UTF_8);
        buffer.position(messageSeparator + 1);
        String message = new String(bytes, buffer.position(), messageTerminatorPos - buffer.position(), StandardCharsets.UTF_8);
        buffer.position(start + eventLength);
        return new LogcatEvent(pid, tid, sec, nsec, lid, uid, level, tag, message);
    }


    /**
     * DEFAULT and VERBOSE both map to TRACE, UNKNOWN maps to ALL and SILENT to OFF.
     */
    public static Level log4jLevel(AndroidLogEventLevel priority)
    {
        return switch(priority)
        {
            case UNKNOWN -> Level.ALL;
            case DEFAULT, VERBOSE -> Level.TRACE;
            case DEBUG -> Level.DEBUG;
            case INFO -> Level.INFO;
            case WARN -> Level.WARN;
            case ERROR -> Level.ERROR;
            case FATAL -> Level.FATAL;
            case SILENT -> Level.OFF;
        };
    }

    /**
     * Constants are declared in the order of their values, so values()[n] and the value n name the
     * same constant, which the parsers rely on.
     */
    public enum AndroidLogEventLevel {
        UNKNOWN((byte)0),
        DEFAULT((byte)1),
        VERBOSE((byte)2),
        DEBUG((byte)3),
        INFO((byte)4),
        WARN((byte)5),
        ERROR((byte)6),
        FATAL((byte)7),
        SILENT((byte)8);

        public final byte value;
        AndroidLogEventLevel(byte value) {
            this.value = value;
        }
    };

    /**
     * One parsed entry; lid and uid are 0 when the header has no field for them.
     */
    public record LogcatEvent(int pid,
                              long tid,
                              long sec,
                              long nsec,
                              long lid,
                              long uid,
                              AndroidLogEventLevel priority,
                              String tag,
                              String message)
    {
    }
}
