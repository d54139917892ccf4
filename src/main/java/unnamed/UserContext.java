package unnamed;

/**
 * The signed-in user's state, shared by the hub screens and the manager's tasks. userId is the
 * social network id, which also names the user's queues, scores, rewards and record stores.
 */
final class UserContext {
	static String userId = "";
	static String displayName = "";
	static String picUrl = "";
	static int points;
}
