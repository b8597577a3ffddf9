/*
 * Streams os_trace log records for one named process from an iOS device, chosen by UDID, through
 * libimobiledevice, and hands them to a single consumer through a concurrent queue. run keeps
 * calling runLogRelay, which connects, waits out a passcode lock, polls the device's process list
 * until a process named processName appears, asks for that pid's activity stream, then reads
 * length-prefixed binary records until the thread is interrupted. Each record is decoded by
 * syslog_t.fromBytes and, when a filter is set, kept only if it clears the threshold
 * IOSLogRelayFilter picks from its filename, image name, subsystem and category. returnCode links
 * runLogRelay, sleep and run: only CANCELED_RETURN_CODE ends the loop, so reported errors lead to
 * a fresh connection.
 */
package callera.sw.core.platform.ios;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.callera.libimobiledevice.LibimobiledeviceException;
import com.callera.libimobiledevice.libimobiledevice_typed;

import static com.callera.libimobiledevice.libimobiledevice_typed.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class IOSLogRelay implements Runnable
{
	private static final Logger log = Logger.getLogger(IOSLogRelay.class);

	private static final cstring OS_TRACE_RELAY_SERVICE_NAME = cstring("com.apple.os_trace_relay");
	private final String udid;
	private boolean isCanceled;
	/**
	 * Outcome of the last runLogRelay pass: CANCELED_RETURN_CODE, ERROR_RETURN_CODE for an
	 * unexpected reply, or the library error code from a caught LibimobiledeviceException.
	 */
	private int returnCode;
	private static final int ERROR_RETURN_CODE = -1;
	private static final int CANCELED_RETURN_CODE = -2;
	private final String processName;
	private final IOSLogRelayFilter filter;
	/**
	 * Written by the relay thread and drained by whoever called getLogQueue; ConcurrentLinkedQueue
	 * lets both sides work without locks and never refuses an element.
	 */
	private final Queue<syslog_t> logQueue;
	private static final Set<String> ignoredProcesses = Set.of(new String[]{"CircleJoinRequested", "CommCenter",
			"HeuristicInterpreter", "MobileMail", "PowerUIAgent", "ProtectedCloudKeySyncing", "SpringBoard",
			"UserEventAgent", "WirelessRadioManagerd", "accessoryd", "accountsd", "aggregated", "analyticsd",
			"appstored", "apsd", "assetsd", "assistant_service", "backboardd", "biometrickitd", "bluetoothd",
			"calaccessd", "callservicesd", "cloudd", "com.apple.Safari.SafeBrowsing.Service", "contextstored",
			"corecaptured", "coreduetd", "corespeechd", "cdpd", "dasd", "dataaccessd", "distnoted", "dprivacyd",
			"duetexpertd", "findmydeviced", "fmfd", "fmflocatord", "gpsd", "healthd", "homed", "identityservicesd",
			"imagent", "itunescloudd", "itunesstored", "kernel", "locationd", "maild", "mDNSResponder", "mediaremoted",
			"mediaserverd", "mobileassetd", "nanoregistryd", "nanotimekitcompaniond", "navd", "nsurlsessiond", "passd",
			"pasted", "photoanalysisd", "powerd", "powerlogHelperd", "ptpd", "rapportd", "remindd", "routined",
			"runningboardd", "searchd", "sharingd", "suggestd", "symptomsd", "timed", "thermalmonitord",
			"useractivityd", "vmd", "wifid", "wirelessproxd"});

	/**
	 * Per-record threshold filter; each of the four maps goes from a record field value to a
	 * Level, and a "*" key gives that map's default.
	 */
	public static final class IOSLogRelayFilter
	{
		Map<String, Level> filenames;
		Map<String, Level> imageNames;
		Map<String, Level> subsystems;
		Map<String, Level> categories;
		Level filenameDefault;
		Level imageNameDefault;
		Level subsystemDefault;
		Level categoryDefault;
		boolean hasFilenames;
		boolean hasImageNames;
		boolean hasSubsystems;
		boolean hasCategories;

		public IOSLogRelayFilter(
			Map<String, Level> filenames,
			Map<String, Level> imageNames,
			Map<String, Level> subsystems,
			Map<String, Level> categories)
		{
			this.filenames  = filenames;
			this.imageNames = imageNames;
			this.subsystems = subsystems;
			this.categories = categories;

			// These flags are computed before "*" is removed, so a map holding only "*" still
			// marks its field as active and applies just the default.
			hasFilenames  = ! filenames.isEmpty();
			hasImageNames = ! imageNames.isEmpty();
			hasSubsystems = ! subsystems.isEmpty();
			hasCategories = ! categories.isEmpty();

			// The wildcard entry is removed from the caller's map itself, so later lookups by
			// field value never match "*".
			if (filenames.remove("*") instanceof Level l)
				filenameDefault = l;
			if (imageNames.remove("*") instanceof Level l)
				imageNameDefault = l;
			if (subsystems.remove("*") instanceof Level l)
				subsystemDefault = l;
			if (categories.remove("*") instanceof Level l)
				categoryDefault = l;
		}

		public boolean pass(syslog_t event)
		{
			Level passingLevel = null;
			Level filterLevel;

			if (hasFilenames)
			{
				filterLevel = (filenames.get(event.filename) instanceof Level l) ? l : filenameDefault;

				// Keeps the lowest non-null threshold seen so far; a null from a later field never
				// replaces a set one, but a null start is replaced by whatever comes next.
				if ((passingLevel == null) || ((filterLevel != null) && (filterLevel.asInt < passingLevel.asInt)))
					passingLevel = filterLevel;
			}

			if (hasImageNames)
			{
				filterLevel = (imageNames.get(event.imageName) instanceof Level l) ? l : imageNameDefault;

				if ((passingLevel == null) || ((filterLevel != null) && (filterLevel.asInt < passingLevel.asInt)))
					passingLevel = filterLevel;
			}

			if (hasSubsystems)
			{
				filterLevel = (subsystems.get(event.subsystem) instanceof Level l) ? l : subsystemDefault;

				if ((passingLevel == null) || ((filterLevel != null) && (filterLevel.asInt < passingLevel.asInt)))
					passingLevel = filterLevel;
			}

			if (hasCategories)
			{
				filterLevel = (categories.get(event.category) instanceof Level l) ? l : categoryDefault;

				if ((passingLevel == null) || ((filterLevel != null) && (filterLevel.asInt < passingLevel.asInt)))
					passingLevel = filterLevel;
			}

			// The comparison is strict: with threshold INFO (1), a DEBUG record (2) passes but an
			// INFO record is dropped, and a NOTICE record (0) never passes once any threshold
			// applies.
			return (passingLevel == null) || (passingLevel.asInt < event.level.asInt);
		}
	}

	public IOSLogRelay(
		String udid,
		String processName,
		IOSLogRelayFilter filter)
	{
		this.udid = udid;
		this.processName = processName;
		this.filter = filter;
		this.logQueue = new ConcurrentLinkedQueue<>();
	}

	boolean logQueueAccessed = false;
	/**
	 * Only the first call gets the queue; any later call throws IllegalStateException, keeping a
	 * single consumer.
	 */
	public Queue<syslog_t> getLogQueue()
	{
		if (logQueueAccessed) {
			throw new IllegalStateException("logQueue shouldn't be accessed by more than one client");
		}
		logQueueAccessed = true;
		return logQueue;
	}

	/**
	 * Opens its own os_trace_relay connection on each call, separate from the one runLogRelay
	 * holds, and returns the reply to a PidList request as a dd-plist object.
	 */
	private NSObject getPidList(idevice_t device, lockdownd_client_t lockdown)
	{
		try (AutoCleaner cleaner = new AutoCleaner())
		{
			var svc = cleaner.newStruct(
					"service descriptor",
					lockdownd_service_descriptor_t::new,
					libimobiledevice_typed::lockdownd_service_descriptor_free);
			Libimobiledevice.checkResult(
					lockdownd_start_service(lockdown, OS_TRACE_RELAY_SERVICE_NAME, svc.in()),
					"Could not connect to lockdownd");


			var osTrace = cleaner.newStruct("osTrace", property_list_service_client_t::new, libimobiledevice_typed::property_list_service_client_free);
			var osTraceClient = new service_client_t();

			Libimobiledevice.checkResult(
					property_list_service_client_new(device, svc, osTrace.in()),
					"Could not start service com.apple.os_trace_relay.");
			Libimobiledevice.checkResult(
					property_list_service_get_service_client(osTrace, osTraceClient.in()),
					"Could not start plist service for com.apple.os_trace_relay.");


			var dict = plist_new_dict();
			plist_dict_set_item(dict, cstring("Request"), plist_new_string(cstring("PidList")));

			Libimobiledevice.checkResult(
					property_list_service_send_xml_plist(osTrace, dict),
					"Could not send plist to device.");

			plist_free(dict);

			recvBytes(osTraceClient, 1); //TODO: is this the expected int value?
			// These four bytes are read big-endian without flip, unlike the framing in
			// runLogRelay; 00 00 01 2C gives 300.
			int length = varInt(recvBytes(osTraceClient, 4));

			BytesOut plistDataReceived = new BytesOut(length);
			Libimobiledevice.checkResult(
				service_receive(
					osTraceClient,
					plistDataReceived,
					length,
					new IntOut()),
				"Device disconnected");

			// PropertyListParser.parse detects the plist format from the bytes themselves.
			return PropertyListParser.parse(plistDataReceived.getValue());
		}
		catch (PropertyListFormatException | IOException | ParseException | ParserConfigurationException | SAXException e)
		{
			// Parse failures become unchecked exceptions that runLogRelay does not catch, so they
			// leave run and end the relay thread.
			throw new RuntimeException(e);
		}
	}


	@Override
	public void run()
	{
		Thread.currentThread().setName("Ios Log Relay");

		// Each pass opens a new connection; any returnCode other than CANCELED_RETURN_CODE,
		// including an error, starts another pass.
		while (!isCanceled)
		{
			runLogRelay();

			if (returnCode == CANCELED_RETURN_CODE)
			{
				isCanceled = true;
			}
		}
	}

	/** Use this to work with cancellation and interrupts.
	 *
	 * @param ms time to sleep
	 * @return true if finished sleeping and false otherwise (cancel or interrupt occurred)
	 */
	private boolean sleep(int ms) {
		// Thread.interrupted clears the interrupt flag, so the cancellation is recorded in
		// returnCode instead; both exits set CANCELED_RETURN_CODE.
		if (Thread.interrupted()) {
			returnCode = CANCELED_RETURN_CODE;
			log.info("Canceled");
			return false;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			returnCode = CANCELED_RETURN_CODE;
			log.info("Canceled");
			return false;
		}
		return true;
	}

	/**
	 * Every return sets returnCode first, but a RuntimeException from getPidList, parseInt or
	 * varInt propagates out instead.
	 */
	private void runLogRelay()
	{
		try(AutoCleaner cleaner = new AutoCleaner())
		{
			var device = cleaner.newStruct("device", idevice_t::new, libimobiledevice_typed::idevice_free);
			Libimobiledevice.checkResult(
				idevice_new_with_options(device.in(), cstring(udid), CONNECTION_NETWORK | CONNECTION_USBMUXD),
				String.format("Device with udid %s not found!?", udid));

			var lockdown = cleaner.newStruct("lockdownd", lockdownd_client_t::new, libimobiledevice_typed::lockdownd_client_free);
			var svc = cleaner.newStruct("service descriptor", lockdownd_service_descriptor_t::new, libimobiledevice_typed::lockdownd_service_descriptor_free);

			Libimobiledevice.checkResult(
				lockdownd_client_new_with_handshake(device, lockdown.in(), cstring("idevicesyslog")),
				"Could not connect to lockdownd");

			var svcOut = svc.in();
			int lerr = lockdownd_start_service(lockdown, OS_TRACE_RELAY_SERVICE_NAME, svcOut);

			// break passcodeWait leaves the block with the new lerr and continues at the check
			// below; if sleep returns false the loop ends and the method returns with returnCode
			// already set to canceled.
			passcodeWait:
			if (lerr == LOCKDOWN_E_PASSWORD_PROTECTED) {
				System.err.println("*** Device is passcode protected, enter passcode on the device to continue ***");

				do {
					lerr = lockdownd_start_service(lockdown, OS_TRACE_RELAY_SERVICE_NAME, svcOut);
					if (lerr != LOCKDOWN_E_PASSWORD_PROTECTED) break passcodeWait;
				} while (sleep(1000));

				return;
			}

			Libimobiledevice.checkResult(lerr, "Could not connect to lockdownd");

			var osTrace = cleaner.newStruct("osTrace", property_list_service_client_t::new, libimobiledevice_typed::property_list_service_client_free);
			var osTraceClient = new service_client_t();

			Libimobiledevice.checkResult(
				property_list_service_client_new(device, svc, osTrace.in()),
				"Could not start service com.apple.os_trace_relay.");
			Libimobiledevice.checkResult(
				property_list_service_get_service_client(osTrace, osTraceClient.in()),
				"Could not start plist service for com.apple.os_trace_relay.");

			int pid = -1;

			//TODO: possible infinite loop?
			while (pid == -1)
			{
				var pidList = getPidList(device, lockdown);

				// Each continue skips the 50 ms sleep, so a malformed reply triggers an immediate
				// new request; the loop ends only on a match or cancellation.
				if (!(pidList instanceof NSDictionary responseDict))
					continue;

				if (!(responseDict.get("Status") instanceof NSString status))
					continue;

				if (!(status.toString().equals("RequestSuccessful")))
					continue;

				if (!(responseDict.get("Payload") instanceof NSDictionary payload))
					continue;

				for (var payloadEntry : payload.entrySet())
				{
					if (!(payloadEntry.getValue() instanceof NSDictionary process))
						continue;

					if (!(process.get("ProcessName") instanceof NSString nsProcessName))
						continue;

					if (nsProcessName.toString().equals(processName))
					{
						// Payload keys are pids as decimal strings; if several processes share the
						// name, the first in iteration order wins.
						pid = Integer.parseInt(payloadEntry.getKey());
						break;
					}
				}

				if (!sleep(50))
					return;
			}

			var dict = plist_new_dict();
			plist_dict_set_item(dict, cstring("Request"), plist_new_string(cstring("StartActivity")));
			plist_dict_set_item(dict, cstring("MessageFilter"), plist_new_int(65535));
			plist_dict_set_item(dict, cstring("Pid"), plist_new_int(pid));
			// StreamFlags sets bits 2 to 5, i.e. 4 + 8 + 16 + 32 = 60.
			plist_dict_set_item(dict, cstring("StreamFlags"), plist_new_int((1 << 2) | (1 << 3) | (1 << 4) | (1 << 5)));

			Libimobiledevice.checkResult(
				property_list_service_send_xml_plist(osTrace, dict),
				"Could not send plist to device.");

			plist_free(dict);

			// The first four bytes, little-endian, give how many bytes hold the reply length; 04
			// 00 00 00 means four, and a count above four makes varInt throw.
			int length_length = varInt(flip(recvBytes(osTraceClient, 4))); //TODO: is this the expected int value?
			int length = varInt(flip(recvBytes(osTraceClient, length_length))); //TODO: is this the expected int value?

			BytesOut plistDataReceived = new BytesOut(length);
			Libimobiledevice.checkResult(
				service_receive(
					osTraceClient,
					plistDataReceived,
					length,
					new IntOut()),
				"Device disconnected");
			// This reply is a binary plist decoded with libplist, while getPidList parses with
			// dd-plist.
			var response = new plist_t();
			Libimobiledevice.checkResult(
				plist_from_bin(plistDataReceived.getValue(), length, response.in()),
				"Couldn't read plist response for os_trace request.");

			var statusNode = plist_dict_get_item(response, cstring("Status"));
			var status = new StringOut();
			plist_get_string_val(statusNode, status);
			// The status string is read before the response is freed.
			plist_free(response);

			// A refused request ends this pass with ERROR_RETURN_CODE, so run reconnects and looks
			// up the pid again.
			if (!status.getValue().equals("RequestSuccessful")) {
				System.err.printf("ERROR: os_trace request not successful: %s.%n", status);
				returnCode = ERROR_RETURN_CODE;
				return;
			}

			final int LINE_BUFFER_SIZE = 65536;

			var firstByte = new BytesOut(1);
			var lineLength = new BytesOut(4);
			var lineBuffer = new BytesOut(LINE_BUFFER_SIZE);
			var bytesReceived = new IntOut();

			while (!Thread.interrupted()) {

				// The 100 ms timeout lets the loop notice an interrupt at least that often while
				// the device is quiet.
				int timeoutOrResult = service_receive_with_timeout(osTraceClient, firstByte, 1, bytesReceived, 100);

				if (timeoutOrResult == SERVICE_E_TIMEOUT)
					continue;

				Libimobiledevice.checkResult(timeoutOrResult , "Device disconnected");

				// Each record starts with the marker byte 2; anything else ends the pass with an
				// error and run reconnects.
				if (firstByte.getValue()[0] != 2) {
					System.err.printf("ERROR: unexpected data%n");
					returnCode = ERROR_RETURN_CODE;
					return;
				}

				Libimobiledevice.checkResult(service_receive(
					osTraceClient,
					lineLength,
					4,
					bytesReceived),
					"Device disconnected");

				// Record length is little-endian: 10 00 00 00 gives 16.
				int length1 = varInt(flip(lineLength.getValue())); //TODO: is this the expected int value?

				byte[] lineBufferBytes;

				// Records up to LINE_BUFFER_SIZE reuse one buffer and pass on a copy of length1 bytes.
				// Larger records get a fresh array of exactly length1 bytes.
				if (length1 > LINE_BUFFER_SIZE)
				{
					lineBufferBytes = recvBytes(osTraceClient, length1);
				} else
				{
					Libimobiledevice.checkResult(service_receive(
						osTraceClient,
						lineBuffer,
						length1,
						bytesReceived),
						"Device disconnected");
					// The copy is needed because lineBuffer is overwritten by the next record, and
					// fromBytes uses data.length to decide whether subsystem and category are
					// present, so the array must be exactly length1 long.
					lineBufferBytes = Arrays.copyOf(lineBuffer.getValue(), length1);
				}

				// Inside this loop the local log is the decoded record and shadows the class
				// Logger.
				syslog_t log = syslog_t.fromBytes(lineBufferBytes);

				// With no filter every decoded record is queued.
				if (filter != null)
					if (!filter.pass(log))
						continue;

				logQueue.offer(log);
			}

			// Reached only when the loop sees an interrupt, which Thread.interrupted has already
			// cleared.
			returnCode = CANCELED_RETURN_CODE;
		}
		catch (LibimobiledeviceException ex)
		{
			// The library error code becomes returnCode, so run retries unless that code equals
			// CANCELED_RETURN_CODE.
			log.error("error [" + ex.getErrorCode() + "] " + ex.getMessage(), ex);
			returnCode = ex.getErrorCode();
		}
	}

	/**
	 * Returns a buffer of the requested size after one service_receive; the received byte count is
	 * discarded.
	 */
	private static byte[] recvBytes(service_client_t service, int length)
	{
		BytesOut data = new BytesOut(length);
		Libimobiledevice.checkResult(service_receive(
				service,
				data,
				length,
				new IntOut()),
				"Device disconnected");
		return data.getValue();
	}

	/**
	 * Reverses byte order; flip then varInt decodes a little-endian integer.
	 */
	private static byte[] flip(byte[] bytes)
	{
		var flipped = new byte[bytes.length];

		for (int i = 0; i < bytes.length; i++)
		{
			flipped[bytes.length - i - 1] = bytes[i];
		}

		return flipped;
	}

	/**
	 * Reads up to four bytes as a big-endian unsigned value: {0x01, 0x2C} gives 300, an empty
	 * array gives 0, and four bytes with the top bit set give a negative int.
	 */
	private static int varInt(byte[] bytes)
	{
		int val = 0;

		if (bytes.length > 4)
		{
			throw new RuntimeException();
		}

		for (byte b : bytes)
		{
			val = (val << 8) | (b & 0xFF);
		}

		return val;
	}

	/**
	 * asInt orders the thresholds compared in IOSLogRelayFilter.pass; device level bytes are
	 * mapped to constants by syslog_t.getLevel.
	 */
	public enum Level
	{
		NOTICE(0),
		INFO(1),
		DEBUG(2),
		ERROR(3),
		FAULT(4),
		UNKNOWN(5);

		private int asInt;

		Level(int asInt)
		{
			this.asInt = asInt;
		}
	}

	/**
	 * NOTICE maps to WARN and UNKNOWN to ALL; being a switch expression over the enum with no
	 * default, a new Level constant must get a case here to compile.
	 */
	public static org.apache.log4j.Level log4jLevel(Level level) {
		return switch (level) {
			case NOTICE -> org.apache.log4j.Level.WARN;
			case INFO -> org.apache.log4j.Level.INFO;
			case DEBUG -> org.apache.log4j.Level.DEBUG;
			case ERROR -> org.apache.log4j.Level.ERROR;
			case FAULT -> org.apache.log4j.Level.FATAL;
			case UNKNOWN -> org.apache.log4j.Level.ALL;
		};
	}

	/**
	 * One decoded os_trace record; subsystem and category are null when the record ends after the
	 * message.
	 */
	public record syslog_t(
		int pid,
		int timeSeconds,
		int timeMicroseconds,
		Level level,

		String filename,
		String imageName,
		String message,
		String subsystem,
		String category
	)
	{
		public static syslog_t fromBytes(byte[] data) {
			// the data comes from reading syslog_relay_entry struct fields and strings
			// but not the struct itself. Technically, I could use
			// JNA to map off of this data, but I would have to write the entire struct
			// and I'm only using half of it

			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// Fixed little-endian offsets: pid at 9, seconds at 55, microseconds at 63, level byte
			// at 68, image name and message sizes at 107 and 109, subsystem and category sizes at
			// 117 and 121, strings from 129.
			buffer.position(buffer.position() + 9); // header junk

			// PID
			int pid = buffer.getInt();
			buffer.position(buffer.position() + 42); // header junk

			// TIME
			int seconds = buffer.getInt();
			buffer.position(buffer.position() + 4); // header junk

			int microseconds = buffer.getInt();
			buffer.position(buffer.position() + 1); // header junk

			// LEVEL
			Level level = getLevel(buffer.get());
			buffer.position(buffer.position() + 38); // header junk

			// other sizes
			char imageNameSize = buffer.getChar();
			char messageSize = buffer.getChar();
			buffer.position(buffer.position() + 6); // header junk

			// subsystem and category sizes
			int subsystemSize = buffer.getInt();
			int categorySize = buffer.getInt();
			buffer.position(buffer.position() + 4); // header junk

			// The filename is zero-terminated, so the record needs a zero byte at or after offset
			// 129.
			int endFilename = indexOf(data, (byte) 0, buffer.position());
			String filename = new String(data, buffer.position(), endFilename - buffer.position());

			buffer.position(endFilename + 1); // +1 to skip the null terminator
			// Sizes include the terminator: an imageNameSize of 6 reads 5 bytes and advances 6;
			// strings use the platform default charset.
			String imageName = new String(data, buffer.position(), imageNameSize - 1);

			buffer.position(buffer.position() + imageNameSize);
			String message = new String(data, buffer.position(), messageSize - 1);

			buffer.position(buffer.position() + messageSize);
			String subsystem = null;
			String category = null;

			// Subsystem and category are read only if bytes remain after the message.
			if (buffer.position() < data.length) {
				subsystem = new String(data, buffer.position(), subsystemSize - 1);
				buffer.position(buffer.position() + subsystemSize);
				category = new String(data, buffer.position(), categorySize - 1);
				buffer.position(buffer.position() + categorySize);
			}

			return new syslog_t(
				pid,
				seconds,
				microseconds,
				level,
				filename,
				imageName,
				message,
				subsystem,
				category);
		}

		/**
		 * Returns -1 when the value is absent from offset onward.
		 */
		static int indexOf(byte[] data, byte value, int offset) {
			for (int i = offset; i < data.length; i++) {
				if (data[i] == value) {
					return i;
				}
			}
			return -1;
		}

		public static Level getLevel(byte data) {
			Level level;
			switch (data) {
				case 0x00 -> level = Level.NOTICE;
				case 0x01 -> level = Level.INFO;
				case 0x02 -> level = Level.DEBUG;
				case 0x10 -> level = Level.ERROR;
				case 0x11 -> level = Level.FAULT;
				default -> {
					// Integer.toHexString sign-extends the byte, so 0x80 is logged as ffffff80.
					log.error("unknown os_log level: 0x" + Integer.toHexString(data));
					level = Level.UNKNOWN;
				}
			}
			return level;
		}
	}
}
