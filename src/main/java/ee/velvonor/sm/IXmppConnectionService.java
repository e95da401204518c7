package ee.velvonor.sm;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Establishes a connection to an XMPP user profile, gives access to the roster
 * and sends messages.
 */
public interface IXmppConnectionService {
  /**
   * Connects and authenticates an XMPP user.
   * 
   * @param username the username
   * @param password the password
   * @param service the service
   * @param port the port
   * @param resource the resource
   */
  public void connection(String username, String password, String service, String port, String resource) 
    throws XMPPException;

  /**
   * Returns the current {@link XMPPConnection}.
   * @return the current {@link XMPPConnection}
   */
  public XMPPConnection getConnection();

  /**
   * Returns the user's address book.
   * 
   * @return the user's address book
   */
  public Roster getRoster();

  /**
   * Sends a message to an XMPP contact.
   * 
   * @param to the contact that should receive the message
   * @param body the message body
   */
  public void sendMessage(String to, String body);
}
