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
    private Graphics bufferGraphics = null;
    private boolean nokiaPlatform = false;
    private boolean commandAdded;
    public Command menuCommand;

    /**
     * Constructs a new DictionaryCanvas.
     */
    public DictionaryCanvas()
    {
     createBuffer();
     this.panel = new TextFlow();
     this.panel.setBounds(2, 0, getWidth() - 4, getHeight());
     this.commandAdded = false;
     nokiaPlatform = false;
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
    	nokiaPlatform = platform != null && platform.startsWith("Nokia");
    }
    
	public final void refresh()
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
      panel.handleKeyRelease(gameCode);
     }
     repaint();
     updateMenuCommand();
    }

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
     synchronized (this)
     {
      Graphics screen = graphics;
      if (!isDoubleBuffered())
      {
       graphics = bufferGraphics;
      }
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      panel.paint(graphics);
      if (!isDoubleBuffered())
      {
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
    	updateMenuCommand();
    }
    
    /**
     * Appends the supplied string to the text flow.
     * @param text 		the string to render
     */
    public final void setText(String text)
    {
    	if(panel == null) return;
       panel.append2(text);
    }
    
    /**
     * Sets the link text of the text flow.
     * @param newHint		the new link text
     */
    public final void setHint(String newHint)
    {
    	if(panel == null) return;
       panel.setLinkText(newHint);
    }
    
    public final void moveLeft()
    {
    	if(panel == null) return;
    	panel.addBold();
    }
    
    public final void moveRight()
    {
    	if(panel == null) return;
       panel.addUnderline();
    }
    public final void moveUp()
    {
    	if(panel == null) return;
       panel.addItalic();
    }
    public final void moveDown()
    {
    	if(panel == null) return;
       panel.addStrike(); 
    }
    public final void pageUp()
    {
    	if(panel == null) return;
       panel.addAlignCenter();
    }
    public final void pageDown()
    {
    	if(panel == null) return;
       panel.endAlignCenter();
    }
    public final void home()
    {
    	if(panel == null) return;
       panel.addAlignRight();
    }

    public final void end()
    {
    	if(panel == null) return;
       panel.endAlignRight();
    }

    public final void setStyle(byte bits)
    {
    	if(panel == null) return;
       panel.setSectionFlag(bits);
    }
    
    public final void setSelection(int leftMargin,int rightMargin, int firstLineMargin)
    {
    	if(panel == null) return;
       panel.setSectionSpacing(leftMargin,rightMargin,firstLineMargin);
    }
    public final void clearSelection()
    {
    	if(panel == null) return;
       panel.endSection();
    }
    
    public final void selectIndex(int space_after)
    {
    	if(panel == null) return;
       panel.addSpaceAt(space_after);
    }
  
    public final void selectNext()
    {
    	if(panel == null) return;
       panel.addLineBreak();
    }
    public final void setFocusIndex(int tab_stop)
    {
    	if(panel == null) return;
       panel.addTab(tab_stop);
    }
    
    public final void insertText(String linkDestination, int caretPos)
    {
    	if(panel == null) return;
       panel.beginLink(linkDestination, caretPos);
    }
    
    public final void selectAll()
    {
    	if(panel == null) return;
       panel.endLink();
    }
	
    public final void unselectAll()
    {
    	if(panel == null) return;
       panel.addChangeMark();
    }

	/**
	 * Sets the link listener of the text flow.
	 * 
	 * @param listener	the <code>LookupTask</code> object to use, or <code>null</code>
	 */
	public final void setListener(LookupTask listener)
	{
		if(panel == null) return;
		this.panel.listener = listener;
	}

	public final void scrollUp()
	{
		if(panel == null) return;
		panel.beginRegion();
	}
	public final void scrollDown()
	{
		if(panel == null) return;
		panel.endRegion();
	}
	public final void scrollToTop()
	{
		if(panel == null) return;
		panel.beginSpan();
	}
	public final void scrollToBottom()
	{
		if(panel == null) return;
		panel.endSpan();
	}
}
