/*
 * A base MIDlet that owns the dictionary session and switches the display between the main screen,
 * the article view, the about page and the chooser. A subclass supplies the Source through
 * createProvider, and init wraps it in a DictionaryStore. Screens are built lazily and kept in
 * public fields. openDictionary clears these fields so they are rebuilt for the newly chosen
 * dictionary.
 */
package com.cylatra.dict.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.DictionaryChooser;
import unnamed.DictionaryController;
import unnamed.MainCanvas;
import unnamed.DictionaryIndex;
import unnamed.DictionaryStore;
import unnamed.Source;
import unnamed.AboutCanvas;

public abstract class MSDictMidlet extends MIDlet
{
    public DictionaryStore session;
    public MainCanvas screen;
    public DictionaryController article;
    public AboutCanvas aboutScreen;
    /**
     * The open dictionary, or null when none is opened or opening failed. It is handed to each new
     * screen and controller.
     */
    public DictionaryIndex content;
    public DictionaryChooser chooser;
    public int dictIndex;
    /**
     * Set by every constructor call, so getInstance returns the most recent midlet, or null before
     * one exists.
     */
    private static MSDictMidlet instance;
    
    public abstract Source createProvider();
    
    public MSDictMidlet() {
        MSDictMidlet.instance = this;
    }
    
    /**
     * With openSaved false, the midlet starts with no dictionary. With true, it reads the saved
     * index and opens that dictionary. Any exception leaves content null, builds an empty main
     * screen and shows an alert with no timeout, which must be dismissed before that screen
     * appears.
     */
    public final void init(final boolean openSaved) {
        if (!openSaved) {
            this.session = new DictionaryStore(this.createProvider());
            this.content = null;
            this.createScreen();
            this.refresh();
            return;
        }
        try {
            this.session = new DictionaryStore(this.createProvider());
            this.dictIndex = this.session.loadPosition();
            this.content = this.session.getDictionary(this.dictIndex);
            this.createScreen();
            System.gc();
            this.refresh();
        }
        catch (Exception ex) {
            System.out.println(ex);
            this.content = null;
            this.createScreen();
            final Display display = Display.getDisplay(this);
            final Alert alert = new Alert(new StringBuffer().append("Exception : ").append(ex).toString(), new StringBuffer().append("-").append(ex).toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, this.screen);
        }
    }
    
    public static MSDictMidlet getInstance() {
        return MSDictMidlet.instance;
    }
    
    public void startApp() throws MIDletStateChangeException {
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(final boolean b) throws MIDletStateChangeException {
    }
    
    /**
     * One controller is reused while the same dictionary is open. openDictionary clears it, so the
     * next call builds one bound to the new content.
     */
    public final void showArticle(final byte[] array) throws Exception {
        if (this.article == null) {
            this.article = new DictionaryController(this, this.content);
        }
        this.article.load(array);
    }
    
    public final void showDemo() throws Exception {
        if (this.article == null) {
            this.article = new DictionaryController(this, this.content);
        }
        this.article.showDemo();
    }
    
    /**
     * The index is saved first, so it stays saved even if opening fails. Screen and article are
     * cleared, and content is loaded before refresh so that showMain rebuilds the screen with it.
     * If getDictionary throws, screen stays null and the exception propagates.
     */
    public final void openDictionary(final int n) throws Exception {
        this.session.savePosition(n);
        this.dictIndex = n;
        this.screen.editor.dispose();
        this.screen = null;
        this.article = null;
        this.content = this.session.getDictionary(this.dictIndex);
        this.refresh();
    }
    
    public final void refresh() {
        this.showMain();
    }
    
    /**
     * If MainCanvas fails with the current content, a second canvas is built with null content.
     * Its alert closes after 10000 ms, and then that canvas shows.
     */
    public final void createScreen() {
        final Display display = Display.getDisplay(this);
        try {
            this.screen = new MainCanvas(this, this.content);
        }
        catch (Exception ex) {
            this.content = null;
            this.screen = new MainCanvas(this, this.content);
            final Alert alert = new Alert(new StringBuffer().append("Exception : ").append(ex).toString(), new StringBuffer().append("-").append(ex).toString(), null, AlertType.ERROR);
            alert.setTimeout(10000);
            display.setCurrent(alert, this.screen);
        }
    }
    
    /**
     * Drops any about screen and rebuilds the main screen when openDictionary or a failed start
     * left it null.
     */
    public final void showMain() {
        if (this.aboutScreen != null) {
            this.aboutScreen = null;
        }
        if (this.screen == null) {
            this.createScreen();
        }
        this.show(this.screen);
    }
    
    public final void show(final Displayable current) {
        Display.getDisplay(this).setCurrent(current);
    }
    
    /**
     * A fresh AboutCanvas is built on every call, and loadContent runs before it is shown.
     */
    public final void showAbout(final DictionaryIndex dictionary, final boolean back) {
        if (this.aboutScreen != null) {
            this.aboutScreen = null;
        }
        this.aboutScreen = new AboutCanvas(this, dictionary, back);
        this.aboutScreen.loadContent();
        this.show(this.aboutScreen);
    }
    
    /**
     * The chooser is built once, with the dictIndex current at that moment. On the first call it
     * is shown before refresh fills it; later calls only show it again.
     */
    public final void showChooser() {
        if (this.chooser == null) {
            this.chooser = new DictionaryChooser(this, this.dictIndex);
            this.show(this.chooser);
            this.chooser.refresh();
            return;
        }
        this.show(this.chooser);
    }
}
