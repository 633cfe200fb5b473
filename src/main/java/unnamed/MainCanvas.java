/*
 * Builds the main screen from an entry line (TextEditor) and a word list (ItemListView) over a
 * DictionaryIndex. Typing goes to the editor, which calls back through SearchCallback into
 * search(). search() looks up the text and moves the list selection to the block and entry the
 * lookup reports. UP and DOWN move the list. FIRE or the show command reads the selected word and
 * hands its article bytes to the midlet. List access, lookup, resizing and painting each run
 * inside synchronized(this), so they don't interleave, and failures surface as an ErrorAlert with
 * a localized prefix.
 */
package unnamed;

import com.cylatra.dict.ui.MSDictMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The main screen: the entry line at the top and the word list under it.
 */
public final class MainCanvas extends Canvas implements CommandListener
{
    /*
     * The open dictionary, or null when it failed to open
     */
    public DictionaryIndex dictionary;
    /**
     * Receives the requests this screen can't serve itself: article, demo, about, chooser and
     * exit.
     */
    public MSDictMidlet    midlet;

    /*
     * The entry line and the word list under it
     */
    public TextEditor   editor;
    public ItemListView list;

    /**
     * The menu commands are matched by identity in commandAction, so each must be the same object
     * that was added.
     */
    private Command showCommand;
    private Command deleteCommand;
    private Command aboutCommand;
    private Command infoCommand;
    private Command changeCommand;
    private Command exitCommand;

    public MainCanvas(MSDictMidlet _midlet, DictionaryIndex _dictionary)
    {
        this.midlet = _midlet;
        this.dictionary = _dictionary;
        this.editor = new TextEditor(this);
        // Gives the editor its only route back to search() on this canvas.
        this.editor.callback = new SearchCallback(this);
        // Both the editor and the list must exist before layout(), which reads the editor's font
        // height and sets the list's bounds.
        this.list = new ItemListView(new TextNavigator(_dictionary), this);
        layout(getWidth(), getHeight());

        // Labels come from Localizer by numeric id; the priorities 1 to 6 order the menu, and exit
        // alone has the EXIT type.
        this.showCommand   = new Command(Localizer.getString(1003), Command.SCREEN, 1);
        this.deleteCommand = new Command(Localizer.getString(1002), Command.SCREEN, 2);
        this.aboutCommand  = new Command(Localizer.getString(1005), Command.SCREEN, 3);
        this.infoCommand   = new Command(Localizer.getString(1006), Command.SCREEN, 4);
        this.changeCommand = new Command(Localizer.getString(4000), Command.SCREEN, 5);
        this.exitCommand   = new Command(Localizer.getString(1007), Command.EXIT, 6);
        addCommand(this.showCommand);
        addCommand(this.deleteCommand);
        addCommand(this.aboutCommand);
        addCommand(this.infoCommand);
        addCommand(this.changeCommand);
        addCommand(this.exitCommand);
        setCommandListener(this);
    }

    /*
     * The entry line takes the top, the word list the rest of the canvas.
     */
    private void layout(int width, int height)
    {
        // The entry line is the editor font height plus 4 pixels. With a 16-pixel font it is 20
        // high at y 1, and the list starts at y 23 and takes height - 23.
        int lineHeight = this.editor.fontHeight() + 4;
        this.editor.setBounds(1, 1, width - 3, lineHeight);
        try
        {
            // The list is resized under the lock that paint and key moves also take, so neither
            // runs during the resize; a failure is only printed.
            synchronized (this)
            {
                this.list.setBounds(0, lineHeight + 3, width, height - lineHeight - 3);
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    protected final void sizeChanged(int width, int height)
    {
        // Re-lays out both parts for the new size, then asks for a repaint so the new bounds are
        // drawn.
        layout(width, height);
        repaint();
    }

    /**
     * Moves the word list to the text of the entry line.
     * Called by the editor when the typing pauses.
     */
    public final void search()
    {
        String text = this.editor.text;
        // With no open dictionary or an empty entry line there is nothing to look up, and the list
        // keeps its current selection.
        if( this.dictionary == null || text == null || text.length() == 0 )
            return;
        try
        {
            synchronized (this)
            {
                // r.found is not checked, so the list moves to whatever block and entry the search
                // reports, even when there is no exact match.
                LookupResult r = this.dictionary.search(text, false);
                this.list.selectItem(r.block, r.entry);
            }
        }
        catch( Exception e )
        {
            // Lookup and list failures are shown to the user and don't escape into the editor's
            // callback.
            showError(e);
        }
    }

    /*
     * Opens the article of the selected word; the demo shows only words starting with 'A'.
     */
    private void showSelected()
    {
        try
        {
            int head, entry;
            String word;
            // Word, block and entry are read under one lock so they describe the same row, even if
            // a key move runs at the same time.
            synchronized (this)
            {
                word = this.list.selectedText();
                head = this.list.selectedBlock();
                entry = this.list.selectedEntry();
            }
            // No selected row, so nothing is opened.
            if( word == null )
                return;
            // Examples: "alamo" and "Ascot" go on to their article, while "Big Ben" or an empty
            // word shows the demo notice instead.
            if( word.length() == 0 || (word.charAt(0) != 'A' && word.charAt(0) != 'a') )
            {
                this.midlet.showDemo();
                return;
            }
            // The entry is located by block and entry and its raw bytes are read outside the lock,
            // so a paint is not blocked while the article loads.
            IntPoint pt = this.dictionary.getEntry(head, entry);
            byte[] buf = this.dictionary.readEntry(pt);
            this.midlet.showArticle(buf);
        }
        catch( Exception e )
        {
            showError(e);
        }
    }

    private void showError(Exception e)
    {
        // The message is the localized prefix followed by the exception message; StringBuffer
        // appends "null" when there is no message.
        ErrorAlert alert = new ErrorAlert(new StringBuffer(String.valueOf(Localizer.getString(3001))).append(e.getMessage()).toString(), (byte) 1, this);
        alert.show();
    }

    /**
     * Passes an UP or DOWN game action to the list under the lock; it does nothing when no
     * dictionary is open.
     */
    private void moveSelection(int gameCode)
    {
        if( this.dictionary == null )
            return;
        try
        {
            synchronized (this)
            {
                this.list.handleKey(gameCode);
            }
        }
        catch( Exception e )
        {
            showError(e);
        }
    }

    /**
     * About and info use the same showAbout call: about passes null, while info passes the open
     * dictionary. Exit ends the MIDlet directly, with no cleanup done here.
     */
    public final void commandAction(Command c, Displayable d)
    {
        if( c == this.showCommand )
        {
            showSelected();
        }
        else if( c == this.deleteCommand )
        {
            this.editor.deleteBackward();
        }
        else if( c == this.aboutCommand )
        {
            this.midlet.showAbout(null, true);
        }
        else if( c == this.infoCommand )
        {
            this.midlet.showAbout(this.dictionary, true);
        }
        else if( c == this.changeCommand )
        {
            this.midlet.showChooser();
        }
        else if( c == this.exitCommand )
        {
            this.midlet.notifyDestroyed();
        }
    }

    /*
     * Character keys (letters, phone digits, clear) go to the entry line,
     * UP and DOWN to the word list, FIRE shows the selected word.
     */
    public final void keyPressed(int keyCode)
    {
        // Positive codes (MIDP character keys) and -8 reach the editor before any game-action
        // mapping, so a digit key that a phone also maps to UP or DOWN still types.
        if( keyCode > 0 || keyCode == -8 )
        {
            this.editor.handleKey(keyCode);
            return;
        }
        // Only negative codes other than -8 are mapped. Any action besides UP, DOWN and FIRE, such
        // as LEFT or RIGHT, falls back to the editor.
        int gameCode = getGameAction(keyCode);
        switch( gameCode )
        {
            case Canvas.UP:
            case Canvas.DOWN:
                moveSelection(gameCode);
                return;
            case Canvas.FIRE:
                showSelected();
                return;
            default:
                this.editor.handleKey(keyCode);
        }
    }

    /**
     * Key releases need no handling; typing and moves act on press and repeat.
     */
    public final void keyReleased(int keyCode)
    {
    }

    /**
     * Mirrors keyPressed but uses the editor's repeat handler, and a held FIRE is ignored so it
     * opens only one article.
     */
    public final void keyRepeated(int keyCode)
    {
        if( keyCode > 0 || keyCode == -8 )
        {
            this.editor.handleKeyRepeat(keyCode);
            return;
        }
        int gameCode = getGameAction(keyCode);
        switch( gameCode )
        {
            case Canvas.UP:
            case Canvas.DOWN:
                moveSelection(gameCode);
                return;
            case Canvas.FIRE:
                return;
            default:
                this.editor.handleKeyRepeat(keyCode);
        }
    }

    /**
     * Called to draw this midlet screen contents
     */
    public final void paint(Graphics g)
    {
        // Paints under the same lock as search, layout and key moves, so the list is never drawn
        // mid-change. The whole canvas is cleared to white before the editor and list draw.
        synchronized (this)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            this.editor.paint(g);
            this.list.paintItems(g);
        }
    }
}
