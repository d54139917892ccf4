/*
 * Holds one string value, which toString returns as is, null until set.
 */
package unnamed;

public class BaseList {
	
	private String value;

	public final String getValue() {
		return this.value;
	}

	public final void setValue(String value) {
		this.value = value;
	}
	
    //Overriding Methods
    public String toString(){
        return value;
    }

}
