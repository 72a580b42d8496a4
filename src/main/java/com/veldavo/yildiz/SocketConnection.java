/*
 * Owns one TCP connection to a host from DataService.hosts, whose entries are [host, port] string
 * pairs. connect closes any previous socket before opening the next host in turn and exposes the
 * input as a DataInputStream; send writes ASCII text. close releases everything and nulls the
 * fields, so it can run on a closed or never-opened connection.
 */
package com.veldavo.yildiz;

import com.veldavo.yildiz.activities.AppActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection {

	private Socket socket;
	private InputStream inputStream;
	private DataInputStream dataInput;
	private OutputStream outputStream;
	public int serverIndex=0;

	public void connect() throws IOException {
		close();
		String[] host = DataService.hosts[serverIndex];
		// Rotates through the hosts round-robin, also past a host that refuses; with 3 hosts the
		// order is 0, 1, 2, 0.
		serverIndex = (serverIndex + 1) % DataService.hosts.length;
		// Integer.parseInt throws NumberFormatException for a port that is not a number, and
		// serverIndex has already moved on by then.
		this.socket = new Socket(host[0], Integer.parseInt(host[1]));
		AppActivity.logMessage("----------------------NEW SOCKET CONNECTION IS CREATED------------------------- Server IP:" + DataService.hosts[serverIndex][0]);
		socket.setReceiveBufferSize(200000);
		this.inputStream = socket.getInputStream();
		dataInput = new DataInputStream(this.inputStream);
		this.outputStream = socket.getOutputStream();
		// Reads block for at most 500 ms, then throw SocketTimeoutException, which
		// PacketBuffer.readFrom catches as an InterruptedIOException.
		socket.setSoTimeout(500);
	}

	public DataInputStream getDataInput(){
		return dataInput;
	}

	public void send(String buff) throws IOException {
		// Characters outside US-ASCII are written as '?'.
		outputStream.write(buff.getBytes("US-ASCII"));
	}

	public void close(){
		AppActivity.logMessage("closeSocketConnection");
		// Each resource gets its own try, so one failing close does not stop the rest.
		try{if(socket!=null)socket.shutdownInput();}catch(Exception e){AppActivity.logError(e);}
		try{if(socket!=null)socket.shutdownOutput();}catch(Exception e){AppActivity.logError(e);}
		try{if(dataInput!=null)dataInput.close();}catch(Exception e){AppActivity.logError(e);}
		try{if(inputStream!=null)inputStream.close();}catch(Exception e){AppActivity.logError(e);}
		try{if(outputStream!=null)outputStream.close();}catch(Exception e){AppActivity.logError(e);}
		try{if(socket!=null)socket.close();}catch(Exception e){AppActivity.logError(e);}
		try {
			this.socket = null;
			this.inputStream = null;
			this.outputStream = null;
			this.dataInput = null;
		}catch(Exception e){AppActivity.logError(e);}
	}

	public Socket getSocket() {return socket;}

}
