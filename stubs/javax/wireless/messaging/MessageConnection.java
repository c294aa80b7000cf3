/*
 * Stand-in for SMS billing (javax.wireless.messaging, which no registry serves): only what
 * GameBase.sendSms calls. The emulator opens no sms: connection, so every purchase answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	TextMessage newMessage(String type);

	void send(TextMessage msg) throws IOException;
}
