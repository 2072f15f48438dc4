/*
 * Sends one request string over a TLS socket in the background and hands the reply to a
 * ResultListener on the UI thread. doInBackground wraps the request in a frame: a 4-byte head, a
 * 2-byte length, then the body. sendSocketRequest writes that frame and reads one reply frame
 * through ByteUtils.readBytes. It returns the body text, an empty string on a socket timeout, or
 * null on any other error. onPostExecute turns those three outcomes into onReceive, onTimeOut or
 * onFailed. An empty request writes nothing, but one reply frame is still read.
 */
package com.honeywell.hch.swdinstaller.device.task;

import android.os.AsyncTask;

import com.honeywell.hch.swdinstaller.framework.helper.ByteUtils;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.mobile.platform.base.tls.TlsSocketWrapper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.HexCodec;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.DataOutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class requestTask extends AsyncTask<Object, Object, String> {
    protected final String TAG = getClass().getSimpleName();
    protected String mPackHead = new String("\r\n\r\n");
    protected static final int CMD_DATA_START_POS = 28;
    protected static final String CMD_MSG = "000000BC614E";
    protected static final int CMD_RESPONSE_DATA_START_POS = 25;

    protected ResultListener mIReceiveResponse;
    protected TlsSocketWrapper mSSLSocket;
    protected String mRequest;
    protected String mCMDStr;

    public requestTask(TlsSocketWrapper SSLSocket, String request, ResultListener IReceiveResponse ){
        mSSLSocket = SSLSocket;
        mRequest = request;
        mIReceiveResponse = IReceiveResponse;

        if(request != null && request.contains(CMD_MSG)){
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "request:"+request);
            // This takes the 4 characters at positions 28 to 31. The request must be at least 32
            // characters long, or substring throws from the constructor.
            mCMDStr = request.substring(CMD_DATA_START_POS,CMD_DATA_START_POS+4);
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "CMD:"+mCMDStr);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        if(!StringUtils.isEmpty(mRequest)){
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "sendSocketRequest "+mRequest);
            // packet: 4-byte head, 2-byte length, then the request bytes
            byte[] preByte = new byte[6 + mRequest.getBytes().length];
            System.arraycopy(mPackHead.getBytes(),0,preByte,0,4);
            // This counts the bytes of the default-charset encoding, not the characters. For
            // example, a 10-byte body gives a length of 10 in bytes 4 and 5.
            short msgLen = (short)(mRequest.getBytes().length);
            System.arraycopy(HexCodec.shortToBytes(msgLen),0,preByte,4,2);
            System.arraycopy(mRequest.getBytes(),0,preByte,6,msgLen);
            return sendSocketRequest(preByte);
        }else {
            // With no request body, nothing is written and the task only waits for the next frame
            // on the socket.
            return  sendSocketRequest(null);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "onPostExecute:"+result);
        // The outcomes are told apart by the result alone. A non-empty result is a reply, null is
        // a failure and an empty string is a timeout. With no listener, the result is only logged.
        if(mIReceiveResponse != null){
            if(!StringUtils.isEmpty(result)){
                mIReceiveResponse.onReceive(result);
            }else if(result == null){
                mIReceiveResponse.onFailed("");
            }else {
                mIReceiveResponse.onTimeOut();
            }
        }
        super.onPostExecute(result);
    }

    /**
     * Returns the response, an empty string on timeout, or null on any other error.
     */
    protected String sendSocketRequest(byte[] byte_vals){
        DataOutputStream dos = null;
        try {
            if(byte_vals != null) {
                dos = new DataOutputStream(mSSLSocket.getOutputStream());
                dos.write(byte_vals);
                dos.flush();
            }

            // One whole frame is read, however the stream splits it.
            byte[] recvBuffer = ByteUtils.readBytes(mSSLSocket.getInputStream());

            // The body length is read again from bytes 4 and 5 of the received frame. If fewer
            // bytes arrived than it states, the arraycopy throws and the general handler returns
            // null.
            short message_len = HexCodec.bytesToShort(recvBuffer,4,false);
            byte[] bytes = new byte[message_len];
            System.arraycopy(recvBuffer,6,bytes,0,message_len);
            String response = HexCodec.bytesToString(bytes, Charset.forName("UTF-8"));
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "sendSocketRequest response:"+response);

            return response;
        }catch (SocketTimeoutException e){
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "sendDiscoveryRequestRouters SocketTimeoutException e === "+e.toString());
            // An empty string, rather than null, is what lets onPostExecute report a timeout
            // instead of a failure.
            return "";
        }catch (Exception e){
            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "sendSocketRequest Exception e === "+e.toString());
            return null;
        }finally {
            // Closing the DataOutputStream also closes the socket output stream it wraps, and any
            // error from that close is ignored.
            if(dos != null){
                try {
                    dos.close();
                }catch (Exception e){}
            }
        }
    }


}
