package qnext.external.services.text;

import java.awt.FontMetrics;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * A collection of helper methods for strings.
 */
public class TextUtils
{

    /**
     * Collapse repeating occurrences of the same character in a string, leaving
     * only one copy of the character in place. Example: collapseRepeats(
     * "a..b..c" , '.' ) => "a.b.c".
     * 
     * @param chars
     *            String to fix.
     * @param sep
     *            Character whose repeats are collapsed.
     * @return Fixed string.
     */
    public static String collapseRepeats( String chars , char sep )
    {
        // Walks runs of sep: each run is copied up to and including its first sep, and the rest of
        // the run is skipped. Example: "a..b..c" with '.' copies "a.", then "b.", then "c", giving
        // "a.b.c"; "a.." gives "a.". A null string throws NullPointerException.
        int _len = chars.length();
        int p1 = 0;
        int p2 = chars.indexOf( sep ,  p1 ) ;
        // With no sep at all, the same instance is returned without copying.
        if ( p2 == -1 )
            return chars ;

        StringBuffer sb = new StringBuffer( chars.length() );
        while( p2 < _len )
        {
            sb.append( chars.substring( p1 , p2 + 1 ) );
            // skip the rest of the run of separators
            for( p1 = p2; ++p1 < _len && sep == chars.charAt( p1 ); );
            p2 = chars.indexOf( sep , p1 ) ;
            // When no sep is left, setting p2 to _len ends the loop and lets the final append copy
            // the tail after the last run.
            if ( p2 == -1 )
                p2 = _len;
        }

        sb.append( chars.substring( p1 , p2 ) );
        return sb.toString();
    }

    /**
     * Removes all characters from the passed string that are out of the
     * given range.
     * 
     * @param chars
     *            String to work on.
     * @param minVal
     *            Minimum value (inclusive).
     * @param maxVal
     *            Maximum value (inclusive).
     * @return Stripped string.
     */
    public static final String filterCharRange( String chars , int minVal , int maxVal )
    {
        // The buffer is created only at the first rejected char, so a string with nothing to
        // remove comes back as the same instance. Kept chars are copied in runs between rejected
        // ones. Example: "a\tb" with 0x20..0xffff gives "ab".
        int _len = chars.length();
        int mscCopyBegin = 0 ;
        StringBuffer sb = null ;
        for( int i = 0; i < _len; i++ )
        {
            char c = chars.charAt( i );
            if ( c >= minVal && c <= maxVal )
                continue;
            if ( null == sb )
                sb = new StringBuffer( chars.length() );
            // Skips the empty run between two adjacent rejected chars.
            if ( mscCopyBegin < i )
            {
                sb.append( chars.substring( mscCopyBegin , i  ) );
            }
            mscCopyBegin = i + 1;
        }
        
        if ( null != sb && mscCopyBegin < _len )
            sb.append( chars.substring( mscCopyBegin , _len  ) );

        return null != sb ? sb.toString() : chars ;
    }

    /**
     * Strip all control characters in the range 0 - 31 from the given string.
     * 
     * @param chars
     *            String to strip.
     * @return Stripped string.
     */
    public static final String stripControlChars( String chars )
    {
        // A char never exceeds 0xffff, so only 0x00-0x1f are removed.
        return filterCharRange( chars , 0x20 , 0xffff );
    }

    
    /**
     * Replace all occurrences of one string with another.
     */
    public static String replaceString( String input , String oldString , String newString )
    {

        // input must be non-null; oldString and newString may be null.
        int _len = input.length();
        // An empty oldString would match at every index, so it is treated as nothing to replace.
        if ( null == oldString || 0 == oldString.length() )
            return input ; 

        if ( null == newString )
            newString = "" ;
        
        int _lenOld = oldString.length();
        int _lenNew = newString.length();

        int newStringLen = _len ;
        // When the lengths differ, matches are counted first so the buffer is sized exactly.
        // Example: "aXbX" with "X" -> "YY" has 2 matches, so 4 - 2 * (1 - 2) = 6 chars.
        if ( _lenOld != _lenNew )
        {
            int _count  = 0 ;
            int _begin = 0 ;
            int _end ;
            while( ( _end = input.indexOf( oldString , _begin )) != -1 )
            {
                ++_count ;
                // Resuming after the match keeps matches non-overlapping: "aa" occurs once in
                // "aaa".
                _begin = _end + _lenOld ;
            }

            if ( 0 ==_count  )
                return input ;

            newStringLen -= _count * ( _lenOld - _lenNew );
        }

        int _begin = 0 ;
        // Searched again because the counting pass is skipped when the lengths are equal.
        int _end = input.indexOf( oldString , _begin  );
        if ( _end == -1 )
            return input ;
        
        StringBuffer _resultBuf = new StringBuffer( newStringLen );
        while( _end != -1 )
        {
            _resultBuf.append( input.substring( _begin , _end ) );
            _resultBuf.append( newString );
            // Replacement text is never rescanned, so a newString that contains oldString cannot
            // loop.
            _begin = _end + _lenOld ;
            _end = input.indexOf( oldString , _begin  );
        }

        _resultBuf.append( input.substring( _begin , _len ) );
        return _resultBuf.toString();
    }
    
    /**
     * Replace all occurrences from the given array of strings, in the given
     * input, with the respective values from the replacements array of strings.
     * Both arrays must have the same length, otherwise behavior is undefined.
     */
    public static String replaceAll( String input , String[] replacings , String[] replaces )
    {
        String tmp = input ;
        // Pairs are applied in order, each on the previous result, so a later pair can match text
        // inserted by an earlier one. replaces needs at least as many entries as replacings. Stops
        // early once the result is empty.
        for( int i = 0; i < replacings.length && tmp.length() > 0 ; i++ )
        {
            tmp = replaceString( tmp , replacings[ i ] , replaces[ i ] );
        }
        return tmp ;
    }

    /**
     * Remove trailing chars, that equals to pattern char, from the given
     * string.
     * 
     * @param input
     *            String to work on.
     * @param pattern
     *            Pattern char.
     * @return Stripped string.
     */
    public static final String stripTrailing( String input , char pattern )
    {
        // Returns "" when every char equals pattern. Example: ("ab..", '.') gives "ab".
        int i = input.length() - 1 ;
        while( i >= 0 && input.charAt( i ) == pattern )
            --i ;
        return input.substring( 0 , i + 1 );
    }

    /**
     * Truncate the given string to fit into the given pixel width, using the
     * given font metrics. An ellipsis is appended if the string is truncated.
     * 
     * @param input
     *            String to truncate.
     * @param metrics
     *            Font metrics to use.
     * @param width
     *            Resultant pixel width.
     * @return Truncated string.
     */
    public static final String truncateToWidth( String input , FontMetrics metrics , int width )
    {
        if ( null == input || 0 == input.length() )
            return "" ;

        if ( SwingUtilities.computeStringWidth( metrics , input ) > width )
        {
            // Starting from the ellipsis width keeps the prefix plus the ellipsis within width; i
            // ends at the first char that would overflow. If even the first char overflows, only
            // the ellipsis is returned, and it may itself exceed width.
            int calcWidth = SwingUtilities.computeStringWidth( metrics , ELLIPSIS );
            int i = 0 ;
            while( i < input.length() )
            {
                calcWidth += metrics.charWidth( input.charAt( i ) );
                if ( calcWidth > width )
                    break;
                
                ++i ;
            }

            input = input.substring( 0 , i ) + ELLIPSIS ;
        }
        return input ;
    }

    /**
     * Fit the given string to the given pixel width, using the given font
     * metrics. A wider string is truncated and an ellipsis is appended; a
     * narrower string is padded with spaces until it reaches the width.
     * 
     * @param input
     *            String to fit.
     * @param metrics
     *            Font metrics to use.
     * @param width
     *            Resultant pixel width.
     * @return Fitted string.
     */
    public static String fitToWidth( String input , FontMetrics metrics , int width )
    {
        if ( null == input || 0 == input.length() )
            return "" ;

        int calcWidth  = SwingUtilities.computeStringWidth( metrics , input );
        if ( calcWidth > width )
        {
            // Same truncation as in truncateToWidth.
            calcWidth = SwingUtilities.computeStringWidth( metrics , ELLIPSIS );
            int i = 0 ;
            while( i < input.length() )
            {
                calcWidth += metrics.charWidth( input.charAt( i ) );
                if ( calcWidth > width )
                    break;
                
                ++i ;
            }

            input = input.substring( 0 , i ) + ELLIPSIS ;
        }else if ( calcWidth < width )
        {
            // The whole string is re-measured after each space, and the loop stops at the first
            // width >= target, so the result may overshoot by up to one space.
            while( calcWidth < width )
            {
                input += (char) 32 ;
                calcWidth  = SwingUtilities.computeStringWidth( metrics , input );
            }
        }
        return input ;
    }

    /**
     * The ellipsis string.
     */
    public final static String ELLIPSIS                = "..." ;


    /**
     * Make the string fit the given size. If the string is longer than the specified
     * size, ellipsis are added where appropriate. If the string is shorter - it is
     * not modified.
     * 
     * @param text Text to ellipsize.
     * @param size Maximum resultant size.
     * @param where Where to apply the ellipsis: 0 - middle, 2 - start, any
     *            other value - end.
     * @return Fixed string.
     */
    public final static String ellipsize( String text , int size , int where )
    {
        if ( null == text || 0 == text.length() )
            return "" ;

        int len = text.length() ;
        int ellipsisLen = ELLIPSIS.length() ;

        // Sizes below 3 yield "" and a size of exactly 3 yields the bare ellipsis, whatever the
        // text length.
        if ( size < ellipsisLen )
            return "" ;

        if ( size == ellipsisLen )
            return ELLIPSIS ;

        if ( len > size )
        {
            switch ( where )
            {
                case 0:
                {
                    // Both ends keep split chars, and an odd size - 3 loses one, so the result is
                    // one char shorter than size. Example: 10 chars at size 8 gives split 2,
                    // "ab...ij" (7 chars).
                    int split = ( size - ellipsisLen ) / 2 ;
                    text = text.substring( 0 , split ) + ELLIPSIS + text.substring( len - split , len );
                    break;
                }
                case 2:
                    // Keeps the last size - 3 chars: "abcdefghij" at size 6 gives "...hij".
                    text = ELLIPSIS + text.substring( len - ( size - ellipsisLen ) , len ) ;
                    break ;

                default:
                    // Keeps the first size - 3 chars: "abcdefghij" at size 6 gives "abc...".
                    text = text.substring( 0 , size - ellipsisLen ) + ELLIPSIS ;
                    break ;
            }
        }
        return text;
    }

    /**
     * String endsWith() method variation, with optional case insensitivity.
     *
     * @param text Text to check if ends with.
     * @param match String to match.
     * @param caseSensitive If true, the case is ignored when matching.
     * @return true if the text ends with this pattern.
     */
    public final static boolean endsWith( String text , String match , boolean caseSensitive )
    {
        int l = match.length();
        // caseSensitive is passed as regionMatches' ignoreCase, so true ignores case. A match
        // longer than text gives a negative offset, which regionMatches reports as false.
        return text.regionMatches( caseSensitive , text.length() - l , match , 0 , l );
    }

    /**
     * Similar to String.endsWith() but matches the string against a set of
     * suffixes and returns position of the matched suffix.
     * 
     * @param string
     *            Text to match.
     * @param suffixes
     *            Suffixes to match against.
     * @param caseSensitive
     *            If true, the case is ignored when matching.
     * @return Position of the matched suffix, or -1 if no match is found.
     */
    public final static int suffixIndex( String string , String[] suffixes , boolean caseSensitive )
    {
        int stringLen = string.length();

        // The first matching suffix in array order wins, so a longer suffix must precede a shorter
        // one it ends with. An empty suffix matches any string.
        for( int i = 0; i < suffixes.length; i++ )
        {
            String suffix = suffixes[ i ];
            int len = suffix.length();

            if ( len <= stringLen )
                if ( true == string.regionMatches( caseSensitive , stringLen - len , suffix , 0 , len ) )
                    return i;
        }
        return -1;
    }

    /**
     * Convert a byte array to a string.
     * 
     * @param data Data to convert.
     * @param offset Offset.
     * @param length length of the data to consume.
     * @param hex The string formation mode: if true - return string consisted
     *            of lower case hex characters, if false - return a string
     *            containing the byte elements of the array as decimal numbers,
     *            each followed by a space. Example: { 1 , -128 , -1 , 2 } =>
     *            "0180ff02" (hex) or "1 -128 -1 2 ".
     * @return The string representation of the array.
     */
    public static String bytesToString( byte[] data , final int offset , int length , boolean hex )
    {
        // length is clipped to the bytes after offset; offset must not exceed data.length.
        if ( length + offset > data.length )
            length = data.length - offset ;

        StringBuffer sb = new StringBuffer( length );
        if ( false == hex )
        {
            for( int i = offset; i < offset + length; i++ )
                sb.append( data[ i ] + " " );
        }else
        {
            int d ;
            for( int i = offset; i < offset + length; i++ )
            {
                // >> sign-extends a negative byte, and & 0xf keeps only the nibble. Example: -128
                // (0x80) gives 8, then 0, so "80".
                d  = ( data[ i ] >> 4 ) & 0xf; // high nibble
                sb.append( (char) (d >= 10 ? ('a' + (d - 10)) : ( '0' + d ) ) );
                d = data[ i ]  & 0xf;
                sb.append( (char) (d >= 10 ? ('a' + (d - 10)) : ( '0' + d ) ) );
            }
        }
        return sb.toString();
    }

    /**
     * Convert a string containing hex characters to a byte array.
     * 
     * @param hexChars Hex characters to change.
     * @param dataLength Expected length of the array. The actual length of the
     *            string must agree to this parameter, otherwise null is
     *            returned. If the length is negative (unspecified) this
     *            requirement is relaxed. In this case the actual length of the
     *            string is used to determine the dimension of the array.
     * @param usingHex If true - the string is parsed according to hex
     *            characters. Otherwise - the string is parsed according to
     *            decimal characters.
     * @return The byte array representation of the hex characters.
     */
    public final static byte[] hexToBytes( String hexChars , int dataLength , boolean usingHex )
    {
        // Spaces count as '0', so " f" parses as 0x0f. Each byte takes two chars, and an odd
        // trailing char is ignored.
        hexChars = hexChars.replace( ' ' , '0' );
        int _len = null != hexChars ? hexChars.length() / 2 : 0 ;
        // A dataLength of 0 always yields null; a negative one accepts any length.
        if ( ( dataLength > 0 && _len == dataLength ) || ( dataLength < 0 ) )
        {
            byte[] data = new byte[ _len ];
            int radix = usingHex ? 0x10 : 10 ;
            for( int i = 0; i < _len; i++ )
                data[ i ] = (byte) Integer.parseInt( hexChars.substring( i * 2 , i * 2 + 2 ) , radix );
            return data;
        }
        return null ;
    }

    /**
     * Convert a given text to a wildchard pattern.
     * 
     * @param text Text to extend.
     * @return Extended text
     */
    public static final String wildcardPattern( String text )
    {
        // text is quoted, so regex metacharacters in it match literally. The surrounding .*
        // turn String.matches, which needs a whole-string match, into a substring search; (?s)
        // lets '.' cross line terminators.
        return "(?su).*" + Pattern.quote( text ) + ".*" ;
    }

    /**
     * A wildcard matching method: return true the given pattern can be found
     * within the given text, no matter where.
     */
    public static final boolean matchesWildcard( String text , String pattern )
    {
        return text.matches( wildcardPattern( pattern ) );
    }
}
