/*
 * Collects an optional name, contact and free text for an error report, then sends them with
 * platform, URL and server details as one '^'-separated line. The text fields are static so that
 * the static buildReport can read whatever form was built last; when none was built they are null
 * and the report carries empty values. buildReport sends at once when ServerSync is connected and
 * otherwise puts the report in front of ServerSync.pendingData. sendReport runs only for errorType
 * 2: it sends on the live connection or, when offline, starts the midlet thread with the progress
 * bar shown.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

public final class ErrorReportForm implements CommandListener
{

    static
    {
        MultiME.classLoaded("");
    }

    private Form        form;

    private Command     sendCommand;

    private static TextField nameField      = null;

    private static TextField contactField   = null;

    private static TextField infoField      = null;

    /**
     * Error category written into the report; the value 2 also makes Send call sendReport and
     * makes Cancel drop ServerSync.pendingData.
     */
    static int                 errorType      = 0;

    ErrorReportForm()
    {
        form = new Form("BOLT Error Reporting");
        nameField = new TextField("Your Name (Optional)", "", 128, 0);
        form.append(nameField);
        form.append("Please allow us to contact you for further information by entering your phone number / e-mail address.");
        // The contact field starts out filled with SettingsStore.deviceId, which the user may
        // replace.
        contactField = new TextField("Phone Number/Email Address (Optional)", SettingsStore.deviceId, 128, 0);
        form.append(contactField);
        infoField = new TextField("Additional information (Optional)", "", 256, 0);
        form.append(infoField);
        form.append("Your personal information will remain confidential.");
        form.addCommand(THJava.backCommand);
        sendCommand = new Command("Send Now", Command.OK, 1);
        form.addCommand(sendCommand);
        form.setCommandListener(this);
        form.setItemStateListener(SmsComposer.instance);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (MultiME.previewCommandAction(this, command, displayable))
        {
            return;
        }
        if (command == THJava.backCommand)
        {
            MainCanvas.showScreen(THJava.midlet.getCanvas());
        } else if (command == THJava.cancelCommand)
        {
            if (errorType == 2)
            {
                ServerSync.pendingData = null;
            }
            MainCanvas.showScreen(THJava.midlet.getCanvas());
        } else if (command == sendCommand)
        {
            // The report is built and queued or sent first, so sendReport finds it in pendingData
            // when it starts the offline path.
            buildReport();
            if (errorType == 2)
            {
                sendReport();
            }
            MainCanvas.showScreen(THJava.midlet.getCanvas());
            AlertHelper.dismissAll();
        }
    }

    static void buildReport()
    {
        String info = "";
        String name = "";
        String contact = "";
        if (infoField != null)
        {
            info = infoField.getString();
        }
        if (nameField != null)
        {
            name = nameField.getString();
        }
        if (contactField != null)
        {
            contact = contactField.getString();
        }
        StringBuffer report = new StringBuffer();
        report.append("");
        report.append("NAME: ").append(name);
        report.append("^PHONENUMBER / EMAIL:").append(contact);
        report.append("^OTHERS:").append(info);
        report.append("^ERRORTYPE:").append(errorType);
        report.append("^PLATFORM NAME:").append(TextUtils.platform);
        String url = SettingsStore.lastUrl;
        // Falls back to the configured server URL when the last URL is null or at most one
        // character long, such as a lone "/".
        if (url == null || url.length() <= 1)
        {
            url = SettingsStore.serverUrl;
        }
        report.append("^URL:").append(url);
        report.append("^SERVER:").append(SettingsStore.serverHost);
        report.append(">\r\n");
        if (ServerSync.connected)
        {
            THJava.send(report.toString());
        } else
        {
            // The report goes in front of any queued data: with pendingData "X", the queue becomes
            // the report followed by "X". A null queue counts as empty.
            ServerSync.pendingData = new StringBuffer().append(report.toString()).append(ServerSync.pendingData == null ? "" : ServerSync.pendingData).toString();
        }
    }

    /**
     * Any exception here is caught and dropped, so the caller still goes on to show the canvas.
     */
    static void sendReport()
    {
        try
        {
            MainCanvas.showScreen(THJava.midlet.getCanvas());
            if (ServerSync.connected)
            {
                THJava.send("");
            } else
            {
                // When offline, clears the active request and shows the progress bar before the
                // midlet's run starts on a new thread.
                ServerSyncThread.activeRequest = null;
                ProgressBar.visible = true;
                new Thread(THJava.midlet).start();
            }
        }
        catch (Exception e)
        {
        }
    }

    final Form getForm()
    {
        return form;
    }

    /**
     * Restores the static state set by the static initializer, clearing the fields and errorType.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("");
        nameField      = null;
        contactField   = null;
        infoField      = null;
        errorType      = 0;
    }

    /**
     * Drops the references to the last form's fields, so a later buildReport reports an empty
     * name, contact and info.
     */
    public static void staticSuperCleaningRoutine()
    {
        nameField = null;
        contactField = null;
        infoField = null;
        errorType = 0;
    }
}
