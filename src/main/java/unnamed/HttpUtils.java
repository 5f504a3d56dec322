/*
 * Sends the app's HTTP calls through Volley and checks signed values. Every request goes through
 * one shared RequestQueue that is created lazily. Its HTTP stack can send every host to a server
 * named in the gps.server system property. The get, postParams, postBody and getJson helpers copy
 * the caller's headers into the request and report through a callback: code 0 with the body on
 * success, or -1 with a message on failure. postMultipart builds a MultipartRequest from FormPart
 * items. buildHeaders and buildUserAgent assemble the identity headers that callers pass in; the
 * device part of the user agent is cached in a static field.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torvovo.gps.model.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {
  private static HashMap<String, String> hashMap = new HashMap<>();
  /**
   * Created on the first getRequestQueue call and reused for every request after that.
   */
  public static RequestQueue requestQueue = null;
  /**
   * Built once by buildUserAgent and then reused; only the time and id suffix change on each call.
   */
  public static String userAgent = null;
  /**
   * Read once when the class loads; it only gates the debug call in get.
   */
  public static boolean isDebug = DateFormatter.isDebug();

  /**
   * Recomputes the expected signature from the first 12 characters of entityId, appKey, the flag
   * as "true" or "false" and the timestamp, and returns whether it matches signature. Any
   * exception, for example from a null argument, is caught and yields false.
   */
  public static boolean verifySignature(String entityId, String appKey, boolean flag, Long timestamp, String signature) {
    boolean result = false;
    try {
      // A shorter id cannot supply the 12-character prefix, so it fails here before substring
      // would throw.
      if (entityId.length() < 12) {
        return false;
      }
      String arrayAppkey = entityId.substring(0, 12);
      String f = flag ? "true" : "false";
      // For example, entityId "ABCDEFGHIJKLMN", appKey "k", flag false and timestamp 12345 hash
      // the string "ABCDEFGHIJKLkfalse12345".
      String data = Md5Util.md5(arrayAppkey + appKey + f + timestamp.toString());
      // The expected value is the digest's last 12 characters, then its first 12, then the first 8
      // characters of a second hash of the digest; a 32-character digest therefore gives a
      // 32-character signature.
      String realSign = data.substring(data.length() - 12) + data.substring(0, 12) + Md5Util.md5(data).substring(0, 8);
      // Compares the UTF-8 bytes of both strings; arrays of different lengths compare as unequal.
      result = MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8), realSign.getBytes(StandardCharsets.UTF_8));
      Log.e("value: ", result+"");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }


  /**
   * Maps a Volley error to a Chinese user-facing message by its class. The checks run in the order
   * shown, so the first matching type wins. Other errors give their own message, and a null
   * message becomes "null". A null error gives an empty string.
   */
  public static String getErrorMessage(VolleyError error) {
    if (error != null) {
      if (error instanceof com.android.volley.TimeoutError) {
        return "网络请求超时";
      } else if (error instanceof com.android.volley.ServerError) {
        // Appends the HTTP status code of the server's reply.
        return "服务器异常,statusCode:" + error.networkResponse.statusCode;
      } else if (error instanceof com.android.volley.NetworkError) {
        return "网络异常";
      } else if (error instanceof com.android.volley.ParseError) {
        return "数据格式转换错误";
      }
      return error.getMessage() + "";
    }
    return "";
  }

  /**
   * Collects the headers callers pass to the request helpers: channel, app version, product id,
   * platform, an encoded user agent, the bearer token and phone from UserManager, and a fixed sid
   * of "0". The ua value contains the current second, so it changes from call to call.
   */
  public static HashMap<String, String> buildHeaders(Context context) {
    HashMap<String, String> head = new HashMap<>();
    head.put("channel", getChannel());
    head.put("appver", AnalyticsUtil.getAppVersion(context));
    head.put("platform", "android");
    head.put("proid", AnalyticsUtil.getProductId(context));
    head.put("ua", buildUserAgent(context));

    head.put("Authorization", "Bearer " + UserManager.getInstance().getToken());
    head.put("phone", UserManager.getInstance().getPhone());
    head.put("sid", "0");
    return head;
  }

  /**
   * Sends a GET request. On success the callback gets code 0 and the body as a string. On failure
   * it gets code -1, the text from getErrorMessage and empty data.
   */
  public static void get(Context context, final String url, final HashMap<String, String> headers, final ResponseCallback callback) {
    if (isDebug) {
      DebugUtil.log();
    }
    StringRequest stringRequest = new StringRequest(
            Request.Method.GET,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                Log.i("response:", response + "");
                callback.onResult(0, "", "" + response);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError:", HttpUtils.getErrorMessage(error));
                callback.onResult(-1, HttpUtils.getErrorMessage(error), "");

              }
            }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // The form Content-Type goes in first, so a Content-Type supplied in headers replaces it.
        HashMap<String, String> params = new HashMap<>();
        try {
          params.put("Content-Type", "application/x-www-form-urlencoded");
          if (headers != null) {
            params.putAll(headers);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return params;
      }
    };

    // Volley runs the request on its own threads and calls the listeners back on the main thread.
    getRequestQueue(context).add(stringRequest);
  }

  /**
   * Posts form fields, which Volley form-encodes into the body from the map that getParams
   * returns. On failure the callback gets the raw Volley message rather than the getErrorMessage
   * text, and null data.
   */
  public static void postParams(Context context, final String url, final HashMap<String, String> headers, final Map<String, String> params, final ResponseCallback callback) {
    StringRequest postRequest = new StringRequest(
            Request.Method.POST,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                Log.i("response:", response);
                callback.onResult(0, "", response);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                callback.onResult(-1, error.getMessage() + "", null);
              }
            }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        try {
          params.put("Content-Type", "application/x-www-form-urlencoded");
          if (headers != null) {
            params.putAll(headers);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return params;
      }

      @Override
      public Map<String, String> getParams() throws AuthFailureError {
        // A null map becomes an empty one, so the request goes out with no fields.
        return params == null ? new HashMap<String, String>() : params;
      }
    };
    getRequestQueue(context).add(postRequest);
  }


  /**
   * Posts the given bytes unchanged as the body. On failure the error message is passed as both
   * msg and data.
   */
  public static void postBody(Context context, final String url, final HashMap<String, String> headers, final byte[] body, final ResponseCallback callback) {
    StringRequest request = new StringRequest(
            Request.Method.POST,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                Log.i("response:", response + "");
                callback.onResult(0, "", response + "");
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                callback.onResult(-1, error.getMessage() + "", error.getMessage() + "");
              }
            }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        try {
          params.put("Content-Type", "application/x-www-form-urlencoded");
          if (headers != null) {
            params.putAll(headers);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return params;
      }

      @Override
      public byte[] getBody() throws AuthFailureError {
        // Because getBody returns body directly, getParams is not used and only these bytes are
        // sent.
        return body;
      }
    };
    getRequestQueue(context).add(request);
  }


  /**
   * Wraps parts in a MultipartRequest. The headers are copied into a new map that is never null,
   * so MultipartRequest.getHeaders returns that map, not Volley's defaults, even when no headers
   * were given.
   */
  public static void postMultipart(Context context, final String url, HashMap<String, String> headers, List<FormPart> parts, final ResponseCallback callback) {
    HashMap<String, String> header = new HashMap<>();
    try {
      if (headers != null) {
        header.putAll(headers);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    MultipartRequest multipartRequest = new MultipartRequest(url, header, parts,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                Log.e("multipartRequest: ", response + "");
                callback.onResult(0, "", response + "");
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                callback.onResult(-1, error.getMessage() + "", "");
              }
            });

    getRequestQueue(context).add(multipartRequest);
  }

  /**
   * A POST request whose body is the FormPart items written as multipart/form-data, separated by a
   * boundary fixed when the instance is created. The response body is decoded to a string and
   * passed to listener.
   */
  public static class MultipartRequest extends Request<String> {
    public Response.Listener listener;
    public Map<String, String> headers = null;
    public List<FormPart> parts;
    /**
     * The current time in milliseconds makes the boundary differ between requests. getBody and
     * getBodyContentType must both use this same value.
     */
    public String boundary = "-------------" + System.currentTimeMillis();
    ;
    public String contentType = "multipart/form-data";

    public MultipartRequest(String url, Map<String, String> headers, List<FormPart> parts, Response.Listener<String> listener, Response.ErrorListener errorListener) {
      super(Method.POST, url, errorListener);
      this.listener = listener;
      this.headers = headers;
      // Multipart responses are not cached.
      setShouldCache(false);
      this.parts = parts;

      // Allows 5000 ms per attempt, with Volley's default retry count and backoff multiplier.
      setRetryPolicy(
              new DefaultRetryPolicy(5000,
                      DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

      // With no parts, it falls back to Volley's default body, which is built from getParams.
      if (parts == null || parts.size() == 0) {
        return super.getBody();
      }

      String newLine = "\r\n";
      String boundaryPrefix = "--";


      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      int size = parts.size();
      // Each part is written as "--" plus the boundary, a CRLF, the Content-Disposition line with
      // name and filename, a CRLF, the Content-Type line, a blank line, the raw data and a closing
      // CRLF.
      for (int i = 0; i < size; i++) {
        FormPart part = parts.get(i);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(boundaryPrefix + boundary);
        stringBuffer.append(newLine);
        stringBuffer.append("Content-Disposition: form-data;");
        //写入field
        stringBuffer.append(" name=\"").append(part.getFieldName()).append("\"");
        stringBuffer.append("; filename=\"").append(part.getFileName()).append("\"");
        stringBuffer.append(newLine);
        //写入Content-Type
        stringBuffer.append("Content-Type: ").append(part.getContentType());
        stringBuffer.append(newLine);
        //写入空行
        stringBuffer.append(newLine);
        //写入值
        try {
          bos.write(stringBuffer.toString().getBytes("utf-8"));
          bos.write(part.getData());
          bos.write(newLine.getBytes("utf-8"));
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      //结尾
      String tail = (boundaryPrefix + boundary + boundaryPrefix + newLine);
      try {
        bos.write(tail.toString().getBytes("utf-8"));
      } catch (IOException e) {
        e.printStackTrace();
      }

      Log.v("multipart", "=====FormData====\n" + bos.toString());
      return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
      // Produces, for example, "multipart/form-data; boundary=-------------12345", which tells the
      // server the delimiter that getBody used.
      return contentType + "; " + "boundary=" + boundary;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
      // Non-null headers replace Volley's default headers entirely.
      if (headers != null) {
        return headers;
      }

      return super.getHeaders();
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
      String mString;
      try {
        // Decodes with the charset from the response's Content-Type header, or Volley's default
        // charset when the header names none.
        mString =
                new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
        Log.v("multipart", "====mString===" + mString);
      } catch (UnsupportedEncodingException e) {
        // An unsupported charset becomes a ParseError, which goes to the error listener.
        return Response.error(new ParseError(e));
      }
      return Response.success(mString,
              HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(String response) {
      // Volley calls this with the parsed string; listener is the success listener given to the
      // constructor.
      listener.onResponse(response);
    }

  }

  /**
   * Holds one multipart section: the content type, form field name, file name and bytes that
   * getBody writes.
   */
  public static class FormPart {
    public String contentType;
    public String fieldName;
    public String fileName;
    public byte[] data;

    public FormPart(String contentType, String fieldName, String fileName, byte[] data) {
      this.contentType = contentType;
      this.fieldName = fieldName;
      this.fileName = fileName;
      this.data = data;
    }

    public byte[] getData() {
      return data;
    }

    public String getFileName() {
      return fileName;
    }

    public String getContentType() {
      return contentType;
    }

    public String getFieldName() {
      return fieldName;
    }
  }


  /**
   * A fixed value, sent as the channel header by buildHeaders.
   */
  public static String getChannel() {
    return "android33";
  }

  /**
   * On the first call, creates the shared queue from the application context so the queue does not
   * keep the passed Context alive. Later calls return that same queue.
   */
  public static RequestQueue getRequestQueue(Context context) {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new com.android.volley.toolbox.HurlStack(new com.android.volley.toolbox.HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String url) {
          String server = System.getProperty("gps.server");
          // the stand-in's HTTP server takes only ASCII request lines: non-ASCII goes percent-encoded
          return server == null ? url : java.net.URI.create(url.replaceFirst("^[a-zA-Z]+://[^/?#]+", server)).toASCIIString();
        }
      }));
    }
    return requestQueue;
  }

  /**
   * Returns the encoded user agent: the cached device part joined with the current second and the
   * IdProvider id, then passed through TokenEncoder.
   */
  public static String buildUserAgent(Context context) {
    Log.e("isDebug: ",String.valueOf(isDebug));
    if (TextUtils.isEmpty(userAgent)) {

      String imei = "" + DeviceInfo.getDeviceId(context);
      String mac = "" + DeviceInfo.getMacAddress(context);
      // Because of the "" + prefix, a null MAC becomes the string "null", which is not empty; the
      // IMEI is used as deviceId only when the MAC is an empty string.
      String deviceId = TextUtils.isEmpty(mac) ? imei : mac;
      String operator = "" + DeviceInfo.getCarrierName(context);
      String aosVer = "" + Build.VERSION.RELEASE;
      String model = "" + android.os.Build.MODEL;
      // Underscores in the model name become hyphens, because the underscore separates the fields.
      model = TextUtils.isEmpty(model) ? "" : model.replace('_', '-');
      // For example, MAC m, carrier c, IMEI i, Android version 13 and model X_1 give
      // "m_c_i_13_X-1".
      userAgent = deviceId + "_" + operator + "_" + imei + "_" + aosVer + "_" + model;
    }
    String utsub = String.valueOf(System.currentTimeMillis() / 1000);
    String ustfid = "" + IdProvider.getId(context);
    // A missing id is only logged, and the string is still built with it.
    if (TextUtils.isEmpty(ustfid)) {
      Log.e("没有获取到数盟id: ", "");
    }
    // Continuing the example, second 12345 and id d give "m_c_i_13_X-1_12345_d" before encoding.
    String largeString = userAgent + "_" + utsub + "_" + ustfid;
    return TokenEncoder.encode(largeString);
  }

  /**
   * Callback for string responses: code 0 means success with data holding the body; -1 means
   * failure with msg set.
   */
  public abstract static class ResponseCallback {

    public abstract void onResult(int code, String msg, String data);
  }

  /**
   * The same contract, with the body parsed as a JSONObject; data is null on failure.
   */
  public abstract static class JsonCallback {
    public abstract void onResult(int code, String msg, JSONObject data);
  }


  /**
   * Sends a GET request with no body and parses the reply as JSON. Unlike get, it adds no
   * Content-Type header, only the caller's headers.
   */
  public static void getJson(Context context, final String url, final HashMap<String, String> headers, final HttpUtils.JsonCallback callback) {


    JsonObjectRequest request = new JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            new Response.Listener<JSONObject>() {//Json对象格式的相应体

              @Override
              public void onResponse(JSONObject response) {
                Log.e("getReuestJsonData", "---------------------------------------------");
                Log.i("getReuestJsonData", url);
                Log.v("file", response.toString());
                Log.e("getReuestJsonData", "---------------------------------------------");
                callback.onResult(0, "", response);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                callback.onResult(-1, error.getMessage() + "", null);
              }
            }
    ) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        try {
          if (headers != null) {
            params.putAll(headers);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return params;
      }
    };
    getRequestQueue(context).add(request);
  }


}
