package qnext.external.services.lib.file.filter;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

import qnext.external.services.lib.external.util.DesktopSupport;
import qnext.external.services.lib.external.util.path.FilePath;

/** A file filter based on globbing pattern matches.
 * Converts a glob pattern string to a regular expression that matches the full filename.
 * Patterns are case-insensitive.
 */
public class GlobFileFilter extends FileFilter implements DescribedFilter {
private static final boolean DEBUG=false;

private final Pattern pattern;
private final String glob;
private final boolean includeDirectories;
private final boolean matchFullPath; // else just against filenames

/** Construct a filter.
 * @param glob_pattern Pattern used to match filenames.
 */
public GlobFileFilter(String glob_pattern) { this(glob_pattern,true,false); }

/** Construct a filter for files using a glob pattern
 * @param glob_pattern Pattern used to match filenames
 * @param includeDirs If true, also include all directories
 * @param matchFullPathName If true, match entire path name against pattern; else just match file name against pattern
 */
public GlobFileFilter(String glob_pattern,boolean includeDirs,boolean matchFullPathName) {
	matchFullPath=matchFullPathName;
	includeDirectories=includeDirs;
	glob=glob_pattern;

	char[] inpt=glob.toCharArray();
	// Each input character emits at most two output characters, so twice the length always fits.
	char[] outpt=new char[inpt.length*2];
	int pos=0;

	boolean bracket=false;
	int end=inpt.length;

	if(true==DesktopSupport.isWindows()) {
		// on Windows a trailing "*.*" also matches names without an extension
		if(glob_pattern.endsWith("*.*")) end-=2;
		for(int i=0;i<end;i++)
			switch(inpt[i]) {
				case '*':
					outpt[pos++]='.';
					outpt[pos++]='*';
					break;
				case '\\':
					outpt[pos++]='\\';
					outpt[pos++]='\\';
					break;
				case '?':
					outpt[pos++]='.';
					break;
				default:
					if("+()^$.{}[]".indexOf(inpt[i])>=0) outpt[pos++]='\\';
					outpt[pos++]=inpt[i];
					break;
				} // index
		}
	else { // Not Windows
		for(int i=0;i<end;i++)
			switch(inpt[i]) {
				case '*':
					// Inside brackets '*' is copied as a plain class member.
					if(!bracket) outpt[pos++]='.';
					outpt[pos++]='*';
					break;
				case '?':
					outpt[pos++]=bracket?'?':'.';
					break;
				case '[':
					bracket=true;
					outpt[pos++]=inpt[i];
					// "[!" and "[^" become a negated class "[^". In "[]" the ']' is copied as the
					// first class member instead of closing the bracket.
					if(i<inpt.length-1)
						switch(inpt[i+1]) {
							case '!':
							case '^':
								outpt[pos++]='^';
								i++;
								break;
							case ']':
								i++;
								outpt[pos++]=inpt[i];
								break;
							}
					break;
				case '\\':
					// A leading "\~" emits just '~'.
					if(i==0&&inpt.length>1&&inpt[1]=='~') { // if first char
						i++;
						outpt[pos++]=inpt[i];
						break;
						}
					// parse out any escaped pattern chars, so we don't escape them again
					outpt[pos++]='\\';
					// "\*" stays "\*" in the regex. Any other backslash becomes an escaped,
					// literal backslash, and the next character is handled normally.
					if(i<inpt.length-1&&"*?[]".indexOf(inpt[i+1])>=0) {
						// skip past escape char
						i++;
						outpt[pos++]=inpt[i];
						}
					else
						// no escape sequence
						outpt[pos++]='\\';
					break;
				case ']':
					outpt[pos++]=inpt[i];
					bracket=false;
					break;
				default:
					// escape any Java re chars
					if("+()^$.{}<>".indexOf(inpt[i])>=0) outpt[pos++]='\\';
					outpt[pos++]=inpt[i];
					break;
				} // index
		}
	// matches() must cover the whole name or path, ignoring case, including non-ASCII letters.
	pattern=Pattern.compile(new String(outpt,0,pos),Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
	}

/** Return compiled pattern based on the glob string.
 */
public static Pattern compile(String globPattern) {
	// Uses the one-argument constructor's defaults. The result differs between Windows and other
	// platforms.
	return new GlobFileFilter(globPattern).pattern;
	}

private boolean matches(String v) {
	return pattern.matcher(v).matches();
	}

/**
 * With includeDirectories, any FilePath.isSpecialFile item passes without matching. A full-path
 * match uses getPath as given, not an absolute path.
 */
public boolean accept(File f) {
	if(f==null) return false;
	else if(true==includeDirectories&&FilePath.isSpecialFile(f)) return true;
	else if(false==matchFullPath) return matches(f.getName());
	return matches(f.getPath());
	}

public boolean accept(File dir,String filename) {
	// The bare filename is matched only when both flags are false. Otherwise a File is built so
	// the same rules as accept(File) apply.
	return true!=includeDirectories&&true!=matchFullPath?matches(filename):accept(new File(dir,filename));
	}

/** Get the pattern matched by this filter.
 */
public String getPattern() { return pattern.pattern(); }

/**
 * The raw glob; getPattern returns the converted regex.
 */
public String getDescription() { return glob; }

}
