/*
 * Delivers the text result of an operation to a single callback method.
 */
package unnamed;

interface ResultCallback {
	public void onResult(String result);
}
