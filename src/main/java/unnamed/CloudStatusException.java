/*
 * CloudException subtype whose constructor forwards message and status, always passing 1413
 * instead of detail.
 */
package unnamed;

public final class CloudStatusException extends CloudException{

	public CloudStatusException(){
	}
	
	public CloudStatusException(String message,int status,int detail){
		super(message,status,1413);
	}
}
