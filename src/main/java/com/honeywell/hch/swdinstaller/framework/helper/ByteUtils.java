package com.honeywell.hch.swdinstaller.framework.helper;

import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteUtils {

    public static byte[] readBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        // Reads one whole frame, however the stream splits it: 4 head bytes, a 2-byte length, then
        // that many bytes. What comes after it is left for the next call; it is empty at end of
        // stream.
        int headerSize = 6;
        int frameSize = headerSize;
        while (byteBuffer.size() < frameSize) {
            if((len = inputStream.read(buffer, 0, Math.min(bufferSize, frameSize - byteBuffer.size()))) > 0){
                byteBuffer.write(buffer,0, len);
                if (byteBuffer.size() == headerSize) {
                    frameSize += HexCodec.bytesToShort(byteBuffer.toByteArray(), 4, false) & 0xffff;
                }
            }else {
                AppLogger.log(AppLogger.LogLevel.ERROR,"ERROR","readBytes Len error:"+len);
                break;
            }
        }

        return byteBuffer.toByteArray();
    }

    /**
     * concat byte arrays into one
     */
    public static byte[] concat(byte[]... arrays){

        int len = 0;
        for(int i = 0;i < arrays.length;i++){
            len += arrays[i].length;
        }

        byte[] result = new byte[len];
        int pos = 0;
        for(int i = 0;i < arrays.length;i++){
            byte[] b = arrays[i];
            System.arraycopy(b,0,result,pos,b.length);
            pos += b.length;
        }
        return result;
    }

    /**
     * length is a count, not an end index: copyOfRange(b, 4, 2) copies b[4] and b[5].
     */
    public static byte[] copyOfRange(byte[] original, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(original, start, result, 0, length);
        return result;
    }
}
