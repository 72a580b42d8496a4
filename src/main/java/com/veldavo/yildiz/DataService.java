/*
 * Runs a background socket session as an Android service. initSession sets up the connection and
 * state on a worker thread and then starts a parser thread. That thread loops while active: it
 * reconnects through sendPending when the link looks stale, sends the newest queued request and
 * reads packets. Each packet is split into type/length records, whose payload parsers share the
 * field pos and pass results to one static ViewCallback listener. Without keepAlive the parser
 * stops the service 10 seconds after startTime. A pass that throws shuts the session down and
 * re-runs initSession unless the service was destroyed.
 */
package com.veldavo.yildiz;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.veldavo.yildiz.activities.AppActivity;
import com.veldavo.yildiz.callback.ViewCallback;
import com.veldavo.yildiz.config.SessionInfo;

import java.util.Vector;

public class DataService extends Service {

	/**
	 * Cleared by shutdown; the parser loop exits once it sees false, and attachListener treats an
	 * inactive instance as stale.
	 */
	private boolean active;
	/**
	 * True only after initSession has tried to connect and started the parser; shutdown resets it.
	 */
	public boolean ready;
	/**
	 * Set by onDestroy; attachListener drops an instance marked this way, and the parser's restart
	 * path checks it.
	 */
	public boolean destroyed;
	
	public static boolean running;
	
	public static DataService instance;
	public static SocketConnection connection;
	/**
	 * Guarded by queueLock; filled by enqueue and by sendPending's resend, drained by
	 * processQueue.
	 */
	private Vector<QueuedRequest> requestQueue = new Vector<QueuedRequest>(2,1);
	/**
	 * Start of the 10-second window after which, without keepAlive, the parser stops the service;
	 * reset by initSession and setKeepAlive(false).
	 */
	public static long startTime;
	/**
	 * Refreshed whenever a packet or record arrives or a reconnect succeeds; a waiting request
	 * with 10 seconds of silence forces a reconnect.
	 */
	public long lastActivity;
	/**
	 * The three locks are created inside the session thread, so the synchronized accessors and
	 * enqueue need initSession to have run first.
	 */
	private Object queueLock;
	private Object stateLock;
	private Object flagLock;
	public static boolean keepAlive = false;
	
	/**
	 * Buffers socket input and hands out complete packets as int arrays through parsePacket.
	 */
	private PacketBuffer receiver;
	private boolean busy;
	/**
	 * Stamped on each reconnect attempt; reconnects for stale sockets, silence or read errors are
	 * spaced at least one second after it.
	 */
	private long lastSendTime;
	/**
	 * Static receiver of parsed data; while it is null, each callback is skipped.
	 */
	private static ViewCallback listener; 

	
	private Vector<String[]> dataRows = new Vector<String[]>();
	private Vector<String> names = new Vector<String>();
	private Vector<String> values = new Vector<String>(1,1);

    public static long lastActiveTime;

	/**
	 * False restarts the 10-second countdown to self-stop; true records the time in lastActiveTime
	 * instead.
	 */
	public static void setKeepAlive(boolean b){
		keepAlive = b;
		if(!keepAlive) startTime = SystemClock.elapsedRealtime();
        else lastActiveTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Clears both the activity's service reference and the static listener, so parsed data is no
	 * longer delivered.
	 */
	public static void detachActivity(AppActivity a){
		a.dataService = null;
		listener = null;
	} 

	/**
	 * Discards a stale instance (destroyed, or alive but inactive, which is also stopped) before
	 * registering the callback, so the caller may get null and must then wait for setService from
	 * a new session.
	 */
	public static DataService attachListener(ViewCallback c, int mode) {
		if(DataService.instance != null){
			if(DataService.instance.destroyed) DataService.instance =null;
			else if(!DataService.instance.active){
				try {
					Intent i = new Intent(DataService.instance.getApplicationContext(), DataService.class);
					DataService.instance.getApplication().stopService(i);
				} catch (Exception e) { }
				DataService.instance = null;
			}
		}

        listener = c;
		return instance;
	}

    /**
     * Read offset in the packet being parsed; parseMessages moves it past each type/length pair
     * and payload, and the parse methods start reading their payload there.
     */
    private int pos = 0;

    /**
     * True while the last sent request expects a view update; it arms the parser's reconnect after
     * 10 seconds of silence.
     */
    private boolean waiting = false;
	
	/**
	 * Code of the last sent request; parseRows and parseStrings deliver data only when it is 60,
	 * and sendPending resends it.
	 */
	private int messageType = 0;
	/**
	 * Consecutive failed reconnects; sendPending throws when this reaches 3, which makes the
	 * parser restart the session.
	 */
	private int failures = 0;
	private final IBinder binder = new LocalBinder();
	
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		destroyed = false;		
		// Published before the session thread starts, so attachListener can find the service while
		// it is still connecting.
		instance = this;		
		initSession();
	}
	
	private void initSession(){
		new Thread (new Runnable () {	
			public void run(){
				try {
					ready = false; 
					queueLock = new Object();
					flagLock = new Object();
					stateLock = new Object();
					connection = new SocketConnection();
					receiver = new PacketBuffer();			
					startTime = SystemClock.elapsedRealtime();
					dataRows = new Vector<String[]>();
					names = new Vector<String>();
					values = new Vector<String>();					
					lastActivity = SystemClock.elapsedRealtime();					
					messageType = 0;
					pos = 0;
					setBusy(false);
					active = true;
					// A failed first connect is ignored here; recovery is left to the parser loop.
					try {
						connection.connect();
					} catch (Exception e) {}
					startParser();
					ready = true;
					// The listener learns of the service only now, after the connection attempt
					// and parser start.
					if (listener != null) listener.setService(instance);
				} catch (Exception e) {
					AppActivity.logError(e);
				}			
			}
		}).start();

	}
	
	/**
	 * A failed send triggers an immediate reconnect when the network is up; the request itself is
	 * resent through the queue entry sendPending adds.
	 */
	private void sendRequest(String arg) {
		try {
			AppActivity.logMessage("------------>Request:"+arg);
			connection.send(arg);
		} catch (Exception e) {
			AppActivity.logError(e);
			try {
				if(AppActivity.isNetworkAvailable(getApplicationContext())) sendPending();
			} catch (Exception ex) {
				AppActivity.logError(ex);
			}
		}
	}
	
	public void setWaiting(boolean b) {
		synchronized (flagLock) {waiting = b;}	
	}
	
	public boolean isWaiting() {
		synchronized (flagLock) {return waiting;}		
	}
	
	/**
	 * Setting busy makes the parser reconnect on its next online pass.
	 */
	public void setBusy(boolean b){
		synchronized (stateLock) {busy = b;}		
	}
	
	public boolean isBusy(){
		synchronized (stateLock) {return busy;}	
	}

	/**
	 * Reconnects from scratch: it closes the socket, drops buffered input and connects again. If
	 * nothing is queued, it re-adds the last request (messageType, lastArgs, waiting) so the next
	 * processQueue resends it. Success clears failures and busy. A failure is only counted, except
	 * the third in a row, which throws and makes the parser restart the session.
	 */
	public void sendPending() throws Exception{
		try {
			connection.close();
			receiver.clear();
			// Stamped before connecting, so even a failed attempt holds off the next spaced retry
			// for a second.
			lastSendTime = SystemClock.elapsedRealtime();			
			connection.connect();			
			synchronized (queueLock) {
				if (requestQueue.size() == 0) {
					requestQueue.add(new QueuedRequest(messageType, lastArgs, isWaiting()));
				}
			}
			lastActivity = SystemClock.elapsedRealtime();
            failures = 0;
            setBusy(false);
		} catch (Exception e) {
			 failures++;
			 if(failures == 3) throw new Exception();
		}
	}
	
	private void startParser(){
		new Thread("Parser"){
	
			@Override
			public void run() {
				AppActivity.logMessage("Parser Thread is created now");
				while (true) {
					try 
					{			
						if(!active) break;
						
						long currentTime;
						boolean isOnline = false;
						
						try {
							isOnline = AppActivity.isNetworkAvailable(getApplicationContext());
						} catch (Exception e) {
							AppActivity.logError(e);
						}
						
						currentTime = SystemClock.elapsedRealtime();
						
						// Example: with startTime at 5000 ms and keepAlive false, the first pass
						// at 15000 ms or later stops the service and returns, skipping the
						// shutdown call after the loop.
						if(!keepAlive && currentTime >= startTime + 10000){
							getApplication().stopService(
									new Intent(getApplicationContext(), DataService.class));
							return;
						}
						
						if (isOnline){
							
							// Reconnect order: busy always reconnects; otherwise a waiting request
							// silent for 10 seconds, or a socket reporting shutdown, unbound or
							// unconnected, reconnects only if more than one second has passed
							// since lastSendTime.
							if (isBusy()){
								sendPending();
							} else if (isWaiting() && 
									currentTime > lastActivity + 10000) {
								if (currentTime - lastSendTime > 1000)
									sendPending();
							} else {
								if (connection.getSocket()!= null &&
										(connection.getSocket().isInputShutdown() || 
										 connection.getSocket().isOutputShutdown() ||
										 !connection.getSocket().isConnected() ||
										 !connection.getSocket().isBound())){
									if (currentTime - lastSendTime > 1000)
										sendPending();
								}
							}
							
							// The newest queued request goes out before the read, so a reply to it
							// can be parsed in the same pass.
							processQueue();		
							try {
								receiver.readFrom(connection.getDataInput());							
							} catch (Exception e) {
								AppActivity.logError(e);
								if (!active) return;
								if (currentTime-lastSendTime > 1000) sendPending();										
							}
							parseMessages();		
						} else{
							try {
								sleep(2000);
							} catch (Exception e) {
								AppActivity.logError(e);
							}
                        }		
					} 
					catch (Exception e) {
						// Any exception escaping a pass, including sendPending's third failure,
						// ends this thread; a new session is tried after one second only if the
						// old one was still active.
						boolean restart = active;
						shutdown();
						if (restart) {
							try {
								sleep(1000);
							} catch (Exception ex) {
								AppActivity.logError(ex);
							}						
							
							// a service destroyed during the pause stays down
							if (!destroyed) initSession();
						}						
						return;
                    }
				}				
				// Reached when active turned false; the session is shut down from this thread.
				try {
					DataService.this.shutdown();
				} catch (Exception e) {
					AppActivity.logError(e);
				}
				AppActivity.logMessage("Parser Thread is dead now");
			}
		}.start();			
	}
	
	/**
	 * Arguments of the last sent request, kept so sendPending can resend it.
	 */
	private static String[] lastArgs;
		
	/**
	 * Builds one CRLF-terminated line. Example: code 60, args {"A","B"}, no pending error or
	 * status text, languageIndex 0 gives prefix + "Tip-60;0;;0;01" + deviceId + ";A;B;0;\r\n"; the
	 * language number and deviceId are appended with no separator. Returns null if building
	 * throws.
	 */
	private String buildRequest(int messageCode, String[] args) {
		String output = null;
		try {
			output = SessionInfo.getInstance().getRequestPrefix()+"Tip-"+messageCode+";"+
							(AppActivity.pendingError==null ? "0" : AppActivity.pendingError)+";"+
							(AppActivity.statusText==null ? "" : AppActivity.statusText)+";"+
							"0;0"+ (AppActivity.languageIndex+1)+ DefaultApplication.deviceId;
				
			if (args!=null)
				for (int i=0; i<args.length; i++)
					output += ";"+args[i];					
			output += ";0;"+"\r\n";
		} catch (Exception e) {
			AppActivity.logError(e);
			output = null;
		}
		return output;
	}

	
	private void processQueue() {
		synchronized (queueLock) {
			if (requestQueue.size()>0) {
				// only the most recent request is sent
				QueuedRequest item = requestQueue.lastElement();
				requestQueue.removeAllElements();
				// Any unparsed reply to an earlier request is dropped before the new one goes out.
				receiver.clear();
                messageType = item.getMessageCode();
                // A type-70 request starts from empty row, name and value lists.
                if (messageType == 70){
                    this.dataRows.clear();
                    this.names.clear();
                    this.values.clear();
                }
                lastArgs = item.getArgs();
                setWaiting(item.isUpdateView());
				String request = buildRequest(item.getMessageCode(), item.getArgs());		
				sendRequest(request);
			}
		}
	}
		
	/**
	 * The request waits for the parser's next pass; a later enqueue before that pass replaces it.
	 */
	public void enqueue(int messageCode, String[] args, boolean updateView) {
	  	synchronized (queueLock) {
	  		requestQueue.add(new QueuedRequest (messageCode, args, updateView));
	  	}	
	}
	
	/**
	 * Payload: decimal flag digits up to ';', one count value, then ';'-separated fields. Example:
	 * "12;", 2, "ab,;cd;" sets settings from 12 and yields {{"ab","1"},{"cd","0"}}.
	 */
	private void parseRows(int[] packet, int len) {
		try {
			int pidx		= this.pos;
			String[][] data	= new String[0][2];
			int length = 0; 
			StringBuilder builder = new StringBuilder();
			String digits		= "";	
			
			while (true) {
				char val	= (char)packet[pidx];		
				if (val == ';') break;
				digits += val;
				pidx++;
			}	
			int flagWord = Integer.parseInt(digits);    
			AppActivity.settings = new FlagBits(flagWord);
			pidx++;
			try {
				// Bounding the count by the remaining packet length keeps a corrupt value from
				// sizing a huge array.
				length = boundedCount(packet[pidx], packet, pidx + 1);
				pidx++;
				for (int i=pidx; i<this.pos+len; i++)
					builder.append((char)packet[i]);	
				String text = builder.toString();
				// The -1 limit keeps empty fields; fewer fields than the count throws and drops
				// the record.
				String[] fields = text.split(";", -1); 
				data = new String[length][2]; // [0]=value, [1]="1" if the value ended with ','
				for (int i =0; i<data.length; i++)
				  if (fields[i].endsWith(",")) {
					data[i][0] = fields[i].substring(0,fields[i].length()-1);
					data[i][1] = "1";
				  } else  {
					data[i][0] = fields[i];
					data[i][1] = "0";
				  }
			} catch (Exception e) {
				AppActivity.logError(e);
				return;
			}
			
			// Rows reach the listener only as replies to a type-60 request.
			if (messageType == 60 && listener!=null) {				
				listener.showTable(flagWord, length, data);	
			}
			
		} catch (Exception e) {
			AppActivity.logError(e);
		}
	}	
	
	/**
	 * Drains every complete packet the receiver holds, dispatching each record by type; the parse
	 * methods read their payload from pos, and the loop then steps pos past it by len.
	 */
	private void parseMessages() {
 
		int packet[] = null;
		
		try {
			if (active) packet = receiver.parsePacket();
		    if (packet == null) return;
			lastActivity = SystemClock.elapsedRealtime();
		} catch (Exception e) {
			AppActivity.logError(e);
		}

		while (packet !=null) {
            int mtype, len;
			pos = 0;
			// Each record is a type, a length, then length payload values; fewer than three values
			// left ends the packet.
			while (pos < packet.length-2) {
				try {						
					mtype = packet[pos++];						
					len = packet[pos++];
					switch (mtype){
					case 1: // Update
						parseUpdate(packet, len, true);
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 3:
						parseRows(packet, len);
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					
					case 8:
						parseStrings(packet, len);
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 19:
						parseMatrix(packet, len);
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 2: // REFRESH
						parseUpdate(packet, len, false);
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					// Types without a parser are skipped by their length, though the activity time
					// still advances.
					case 4:
						pos += len;	
						lastActivity = SystemClock.elapsedRealtime();
						break;

                        case 6: // Hosts
                            parseHosts(packet, len);
                            pos += len;
                            try {
                                // Only a changed primary host restarts the connection, from the
                                // first server in the list.
                                if(DefaultApplication.hostsChanged){
                                    DefaultApplication.hostsChanged = false;
                                    connection.serverIndex = 0;
                                    sendPending();
                                }
                            } catch (Exception e) {}
                            lastActivity = SystemClock.elapsedRealtime();
                            break;

					case 5:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 11:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;

					case 14:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 18: // index Info (Type=18)
						// Little-endian 16-bit value: payload 0x34, 0x12 gives 0x1234, which is
						// 4660.
						int index = packet[pos];						
						index |= packet[pos+1]<<8;
						if (listener != null)
							listener.showIndex(index);
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
						
					case 7:
						pos += len;                            	
						lastActivity = SystemClock.elapsedRealtime();
						break;
						
					case 20: // MESSAGE (Type=20)
						String message = "";
						int idx		 = pos;
						try {	
							// Each payload value becomes one char; surrounding whitespace is
							// trimmed before display.
							for (int i=0; i<len; i++) {
								message += (char)packet[idx];
								idx++;
							}	
							message = message.trim();
							if (listener != null) listener.showMessage(message);
						} catch (Exception e) {
							AppActivity.logMessage("parse message exception");
							AppActivity.logError(e);
						}
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
					
					case 21:
						int val = 0;	
						String text = "";
						int cursor = pos;
						
						try {
							while (true) {
								val	= packet[cursor];		
								if (val == ';') break;
								text += (char)val;
								cursor++;
							}	
							cursor++;    
							@SuppressWarnings("unused")
							int short_periodic_message = packet[cursor];
							
						} catch (Exception e) {	}
						
						try {     
							pos += len;
							lastActivity = SystemClock.elapsedRealtime();
						} catch (Exception e) {
							AppActivity.logError(e);
						}	  
						break;
					
						 
					case 9:
						int code	= packet[pos];	
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;			
					case 10:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;	
					case 12:
						code	= packet[pos];	
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;									 
					case 15:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 17:
						val	= packet[pos];	
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 22:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 23:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 24:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
						
					// Type 16 does not advance by len, so the next record is read right after its
					// length value.
					case 16:
						lastActivity = SystemClock.elapsedRealtime();
						break;
						
					case 25:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 26:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;	
	
					case 27:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;	
	
					case 28:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					case 29:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
						
					case 30:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;	
						
					case 31:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
						break;
	
					default:
						pos += len;
						lastActivity = SystemClock.elapsedRealtime();
					}			
				} catch (Exception e) {
					AppActivity.logError(e);
					break;
				}	
			}

			try {
                // Further packets are fetched only while the session is active.
                if (active) {
                    packet = receiver.parsePacket();
                    if (packet!=null) lastActivity = SystemClock.elapsedRealtime();
                } else {
                    break;
                }
			} catch (Exception e) {
				AppActivity.logError(e);
			}
		}
	}
	
	/**
	 * Checks that count items can still fit after index from. Example: buffer length 10 and from 4
	 * accept 0 to 6 and throw for 7 or any negative count.
	 */
	private static int boundedCount(int count, int[] buf, int from) {
		if (count < 0 || count > buf.length - from)
			throw new IllegalArgumentException("count out of range: " + count);
		return count;
	}

	/**
	 * Parses a column header for types 1 and 2; isSnapshot is true for type 1. A payload that runs
	 * out before a row's ';' throws, and no callback is made.
	 */
	private void parseUpdate(int[] packet, int len, boolean isSnapshot) {
		try {			
			int pos = this.pos;
			// header: message type, row count, layout type, then 6 skipped values
			int msgType = packet[pos++];
			int totalRows = boundedCount(packet[pos++], packet, pos);
			int layoutType = packet[pos++];
			String[] itemNames = new String[totalRows];
			int[] itemIds = new int[totalRows];
			pos += 6; 
			
			// each row: id followed by a ';'-terminated name
			for (int row = 0; row < itemNames.length; row++) {
                itemNames[row] = "";
				itemIds[row] = packet[pos++];
				int nameChar = packet[pos++]; 
				while ((char)nameChar != ';') {
					itemNames[row] += (char)nameChar;
					nameChar = packet[pos++];					
				}	
			}
			
			// The value right after the last row's ';' lands in command[5]; slots 3 and 4 are
			// always zero.
			int[] command = new int[] { msgType, totalRows, layoutType, 0, 0, packet[pos] };
			
			if (listener!=null) listener.showColumns(command, itemNames, itemIds, isSnapshot);
		} catch (Exception e) {
			AppActivity.logMessage("-----------");
			AppActivity.logMessage("Exception update/refresh");
			AppActivity.logError(e);
		}
	}

	/**
	 * The first payload value selects the row layout B, L or C; the count that follows is bounded
	 * against the rest of the packet.
	 */
	private void parseMatrix(int[] packet, int len) {
	  int lastIdx = pos;
	  float[][] data = null;
	  int i = lastIdx;
	  int divider = 0;
	  int rowCount = 0;
	  int arbitr = 0;
	  try {
		  char marketRequestType  = (char)packet[i++];
		  // floats are stored as little-endian int bits
		  if (marketRequestType == 'B') {
			  rowCount  = boundedCount(packet[i++], packet, i);
			   data = new float[rowCount][7];
			  for(int k=0; k<rowCount; k++)
			  {
				 
				  // B rows: two ints, then five floats; the ints are stored in columns 5 and 6.
				  arbitr = packet[i++];
				  divider = packet[i++];
				  
				  // Example: values 0x00, 0x00, 0x80, 0x3F assemble to 0x3F800000, which is 1.0f;
				  // each value must fit in 8 bits for the shifted parts not to overlap.
				  data[k][0] = Float.intBitsToFloat(packet[i++]|packet[i++]<<8|packet[i++]<<16|packet[i++]<<24);
				  data[k][1] = Float.intBitsToFloat(packet[i++]|packet[i++]<<8|packet[i++]<<16|packet[i++]<<24);
				  data[k][2] = Float.intBitsToFloat(packet[i++]|packet[i++]<<8|packet[i++]<<16|packet[i++]<<24);
				  data[k][3] = Float.intBitsToFloat(packet[i++]|packet[i++]<<8|packet[i++]<<16|packet[i++]<<24);
				  data[k][4] = Float.intBitsToFloat(packet[i++]|packet[i++]<<8|packet[i++]<<16|packet[i++]<<24); 
				  data[k][5] = arbitr;
				  data[k][6] = divider;
			  }
		} else if (marketRequestType =='L') {
			  rowCount  = boundedCount(packet[i++], packet, i);
			  data = new float[rowCount][4];		  
			  for(int k=0; k<rowCount; k++)
			  {			 
				  // L rows: two ints stored in columns 2 and 3, then two floats in columns 0 and
				  // 1.
				  data[k][2] = packet[i++];
				  data[k][3] = packet[i++];				   
				  data[k][0] = Float.intBitsToFloat(packet[i++]|packet[i++]<<8|packet[i++]<<16|packet[i++]<<24);
				  data[k][1] = Float.intBitsToFloat(packet[i++]|packet[i++]<<8|packet[i++]<<16|packet[i++]<<24);
			  }	  
		  } else if (marketRequestType=='C') {
			  rowCount  = boundedCount(packet[i++], packet, i);
			  data = new float[rowCount][3];		  
			  for(int k=0; k<rowCount; k++)
			  {			 
				  // C rows: two ints stored in columns 1 and 2, then one float in column 0.
				  data[k][1] = packet[i++];
				  data[k][2] = packet[i++];				   
				  data[k][0] = Float.intBitsToFloat(packet[i++]|packet[i++]<<8|packet[i++]<<16|packet[i++]<<24);				  
			  }		

		  }
		  
		  // Any other layout letter leaves data null, and the listener receives null.
		  if(listener != null) listener.showFloats(data); 		
			  
	} catch (Exception e) {
		AppActivity.logError(e);
	}		  
  }
	
	/**
	 * Payload: a column count, then text whose ';'-ended fields fill the rows, with a trailing ','
	 * stripped and flagged "1".
	 */
	private void parseStrings(int[] packet, int len) {
		try {
			  String[][] data;
			  int lastIdx = pos;
			  int columnCount = boundedCount(packet[lastIdx++], packet, lastIdx);
			  int remaining = columnCount;
			  String bulkColumn = "";
			  for (int j=0; j<len-1; j++) {
				  bulkColumn += (char)packet[lastIdx];
				  lastIdx++;
			  }
			 int index =0; 
			 int idx =0;
			 int columnIndex = 0;
			 int previus = 0;
             data = new String[columnCount][2];
			 // Makes columnCount + 1 passes. Example: count 2 and "ab,;cd;" fill
			 // {{"ab","1"},{"cd","0"}}, and the third pass finds no ';' (index -1), so nothing is
			 // written. A ';' at index 0 leaves that row null.
			 while (remaining>=0) {
				 index = bulkColumn.indexOf(";", idx);
				 if (index > 0) {
					 	if (bulkColumn.substring(index-1, index).equals(",")){
					 		data[columnIndex][0] = bulkColumn.substring(previus, index-1);
					 		data[columnIndex][1] = "1";
					 	} else {
					 		data[columnIndex][0] = bulkColumn.substring(previus, index);
					 		data[columnIndex][1] = "0";
					 	}
				  }
				 remaining--;
				 idx = index+1;				   
				 previus = idx;
				 columnIndex ++;
			 } 
			    			
			 if (messageType == 60) {
				 if (listener!=null) listener.showRows(data);				 
			 }
			 
			 } catch (Exception e) {
				 AppActivity.logError(e);
			 }
	}
	
	private void parseHosts(int[] packet, int len) {

        String[][] parsed = null;
        try {
            String entry = "";
            int pidx	= pos;
            // Payload: an entry count, then that many ';'-terminated "host:port" entries.
            int remaining = boundedCount(packet[pidx], packet, pidx + 1);
            pidx++;

            String[] ip = new String[remaining];
            int count	 = 0;
            while (true) {
                if (remaining <= 0) break;

                entry ="";
                int val	= packet[pidx];
                pidx++;

                while ((char)val != ';' ) {
                    entry += (char)val;
                    val	= packet[pidx];
                    pidx++;
                }

                ip[count] = entry;
                count++;
                remaining--;
            }

            parsed = new String[ip.length][2];
            for (int i=0; i<ip.length; i++) {
                // An entry splits at its first ':'; one without ':' throws at parts[1], making
                // parsed null so hosts stays unchanged.
                String[] parts = ip[i].split(":", 2);
                if (parts == null) throw new Exception("temp2 is null");
                parsed[i][0] = parts[0];
                parsed[i][1] = parts[1];
            }
        } catch (Exception e) {
            AppActivity.logError(e);
            parsed = null;
        }

        // An empty list also leaves hosts unchanged.
        if (parsed != null && parsed.length > 0) {
		
			// a changed primary host forces a reconnect
			if(hosts != null && hosts.length > 0){
				if(!hosts[0][0].equals(parsed[0][0])) DefaultApplication.hostsChanged = true;
			}else DefaultApplication.hostsChanged = true;
			hosts = parsed;
		}
    }
	
	@Override
	public void onDestroy() {
		shutdown();		
		// Set after shutdown so a parser thread pausing before its restart skips initSession.
		destroyed = true;
		AppActivity.logMessage(" onDestroy-->service destroyed!");
		super.onDestroy();
	}

	/**
	 * Clearing active stops the parser at its next check; called both from the parser thread and
	 * from onDestroy.
	 */
	public void shutdown() {
        active = false;
		ready = false;
		DataService.running = false;		
		connection.close();	
		pos = 0;
	}
   	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Lets a local client that binds get this instance directly.
	 */
	public class LocalBinder extends Binder {
		public DataService getService() {			
			return DataService.this;			
		}
	}
	
	/**
	 * Default server list as host and port pairs; parseHosts replaces it, and its first host is
	 * compared to detect a change.
	 */
	public static String[][] hosts =
		{ {"primary.quotes.example", "5050"},
				{"secondary.quotes.example", "5050"},
				{"tertiary.quotes.example", "5050"},
				{"delayed.quotes.example", "5050"}
		};
}
