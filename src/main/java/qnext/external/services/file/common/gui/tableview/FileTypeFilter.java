/*
 * Decides whether a PersistentFile passes the current filter, using the kind and pattern fields
 * inherited from PersistentFileFilter. Kind 6 matches the user's text anywhere in the file name.
 * Kinds 0 to 4 match the name against one of five fixed extension groups, each compiled once into
 * a static pattern. For the extension kinds a directory always passes, and a kind with no group
 * accepts every file. The constructors only pass their arguments to the superclass.
 */
package qnext.external.services.file.common.gui.tableview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import qnext.external.services.file.common.io.PersistentFile;

public class FileTypeFilter extends PersistentFileFilter {
	/**
	 * Each alternative must match the whole name because matches() is used; for example,
	 * "song.mp3" matches ".*\.mp3". Matching ignores case, so "SONG.MP3" also matches.
	 * Some extensions appear in several groups: ".mp4" and ".rmi" are in
	 * audio and video.
	 */
	private static String audioRegex = "(?iu).*\\.wav"
			+ "|.*\\.mp3" + "|.*\\.mp2" + "|.*\\.aac" + "|.*\\.au"
			+ "|.*\\.aiff" + "|.*\\.ra" + "|.*\\.mod" + "|.*\\.mpa"
			+ "|.*\\.pcm" + "|.*\\.rmi" + "|.*\\.wma" + "|.*\\.ogg"
			+ "|.*\\.ac3" + "|.*\\.mp1" + "|.*\\.mp4" + "|.*\\.cmf"
			+ "|.*\\.xpl" + "|.*\\.mid" + "|.*\\.midi" + "|.*\\.cda"
			+ "|.*\\.kar" + "|.*\\.miz" + "|.*\\.mdz" + "|.*\\.mid"
			+ "|.*\\.nst" + "|.*\\.stm" + "|.*\\.stz" + "|.*\\.s3m"
			+ "|.*\\.s3z" + "|.*\\.it" + "|.*\\.xm" + "|.*\\.zmz"
			+ "|.*\\.mtm"
			+ "|.*\\.ult" + "|.*\\.far" + "|.*\\.amf" + "|.*\\.okt"
			+ "|.*\\.ptm"
			+ "|.*\\.apl" + "|.*\\.m4a" + "|.*\\.voc" + "|.*\\.snd"
			+ "|.*\\.aif" + "|.*\\.m3u" + "|.*\\.pls" + "|.*\\.wpl";

	/**
	 * The leading (?iu) flag applies to every alternative after it, so it must stay at the start;
	 * an alternative placed before it would match with case.
	 */
	private static Pattern audioPattern = Pattern.compile(audioRegex);

	private static String imageRegex = "(?iu).*\\.jpg" + "|.*\\.jpeg"
			+ "|.*\\.tiff"
			+ "|.*\\.tif" + "|.*\\.bmp" + "|.*\\.gif" + "|.*\\.pict"
			+ "|.*\\.png" + "|.*\\.mng" + "|.*\\.psd" + "|.*\\.pcd"
			+ "|.*\\.jfif"
			+ "|.*\\.wmf" + "|.*\\.tga" + "|.*\\.cr2" + "|.*\\.crw"
			+ "|.*\\.dcr"
			+ "|.*\\.emf" + "|.*\\.eps" + "|.*\\.fpx" + "|.*\\.icl"
			+ "|.*\\.icn" + "|.*\\.ico" + "|.*\\.ppm" + "|.*\\.mrw"
			+ "|.*\\.nef" +

			"|.*\\.pbm" + "|.*\\.pcx" + "|.*\\.pef" + "|.*\\.pgm"
			+ "|.*\\.pic" + "|.*\\.pct" + "|.*\\.pix" + "|.*\\.psp" +

			"|.*\\.raf" + "|.*\\.ras" + "|.*\\.raw" + "|.*\\.sgi"
			+ "|.*\\.srf"
			+ "|.*\\.wbm"
			+ "|.*\\.x3f" + "|.*\\.xbm" + "|.*\\.xpm";

	/**
	 * Where an extension has two spellings both are listed, so "photo.jpg" and "photo.JPEG" both
	 * match.
	 */
	private static Pattern imagePattern = Pattern.compile(imageRegex);

	private static String videoRegex = "(?iu).*\\.mpg" + "|.*\\.mpeg"
			+ "|.*\\.asf"
			+ "|.*\\.mov" + "|.*\\.rm" + "|.*\\.divx" + "|.*\\.avi"
			+ "|.*\\.qt"
			+ "|.*\\.ram" + "|.*\\.movie" + "|.*\\.rmi" + "|.*\\.xvid"
			+ "|.*\\.wmv" + "|.*\\.ogm" + "|.*\\.omf" + "|.*\\.swf"
			+ "|.*\\.vob" + "|.*\\.dv" +
			"|.*\\.m1v" + "|.*\\.m2v" + "|.*\\.mpv" + "|.*\\.fla"
			+ "|.*\\.nsv" + "|.*\\.mp4";

	/**
	 * "clip.rmi" and "clip.mp4" match here as well as in the audio group, so such a file passes
	 * both filters.
	 */
	private static Pattern videoPattern = Pattern.compile(videoRegex);

	/**
	 * Besides compressed formats, this group also matches executables and scripts such as
	 * "setup.exe" and "run.bat"; ".gz" is listed twice, which changes nothing.
	 */
	private static String archiveRegex = "(?iu).*\\.zip" + "|.*\\.rar"
			+ "|.*\\.ace"
			+ "|.*\\.tar" + "|.*\\.gz" + "|.*\\.arj" + "|.*\\.bin"
			+ "|.*\\.arc" + "|.*\\.qzip" + "|.*\\.hqx" + "|.*\\.z"
			+ "|.*\\.sit" +

			"|.*\\.exe" + "|.*\\.bat" + "|.*\\.vb" +

			"|.*\\.bz2" + "|.*\\.cab" + "|.*\\.gz" + "|.*\\.sef"
			+ "|.*\\.tbz" + "|.*\\.uue";

	private static Pattern archivePattern = Pattern.compile(archiveRegex);

	private static String documentRegex = "(?iu).*\\.doc" + "|.*\\.dot"
			+ "|.*\\.htm" + "|.*\\.html" + "|.*\\.rtf" + "|.*\\.txt"
			+ "|.*\\.asc" + "|.*\\.ans" + "|.*\\.msw" + "|.*\\.wps"

			+ "|.*\\.xl" + "|.*\\.xls" + "|.*\\.xlt" + "|.*\\.xml"
			+ "|.*\\.xlc" + "|.*\\.prn" + "|.*\\.csv" + "|.*\\.wq1"
			+ "|.*\\.wks" +

			"|.*\\.xlw" + "|.*\\.bak" +

			"|.*\\.pdf" + "|.*\\.ppt" + "|.*\\.vsd" + "|.*\\.pps"
			+ "|.*\\.pot" + "|.*\\.sh3" + "|.*\\.ch3" + "|.*\\.pre"
			+ "|.*\\.vsw" + "|.*\\.cfl" + "|.*\\.ai" ;
			
	/**
	 * The whole name must end with the extension, so "plan.ai" matches but "plan.aif" does not;
	 * that name falls in the audio group.
	 */
	private static Pattern documentPattern = Pattern.compile(documentRegex);

	public FileTypeFilter() {

	}
	
	public FileTypeFilter(int type){
		super(type);
	}
	
	public FileTypeFilter(String name){
		super(name);
	}
	
	public FileTypeFilter(int comparTyp, String name){
		super(comparTyp, name);
	}

	@Override
	public boolean accept(PersistentFile pFile) {
		// Starts true, so any case that sets no pattern accepts the file.
		boolean found = true;

		// kind 6 filters by name, the others by extension group
		if(this.kind == 6){
			// A null pattern or a lone "*" leaves found true, so every name passes.
			if ((this.pattern != null)
					&& (this.pattern.compareTo("*") != 0)) {
				// The user text is inserted as regex syntax, not a literal, so "." matches any
				// character; text that is not a valid pattern is matched literally. The pattern is
				// recompiled on every call. Matching here ignores case, so "rep" accepts
				// "Report.pdf".
				Pattern patter;
				try {
					patter = Pattern.compile(".*" + this.pattern +".*", Pattern.CASE_INSENSITIVE);
				} catch (PatternSyntaxException e) {
					patter = Pattern.compile(".*" + Pattern.quote(this.pattern) +".*", Pattern.CASE_INSENSITIVE);
				}
				Matcher matcher = patter.matcher(pFile.getName());
				found = matcher.matches();
			}
			
		}
		else{
			// Directories stay listed whatever their name.
			if (pFile.isDirectory()) {
				return true;
			}
			Pattern patern = null;
			// Kind 5 and any value outside 0 to 4 leave patern null, so the file is accepted.
			switch (this.kind) {
			case 0:
				patern = audioPattern;
				break;

			case 3:
				patern = archivePattern;
				break;
				
			case 2:
				patern = videoPattern;
				break;

			case 1:
				patern = imagePattern;
				break;

			case 4:
				patern = documentPattern;
				break;

			}
			if (patern != null) {
				Matcher matcher = patern.matcher(pFile.getName());
				// For example, kind 0 accepts "Track.Mp3" but rejects "track.mp3.part".
				found = matcher.matches();
			}
			
		}


		return found;
	}
}
