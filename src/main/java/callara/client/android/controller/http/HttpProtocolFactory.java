/*
 * Posts requests to the server through one shared instance, either as a length-prefixed JSON body
 * or as a plain form. getResult turns the params map into UTF-8 JSON, puts a four-byte length from
 * BitUtils before it and posts it as octet-stream. It then reads a four-byte length and that many
 * bytes back as UTF-8 JSON. The reply must carry errorCode 200, and its "result" string is
 * returned. Failures come out as ClientException, with any other throwable wrapped inside one.
 */
package callara.client.android.controller.http;

import com.github.kevinsawicki.http.HttpRequest;

import callara.client.android.utils.ClientException;
import callara.client.android.utils.java.BitUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpProtocolFactory {
    public static HttpProtocolFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getResult(HashMap<String, Object> params, String url) {
        try {
            byte[] content = new JSONObject(params).toString().getBytes("utf-8");

            ByteBuffer contentBuffer;
            // The buffer holds a 4-byte length header plus the body, so a 10-byte JSON body gives
            // a 14-byte buffer.
            if(content != null){
                contentBuffer = ByteBuffer.allocate(content.length + 4);
            }else{
                contentBuffer = ByteBuffer.allocate(4);
            }

            if (content != null) {
                // The header goes in first, so the body starts at offset 4.
                contentBuffer.put(BitUtils.int2Bytes(content.length));
                contentBuffer.put(content);
            }else{
                contentBuffer.put(BitUtils.int2Bytes(0));
            }

            // Connect timeout is 10 seconds and read timeout is 15 seconds.
            HttpRequest httpRequest = HttpRequest.post(url)
                    .connectTimeout(10 * 1000).readTimeout(15 * 1000).contentType("application/octet-stream");
            InputStream input = new ByteArrayInputStream(contentBuffer.array());
            InputStream resp = httpRequest.send(input).stream();

            // Any status other than 200 closes the stream and fails with a ClientException that
            // has no code.
            if (!httpRequest.ok()) {
                IOUtils.closeQuietly(resp);
                throw new ClientException();
            }

            String result = readResp(resp);

            // optInt gives 0 when the key is missing, so such a reply fails here with
            // ClientException(0).
            int errorCode = getErrorCode(result);
            if (errorCode != 200) {
                throw new ClientException(errorCode);
            }

            String data = null;
            try {
                // optString gives an empty string when "result" is missing; a JSON error here is
                // only printed, and null is returned.
                data = getResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        } catch (ClientException e) {
            throw e;
        } catch (Throwable e) {
            throw new ClientException(e);
        }
    }

    /**
     * Reads the 4-byte length header, then reads up to that many bytes, and always closes the
     * stream.
     */
    private String readResp(InputStream resp) {
        try {
            byte[] lengthBytes = new byte[4];
            IOUtils.readFully(resp, lengthBytes);
            int length = BitUtils.bytes2Int(lengthBytes);
            // A negative length is rejected; any failure in this method surfaces as a
            // ClientException with no cause.
            if (length < 0) {
                throw new ClientException();
            }

            ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int remaining = length;
            // Reads in chunks of at most 8 KB: a length of 20000 takes reads of 8192, 8192 and
            // 3616 bytes.
            while (remaining > 0) {
                int n = resp.read(chunk, 0, Math.min(chunk.length, remaining));
                // If the stream ends before the length is reached, the loop stops and the bytes
                // read so far are decoded.
                if (n < 0) {
                    break;
                }
                contentBuffer.write(chunk, 0, n);
                remaining -= n;
            }
            return new String(contentBuffer.toByteArray(), "UTF-8");
        } catch (Throwable e) {
            throw new ClientException();
        } finally {
            IOUtils.closeQuietly(resp);
        }
    }

    /**
     * Posts params as a form with the same timeouts and returns the raw body; unlike getResult, it
     * does no errorCode check or unwrapping.
     */
    public String getFormResult(HashMap<String, Object> params, String url) {
        try {
            HttpRequest httpRequest = HttpRequest.post(url)
                    .connectTimeout(10 * 1000).readTimeout(15 * 1000).form(params);

            if (!httpRequest.ok()) {
                throw new ClientException();
            }

            return httpRequest.body();
        } catch (ClientException e) {
            throw e;
        } catch (Throwable e) {
            throw new ClientException(e);
        }
    }

    private int getErrorCode(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.optInt("errorCode");
    }

    private String getResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.optString("result");
    }

    /**
     * The holder class loads on the first getInstance call, which creates the single instance at
     * that point.
     */
    private static class SingletonHolder {
        public static final HttpProtocolFactory INSTANCE = new HttpProtocolFactory();
    }
}
