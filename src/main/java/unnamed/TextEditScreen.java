/*
 * Builds a text box for one of three jobs and turns its commands into results: editing a page's
 * text field, entering text or an address for the input dialog or the current page, or naming a
 * new folder. A constructor picks the job, the limits and the commands, run shows the box, and
 * commandAction writes the text back. The result goes into the field and out as markup, into
 * InputDialog.instance, or into a request sent with THJava.send. The static textMode is set by the
 * no-argument constructor and read later in commandAction, so it holds the mode of the most recent
 * screen built that way.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import multime.FakeDisplay;
import multime.MultiME;

public final class TextEditScreen extends Thread implements CommandListener {
	/**
	 * Field being edited; null for the text, URL and folder screens, and commandAction picks its
	 * branches by this.
	 */
	private TextInputWidget field;
	private TextBox textBox;
	/** Whether the screen built with no arguments edits the dialog's text rather than a URL. */
	private static boolean textMode;

	/**
	 * Caps the box at 1024 characters, or 5120 for multiline fields, and a positive field
	 * maxLength is clamped to that cap and written back to the field. With no limit set, content
	 * longer than the cap raises the size to its byte count, plus 256 for multiline so more can be
	 * typed. Example: a multiline field holding 6000 bytes with maxLength 0 gets a box of 6256.
	 */
	public TextEditScreen(TextInputWidget f) {
		this.field = f;
		int n = f.bytes.length;
		int maxLength = f.multiline ? 5120 : 1024;
		if (f.maxLength > 0) {
			if (f.maxLength > maxLength) {
				f.maxLength = maxLength;
			}

			maxLength = f.maxLength;
		} else if (n > maxLength) {
			maxLength = n;
			if (f.multiline) {
				maxLength = n + 256;
			}
		}

		String text = BitmapFont.bytesToText(f.bytes);
		int textBoxType = 0;
		if (f.password) {
			textBoxType = 65536;
		}

		this.textBox = new TextBox("Edit ", "", maxLength, textBoxType);
		// The device may grant less than was asked, so the text is cut to getMaxSize first,
		// because setString rejects text longer than the box.
		int textBoxMaxLength = this.textBox.getMaxSize();
		if (text.length() > textBoxMaxLength) {
			text = text.substring(0, textBoxMaxLength);
		}

		this.textBox.setString(text);
		this.textBox.addCommand(THJava.doneCommand);
		this.textBox.addCommand(THJava.saveCommand);
		this.textBox.addCommand(THJava.clearCommand);
		this.textBox.setCommandListener(this);
	}

	/**
	 * Picks the starting text and textMode from the THJava flags. In urlMode it takes the dialog's
	 * text, with textMode from its password flag. With neither inputMode nor formMode, or with no
	 * dialog, it takes the current page's URL and textMode is false. Otherwise it takes the
	 * dialog's text and textMode is true.
	 */
	public TextEditScreen() {
		this.field = null;
		String text = "";
		if (THJava.urlMode && InputDialog.instance != null) {
			text = InputDialog.instance.getText();
			textMode = InputDialog.instance.isPassword();
			InputDialog.instance.clearDirty();
		} else if (!THJava.inputMode && !THJava.formMode || InputDialog.instance == null) {
			textMode = false;
			if (AppState.currentPage != null && AppState.currentPage.url != null) {
				text = AppState.currentPage.url;
			}
		} else {
			text = InputDialog.instance.getText();
			textMode = true;
		}

		if (textMode) {
			String title = "Enter Text";
			if (THJava.urlMode) {
				title = "Enter URL";
			}

			this.textBox = new TextBox(title, "", 2048, THJava.urlMode ? 4 : 0);
		} else {
			this.textBox = new TextBox("Enter URL", "", 2048, 0);
			int maxSize = this.textBox.getMaxSize();
			if (maxSize < text.length()) {
				text = text.substring(0, maxSize);
			}

			this.textBox.setString(text);
		}

		// Text mode offers cancel, while the URL screen offers done instead.
		if (textMode) {
			this.textBox.insert(text, 0);
			this.textBox.addCommand(THJava.saveCommand);
			this.textBox.addCommand(THJava.clearCommand);
			this.textBox.addCommand(THJava.cancelCommand);
		} else {
			this.textBox.addCommand(THJava.saveCommand);
			this.textBox.addCommand(THJava.clearCommand);
			this.textBox.addCommand(THJava.doneCommand);
		}

		this.textBox.setCommandListener(this);
	}

	/**
	 * The argument is not read. commandAction acts on create and refresh only when
	 * THJava.folderSupport is set.
	 */
	TextEditScreen(int action) {
		this.textBox = new TextBox("Create Folder", "New_Folder", 2048, 0);
		this.textBox.addCommand(THJava.createCommand);
		this.textBox.addCommand(THJava.refreshCommand);
		this.textBox.addCommand(THJava.clearCommand);
		this.textBox.setCommandListener(this);
	}

	public final void run() {
		MainCanvas.showScreen(this.textBox);
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		// MultiME.previewCommandAction gets the first look, and a true result ends handling here.
		if (!MultiME.previewCommandAction(this, cmd, displayable)) {
			String text;
			// Clear only empties the box, so it keeps the editor open; any other command ends the
			// edit.
			if (this.field != null && cmd != THJava.clearCommand) {
				this.field.editorOpen = false;
			}
			if (cmd == THJava.saveCommand) {
				try {
					text = this.textBox.getString();
					if (this.field != null) {
						if (!this.field.multiline) {
							text = text.replace('\n', ' ');
						}

						// The encoded bytes are stored and the field is repainted between
						// owner.beginPress and endPress. The edit is then reported as the field's
						// markup followed by a tf record of the byte count in hex and the text.
						// Example: if "abc" encodes to 3 bytes, the markup ends in <tf,3,abc>.
						byte[] bytes = BitmapFont.encode(text);
						this.field.bytes = bytes;
						this.field.owner.beginPress();
						this.field.paint();
						this.field.owner.endPress();
						TextInputWidget widget = this.field;
						String content = text;
						MainCanvas.showScreen(THJava.midlet.getCanvas());
						String markup = widget.toMarkup() + "<tf," + Integer.toHexString(widget.bytes.length) + "," + content + ">\r\n";
						// Single-line password fields go out through a ServerSyncThread queued
						// with callSerially, marked not foreground and doorkeeper; other fields
						// are sent directly.
						if (!widget.multiline && widget.password) {
							try {
								ServerSyncThread t = new ServerSyncThread(markup);
								t.foreground = false;
								t.doorkeeper = true;
								FakeDisplay.getDisplay(THJava.midlet).callSerially(t);
							} catch (Exception e) {
							}
						} else {
							THJava.send(markup);
						}
					} else {
						String data = text;
						// Text is cut to 2048 characters, the size asked of the box. In inputMode
						// the dialog is then submitted; outside urlMode it is closed instead.
						if (textMode) {
							if (data == null) {
								data = "";
							} else if (data.length() > 2048) {
								data = data.substring(0, 2048);
							}

							if (InputDialog.instance != null) {
								InputDialog.instance.setText(data);
								if (THJava.inputMode) {
									InputDialog.instance.value = data;
									InputDialog.lastText = data;
									InputDialog.instance.submit();
								} else if (!THJava.urlMode) {
									InputDialog.instance.close(false);
								}
							}

							if (THJava.inputMode && !THJava.standalone) {
								THJava.midlet.sendKey(96);
							}
						} else if ((THJava.formMode || THJava.urlMode) && InputDialog.instance != null) {
							InputDialog.instance.setText(data);
							if (!THJava.formMode) {
								InputDialog.instance.cancel();
							} else {
								InputDialog.instance.close(false);
							}
						} else if (data.length() > 0) {
							// The address typed in the plain "Enter URL" box is opened.
							THJava.send(ServerSyncThread.buildRequest(data));
						}
					}
				} catch (Exception e) {
				}

				// Reached even when saving threw an Exception, since the catch is empty, so the
				// canvas comes back either way.
				MainCanvas.showScreen(THJava.midlet.getCanvas());
				return;
			}

			if (cmd == THJava.cancelCommand) {
				// A field screen ignores cancel.
				if (this.field != null) {
					return;
				}

				// In formMode or urlMode outside standalone, the dialog's selection, or -1 with no
				// dialog, goes to selectIndex; otherwise an inputMode dialog is submitted.
				if (!THJava.formMode && !THJava.urlMode || THJava.standalone) {
					if (THJava.inputMode && InputDialog.instance != null) {
						InputDialog.instance.submit();
					}
				} else {
					int selection = InputDialog.instance != null ? InputDialog.instance.selection : -1;
					THJava.selectIndex(selection);
				}

				MainCanvas.showScreen(THJava.midlet.getCanvas());
				if (THJava.inputMode && !THJava.standalone) {
					THJava.midlet.sendKey(97);
				}

				return;
			}

			if (cmd == THJava.doneCommand) {
				// Done copies the box into the dialog in urlMode or formMode, or for the plain URL
				// screen opens a non-empty typed address.
				if ((THJava.urlMode || THJava.formMode) && InputDialog.instance != null && (text = this.textBox.getString()) != null) {
					InputDialog.instance.setText(text);
				} else if (this.field == null && !textMode && (text = this.textBox.getString()).length() > 0) {
					THJava.send(ServerSyncThread.buildRequest(text));
				}

				MainCanvas.showScreen(THJava.midlet.getCanvas());
				// Outside urlMode and formMode the command bar is reset: a Close entry when
				// closeMode is 1, or an empty one when no stack depth or modal panel remains.
				if (!THJava.urlMode && !THJava.formMode) {
					if (THJava.closeMode == 1) {
						ScreenManager.commandBar.addCommand("Close", 27, 1);
					} else if (THJava.stackDepth <= 0 && ScreenManager.modalPanel == null) {
						ScreenManager.commandBar.addCommand("", 0, 1);
					}
				}

				if ((THJava.formMode || THJava.urlMode) && !THJava.standalone) {
					int sel = InputDialog.instance != null ? InputDialog.instance.selection : -1;
					THJava.selectIndex(sel);
				}

				THJava.midlet.getCanvas().repaint();
				return;
			}

			if (cmd == THJava.clearCommand) {
				this.textBox.setString("");
				return;
			}

			// The commands below belong to the folder screen and are ignored without
			// folderSupport.
			if (!THJava.folderSupport) {
				return;
			}

			if (cmd == THJava.createCommand) {
				MainCanvas.showScreen(THJava.midlet.getCanvas());
				BltStore bltStore = new BltStore(3, (byte)0);
				// The typed name is carried on a new BltStore, which is then started.
				bltStore.text = this.textBox.getString();
				bltStore.start();
				return;
			}

			if (cmd == THJava.refreshCommand) {
				MainCanvas.showScreen(THJava.midlet.getCanvas());
				BltStore.flush();
			}
		}
	}

	static {
		// Loading the class and staticClinitSuperClone both report the class to MultiME and reset
		// textMode; staticSuperCleaningRoutine only resets it.
		MultiME.classLoaded("cu");
		textMode = false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cu");
		textMode = false;
	}

	public static void staticSuperCleaningRoutine() {
		textMode = false;
	}
}
