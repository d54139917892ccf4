/*
 * Set the key and message first, then call sign; the result is also kept in a field.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Builds a keyed MAC over the message, with both key and message encoded as UTF-8, and returns it
 * through Utils.encodeBase64.
 */
public final class SignatureGenerator {
    private String message = "";
    private String key;
    private String signature = "";

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String sign() {
        try {
            final MacEngine hmac = new MacEngine(new Sha1Digest());
            // A null key throws here. The general catch swallows it, and sign returns the previous
            // signature, or "" if there is none.
            hmac.init(new ByteArrayHolder(key.getBytes("UTF-8")));

            byte[] bytes = this.message.getBytes("UTF-8");
            hmac.update(bytes, 0, bytes.length);
            // The buffer is sized from the MAC, so doFinal fills it exactly from offset 0.
            byte[] result = new byte[hmac.getMacSize()];
            hmac.doFinal(result, 0);

            this.signature = new String(Utils.encodeBase64(result));

            Logger.log("mac alg: " + hmac.getAlgorithmName());
            Logger.log("dig alg: " + hmac.getDigest().getAlgorithm());
            Logger.log("message: " + this.message);
            Logger.log("unencoded: " + new String(result));
            Logger.log("sig: " + this.signature);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After any failure this is the last successful result, or "" before the first one.
        return signature;
    }

}
