package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.security.SecureRandom;

import javax.microedition.midlet.MIDlet;

/**
 * Social features backed by Facebook.
 * <p>
 * FacebookSession authenticates the application with Facebook through the
 * device browser and retrieves the profile information of a Facebook user
 * and of his friends.
 * </p>
 */
public final class FacebookSession {

	private String apiVersion = "1.0";
	private String serviceName = "social";

	private String apiKey;
	private String secret;
	private String baseUrl;

	private static volatile boolean cancelRequested = false;
	private static volatile boolean pollFinished;
	static {
		pollFinished = true;
	}
	private static volatile boolean pollActive = false;

	/**
	 * Constructor to initialize the apikey, secret and base URL
	 * 
	 * @param apiKey
	 * @param secret
	 * @param baseUrl
	 */
	public FacebookSession(String apiKey, String secret,String baseUrl){
		ApiConfig.getInstance();
		this.apiKey = apiKey;
		this.secret = secret;
		this.baseUrl=baseUrl;	  
	}


	/**
	 * Fetches the friends of the facebook user with the passed accessToken.
	 * 
	 * @param accessToken
	 *            The access token associated with the facebook user
	 * 
	 * @return ListItem contains information of users friend
	 * 
	 */

	public final ListItem fetchFriends(String accessToken) {
		ListItem socialProfile = null;
		FilterBuilder.requireNotEmpty(accessToken,"AccessToken");
		try{
			String url = null;


			// parameters required to get signature
			Hashtable params = new Hashtable();
			Hashtable header = new Hashtable();

			header.put("apiKey", apiKey);
			header.put("version", apiVersion);
			header.put("timeStamp", FilterBuilder.getUtcTimestamp());
			header.put("fbAccessToken", accessToken); // reqd to get Signature

			params = Utils.mergeTables(params, header);
			// get signature
			String signature = FilterBuilder.buildSignature(secret, header);

			url = apiVersion + "/" + serviceName + "/facebook/friends/";
			String response = ApiClient.getInstance().get(signature, url,
					params);

			SocialProfileParser parser = new SocialProfileParser();
			socialProfile =  parser.parseSocialResponse(response);
		}
		catch(CloudException ae){

			throw ae;
		}
		catch(Exception e){

			throw new CloudException(e);
		}
		return socialProfile;
	}

	/**
	 * Fetches the users facebook information with the passed accessToken.
	 * 
	 * @param accessToken
	 *            The access token associated with the facebook user
	 * @return ListItem contains information of the user
	 * 
	 */	
	public final ListItem fetchProfile(String accessToken) {

		ListItem socialProfile = null;
		FilterBuilder.requireNotEmpty(accessToken,"AccessToken");
		try {
			String url = null;


			// parameters required to get signature
			Hashtable params = new Hashtable();
			Hashtable header = new Hashtable();

			header.put("apiKey", apiKey);
			header.put("version", apiVersion);
			header.put("timeStamp", FilterBuilder.getUtcTimestamp());
			params = Utils.mergeTables(params, header);
			header.put("accessToken", accessToken); // reqd to get Signature
			// get signature
			String signature = FilterBuilder.buildSignature(secret, header);

			url = apiVersion + "/" + serviceName + "/facebook/me/OAuth/"
					+ accessToken;
			String response = ApiClient.getInstance().get(signature, url,
					params);
			System.out.println(response);
			SocialProfileParser parser = new SocialProfileParser();
			socialProfile =  parser.parseSocialResponse(response);
		} catch (CloudException ae) {

			throw ae;
		} catch (Exception e) {

			throw new CloudException(e);
		}
		return socialProfile;
	}	

	/**
	 * Opens the facebook OAuth dialog in the device browser and polls the
	 * server for the resulting access token.
	 * 
	 * @param midlet
	 *            the MIDlet used to open the browser
	 * @param fbAppID
	 *            is the facebook Application ID
	 * @param scopes
	 *            not used
	 * @return the access token, or null if polling was cancelled or ended
	 *         without a token
	 * 
	 */	
	public final String startOAuth(MIDlet midlet,String fbAppID,String[] scopes) {
		System.out.println(" Base URl : "+baseUrl);
		cancelPolling();
		String accessToken;
		FilterBuilder.requireNotEmpty(fbAppID,"fbAppID");
		try {
			long sessionId = new Date().getTime();
			String sessionToken = sessionId+"";

			Logger.log(" Starting OAuth "+sessionToken);
			String sessionTokenRnd = sessionToken + randomSessionId(10);
			Hashtable common = new Hashtable();
			String utcTimeStamp=FilterBuilder.getUtcTimestamp();
			common.put("apiKey", apiKey);
			common.put("version", apiVersion);
			common.put("timeStamp", utcTimeStamp);

			common.put("sessionToken", sessionTokenRnd);

			//get signature
			String signature = FilterBuilder.buildSignature(this.secret, common);

			JsonObject json=new JsonObject();
			json.put("apiKey", apiKey);
			json.put("version", apiVersion);
			json.put("timeStamp", utcTimeStamp);
			json.put("sessionToken", sessionTokenRnd);
			json.put("signature", signature);
			StringBuffer sb = new StringBuffer();
			sb.append("{\"app42\":").append(json.toString()).append("}");		
			String encoded=FilterBuilder.urlEncode(sb.toString());			
			String path="/facebook/saveFeaturePhoneFBToken/?&response_type=code";
			accessToken = awaitAccessToken(fbAppID,encoded, path, midlet, common, sessionTokenRnd);
		} catch (CloudException ae) {
			throw ae;
		} catch (Exception e) {
			throw new CloudException(e);
		} finally{
			pollActive = false;
			pollFinished = true;			
		}

		return accessToken;
	}

	private String awaitAccessToken(String fbAppId,String state,String path,MIDlet midlet, Hashtable params,String sessionTokenRnd){

		String accessToken=null;
		try {
		

			long timeOutInSeconds=1;

			String browserUrl="https://m.facebook.com/dialog/oauth/?display=touch" 
					+ "&client_id="+fbAppId
					+ "&state="+state
					+ "&redirect_uri="+this.baseUrl+apiVersion+"/"+serviceName+path;


			Logger.log(" FB OAuth URL : "+browserUrl);
			
			boolean status = midlet.platformRequest(browserUrl);
			
			System.out.println(" Browser Status : "+status);
	
			int whileCounter=0;
			pollActive =true;
			pollFinished = false;
			while(!cancelRequested){
				Thread.sleep(timeOutInSeconds*1000*5);
				// give up after 30 attempts
				if(whileCounter >= 30){
					break;
				}
				whileCounter++;				
				System.out.println(" Loopping in Attempt : "+whileCounter);
				Hashtable common=new Hashtable();						
				Hashtable requestParams = Utils.mergeTables(common, params);
				String timeOut=1+"";
				params.put("timeOutInSeconds",timeOut);
				String url  = apiVersion+"/"+serviceName+ "/facebook/getFeaturePhoneAccessToken/"+sessionTokenRnd+"/"+ timeOut ;
				String signature = FilterBuilder.buildSignature(secret, params);
				try{
					String response=ApiClient.getInstance().get(signature, url, requestParams);
					Logger.log("Access Token : received");

					ServiceResponse queueResponse = (new QueueResponseParser()).parse(response);
					MessageEnvelope msg = (MessageEnvelope)queueResponse.messages.elementAt(0);
					accessToken = msg.payLoad;
					break;
				} catch (CloudException aex) {
					if(aex.getErrorCode()==2402){						
						Logger.log(" No AccessToken Received in Attempt  :  "+whileCounter);
						if(whileCounter == 30){
							throw new CloudException("Facebook AccessToken Not Found. Either your OAuth failed or User has not initiated it yet");
						}
					}else{
						aex.printStackTrace();
						throw aex;
					}
				} catch(Exception ex){
					Logger.log(" Exception : "+ex);
				}				
			} 
		}catch(Throwable e){
			throw sneakyThrow(e);
		}
		return accessToken;
	}

	/**
	 * Cancels a running access token poll and waits until it has stopped.
	 */
	public static void cancelPolling() {
		if(pollActive){
			cancelRequested = true;
			while(!pollFinished);
		}
		cancelRequested = false;

	}

	/**
	 * Exchanges an OAuth code for an access token at the facebook graph API.
	 */
	public final String exchangeCodeForToken(String code,String fbAppId,String clientSecret){
		String accessToken= null;
		String callBackURL=this.baseUrl+apiVersion+"/"+serviceName+"/facebook/saveFeaturePhoneFBToken/";		
		String paramURL = "https://graph.facebook.com/oauth/access_token?client_id=" 
				+fbAppId+"&redirect_uri="+callBackURL+"&client_secret="+clientSecret
				+"&code="+code;				
		ApiClient.getInstance();
		String response = ApiClient.fetchUrl(paramURL);
		int end = response.indexOf('&');
		accessToken = response.substring(response.indexOf('=') + 1, end == -1 ? response.length() : end);
		return accessToken;		
	}

	private static String randomSessionId(int length) {
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		while ( sb.length() < length ) {
			sb.append(Integer.toHexString(random.nextInt()));
		}
		return sb.toString().substring(0, length);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T{
		throw (T)t;
	}

}
