/*
 * Loads a form whose text and password fields are edited through the phone's text box, then
 * submits it by keys. The server must see a GET query built from every field in form order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.WebClientDriver.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Typing into form fields: the text box opens on the field's value and its text goes back into the page. */
public class WebClientFormTest
{
	@Test
	public void typeIntoFieldsThenSubmitByGet() throws Exception
	{
		WebTestServer server = new WebTestServer();
		try
		{
			server.put("/form", "<html><body><form action=\"/sent\"><input name=\"q\" value=\"old\">"
				+ "<input type=\"password\" name=\"pw\"><input type=\"checkbox\" name=\"c\" value=\"y\">"
				+ "<input type=\"submit\" name=\"go\" value=\"Send\"></form></body></html>");
			server.put("/sent", "<html><body>Thanks</body></html>");
			start(server.url("/form"));
			DocumentRenderer doc = page("/form");

			// DOWN moves the focus to the first field and FIRE opens the text box on its value.
			keys(Canvas.DOWN, Canvas.FIRE);
			waitFor("the text box", new Check() { public boolean ok() { return current() instanceof TextBox; } });
			assertEquals("old", ((TextBox) current()).getString());
			((TextBox) current()).setString("new words");
			// The first input label confirms the box, and the page's item must then carry the
			// typed text.
			press(WebClient.inputLabels[0]);
			page("/form");
			assertEquals("new words", item(doc, "new words")[1]);

			keys(Canvas.DOWN, Canvas.FIRE);
			waitFor("the password box", new Check() { public boolean ok() { return current() instanceof TextBox; } });
			((TextBox) current()).setString("s3cret");
			press(WebClient.inputLabels[0]);
			page("/form");

			// FIRE on the checkbox has to check it, or c=y would be missing from the query; the
			// second FIRE presses submit.
			keys(Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
			// The space is sent as +, and the submit button adds its own name and value last.
			assertEquals("/sent?q=new+words&pw=s3cret&c=y&go=Send", server.await("/sent", 20000).path);
			// The page shown afterwards is the one whose URL ends with the query.
			page("go=Send");
		}
		finally
		{
			server.close();
		}
	}
}
