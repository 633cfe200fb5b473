/*
 * Reads a metadata chunk as text: four newline-ended numbers, a skipped fifth line, a heading
 * line, and everything after that as the body. It then turns the two-character escape backslash-n
 * in the heading and the body into real line breaks.
 */
package unnamed;

public final class DictionaryInfo {
   private int firstNumber;
   private int secondNumber;
   private int thirdNumber;
   private int fourthNumber;
   public String heading;
   public String body;

   public final void parseMetadata(BinaryReader reader, long chunkLength) throws Exception {
      reader.readString(8);
      // chunkLength counts the 8 bytes just skipped, so the text is 8 bytes shorter.
      int subChunkLength = (int)chunkLength - 8;
      String hrefInfo;
      int hrefInfoLen = (hrefInfo = reader.readString(subChunkLength)).length();
      int lastPos = 0;
      int zero = 0;

      for(int i = 0; i < hrefInfoLen; ++i) {
         if (hrefInfo.charAt(i) == '\n') {
            if (zero == 0) {
               // The number stops one character before the newline and drops that character; a
               // line of 12 followed by a carriage return and a newline yields 12.
               this.firstNumber = Integer.parseInt(hrefInfo.substring(lastPos, i - 1));
            } else if (zero == 1) {
               this.secondNumber = Integer.parseInt(hrefInfo.substring(lastPos, i - 1));
            } else if (zero == 2) {
               this.thirdNumber = Integer.parseInt(hrefInfo.substring(lastPos, i - 1));
            } else if (zero == 3) {
               this.fourthNumber = Integer.parseInt(hrefInfo.substring(lastPos, i - 1));
            } else if (zero != 4 && zero == 5) {
               this.heading = hrefInfo.substring(lastPos, i);
               this.body = hrefInfo.substring(i + 1, hrefInfoLen);
               break;
            }

            ++zero;
            lastPos = i + 1;
         }
      }

      // turn escaped "\n" sequences into real line breaks
      String str = "";
      lastPos = 0;

      int strLen;
      // The scan starts at 1 so each match can look back one character; for example, a backslash
      // then n inside "a\nb" yields a, a line break, then b.
      for(strLen = 1; strLen < this.heading.length(); ++strLen) {
         if (this.heading.charAt(strLen - 1) == '\\' && this.heading.charAt(strLen) == 'n') {
            str = new StringBuffer(String.valueOf(str)).append(this.heading.substring(lastPos, strLen - 1)).append('\n').toString();
            lastPos = strLen + 1;
         }
      }

      this.heading = new StringBuffer(String.valueOf(str)).append(this.heading.substring(lastPos, this.heading.length())).toString();
      str = "";
      lastPos = 0;

      for(strLen = 1; strLen < this.body.length(); ++strLen) {
         if (this.body.charAt(strLen - 1) == '\\' && this.body.charAt(strLen) == 'n') {
            str = new StringBuffer(String.valueOf(str)).append(this.body.substring(lastPos, strLen - 1)).append('\n').toString();
            lastPos = strLen + 1;
         }
      }

      this.body = new StringBuffer(String.valueOf(str)).append(this.body.substring(lastPos, this.body.length())).toString();
   }
}
