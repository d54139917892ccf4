/*
 * CloudException subclass; its second constructor passes message, status code and error code up.
 */
package unnamed;

public final class StorageException
  extends CloudException
{
  public StorageException()
  {
  }

  public StorageException(String message, int statusCode, int errorCode)
  {
    super(message, statusCode, errorCode);
  }
}
