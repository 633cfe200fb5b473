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
import unnamed.SplashCanvas;

public abstract class MSDictMidlet extends MIDlet
{
    public DictionaryStore session;
    public MainCanvas screen;
    public DictionaryController audio;
    public SplashCanvas resultScreen;
    public DictionaryIndex content;
    public DictionaryChooser helpScreen;
    public int dictIndex;
    private static MSDictMidlet instance;
    
    public abstract Source createProvider();
    
    public MSDictMidlet() {
        MSDictMidlet.instance = this;
    }
    
    public final void init(final boolean b) {
        if (!b) {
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
            alert.setTimeout(-2);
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
    
    public final void pushAudio(final byte[] array) throws Exception {
        if (this.audio == null) {
            this.audio = new DictionaryController(this, this.content);
        }
        this.audio.load(array);
    }
    
    public final void startAudio() throws Exception {
        if (this.audio == null) {
            this.audio = new DictionaryController(this, this.content);
        }
        this.audio.showDemo();
    }
    
    public final void openDictionary(final int n) throws Exception {
        this.session.savePosition(n);
        this.dictIndex = n;
        this.screen.editor.dispose();
        this.screen = null;
        this.audio = null;
        this.content = this.session.getDictionary(this.dictIndex);
        this.refresh();
    }
    
    public final void refresh() {
        this.showMain();
    }
    
    public final void createScreen() {
        final Display display = Display.getDisplay(this);
        try {
            this.screen = new MainCanvas(this, this.content);
        }
        catch (Exception ex) {
            this.screen = new MainCanvas(this, this.content);
            final Alert alert = new Alert(new StringBuffer().append("Exception : ").append(ex).toString(), new StringBuffer().append("-").append(ex).toString(), null, AlertType.ERROR);
            alert.setTimeout(10000);
            display.setCurrent(alert, this.screen);
        }
    }
    
    public final void showMain() {
        if (this.resultScreen != null) {
            this.resultScreen = null;
        }
        if (this.screen == null) {
            this.createScreen();
        }
        this.show(this.screen);
    }
    
    public final void show(final Displayable current) {
        Display.getDisplay(this).setCurrent(current);
    }
    
    public final void showResults(final DictionaryIndex dictionaryIndex, final boolean b) {
        if (this.resultScreen != null) {
            this.resultScreen = null;
        }
        this.resultScreen = new SplashCanvas(this, dictionaryIndex, b);
        this.resultScreen.loadContent();
        this.show(this.resultScreen);
    }
    
    public final void showHelp() {
        if (this.helpScreen == null) {
            this.helpScreen = new DictionaryChooser(this, this.dictIndex);
            this.show(this.helpScreen);
            this.helpScreen.refresh();
            return;
        }
        this.show(this.helpScreen);
    }
}
