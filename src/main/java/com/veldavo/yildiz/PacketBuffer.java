/*
 * Collects bytes read from a stream and cuts framed packets out of them. readFrom appends whatever
 * one read returns. parsePacket scans for the first complete frame, returns its payload as
 * unsigned ints and drops everything up to and including the frame's end byte.
 */
package com.veldavo.yildiz;

import com.veldavo.yildiz.activities.AppActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

//DataInputStream ilk okunmaya başladıktan sonra paketin tamamını okumak için bunu kullandık
public class PacketBuffer {
    /**
     * Bytes received but not yet consumed. Each append or parse replaces this with a new array
     * rather than resizing it in place.
     */
    public byte[] buffer = new byte[0];

    public void clear() {
        buffer = new byte[0];
    }

    public int[] parsePacket() {
        int[] packet = null;
        try {
            for (int index = 0; index < buffer.length;) {
                // A frame is 0xFF 0xFE, a 2-byte little-endian size, then size bytes ending in
                // 0xFD. For example, FF FE 03 00 0A 0B FD gives the packet {10, 11} and leaves an
                // empty buffer.
                if ((buffer[index++] & 0xff) != 0xff) continue;
                if ((buffer[index++] & 0xff) != 0xfe) continue;
                //paket uzunlugu (little-endian)
                int size = ((buffer[index++] & 0xff) | (buffer[index++] & 0xff) << 8);
                if(size<300000) {
                    // If the end marker is not where size says, scanning resumes right after the
                    // size bytes and nothing is removed.
                    if (buffer.length > (index + size - 1) && buffer[index + size - 1]==(byte)0xfd) {
                        packet = new int[size - 1];
                        for (int i = 0; i < packet.length; i++) {
                            packet[i] = buffer[index++] & 0xff;
                        }
                        // Adding 1 to index skips the 0xFD marker, and any bytes before the frame
                        // start are dropped along with it.
                        byte[] newBuffer = new byte[buffer.length - (index + 1)];
                        System.arraycopy(buffer, index+1, newBuffer, 0, newBuffer.length);
                        buffer = newBuffer;
                        break;
                    }
                }else{
                    AppActivity.logMessage("Hatalı paket uzunluğu");
                }
            }
        } catch (Exception e) {
            // A frame cut off mid-header runs past the array end; the exception is logged and null
            // is returned with the buffer untouched.
            AppActivity.logError(e);
        }
        return packet;
    }

    public void readFrom(DataInputStream dis) throws IOException {
        byte[] newByteArray = new byte[300000];
        byte[] grown;
        try {
            // A single read takes up to 300000 bytes and does not wait for a full packet.
            int read = dis.read(newByteArray);
            if(read!=-1) {
                grown = new byte[buffer.length + read];
                if(grown.length>(180000/2)){
                    AppActivity.logMessage("HATA Buffer büyümesi!!!" + grown.length);
                }
                System.arraycopy(buffer, 0, grown, 0, buffer.length);
                System.arraycopy(newByteArray, 0, grown, buffer.length, read);
                buffer = grown;
            }
        }catch(InterruptedIOException e){
            //Zaman asimi: okunacak veri yok
        }
    }
}
