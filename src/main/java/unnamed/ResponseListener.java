package unnamed;

/**
 * Receives the signed-in user's profile.
 */
interface ResponseListener {
	void onResponse(ListItem profile);
}
