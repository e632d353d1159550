/*
 * Asks the midlet's canvas to repaint each time the timer fires, and draws the current time as a
 * 12-hour "hh:mm" string on the command bar. The static Calendar and Date are reused on every
 * draw. staticClinitSuperClone repeats the static setup and staticSuperCleaningRoutine nulls both
 * objects, so drawClock needs the setup to have run again after a cleaning.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

final class ClockTask extends TimerTask {
	private static Calendar calendar;
	private static Date date;

	static {
		MultiME.classLoaded("ek");
		calendar = Calendar.getInstance();
		date = new Date();
	}

	public final void run() {
		THJava.midlet.getCanvas().repaint();
	}

	static void drawClock(Graphics g) {
		String timeString = "";
		// Nothing is drawn unless the command bar's current Y equals its shown Y.
		if (CommandBar.currentY == CommandBar.shownY) {
			date.setTime(TextUtils.nowMillis());
			calendar.setTime(date);
			// 12-hour clock, hours and minutes padded to two digits
			int hour = calendar.get(Calendar.HOUR);
			// Calendar.HOUR runs 0–11, so noon and midnight show as 12; for example 13:05 gives
			// HOUR 1 and the string "01:05".
			if (hour == 0) hour = 12;
			if (hour < 10) timeString += "0";
			timeString += hour;
			timeString += ":";
			int minute = calendar.get(Calendar.MINUTE);
			if (minute < 10) timeString += "0";
			timeString += minute;
			// white outline, then the text in black
			g.setColor(0xFFFFFF);
			// The four copies offset by one pixel left, right, up and down form the outline behind
			// the black text.
			g.drawString(timeString, CommandBar.clockX - 1, CommandBar.currentY + 4, 0);
			g.drawString(timeString, CommandBar.clockX + 1, CommandBar.currentY + 4, 0);
			g.drawString(timeString, CommandBar.clockX, CommandBar.currentY + 4 - 1, 0);
			g.drawString(timeString, CommandBar.clockX, CommandBar.currentY + 4 + 1, 0);
			g.setColor(0);
			g.drawString(timeString, CommandBar.clockX, CommandBar.currentY + 4, 0);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ek");
		calendar = Calendar.getInstance();
		date = new Date();
	}

	public static void staticSuperCleaningRoutine() {
		calendar = null;
		date = null;
	}
}
