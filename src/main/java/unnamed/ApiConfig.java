package unnamed;

/**
 *  Configuration Class which holds the service endpoints and
 *  the content types of requests
 *
 */
public final class ApiConfig {

	private static ApiConfig instance;
	private String baseUrl;
	private String contentType = "application/json";
	private String acceptType = "application/json";
	private String customCodeUrl=null;
	/**
	 * Constructor that sets the base URL and the custom code URL
	 *
	 * @exception ConfigException, if the configuration is invalid
	 */
	private ApiConfig() throws ConfigException {

		// These are defaults. The setters replace them for every user of the single shared
		// instance.
		baseUrl = "https://api.shephertz.com/cloud/";
		customCodeUrl= "https://customcode.shephertz.com/";
		Logger.log("Configuration Properties "+baseUrl);

	}

	/**
	 * Creates instance of configuration class
	 * 
	 * @return the single instance
	 */
	public static ApiConfig getInstance() {
		// The instance is created lazily on first use, and the check is not synchronized.
		if (instance == null) {
			try {
				instance = new ApiConfig();
			} catch (ConfigException e) {
				// config cannot be created
				throw new RuntimeException(
						" Instance Cannot be created due to wrong config.");
			}
		}
		return instance;
	}

	/**
	 * Sets Url to which all the rest requests will be sent
	 * 
	 * @param accessUrl, base url to which all requests should be send
	 */
	public final void setBaseUrl(String accessUrl) {
		this.baseUrl = accessUrl;
	}

	/**
	 * Get URL to which all the rest requests will be sent
	 * 
	 * @return Base URL
	 */
	public final String getBaseUrl() {
		return this.baseUrl;
	}

	/**
	 * Get Content Type, default is JSON
	 *
	 * @return Content Type
	 */
	public final String getContentType() {

		return this.contentType;
	}

	/**
	 * Get Acceptable Type, default is JSON
	 *
	 * @return Acceptable Type
	 */
	public final String getAcceptType() {

		return this.acceptType;
	}

	/**
	 * Get URL to which custom code requests will be sent
	 *
	 * @return Custom code URL
	 */
	public final String getCustomCodeUrl() {
		return customCodeUrl;
	}

	/**
	 * @param customCodeUrl
	 */
	public final void setCustomCodeUrl(String customCodeUrl) {
		this.customCodeUrl = customCodeUrl;
	}
}
