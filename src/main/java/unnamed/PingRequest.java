/*
 * Sends a JSON body to a named server-side Java file and returns the reply parsed as JSON. Each
 * call signs apiKey, version and a UTC timestamp with the secret key and sends through the shared
 * ApiClient's upload. A CloudException passes through unchanged, and any other exception is
 * wrapped in one.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Handles requests that run server-side Java code
 */
public final class PingRequest {

    private String version = "1.0";
    private String apiKey;
    private String secretKey;

    /**
     * Constructor for the PingRequest class
     * @param apiKey The API Key
     * @param secretKey The Secret Key
     */
    public PingRequest(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public final JsonObject runJavaCode(String fileName, JsonObject json) {

        // This check runs before the try, so whatever it throws is not wrapped in CloudException.
        FilterBuilder.requireNotEmpty(fileName, "File Name");

        try {
            Hashtable signatureParams = new Hashtable();
            Hashtable httpHeaders = new Hashtable();
            signatureParams.put("apiKey", apiKey);
            signatureParams.put("version", version);
            signatureParams.put("timeStamp", FilterBuilder.getUtcTimestamp());

            httpHeaders = Utils.mergeTables(httpHeaders, signatureParams);

            // A null body is replaced by an empty JsonObject.
            if (json == null) {
                json = new JsonObject();
            }

            String urlString = FilterBuilder.buildSignature(secretKey, signatureParams);

            // The path is the version, then "/run/java/", then the file name.
            String resource = version + "/run/java/" + fileName;
            String jsonResponse = ApiClient.getInstance().upload(urlString, resource, httpHeaders, json.toString());

            return new JsonObject(jsonResponse);
        } catch (CloudException cloudEx) {
            throw cloudEx;
        } catch (Exception e) {
            throw new CloudException(e);
        }
    }
}
