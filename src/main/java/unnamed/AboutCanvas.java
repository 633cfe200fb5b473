/*
 * Shows an about screen with a logo at the top and centred text below it. The constructor only
 * stores the source and adds an optional back command. `loadContent()` must be called afterwards:
 * it loads the logo, sizes the `TextFlow` panel to the space left under the logo, and flows the
 * info and description text into it. When no `DictionaryIndex` is given, a bundled logo and
 * localized strings are used instead. Key presses and repeats go to the panel, followed by a
 * repaint.
 */
package unnamed;

import com.cylatra.dict.ui.MSDictMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutCanvas extends Canvas implements CommandListener 
{
    /*
     * The text flow-editor
     */
    private TextFlow panel                   = new TextFlow();
    /**
     * May be null; `loadContent()` then uses "/ms_logo.png" and localized strings 2000 and 2001 in
     * place of the index's logo, info and description.
     */
    private DictionaryIndex source           = null;
    private Image           logo             = null;
    /**
     * Colour sampled from the logo's top-left pixel and used to fill the full-width band behind
     * the logo; white when there is no logo.
     */
    private int             logoBackground;

    public  MSDictMidlet    midlet;
    private Command         backCommand;
    private Command         exitCommand;

    /**
     * Construsts a new AboutCanvas.
     * <b>Callers must call loadContent() to start the data fetching
     * and formatting.</b>
     */
    public AboutCanvas(MSDictMidlet _midlet, DictionaryIndex _source, boolean back)
    {
        this.source = _source;
        logo = null;
        /*
         * Set up commands for this screen.
         */
        this.midlet = _midlet;
        // Without `back` no command is added, so `commandAction()` never sees the back command.
        if (back)
        {
            this.backCommand = new Command(Localizer.getString(1001), Command.BACK, 1);
            addCommand(this.backCommand);
        } 
        setCommandListener(this);
    }

    /**
     * Flow the static texts
     */
    public final void loadContent()
    {
        String ch = null;
        String s0 = null;
        String s = null;
        int i = 0;
        int i0 = 0;
        int l = 0;
        if( this.source != null )
            ch = this.source.getLogoPath();
        else
            ch = "/ms_logo.png";
        // Any failure to load the image leaves `logo` null, and the screen then shows only text on
        // white.
        try
        {
            this.logo = Image.createImage(ch);
        }
        catch( Exception e )
        {
            this.logo = null;
        }
        AboutCanvas splash = this;
        int top = 0;
        int bottom = getHeight();
        int left = 0;
        int right = getWidth();
        if( this.logo == null )
        {
            this.logoBackground = 0xFFFFFF;
        }
        else
        {
            // reserve room for the logo and take its top-left pixel as background color
            top = this.logo.getHeight() + 5;
            int[] argb = new int[2];
            // Reads the single pixel at (0,0) into `argb[0]`.
            this.logo.getRGB(argb,0,1,0,0,1,1);
            bottom -= top;
            // The value includes the alpha byte; `Graphics.setColor` ignores the high byte.
            this.logoBackground = argb[0];
        }
        this.panel.setBounds(left, top, right, bottom);
        if( source != null )
            s0 = source.getInfo();
        else
            s0 = Localizer.getString(2000);
        l = s0.length();
        i0 = 0;
        // Splits the info text at both '\n' and '\r'. Each non-empty line becomes its own centred
        // bold section. The `i > i0` test skips empty pieces, so "A\r\nB" yields just the sections
        // "A" and "B".
        for( i=0; i<l; i++ )
        {
            if( s0.charAt(i) == '\n' || s0.charAt(i) == '\r' )
            {
                // hard line break
                if( i > i0 )
                {
                    s = s0.substring(i0, i);
                    splash.panel.setSectionAlignment((byte) 2);
                    splash.panel.addBold();
                    splash.panel.append(s);
                    splash.panel.endSection();
                }
                i0 = i+1;
            }
        }
        // After the loop, `i` equals the length; this flushes the last line when the text has no
        // trailing break.
        if( i > i0 )
        {
            s = s0.substring(i0,i);
            splash.panel.setSectionAlignment((byte) 2);
            splash.panel.addBold();
            splash.panel.append(s);
            splash.panel.endSection();
        }
        // Bold is closed only once, after all info lines, so the description that follows is
        // flowed without bold.
        splash.panel.endBold();
        splash.panel.endSection();
        if( source != null )
            s0 = source.getDescription();
        else
            s0 = Localizer.getString(2001);
        l = s0.length();
        i0 = 0;
        // The description is split only at '\n', so any '\r' stays in the line text; lines are
        // centred but not bold.
        for( i=0; i<l; i++ )
        {
            if( s0.charAt(i) == '\n' )
            {
                // hard line break
                if( i > i0 )
                {
                    s = s0.substring(i0, i);
                    splash.panel.setSectionAlignment((byte) 2);
                    splash.panel.append(s);
                    splash.panel.endSection();
                }
                i0 = i+1;
            }
        }
        if( i > i0 )
        {
            s = s0.substring(i0,i);
            splash.panel.setSectionAlignment((byte) 2);
            splash.panel.append(s);
            splash.panel.endSection();
        }
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == this.backCommand)
        {
            // The back command returns to the midlet's main screen.
            this.midlet.showMain();
        } else if (c == this.exitCommand)
        {
            this.midlet.notifyDestroyed();
        }
    }

    public final void keyPressed(int keyCode)
    {
        int gameCode = getGameAction(keyCode);
        if( this.panel != null )
        {
            this.panel.handleKey(gameCode);
        }
        this.repaint();
    }
    public final void keyReleased(int keyCode)
    {
    }
    public final void keyRepeated(int keyCode)
    {
        int gameCode = getGameAction(keyCode);
        if( this.panel != null )
        {
            this.panel.handleKeyRepeat(gameCode);
        }
        this.repaint();
    }

    /**
     * Called to draw this midlet screen contents
     */
    public final void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if( this.logo != null )
        {
            // draw the logo
            g.setColor(this.logoBackground);
            g.fillRect(0, 0, getWidth(), this.logo.getHeight());
            // Centres the logo horizontally; for example, canvas width 176 and logo width 120 give
            // x = 28.
            int x = (getWidth() - this.logo.getWidth()) / 2;
            g.drawImage(this.logo, x, 0, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0xFFFFFF);
        // The panel draws inside the bounds set in `loadContent()`, below the logo band.
        this.panel.paint(g);
    }
}
