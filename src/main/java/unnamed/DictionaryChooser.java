/*
 * Shows the dictionaries offered by the midlet's session as an exclusive choice list. On Back it
 * either returns to the main screen or opens the newly chosen dictionary. The list stays empty
 * until refresh runs, which fills it and selects currentIndex. currentIndex changes only after
 * openDictionary succeeds, so after a failed open the old choice is still the one compared
 * against.
 */
package unnamed;

import com.cylatra.dict.ui.MSDictMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class DictionaryChooser extends List implements CommandListener {
   private Command backCommand;
   private MSDictMidlet midlet;
   private int currentIndex;

   public DictionaryChooser(MSDictMidlet midlet, int index) {
      super(Localizer.getString(4000), List.EXCLUSIVE);
      this.midlet = midlet;
      this.currentIndex = index;
      this.backCommand = new Command(Localizer.getString(1001), Command.BACK, 0);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
   }

   /**
    * currentIndex must be a valid position in the filled list, or setSelectedIndex throws.
    */
   public final void refresh() {
      this.populate();
      this.setSelectedIndex(this.currentIndex, true);
   }

   private void populate() {
      DictionaryStore session;
      if ((session = this.midlet.session) != null) {
         int count = session.size();
         for(int dictionaryIndex = 0; dictionaryIndex < count; ++dictionaryIndex) {
            try {
               this.insert(dictionaryIndex, session.getDictionaryTitle(dictionaryIndex), null);
            } catch (Exception e) {
               this.insert(dictionaryIndex, new StringBuffer(String.valueOf(Localizer.getString(3001))).append(e.getMessage()).toString(), null);
            }
         }

      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.backCommand) {
         int index = this.getSelectedIndex();
         if (this.currentIndex == index) {
            this.midlet.showMain();
         } else {
            try {
               this.midlet.openDictionary(index);
               this.currentIndex = index;
            } catch (Exception e) {
               new ErrorAlert(new StringBuffer(String.valueOf(Localizer.getString(3001))).append(e.getMessage()).toString(), (byte) 1, this).show();
            }
         }
      }

   }
}
