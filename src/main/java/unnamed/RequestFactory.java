/*
 * Creates API clients that share one stored user name and password. The service, data, query and
 * storage clients also receive the base URL read from the ApiConfig singleton at creation time.
 * setSessionKey writes its argument into that base URL, so it must be called before creating those
 * clients for them to receive it. Clients created earlier got the previous value.
 */
package unnamed;

public final class RequestFactory {

  private String userName;
  private String password;
  private ApiConfig config;

  public RequestFactory(String userName, String password) {
    this.userName = userName;
    this.password = password;
    config = ApiConfig.getInstance();
  }

  public final void  setSessionKey(String sessionKey) {
    config.setBaseUrl(sessionKey);
  }

  public final CredentialClient createCredentialClient() {
    return new CredentialClient(userName, password);
  }

  public final KeyedClient createKeyedClient() {
    return new KeyedClient(userName, password);
  }

  public final ServiceClient createServiceClient() {
    return new ServiceClient(userName, password, config.getBaseUrl());
  }

  public final DataClient createDataClient() {
    return new DataClient(userName, password, config.getBaseUrl());
  }

  public final QueryClient createQueryClient() {
    return new QueryClient(userName, password, config.getBaseUrl());
  }

  /**
   * Stores the URL as the config's custom code URL. None of the factory methods here read that
   * value.
   */
  public final void setEndpoint(String url) {
    config.setCustomCodeUrl(url);

  }

  public final StorageClient createStorageClient() {
    return new StorageClient(userName, password, config.getBaseUrl());
  }

  public final AccountClient createAccountClient() {
    return new AccountClient(userName, password);
  }
}
