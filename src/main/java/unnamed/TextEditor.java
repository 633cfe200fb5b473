package unnamed;

import java.util.Date;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A single-line text editor.
 * 
 * It handles drawing, refreshing, positioning of the caret, etc.
 * All keystrokes must be sent by the caller by means of the handleKey() method.
 */
public final class TextEditor
{
 /**
  * The canvas where this TextEditor resides
  */
 public Canvas canvas;

 /**
  * The current text of the editor.
  */
 public String text;

 /**
  * The string of text supplied by setPendingChar().
  * It becomes null in the following listed cases:
  * <LI>after a backward deletion has been issued or
  * <LI>after commitPending() has been issued or
  * <LI>after the caret has moved to another place of the text
  */
 public String pendingText;

 /**
  * The character position at which the caret is placed
  */
 public int caretPos;

 private MultiTapKeypad input;
 private Timer timer;
 private RefreshTask blinkTask;
 private SearchDelayTask searchTask;
 private boolean caretVisible;
 private long lastBlink;
 private int scrollOffset;
 public SearchCallback callback;

 /*
  * Editor bounds in canvas coordinates
  */
 public int left;
 public int top;
 public int width;
 public int height;

 /**
  * Constructs a new TextEditor on the specified canvas and starts the caret blink timer.
  *
  * Positions and sizes, expressed in canvas units, are set using setBounds().
  * @param canvas	the <code>Canvas</code> object to use for drawing
  */
 public TextEditor(Canvas canvas)
 {
  this.canvas = canvas;
  left = 0;
  top = 0;
  width = 0;
  height = 0;
  text = null;
  pendingText = null;
  caretPos = 0;
  this.callback = null;

  this.input = new MultiTapKeypad(this);
  this.timer = new Timer();
  this.scrollOffset = 0;
  this.blinkTask = new RefreshTask(this);
  // The first blink comes after 1000 ms, then one every 500 ms.
  this.timer.schedule(blinkTask, 1000, 500L);
  this.searchTask = null;
  this.caretVisible = true;
  this.lastBlink = 0L;
  // Called for its side effect of setting height.
  this.fontHeight();
 }
 public final void commit()
 {
  if( this.callback == null ) return;
  // Cancels the delayed search so the callback does not run a second time.
  this.cancelSearch();
  this.callback.search();
 }

 private void startBlink()
 {
  if( this.blinkTask != null ) return;
  this.caretVisible = true;
  // A cancelled TimerTask cannot be scheduled again, so each restart needs a new instance.
  this.blinkTask = new RefreshTask(this);
  this.timer.schedule(blinkTask, 1000, 500L);
 }
 private void stopBlink()
 {
  if( this.blinkTask == null ) return;
  this.caretVisible = false;
  this.blinkTask.cancel();
  this.blinkTask = null;
 }
 private void scheduleSearch()
 {
  // At most one delayed search is pending at a time.
  if( this.searchTask != null ) return;
  this.searchTask = new SearchDelayTask(this);
  this.timer.schedule(this.searchTask, 500L);
 }
 private void cancelSearch()
 {
  if( this.searchTask == null ) return;
  this.searchTask.cancel();
  this.searchTask = null;
 }
 private void restartSearch()
 {
  // Restarting pushes the search to 500 ms after the last edit, so fast typing triggers only one
  // search.
  this.cancelSearch();
  this.scheduleSearch();
 }
 /**
  * Commits the text of the pending tap keystroke, then cancels the
  * scheduled search task, the caret blink and the timers.
  */
 public final void dispose()
 {
  // Must run first: commitPending restarts the blink and the search, and the cancels below then
  // stop them.
  this.commitPending();
  this.cancelSearch();
  this.stopBlink();
  this.timer.cancel();
  this.input.dispose();
 }

 private static Font defaultFont()
 {
  Font f;
  return f = Font.getDefaultFont();
 }

 public final void repaintArea()
 {
	  this.canvas.repaint(left, top, width, height);
 }
 
 /**
  * Returns the recommended height for this TextEditor.
  *
  * The height member is set to the current default font height.
  *  
  * @return the current default font height for this device, but not less than 10 pixels
  */
 public final int fontHeight()
 {
  // The field keeps the raw font height; only the return value is raised to 10.
  this.height = defaultFont().getHeight();
  if( 10 > this.height )
     return 10;
  return this.height;
 }

 /**
  * Sets the TextEditor bounds in canvas units.
  * 
  * The height of the editor will be set to the maximum between the supplied height and
  * the recommended height.
  * @param x		the x component of the upper-left corner
  * @param y		the y component of the upper-left corner
  * @param width	the width in pixels
  * @param height the height in pixels
  */
 public final void setBounds(int x, int y, int width, int height)
 {
  int minHeight = this.fontHeight();
  this.left = x;
  this.top = y;
  this.width = width;
  // The height is raised to at least the value returned by fontHeight().
  if( height < minHeight ) height = minHeight;
  this.height = height;
 }

 /**
  * Replaces the current editor text with supplied one.
  * 
  * The supplied string is made available by the text member.
  * The caret is placed in the rightmost position and any pending tap
  * keystroke is dropped.
  * @param content	the new text to insert in this TextEditor, or <code>null</code>
  */
 public final void setContent(String content)
 {
  this.text = null;
  this.pendingText = null;
  this.caretPos = 0;
  // Null leaves the editor empty with the caret at 0, but the search is still rescheduled.
  if( content == null )
  {
   this.restartSearch();
   return;
  }
  this.text = new String(content);
  // The caret goes to the end, and clampScroll scrolls so it stays visible.
  this.caretPos = text.length();
  this.scrollOffset = 0;
  this.clampScroll();
  this.canvas.repaint(left, top, width, height);
  this.restartSearch();
 }

 public final void setPendingChar(char ch)
 {
  char[] l = null;
  this.pendingText = null;
  l = new char[1];l[0] = ch;
  // Replaces any earlier pending character, so repeated taps cycle in place without inserting.
  this.pendingText = new String(l);
  // The caret stops blinking and the search is held back until the pending character is committed.
  this.stopBlink();
  this.clampScroll();
  this.canvas.repaint(left, top, width, height);
  this.cancelSearch();
 }
 private void clearPending()
 {
  // Drops the pending character without inserting it.
  this.startBlink();
  this.pendingText = null;
  this.canvas.repaint(left, top, width, this.height);
 }
 private void insertChar(char ch)
 {
  if( this.pendingText != null )
  {
   // The pending character is inserted first, so ch lands after it.
   this.commitPending();
  }
  int length = 0;
  int i, ii;
  char[] l = null;
  if( this.text == null )
  {
   l = new char[1];l[0] = ch;
   this.text = new String(l);
   this.caretPos = 1;
   this.clampScroll();
   this.canvas.repaint(left, top, width, this.height);
   this.restartSearch();
   return;
  }
  length = this.text.length();
  // The text is split at the caret; for example, "abc" with caret 1 and 'x' gives "axbc" with
  // caret 2.
  l = new char[length + 1];
  ii = 0;
  for( i = 0; i < this.caretPos; i++ )
  {
   l[ii++] = this.text.charAt(i);
  }
  l[ii++] = ch;
  for( i = this.caretPos; i < length; i++ )
  {
   l[ii++] = this.text.charAt(i);
  }
  this.text = null;
  this.text = new String(l);
  this.caretPos++;
  this.clampScroll();
  this.canvas.repaint(left, top, width, this.height);
  this.restartSearch();
 }
 public final void commitPending()
 {
  int length = 0;
  // The blink restarts even when nothing is pending.
  this.startBlink();
  if( this.pendingText == null )
  {
   return;
  }
  if( text == null )
  {
    text = this.pendingText;
    caretPos = this.pendingText.length();
    this.clampScroll();
    this.pendingText = null;
    this.canvas.repaint(left, top, width, this.height);
    this.restartSearch();
    return;
  }
  if( this.caretPos == 0 )
  {
   // The pending text goes in at the caret, and the caret moves past it. For example, "cat" with
   // caret 1 and pending "h" gives "chat" with caret 2.
   String n = new StringBuffer(String.valueOf(this.pendingText)).append(text).toString();
   this.caretPos += this.pendingText.length();
   this.pendingText = null;
   this.text = n;
  }
  else
  {
   length = text.length();
   if( length == 0 )
   {
    String n = this.pendingText;
    this.caretPos += this.pendingText.length();
    this.pendingText = null;
    this.text = n;
    this.clampScroll();
    this.canvas.repaint(left, top, width, this.height);
    this.restartSearch();
    return;
   }
   String f, r;
   f = text.substring(0,caretPos);
   if( this.caretPos >= length )
   {
    String n = new StringBuffer(String.valueOf(f)).append(this.pendingText).toString();
    this.caretPos += this.pendingText.length();
    this.pendingText = null;
    this.text = n;
    this.clampScroll();
    this.canvas.repaint(left, top, width, this.height);
    this.restartSearch();
    return;
   }
   r = text.substring(caretPos,length);
   String n = new StringBuffer(String.valueOf(f)).append(this.pendingText).append(r).toString();
   this.caretPos += this.pendingText.length();
   this.pendingText = null;
   this.text = n;
   this.clampScroll();
  }
  this.canvas.repaint(left, top, width, this.height);
  this.restartSearch();
 }

 public final void deleteBackward()
 {
  // While a character is pending, backspace discards only that character.
  if( this.pendingText != null )
  {
   this.clearPending();
   return;
  }
  if( this.caretPos == 0 ) return;
  if( this.text == null ) return;
  int length = this.text.length();
  if( caretPos == 1 )
  {
   this.text = text.substring(this.caretPos,length);
   this.caretPos = 0;
   if( this.scrollOffset >= this.caretPos )
   {
    this.scrollOffset = 0;
    this.clampScroll();
   }
   this.canvas.repaint(left, top, width, this.height);
   this.restartSearch();
   return;
  }
  String f, r;
  if( caretPos == length )
  {
   this.text=text.substring(0,caretPos-1);
   this.caretPos--;
   if( this.scrollOffset >= this.caretPos )
   {
    this.scrollOffset = 0;
    this.clampScroll();
   }
   this.canvas.repaint(left, top, width, this.height);
   this.restartSearch();
   return;
  }
  // For example, "abc" with caret 2 becomes "ac" with caret 1.
  f = (this.text.substring(0,this.caretPos-1));
  r = (this.text.substring(this.caretPos,length));
  this.text=new StringBuffer(String.valueOf(f)).append(r).toString();
  this.caretPos--;
  // When the caret reaches or passes the scroll start, scrolling resets to 0 and clampScroll works
  // it out again.
  if( this.scrollOffset >= this.caretPos )
  {
   this.scrollOffset = 0;
   this.clampScroll();
  }
  this.canvas.repaint(left, top, width, this.height);
  this.restartSearch();
  return;
 }
 private void moveCaretLeft()
 {
  // The pending text is committed first, so the caret moves within the committed text.
  if( this.pendingText != null )
  {
   this.commitPending();
  }
  this.caretVisible = true;
  // Setting lastBlink to 0 makes the next paint toggle the caret at once.
  this.lastBlink = 0L;
  if( this.caretPos > 0 ) this.caretPos--;
  if( this.scrollOffset > this.caretPos )
  {
   this.scrollOffset = this.caretPos;
  }
  this.canvas.repaint(left, top, width, this.height);
 }
 private void moveCaretRight()
 {
  if( this.pendingText != null )
  {
   this.commitPending();
  }
  this.caretVisible = true;
  this.lastBlink = 0L;
  // With no text, the caret stays put and no repaint happens.
  if( text == null ) return;
  int length = text.length();
  if( caretPos < length )
  {
   this.caretPos++;
  }
  this.clampScroll();
  this.canvas.repaint(left, top, width, this.height);
 }

 private void clampScroll()
 {
  int length = 0;
  int textWidth = 0;
  // If the caret is left of the visible window, the window starts at the caret.
  if( this.caretPos < this.scrollOffset )
  {
   this.scrollOffset = this.caretPos;
   return;
  }
  else if( text == null ) return;
  Font f = defaultFont();
  length = text.length();
  if( this.caretPos < length ) length = this.caretPos;
  textWidth = f.substringWidth(text, this.scrollOffset, length - this.scrollOffset);
  int pendingWidth = 0;
  if( this.pendingText != null )
  {
   pendingWidth = f.stringWidth(this.pendingText);
  }
  // Advances the scroll start until the text from there to the caret, plus the pending text, fits
  // within width minus 10. For example, width 100 allows 90 pixels.
  while( (textWidth+pendingWidth) > 0 && this.scrollOffset < length && (textWidth+pendingWidth) > (this.width - 10) )
  {
   this.scrollOffset++;
   textWidth = f.substringWidth(text, this.scrollOffset, length - this.scrollOffset);
  }
 }
 public final void handleKey(int keyCode)
 {
  int gameCode = canvas.getGameAction(keyCode);
  // Raw codes are matched before game actions, so a digit the device also maps to LEFT or RIGHT
  // types instead of moving the caret.
  switch( keyCode )
  {
   case -8:
   // Codes 8 and -8 both delete backward.
   case 8:
    this.deleteBackward();
    return;
   case 10:
   // Line feed and carriage return are ignored in this single-line editor.
   case 13:
    return;
   case Canvas.KEY_NUM0:
   case Canvas.KEY_NUM1:
   case Canvas.KEY_NUM2:
   case Canvas.KEY_NUM3:
   case Canvas.KEY_NUM4:
   case Canvas.KEY_NUM5:
   case Canvas.KEY_NUM6:
   case Canvas.KEY_NUM7:
   case Canvas.KEY_NUM8:
   case Canvas.KEY_NUM9:
    // Digit keys go through multi-tap input, not straight into the text.
    this.input.onKey(keyCode);
    return;
   default:
    switch( gameCode )
    {
     case Canvas.LEFT:
      this.moveCaretLeft();
      return;
     case Canvas.RIGHT:
      this.moveCaretRight();
      return;
     default:
      // Other codes from 32 to 255 are inserted as the character with that code.
      if( keyCode > 31 && keyCode < 256 )
      {
       this.insertChar((char)keyCode);
      }
      return;
    }
  }
 }
 public final void handleKeyRepeat(int keyCode)
 {
  int gameCode = canvas.getGameAction(keyCode);
  switch( keyCode )
  {
   case -8:
   case 8:
    this.deleteBackward();
    return;
   case 10:
   case 13:
   // Held digit keys are ignored, so holding a key does not cycle the multi-tap letters.
   case Canvas.KEY_NUM0:
   case Canvas.KEY_NUM1:
   case Canvas.KEY_NUM2:
   case Canvas.KEY_NUM3:
   case Canvas.KEY_NUM4:
   case Canvas.KEY_NUM5:
   case Canvas.KEY_NUM6:
   case Canvas.KEY_NUM7:
   case Canvas.KEY_NUM8:
   case Canvas.KEY_NUM9:
    return;
   default:
    switch( gameCode )
    {
     case Canvas.LEFT:
      this.moveCaretLeft();
      return;
     case Canvas.RIGHT:
      this.moveCaretRight();
      return;
     default:
      if( keyCode > 31 && keyCode < 256 )
      {
       this.insertChar((char)keyCode);
      }
      return;
    }
  }
 }
 
 private void drawBackground(Graphics g)
 {
  g.setColor(0xFFFFFF);
  g.fillRect(this.left, this.top, this.width, this.height);
 }

 private void drawBorder(Graphics g)
 {
  g.setColor(0x888888);
  g.drawRoundRect(left, top, width, height, 3, 3);
 }

 private static int drawClippedText(Graphics g, int x, int y, Font f, String txt, int max_width)
 {
  // Non-breaking spaces are drawn and measured as plain spaces.
  txt = txt.replace('\u00A0',' ');
  int text_len = txt.length();
  // if the whole text does not fit, drop trailing characters until it does
  int width_of_text = f.stringWidth(txt);
  if( width_of_text <= max_width )
  {
   g.drawString(txt, x, y, Graphics.LEFT | Graphics.TOP);
   return width_of_text;
  }
  do
  {
   text_len--;
   width_of_text = f.substringWidth(txt, 0, text_len);
  } while( width_of_text > max_width && text_len > 0 );
  // ensure there actually is text that can be rendered
  if( width_of_text > max_width )
      return 0;
  g.drawSubstring(txt, 0, text_len, x, y, Graphics.LEFT | Graphics.TOP);
  return width_of_text;
 }

 /**
  * Draws the text white on a blue box and returns the width used, or 0 when nothing fits.
  */
 private static int drawHighlighted(Graphics g, int x, int y, Font f, String txt, int max_width)
 {
  int text_len = txt.length();
  int width_of_text = f.stringWidth(txt);
  final int bgcolor = 0x0000FF;
  final int fgcolor = 0xFFFFFF;
  if( width_of_text <= max_width )
  {
   g.setColor(bgcolor);
   g.fillRect(x, y, width_of_text, f.getHeight());
   g.setColor(fgcolor);
   g.drawString(txt, x, y, Graphics.LEFT | Graphics.TOP);
   return width_of_text;
  }
  do
  {
   text_len--;
   width_of_text = f.substringWidth(txt, 0, text_len);
  } while( width_of_text > max_width && text_len > 0 );
  if( width_of_text > max_width )
      return 0;
  g.setColor(bgcolor);
  g.fillRect(x, y, width_of_text, f.getHeight());
  g.setColor(fgcolor);
  g.drawSubstring(txt, 0, text_len, x, y, Graphics.LEFT | Graphics.TOP);
  return width_of_text;
 }

 private void drawCaret(Graphics g, int x, int y, int height)
 {
  Date d;
  long now;
  d = new Date();
  now = d.getTime();
  // The caret toggles at most once every 500 ms. The line is drawn only on a toggle from visible
  // to hidden; other paints leave it out.
  if( (now - this.lastBlink) < 500L ) return;
  this.lastBlink = now;
  if( !this.caretVisible )
  {
   this.caretVisible = true;
   return;
  }
  this.caretVisible = false;
  g.drawLine(x, y, x, y+height);
 }
 public final void paint(Graphics g)
 {
  int length = 0;
  int clip_x = g.getClipX();
  int clip_y = g.getClipY();
  int clip_w = g.getClipWidth();
  int clip_h = g.getClipHeight();
  // Nothing is drawn when the editor lies outside the clip rectangle.
  if( this.left + this.width < clip_x )
      return;
  if( this.top + this.height < clip_y )
      return;
  if( this.left > clip_x + clip_w )
      return;
  if( this.top > clip_y + clip_h )
      return;
  this.drawBackground(g);
  this.drawBorder(g);
  final int pending_color = 0x00EE22;
  g.setColor(0x000000);
  Font f = defaultFont();
  int height = f.getHeight();
  int pen_x = this.left + 3;
  // Centers the text vertically; for example, height 20 with a 14 pixel font puts the text 3
  // pixels below top.
  int pen_y = this.top + (this.height - height) / 2;
  // Text starts 3 pixels inside the left edge and stops 6 pixels before the right edge.
  int right = this.left + this.width - 6;
  if( pen_x >= right )
      return;
  int width = right - pen_x;
  String s0 = null;
  String s1 = null;
  int x1 = 0;
  if( this.text == null )
  {
   if( this.pendingText == null )
    return;
   g.setColor(pending_color);
   drawHighlighted(g, pen_x, pen_y, f, this.pendingText, width);
   return;
  }

  int caret_x = pen_x;
  int caret_y = pen_y;
  length = this.text.length();
  if( this.text != null )
  {
   if( this.caretPos > this.scrollOffset )
   {
    // The caret x position is the width of the visible text between the scroll start and the
    // caret.
    caret_x += f.substringWidth(this.text, this.scrollOffset, this.caretPos - this.scrollOffset);
   }
  }
  if( this.caretPos == this.scrollOffset )
  {
   /*
    * The text pane starts with the pending tap key text.
    */
   if( this.pendingText != null )
   {
    g.setColor(pending_color);
    x1 = drawHighlighted(g, pen_x, pen_y, f, this.pendingText, width);
    width -= x1;
    pen_x += x1;
   }
   if( width > 0 )
   {
    g.setColor(0x000000);
    drawClippedText(g, pen_x, pen_y, f, this.text.substring(this.scrollOffset, this.text.length()), width);
   }
   this.drawCaret(g, caret_x, caret_y, height);
   return;
  }
  if( this.caretPos >= length )
  {
   /*
    * Caret is at the end of the text
    */
   g.setColor(0x000000);
   x1 = drawClippedText(g, pen_x, pen_y, f, this.text.substring(this.scrollOffset, length), width);
   width -= x1;
   pen_x += x1;
   if( width > 0 && this.pendingText != null )
   {
    g.setColor(pending_color);
    drawHighlighted(g, pen_x, pen_y, f, this.pendingText, width);
   }
   this.drawCaret(g, caret_x, caret_y, height);
   return;
  }
  /*
   * Text before the caret, then the pending text, then the rest of the text.
   */
  s0 = this.text.substring(this.scrollOffset, this.caretPos);
  g.setColor(0x000000);
  x1 = drawClippedText(g, pen_x, pen_y, f, s0, width);
  width -= x1;
  pen_x += x1;
  if( width > 0 && this.pendingText != null )
  {
   g.setColor(pending_color);
   x1 = drawHighlighted(g, pen_x, pen_y, f, this.pendingText, width);
   width -= x1;
   pen_x += x1;
  }
  if( width <= 0 )
  {
   this.drawCaret(g, caret_x, caret_y, height);
   return;
  }
  s1 = this.text.substring(this.caretPos, length);
  g.setColor(0x000000);
  drawClippedText(g, pen_x, pen_y, f, s1, width);
  this.drawCaret(g, caret_x, caret_y, height);
  return;
 }
}
