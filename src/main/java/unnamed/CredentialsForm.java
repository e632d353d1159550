/*
 * Shows a prompt form whose fields depend on a numeric prompt type. On Submit it sends the entered
 * values as one length-prefixed line through THJava.send, then returns to the main canvas. The
 * constructor builds and displays the form and registers itself as the command listener, so
 * commandAction reads the same type and fields it created. Type 2 asks for one value, type 3 asks
 * for a user name and password, and type 4 adds a domain.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

public final class CredentialsForm implements CommandListener
{

    static
    {
        MultiME.classLoaded("");
    }

    /**
     * Prompt type from the constructor; it decides which fields exist and how commandAction
     * encodes them. Fields not created for a type stay null and are only read for the types that
     * create them.
     */
    private int       type;
    private Form      form;
    private TextField userField;
    private TextField passwordField;
    private TextField domainField;

    public CredentialsForm(int promptType, byte message[])
    {
        type = 0;
        type = promptType;
        String s = BitmapFont.bytesToText(message);
        form = new Form("BOLT");
        form.append(s);
        // Type 6 offers Submit alone, with no Cancel command.
        if (type != 6)
        {
            form.addCommand(THJava.cancelCommand);
        }
        form.addCommand(THJava.submitCommand);
        if (type == 2)
        {
            userField = new TextField("", null, 256, 0);
            form.append(userField);
        }
        if (type == 3 || type == 4)
        {
            userField = new TextField("User Name:", null, 256, 0);
            passwordField = new TextField("Password:", null, 256, TextField.PASSWORD | TextField.NON_PREDICTIVE);
            form.append(userField);
            form.append(passwordField);
        }
        if (type == 4)
        {
            domainField = new TextField("Domain:", null, 256, 0);
            form.append(domainField);
        }
        form.setItemStateListener(SmsComposer.instance);
        form.setCommandListener(this);
        THJava.midlet.getCanvas().repaint();
        MainCanvas.showScreen(form);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // When MultiME.previewCommandAction returns true, the command counts as handled and
        // nothing else here runs.
        if (MultiME.previewCommandAction(this, command, displayable))
        {
            return;
        }
        if (command == THJava.cancelCommand)
        {
            // For type 0, Cancel does nothing and the form stays on screen.
            if (type == 0)
            {
                return;
            }
            THJava.send("");
        } else if (command == THJava.submitCommand)
        {
            String s = null;
            if (type == 2)
            {
                String s1 = userField.getString();
                // Appends the value's length in hexadecimal, a comma, the value and a closing
                // marker; for example "bob" has length 3, so the line ends with "3,bob>\r\n".
                s = new StringBuffer().append("").append(Integer.toHexString(s1.length())).append(",").append(s1).append(">\r\n").toString();
            }
            if (type == 3)
            {
                // Fields are joined with '|' before measuring, so the length counts the
                // separators: "bob" and "pw" give "bob|pw", six characters, sent as
                // "6,bob|pw>\r\n".
                String s2 = new StringBuffer().append(userField.getString()).append("|").append(passwordField.getString()).toString();
                s = new StringBuffer().append("").append(Integer.toHexString(s2.length())).append(",").append(s2).append(">\r\n").toString();
            }
            if (type == 4)
            {
                String s3 = new StringBuffer().append(userField.getString()).append("|").append(passwordField.getString()).append("|").append(domainField.getString()).toString();
                s = new StringBuffer().append("").append(Integer.toHexString(s3.length())).append(",").append(s3).append(">\r\n").toString();
            }
            // Types that create no fields build no line, so Submit sends nothing but still returns
            // to the canvas.
            if (s != null)
            {
                THJava.send(s);
            }
        } else
        {
            return;
        }
        MainCanvas.showScreen(THJava.midlet.getCanvas());
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
