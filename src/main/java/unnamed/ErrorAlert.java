/*
 * Error alert that stays on screen until its localized OK command is chosen. In mode 0, OK exits
 * the MIDlet; any other mode returns the display to the screen given at construction.
 */
package unnamed;

import com.cylatra.dict.ui.MSDictMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ErrorAlert extends Alert implements CommandListener 
{
	private byte mode;
	private Command okCommand;
	private Displayable returnTo;

	public ErrorAlert(String text, byte mode, Displayable returnTo) 
	{
		super("Error", text, null, AlertType.ERROR);

		this.mode = mode;
		this.returnTo = returnTo;

		okCommand = new Command(Localizer.getString( 1008),Command.OK,1);

		// With no timeout, the alert is dismissed by the OK command, which commandAction handles.
		setTimeout(Alert.FOREVER);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) 
	{
		if(c != okCommand)return;

		if(mode == 0)
		{
			MSDictMidlet.getInstance().notifyDestroyed();
			return;
		}
		Display display = Display.getDisplay(MSDictMidlet.getInstance());
		display.setCurrent(returnTo);
	}

	public final void show() 
	{
		Display display = Display.getDisplay(MSDictMidlet.getInstance());
		// Passes returnTo as the screen to follow the alert.
		display.setCurrent(this, returnTo);
	}
}
