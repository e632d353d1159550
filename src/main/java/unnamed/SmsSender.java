package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import multime.MultiME;

final class SmsSender implements Runnable {
    private String phoneNumber;
    private String messageText;

    static {
        MultiME.classLoaded("ef");
    }
    
    public SmsSender(final String phoneNumber, final String messageText) {
        this.phoneNumber = phoneNumber;
        this.messageText = messageText;
    }
    
    public final void run() {
        MessageConnection messageConnection = null;
        try {
            final StringBuffer sb = new StringBuffer();
            sb.append("sms://").append(this.phoneNumber);
            // A failure in opening the connection, building the message or sending it is caught
            // below and shown as one generic error alert.
            messageConnection = (MessageConnection)Connector.open(sb.toString());
            final TextMessage message = (TextMessage)messageConnection.newMessage("text");
            message.setPayloadText(this.messageText);
            messageConnection.send(message);
            // The success alert is shown only after send returns without throwing.
            AlertHelper.show("BOLT", "Message Sent", 1, 0, 0);
        }
        catch (Exception ex) {
            AlertHelper.show("Error", "Failed to send SMS.", 1, 0, 0);
        }
        finally {
            // The connection is closed whether the message went or not.
            try {
                if (messageConnection != null) {
                    messageConnection.close();
                }
            }
            catch (Exception ex) {}
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ef");
    }

    public static void staticSuperCleaningRoutine() {}
}
