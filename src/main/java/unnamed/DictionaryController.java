/*
 * Builds a DictionaryCanvas from one article. load decodes the bytes with the index's charset and
 * splits the text at '$' escapes, sending plain runs to emitText and escape codes to handleEscape.
 * Each escape selects a CharSymbol style. processState compares that style with previousState to
 * open or close bold, italic, alignment, transcription, symbol and link runs, and to set colour
 * and font size. position, needSpace, inLink, linkTargetNext and previousState carry parse state
 * between these calls and are reset at the start of each load. The view is built while holding its
 * monitor and is then shown.
 */
package unnamed;

import com.cylatra.dict.ui.MSDictMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class DictionaryController implements CommandListener 
{
	public DictionaryIndex source;
	/**
	 * Style of the last processed escape. While it is null, the next style is applied in full
	 * rather than as a transition.
	 */
	private CharSymbol previousState;
	private LookupTask listener;
	public DictionaryCanvas view = null;
	public MSDictMidlet midlet;;
	private Command backCommand;
	/**
	 * Set once text has been emitted; a later style with positive spacing then starts a new
	 * section with a tab.
	 */
	private boolean needSpace;
	/**
	 * Index of the first character in the article text not yet emitted or consumed.
	 */
	private int position;
	/**
	 * True from a marker-4 style that opens a link until a later style with another nonzero marker
	 * closes it.
	 */
	private boolean inLink;
	/**
	 * Set by a marker-6 style inside a link, so the next text run becomes the link's text instead
	 * of body text.
	 */
	private boolean linkTargetNext;

	public DictionaryController(MSDictMidlet owner, DictionaryIndex source) 
	{
		midlet = owner;
		this.source = source;
		previousState = null;
		inLink      = false;
		backCommand   = new Command (Localizer.getString(1001),Command.BACK,1);
		listener      = new LookupTask(this);
	}

	/**
	 * Back resets and repaints the canvas before returning to the main screen; the canvas's menu
	 * command opens the selected link.
	 */
	public final void commandAction(Command c, Displayable d) 
	{
		if(c == backCommand)
		{
			if(view != null)
			{
				view.reset();
				view.repaint();
			}
			midlet.showMain();
		}else
		if(c == view.menuCommand)view.openLink();
	}

	/**
	 * '$$' appends one literal '$', while '$' followed by another character selects a style by
	 * that character. Unknown or hidden styles are ignored. The caller skips both characters in
	 * every case.
	 */
	private void handleEscape(String text, int offset) 
	{
		if(text.charAt(offset) != '$')return;

		if(text.charAt(offset + 1) == '$')
		{
			String param = text.substring(offset + 1, offset + 2);
		    view.appendText(param);
		} 
	    else
	    {
	    	CharSymbol o = source.findSymbol(text.charAt(offset + 1));

			if(o == null)return;

			if(o.hidden)return;

			processState(o);
	    }
	}
	
	/**
	 * Applies only what differs from previousState, falling back to the full style when there is
	 * no previous style or it has zero length. Colour is set only when the new colour differs,
	 * with -1 standing for a previous style without colour.
	 */
	private void applyTransition(CharSymbol o) 
	{
		if(o.length == 0)return;

		if(previousState == null)
		{
			applyInitialState(o);
			return;
		}
		if(previousState.length == 0)
		{
			applyInitialState(o);
			return;
		}
		if(o.hasColor != 0)
		{
			int oldcolor = -1, color;

			if(previousState.hasColor != 0)oldcolor = (int)previousState.color;
			
		    if(oldcolor != (color = (int)o.color))
		    {
		    	int i = PaletteColors.colorFor(color);
		    	
		        view.setColor(i);
		    }
		}
		// Modes are 2 italic, 3 bold and 4 both. Example: going from 4 to 2 ends bold and keeps
		// italic; going from 2 to 3 ends italic and adds bold.
		switch(previousState.mode)
		{
		case 2:
			if((o.mode != 2)&&(o.mode != 4))view.endItalic();
			if((o.mode == 3)||(o.mode == 4))view.addBold();
			break;
		case 3:
			if((o.mode != 3)&&(o.mode != 4))view.endBold();
			if((o.mode == 2)||(o.mode == 4))view.addItalic();
			break;
		case 4:
			if(o.mode != 4)
			{
				if(o.mode != 2)view.endItalic();
				if(o.mode != 3)view.endBold();
			}
			break;
		default:
			switch(o.mode) 
			{
			case 2:
				view.addItalic();
				break;
			case 3:
				view.addBold();
				break;
			case 4:
				view.addBold();
				view.addItalic();
				break;
			}
			break;
		}
		// On a kind change, the regions of the old kind are closed and those of the new kind
		// opened: 5 is transcription, 6 right alignment, 7 centred, 9 centred with transcription,
		// and 8 symbols. The font size returns to 12 when leaving kinds 1, 3 or 4.
		if(o.kind != previousState.kind)
		{
	        if(o.kind == 5)
	        {
	            if(previousState.kind == 6)view.endAlignRight();

	            if((previousState.kind == 9)||(previousState.kind == 7))view.endAlignCenter();

	            view.endSymbols();
	            view.beginTranscription();
	            if((previousState.kind == 3)||(previousState.kind == 1)||(previousState.kind == 4))
	            view.setFontSize(12);
	        }else
	        if(o.kind == 7)
	        {
	            if(previousState.kind == 6)view.endAlignRight();

	            if(previousState.kind != 9)view.addAlignCenter();

	            view.endSymbols();
	            view.endTranscription();
	            if((previousState.kind == 3)||(previousState.kind == 1)||(previousState.kind == 4))
	            view.setFontSize(12);
	        }else
	        if(o.kind == 6)
	        {
	            if((previousState.kind == 9)||(previousState.kind == 7))view.endAlignCenter();
	            view.addAlignRight();
	            view.endTranscription();
	            view.endSymbols();
	            if((previousState.kind == 3)||(previousState.kind == 1)||(previousState.kind == 4))
	            view.setFontSize(12);
	        }else
	        if(o.kind == 9)
	        {
	            if(previousState.kind == 6)view.endAlignRight();

	            if(previousState.kind != 7)view.addAlignCenter();
	            view.endSymbols();
	            view.beginTranscription();
	            if((previousState.kind == 3)||(previousState.kind == 1)||(previousState.kind == 4))
	            view.setFontSize(12);
	        }else
	        if(o.kind == 8)
	        {
	            if(previousState.kind == 6)view.endAlignRight();

	            if((previousState.kind == 9)||(previousState.kind == 7))view.endAlignCenter();
	            view.endTranscription();
	            view.beginSymbols();
	            view.setFontSize(12);
	        }else
	        {
	            if(previousState.kind == 6)view.endAlignRight();

	            if((previousState.kind == 9)||(previousState.kind == 7))view.endAlignCenter();
	            view.endSymbols();
	            view.endTranscription();
	            // Kind 1 uses size 9 and kinds 3 and 4 use size 20; switching between 3 and 4
	            // returns early and keeps the size already set.
	            if(o.kind == 1)view.setFontSize(9);else
	            if(o.kind == 3)
	            {
	                if(previousState.kind == 4)return;
	                view.setFontSize(20);
	            }else
	            if(o.kind == 4)
	            {
	                if(previousState.kind == 3)return;
	                view.setFontSize(20);
	            }else
	            if((previousState.kind == 3)||(previousState.kind == 1)||(previousState.kind == 4))
	            view.setFontSize(12);
	        }
	    } 
	}

	/**
	 * Applies a whole style from scratch: colour if flagged, bold and italic by mode, the regions
	 * of its kind, and a font size of 9 for kind 1, 20 for kinds 3 and 4, and 12 otherwise. A
	 * zero-length style changes nothing.
	 */
	private void applyInitialState(CharSymbol o) 
	{
		if(o.length == 0)return;

		int i = 0;

		if(o.hasColor != 0)
		{
			i = PaletteColors.colorFor((int)o.color);

			view.setColor(i);
		}
		switch(o.mode) 
		{
		// Mode 4 falls through, so it adds both bold and italic.
		case 4:
			view.addBold();
		case 2:
			view.addItalic();
			break;
		case 3:
			view.addBold();
			break;
		}
		if(o.kind == 5)
		{
			view.endSymbols();
			view.beginTranscription();

			i = 12;
		}else
		if(o.kind == 7)
		{
			view.addAlignCenter();
			view.endTranscription();
			view.endSymbols();

			i = 12;
		}else
		if(o.kind == 6)
		{
			view.endTranscription();
			view.endSymbols();
			view.addAlignRight();

			i = 12;
		}else
		if(o.kind == 9)
		{
			view.endSymbols();
			view.addAlignCenter();
			view.beginTranscription();

			i = 12;
		}else
		if(o.kind == 8)
		{
			view.endTranscription();
			view.endSymbols();
			view.beginSymbols();

			i = 12;
		}else
		{
			view.endTranscription();
			view.endSymbols();
			if(o.kind == 1)
			{
				i = 9;
			}else
			if(o.kind == 3)
			{
				i = 20;
			}else
			if(o.kind == 4)
			{
				i = 20;
			}else
			i = 12;
		}
		view.setFontSize(i);
	}

	/**
	 * Marker 4 opens a link with empty text, marker 6 inside a link routes the next text run to
	 * the link, and 0 leaves link state alone. Any other marker closes an open link.
	 */
	private void applyLinkMarker(CharSymbol o) 
	{
		short s = 0;


		s = o.marker;
		if(inLink && (s == 6))
		{
			linkTargetNext = true;
			return;
		}
		linkTargetNext = false;
		switch(s) 
		{
		case 0:
			break;
		case 4:
			inLink = true;
		    String text = new String();
			view.beginLink(text, s);
			break;
		default:
			if(inLink)
			{
				view.endLink();
				inLink = false;
			}
		}
	}
	
	/**
	 * Link tracking followed by the full style, without comparing against previousState.
	 */
	private void applyStateChange(CharSymbol o) 
	{
		applyLinkMarker(o);
		applyInitialState(o);
	}
	
	/**
	 * Maps alignment codes to view alignment bytes: 1 and 4 give 1, 2 gives 3, and 3 gives 2.
	 * Other codes leave the alignment unchanged.
	 */
	private void setAlignment(CharSymbol o) 
	{
		switch(o.align) 
		{
		case 1:
			view.setSectionAlignment((byte)1);
			break;
		case 2:
			view.setSectionAlignment((byte)3);
			break;
		case 3:
			view.setSectionAlignment((byte)2);
			break;
		case 4:
			view.setSectionAlignment((byte)1);
			break;
		default:
			return;
		}
	}

	/**
	 * The span is measured from the indent. For example, indent 10 and offset 30 give margins (10,
	 * 0, 20); with no indent flag the indent counts as 0. Margins are set only when at least one
	 * flag is present.
	 */
	private void setMargins(CharSymbol o) 
	{
		int indent = 0;
		int span = 0;
		int nonempty = 0;

		if(o.hasIndent != 0)
		{
			indent = o.indent;
			nonempty = 1;
		}
		if(o.hasOffset != 0)
		{
			span = o.offset - indent;
			nonempty = 1;
		}
		if(nonempty != 0)view.setSectionMargins(indent, 0, span);
	}

	private void startParagraph(CharSymbol o) 
	{
		view.endSection();
		setAlignment (o);
		setMargins    (o);
		applyStateChange(o);
	}

	/**
	 * The first style in an article gets the full style, a line-break style starts a new
	 * paragraph, and any other style gets link tracking plus a transition. Each path stores o as
	 * previousState.
	 */
	private void processState(CharSymbol o) 
	{
		if(previousState == null)
		{
			setAlignment(o);
			setMargins(o);
			applyStateChange(o);

			if(!o.lineBreak)
			{
				// Positive spacing after emitted text starts a new section with a tab; for a
				// line-break style, spacing above 15 alone adds a tab.
				if((o.hasSpacing != 0)&&needSpace&&(o.spacing > 0))
				{
					view.endSection();
					view.addTab();
				}
			}else
			if((o.hasSpacing != 0)&&(o.spacing > 15))view.addTab();
			previousState = o;
			return;
		}
		if(o.lineBreak)
		{
			startParagraph(o);
			// A new paragraph has no emitted text yet, so no leading space is pending.
			needSpace = false;
			previousState = o;
			return;
		}
		applyLinkMarker(o);
		applyTransition(o);
		if(o.hasSpacing != 0)
		{
			if(needSpace && (o.spacing > 0))
			{
				view.endSection();
				view.addTab();
			}else
			if(o.spacing > 15)
			{
				view.addTab();
			}
		}
		previousState = o;
	} 

	/**
	 * Scans from position and returns the index of the next '$', or -1 at the end. On the way it
	 * flushes text at each newline and ends a section there. It replaces characters 128 to 159
	 * inline and moves position past each handled character, so the caller only emits text between
	 * position and the returned index.
	 */
	private int findEscape(String text) 
	{
		int pos = position;
		int length = text.length();
		int i;
				
		while(pos < length)
		{
			i = text.charAt(pos);

			if('$' == i)return pos;

			if('\n' == i)
			{
				if(pos > position)emitText(text.substring(position, pos));
				view.endSection();

				position = pos + 1;
			}

			// characters 0x80..0x9f are mapped to plain punctuation
			if((i >= 128)&&(i <= 159))
			{
				// '\225' becomes a bullet, and the listed codes become '>', '<', a single quote or
				// a double quote. Any other code in the range becomes a space.
				if('\225'  != i)
				{
					if('\233' == i)
					{
						if(pos > position)emitText(text.substring(position, pos));
						emitText(">");
					} 
					else
					if('\213' == i)
					{
						if(pos > position)emitText(text.substring(position, pos));
						emitText("<");
					} else
					if(('\221' == i)||('\222' == i)||('\202' == i))
					{
						if(pos > position)emitText(text.substring(position, pos));
						emitText("'");
					} 
					else
					if(('\223' == i )||('\224' == i)||('\204' == i))
					{
						if(pos > position)emitText(text.substring(position, pos));
						emitText("\"");
					}else
					{
						if(pos > position)emitText(text.substring(position, pos));
						emitText(" ");
					}
				}else
				{
					if(pos > position)emitText(text.substring(position, pos));
					view.addBullet();
				}
		        position = pos + 1;
		    }
			pos++;
		}
		return -1;
	}

	/**
	 * Text goes to the open link when linkTargetNext is set; otherwise it is body text. Text under
	 * a style with a nonzero group that is not inline is dropped. A '\227' replacement happens
	 * only when the run starts with '\227', and then every occurrence in the run is replaced.
	 */
	private void emitText(String text) 
	{
		if((text != null)&&(text.length() > 0))
		{
			if(text.charAt(0) == '\227')text = text.replace('\227', '-');
		}
		if(previousState == null)
		{
			needSpace = true;
			view.appendText(text);
			return;
		}
		if(linkTargetNext)
		{
			view.setLinkText(text);
			linkTargetNext = false;
			return;
		}
		if((previousState.group != 0)&&(!previousState.inline))return;

		needSpace = true;
		view.appendText(text);
	}

	
	/**
	 * The first call creates the canvas and wires its back command, command listener and lookup
	 * task; later calls reset the canvas under its monitor.
	 */
	public final void load(byte[] buf) throws Exception
	{
		int offset;

		needSpace = false;
		position  = 0;

		previousState = null;
		inLink = false;

		if(view != null)
		{
			synchronized(view) 
			{
				view.reset();
			}
		} else 
		{
			view         = new DictionaryCanvas();
			view.addCommand(backCommand);
			view.setCommandListener(this);
			view.setListener(listener);
		}
		synchronized(view) 
		{
			String code  = null;

			code = new String(buf, source.getCharset());

			offset = findEscape(code);

			for(;;) 
			{
				if(offset == -1) 
				{
					emitText(code.substring(position));
					break;
				}
				if(offset > position)emitText(code.substring(position, offset));

				handleEscape(code, offset);

				// Example: for "a$Xb", findEscape returns 1, "a" is emitted, X is handled, and
				// position becomes 3. The next search returns -1, so "b" is emitted.
				position = offset + 2;
				offset = findEscape(code);
			}
			// Cleared so the next article starts from a full initial style.
			previousState = null;
		}
		midlet.show(view);
		System.gc();
	}

	/**
	 * Waits for the repaint to be serviced; does nothing before a canvas exists.
	 */
	public final void repaintView()
	{
		if(view == null)return;

		view.repaint();
		view.serviceRepaints();
	}

	/**
	 * Creates and wires the canvas if needed, fills it with a fixed centred notice about the demo
	 * restriction, and shows it.
	 */
	public final void showDemo() throws Exception
	{
		if(view != null) 
		{
			view.reset();
		} else 
		{
			view         = new DictionaryCanvas();
			view.addCommand(backCommand);
			view.setCommandListener(this);
			view.setListener(listener);
		 }
		 view.endSection();
		 view.endSection();
		 view.setSectionAlignment((byte)2);
         view.appendText("This ");
         view.addBold();
         view.appendText("DEMO");
         view.endBold();
         view.appendText(" version of MSDict is restricted to show only words starting with letter ");
         view.addBold();
         view.appendText("'A'");
         view.endBold();
         view.appendText(".");
         view.endSection();
         midlet.show(view);
         System.gc();
	}
}
