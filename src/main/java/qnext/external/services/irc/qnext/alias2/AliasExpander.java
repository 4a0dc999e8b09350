package qnext.external.services.irc.qnext.alias2;

import java.util.StringTokenizer;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.IrcUtil;

/**
 * Class and methods for expanding aliases.
 */
class AliasExpander {

  /**
   * Performs alias expansion on the given arguments.
   * @param session The session whose nickname is substituted.
   * @param entry AliasEntry to parse.
   * @param arguments The full user string of arguments to the alias.
   * @return String[] of sub commands in this alias.
   * @throws AliasException If the wrong number of arguments are specified.
   */
  public static String[] expand(IrcSession session, AliasEntry entry,
      String arguments) throws AliasException {
    // Break out all the user's arguments.
    String[] parameterWords = IrcUtil.split(arguments);

    // Check that the number of arguments is correct.
    if (entry.getMinArgs() > parameterWords.length) {
      // Too few words for the alias's minimum fails the whole expansion, and no sub-command is
      // produced.
      throw new AliasException(entry.name);
    }

    // Pad the parameter array out so we don't have to index
    // into nulls below.
    String[] rawParams = new String[Math.max(parameterWords.length,
                                             entry.getMaxArgs())];
    // Pads to at least getMaxArgs() slots with "" so an unused parameter expands to empty text.
    // Example: "a b" with a max of 3 gives {"a", "b", ""}.
    for (int i = 0; i < rawParams.length; i++) {
      if (i < parameterWords.length) {
        rawParams[i] = parameterWords[i];
      } else {
        rawParams[i] = "";
      }
    }

    // Get the tokenized alias to parse.
    AliasEntry.Token[] tokens = entry.getTokens();
    String[] substitutions = new String[tokens.length];
    // One substitution per token, in token order, so joinWords rebuilds the alias text in
    // sequence.
    for (int i = 0; i < tokens.length; i++) {
      try {
        if (tokens[i] instanceof AliasEntry.ParamToken) {
          // Parameter indexes are 1-based, so $1 reads rawParams[0].
          substitutions[i] = rawParams[((AliasEntry.ParamToken)tokens[i]).
              getIndex() - 1];
        } else if (tokens[i] instanceof AliasEntry.RangeToken) {
          int start = ((AliasEntry.RangeToken)tokens[i]).getStart()-1;
          int end;
          // An end of -1 means the range runs through the last parameter. Example: args "a b c"
          // and a range from 2 gives "b c " (each word keeps a trailing space).
          if (((AliasEntry.RangeToken) tokens[i]).getEnd() == -1) {
            end = rawParams.length - 1;
          } else {
            end = ((AliasEntry.RangeToken)tokens[i]).getEnd()-1;
          }
          StringBuffer buffer = new StringBuffer();
          // A start past the end appends nothing and leaves an empty substitution.
          for (int j = start; j <= end; j++) {
            buffer.append(rawParams[j] + ' ');
          }
          substitutions[i] = buffer.toString();
        } else if (tokens[i] instanceof AliasEntry.TextToken) {
          substitutions[i] = ((AliasEntry.TextToken)tokens[i]).getText();
        } else if (tokens[i] instanceof AliasEntry.NickToken) {
          substitutions[i] = session.getNickname();
        } else if (tokens[i] instanceof AliasEntry.ChannelToken) {
          substitutions[i] = tokens[i].getValue();
        } else if (tokens[i] instanceof AliasEntry.TargetToken) {
          substitutions[i] = tokens[i].getValue();
        }
      } catch (Exception ex) {
        // Any failure, such as an index beyond the padded array, is logged, and the token becomes
        // a single space instead of aborting the alias.
        ErrorLogger.log(ex, ErrorLogger.LogLevel.ERROR);
        substitutions[i] = " ";
      }
    } // end for

    // Joining happens before the split on '|', so a bar that comes from a parameter also separates
    // commands.
    return splitBars(joinWords(substitutions));
  }

  /**
   * Join the words into one long string, handling $+.
   */
  private static String joinWords(String[] words) {
    // A "$+" word glues the next word onto the previous one with no space. Example: {"#", "$+",
    // "chan"} gives "#chan". A trailing "$+" adds nothing.
    StringBuffer buffer = new StringBuffer();
    boolean appendNext = false;
    for (int i = 0; i < words.length; i++){
      if ("$+".equals(words[i])) {
        appendNext = true;
      } else if (appendNext) {
        buffer.append(words[i]);
        appendNext = false;
      } else {
        // Otherwise separate with a leading space.
        buffer.append(' '+words[i]);
      }
    }
    // The trim removes the leading space added before the first word.
    return buffer.toString().trim();
  }

  /**
   * Splits an input string by vertical line.
   */
  private static String[] splitBars(String input) {
    // StringTokenizer skips empty pieces, so "a||b" and a leading or trailing bar give no blank
    // commands. Empty input gives a zero-length array.
    StringTokenizer tokenizer = new StringTokenizer(input, "|");
    String[] array = new String[tokenizer.countTokens()];
    int i = 0;
    while (tokenizer.hasMoreTokens()) {
      array[i] = tokenizer.nextToken().trim();
      i++;
    }
    return array;
  }
}
