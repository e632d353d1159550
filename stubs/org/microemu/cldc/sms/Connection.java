/*
 * Stand-in for the phone's SMS connection (JSR-120 "sms://number"), which MicroEmulator lacks: the class of this
 * name in microemu-jsr-120 opens nothing (null). MicroEmulator's Connector takes the class
 * org.microemu.cldc.<protocol>.Connection for a protocol, so this one must come before that jar on the class path. It sends text messages nowhere: each
 * one sent is kept in sent as {number, text}, where a test reads it; open counts the connections not yet closed. A
 * number that is not digits (an optional leading +) cannot be opened, as on a phone.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
  public static final List<String[]> sent = new Vector<>();
  /** The connections opened and not yet closed. */
  public static volatile int open;
  private String address;

  public javax.microedition.io.Connection open(String name) throws IOException {
    if (!name.matches("sms://\\+?[0-9]+")) throw new IllegalArgumentException("Invalid SMS address: " + name);
    address = name;
    open++;
    return this;
  }

  public Message newMessage(String type) {
    return newMessage(type, address);
  }

  public Message newMessage(String type, String to) {
    // JSR-120 also makes binary messages; this stub makes only text ones.
    if (!TEXT_MESSAGE.equals(type)) throw new IllegalArgumentException("Only text messages: " + type);
    Text message = new Text();
    message.address = to;
    return message;
  }

  /**
   * Always 1 here; JSR-120 counts the segments a long text needs.
   */
  public int numberOfSegments(Message message) {
    return 1;
  }

  public Message receive() throws IOException {
    throw new IOException("No messages arrive here");
  }

  public void send(Message message) throws IOException {
    String number = message.getAddress().substring("sms://".length());
    sent.add(new String[] {number, ((TextMessage) message).getPayloadText()});
  }

  public void setMessageListener(MessageListener listener) throws IOException {
    throw new IOException("No messages arrive here");
  }

  public void close() {
    if (address != null) open--;
    address = null;
  }

  static final class Text implements TextMessage {
    String address, text;
    final Date time = new Date();

    public String getAddress() {
      return address;
    }

    public void setAddress(String to) {
      address = to;
    }

    public Date getTimestamp() {
      return time;
    }

    public String getPayloadText() {
      return text;
    }

    public void setPayloadText(String s) {
      text = s;
    }
  }
}
