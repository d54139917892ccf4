/*
 * Callback for a sent message's status, the received messages and challenges, and their counts.
 */
package unnamed;

import java.util.Vector;

interface MessageCallback {

    void onSent(int status);

    void onMessages(Vector messages);

    void onChallenges(Vector challenges);

    void onChallengeCount(int count);

    void onMessageCount(int count);
}
