package unnamed;

public final class CloudStatusException extends CloudException{

	public CloudStatusException(){
	}
	
	/**
	 * The detail argument is ignored; 1413 is always passed as the detail code.
	 */
	public CloudStatusException(String code,int status,int detail){
		super(code,status,1413);
	}
}
