package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends the services' signed REST calls to ApiConfig's base URL plus the resource. The params
 * table, less apiKey and timeStamp, becomes the query; apiKey, timeStamp and the signature go in
 * headers. A reply other than 200 becomes a CloudException by its status: 400 TextElement, 401
 * AuthException, 404 StorageException, 413 CloudStatusException, carrying the reply's
 * app42Fault codes.
 */
public final class ApiClient {
	private static ApiClient instance;

	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public String get(String signature, String resource, Hashtable params) {
		return send(HttpConnection.GET, ApiConfig.getInstance().getBaseUrl() + resource, params, signature, null);
	}

	public String post(String signature, String resource, Hashtable params, String body) {
		return send(HttpConnection.POST, ApiConfig.getInstance().getBaseUrl() + resource, params, signature, body);
	}

	/** Posts to the custom code server. */
	public String upload(String signature, String resource, Hashtable params, String body) {
		return send(HttpConnection.POST, ApiConfig.getInstance().getCustomCodeUrl() + resource, params, signature, body);
	}

	/** Plain GET of a URL. */
	public static String fetchUrl(String url) {
		return send(HttpConnection.GET, url, null, null, null);
	}

	private static String send(String method, String url, Hashtable params, String signature, String body) {
		HttpConnection connection = null;
		try {
			StringBuffer target = new StringBuffer(url);
			if (params != null) {
				char separator = '?';
				for (Enumeration e = params.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					if (!key.equals("apiKey") && !key.equals("timeStamp")) {
						target.append(separator).append(FilterBuilder.urlEncode(key)).append('=')
								.append(FilterBuilder.urlEncode((String) params.get(key)));
						separator = '&';
					}
				}
			}
			Logger.log(method + " " + target);
			connection = (HttpConnection) Connector.open(target.toString());
			connection.setRequestMethod(method);
			if (params != null) {
				ApiConfig config = ApiConfig.getInstance();
				connection.setRequestProperty("Content-Type", config.getContentType());
				connection.setRequestProperty("Accept", config.getAcceptType());
				connection.setRequestProperty("apiKey", (String) params.get("apiKey"));
				connection.setRequestProperty("timeStamp", (String) params.get("timeStamp"));
				connection.setRequestProperty("signature", signature);
			}
			if (body != null) {
				OutputStream out = connection.openOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			String reply = read(connection, status);
			if (status != HttpConnection.HTTP_OK) {
				throw fault(status, reply);
			}
			return reply;
		} catch (IOException e) {
			throw new CloudException(e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					// nothing left to do with it
				}
			}
		}
	}

	/** The reply's text; "" for an error reply whose body the runtime does not hand out. */
	private static String read(HttpConnection connection, int status) throws IOException {
		InputStream in;
		try {
			in = connection.openInputStream();
		} catch (IOException e) {
			if (status == HttpConnection.HTTP_OK) {
				throw e;
			}
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}

	private static CloudException fault(int status, String reply) {
		String message = "HTTP " + status + " " + reply;
		int code = 0;
		try {
			JsonObject fault = new JsonObject(reply).getJsonObject("app42Fault");
			code = fault.getInt("appErrorCode");
			message = fault.getString("details");
		} catch (RuntimeException e) {
			// not a fault reply: the status alone tells
		}
		if (status == 400) {
			return new TextElement(message, status, code);
		} else if (status == 401) {
			return new AuthException(message, status, code);
		} else if (status == 404) {
			return new StorageException(message, status, code);
		} else if (status == 413) {
			return new CloudStatusException(message, status, code);
		}
		return new CloudException(message, status, code);
	}
}
