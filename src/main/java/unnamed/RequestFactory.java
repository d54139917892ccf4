package unnamed;

/**
 * Builds API clients sharing the user's credentials and the base URL held by the ApiConfig
 * singleton.
 */
public final class RequestFactory {

  private String userName;
  private String password;
  private ApiConfig session;

  public RequestFactory(String userName, String password) {
    this.userName = userName;
    this.password = password;
    session = ApiConfig.getInstance();
  }

  /**
   * The session key is stored as the ApiConfig base URL, so later clients created here use it.
   */
  public final void  setSessionKey(String sessionKey) {
    session.setBaseUrl(sessionKey);
    session.getBaseUrl();
  }

  public final CredentialClient createCredentialClient() {
    session.getBaseUrl();
    return new CredentialClient(userName, password);
  }

  public final KeyedClient createKeyedClient() {
    session.getBaseUrl();
    return new KeyedClient(userName, password);
  }

  /**
   * Clients taking a URL read it now; a later setSessionKey does not change clients already built.
   */
  public final ServiceClient createServiceClient() {
    return new ServiceClient(userName, password, session.getBaseUrl());
  }

  public final DataClient createDataClient() {
    return new DataClient(userName, password, session.getBaseUrl());
  }

  public final QueryClient createQueryClient() {
    return new QueryClient(userName, password, session.getBaseUrl());
  }

  public final void setEndpoint(String url) {
    session.setCustomCodeUrl(url);

  }

  public final StorageClient createStorageClient() {
    return new StorageClient(userName, password, session.getBaseUrl());
  }

  public final AccountClient createAccountClient() {
    return new AccountClient(userName, password);
  }
}
