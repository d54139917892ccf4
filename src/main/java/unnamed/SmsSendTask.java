/*
 * Sends one HTTP GET whose query carries the URL-encoded phone number, then reads the whole reply.
 * It then resets the selection and hides the fetching indicator. Success alerts the user and logs
 * the invite for the selected id; otherwise it shows a failure alert, and any exception shows a
 * cannot-access alert.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class SmsSendTask implements Runnable {

	private final String phoneNumber;
	private InboxScreen controller;

	SmsSendTask(InboxScreen controller, String phoneNumber) {
		this.controller = controller;
		this.phoneNumber = phoneNumber;
	}

	public final void run() {
		int ch;
		HttpConnection connection = null;
		InputStream inputStream = null;
		try {
			
			connection = (HttpConnection) Connector.open("http://sms6.routesms.com:8080/bulksms/bulksms?username=YOUR_USERNAME&password=YOUR_PASSWORD&type=0&dlr=0&destination=91" + FilterBuilder.urlEncode(this.phoneNumber) + "&source=5550100000&message=http://games.example/mobilecms/games/home");
			inputStream = connection.openInputStream();
			StringBuffer reply = new StringBuffer();
			// Each byte becomes one char, so non-ASCII replies are not decoded, which is enough
			// for the plain-text check below.
			while ((ch = inputStream.read()) != -1) {
				reply.append((char) ch);
			}
			inputStream.close();
			connection.close();
			
			InboxScreen.resetSelection(controller, -1);
			System.out.println("Response: " + reply.toString());
			InboxScreen.getCanvas(controller).hideFetching();
			// Success is decided only by that substring appearing anywhere in the reply.
			if (reply.toString().indexOf("1701") != -1) {
				InboxScreen.showTextAlert(controller, "send successfully");
				
				ZapakManager.getInstance().logInvitesSent(InboxScreen.getIds(controller)[InboxScreen.getSelectedIndex(controller)]);
			} else {
				InboxScreen.showTextAlert(controller, "sending failed");
			}
		} catch (Exception ex) {
			// Closes what a failed open or read left open.
			try { inputStream.close(); } catch (Exception e) { }
			try { connection.close(); } catch (Exception e) { }
			InboxScreen.showTextAlert(controller, "Cannot access URL.");
		}
	}

}
