/*
 * Canvas that displays dictionary entry text through a `TextFlow` panel. Callers build the content
 * step by step through the forwarding methods (text, bold, italic, alignment, sections, links,
 * bullets, transcription, symbols), and `reset()` clears it. Painting goes through an off-screen
 * image when the device does not double-buffer. Only on platforms whose "microedition.platform"
 * starts with "Nokia", a menu command is attached while the panel has a selection and removed
 * otherwise, re-checked after each key press, key repeat and reset.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DictionaryCanvas extends Canvas
{
    /*
     * The text flow-editor
     */
    private TextFlow panel = null;

    /*
     * The off-screen buffer.
     * Some devices do not support double-buffering, so we check for that capability
     * and use an off-screen buffer.
     */
    private Image buffer = null;
    /**
     * Set only when the device is not double-buffered; `paint()` draws into it in that case.
     */
    private Graphics bufferGraphics = null;
    /**
     * Decided once by `detectPlatform()`; every menu-command helper returns early when it is
     * false.
     */
    private boolean nokiaPlatform = false;
    /**
     * Tracks whether `menuCommand` is currently attached, so it is never added or removed twice.
     */
    private boolean commandAdded;
    /**
     * Created only on Nokia platforms and stays null elsewhere; the helpers never touch it there.
     */
    public Command menuCommand;

    /**
     * Constructs a new DictionaryCanvas.
     */
    public DictionaryCanvas()
    {
     // The buffer is sized from the canvas width and height at construction time.
     createBuffer();
     this.panel = new TextFlow();
     // Leaves a 2-pixel margin on each side, so the width is the canvas width minus 4.
     this.panel.setBounds(2, 0, getWidth() - 4, getHeight());
     this.commandAdded = false;
     nokiaPlatform = false;
     // Must run before the next line, which depends on the flag it sets.
     detectPlatform();
     if(nokiaPlatform)
       menuCommand = new Command(Localizer.getString(1000), Command.SCREEN,1);
    }
    
    private void addMenuCommand() {
    	if(!nokiaPlatform) return;
    	if ( commandAdded )
    		return;
    	addCommand(menuCommand);
        commandAdded = true;
    }
    
    /**
     * Keeps the command in step with `panel.hasSelection`: attached when something is selected,
     * removed otherwise.
     */
    private void updateMenuCommand() {
    	if(!nokiaPlatform) return;
    	if ( panel == null )
    		return;
    	if ( panel.hasSelection ) {
    		addMenuCommand();
    	} else {
    		removeMenuCommand();
    	}
    }
    
    private void removeMenuCommand() {
    	if(!nokiaPlatform) return;
    	if ( !commandAdded )
    		return;
    	removeCommand(menuCommand);
        commandAdded = false;
    }
    
    private void detectPlatform()
    {
    	String platform = System.getProperty("microedition.platform");
    	// Devices that do not report the property are treated as non-Nokia.
    	nokiaPlatform = platform != null && platform.startsWith("Nokia");
    }
    
	public final void openLink()
	{
		if(panel!=null)
		panel.activateLink();
    }

    public final void keyPressed(int keyCode)
    {
     int gameCode = getGameAction(keyCode);
     if( panel != null )
     {
      panel.handleKey(gameCode);
     }
     repaint();
     // Runs after the key has been handled, because handling it can change the panel's selection.
     updateMenuCommand();
    }

    public final void keyReleased(int keyCode)
    {

    }
    public final void keyRepeated(int keyCode)
    {
     int gameCode = getGameAction(keyCode);
     if( panel != null )
     {
      panel.handleKeyRepeat(gameCode);
     }
     repaint();
     updateMenuCommand();
    }

    /**
     * Creates the buffer only when the device is not double-buffered. Any exception is printed and
     * swallowed.
     */
    private void createBuffer()
    {
     try
     {
      if (!isDoubleBuffered())
      {
       buffer = Image.createImage(getWidth(), getHeight());
       bufferGraphics = buffer.getGraphics();
      }
     } catch (Exception ex)
     {
      ex.printStackTrace();
     }
    }

    /**
     * Called to draw this midlet screen contents
     */
    public final void paint(Graphics graphics)
    {
     if (panel == null)
     {
      return;
     }
     // Locking the canvas serialises painting through the shared off-screen image.
     synchronized (this)
     {
      Graphics screen = graphics;
      if (!isDoubleBuffered())
      {
       graphics = bufferGraphics;
      }
      // 16777215 is 0xFFFFFF, so the whole canvas is cleared to white before the panel draws.
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      panel.paint(graphics);
      if (!isDoubleBuffered())
      {
       // Copies the finished off-screen image to the real screen at the origin.
       screen.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
      }
     }
    }

    /**
     * Clears the text flow and updates the menu command.
     */
    public final void reset()
    {
    	if(panel == null) return;
    	panel.clear();
    	// Re-reads the selection after clearing, so the menu command is dropped if the panel no
    	// longer reports one.
    	updateMenuCommand();
    }
    
    /**
     * Appends the supplied string to the text flow.
     * @param text 		the string to render
     */
    public final void appendText(String text)
    {
    	if(panel == null) return;
       panel.append(text);
    }
    
    /**
     * Sets the link text of the text flow.
     * @param linkText		the new link text
     */
    public final void setLinkText(String linkText)
    {
    	if(panel == null) return;
       panel.setLinkText(linkText);
    }
    
    public final void addBold()
    {
    	if(panel == null) return;
    	panel.addBold();
    }
    
    public final void endBold()
    {
    	if(panel == null) return;
       panel.endBold();
    }
    public final void addItalic()
    {
    	if(panel == null) return;
       panel.addItalic();
    }
    public final void endItalic()
    {
    	if(panel == null) return;
       panel.endItalic(); 
    }
    public final void addAlignCenter()
    {
    	if(panel == null) return;
       panel.addAlignCenter();
    }
    public final void endAlignCenter()
    {
    	if(panel == null) return;
       panel.endAlignCenter();
    }
    public final void addAlignRight()
    {
    	if(panel == null) return;
       panel.addAlignRight();
    }

    public final void endAlignRight()
    {
    	if(panel == null) return;
       panel.endAlignRight();
    }

    public final void setSectionAlignment(byte alignment)
    {
    	if(panel == null) return;
       panel.setSectionAlignment(alignment);
    }
    
    public final void setSectionMargins(int leftMargin,int rightMargin, int firstLineMargin)
    {
    	if(panel == null) return;
       panel.setSectionMargins(leftMargin,rightMargin,firstLineMargin);
    }
    public final void endSection()
    {
    	if(panel == null) return;
       panel.endSection();
    }
    
    public final void setColor(int color)
    {
    	if(panel == null) return;
       panel.setColor(color);
    }
  
    public final void addTab()
    {
    	if(panel == null) return;
       panel.addTab();
    }
    public final void setFontSize(int size)
    {
    	if(panel == null) return;
       panel.setFontSize(size);
    }
    
    public final void beginLink(String name, int id)
    {
    	if(panel == null) return;
       // Opens a link with a name and id; it is closed by `endLink()`.
       panel.beginLink(name, id);
    }
    
    public final void endLink()
    {
    	if(panel == null) return;
       panel.endLink();
    }
	
    public final void addBullet()
    {
    	if(panel == null) return;
       panel.addBullet();
    }

	/**
	 * Sets the link listener of the text flow.
	 * 
	 * @param listener	the <code>LookupTask</code> object to use, or <code>null</code>
	 */
	public final void setListener(LookupTask listener)
	{
		if(panel == null) return;
		// Assigns the panel's field directly; null is accepted and clears the listener.
		this.panel.listener = listener;
	}

	public final void beginTranscription()
	{
		if(panel == null) return;
		panel.beginTranscription();
	}
	public final void endTranscription()
	{
		if(panel == null) return;
		panel.endTranscription();
	}
	public final void beginSymbols()
	{
		if(panel == null) return;
		panel.beginSymbols();
	}
	public final void endSymbols()
	{
		if(panel == null) return;
		panel.endSymbols();
	}
}
