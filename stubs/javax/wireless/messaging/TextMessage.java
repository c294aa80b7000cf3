/*
 * Stand-in for SMS billing (javax.wireless.messaging, which no registry serves): only what
 * GameBase.sendSms calls.
 */
package javax.wireless.messaging;

public interface TextMessage {

	void setPayloadText(String data);
}
